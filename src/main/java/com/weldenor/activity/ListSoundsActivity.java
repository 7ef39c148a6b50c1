/*
 * Lists the built-in sounds with their play time, pairing titles and raw ids by position as the
 * multi-select list does, and returns to PanicsoundActivity when the back key is pressed.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.weldenor.R;
import com.weldenor.adapters.SoundsAdapter;
import com.weldenor.resourses.GetRes;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class ListSoundsActivity extends Activity {
	private static final String TAG = ListSoundsActivity.class.getSimpleName();

	private String[] rus_sounds = new String[13 + 1];
	private String[] names = new String[13];
	private String duration;
	private int[] rawSoundsId = new int[13 + 1];
	private SoundsAdapter adapter;
	
	public static int pos = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_sounds);
		ListView listView = (ListView) findViewById(R.id.list);

		rus_sounds = getResources().getStringArray(R.array.rus_sounds);

		LinkedHashMap<Integer, String> filesNames = GetRes.getFilesNamesFromRes(this);
		int i = 1;
		rawSoundsId[0] = PanicsoundActivity.ID_NOT_SELECT;
		for (Map.Entry<Integer, String> entry : filesNames.entrySet()) {
			rawSoundsId[i] = entry.getKey();
			i++;
		}
		

		// Each raw sound is loaded only to read its length, then released so that no player stays
		// open.
		for (int j = 1; j < rus_sounds.length; j++) {
			int resId = rawSoundsId[j];
			MediaPlayer mp = MediaPlayer.create(this, resId);
			SimpleDateFormat date = new SimpleDateFormat("mm:ss");
			// the duration is an interval, not a wall-clock time
			date.setTimeZone(TimeZone.getTimeZone("UTC"));
			// getDuration gives milliseconds, so 83000 formats as "01:23".
			duration = date.format(mp.getDuration());
			// Each row reads, for example, "Title  (01:23)", with two spaces before the bracket.
			names[j - 1] = rus_sounds[j] + "  (" + duration + ")";
			mp.release();
		}

		adapter = new SoundsAdapter(this, names);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}
	
	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back starts PanicsoundActivity with CLEAR_TOP, which closes the activities above it
	        // in the task, and sets the "finish" extra; the key event still goes to the default
	        // handler afterwards.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            Intent intent = new Intent(this, PanicsoundActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.putExtra("finish", true);
	            startActivity(intent);
	            finish();
	        }
	        return super.onKeyDown(keyCode, event);
	    }

}
