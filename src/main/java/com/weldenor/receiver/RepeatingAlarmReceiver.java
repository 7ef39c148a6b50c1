/*
 * Plays one sound of a program each time its alarm fires, then sets the next alarm so that the
 * program's sounds play in order. The program is looked up in the shared ProgramsController by the
 * intent's "ID" extra. The current sound plays through a new PlayerSound. A background thread
 * sends strob messages to the controller's ResultReceiver. If steps remain, the next alarm is set
 * from the stored time of a sound. Otherwise, if repeats remain, the pointer resets and the next
 * pass is set after the last sound. Each alarm uses one PendingIntent per program id, kept in the
 * controller so that PlayService can cancel it.
 */
package com.weldenor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.weldenor.controller.ProgramsController;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;
import com.weldenor.players.PlayerSound;

import java.util.concurrent.TimeUnit;

public class RepeatingAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = RepeatingAlarmReceiver.class
			.getSimpleName();
	private AlarmManager alarmManager;
	public static final int KEY_STROB_INT = 357;
	public static final String KEY_STROB_STRING = "KEY_STROB";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, " onReceive");
		// getExtras() must be non-null; if the "ID" key is absent, getInt returns 0 and that id is
		// looked up.
		int id = intent.getExtras().getInt("ID");
		ProgramsController controller = ProgramsController.getInstance();
		final ResultReceiver resReceiver = controller.getResReceiver();
		final Program program = controller.getProgram(id);
		final Sound sound = program.getCurrentSound();

		Sound bufSound = Sound.generateSound(sound);
		// The limit is the played copy's last-sound duration plus its time, truncated to int.
		program.setMaxDurations((int) (bufSound.getDurationLastSound(context) + bufSound
				.getTime()));
		// A pointer of 1 marks the start of a pass, so the countdown that PlayService shows
		// restarts from the program's total time.
		if (program.getSoundPointer() == 1) {
			program.setTimeBeforePlaying(program.getAllTime());
		}
		PlayerSound play = new PlayerSound();
		program.setPlayerSound(play);
		play.play(bufSound, context, intent);

		Log.v(TAG, "players program = " + program.getPlayerSound());

		// The loop uses the original sound's strob count and waits 500 ms before each send; a
		// count of 3 sends messages at about 0.5, 1.0 and 1.5 s. An interrupt is only logged, and
		// the loop goes on.
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (sound.getStrob() != 0) {

					for (int i = 0; i < sound.getStrob(); ++i) {
						try {
							TimeUnit.MILLISECONDS.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Bundle data = new Bundle();
						data.putInt(KEY_STROB_STRING, 1);
						// The receiver is read once in onReceive; when it is null, the messages
						// are dropped but the waits still run.
						if (resReceiver != null) {
							resReceiver.send(KEY_STROB_INT, data);
							Log.v(TAG, "receiver send message STROB");
						}

					}
				}
			}
		}).start();

		Log.v(TAG, "play " + sound.getSoundId().toString());
		if (program.getSteps() > program.getSoundPointer()) {

			// The index is the pointer minus one, so a pointer of 2 reads the time of the sound at
			// index 1, added to now in milliseconds.
			long nextTime = program.getSounds().get(
					program.getSoundPointer() - 1).getTime();
			Intent intentToRepeat = new Intent(context,
					RepeatingAlarmReceiver.class);
			intentToRepeat.putExtra("ID", program.getId());
			// The request code is the program id and FLAG_CANCEL_CURRENT replaces any earlier
			// PendingIntent for it, so each program has at most one pending alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					program.getId(), intentToRepeat,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Storing the intent lets PlayService.onStart cancel this alarm later.
			controller.setIntents(program.getId(), pendingIntent);
			Log.v(TAG, " next time = " + nextTime);
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + nextTime, pendingIntent);
		} else {

			// On the last step, another pass starts only while more than one repeat is left.
			if (program.getCurRepeat() > 1) {
				program.setSoundPointer(0);
				program.setCurRepeat(program.getCurRepeat() - 1);
				if (program.getSteps() > program.getSoundPointer()) {
					int bufSize = program.getSounds().size();
					long durLastSound = program.getSounds().get(
							bufSize - 1).getDurationLastSound(context);
					long timeLastSound = program.getSounds().get(
							bufSize - 1).getTime();

					// The wait is the longer of the two, so a last sound lasting 3000 with time
					// 2000 waits 3000 ms.
					long nextTime = Math.max(durLastSound, timeLastSound);
					Intent intentToRepeat = new Intent(context,
							RepeatingAlarmReceiver.class);
					intentToRepeat.putExtra("ID", program.getId());
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							context, program.getId(), intentToRepeat,
							PendingIntent.FLAG_CANCEL_CURRENT);
					alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					controller.setIntents(program.getId(), pendingIntent);
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + nextTime,
							pendingIntent);
					// The stored durations are cleared so the new pass starts with an empty list.
					program.getMaxDurations().clear();
				}
			}
		}
	}
}
