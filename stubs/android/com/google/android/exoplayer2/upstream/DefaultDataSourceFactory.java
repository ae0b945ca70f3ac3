// Stand-in for ExoPlayer 2.x's DefaultDataSourceFactory: wraps the HTTP data source (OkHttp) that media URIs are opened with.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

public final class DefaultDataSourceFactory {
    public final OkHttpDataSourceFactory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, OkHttpDataSourceFactory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }
}
