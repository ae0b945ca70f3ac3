// Stand-in for ExoPlayer 2.x's ExoPlaybackException: the reason the media could not be loaded.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message) {
        super(message);
    }
}
