package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;

import com.rallerel.lawahdtvhop.Models.VlcAspectRatio;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Rows of the player's aspect ratio dialog, one ratio (e.g. "16:9") per row.
 */
public class VlcAspectRatioAdapter extends NameListAdapter<VlcAspectRatio> {

    public VlcAspectRatioAdapter(Vector<VlcAspectRatio> values, Context context) {
        super(context, R.layout.adapter_vlc_aspect_ratio_item, R.id.aspect_ratio_name, values);
    }

    @Override
    String nameOf(VlcAspectRatio ratio) {
        return ratio.getSizeName();
    }
}
