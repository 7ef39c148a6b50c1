/*
 * Tests for creating a program from the list: the name dialog, the step form, and the picker for
 * several sounds. Further tests cover renaming, deleting, the timer buttons' wraparound, and
 * Sound.generateSound. makeIntervals builds one known program, which ChangeProgramTest reuses too.
 * Each helper idles the main looper after acting, so posted work runs before assertions. stored
 * and count read the database directly, apart from what the views show.
 */
package com.weldenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldenor.activity.NewSoundActivity;
import com.weldenor.database.DataBaseSound;
import com.weldenor.database.MethodsDataBase;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewProgramTest extends AppTest {

	static void click(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
		// One idle after all the clicks, not after each one.
		Host.idle();
	}

	static void pick(Activity activity, int spinner, int position) {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		Host.idle();
	}

	/** Types the name into the open name dialog and presses Ok. */
	static void answer(String name) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	static Program stored(String name) {
		// Reloads every program from the database on each call. The first program with a matching
		// name is returned, or null if none matches.
		for (Program program : MethodsDataBase.getProgramsDB(Host.app()))
			if (program.getNameProgr().equals(name))
				return program;
		return null;
	}

	/** From the list, makes the program "Intervals": 00:00:05 with two sounds, several sounds and strobe 3, then 00:00:03. */
	static Activity makeIntervals(Activity list) {
		click(list, R.id.addPr, 1);
		// An empty name is refused: the list starts no step form.
		answer("");
		assertNull(shadowOf(list).getNextStartedActivity());
		click(list, R.id.addPr, 1);
		answer("Intervals");
		Activity form = Host.next(list);
		// Five presses of plusS give 5 s. Positions 4 and 11 name RAW_SOUNDS[3] (Sax) and
		// RAW_SOUNDS[10] (Siren), shown with their 2 s and 3 s lengths.
		click(form, R.id.plusS, 5);
		pick(form, R.id.Sound1, 4);
		pick(form, R.id.Sound2, 11);
		assertEquals("Sax   00:02", Host.text(form, R.id.textNameSound1));
		assertEquals("Siren   00:03", Host.text(form, R.id.textNameSound2));
		((SeekBar) form.findViewById(R.id.Vol1)).setProgress(200);
		((SeekBar) form.findViewById(R.id.Vol2)).setProgress(50);
		click(form, R.id.butSound3, 1);
		Activity several = Host.next(form);
		ListView sounds = several.findViewById(R.id.list);
		shadowOf(sounds).populateItems();
		// Rows 0 and 2 of the picker are Wave and Woman scream, in GetRes order.
		sounds.getChildAt(0).findViewById(R.id.checkMulti).performClick();
		sounds.getChildAt(2).findViewById(R.id.checkMulti).performClick();
		several.onBackPressed();
		// The picker finishes on Back, and returnResult hands its result to the form as the system
		// would.
		Host.returnResult(form, several);
		LinearLayout multi = form.findViewById(R.id.MultiTextLayout);
		assertEquals("Wave   00:02", ((TextView) multi.getChildAt(0)).getText().toString());
		assertEquals("Woman scream   00:02", ((TextView) multi.getChildAt(1)).getText().toString());
		click(form, R.id.radioBt3, 1);
		// addSound saves this 5 s step and opens a blank form for a 3 s Wave step. SaveExit then
		// returns to the list.
		click(form, R.id.addSound, 1);
		form = Host.next(form);
		click(form, R.id.plusS, 3);
		pick(form, R.id.Sound1, 1);
		click(form, R.id.SaveExit, 1);
		return Host.next(form);
	}

	@Test
	public void newProgramIsStoredAndListed() {
		Activity list = makeIntervals(Host.launch());
		LinearLayout rows = list.findViewById(R.id.ContainerSound);
		assertEquals(7, rows.getChildCount());
		assertEquals("Intervals 2 1 00:00:08", ProgramListTest.row(rows, 6));
		// All the players that made the sounds' lengths are released.
		assertEquals(0, Host.held()); // the players that only gave the sounds' lengths

		Program program = stored("Intervals");
		// 5000 + 3000 ms. The asserted volumes follow progress / 200 (200 gives 1.0, 50 gives
		// 0.25), and the two picked sounds get 0.5.
		assertEquals(8000, program.getAllTime());
		Sound first = program.getSounds().get(0);
		assertEquals(5000, first.getTime());
		assertEquals(3, first.getStrob());
		assertEquals(2, first.getCountMultiSelection());
		assertEquals("{a10_sax=1.0, a25_sirena=0.25, a2_wave_1=0.5, a9_woman_scream_1=0.5}",
				first.getSoundVol().toString());
		assertEquals("{a10_sax=" + R.raw.a10_sax + ", a25_sirena=" + R.raw.a25_sirena + ", a2_wave_1="
				+ R.raw.a2_wave_1 + ", a9_woman_scream_1=" + R.raw.a9_woman_scream_1 + "}",
				first.getSoundId().toString());
		Sound second = program.getSounds().get(1);
		assertEquals(3000, second.getTime());
		assertEquals(0, second.getStrob());
		assertEquals("{a2_wave_1=0.5}", second.getSoundVol().toString());
	}

	static long count(String table) {
		// Opens a new DataBaseSound helper on each call and counts the table's rows.
		return android.database.DatabaseUtils.queryNumEntries(
				new DataBaseSound(Host.app()).getReadableDatabase(), table);
	}

	static void longPress(LinearLayout rows, int index, int button) {
		// The long press opens a dialog. BUTTON_POSITIVE leads to renaming and BUTTON_NEUTRAL to
		// deletion.
		rows.getChildAt(index).performLongClick();
		Host.idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void renameChangesTheRowAndTheDatabase() {
		Activity list = makeIntervals(Host.launch());
		LinearLayout rows = list.findViewById(R.id.ContainerSound);
		longPress(rows, 6, AlertDialog.BUTTON_POSITIVE);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Intervals", ((EditText) dialog.findViewById(R.id.editName)).getText().toString());
		// An empty new name leaves the row as it was.
		answer("");
		assertEquals("Intervals 2 1 00:00:08", ProgramListTest.row(rows, 6));
		longPress(rows, 6, AlertDialog.BUTTON_POSITIVE);
		answer("Sprints");
		assertEquals("Sprints 2 1 00:00:08", ProgramListTest.row(rows, 6));
		assertNull(stored("Intervals"));
		assertEquals(2, stored("Sprints").getSteps());
	}

	@Test
	public void deleteRemovesTheProgramWithItsStepsAndSounds() {
		Activity list = makeIntervals(Host.launch());
		// Before deletion there are 8 step rows and 11 sound rows. Afterwards 6 and 6 remain, so
		// deleting the program removed its 2 steps and 5 sounds as well.
		assertEquals(8, count("step"));
		assertEquals(11, count("sounds"));
		longPress((LinearLayout) list.findViewById(R.id.ContainerSound), 6, AlertDialog.BUTTON_NEUTRAL);
		list = Host.next(list);
		assertEquals(5, ((LinearLayout) list.findViewById(R.id.ContainerSound)).getChildCount());
		assertNull(stored("Intervals"));
		assertEquals(3, count("program"));
		assertEquals(6, count("step"));
		assertEquals(6, count("sounds"));
	}

	static String time(Activity form) {
		// Joins the fields as typed, so an empty field shows as nothing between the colons.
		return Host.text(form, R.id.textH) + ":" + Host.text(form, R.id.textM) + ":" + Host.text(form, R.id.textS);
	}

	@Test
	public void timerButtonsWrapAround() {
		Activity list = Host.launch();
		click(list, R.id.addPr, 1);
		answer("Wrap");
		Activity form = Host.next(list);
		assertEquals("00:00:00", time(form));
		// At 00:00:00 each minus wraps to its field's top (23, 59, 59), and plusH at 23 wraps back
		// to 00.
		click(form, R.id.minusH, 1);
		click(form, R.id.minusM, 1);
		click(form, R.id.minusS, 1);
		assertEquals("23:59:59", time(form));
		click(form, R.id.plusH, 1);
		assertEquals("00:00:00", time(form));
		// minusM then plusM returns minutes to 00. minusS gives 59, and two plusS wrap it to 01.
		// Nine plusH give 09.
		click(form, R.id.minusM, 1);
		click(form, R.id.plusM, 1);
		click(form, R.id.minusS, 1);
		click(form, R.id.plusS, 2);
		click(form, R.id.plusH, 9);
		assertEquals("09:00:01", time(form));
		// a cleared field counts as 0, for the buttons and for the step's time
		((EditText) form.findViewById(R.id.textS)).setText("");
		click(form, R.id.plusS, 1);
		((EditText) form.findViewById(R.id.textM)).setText("");
		assertEquals("09::01", time(form));
		pick(form, R.id.Sound1, 1);
		click(form, R.id.SaveExit, 1);
		// 9 × 3600000 + 1000 = 32401000 ms. The cleared minutes count as 0.
		assertEquals(9 * 3600000 + 1000, stored("Wrap").getAllTime());
	}

	@Test
	public void generatedSoundKeepsTheFixedSoundsAndPicksOneOfTheSeveral() {
		Sound step = new Sound();
		for (String name : new String[] { "a10_sax", "a13_wolf", "a21_crash", "a22_thunder" }) {
			step.addSoundId(name, name.length());
			step.addSoundVol(name, 0.5f);
		}
		// With a count of 3, the last three names added are the several sounds, and a10_sax stays
		// fixed.
		step.setCountMultiSelection(3);
		java.util.Set<String> picked = new java.util.HashSet<>();
		for (int i = 0; i < 60; i++) {
			ArrayList<String> names = new ArrayList<>(Sound.generateSound(step).getSoundId().keySet());
			// Each generated Sound keeps a10_sax first and adds exactly one of the three others.
			// After 60 draws the test expects to have seen all three.
			assertEquals(2, names.size());
			assertEquals("a10_sax", names.get(0));
			picked.add(names.get(1));
		}
		assertEquals(java.util.Set.of("a13_wolf", "a21_crash", "a22_thunder"), picked);
		// With a count of 0, the generated Sound equals the step itself.
		step.setCountMultiSelection(0);
		assertEquals(step, Sound.generateSound(step));
	}
}
