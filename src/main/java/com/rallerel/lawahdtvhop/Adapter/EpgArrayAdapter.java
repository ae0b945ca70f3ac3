/*
 * Shows one short EPG entry per row of the Vector, recycling rows the list hands back and setting
 * both texts each time so no earlier entry's text remains.
 */
package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.Models.M3uShortEpg;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Short EPG rows of the playing channel: "start - end" and the programme title.
 */
public class EpgArrayAdapter extends ArrayAdapter<M3uShortEpg> {
    private final Context context;
    private final Vector<M3uShortEpg> values;

    /**
     * The field and ArrayAdapter share this Vector, so the positions passed to getView index the
     * same items getCount counts.
     */
    public EpgArrayAdapter(Vector<M3uShortEpg> values, Context context) {
        super(context, R.layout.adapter_epg_array_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_epg_array_item, parent, false);
        }
        TextView timeView = rowView.findViewById(R.id.epg_time);
        TextView titleView = rowView.findViewById(R.id.epg_title);
        M3uShortEpg epg = values.get(position);
        // Start and end are joined as they are, e.g. "20:00" and "21:00" give "20:00 - 21:00"; a
        // null time shows as the text "null".
        timeView.setText(epg.getStartTime() + " - " + epg.getEndTime());
        titleView.setText(epg.getTitle());
        return rowView;
    }
}
