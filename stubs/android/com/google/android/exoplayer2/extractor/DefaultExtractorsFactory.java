// Stand-in for ExoPlayer 2.x's DefaultExtractorsFactory: the stand-in player extracts nothing, so the flags are taken and dropped.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }
}
