// Stand-in for the IndicatorSeekBar library's Indicator: holds the text view that shows the seek bar's indicator text.
package com.warkiz.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class Indicator {
    private final TextView contentView;

    Indicator(Context context) {
        contentView = new TextView(context);
    }

    public View getContentView() {
        return contentView;
    }

    void setText(String text) {
        contentView.setText(text);
    }
}
