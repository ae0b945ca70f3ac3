package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.Models.Subtitle;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Rows of the player's subtitle dialog, one name per subtitle track.
 */
public class SubtitleAdapter extends ArrayAdapter<Subtitle> {
    private final Context context;
    private final Vector<Subtitle> values;

    public SubtitleAdapter(Vector<Subtitle> values, Context context) {
        super(context, R.layout.adapter_subtitle_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_subtitle_item, parent, false);
        }
        TextView nameView = (TextView) rowView.findViewById(R.id.subtitle_name);
        nameView.setText(values.get(position).getSubName());
        return rowView;
    }
}
