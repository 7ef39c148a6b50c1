/*
 * Robolectric tests for the screen that edits an existing program's steps. Each test reaches that
 * screen from the launched list through Host, then checks the result in three places: the step
 * rows, read back as "number time strobe;" strings; the program that ProgramsController holds in
 * memory; and the database, through NewProgramTest.stored. The tests depend on AppTest's boot
 * resetting static state, so the list shows the same programs, in the same order, at every start.
 */
package com.weldenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldenor.controller.ProgramsController;
import com.weldenor.models.Program;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ChangeProgramTest extends AppTest {

	/** Taps the list's row at index and returns the edit screen that it opens. */
	static Activity edit(Activity list, int index) {
		((LinearLayout) list.findViewById(R.id.ContainerSound)).getChildAt(index).performClick();
		// Host.next brings up the activity that the tap started, and throws AssertionError if the
		// tap started none.
		return Host.next(list);
	}

	static LinearLayout step(Activity edit, int index) {
		// The cast holds only while every child of ContainerStep is a LinearLayout step row.
		return (LinearLayout) ((LinearLayout) edit.findViewById(R.id.ContainerStep)).getChildAt(index);
	}

	/**
	 * For two 2-minute steps without strobe this gives "1 00:02:00 0;2 00:02:00 0;", so one
	 * assertEquals checks the numbering, times and strobes of every row. An empty container gives
	 * "".
	 */
	static String steps(Activity edit) {
		LinearLayout container = edit.findViewById(R.id.ContainerStep);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < container.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) container.getChildAt(i);
			text.append(((TextView) row.findViewById(R.id.numberStepCh)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.nameTimeCh)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.strob)).getText()).append(';');
		}
		return text.toString();
	}

	static int icon(Activity activity, int id) {
		return icon(activity.getWindow().getDecorView(), id);
	}

	static int icon(View parent, int id) {
		// Robolectric's shadow records the resource that the drawable came from, so tests can
		// compare it with R.drawable.play or R.drawable.stop.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The program as the app holds it. */
	static Program held(String name) {
		// Reads the in-memory list, not the database, so a test can see edits that the edit screen
		// has made before anything is saved. The first program with a matching name wins, and null
		// means none matched.
		for (Program program : ProgramsController.getInstance().getProgramList())
			if (program.getNameProgr().equals(name))
				return program;
		return null;
	}

	/** The total time and the time that the list counts down from. */
	static void assertTotal(Program program, long ms) {
		assertEquals(ms, program.getAllTime());
		assertEquals(ms, program.getTimeBeforePlaying());
	}

	@Test
	public void previewPlaysTheSelectedStepUntilItsSoundEnds() {
		// Row 0's program has two 2-minute steps. Tapping step 1 selects it, so play sounds that
		// step's siren at volume 1.0 and swaps the icon to stop.
		Activity edit = edit(Host.launch(), 0);
		assertEquals("1 00:02:00 0;2 00:02:00 0;", steps(edit));
		step(edit, 1).performClick();
		NewProgramTest.click(edit, R.id.imagePlay, 1);
		assertEquals(R.drawable.stop, icon(edit, R.id.imagePlay));
		assertEquals(Arrays.asList("a25_sirena@1.0"), Host.playing());
		// Covers a sound of up to 3 s, so the siren's first pass ends, and the icon goes back to
		// play with nothing sounding.
		Host.letSoundsEnd(3000);
		assertEquals(Collections.emptyList(), Host.playing());
		assertEquals(R.drawable.play, icon(edit, R.id.imagePlay));

		NewProgramTest.click(edit, R.id.imagePlay, 1);
		assertEquals(Arrays.asList("a25_sirena@1.0"), Host.playing());
		// A second tap while the sound plays stops it at once, without waiting for its end.
		NewProgramTest.click(edit, R.id.imagePlay, 1);
		assertEquals(R.drawable.play, icon(edit, R.id.imagePlay));
		assertEquals(Collections.emptyList(), Host.playing());
	}

	@Test
	public void editedStepIsPrefilledAndReplacesTheOldOne() {
		Activity list = NewProgramTest.makeIntervals(Host.launch());
		// makeIntervals leaves "Intervals" at row 6. Tapping step 0's time opens the step form
		// with its stored values: 5 s, spinner positions 4 and 11, volumes 200 and 50, strobe 3
		// and two of the several sounds.
		Activity edit = edit(list, 6);
		step(edit, 0).findViewById(R.id.nameTimeCh).performClick();
		Activity form = Host.next(edit);
		assertEquals("00 00 05", Host.text(form, R.id.textH) + " " + Host.text(form, R.id.textM) + " "
				+ Host.text(form, R.id.textS));
		assertEquals(4, ((Spinner) form.findViewById(R.id.Sound1)).getSelectedItemPosition());
		assertEquals(11, ((Spinner) form.findViewById(R.id.Sound2)).getSelectedItemPosition());
		assertEquals(200, ((SeekBar) form.findViewById(R.id.Vol1)).getProgress());
		assertEquals(50, ((SeekBar) form.findViewById(R.id.Vol2)).getProgress());
		assertTrue(((RadioButton) form.findViewById(R.id.radioBt3)).isChecked());
		assertEquals(2, ((LinearLayout) form.findViewById(R.id.MultiTextLayout)).getChildCount());

		// 5 s plus 2 gives 7 s. Spinner position p names RAW_SOUNDS[p - 1] in GetRes, so position
		// 5 replaces Sax with a13_wolf, which keeps Sax's volume of 1.0.
		NewProgramTest.click(form, R.id.plusS, 2);
		NewProgramTest.pick(form, R.id.Sound1, 5);
		NewProgramTest.click(form, R.id.SaveExit, 1);
		edit = Host.next(form);
		assertEquals("1 00:00:07 3;2 00:00:03 0;", steps(edit));
		// 7000 + 3000 = 10000, already in memory before SaveExitCh saves it to the database.
		assertTotal(held("Intervals"), 10000);
		NewProgramTest.click(edit, R.id.SaveExitCh, 1);
		list = Host.next(edit);
		assertEquals("Intervals 2 1 00:00:10", ProgramListTest.row(list.findViewById(R.id.ContainerSound), 6));
		Program stored = NewProgramTest.stored("Intervals");
		assertEquals(10000, stored.getAllTime());
		assertEquals("{a13_wolf=1.0, a25_sirena=0.25, a2_wave_1=0.5, a9_woman_scream_1=0.5}",
				stored.getSounds().get(0).getSoundVol().toString());
	}

	@Test
	public void deleteRenumbersAndAddedStepIsSaved() {
		Activity edit = edit(Host.launch(), 2);
		// Deleting step 0 renumbers the remaining 3-minute step as 1, and the in-memory total
		// drops to 180000 ms.
		assertEquals("1 00:10:00 10;2 00:03:00 3;", steps(edit));
		step(edit, 0).findViewById(R.id.imageDelete).performClick();
		assertEquals("1 00:03:00 3;", steps(edit));
		assertTotal(held("Swim (siren and strobe – 10 min swim, sax and strobe – 3 min rest)"), 180000);
		NewProgramTest.click(edit, R.id.addSoundCh, 1);
		Activity form = Host.next(edit);
		// One press of plusM with spinner position 1 (a2_wave_1) appends a 1-minute step with
		// strobe 0.
		NewProgramTest.click(form, R.id.plusM, 1);
		NewProgramTest.pick(form, R.id.Sound1, 4);
		NewProgramTest.click(form, R.id.SaveExit, 1);
		edit = Host.next(form);
		assertEquals("1 00:03:00 3;2 00:01:00 0;", steps(edit));
		NewProgramTest.click(edit, R.id.SaveExitCh, 1);
		Activity list = Host.next(edit);
		assertEquals("Swim (siren and strobe – 10 min swim, sax and strobe – 3 min rest) 2 10 00:04:00",
				ProgramListTest.row(list.findViewById(R.id.ContainerSound), 4));
		Program stored = NewProgramTest.stored("Swim (siren and strobe – 10 min swim, sax and strobe – 3 min rest)");
		// 3 min + 1 min = 240000 ms, and the added step is stored at index 1 with 60000 ms.
		assertEquals(240000, stored.getAllTime());
		assertEquals(60000, stored.getSounds().get(1).getTime());
	}

	@Test
	public void backLeavesWithoutStoring() {
		Activity edit = edit(Host.launch(), 4);
		step(edit, 1).findViewById(R.id.imageDelete).performClick();
		// Back after a delete: the list row and the database both still show the program's 2 steps
		// and 00:03:00.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Activity list = Host.next(edit);
		assertEquals("Box (siren– 2 min box, sax– 1 min rest) 2 10 00:03:00",
				ProgramListTest.row(list.findViewById(R.id.ContainerSound), 4));
		assertEquals(2, NewProgramTest.stored("Box (siren– 2 min box, sax– 1 min rest)").getSteps());
	}
}
