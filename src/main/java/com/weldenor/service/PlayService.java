/*
 * A started service that counts down every program in the controller once per second and starts or
 * cancels each program's alarm chain. onStart reads "service_id", takes that program and the
 * shared ResultReceiver, and either fires RepeatingAlarmReceiver at once or cancels and removes
 * the program's stored PendingIntent. The thread made in onCreate lowers each program's
 * timeBeforePlaying by 1000, sends the id, an HH:mm:ss string and a repeat flag to the receiver,
 * and stops the service when every program is idle in one pass. onDestroy clears the run flag, so
 * the loop ends after its current pass.
 */
package com.weldenor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.weldenor.controller.ProgramsController;
import com.weldenor.models.Program;
import com.weldenor.receiver.RepeatingAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayService extends Service {
	private int id;
	private Program program;
	private ResultReceiver resReceiver;
	public static final int KEY_SEND_REC = 159;
	private ProgramsController controller = ProgramsController.getInstance();
	/**
	 * Static, so each onCreate replaces the reference with a new thread.
	 */
	private static Thread t;
	public static final String KEY_IDPR = "456";
	public static final String KEY_IMG = "fghj";
	public static final String KEY_BUNDLE = "KEY114";
	public static final String TIME_BEFORE = "time_before";
	public static final int KEY_STOP_SERVICE = 5566;
	/**
	 * Written by onStart and onDestroy and read by the countdown thread, hence volatile.
	 */
	private volatile boolean isServieRun = true;

	/**
	 * Taken once at construction; each tick iterates this same list object.
	 */
	private ArrayList<Program> prList = controller.getProgramList();
	private static final String TAG = PlayService.class.getSimpleName();
	private AlarmManager am;

	@Override
	public void onCreate() {
		super.onCreate();
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		t = new Thread(new Runnable() {

			@Override
			public void run() {

				long plsTime = 0;

				boolean isMaxRep = false;

				while (isServieRun) {
					try {
						// Subtracting the last pass's duration keeps ticks near one second: a 30
						// ms pass is followed by a 970 ms sleep, and a sleep that works out to
						// zero or less returns at once.
						TimeUnit.MILLISECONDS.sleep(1000 - plsTime);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					long before = System.currentTimeMillis();
					int counter = 0;
					for (Program pr : prList) {
						Bundle data = new Bundle();
						long tmpAll = pr.getTimeBeforePlaying();
						long allTime = pr.getAllTime();

						// In effect, the countdown drops by 1000 while it is positive and the
						// program is either playing or already below its total; with a total of
						// 5000 and 3000 left, it becomes 2000.
						if ((pr.isGoingToPlay() || 0 >= tmpAll
								|| tmpAll < allTime)
								&& 0 < tmpAll) {
							pr.setTimeBeforePlaying(tmpAll - 1000);
						} else if ((tmpAll <= 1 || tmpAll == pr.getAllTime())
								&& !pr.isGoingToPlay()) {
							// An idle program is counted and reset to its full time; if it has at
							// most one repeat left, the flag is raised.
							counter++;
							pr.setTimeBeforePlaying(pr.getAllTime());
							if (pr.getCurRepeat() <= 1) {
								isMaxRep = true;
							}
						}
						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm:ss");
						// The formatter works in local time, so subtracting the raw zone offset
						// makes 65000 ms show as 00:01:05.
						String s = formatter.format(pr.getTimeBeforePlaying()
								- Calendar.getInstance().getTimeZone()
										.getRawOffset());
						data.putInt(KEY_IDPR, pr.getId());
						data.putString(TIME_BEFORE, s);
						data.putBoolean(KEY_IMG, isMaxRep);

						if (resReceiver != null) {

							resReceiver.send(KEY_SEND_REC, data);
							// The flag clears only after a send; with no receiver it stays true
							// for later programs and ticks.
							isMaxRep = false;
						}

					}
					// When every program was idle in this pass, the service stops; an empty list
					// also matches, because 0 equals 0.
					if (counter == prList.size()) {
						stopSelf();
					}
					plsTime = System.currentTimeMillis() - before;
				}
			}
		});
		t.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// getExtras() must be non-null for a non-null intent.
			id = intent.getExtras().getInt("service_id");

			program = controller.getProgram(id);

			resReceiver = controller.getResReceiver();
			// A program with no steps changes nothing.
			if (program.getSteps() != 0) {
				Map<Integer, PendingIntent> intentsList = controller
						.getIntents();

				if (!program.isGoingToPlay()) {

					// am is set in onCreate, so a stop that reaches a new instance of the service
					// cancels the alarm too.
					if (am != null) {
						am.cancel(intentsList.get(id));

					} else {
						Log.v(TAG, "am is null");
					}
					// The removal happens even if no intent was stored; once no alarms remain, the
					// service stops.
					intentsList.remove(id);
					if (controller.getIntents().isEmpty()) {
						stopSelf();
					}
				} else {
					// Setting the alarm at the current time makes RepeatingAlarmReceiver play the
					// first sound right away.
					isServieRun = true;
					Intent intentToAlarm = new Intent(this,
							RepeatingAlarmReceiver.class);
					intentToAlarm.putExtra("ID", id);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							this, program.getId(), intentToAlarm,
							PendingIntent.FLAG_CANCEL_CURRENT);
					am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

					controller.setIntents(program.getId(), pendingIntent);

					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
							pendingIntent);

				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isServieRun = false;
	}
}
