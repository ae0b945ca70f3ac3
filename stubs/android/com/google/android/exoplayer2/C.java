// Stand-in for ExoPlayer 2.x's C: the constants the app uses.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private C() {
    }
}
