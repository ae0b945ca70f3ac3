// Stand-in for ExoPlayer 2.x's HlsMediaSource: an HLS playlist at a URI (the stand-in player reads no playlist).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class HlsMediaSource extends BaseMediaSource {
    private HlsMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The extractor factory is dropped here, unlike ExoPlayer, which uses it to parse
         * segments.
         */
        public Factory setExtractorFactory(DefaultHlsExtractorFactory extractorFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
