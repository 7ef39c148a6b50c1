/*
 * Shows the built-in sounds for multi-selection, marking the rows whose ids come in the
 * "KEY_TO_ST_MULTI_ACT" extra, and on back returns the raw ids of the checked rows. Row titles and
 * ids are paired by position, one slot apart.
 */
package com.weldenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.weldenor.R;
import com.weldenor.adapters.StandartMultiAdapter;
import com.weldenor.resourses.GetRes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListMultiStandartActivity extends Activity {
	private static final String TAG = ListMultiStandartActivity.class.getSimpleName();
	private String[] rus_sounds = new String[13 + 1];
	private int[] rawSoundsId = new int[13 + 1];
	private String[] names = new String[13];
	private StandartMultiAdapter adapter;
	private ListView listView;
	public static String KEY_ARRAY = "KEY_ARRAY";
	public static final int KEY = 852;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_sounds);

		Intent intent = getIntent();
		ArrayList<Integer> startId = intent.getIntegerArrayListExtra("KEY_TO_ST_MULTI_ACT");
		
		listView = (ListView) findViewById(R.id.list);

		rus_sounds = getResources().getStringArray(R.array.rus_sounds);

		LinkedHashMap<Integer, String> filesNames = GetRes.getFilesNamesFromRes(this);
		int i = 1;
		// Slot 0 pairs with the first title, which is not listed. Real ids start at 1 in the map's
		// insertion order, so the map may hold at most 13 entries.
		rawSoundsId[0] = PanicsoundActivity.ID_NOT_SELECT;
		for (Map.Entry<Integer, String> entry : filesNames.entrySet()) {
			rawSoundsId[i] = entry.getKey();
			i++;
		}
	

		// Drops title 0, so row n shows rus_sounds[n + 1], and the resource array may hold at most
		// 14 titles.
		for (int j = 1; j < rus_sounds.length; j++) {
			names[j - 1] = rus_sounds[j];
		}

		adapter = new StandartMultiAdapter(this, names, startId);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		ArrayList<Integer> pos = new ArrayList<Integer>();
		for (int i = 0; i < adapter.checked.length; i++) {
			// Row i maps to rawSoundsId[i + 1], so checking the first row returns the map's first
			// id.
			if (adapter.checked[i]) pos.add(rawSoundsId[i+1]);

		}
		Intent resIntent = new Intent();
		resIntent.setClass(this, NewSoundActivity.class);
		resIntent.putExtra(ListFiles.KEY_TO_ACT, KEY);
		resIntent.putIntegerArrayListExtra(KEY_ARRAY, pos);
		setResult(RESULT_OK, resIntent);
		finish();
	}
	
}
