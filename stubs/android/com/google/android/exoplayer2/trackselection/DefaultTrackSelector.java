// Stand-in for ExoPlayer 2.x's DefaultTrackSelector: the track selector handed to the stand-in player.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
