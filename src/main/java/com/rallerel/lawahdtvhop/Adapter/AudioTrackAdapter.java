package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;

import com.rallerel.lawahdtvhop.Models.AudioTrack;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Rows of the player's audio track dialog, one name per track.
 */
public class AudioTrackAdapter extends NameListAdapter<AudioTrack> {

    public AudioTrackAdapter(Vector<AudioTrack> values, Context context) {
        super(context, R.layout.adapter_audio_track_item, R.id.audio_track_name, values);
    }

    @Override
    String nameOf(AudioTrack track) {
        return track.getAudioName();
    }
}
