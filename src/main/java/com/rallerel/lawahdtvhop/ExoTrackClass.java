package com.rallerel.lawahdtvhop;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One ExoPlayer track found by the live screen: where it sits (renderer, track group) and its
 * label (language, or bitrate for video). A group index of -1 marks the "no subtitle" entry.
 */
public class ExoTrackClass {
    public final int groupIndex;
    public final TrackGroupArray trackGroupArray;
    public final int rendererIndex;
    public final String name;

    public ExoTrackClass(int groupIndex, TrackGroupArray trackGroupArray, int rendererIndex, String name) {
        this.groupIndex = groupIndex;
        this.trackGroupArray = trackGroupArray;
        this.rendererIndex = rendererIndex;
        this.name = name;
    }
}
