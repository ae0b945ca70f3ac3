// Stand-in for ExoPlayer 2.x's Timeline: only named by the listener the app implements.
package com.google.android.exoplayer2;

public class Timeline {
}
