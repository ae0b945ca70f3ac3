// Stand-in for ijkplayer's sample widget IjkVideoView: a view usable in layouts that plays a URI with the stand-in IjkMediaPlayer (draws no video).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer mediaPlayer;
    /** Prepared and not failed: the player's position and length can be read. */
    private boolean inPlaybackState;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No controls are drawn, so the controller is not used. */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** No video is drawn, so the aspect ratio has no effect. */
    public void setAspectRatio(int aspectRatio) {
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                inPlaybackState = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                inPlaybackState = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setDataSource(uri.toString(), headers);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        // A start before preparation is dropped in this stub, while ijkplayer's IjkVideoView
        // remembers it and starts once prepared.
        if (inPlaybackState) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (inPlaybackState) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return inPlaybackState && mediaPlayer.isPlaying();
    }

    /** In ms; -1 until prepared. */
    public int getDuration() {
        return inPlaybackState ? (int) mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return inPlaybackState ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        // Likewise dropped before preparation, where IjkVideoView keeps the position and seeks to
        // it once prepared.
        if (inPlaybackState) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        inPlaybackState = false;
    }
}
