package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;

import com.rallerel.lawahdtvhop.Models.Subtitle;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Rows of the player's subtitle dialog, one name per subtitle track.
 */
public class SubtitleAdapter extends NameListAdapter<Subtitle> {

    public SubtitleAdapter(Vector<Subtitle> values, Context context) {
        super(context, R.layout.adapter_subtitle_item, R.id.subtitle_name, values);
    }

    @Override
    String nameOf(Subtitle subtitle) {
        return subtitle.getSubName();
    }
}
