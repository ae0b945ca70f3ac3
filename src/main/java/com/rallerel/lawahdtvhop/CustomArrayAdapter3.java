/*
 * Supplies list rows for VodCategory items with the category_text_item23 layout, each showing the
 * title and showing a lock icon when the entry is censored.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

public class CustomArrayAdapter3 extends ArrayAdapter<VodCategory> {
    private final Context context;
    private final Vector<VodCategory> values;
    public CustomArrayAdapter3(Context context, Vector<VodCategory> values) {
        super(context, R.layout.category_text_item23,values);
        this.context = context;
        this.values = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row and ignores convertView, so the title and lock state
        // always come from this position alone.
        View rowView = inflater.inflate(R.layout.category_text_item23, parent, false);
        TextView textView = rowView.findViewById(R.id.label);
        ImageView lockView = rowView.findViewById(R.id.movie_lock);
        textView.setText(values.get(position).getTitle());
        // A censored value of 0 hides the lock with GONE, and any other value, negative or
        // positive, shows it.
        if(values.get(position).getCensored() == 0) {
            lockView.setVisibility(View.GONE);
        }
        else {
            lockView.setVisibility(View.VISIBLE);
        }

        return rowView;
    }
}
