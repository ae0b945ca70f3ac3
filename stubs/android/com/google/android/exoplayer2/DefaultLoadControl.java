// Stand-in for ExoPlayer 2.x's DefaultLoadControl: the stand-in player buffers nothing, so it has no settings.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
