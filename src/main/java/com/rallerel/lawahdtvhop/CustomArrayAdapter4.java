/*
 * Supplies list rows that each show one string from values in the category_text_item24 layout; the
 * second constructor also keeps a parallel numbers vector.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class CustomArrayAdapter4 extends ArrayAdapter<String> {
    private final Context context;
    private final Vector<String> values;
    /**
     * Null when the adapter is built with the two-argument constructor.
     */
    private final Vector<String> numbers;
    public CustomArrayAdapter4(Context context, Vector<String> values) {
        super(context, R.layout.category_text_item24,values);
        this.context = context;
        this.values = values;
        this.numbers = null;
    }

    public CustomArrayAdapter4(Context context, Vector<String> values, Vector<String> numbers) {
        super(context, R.layout.category_text_item24,values);
        this.context = context;
        this.values = values;
        this.numbers = numbers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a fresh row on each call. The row count comes from values, which the super
        // constructor also receives, so positions index it directly.
        View rowView = inflater.inflate(R.layout.category_text_item24, parent, false);
        TextView textView = rowView.findViewById(R.id.label);

        textView.setText(values.get(position));

        return rowView;
    }
}
