// Stand-in for ExoPlayer 2.x's MimeTypes: the MIME types the app compares with.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_CEA608 = "application/cea-608";

    private MimeTypes() {
    }
}
