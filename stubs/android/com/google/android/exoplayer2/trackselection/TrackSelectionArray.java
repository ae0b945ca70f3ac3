// Stand-in for ExoPlayer 2.x's TrackSelectionArray: only named by the listener the app implements.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
