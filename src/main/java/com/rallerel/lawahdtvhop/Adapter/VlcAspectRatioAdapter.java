package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.Models.VlcAspectRatio;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Rows of the player's aspect ratio dialog, one ratio (e.g. "16:9") per row.
 */
public class VlcAspectRatioAdapter extends ArrayAdapter<VlcAspectRatio> {
    private final Context context;
    private final Vector<VlcAspectRatio> values;

    public VlcAspectRatioAdapter(Vector<VlcAspectRatio> values, Context context) {
        super(context, R.layout.adapter_vlc_aspect_ratio_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_vlc_aspect_ratio_item, parent, false);
        }
        TextView nameView = (TextView) rowView.findViewById(R.id.aspect_ratio_name);
        nameView.setText(values.get(position).getSizeName());
        return rowView;
    }
}
