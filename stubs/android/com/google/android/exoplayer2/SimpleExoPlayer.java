// Stand-in for ExoPlayer 2.x's SimpleExoPlayer: opens the media URI over HTTP (no decoding) and raises the player states, the first frame and errors.
package com.google.android.exoplayer2;

import android.view.SurfaceView;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.player.StandInPlayback;

public class SimpleExoPlayer {
    /** The renderers DefaultRenderersFactory builds, by index. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private StandInPlayback playback;
    private boolean playWhenReady;
    private boolean firstFrameRendered;
    private int playbackState = Player.STATE_IDLE;
    private Format videoFormat;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /** Nothing is drawn, so the scaling mode has no effect. */
    public void setVideoScalingMode(int videoScalingMode) {
    }

    /** Nothing is drawn into the view. */
    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void prepare(BaseMediaSource mediaSource) {
        stop();
        OkHttpDataSourceFactory http = mediaSource.dataSourceFactory.baseDataSourceFactory;
        // The media is only opened over HTTP with a User-Agent header, never decoded or buffered,
        // while ExoPlayer loads and renders it through extractors and the load control.
        playback = new StandInPlayback(mediaSource.uri.toString(), Collections.singletonMap("User-Agent", http.userAgent),
                http.client, C.TIME_UNSET, new StandInPlayback.Listener() {
            @Override
            public void onOpened(StandInPlayback opened) {
                videoFormat = opened.videoWidth > 0 ? new Format(null, opened.videoWidth, opened.videoHeight, null) : null;
                // Audio track formats get a null MIME type here, while ExoPlayer fills it in from
                // the media.
                trackSelector.setCurrentMappedTrackInfo(new MappingTrackSelector.MappedTrackInfo(
                        videoFormat != null ? new TrackGroupArray(new TrackGroup(videoFormat)) : new TrackGroupArray(),
                        trackGroups(null, opened.audioLanguages),
                        trackGroups("text/vtt", opened.subtitleLanguages)));
                setState(Player.STATE_READY);
                if (playWhenReady) {
                    startPlaying();
                }
            }

            @Override
            public void onFailed(String message) {
                playback = null;
                setState(Player.STATE_IDLE);
                ExoPlaybackException error = new ExoPlaybackException(message);
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerError(error);
                }
            }

            @Override
            public void onEnded(StandInPlayback ended) {
                setState(Player.STATE_ENDED);
            }
        });
        setState(Player.STATE_BUFFERING);
    }

    private static TrackGroupArray trackGroups(String mimeType, String[] languages) {
        TrackGroup[] groups = new TrackGroup[languages.length];
        for (int i = 0; i < languages.length; i++) {
            groups[i] = new TrackGroup(new Format(mimeType, -1, -1, languages[i]));
        }
        return new TrackGroupArray(groups);
    }

    private void startPlaying() {
        playback.play();
        // The first frame is reported on the first play, with rotation 0 and pixel ratio 1, not
        // after a frame is actually decoded as in ExoPlayer.
        if (videoFormat != null && !firstFrameRendered) {
            firstFrameRendered = true;
            for (VideoListener listener : new ArrayList<>(videoListeners)) {
                listener.onVideoSizeChanged(videoFormat.width, videoFormat.height, 0, 1f);
                listener.onRenderedFirstFrame();
            }
        }
    }

    private void setState(int state) {
        if (state != playbackState) {
            playbackState = state;
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                startPlaying();
            } else {
                playback.pause();
            }
        }
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        boolean opened = playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED;
        return opened && playback.durationMs > 0 ? playback.durationMs : C.TIME_UNSET;
    }

    public long getCurrentPosition() {
        return playback != null ? playback.getPosition() : 0;
    }

    public void seekTo(long positionMs) {
        if (playback == null) {
            return;
        }
        playback.seekTo(positionMs);
        if (playbackState == Player.STATE_ENDED && getCurrentPosition() < playback.durationMs) {
            setState(Player.STATE_READY);
            if (playWhenReady) {
                startPlaying();
            }
        }
    }

    /** Null while no media with video is open. */
    public Format getVideoFormat() {
        return videoFormat;
    }

    public int getRendererType(int index) {
        // Fixed order video, audio, text, so an index of 3 or more throws; ExoPlayer's renderer
        // list follows the renderers factory.
        return RENDERER_TYPES[index];
    }

    public void stop() {
        if (playback != null) {
            playback.cancel();
            playback = null;
        }
        videoFormat = null;
        firstFrameRendered = false;
        trackSelector.setCurrentMappedTrackInfo(null);
        setState(Player.STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
    }
}
