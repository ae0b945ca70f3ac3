// Stand-in for ExoPlayer 2.x's ProgressiveMediaSource: a single media file at a URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ProgressiveMediaSource extends BaseMediaSource {
    private ProgressiveMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    /**
     * Takes only a DefaultDataSourceFactory, while ExoPlayer's Factory accepts any
     * DataSource.Factory and an optional ExtractorsFactory.
     */
    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }
}
