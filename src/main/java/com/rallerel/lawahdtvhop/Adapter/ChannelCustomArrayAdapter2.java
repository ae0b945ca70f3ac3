/*
 * Builds each category row from one string of the Vector, inflating the row layout only when the
 * list offers no recycled row, then setting that string as the row's only text.
 */
package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Live category rows ("ALL", "FAVORITE", then the categories). The player reads the name back
 * from R.id.cat_name of the selected row.
 */
public class ChannelCustomArrayAdapter2 extends ArrayAdapter<String> {
    private final Context context;
    private final Vector<String> values;

    /**
     * The same Vector goes to ArrayAdapter and to the field, so getCount and getView work on one
     * list.
     */
    public ChannelCustomArrayAdapter2(Context context, Vector<String> values) {
        super(context, R.layout.adapter_channel_custom_array2_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot false, the row gets the parent's layout params, and adding the
            // view is left to the list.
            rowView = inflater.inflate(R.layout.adapter_channel_custom_array2_item, parent, false);
        }
        TextView catName = rowView.findViewById(R.id.cat_name);
        catName.setText(values.get(position));
        return rowView;
    }
}
