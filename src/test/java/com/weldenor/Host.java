package com.weldenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weldenor.activity.ChangeProgramActivity;
import com.weldenor.activity.PanicsoundActivity;
import com.weldenor.adapters.LoadMultiAdapter;
import com.weldenor.controller.ProgramsController;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The test harness: does what a phone does by itself and Robolectric leaves to its caller. It gives
 * MediaPlayer each sound's real length from its WAV header, creates the services that the app
 * starts, fires due alarms and starts the activities that the app starts.
 */
public final class Host {

	private static final String RAW = "android.resource://com.weldenor/";
	private static final List<ServiceController<?>> services = new ArrayList<>();
	private static final List<ShadowMediaPlayer> players = new ArrayList<>();

	private Host() {
	}

	/** A fresh process: the app's static state as after a start, media lengths given. */
	public static void boot() {
		ProgramsController controller = ProgramsController.getInstance();
		controller.setProgramList(new ArrayList<>());
		controller.getIntents().clear();
		controller.setResReceiver(null);
		PanicsoundActivity.change = false;
		ChangeProgramActivity.changeAdded = false;
		LoadMultiAdapter.names.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				wavLength(ReflectionHelpers.getField(source, "dataSource")), 0));
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(shadow);
			player.setVolume(1, 1);
		});
	}

	/** Ends the services that the host created, as the system does when the process ends. */
	public static void shutdown() {
		for (ServiceController<?> service : services)
			service.destroy();
		services.clear();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** What sounds now: each playing sound's name (raw resource entry or file name) and volume. */
	public static List<String> playing() {
		List<String> sounds = new ArrayList<>();
		for (ShadowMediaPlayer player : players)
			if (player.getState() == ShadowMediaPlayer.State.STARTED) {
				String source = ReflectionHelpers.getField(player.getDataSource(), "dataSource");
				sounds.add((source.startsWith(RAW) ? app().getResources().getResourceEntryName(rawId(source))
						: new java.io.File(source).getName()) + "@" + player.getLeftVolume());
			}
		java.util.Collections.sort(sounds);
		return sounds;
	}

	/** How many of the players that the app made are not released. */
	public static int held() {
		int held = 0;
		for (ShadowMediaPlayer player : players)
			if (player.getState() != ShadowMediaPlayer.State.END)
				held++;
		return held;
	}

	/** The raw resource id in a data source such as android.resource://com.weldenor/2130968576. */
	private static int rawId(String source) {
		return Integer.parseInt(source.substring(RAW.length()));
	}

	/** The length in milliseconds of a raw resource or a file on storage, from its WAV header. */
	public static int wavLength(String source) {
		try (InputStream in = source.startsWith(RAW) ? app().getResources().openRawResource(rawId(source))
				: new FileInputStream(source)) {
			DataInputStream data = new DataInputStream(in);
			data.skipBytes(12);
			long byteRate = 0;
			while (true) {
				byte[] id = new byte[4];
				data.readFully(id);
				int size = Integer.reverseBytes(data.readInt());
				String chunk = new String(id, "US-ASCII");
				if (chunk.equals("data"))
					return (int) (size * 1000L / byteRate);
				if (chunk.equals("fmt ")) {
					data.skipBytes(8);
					byteRate = Integer.reverseBytes(data.readInt());
					data.skipBytes(size - 12);
				} else
					data.skipBytes(size);
			}
		} catch (IOException e) {
			throw new IllegalStateException(source, e);
		}
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Runs what is due on the main thread; a service that stopped itself is then destroyed. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		for (ServiceController<?> service : new ArrayList<>(services))
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				services.remove(service);
			}
	}

	/** Waits ms of real time, as the service's ticker and the strobe's pulses take it, then idles. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	public static boolean serviceRunning() {
		return !services.isEmpty();
	}

	/** Lets the main thread's clock run on by ms, running what falls due. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/**
	 * Lets sounds of up to ms milliseconds end: PlayerSound's timers switch their looping off in real
	 * time, shortly before the end of the first pass, then the players' clock runs on past it.
	 */
	public static void letSoundsEnd(long ms) {
		sleep(ms - 500);
		idleFor(ms);
	}

	/** The launcher activity of the manifest, started as the phone's launcher starts it. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that the given one started last, brought up by the host. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started by " + from);
		return start(intent);
	}

	/** Hands the result that child finished with to parent, as the system does. */
	public static void returnResult(Activity parent, Activity child) {
		idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = null, next;
		while ((next = shadowOf(parent).getNextStartedActivityForResult()) != null)
			started = next;
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Delivers the next service start the app asked for, creating the service on its first. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T deliverService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null)
			throw new AssertionError("no service started");
		for (ServiceController<?> running : services)
			if (running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				running.withIntent(intent).startCommand(0, 2);
				return (T) running.get();
			}
		try {
			ServiceController<T> service = Robolectric.buildService(
					(Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			services.add(service);
			return service.create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the next scheduled alarm and lets its broadcast reach the manifest's receiver. */
	public static void fireAlarm() {
		ShadowAlarmManager alarms = alarms();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm == null)
			throw new AssertionError("no alarm scheduled");
		alarms.fireAlarm(alarm);
		idle();
	}
}
