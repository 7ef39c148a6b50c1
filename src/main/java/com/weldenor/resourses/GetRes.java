package com.weldenor.resourses;

import android.content.Context;

import com.weldenor.R;

import java.util.LinkedHashMap;

/**
 * The built-in sounds: raw resource id to resource entry name (the name that the database stores),
 * in the order of the entries 1 to 13 of R.array.rus_sounds.
 */
public class GetRes {

	private static final int[] RAW_SOUNDS = { R.raw.a2_wave_1,
			R.raw.a4_man_scream_1, R.raw.a9_woman_scream_1, R.raw.a10_sax,
			R.raw.a13_wolf, R.raw.a16_running, R.raw.a21_crash,
			R.raw.a22_thunder, R.raw.a23_horse, R.raw.a24_horse_un,
			R.raw.a25_sirena, R.raw.a33_dog_bark, R.raw.a40_crown };

	public static LinkedHashMap<Integer, String> getFilesNamesFromRes(
			Context context) {
		LinkedHashMap<Integer, String> filesNames = new LinkedHashMap<Integer, String>();
		for (int id : RAW_SOUNDS)
			filesNames.put(id, context.getResources().getResourceEntryName(id));
		return filesNames;
	}
}
