// Stand-in for ijkplayer's IjkMediaPlayer: opens the data source over HTTP (no decoding) and raises prepared, rendering start, completion and errors, with the track list.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.player.StandInPlayback;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    private String path;
    private Map<String, String> headers;
    private StandInPlayback playback;
    private boolean prepared;
    private boolean renderingStarted;
    private IjkTrackInfo[] trackInfo;
    /** Selected track index by track type. */
    private final Map<Integer, Integer> selectedTracks = new HashMap<>();
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void prepareAsync() {
        playback = new StandInPlayback(path, headers, null, 0, new StandInPlayback.Listener() {
            @Override
            public void onOpened(StandInPlayback opened) {
                List<IjkTrackInfo> tracks = new ArrayList<>();
                if (opened.videoWidth > 0) {
                    selectedTracks.put(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, tracks.size());
                    tracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO, null));
                }
                for (String language : opened.audioLanguages) {
                    if (!selectedTracks.containsKey(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)) {
                        selectedTracks.put(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, tracks.size());
                    }
                    tracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, language));
                }
                for (String language : opened.subtitleLanguages) {
                    tracks.add(new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, language));
                }
                trackInfo = tracks.toArray(new IjkTrackInfo[0]);
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }

            @Override
            public void onFailed(String message) {
                // what MEDIA_ERROR_UNKNOWN (1), extra MEDIA_ERROR_IO (-1004)
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, 1, -1004);
                }
            }

            @Override
            public void onEnded(StandInPlayback ended) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        if (!prepared) {
            return;
        }
        playback.play();
        // The only info event this stub sends, once per player with video; ijkplayer also reports
        // events such as buffering start and end.
        if (!renderingStarted && playback.videoWidth > 0) {
            renderingStarted = true;
            final StandInPlayback started = playback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (started == playback && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (prepared) {
            playback.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && playback.isPlaying();
    }

    /**
     * Moves the clock at once with no seek-complete notice, unlike ijkplayer, which reports the
     * end of a seek to its listener.
     */
    public void seekTo(long msec) {
        if (prepared) {
            playback.seekTo(msec);
        }
    }

    /** In ms; 0 when the length is not known. */
    public long getDuration() {
        return prepared ? Math.max(playback.durationMs, 0) : 0;
    }

    public long getCurrentPosition() {
        return prepared ? playback.getPosition() : 0;
    }

    @Override
    public int getVideoWidth() {
        return prepared ? playback.videoWidth : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? playback.videoHeight : 0;
    }

    /** Null until prepared. */
    public IjkTrackInfo[] getTrackInfo() {
        return trackInfo;
    }

    /** The selected track's index of that type, or -1. */
    public int getSelectedTrack(int trackType) {
        Integer index = selectedTracks.get(trackType);
        return index != null ? index : -1;
    }

    public void selectTrack(int track) {
        if (trackInfo != null && track >= 0 && track < trackInfo.length) {
            selectedTracks.put(trackInfo[track].getTrackType(), track);
        }
    }

    public void deselectTrack(int track) {
        if (trackInfo != null && track >= 0 && track < trackInfo.length) {
            selectedTracks.remove(trackInfo[track].getTrackType(), track);
        }
    }

    public void release() {
        if (playback != null) {
            playback.cancel();
            playback = null;
        }
        prepared = false;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }
}
