// Stand-in for ExoPlayer 2.x's Format: a track's MIME type, video size, bitrate and language.
package com.google.android.exoplayer2;

public final class Format {
    public final String sampleMimeType;
    public final int width;
    public final int height;
    /** -1 (unknown): the stand-in decodes nothing. */
    public final int bitrate = -1;
    public final String language;

    public Format(String sampleMimeType, int width, int height, String language) {
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
