/*
 * Lists bundled sound names with a checkbox each and keeps the checked state in the public array
 * checked, indexed by list position. The constructor takes raw sound ids from GetRes in map order
 * behind an ID_NOT_SELECT slot, so row p stands for rawSoundsId[p + 1]. It pre-checks each row
 * whose id is in startIds. Views are reused through a ViewHolder whose id is reset on every
 * getView, so a click listener made once per view flips the flag of the row the view shows now.
 */
package com.weldenor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldenor.R;
import com.weldenor.activity.PanicsoundActivity;
import com.weldenor.resourses.GetRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandartMultiAdapter extends BaseAdapter {


    private List<String> itemName = new ArrayList<String>();
    private int[] rawSoundsId = new int[14];
    private Context context;
    /**
     * One flag per row, so there is room for at most 13 rows; getView indexes it by position.
     */
    public boolean[] checked = new boolean[13];

    public StandartMultiAdapter(Context context, String[] names, ArrayList<Integer> startIds) {
        this.context = context;
        itemName = Arrays.asList(names);
        LinkedHashMap<Integer, String> filesNames = GetRes.getFilesNamesFromRes(this.context);
        rawSoundsId[0] = PanicsoundActivity.ID_NOT_SELECT;
        int i = 1;
        for (Map.Entry<Integer, String> me : filesNames.entrySet()) {
            rawSoundsId[i] = me.getKey();
            i++;
        }

        // j starts at 1 to skip the placeholder, and flag j - 1 is that row; e.g. if startIds
        // holds rawSoundsId[3], row 2 starts checked.
        if (!startIds.isEmpty()) for (int j = 1; j < rawSoundsId.length; j++) {
            if (startIds.contains(rawSoundsId[j])) checked[j - 1] = true;
        }

    }


    // кол-во элементов
    @Override
    public int getCount() {
        return itemName.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return itemName.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The context must be an Activity; any other context makes this cast throw
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.item_standart_multi, null);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.text = (TextView) view.findViewById(R.id.soundNameMulti);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.checkMulti);
            viewHolder.checkbox
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads holder.id when the click happens, not a position fixed at
                            // creation, so a reused view toggles its current row.
                            checked[viewHolder.id] = !checked[viewHolder.id];
                        }
                    });
            view.setTag(viewHolder);
        }


        ViewHolder holder = (ViewHolder) view.getTag();

        holder.text.setText(itemName.get(position));
        // Set on every bind so a reused view does not keep the box state of the row it showed
        // before.
        holder.checkbox.setChecked(checked[position]);
        holder.id = position;
        return view;
    }

    private static class ViewHolder {
        protected TextView text;
        protected CheckBox checkbox;
        protected int id;
    }
}
