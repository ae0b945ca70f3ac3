// Stand-in for libVLC's IVLCVout: the video output of the stand-in MediaPlayer; reports the surfaces and the video size to its listeners (draws nothing).
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class IVLCVout {
    public interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    public interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private SurfaceView videoView;
    private OnNewVideoLayoutListener layoutListener;

    IVLCVout() {
    }

    public void setVideoView(SurfaceView videoSurfaceView) {
        videoView = videoSurfaceView;
    }

    /**
     * Ignores the size, unlike libVLC, which lays out the video with it.
     */
    public void setWindowSize(int width, int height) {
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        layoutListener = onNewVideoLayoutListener;
        if (videoView != null) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesCreated(this);
            }
        }
    }

    public void detachViews() {
        if (layoutListener != null && videoView != null) {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }
        layoutListener = null;
    }

    void videoSizeChanged(int width, int height) {
        if (layoutListener != null) {
            // Fixed 1/1 sample aspect and full visible size, where libVLC reports the video's own
            // values.
            layoutListener.onNewVideoLayout(this, width, height, width, height, 1, 1);
        }
    }
}
