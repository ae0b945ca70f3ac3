// Stand-in for ExoPlayer 2.x's OkHttp extension OkHttpDataSourceFactory: the OkHttp client and user agent the stand-in player requests media with.
package com.google.android.exoplayer2.ext.okhttp;

import okhttp3.OkHttpClient;

public final class OkHttpDataSourceFactory {
    public final OkHttpClient client;
    public final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }
}
