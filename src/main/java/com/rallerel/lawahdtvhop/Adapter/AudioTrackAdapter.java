package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.Models.AudioTrack;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Rows of the player's audio track dialog, one name per track.
 */
public class AudioTrackAdapter extends ArrayAdapter<AudioTrack> {
    private final Context context;
    private final Vector<AudioTrack> values;

    public AudioTrackAdapter(Vector<AudioTrack> values, Context context) {
        super(context, R.layout.adapter_audio_track_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.adapter_audio_track_item, parent, false);
        }
        TextView nameView = (TextView) rowView.findViewById(R.id.audio_track_name);
        nameView.setText(values.get(position).getAudioName());
        return rowView;
    }
}
