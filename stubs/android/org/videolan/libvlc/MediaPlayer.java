// Stand-in for libVLC's MediaPlayer: opens the media URI over HTTP (no decoding) and raises the player events, length, position and track lists.
package org.videolan.libvlc;

import java.util.Collections;

import standin.player.StandInPlayback;

public class MediaPlayer {
    /**
     * Only these types are raised here; libVLC also sends time, position, length and video output
     * events, which this stub never does, so callers must poll the position.
     */
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final IVLCVout vout = new IVLCVout();
    private EventListener eventListener;
    private Media media;
    private StandInPlayback playback;
    private boolean opened;
    private boolean playing;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    /** Opens the media on the first call, then resumes after pause. */
    public void play() {
        if (media == null || playing) {
            return;
        }
        playing = true;
        if (opened) {
            playback.play();
            raise(Event.Playing);
            return;
        }
        if (playback != null) {
            return;
        }
        raise(Event.Opening);
        // Raised once with no percentage, while libVLC sends repeated Buffering events that carry
        // one.
        raise(Event.Buffering);
        String userAgent = media.libVLC.httpUserAgent;
        playback = new StandInPlayback(media.uri.toString(),
                userAgent != null ? Collections.singletonMap("User-Agent", userAgent) : null,
                null, -1, new StandInPlayback.Listener() {
            @Override
            public void onOpened(StandInPlayback opened) {
                MediaPlayer.this.opened = true;
                audioTrack = opened.audioLanguages.length > 0 ? 1 : -1;
                if (playing) {
                    opened.play();
                }
                raise(playing ? Event.Playing : Event.Paused);
                if (opened.videoWidth > 0) {
                    vout.videoSizeChanged(opened.videoWidth, opened.videoHeight);
                }
            }

            @Override
            public void onFailed(String message) {
                playback = null;
                playing = false;
                raise(Event.EncounteredError);
            }

            @Override
            public void onEnded(StandInPlayback ended) {
                playing = false;
                raise(Event.EndReached);
            }
        });
    }

    public void pause() {
        if (playing) {
            playing = false;
            if (opened) {
                playback.pause();
            }
            raise(Event.Paused);
        }
    }

    public void stop() {
        if (playback != null) {
            playback.cancel();
            playback = null;
            opened = false;
            playing = false;
            audioTrack = -1;
            spuTrack = -1;
            raise(Event.Stopped);
        }
    }

    /** Stops playback and frees the player, as libVLC does; it is not used after this. */
    public void release() {
        stop();
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Length in ms, -1 while unknown. */
    public long getLength() {
        return opened ? playback.durationMs : -1;
    }

    /** Position as a fraction of the length. */
    public float getPosition() {
        long length = getLength();
        return length > 0 ? (float) playback.getPosition() / length : 0f;
    }

    public void setPosition(float position) {
        long length = getLength();
        if (length > 0) {
            playback.seekTo((long) (position * length));
        }
    }

    /** As libVLC: null without tracks, else "Disable" (-1) then the tracks (ids from 1). */
    public TrackDescription[] getAudioTracks() {
        return opened ? tracks(playback.audioLanguages) : null;
    }

    public int getAudioTracksCount() {
        return opened && playback.audioLanguages.length > 0 ? playback.audioLanguages.length + 1 : 0;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        if (!opened || index < -1 || index > playback.audioLanguages.length) {
            return false;
        }
        audioTrack = index;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return opened ? tracks(playback.subtitleLanguages) : null;
    }

    public int getSpuTracksCount() {
        return opened && playback.subtitleLanguages.length > 0 ? playback.subtitleLanguages.length + 1 : 0;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        if (!opened || index < -1 || index > playback.subtitleLanguages.length) {
            return false;
        }
        spuTrack = index;
        return true;
    }

    /** Nothing is drawn, so the ratio has no effect. */
    public void setAspectRatio(String aspect) {
    }

    private static TrackDescription[] tracks(String[] languages) {
        if (languages.length == 0) {
            return null;
        }
        TrackDescription[] tracks = new TrackDescription[languages.length + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < languages.length; i++) {
            tracks[i + 1] = new TrackDescription(i + 1, languages[i]);
        }
        return tracks;
    }

    private void raise(int type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type));
        }
    }
}
