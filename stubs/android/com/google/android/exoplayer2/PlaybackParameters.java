// Stand-in for ExoPlayer 2.x's PlaybackParameters: the stand-in player plays at normal speed only, so it holds nothing.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
