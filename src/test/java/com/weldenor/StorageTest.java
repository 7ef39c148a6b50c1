/*
 * Drives the file browser that fills a step's sound slots from external storage, both for slot 1
 * and for the several-file slot 3. setUp copies five raw resources into a "music" folder under
 * names that decide what is listed: MUSIC expects only Back and three audio names, so
 * ".hidden.mp3" and "notes.txt" stay out. items, tap and browse read and click a ListActivity by
 * label, and form opens the step form of a new program "Files". Tests trace a choice through
 * saving, editing and playback, and cover the remembered folder, the entry order, and folders or
 * storage that cannot be read.
 */
package com.weldenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenor.adapters.OrdersComparator;
import com.weldenor.models.Sound;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StorageTest extends AppTest {

	private File music;

	@Before
	public void setUp() throws IOException {
		music = new File(Environment.getExternalStorageDirectory(), "music");
		music.mkdirs();
		copy(R.raw.a2_wave_1, "beep.wav");
		copy(R.raw.a4_man_scream_1, "tone.mp3");
		copy(R.raw.a9_woman_scream_1, "ring.amr");
		copy(R.raw.a10_sax, ".hidden.mp3");
		copy(R.raw.a13_wolf, "notes.txt");
	}

	private void copy(int raw, String name) throws IOException {
		try (InputStream in = Host.app().getResources().openRawResource(raw)) {
			// Files.copy throws if the target exists, so setUp needs a storage without these
			// names.
			Files.copy(in, new File(music, name).toPath());
		}
	}

	static List<String> items(ListActivity files) {
		List<String> items = new ArrayList<>();
		// Items are cast to String, so an adapter holding other objects fails here.
		for (int i = 0; i < files.getListAdapter().getCount(); i++)
			items.add((String) files.getListAdapter().getItem(i));
		return items;
	}

	/**
	 * Already in String order: uppercase "Back" sorts before the lowercase names, then "beep.wav"
	 * < "ring.amr" < "tone.mp3".
	 */
	private static final List<String> MUSIC = List.of("Back", "beep.wav", "ring.amr", "tone.mp3");

	static List<String> sorted(List<String> items) {
		// Sorts the given list in place and returns it, so comparisons don't depend on the
		// adapter's order.
		java.util.Collections.sort(items);
		return items;
	}

	static View tap(ListActivity files, String item) {
		ListView list = files.getListView();
		// A label that is not listed gives -1, and the view lookup then fails, so a missing entry
		// breaks the test here.
		int position = items(files).indexOf(item);
		// A fresh row view from the adapter serves as the view argument that performItemClick
		// needs.
		View row = files.getListAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		// Idles so the click's effects, such as a new listing or a toast, are done before the
		// caller checks.
		Host.idle();
		return row;
	}

	/** The list's new program "Files" with its step form open. */
	static Activity form() {
		Activity list = Host.launch();
		// After the name dialog gets "Files", the next started activity is the step form.
		NewProgramTest.click(list, R.id.addPr, 1);
		NewProgramTest.answer("Files");
		return Host.next(list);
	}

	@Test
	public void filesFromStorageFillTheStepAndPlay() {
		Activity form = form();
		NewProgramTest.click(form, R.id.plusS, 4);
		NewProgramTest.click(form, R.id.textNameSound1, 1);
		ListActivity files = Host.next(form);
		// The top of storage lists only "music", with no Back entry.
		assertEquals(List.of("music"), items(files));
		tap(files, "music");
		assertEquals(MUSIC, sorted(items(files)));
		tap(files, "Back");
		assertEquals(List.of("music"), items(files));
		tap(files, "music");
		tap(files, "beep.wav");
		Host.returnResult(form, files);
		// The slot shows the chosen name, three spaces and the sound's length.
		assertEquals("beep.wav   00:02", Host.text(form, R.id.textNameSound1));

		NewProgramTest.click(form, R.id.textNameSound1, 1);
		files = Host.next(form);
		// Reopening slot 1 starts in the folder of the last choice.
		assertEquals(MUSIC, sorted(items(files)));
		files.finish();

		NewProgramTest.click(form, R.id.textNameSound3, 1);
		ListActivity several = Host.next(form);
		tap(several, "music");
		// Child 2 of each row is its check control; for beep.wav, already chosen for slot 1, it is
		// hidden, and the loop below clicks it on tone.mp3 and ring.amr.
		View check = ((RelativeLayout) several.getListAdapter().getView(items(several).indexOf("beep.wav"), null,
				several.getListView())).getChildAt(2);
		assertEquals(View.INVISIBLE, check.getVisibility());
		for (String name : new String[] { "tone.mp3", "ring.amr" })
			((RelativeLayout) several.getListAdapter().getView(items(several).indexOf(name), null,
					several.getListView())).getChildAt(2).performClick();
		// Back returns the marked files to the form, which lists them in the order they were
		// clicked.
		several.onBackPressed();
		Host.returnResult(form, several);
		LinearLayout multi = form.findViewById(R.id.MultiTextLayout);
		assertEquals("tone.mp3   00:02", ((TextView) multi.getChildAt(0)).getText().toString());
		assertEquals("ring.amr   00:02", ((TextView) multi.getChildAt(1)).getText().toString());
		NewProgramTest.click(form, R.id.SaveExit, 1);
		Activity list = Host.next(form);

		// The stored step keeps full paths: slot 1's file first, then the several files in click
		// order.
		Sound step = NewProgramTest.stored("Files").getSounds().get(0);
		String path = music.getAbsolutePath() + "/";
		assertEquals("{" + path + "beep.wav=77, " + path + "tone.mp3=77, " + path + "ring.amr=77}",
				step.getSoundId().toString());
		// The several-file count equals the two files marked.
		assertEquals(2, step.getCountMultiSelection());

		// Row 6 is "Files"; opening its first step and saving without changes must keep the same
		// sounds.
		Activity edit = ChangeProgramTest.edit(list, 6);
		ChangeProgramTest.step(edit, 0).findViewById(R.id.nameTimeCh).performClick();
		form = Host.next(edit);
		assertEquals("beep.wav", Host.text(form, R.id.textNameSound1));
		NewProgramTest.click(form, R.id.SaveExit, 1);
		edit = Host.next(form);
		NewProgramTest.click(edit, R.id.SaveExitCh, 1);
		list = Host.next(edit);
		assertEquals(step.getSoundId(), NewProgramTest.stored("Files").getSounds().get(0).getSoundId());

		((LinearLayout) list.findViewById(R.id.ContainerSound)).getChildAt(6).findViewById(R.id.imageView1)
				.performClick();
		Host.deliverService();
		// The first alarm starts slot 1's file plus one of the two several-files, each at 0.5.
		Host.fireAlarm();
		List<String> playing = Host.playing();
		assertEquals(playing.toString(), 2, playing.size());
		assertEquals("beep.wav@0.5", playing.get(0));
		assertTrue(playing.toString(), playing.get(1).equals("ring.amr@0.5") || playing.get(1).equals("tone.mp3@0.5"));
	}

	/** Opens the file list of slot 1, or the list of several files, from the form. */
	static ListActivity browse(Activity form, boolean several) {
		NewProgramTest.click(form, several ? R.id.textNameSound3 : R.id.textNameSound1, 1);
		return Host.next(form);
	}

	@Test
	public void foldersWithNothingToShowUnreadableFoldersAndTheTopOfTheTreeKeepTheList() throws IOException {
		File top = Environment.getExternalStorageDirectory();
		// docs holds only a .txt, so nothing in it is listable, and "gone" is a link to a folder
		// that does not exist.
		new File(top, "docs").mkdirs();
		new File(top, "docs/notes.txt").createNewFile();
		Files.createSymbolicLink(new File(top, "gone").toPath(), new File(top, "missing").toPath());
		List<String> root = List.of("docs", "gone", "music");
		Activity form = form();
		for (boolean several : new boolean[] { false, true }) {
			ListActivity files = browse(form, several);
			assertEquals(root, sorted(items(files)));
			tap(files, "docs");
			// A folder with no listable entries shows only Back, and Back still leads out of it.
			assertEquals(List.of("Back"), items(files));
			tap(files, "Back");
			assertEquals(root, sorted(items(files)));
			int toasts = ShadowToast.shownToastCount();
			// A folder that cannot be read gives a toast and leaves the listing as it was.
			tap(files, "gone");
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("No access to the storage", ShadowToast.getTextOfLatestToast());
			assertEquals(root, sorted(items(files)));

			// the folder is remembered, so the list opens there next time, with Back up to "/"
			tap(files, "music");
			// The several list is closed with Back and no file, yet its folder is remembered just
			// as after a choice.
			if (several)
				files.onBackPressed();
			else
				tap(files, "beep.wav");
			files = browse(form, several);
			assertEquals(MUSIC, sorted(items(files)));
			List<String> shown = null;
			// Climbs with Back until a second toast appears at the top of the tree; shown holds
			// the listing from just before that tap, and the bound of 40 ends a climb that never
			// toasts.
			for (int up = 0; ShadowToast.shownToastCount() == toasts + 1; up++) {
				assertTrue(up < 40);
				shown = items(files);
				tap(files, "Back");
			}
			// The Back that toasted left the listing unchanged.
			assertEquals(shown, items(files));
			files.finish();
		}
	}

	@Test
	public void storageNamedSdcardShowsItsEntriesWithoutBack() throws IOException {
		// A storage folder named "sdcard" inside a new temp folder; both lists must show "music"
		// with no Back.
		File card = new File(Files.createTempDirectory("card").toFile(), "sdcard");
		new File(card, "music").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		Activity form = form();
		for (boolean several : new boolean[] { false, true }) {
			ListActivity files = browse(form, several);
			assertEquals(List.of("music"), items(files));
			files.finish();
		}
	}

	@Test
	public void entriesAreOrderedBackThenFoldersThenFiles() {
		OrdersComparator order = new OrdersComparator();
		assertTrue(order.compare("Back", "music") < 0);
		assertTrue(order.compare("music", "Back") > 0);
		// Two folder names compare equal, so this comparator alone leaves names within a group
		// unordered, which is why tests sort items before comparing.
		assertEquals(0, order.compare("music", "docs"));
		assertEquals(0, order.compare("docs", "music"));
		// A name ending ".DIR" sorts before a file name.
		assertTrue(order.compare("beep.wav", "songs.DIR") > 0);
		assertTrue(order.compare("songs.DIR", "beep.wav") < 0);
	}

	@Test
	public void unreadableStorageGivesAToastAndNoFile() throws IOException {
		// File.delete removes only empty folders, so the files go first, then music, then the
		// storage root itself.
		for (File file : music.listFiles())
			file.delete();
		music.delete();
		Environment.getExternalStorageDirectory().delete();
		Activity form = form();
		NewProgramTest.click(form, R.id.textNameSound1, 1);
		ListActivity files = Host.next(form);
		// With no storage to read, the browser shows the toast and finishes at once.
		assertEquals("No access to the storage", ShadowToast.getTextOfLatestToast());
		assertTrue(files.isFinishing());
		Host.returnResult(form, files);
		// Nothing was chosen, so the slot keeps "Not selected" with 00:00.
		assertEquals("Not selected   00:00", Host.text(form, R.id.textNameSound1));
	}
}
