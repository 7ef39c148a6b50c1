package com.weldenor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ListFiles' rows: the icon and the name of each entry, drawn as LoadMultiAdapter draws them,
 * without its check box.
 */
public class MyArrayAdapter extends LoadMultiAdapter {

	public MyArrayAdapter(Context context, List<String> data, String folderPath) {
		super(context, data, folderPath, new ArrayList<String>());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RelativeLayout row = (RelativeLayout) super.getView(position, view, parent);
		// Children: the icon, the name and the check box.
		row.getChildAt(2).setVisibility(View.GONE);
		return row;
	}
}
