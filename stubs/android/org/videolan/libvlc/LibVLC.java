// Stand-in for libVLC's LibVLC: the library instance; holds the HTTP user agent the stand-in MediaPlayer requests media with.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    String httpUserAgent;

    public LibVLC(Context context, List<String> options) {
    }

    /** As in libVLC, name is the application's name and http the HTTP user agent. */
    public void setUserAgent(String name, String http) {
        httpUserAgent = http;
    }

    /** The stand-in holds nothing native, so there is nothing to free. */
    public void release() {
    }
}
