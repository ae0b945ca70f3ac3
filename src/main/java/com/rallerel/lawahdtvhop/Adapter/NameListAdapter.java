package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * Rows of a player dialog's list with one name per row: what the audio track, subtitle and
 * aspect ratio adapters share.
 */
abstract class NameListAdapter<T> extends ArrayAdapter<T> {
    private final int layout;
    private final int nameId;

    NameListAdapter(Context context, int layout, int nameId, Vector<T> values) {
        super(context, layout, values);
        this.layout = layout;
        this.nameId = nameId;
    }

    abstract String nameOf(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        TextView nameView = rowView.findViewById(nameId);
        nameView.setText(nameOf(getItem(position)));
        return rowView;
    }
}
