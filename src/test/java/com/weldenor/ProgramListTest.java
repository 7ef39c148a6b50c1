/*
 * Checks what a fresh database shows on the list screen: the three demo programs at children 0, 2
 * and 4 of five, and a foreign key from the step table to the program table. row joins a row's
 * name, step count, repeat count and total time with single spaces, and other tests reuse it and
 * text.
 */
package com.weldenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenor.database.DataBaseSound;

import org.junit.Test;

public class ProgramListTest extends AppTest {

	@Test
	public void freshDatabaseListsTheThreeDemoPrograms() {
		Activity list = Host.launch();
		LinearLayout rows = list.findViewById(R.id.ContainerSound);
		assertEquals(5, rows.getChildCount());
		assertEquals("Run training (sax – 2 min go, siren – 2 min run) 2 10 00:04:00", row(rows, 0));
		assertEquals("Swim (siren and strobe – 10 min swim, sax and strobe – 3 min rest) 2 10 00:13:00", row(rows, 2));
		assertEquals("Box (siren– 2 min box, sax– 1 min rest) 2 10 00:03:00", row(rows, 4));
		try (Cursor keys = new DataBaseSound(list).getReadableDatabase().rawQuery("PRAGMA foreign_key_list(step)", null)) {
			assertTrue(keys.moveToFirst());
			assertEquals("program", keys.getString(keys.getColumnIndexOrThrow("table")));
		}
	}

	static String row(LinearLayout rows, int index) {
		LinearLayout row = (LinearLayout) rows.getChildAt(index);
		return text(row, R.id.nameProgram) + " " + text(row, R.id.countStep) + " "
				+ text(row, R.id.countRepeat) + " " + text(row, R.id.textTime);
	}

	static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
