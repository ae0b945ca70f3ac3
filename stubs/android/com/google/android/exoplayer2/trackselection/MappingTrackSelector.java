// Stand-in for ExoPlayer 2.x's MappingTrackSelector: holds the track groups the stand-in player mapped to its renderers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the stand-in player when media is opened (null when it stops). */
    public final void setCurrentMappedTrackInfo(MappedTrackInfo mappedTrackInfo) {
        currentMappedTrackInfo = mappedTrackInfo;
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        public MappedTrackInfo(TrackGroupArray... rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
