// Stand-in for ExoPlayer 2.x's DefaultHlsExtractorFactory: the stand-in player extracts nothing, so it has no settings.
package com.google.android.exoplayer2.source.hls;

public final class DefaultHlsExtractorFactory {
}
