// Stand-in for ExoPlayer 2.x's DefaultRenderersFactory: the stand-in player always has a video, an audio and a text renderer.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
