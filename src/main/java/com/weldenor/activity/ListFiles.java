/*
 * Lets the user browse external storage, starting at the folder saved in this activity's
 * preferences, and either pick a sound file or, in folder mode, open folders. The "type" extra
 * chooses the mode and must be "file" or "folder". File mode uses ListActivity's own list; folder
 * mode builds a layout around the field lv, and every later step picks the list in the same way.
 * fillNewFolder fills the list and sets partPath, which onListItemClick joins with the clicked
 * name to go down, go up on "Back", or finish with the picked path. Choosing a file saves its
 * folder, so the next start opens there.
 */
package com.weldenor.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldenor.R;
import com.weldenor.adapters.MyArrayAdapter;
import com.weldenor.adapters.OrdersComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListFiles extends ListActivity {
	private static final String TAG = ListFiles.class.getSimpleName();

	private List<String> pathStrings = null;
	private String partPath = null;
	private String pathRoot;
	private MyArrayAdapter adapter;
	private ListView lv;
	private String loadType;
	/**
	 * Preference key for the last folder a file was picked from; the result extra uses the same
	 * literal.
	 */
	private final String KEY_PATH = "path";	
	
	/**
	 * Extra name under which the result carries KEY; the multi-select activities reuse it with
	 * their own KEY values so the caller can tell which list answered.
	 */
	public static String KEY_TO_ACT = "activity_load";
	public static final int KEY = 753159;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Intent intent = getIntent();
		// The intent must carry a "type" extra, and this read happens before the try block below.
		loadType = intent.getExtras().getString("type");

		if (loadType.equals("folder")) {
			createFoldersFinder();
		}
		

		// Any RuntimeException while listing the first folder ends the activity as cancelled, for
		// example when storage cannot be listed on first load.
		try {
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			pathRoot = settings.getString(KEY_PATH, Environment
					.getExternalStorageDirectory().getAbsolutePath());
			fillNewFolder(pathRoot);
		} catch (RuntimeException e) {
			Toast.makeText(getApplicationContext(),
					R.string.no_access_to_sdcard, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String currentItem;
		if (loadType.equals("file")) {
			currentItem = (String) getListAdapter().getItem(position);
		} else {
			currentItem = (String) lv.getAdapter().getItem(position);
		}

		String fullPath = partPath + currentItem;

		// Goes up one level by scanning back from the character before partPath's trailing slash
		// to the previous slash. For "/sdcard/music/" the scan starts at index 12 and stops at the
		// slash at 7, giving "/sdcard/". If there is no slash above index 0, the result is the
		// first character alone.
		if (currentItem == "Back") {
			int y = partPath.length() - 2;
			while (y >= 1) {
				if (fullPath.charAt(y) == '/')
					break;
				y--;
			}
			String backPath = partPath.substring(0, y + 1);
			fillNewFolder(backPath);
			return;
		}

		// Anything that is not a regular file is opened as a folder, including a path that no
		// longer exists.
		File file = new File(fullPath);
		if (file.isFile()) {
			if (loadType.equals("file")) {
				// возвращаем выбранный файл
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Saves the folder, not the file, so the next start lists the same folder.
				editor.putString(KEY_PATH, partPath);
				editor.commit();
				Intent resIntent = new Intent();
				resIntent.setClass(this, NewSoundActivity.class);
				resIntent.putExtra("path", fullPath);
				resIntent.putExtra(KEY_TO_ACT, KEY);
				setResult(RESULT_OK, resIntent);
				finish();

			} else {
				Toast.makeText(getApplicationContext(), R.string.select_folder,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			fillNewFolder(fullPath);
		}

	}

	private void fillNewFolder(String folderPath) {
		pathStrings = new ArrayList<String>();
		File file = new File(folderPath);

		// Every folder except one ending in sdcard, with or without a slash, gets a "Back" entry.
		if (!folderPath.endsWith("sdcard/") && !folderPath.endsWith("sdcard")) {
			pathStrings.add("Back");
		}

		File[] listFile = file.listFiles();

		// listFiles returns null for an unreadable folder. From onCreate, where no folder is shown
		// yet, the loop below throws and the activity is cancelled; from a click the list stays.
		if (listFile == null && partPath != null) {
			Toast.makeText(getApplicationContext(), R.string.no_access_to_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The folder's own path, with a trailing slash, even when it shows no entries.
		partPath = folderPath.endsWith("/") ? folderPath : folderPath + "/";
		// Directories are always kept, but files only with an mp3, wav or amr extension, compared
		// case-sensitively. A file with no dot gets k = -1, so the whole path is compared and the
		// file is skipped.
		for (File f : listFile) {
			String p = String.valueOf(f);
			int y = p.lastIndexOf("/");

			if (f.isFile()) {
				int k = p.lastIndexOf(".");
				if (!p.substring(k + 1).equals("mp3")
						&& !p.substring(k + 1).equals("wav")
						&& !p.substring(k + 1).equals("amr"))
					continue;
			}

			// Names starting with a dot are hidden, whether they are files or folders.
			if (p.charAt(y + 1) != '.') {
				pathStrings.add(p.substring(y + 1));
			}
		}

		// At the saved root the "Back" entry, if there is one, is removed.
		if (partPath.equals(pathRoot + "/")) {
			pathStrings.remove("Back");
		}

		Collections.sort(pathStrings, new OrdersComparator());

		// The adapter also gets partPath, and after this method the list is reached only through
		// the adapter.
		adapter = new MyArrayAdapter(this, pathStrings, partPath);

		if (loadType.equals("file")) {
			setListAdapter(adapter);
		} else {
			lv.setAdapter(adapter);
		}

		pathStrings = null;
		adapter = null;

	}

	/**
	 * Builds the folder-mode screen in code: the ListView gets android.R.id.list, the id a
	 * ListActivity looks for, inside a full-size container, with an empty container pinned to the
	 * bottom.
	 */
	private void createFoldersFinder() {
		RelativeLayout mainContainer = new RelativeLayout(this);
		RelativeLayout buttonContainer = new RelativeLayout(this);

		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonContainer.setLayoutParams(lay);

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout listViewContainer = new RelativeLayout(this);
		listViewContainer.setLayoutParams(listParams);
		lv = new ListView(this);
		lv.setId(android.R.id.list);

		listViewContainer.addView(lv);

		mainContainer.addView(listViewContainer);
		mainContainer.addView(buttonContainer);

		setContentView(mainContainer);
	}

}
