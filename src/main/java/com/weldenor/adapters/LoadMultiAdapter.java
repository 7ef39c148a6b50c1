/*
 * Builds one row per entry of a folder listing, with an icon, the entry name and a checkbox that
 * is shown only for .mp3 and .amr files. The selection is kept as full paths (folder path plus
 * entry name) in the static list names, which every instance shares. Each checkbox adds or removes
 * its path there, and a row's box starts checked when its path is already listed. Each row is
 * built from scratch; the recycled view passed to getView is not used.
 */
package com.weldenor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldenor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadMultiAdapter extends ArrayAdapter<String> {
	
	/**
	 * Static, so a selection made in one adapter is seen by any later one unless a non-empty
	 * startNames replaces the list.
	 */
	public static List<String>  names = new ArrayList<String>();
	/**
	 * Joined straight onto entry names, so it must end with a path separator for the file checks
	 * to resolve.
	 */
	private String partPath;
	private List<String> data;
	private RelativeLayout listItem;
	private Context context;
	
	public LoadMultiAdapter(Context context, List<String> data,String folderPath, List<String> startNames) {
		// No layout resource is given because getView builds every row in code and never calls the
		// inherited version.
		super(context, -1, data);
		this.context = context;
		this.data = data;
		this.partPath = folderPath;
		if (!startNames.isEmpty()) names = startNames;

	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		listItem = new RelativeLayout(context);

		ImageView image = new ImageView(context);
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
				80, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1 );
		image.setLayoutParams(imageLayout);
		// The id lets the text be laid out to the right of the icon.
		image.setId(1);
		listItem.addView(image);

		
		TextView text = new TextView(context);

        RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
        textLayout.addRule(RelativeLayout.RIGHT_OF, image.getId());
        textLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        text.setLayoutParams(textLayout);
        
			text.setTextSize(18);
			listItem.addView(text);
        
         CheckBox check = new CheckBox(context);
         RelativeLayout.LayoutParams checkLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
         checkLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
         checkLayout.addRule(RelativeLayout.CENTER_VERTICAL);
         check.setLayoutParams(checkLayout);
         // INVISIBLE rather than GONE keeps the box's space, so rows line up whether or not it
         // shows.
         check.setVisibility(View.INVISIBLE);
         check.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// toggle the file's full path in the selection
				if (names.contains(partPath + data.get(position)))
				names.remove(partPath + data.get(position));
				else names.add(partPath + data.get(position));
				
			}
        	 
         });
        listItem.addView(check);
		if (data.get(position) == "Back") {
			image.setImageResource(R.drawable.back);
		} else {
			String file = data.get(position);
			// Entries that are not regular files, such as folders or missing paths, fall to the
			// folder icon below.
			File f = new File( partPath +file);
			if (f.isFile()) {
				// The extension is the text after the last dot, e.g. "song.mp3" gives "mp3"; a
				// name with no dot yields the whole name and so gets the other-file icon.
				int pos = file.lastIndexOf(".");
				String ext = file.substring(pos+1);
				if (ext.equals("mp3") || ext.equals("amr")) {
					image.setImageResource(R.drawable.file_music);
					check.setVisibility(View.VISIBLE);
					if (names.contains(partPath + file))
					check.setChecked(true);
				}
				else if (ext.equals("txt")) image.setImageResource(R.drawable.file_text);
				else image.setImageResource(R.drawable.file_other);
			} else {
				image.setImageResource(R.drawable.dir);
			
			
			}
		}
			text.setText(data.get(position));
			
		return listItem;
	}

}
