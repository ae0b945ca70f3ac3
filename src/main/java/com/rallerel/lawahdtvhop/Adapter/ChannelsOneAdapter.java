/*
 * Fills one live channel row per entry of the Vector, reusing a recycled row when the list offers
 * one. Number and name come straight from the channel. The programme line and progress bar depend
 * on whether a current programme is set. The star depends on whether the channel's name is in the
 * shared favourite names list.
 */
package com.rallerel.lawahdtvhop.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.ChannelManager1;
import com.rallerel.lawahdtvhop.Models.LiveChannels;
import com.rallerel.lawahdtvhop.R;

import java.util.Vector;

/**
 * Live channel rows: number, name, the current programme with its progress once the EPG has set
 * them on the channel, and a star when the name is in ChannelManager1.favChannelsNamesList.
 */
public class ChannelsOneAdapter extends ArrayAdapter<LiveChannels> {
    private final Context context;
    private final int resource;
    private final Vector<LiveChannels> values;

    /**
     * resource is kept so getView inflates the layout the caller chose; all five ids looked up
     * below must exist in it.
     */
    public ChannelsOneAdapter(Context context, int resource, Vector<LiveChannels> values) {
        super(context, resource, values);
        this.context = context;
        this.resource = resource;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(resource, parent, false);
        }
        TextView numView = rowView.findViewById(R.id.channel_num);
        TextView nameView = rowView.findViewById(R.id.channel_name);
        TextView programView = rowView.findViewById(R.id.channel_program);
        ProgressBar progressView = rowView.findViewById(R.id.channel_progress);
        ImageView favView = rowView.findViewById(R.id.channel_fav);

        // Every view is set in both branches below, because a recycled row still shows the
        // previous channel's programme, progress and star.
        LiveChannels channel = values.get(position);
        numView.setText(channel.getNum());
        nameView.setText(channel.getName());
        String program = channel.getCurrentProgram();
        // A channel whose EPG has not been loaded, or has no listing, shows no programme line.
        if (program == null || program.isEmpty()) {
            programView.setText("");
            // INVISIBLE keeps the bar's space, so rows with and without a programme keep the same
            // layout.
            progressView.setVisibility(View.INVISIBLE);
        } else {
            programView.setText(program);
            progressView.setProgress(channel.getCurProgramProgress());
            progressView.setVisibility(View.VISIBLE);
        }
        // Favourites are matched by name alone, so two channels with the same name both show the
        // star.
        if (ChannelManager1.favChannelsNamesList.contains(channel.getName())) {
            favView.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE for the progress bar, frees the star's space for the other
            // views.
            favView.setVisibility(View.GONE);
        }
        return rowView;
    }
}
