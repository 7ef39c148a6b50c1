/*
 * Browses external storage for sound files so several can be added at once, passing the names
 * already chosen (the "KEY_TO_LOAD_MULTI_ACT" extra) to LoadMultiAdapter. Folder listing, the
 * "Back" walk and the choice between ListActivity's list and the built lv follow the "type" extra,
 * as in ListFiles. A click on a folder opens it, and the chosen names are read back in
 * onBackPressed from the static LoadMultiAdapter.names. Pressing back always ends with RESULT_OK,
 * returning those names and saving the current folder as the next starting point.
 */
package com.weldenor.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weldenor.R;
import com.weldenor.adapters.LoadMultiAdapter;
import com.weldenor.adapters.OrdersComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListMultiLoadActivity extends ListActivity {
	private static final String TAG = ListMultiLoadActivity.class.getSimpleName();

	private List<String> pathStrings = null;
	/**
	 * Names handed to each new LoadMultiAdapter; they stay the same while browsing.
	 */
	private List<String> startNames;
	private String partPath = null;
	private String pathRoot;
	private LoadMultiAdapter adapter;
	private ListView lv;
	private String loadType;
	private final String KEY_PATH = "path";
	
	
	/**
	 * Extra that carries the chosen names in the result, while KEY under ListFiles.KEY_TO_ACT
	 * tells the caller this activity answered.
	 */
	public static String KEY_ARRAY_LOAD = "KEY_ARRAY_LOAD";
	public static final int KEY = 753856;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Intent intent = getIntent();
		loadType = intent.getStringExtra("type");
		startNames = intent.getStringArrayListExtra("KEY_TO_LOAD_MULTI_ACT");
		
		
		
		if (loadType.equals("folder")) {
			createFoldersFinder();
		}
		
		// If the first folder cannot be listed, the activity ends cancelled instead of showing an
		// empty list.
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

		// Same parent walk as in ListFiles: "/sdcard/a/b/" starts at index 10, stops at the slash
		// at 9, and goes to "/sdcard/a/".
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

		// Non-files, including missing paths, are opened as folders; a file clicked in folder mode
		// only shows a hint.
		File file = new File(fullPath);
		if (file.isFile()) {
			if (loadType.equals("file")) {
				file.getName();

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
		// Same filter as in ListFiles: folders pass, and files need a case-sensitive mp3, wav or
		// amr extension.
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
			// Logs each entry that passes the extension check, hidden names included.
			Log.v(TAG, f.getName()+" ");

			if (p.charAt(y + 1) != '.') {
				pathStrings.add(p.substring(y + 1));
			}
		}

		// At the saved root the "Back" entry, if there is one, is removed.
		if (partPath.equals(pathRoot + "/")) {
			pathStrings.remove("Back");
		}

		Collections.sort(pathStrings, new OrdersComparator());

		// Unlike in ListFiles, adapter stays in the field until onBackPressed.
		adapter = new LoadMultiAdapter(this, pathStrings, partPath, startNames);

		if (loadType.equals("file")) {
			setListAdapter(adapter);
		} else {
			lv.setAdapter(adapter);
		}

		pathStrings = null;

	}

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
	
	/**
	 * Replaces the default back action, so the activity always finishes with RESULT_OK, even if
	 * nothing was chosen.
	 */
	@Override
	public void onBackPressed() {
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// partPath is the folder on screen, so the next start opens where the user left off.
		editor.putString(KEY_PATH, partPath);
		editor.commit();
		// Copies the names before clearing them: names is static and shared, and the clear below
		// would otherwise empty the list put in the result. Clearing also leaves it empty for the
		// next opening.
		ArrayList<String> list = new ArrayList<String>(LoadMultiAdapter.names);
		Log.v(TAG, "names files = "+LoadMultiAdapter.names);
		LoadMultiAdapter.names.clear();
		adapter = null;

		Intent resIntent = new Intent();
		resIntent.setClass(this, NewSoundActivity.class);
		// The caller tells this result from the ListFiles result and the standard-list result by
		// the value 753856 under the shared extra.
		resIntent.putExtra(ListFiles.KEY_TO_ACT, KEY);
		resIntent.putStringArrayListExtra(KEY_ARRAY_LOAD, list);
		setResult(RESULT_OK, resIntent);
		finish();
	}

}
