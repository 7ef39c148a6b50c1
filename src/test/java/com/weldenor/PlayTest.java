/*
 * Plays a stored program end to end under Robolectric. setUp saves a two-step program named "Run",
 * and the list shows it as child 6 of its container. A tap on its icon starts a service whose
 * steps advance only when the test fires the scheduled alarms. fire isolates the sounds each alarm
 * starts by diffing Host.playing, where each sound reads "name@volume", and flashes counts strobe
 * pulses by polling the preview's camera. Further tests stop a run with and without the service
 * alive, and play a file sound shorter than its step.
 */
package com.weldenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.LinearLayout;

import com.weldenor.activity.NewSoundActivity;
import com.weldenor.activity.PanicsoundActivity;
import com.weldenor.controller.ProgramsController;
import com.weldenor.database.MethodsDataBase;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends AppTest {

	/** Stores a program of these steps, as the new program form stores one. */
	static void store(int id, String name, int repeat, long allTime, Sound... steps) {
		// Each step goes in by its own setSounds call, in argument order; the step count and total
		// time are set apart and not derived from the sounds, so callers keep them consistent, as
		// 2 steps and 3000 ms for "Run".
		Program program = new Program();
		program.setId(id);
		program.setNameProgr(name);
		program.setRepeat(repeat);
		for (Sound step : steps)
			program.setSounds(step);
		program.setSteps(steps.length);
		program.setAllTime(allTime);
		MethodsDataBase.insertItemDB(program, Host.app());
	}

	@Before
	public void setUp() {
		// First step: 1000 ms with strobe 3, so the test expects the next alarm 1000 ms after it
		// fires and 3 flashes.
		Sound first = new Sound();
		first.setTime(1000);
		first.setStrob(3);
		first.addSoundId("a10_sax", R.raw.a10_sax);
		first.addSoundVol("a10_sax", 0.5f);
		Sound second = new Sound();
		second.setTime(2000);
		for (Object[] sound : new Object[][] { { "a2_wave_1", R.raw.a2_wave_1, 1f },
				{ "a13_wolf", R.raw.a13_wolf, 0.25f }, { "a21_crash", R.raw.a21_crash, 0.75f },
				{ "a22_thunder", R.raw.a22_thunder, 0.75f } }) {
			second.addSoundId((String) sound[0], (Integer) sound[1]);
			second.addSoundVol((String) sound[0], (Float) sound[2]);
		}
		// With a multi-selection count of 2 on four sounds, assertSecondStep expects wave_1 and
		// wolf every time plus exactly one of crash or thunder.
		second.setCountMultiSelection(2);
		// The total, 3000 ms, is the two step times 1000 + 2000, and the list shows it as
		// 00:00:03.
		store(4242, "Run", 2, 3000, first, second);
	}

	static LinearLayout row(Activity list) {
		// Child 6 is the program saved in setUp, after the demo programs at children 0, 2 and 4.
		return (LinearLayout) ((LinearLayout) list.findViewById(R.id.ContainerSound)).getChildAt(6);
	}

	/** The strobe's pulses in the next ms of real time: each turns the flash light on, then off. */
	static int flashes(Activity list, long ms) {
		int pulses = 0;
		// Polls every 50 ms against System.nanoTime, so the window is real time; 2200 ms gives
		// about 44 polls.
		for (long end = System.nanoTime() + ms * 1000000; System.nanoTime() < end;) {
			Host.sleep(50);
			// Read again on each poll, since the field is null until the preview opens a camera
			// and the activity may have been recreated.
			Camera camera = ReflectionHelpers.getField(list.findViewById(R.id.surfPreview), "camera");
			if (camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode())) {
				pulses++;
				// After 100 ms more the torch must be off, so each pulse is counted once and a
				// light stuck on fails the test.
				Host.idleFor(100);
				assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
			}
		}
		return pulses;
	}

	static long nextAlarmIn() {
		// Milliseconds from now to the earliest scheduled alarm; with none scheduled the peek
		// yields null and this throws.
		return Host.alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
	}

	/** Fires the due alarm and returns the sounds that it started; earlier ones may still play. */
	static List<String> fire() {
		List<String> before = Host.playing();
		Host.fireAlarm();
		List<String> playing = Host.playing();
		// List.remove(Object) drops one match per earlier sound, so a sound that was playing and
		// is started again still shows once in the result.
		for (String sound : before)
			playing.remove(sound);
		return playing;
	}

	static void assertSecondStep(List<String> playing) {
		assertEquals(playing.toString(), 3, playing.size());
		assertTrue(playing.toString(), playing.containsAll(Arrays.asList("a13_wolf@0.25", "a2_wave_1@1.0")));
		assertTrue(playing.toString(), playing.contains("a21_crash@0.75") || playing.contains("a22_thunder@0.75"));
	}

	@Test
	public void programPlaysItsStepsAndRepeatsThenShowsPlayAgain() {
		ActivityController<PanicsoundActivity> screen = Robolectric.buildActivity(PanicsoundActivity.class).setup();
		Activity list = screen.get();
		// Row text is name, step count, repeat count and total time.
		assertEquals("Run 2 2 00:00:03", ProgramListTest.row(list.findViewById(R.id.ContainerSound), 6));
		row(list).findViewById(R.id.imageView1).performClick();
		Host.idle();
		assertEquals(R.drawable.stop, ChangeProgramTest.icon(row(list), R.id.imageView1));
		// While the program plays, the row ignores clicks and long clicks and opens no dialog.
		assertFalse(row(list).performClick());
		assertFalse(row(list).performLongClick());
		assertNull(ShadowAlertDialog.getLatestDialog());

		Host.deliverService();
		// After 1.5 s of real time out of the 3 s total, the row must show 00:00:02.
		Host.sleep(1500);
		assertEquals("00:00:02", Host.text(row(list), R.id.textTime));
		// Later checks use the new instance, so flashes reads the recreated preview.
		list = screen.recreate().get(); // a rotation while it plays

		for (int repeat = 0; repeat < 2; repeat++) {
			assertEquals(Arrays.asList("a10_sax@0.5"), fire());
			// The 100 ms delta absorbs the time spent between firing the alarm and this check.
			assertEquals(1000, nextAlarmIn(), 100);
			assertEquals(3, flashes(list, 2200));
			assertSecondStep(fire());
			if (repeat == 0) // the restart waits for the longest of the last step's sounds, 2.7 s
				assertEquals(2700, nextAlarmIn(), 100);
		}
		// After the second repeat's last step, no further alarm is scheduled.
		assertNull(Host.alarms().peekNextScheduledAlarm());
		Host.letSoundsEnd(3000);
		assertEquals(List.of(), Host.playing());
		assertEquals(0, Host.held());
		// Once the run is over, the row returns to the play icon and its full time of 00:00:03.
		Host.sleep(3000);
		assertEquals(R.drawable.play, ChangeProgramTest.icon(row(list), R.id.imageView1));
		assertEquals("00:00:03", Host.text(row(list), R.id.textTime));
		// The row click is handled again now that nothing plays: it opens the change screen and
		// finishes the list.
		row(list).performClick();
		assertEquals("com.weldenor.activity.ChangeProgramActivity",
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
		assertFalse(Host.serviceRunning());
		assertTrue(ProgramsController.getInstance().getIntents().isEmpty());
	}

	@Test
	public void stopIconStopsTheSoundsAndCancelsTheAlarm() {
		// Pass 0 stops a live service; pass 1 shuts the service down first, so the stop click must
		// reach a fresh one.
		for (int way = 0; way < 2; way++) {
			Activity list = Host.launch();
			row(list).findViewById(R.id.imageView1).performClick();
			Host.deliverService();
			Host.fireAlarm();
			assertEquals(Arrays.asList("a10_sax@0.5"), Host.playing());
			if (way == 1) // the system ended the service; the stop starts a new one
				Host.shutdown();
			row(list).findViewById(R.id.imageView1).performClick();
			Host.deliverService();
			assertEquals(R.drawable.play, ChangeProgramTest.icon(row(list), R.id.imageView1));
			assertEquals(List.of(), Host.playing());
			assertEquals(0, Host.held());
			// The stop also cancels the pending alarm for the second step.
			assertEquals(List.of(), Host.alarms().getScheduledAlarms());
			Host.sleep(1200);
			assertFalse(Host.serviceRunning());
			Host.boot();
		}
	}

	@Test
	public void soundShorterThanTheLoopMarginPlaysOnce() throws IOException {
		byte[] wav;
		try (InputStream in = Host.app().getResources().openRawResource(R.raw.a2_wave_1)) {
			wav = in.readAllBytes();
		}
		// the same tone cut to 8000 bytes of data: 0.5 s
		ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 8036).putInt(40, 8000);
		// The header edits above assume the 44-byte WAV layout: offset 4 holds the RIFF size, file
		// length minus 8, so 8044 − 8 = 8036, and offset 40 holds the data size, 8000.
		File beep = new File(Host.app().getFilesDir(), "beep.wav");
		// Keeps the 44 header bytes plus 8000 data bytes, 8044 in all, to match the patched sizes.
		Files.write(beep.toPath(), Arrays.copyOf(wav, 8044));
		Sound step = new Sound();
		step.setTime(1000);
		// With ID_FROM_SD the key is a file path rather than a raw resource, and Host.playing
		// shows only the file name.
		step.addSoundId(beep.getPath(), NewSoundActivity.ID_FROM_SD);
		step.addSoundVol(beep.getPath(), 1f);
		store(4343, "Beep", 1, 1000, step);

		// "Beep" is stored after "Run", so its row is child 8.
		Activity list = Host.launch();
		((LinearLayout) list.findViewById(R.id.ContainerSound)).getChildAt(8).findViewById(R.id.imageView1)
				.performClick();
		Host.deliverService();
		assertEquals(Arrays.asList("beep.wav@1.0"), fire());
		// A 0.5 s sound looped over the 1000 ms step would still be playing after this, so an
		// empty list shows that it played once.
		Host.letSoundsEnd(1000);
		assertEquals(List.of(), Host.playing());
	}
}
