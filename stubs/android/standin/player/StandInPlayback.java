// Stand-in helper shared by the ExoPlayer, libVLC and IJK stand-ins: opens a media URL over HTTP and keeps the playback clock (no decoding).
package standin.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StandInPlayback {
    private static final String TAG = "StandInPlayback";
    /** Length of the media in milliseconds, sent by the stand-in media server. */
    public static final String DURATION_HEADER = "X-Duration-Ms";
    /** Video size as "WIDTHxHEIGHT"; without it the media has no video. */
    public static final String VIDEO_SIZE_HEADER = "X-Video-Size";
    /** Comma-separated languages of the audio tracks. */
    public static final String AUDIO_TRACKS_HEADER = "X-Audio-Tracks";
    /** Comma-separated languages of the subtitle tracks. */
    public static final String SUBTITLE_TRACKS_HEADER = "X-Subtitle-Tracks";
    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    public interface Listener {
        void onOpened(StandInPlayback playback);

        void onFailed(String message);

        void onEnded(StandInPlayback playback);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private volatile boolean cancelled;
    public long durationMs;
    public int videoWidth, videoHeight;
    public String[] audioLanguages = new String[0];
    public String[] subtitleLanguages = new String[0];
    private long basePosition;
    private long playingSince = -1;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            basePosition = durationMs;
            playingSince = -1;
            listener.onEnded(StandInPlayback.this);
        }
    };

    /**
     * Requests url on a background thread (status and headers only); the listener hears the
     * outcome on the main thread, where the fields below are filled in.
     * durationWhenUnknown is the player's length for media whose server sends no duration.
     */
    public StandInPlayback(final String url, final Map<String, String> headers, OkHttpClient client,
                           long durationWhenUnknown, Listener listener) {
        this.listener = listener;
        this.durationMs = durationWhenUnknown;
        final OkHttpClient httpClient = client != null ? client : DEFAULT_CLIENT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                Headers responseHeaders = null;
                try {
                    Request.Builder request = new Request.Builder().url(url);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            request.header(header.getKey(), header.getValue());
                        }
                    }
                    // Only the status and headers are used, and the body is closed unread, whereas
                    // the real players download and decode the stream.
                    try (Response response = httpClient.newCall(request.build()).execute()) {
                        if (response.isSuccessful()) {
                            responseHeaders = response.headers();
                        } else {
                            failure = "HTTP " + response.code() + " for " + url;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    failure = e.toString();
                }
                final String failed = failure;
                final Headers opened = responseHeaders;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        String message = failed;
                        if (message == null) {
                            try {
                                readHeaders(opened);
                            } catch (RuntimeException e) {
                                message = "bad media headers: " + e;
                            }
                        }
                        if (message == null) {
                            StandInPlayback.this.listener.onOpened(StandInPlayback.this);
                        } else {
                            Log.d(TAG, "open failed: " + message);
                            StandInPlayback.this.listener.onFailed(message);
                        }
                    }
                });
            }
        }).start();
    }

    private void readHeaders(Headers response) {
        String duration = response.get(DURATION_HEADER);
        if (duration != null) {
            durationMs = Long.parseLong(duration.trim());
        }
        String size = response.get(VIDEO_SIZE_HEADER);
        if (size != null) {
            String[] parts = size.trim().split("x");
            videoWidth = Integer.parseInt(parts[0]);
            videoHeight = Integer.parseInt(parts[1]);
        }
        audioLanguages = split(response.get(AUDIO_TRACKS_HEADER));
        subtitleLanguages = split(response.get(SUBTITLE_TRACKS_HEADER));
    }

    private static String[] split(String value) {
        return value == null || value.trim().isEmpty() ? new String[0] : value.trim().split("\\s*,\\s*");
    }

    /** Stops the clock and drops a pending open or end. */
    public void cancel() {
        cancelled = true;
        pause();
    }

    public boolean isPlaying() {
        return playingSince >= 0;
    }

    /**
     * Position is a clock, not decoded frames: the base plus the time since play, capped at
     * durationMs when it is known (base 5000 after 2000 ms of playing with duration 6000 gives
     * 6000).
     */
    public long getPosition() {
        long position = basePosition + (playingSince >= 0 ? SystemClock.uptimeMillis() - playingSince : 0);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public void play() {
        if (!cancelled && !isPlaying()) {
            playingSince = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    public void pause() {
        basePosition = getPosition();
        playingSince = -1;
        mainHandler.removeCallbacks(endTask);
    }

    public void seekTo(long positionMs) {
        basePosition = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        if (isPlaying()) {
            playingSince = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    /**
     * The end fires once the remaining clock time has passed, not at the stream's real end; with
     * no known duration it never fires.
     */
    private void scheduleEnd() {
        mainHandler.removeCallbacks(endTask);
        if (durationMs > 0) {
            mainHandler.postDelayed(endTask, durationMs - basePosition);
        }
    }
}
