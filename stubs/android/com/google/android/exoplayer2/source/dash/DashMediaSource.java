// Stand-in for ExoPlayer 2.x's DashMediaSource: a DASH manifest at a URI (the stand-in player reads no manifest).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DashMediaSource extends BaseMediaSource {
    private DashMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(dataSourceFactory, uri);
        }
    }
}
