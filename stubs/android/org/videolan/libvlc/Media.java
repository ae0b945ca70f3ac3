// Stand-in for libVLC's Media: a media URI for the stand-in MediaPlayer.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final LibVLC libVLC;
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /** The player keeps its own reference; the stand-in holds nothing native, so there is nothing to free. */
    public void release() {
    }
}
