// Stand-in for ExoPlayer 2.x's BaseMediaSource: the media URI and the data source the stand-in player opens it with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public abstract class BaseMediaSource {
    public final DefaultDataSourceFactory dataSourceFactory;
    public final Uri uri;

    protected BaseMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }
}
