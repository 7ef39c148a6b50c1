/*
 * Robolectric tests for the list screen's options menu and the screens it leads to: repeat counts
 * in settings, the sounds list, the instructions, the intents sent to other apps, and the two ways
 * out. Menu items are clicked by id through the activity's shadow. The intent that the click
 * started is read back and is brought up only where a test needs the screen. exitStatus catches
 * System.exit, so the exit paths can be checked without ending the test JVM.
 */
package com.weldenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenor.activity.PanicsoundActivity;
import com.weldenor.activity.SettingsActivity;
import com.weldenor.controller.ProgramsController;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTest {

	/**
	 * The program whose repeats row 4 of the settings changes, checked in the database by this
	 * name.
	 */
	private static final String BOX = "Box (siren– 2 min box, sax– 1 min rest)";

	static Intent menu(Activity list, int item) {
		shadowOf(list).clickMenuItem(item);
		// Null when the item started no activity. The started activity itself is not created here.
		return shadowOf(list).getNextStartedActivity();
	}

	static void repeats(String count) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editName)).setText(count);
		// The idle lets work posted by the dialog's button run before the caller asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	static String repeatsShown(Activity settings, int row) {
		return Host.text(((LinearLayout) settings.findViewById(R.id.ContainerProgrS)).getChildAt(row),
				R.id.countRepeatS);
	}

	@Test
	public void settingsStoreADigitCountAndSurviveARotation() {
		Activity list = Host.launch();
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
				menu(list, 6)).setup();
		SettingsActivity settings = screen.get();
		LinearLayout rows = settings.findViewById(R.id.ContainerProgrS);
		rows.getChildAt(4).findViewById(R.id.changeRepeats).performClick();
		repeats("12");
		assertEquals("12", repeatsShown(settings, 4));
		// An empty count, a count containing a letter, and an eleven-digit count (above
		// Integer.MAX_VALUE, 2147483647) each leave the shown count at 12.
		for (String wrong : new String[] { "", "1a", "12345678901" }) {
			rows.getChildAt(4).findViewById(R.id.changeRepeats).performClick();
			repeats(wrong);
			assertEquals("12", repeatsShown(settings, 4));
		}
		// The accepted count reaches both the in-memory program and the stored one.
		assertEquals(12, ProgramsController.getInstance().getProgram(781947).getRepeat());
		assertEquals(12, NewProgramTest.stored(BOX).getRepeat());

		rows.getChildAt(2).findViewById(R.id.changeRepeats).performClick();
		// recreate replaces the activity, so the code reads settings from the new instance; rows
		// would still point at the old one's views.
		settings = screen.recreate().get();
		// The phone restores the open dialog; Robolectric's showDialog keeps no managed dialogs.
		settings.showDialog(2);
		Host.idle();
		repeats("7");
		assertEquals("7", repeatsShown(settings, 2));
		// The count entered after recreation still reaches row 2's program.
		assertEquals(7, ProgramsController.getInstance().getProgram(987654321).getRepeat());
	}

	@Test
	public void soundsListPlaysOneSoundAtATime() {
		Activity sounds = Host.start(menu(Host.launch(), 7));
		ListView rows = sounds.findViewById(R.id.list);
		shadowOf(rows).populateItems();
		// One row for each of GetRes's 13 built-in sounds, labelled with its length in mm:ss,
		// which Host reads from the WAV header.
		assertEquals(13, rows.getAdapter().getCount());
		assertEquals("Wave  (00:02)", rows.getAdapter().getItem(0));
		assertEquals("Crowd  (00:03)", rows.getAdapter().getItem(12));
		rows.getChildAt(0).findViewById(R.id.playSound44).performClick();
		assertEquals(Arrays.asList("a2_wave_1@1.0"), Host.playing());
		assertEquals(R.drawable.stop, ChangeProgramTest.icon(rows.getChildAt(0), R.id.playSound44));
		// Row 3 holds a10_sax, RAW_SOUNDS[3]. Starting it stops row 0's sound and resets that
		// row's icon, so at most one sound plays.
		rows.getChildAt(3).findViewById(R.id.playSound44).performClick();
		assertEquals(Arrays.asList("a10_sax@1.0"), Host.playing());
		assertEquals(R.drawable.play, ChangeProgramTest.icon(rows.getChildAt(0), R.id.playSound44));
		assertEquals(R.drawable.stop, ChangeProgramTest.icon(rows.getChildAt(3), R.id.playSound44));
		// 2300 ms runs past Sax's 00:02 length, so it ends by itself and its icon returns to play.
		Host.idleFor(2300);
		assertEquals(List.of(), Host.playing());
		assertEquals(1, Host.held()); // the last sound's, kept until the next one plays
		assertEquals(R.drawable.play, ChangeProgramTest.icon(rows.getChildAt(3), R.id.playSound44));
	}

	@Test
	public void instructionsShowWorkingLinksAndBackReturns() {
		Activity instructions = Host.start(menu(Host.launch(), 1));
		TextView text = instructions.findViewById(R.id.textView1);
		assertTrue(text.getText().toString().startsWith("How to use"));
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = text.getUrls();
		assertEquals(2, links.length);
		// The first of the two links starts an email intent.
		links[0].onClick(text);
		assertEquals("mailto:contact@app.example", shadowOf(instructions).getNextStartedActivity().getDataString());
		// Back starts the list activity explicitly and finishes the instructions screen.
		instructions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PanicsoundActivity.class.getName(),
				shadowOf(instructions).getNextStartedActivity().getComponent().getClassName());
		assertTrue(instructions.isFinishing());
	}

	@Test
	public void menuOpensStoreShareAndEmail() {
		Activity list = Host.launch();
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", menu(list, 0).getDataString());
		assertEquals("market://details?id=com.weldenor", menu(list, 2).getDataString());
		assertEquals("market://details?id=com.intervalm", menu(list, 3).getDataString());
		// Share wraps its intent in a chooser, so the subject and text are read from EXTRA_INTENT.
		Intent share = menu(list, 4).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(list.getString(R.string.shareSubject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(list.getString(R.string.shareText), share.getStringExtra(Intent.EXTRA_TEXT));
		Intent email = menu(list, 5);
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		email = email.getParcelableExtra(Intent.EXTRA_INTENT);
		// The address list carries two entries, the second one empty.
		assertArrayEquals(new String[] { PanicsoundActivity.EMAIL, "" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Interval Sounds", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The status that the app's code passed to System.exit, or null. */
	static Integer exitStatus(Runnable action) {
		// The replacement manager's checkExit records the code and throws, so the throw unwinds
		// System.exit back to this method. Its empty checkPermission allows everything else,
		// including the reset in finally.
		SecurityManager old = System.getSecurityManager();
		// A one-element array, because the anonymous class can only capture effectively final
		// locals. The result stays null if action returns without calling exit.
		Integer[] status = { null };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the process ends here
		} finally {
			// Runs on every path, so later tests get the previous manager back.
			System.setSecurityManager(old);
		}
		return status[0];
	}

	@Test
	public void exitAndBackCancelAlarmsStopTheServiceAndEndTheProcess() {
		// Pass 0 exits through menu item 8 and pass 1 through Back. Each pass starts playing row
		// 0's program, which creates the service and schedules one alarm.
		for (int way = 0; way < 2; way++) {
			Activity list = Host.launch();
			((LinearLayout) list.findViewById(R.id.ContainerSound)).getChildAt(0).findViewById(R.id.imageView1)
					.performClick();
			Host.deliverService();
			assertEquals(1, Host.alarms().getScheduledAlarms().size());
			Integer status = way == 0 ? exitStatus(() -> shadowOf(list).clickMenuItem(8))
					: exitStatus(() -> list.onKeyDown(KeyEvent.KEYCODE_BACK,
							new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			// Status 0, no alarms left, and a stop request for PlayService.
			assertEquals(Integer.valueOf(0), status);
			assertEquals(List.of(), Host.alarms().getScheduledAlarms());
			assertEquals("com.weldenor.service.PlayService",
					shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
			// Reset as a new process, because the first pass leaves a running service and static
			// state.
			Host.shutdown();
			Host.boot();
		}
	}
}
