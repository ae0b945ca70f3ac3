/*
 * Full-screen player that plays one stream URL, or an episode picked from a grid, through
 * IjkVideoView, and keeps the clock, time labels and seek bar in step with playback. onCreate
 * reads the intent extras and builds the episode grid when a series list is given. It then either
 * plays the URL directly or clicks the current episode, whose getTvSeriesTempLinkTask builds a
 * temporary link and calls playStream. Handler runnables poll the player every 500 ms for the seek
 * bar, refresh the clock every 20 s and hide the controls after 5 s, while DPAD left and right
 * build up a seek that channelInfoTimer applies once the keys have been idle for a second.
 * onPrepared restores an audio choice or a paused position and offers to resume from a time kept
 * in PlayerDB, which saveMovieLastTime and onCompletion update; the shared destroying flag stops
 * the repeating runnables.
 */
package com.rallerel.lawahdtvhop;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.rallerel.lawahdtvhop.Models.EpisodeChannels;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Registered in onCreate as the error, completion and prepared listener of videoView, so these
 * three callbacks decide what happens after each setVideoURI call made by playStream or by the
 * audio dialog.
 */
public class IjkMoviesPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {

    static String PLAYER_PREF_KEY = "playerinfois";
    static String PLAYER_PREF_NAME = "playerintro";
    /**
     * Static, so the first instance creates the PlayerDB and later instances reuse it. Resume
     * positions are stored in it under channelName through addChannel, updateChannel and
     * removeChannel, and looked up with checkExist and getChannelTime.
     */
    static PlayerDB playerDB;
    LinearLayout liveLaytout, vodLaytout;
    String seasonNameNumberIs;

    String orgVodNameIs;
    ImageView vodPoster, upDownIv;
    ImageView livePoster;
    TextView vodDateTv, vodNameTv;
    /**
     * Index into series of the episode now playing. It is set from the epPos extra, by a grid
     * click before the link is fetched, and incremented by onCompletion to move to the next
     * episode.
     */
    int episodePos;
    GridView seriesEpGridView;
    ImageView playPauseIv;
    TextView epgProgramResolution, channelResolutionTv;
    LinearLayout For_Back_Layout;
    /**
     * isForward and isBackward tell channelInfoTimer which built-up seek to apply.
     * executeOnlyOncePlease limits the resume question in onPrepared to the first prepare.
     * gridFocusOrNot mirrors the episode grid's focus so the DPAD handlers can leave the grid
     * alone.
     */
    boolean isForward, isBackward, executeOnlyOncePlease, gridFocusOrNot;
    String vodOrTvSeries;
    AlertDialog downDialog;
    Dialog dialogIntro;
    boolean paused;
    boolean isM3uSeriesOrNot;

    String isTvOrNot;
    private static final String TAG = "IjkMoviesPlayerActivity";
    /**
     * Set by onError and cleared by onPrepared; while it is set, onCompletion returns at once, so
     * a failed stream neither drops its resume entry nor advances to the next episode.
     */
    boolean isErrorOccured;
    /**
     * selectedTrackIs is the player track index picked in the audio dialog. changeDualAudio marks
     * the next prepare as a reload for that choice, so onPrepared seeks back and the info listener
     * switches the audio track.
     */
    int selectedTrackIs;
    boolean changeDualAudio;
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    int seasonNumberIs;

    /**
     * Captured from the info callback at video rendering start; the track list is read only at
     * that moment.
     */
    IjkMediaPlayer ijkMediaPlayer;
    /**
     * Filled together in the info listener. Row n of the audio dialog shows
     * audioTrackArrayList.get(n), and audiotrackMap maps the string n to that track's index in
     * getTrackInfo. Example: tracks video, audio, audio at indices 0, 1 and 2 give rows 0 and 1,
     * mapped to 1 and 2.
     */
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    MediaController mc;
    boolean tabletSize;

    /**
     * Screen size in pixels, snapped in onCreate to nearby standard values.
     */
    static int displayHeight;
    static int displayWidth;
    /**
     * URL passed to playStream. getTvSeriesTempLinkTask replaces it for each episode, and
     * onRestart and the audio dialog reload it.
     */
    String movieStreamUrl;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private TextView songTitleLabel;
    TextView forwardTimeTV;
    /**
     * Built-up seek in whole seconds while the seek preview is shown. forwardTime grows by 10 and
     * backwardTime shrinks by 10 per press; channelInfoTimer scales them to milliseconds when it
     * applies them and then sets both back to 0.
     */
    int forwardTime;
    int backwardTime;
    IjkVideoView videoView;
    /**
     * Main-thread handler shared by the progress loop and the hide-controls timer, so stopHandler
     * can cancel pending hides with removeCallbacks.
     */
    private Handler mHandler = new Handler();
    private Utilities utils;
    private IndicatorSeekBar progressBar;
    /**
     * Key under which playerDB keeps the resume position. For episodes it is rebuilt from the
     * title, season text and episode id in getTvSeriesTempLinkTask.
     */
    String channelName;
    String description = "";
    String logoUrlIs = "";
    /**
     * Episode identifiers from the series extra. Each one is passed with cmd to build that
     * episode's link, and the grid shows them as text.
     */
    List<String> series = new ArrayList<>();
    String cmd = "";
    private ImageView btnPause;
    private LinearLayout playerControlsLayout;
    String videoResolutionIs;
    RelativeLayout playerUpperLayout;
    /**
     * Player position in ms taken just before an audio switch reload, so onPrepared can seek back
     * to it.
     */
    int seekTimeIs;
    /**
     * Kept from the intent or reset in onCreate. No shown code reads retryCount, isFrameError or
     * checkChannelPlays after that. recordedSeekTime holds the position onPause stopped at.
     */
    private int retryCount = 0;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    private boolean checkIfStart = false;
    int vId = 0;


    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    boolean isTvSeries = false;
    /**
     * Shows the time as HH:mm and the date with weekday and month names in the default locale,
     * then reposts itself every 20 s until destroying is set. An exception is only logged, and one
     * thrown before the repost ends the cycle.
     */
    Runnable setDateTime = new Runnable() {
        public void run() {
            try {
                Calendar mCalendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormater = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(formatter.format(mCalendar.getTime()) + " | " + dateFormater.format(mCalendar.getTime()));
                }
                if (!destroying) {
                    // A Handler created here binds to the looper of the thread running this code,
                    // which is the main thread that onCreate first posted to.
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception ex) {
                Log.d("Orin", "Exception in setTime");
            }

        }
    };

    /**
     * Sets up views, listeners and the session state, reads the intent, then starts playback
     * directly or through the episode grid, and starts the polling and hide timers. Later playback
     * events arrive in onPrepared, onCompletion and onError.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_movies_player);

        // Tablet flag from resources; hideActionBar acts only when it is true.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Keeps the screen on and the window full screen for as long as the player is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Launcher.hideActionBar(this);
        progressBar = findViewById(R.id.progressBar);
        upDownIv = findViewById(R.id.ud_iv);
        // Hidden by default; it is shown only when the series list has more than 14 episodes.
        upDownIv.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);
        playPauseIv = findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.pauseplay);
        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        btnPause = findViewById(R.id.btnply);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        // The seek preview starts hidden. Its visibility is the state that the DPAD handlers and
        // mUpdateTimeTask test to know whether a seek is pending.
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = findViewById(R.id.sec_forward);

        channelResolutionTv = findViewById(R.id.channel_resolution);
        epgProgramResolution = findViewById(R.id.channel_tv_resolution);
        livePoster = findViewById(R.id.live_poster);
        liveLaytout = findViewById(R.id.tv_layout);
        vodLaytout = findViewById(R.id.vod_layout);

        // All seek and session state starts here, because a new player always begins through
        // onCreate.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        retryCount = 0;
        isFrameError = false;
        checkChannelPlays = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        isTvSeries = false;
        videoView = findViewById(R.id.movie);
        // A null controller keeps IjkVideoView from showing its own controls; the layout's control
        // row is used instead.
        videoView.setMediaController(null);

        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        // Not focusable, so it does not take DPAD focus from the seek bar or the episode grid.
        videoView.setFocusable(false);
        // Key, touch and system UI changes on the video view all hide the bars again; returning
        // false leaves the event to the normal handling.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                hideActionBar();
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideActionBar();
                return false;
            }
        });
        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideActionBar();
            }
        });

        // Subtitle and audio choices in Constants start at 0 for each new player.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();  // deprecated
        Log.d(TAG, "Height: " + displayHeight);

        // Heights strictly between 1000 and 1400 snap to 1080, and heights strictly between 650
        // and 800 snap to 720. For example, 1104 becomes 1080 and 700 becomes 720; any other
        // height is kept as read.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();  // deprecated
        Log.d(TAG, "Width: " + displayWidth);

        // Widths snap the same way: strictly between 1850 and 2000 to 1920, and strictly between
        // 1200 and 1350 to 1280; for example, 1280 stays 1280 and 1900 becomes 1920.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        // The clock label is filled once here, and setDateTime then refreshes it every 20 s.
        try {
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar mCalendar = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormater = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(formatter.format(mCalendar.getTime()) + " | " + dateFormater.format(mCalendar.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Created only when no earlier instance has made one.
        if (playerDB == null) {
            playerDB = new PlayerDB(IjkMoviesPlayerActivity.this);
        }
        seriesEpGridView = findViewById(R.id.series_episodes_gridview);
        try {
            // Each extra is read only when its key is present, so missing keys keep the field
            // defaults. An exception anywhere in this block is logged, and the rest of the block
            // is skipped.
            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumberIs = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("series")) {
                series = getIntent().getExtras().getStringArrayList("series");
                if (series.size() > 14) {
                    upDownIv.setVisibility(View.VISIBLE);
                }
                // The grid shows every series entry as text, and setSelection scrolls it to the
                // episode being opened.
                MyStalkerAdapter adapter1 = new MyStalkerAdapter(IjkMoviesPlayerActivity.this, R.layout.series_player_listitems1, series);
                seriesEpGridView.setAdapter(adapter1);
                seriesEpGridView.setSelection(episodePos);
                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                        try {
                            Log.d(TAG, "onItemClick: " + series.get(position));
                            // A link can be built only with a cmd. episodePos is updated first, so
                            // onCompletion counts on from the clicked episode.
                            if (cmd != null && !cmd.isEmpty()) {
                                episodePos = position;
                                // Builds the episode link off the main thread; its onPostExecute
                                // names the title and starts playback.
                                new getTvSeriesTempLinkTask().execute(cmd, series.get(position));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Grid focus hides the seek thumb and sets gridFocusOrNot, which makes
                        // DPAD left and right start no seek in series mode.
                        if (hasFocus) {
                            Log.d(TAG, "onFocusChange: " + hasFocus);
                            gridFocusOrNot = true;
                            progressBar.hideThumb(true);
                        } else {
                            Log.d(TAG, "onFocusChange: " + hasFocus);
                            gridFocusOrNot = false;
                            progressBar.hideThumb(false);
                        }
                    }
                });

                try {
                    // Marks series mode so onCreate does not call playStream itself; this
                    // synthetic click starts the current episode through the click listener above.
                    isTvSeries = true;
                    seriesEpGridView.performItemClick(
                            seriesEpGridView.getChildAt(episodePos),
                            episodePos,
                            episodePos);
                } catch (Exception p) {
                }

            }
            getIntent().getExtras().containsKey("isM3uSeries");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        vodPoster = findViewById(R.id.player_vod_logo);
        vodNameTv = findViewById(R.id.player_vod_name);
        // url, vId and description are read without a presence check, and a missing or empty
        // description becomes an empty string.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");
        if (description == null || description.isEmpty()) {
            description = "";
        }
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
        }
        // Defaults to vod. Only the value series turns on autoplay of the next episode in
        // onCompletion and blocks seeks while the grid is focused.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }
        Log.d(TAG, "onCreate: " + episodePos);
        isTvOrNot = "no";
        try {
            // The presence of isTv alone, whatever its value, switches to the live layout with the
            // logo in livePoster. Otherwise the VOD layout shows the logo, or the movie
            // placeholder when there is no logo.
            if (getIntent().getExtras().containsKey("isTv")) {
                isTvOrNot = "yes";
                liveLaytout.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);
                logoUrlIs = getIntent().getExtras().getString("logo");
                Glide.with(this).load(logoUrlIs).centerCrop().placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                isTvOrNot = "no";
                liveLaytout.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrlIs = getIntent().getExtras().getString("logo");
                    Glide.with(this).load(logoUrlIs).centerCrop().placeholder(R.drawable.movies_pholder).into(vodPoster);

                } else {
                    Glide.with(this).load(R.drawable.movies_pholder).centerCrop().into(vodPoster);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Starts checkPlease about 100 ms from now to keep the seek bar's indicator bubble hidden
        // while the screen settles.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);

        // Hides the sample100_img overlay after one second.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                findViewById(R.id.sample100_img).setVisibility(View.GONE);
            }
        }, 1000);
        utils = new Utilities();
        // In series mode the grid click has already started the link lookup, so only a plain title
        // is played from here.
        if (!isTvSeries) {
            playStream(movieStreamUrl);
        }
        // The seek bar works in percent, from 0 to 100; the polling loop and the DPAD preview
        // convert positions into this range.
        progressBar.setProgress(0);   // Main Progress
        progressBar.setMax(100); // Main Progress
        // Starts the 500 ms polling loop and the first 5 s timer that hides the controls.
        updateProgressBar();
        startHandler();
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {

            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress set by code is ignored here; only a move made by the user seeks.
                if (seekParams.fromUser) {
                    long totalDuration = videoView.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // The seek bar value plus one is converted by utils.progressToTimer, with the
                    // current duration, into the position passed to seekTo.
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                    // forward or backward to certain seconds
                    videoView.seekTo(currentPosition);

                    // The labels are refreshed at once from the player instead of waiting for the
                    // next poll, and the current label is capped at the total.
                    long totalDurationMillis = videoView.getDuration();
                    long currentDurationMillis = videoView.getCurrentPosition();

                    // Displaying Total Duration time
                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDurationMillis));
                    // Displaying time completed playing

                    if (currentDurationMillis > totalDurationMillis) {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDurationMillis));
                    } else {
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDurationMillis));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // executed when you start dragging
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // executed when you stop dragging
            }

        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hides the bars again whenever the system shows the status bar or the
                        // navigation bar.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            hideActionBar();
                        }
                    }
                });
        try {
            // Reports playback of vId and the URL off the main thread; failures are only logged.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Schedules the first run of mUpdateTimeTask after 500 ms. The task then reposts itself, so
     * each extra call would start another loop.
     */
    public void updateProgressBar() {

        Log.d(TAG, "updateProgressBar: called...");
        mHandler.postDelayed(mUpdateTimeTask, 500);

    }

    /**
     * Acts only on tablets; on other devices the bars are left as they are.
     */
    void hideActionBar() {
        if (tabletSize) {
            Launcher.hideActionBar(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    showControls();
                    startHandler();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Background Runnable thread
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Every 500 ms, while the seek preview is hidden, copies the player's position and
        // duration into the labels and the seek bar. While the preview is shown it skips the
        // update so the preview values stay on screen. Example: position 90000 of 600000 ms gives
        // the progress from getProgressPercentage(90000, 600000) and both times in the labels. It
        // stops reposting once destroying is set.
        public void run() {
            try {
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    if (videoView != null) {
                        long totalDuration = videoView.getDuration();
                        long currentDuration = videoView.getCurrentPosition();

                        // Displaying Total Duration time
                        if (videoView.getDuration() < 0) {
                            // A negative duration is treated as 0, so the total label and the
                            // percentage are not computed from it.
                            totalDuration = 0;
                        }
                        currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                        totalDurationTime = utils.milliSecondsToTimer(totalDuration);
                        // The current label never shows more than the total, because the position
                        // can run past a reported duration.
                        songTotalDurationLabel.setText("" + totalDurationTime);
                        // Displaying time completed playing
                        if (currentDuration > totalDuration) {
                            songCurrentDurationLabel.setText("" + totalDurationTime);
                        } else {
                            songCurrentDurationLabel.setText("" + currentDurationTime);
                        }
                        try {
                            // A position of 0 does not overwrite the last one, so currentSeekTime
                            // keeps the last non-zero position.
                            if (videoView.getCurrentPosition() != 0) {
                                currentSeekTime = videoView.getCurrentPosition();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Updating progress bar
                        int progress = utils.getProgressPercentage(currentDuration, totalDuration);
                        // The indicator text shows the seek bar's progress token followed by the
                        // current time.
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                    }

                }
                // Running this thread after 500 milliseconds
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Counter for checkPlease; onCreate resets it before the first post.
     */
    int execute5Times = 0;
    Runnable checkPlease = new Runnable() {
        public void run() {

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            // The counter values 0 to 4 repost and 5 does not, so with the first post from
            // onCreate the runnable runs six times: once at about 100 ms, then five times at 50 ms
            // intervals.
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times = execute5Times + 1;
        }
    };

    // Timer that hides the seek layout and applies the pending seek
    boolean dismissChannelInfoLayout = false;

    /**
     * Polls every 100 ms until one second has passed since the last seek key press, then applies
     * the built-up seek once, resets the seek state, hides the preview, and shows the controls
     * with a new hide timer. Each further press moves lastShowing on and so delays the seek.
     * Example: three DPAD right presses from 60000 ms in a 600000 ms file give forwardTime 30 and
     * a seek to 90000 ms about a second after the last press.
     */
    Runnable channelInfoTimer = new Runnable() {

        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 1000) {
                    // Set before the seek is applied so the polling stops. The next first key
                    // press clears it and posts a new timer.
                    dismissChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        if (isForward && videoView != null) {
                            // time lapse when dpad right is pressed
                            int currentPosition = videoView.getCurrentPosition();

                            // forwardTime is in seconds until this point. It is scaled to
                            // milliseconds for the check and the seek, and when the check fails
                            // the player jumps to the end instead.
                            if (currentPosition + forwardTime * 1000 <= videoView.getDuration()) {
                                forwardTime = forwardTime * 1000;
                                videoView.seekTo(currentPosition + forwardTime);
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }

                        }

                        if (isBackward && videoView != null) {
                            // time lapse when dpad left is pressed
                            int currentPosition = videoView.getCurrentPosition();

                            if (currentPosition + backwardTime <= videoView.getDuration()) {
                                // backwardTime is negative, so adding it moves the position back.
                                // For example, at 125000 ms, -20 seconds seeks to 105000 ms. It
                                // stops at 0.
                                backwardTime = backwardTime * 1000;
                                videoView.seekTo(Math.max(0, currentPosition + backwardTime));
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }


                        // The grid can take focus again now that no seek is pending.
                        seriesEpGridView.setFocusable(true);
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        startHandler();
                    }
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Uptime in ms of the last DPAD seek press; channelInfoTimer waits until it is more than 1000
     * ms old.
     */
    long lastShowing;

    /**
     * Hides only the control row, 5 s after startHandler posted it; playerUpperLayout is left as
     * it is.
     */
    private Runnable mHideControls = new Runnable() {

        @Override
        public void run() {


            playerControlsLayout.setVisibility(View.GONE);

        }
    };

    /**
     * Takes cmd and an episode id, builds that episode's temporary link in the background, then
     * sets the title and plays it on the main thread.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... params) {
            // Cleared first, so a failed lookup leaves no episode id from the previous run.
            seriesEpNo = "";
            try {
                String tmpUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                        params[0], params[1], "");
                // Written on the background thread and read in onPostExecute on the main thread.
                // If the lookup throws, the previous URL is kept and onPostExecute plays it again.
                movieStreamUrl = tmpUrl;
                seriesEpNo = params[1];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {


                // Builds the resume key by simple concatenation. Example: orgName "Show", season
                // text " S2 E" and episode "5" give "Show S2 E5".
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                // A new episode starts with the default audio track and no seek back from an
                // earlier audio switch.
                changeDualAudio = false;
                playStream(movieStreamUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Showing the dialogbox for audio track selection
    private void showAudioDialog() {
        // Lists the audio languages collected at rendering start. A click stops playback and
        // reloads the same URL, and onPrepared and the info listener then seek back and switch to
        // the chosen track.
        try {
            final Dialog openDialog = new Dialog(IjkMoviesPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.audio_track_listview, null);

            final ListView seriesListView = dialogView.findViewById(R.id.series_ep_listview);
            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            openDialog.setContentView(dialogView);
            try {
                openDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            MyAdapter adapter = new MyAdapter(this, R.layout.series_episode_listitems2, audioTrackArrayList);
            seriesListView.setAdapter(adapter);
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                    try {
                        // Position saved so onPrepared can seek back after the reload.
                        seekTimeIs = videoView.getCurrentPosition();
                        changeDualAudio = true;
                        // Turns the row position into the player's track index through the map
                        // filled in the info listener.
                        selectedTrackIs = audiotrackMap.get(String.valueOf(position));
                        // The stream is reloaded with the same URL and headers; the track switch
                        // itself happens in the info listener once rendering starts.
                        videoView.stopPlayback();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.setVideoURI(Uri.parse(movieStreamUrl), headers);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Closed after any click, even when the switch threw.
                    openDialog.cancel();
                }
            });

            openDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Check for key press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // BACK and MENU are always consumed. Up, down, center, left and right do their work here
        // and then still reach super.onKeyDown, unless left or right is blocked by grid focus in
        // series mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // BACK first closes the visible control row and exits only from a bare screen, through
            // the confirmation dialog.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                showPlayerExitDialogPlease();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                // MENU opens the audio track list, which stays empty until the first rendering
                // start.
                showAudioDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d(TAG, "up/down button is pressed");
            showControls();
            startHandler();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // With the episode grid focused in series mode, the key is consumed and no seek
            // starts.
            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series")) {
                    return true;
                }
            }
            // The grid cannot take focus while a seek is pending; channelInfoTimer makes it
            // focusable again.
            seriesEpGridView.setFocusable(false);
            // Pressing left discards any forward count, so changing direction starts a new count.
            forwardTime = 0;
            isForward = false;
            isBackward = true;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // SEEK BACKWARD CODE
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {

                // While the preview is showing, a press only subtracts 10 s and restarts the
                // one-second wait; the timer already running picks up the new value.
                lastShowing = SystemClock.uptimeMillis();
                backwardTime = backwardTime - 10;

                // position after going 10 more seconds back
                long currentPosition = (long) videoView.getCurrentPosition() + (backwardTime * 1000);

                // The preview position is the player position plus backwardTime in ms. Example: at
                // 125000 ms, two presses give backwardTime -20 and a preview of 105000 ms. A
                // result of 0 or less shows 0:00 and an empty bar.
                if (currentPosition > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));

                    int progress = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("" + "0:00");
                }
            } else {
                // add timer to hide the seek layout
                dismissChannelInfoLayout = false;
                // First press: a new channelInfoTimer is posted, which will apply the seek and
                // hide the preview layout.
                new Handler().postDelayed(channelInfoTimer, 100);

                // show the seek layout here
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime = backwardTime - 10;

                // position after going 10 more seconds back
                long currentPosition = (long) videoView.getCurrentPosition() + (backwardTime * 1000);

                if (currentPosition > 0) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));

                    int progress = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                } else {
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    songCurrentDurationLabel.setText("" + "0:00");
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series")) {
                    return true;
                }
            }
            seriesEpGridView.setFocusable(false);
            // Pressing right discards any backward count.
            backwardTime = 0;
            isForward = true;
            isBackward = false;
            showControls();
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }
            // SEEK FORWARD code
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {

                // While the preview is showing, a press only adds 10 s and restarts the one-second
                // wait.
                lastShowing = SystemClock.uptimeMillis();
                forwardTime = forwardTime + 10;

                // position after going 10 more seconds forward
                long currentPosition = (long) videoView.getCurrentPosition() + (forwardTime * 1000);

                // A preview past the end shows the duration and 100 percent. Example: at 590000 ms
                // in a 600000 ms file, one press previews 600000 ms, and a second press passes the
                // end and shows the full duration.
                if (currentPosition <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));

                    int progress = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            } else {
                // add timer to hide the seek layout
                dismissChannelInfoLayout = false;
                // First press: a new channelInfoTimer is posted, which will apply the seek and
                // hide the preview layout.
                new Handler().postDelayed(channelInfoTimer, 100);

                // show the seek layout here
                lastShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime = forwardTime + 10;

                // position after going 10 more seconds forward
                long currentPosition = (long) videoView.getCurrentPosition() + (forwardTime * 1000);

                if (currentPosition <= videoView.getDuration()) {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(currentPosition) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));

                    int progress = utils.getProgressPercentage(currentPosition, videoView.getDuration());
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(currentPosition));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentPosition));
                } else {
                    forwardTimeTV.setText(utils.milliSecondsToTimer(videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(videoView.getDuration()));
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Dialogbox when user pressed back button ask for yes or No comfirmation
    private void showPlayerExitDialogPlease() {
        // OK saves or clears the resume position and finishes the activity; Cancel only closes the
        // dialog, and playback goes on.
        try {

            final Dialog openDialog = new Dialog(IjkMoviesPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.exit_player_dialog, null);

            Button okBtn = dialogView.findViewById(R.id.exit_ok_button);
            Button cancelBtn = dialogView.findViewById(R.id.exit_cancel_button);

            openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            openDialog.setContentView(dialogView);
            try {
                openDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // create button listeners

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (openDialog.isShowing()) {
                            openDialog.dismiss();
                        }
                        // Saves the position and finishes the activity even if saving fails.
                        saveMovieLastTime();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openDialog.isShowing()) {
                        openDialog.dismiss();
                    }
                }
            });

            try {
                openDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Stop playback when the activity goes to the background
    @Override
    protected void onPause() {
        // Stopping here releases the stream whenever the activity leaves the foreground. The
        // portal is told that playback stopped. onRestart plays it again from this position.
        super.onPause();
        // The position is kept for onPrepared. The stop report goes out on every pause, including
        // the one that follows finish.
        try {
            Log.d(TAG, "onPause: called");
            if (videoView != null) {
                recordedSeekTime = videoView.getCurrentPosition();
                videoView.stopPlayback();
            }

            new setVodLogStopTask().execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a restart reloads the stream here; the first start plays through onCreate.
        playStream(movieStreamUrl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center release is consumed; the press itself was already handled by playControl in
        // onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            Log.d(TAG, "center button is pressed");
            return true;

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Applies the resume rules for channelName, then always finishes the activity. Nothing is
     * stored when the duration is negative. In the last minute the entry is removed, and otherwise
     * a position past the first minute is added or updated.
     */
    private void saveMovieLastTime() {
        try {

            // Set first so the repeating runnables stop even if saving throws.
            destroying = true;
            String Name = channelName;

            long currentPosition = videoView.getCurrentPosition();
            Log.d("IjkMoviesPlayerActivity", "back: " + Name + " " + currentPosition + " " + videoView.getDuration());
            if (videoView.getDuration() >= 0) {
                // Within the last 60 s the title counts as watched and its entry is dropped.
                // Example: a 5400000 ms file at 5350000 ms is past 5340000 and is removed.
                if (currentPosition >= videoView.getDuration() - 60000 && videoView.getDuration() != -1) {
                    if (playerDB.checkExist().contains(Name)) {
                        playerDB.removeChannel(Name);
                    }
                    Log.d(TAG, "onKeyDown: last minute...");
                } else {
                    if (playerDB.checkExist().contains(Name)) {
                        Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                        // Positions up to one minute are not stored, and an existing entry is left
                        // as it was. Example: at 45000 ms nothing changes, while at 61000 ms the
                        // stored value becomes 61000.
                        if (currentPosition > 60000) {
                            playerDB.updateChannel(Name, String.valueOf(currentPosition));

                        }
                    } else {
                        Log.d(TAG, "onKeyDown: add timing " + currentPosition);

                        if (currentPosition > 60000) {
                            playerDB.addChannel(Name, String.valueOf(currentPosition));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the clock and progress loops from reposting before playback is stopped.
        destroying = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    // Toggles play/pause and shows or hides the controller layout.

    public void playControl() {
        // Pausing shows the upper layout and the control row with the play icon; resuming hides
        // both and shows the pause icon.
        if (videoView.isPlaying()) {
            if (videoView != null) {
                videoView.pause();
                // Changing button image to play button
                playPauseIv.setImageResource(R.drawable.startplay);
                btnPause.setBackgroundResource(R.drawable.startplay);
                playerUpperLayout.setVisibility(View.VISIBLE);
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (videoView != null) {
                videoView.start();
                // Changing button image to pause button
                playPauseIv.setImageResource(R.drawable.pauseplay);
                playerUpperLayout.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when the row is GONE, and moves focus to the seek bar so the next DPAD keys start
     * from it.
     */
    public void showControls() {

        if (playerControlsLayout.getVisibility() == View.GONE) {
            playerControlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Posts one more hide after 5 s without removing earlier ones; stopHandler removes every
     * pending copy.
     */
    public void startHandler() {
        mHandler.postDelayed(mHideControls, 5000);
    }

    public void stopHandler() {
        mHandler.removeCallbacks(mHideControls);
    }

    /**
     * Any key, touch or trackball event restarts the 5 s countdown before the control row hides.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopHandler();
        startHandler();
    }

    /**
     * Loads streamUrl into videoView with fixed User-Agent and X-User-Agent headers. Preparing and
     * starting go on in onPrepared, and errors here are only logged.
     */
    void playStream(String streamUrl) {
        try {
            Log.d(TAG, "playChannel: ");
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            // Built once per activity; its show is overridden to hide, so it never shows itself.
            if (mc == null) {
                // media controller that never shows itself
                mc = new MediaController(this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mc.hide();
            }
            videoView.setAspectRatio(0);
            videoView.setVideoURI(Uri.parse(streamUrl), headers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the current movieStreamUrl through playStream.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playStream(movieStreamUrl);
        }
    };

    /**
     * Holds a row's text view so a recycled row is bound without another findViewById; all three
     * adapters share it.
     */
    private class ViewHolder {
        TextView tvSname;

    }

    /**
     * Rows of the audio dialog, one language string per audio track, in the order of
     * audioTrackArrayList.
     */
    class MyAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(context);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated only when no recycled view is offered; otherwise its holder
            // comes from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems2, null);
                holder.tvSname = convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText(newList.get(position).toString());
            return convertView;
        }

    }

    /**
     * Runs after each setVideoURI. It shows the resolution, hooks the audio track scan, starts
     * playback with any pending seek, and on the first prepare offers to resume from the stored
     * position.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // A stream that prepares clears the error flag, so its later completion is handled
        // normally.
        hideActionBar();
        // A stream that prepares ends the effect of an earlier error on onCompletion.
        isErrorOccured = false;
        try {
            if (channelResolutionTv != null) {
                // Resolution shown as width * height, for example "1920 * 1080".
                videoResolutionIs = iMediaPlayer.getVideoWidth() + " * " + iMediaPlayer.getVideoHeight();
                channelResolutionTv.setText(videoResolutionIs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The listener is set again on every prepare and does its work only at video rendering
        // start.
        iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                // once rendering starts, collect the audio tracks
                if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    ijkMediaPlayer = (IjkMediaPlayer) iMediaPlayer;

                    IjkTrackInfo[] trackInfo = ijkMediaPlayer.getTrackInfo();
                    // Both collections are cleared first so a reload does not keep the tracks of
                    // the previous stream.
                    audioTrackArrayList.clear();
                    audiotrackMap.clear();
                    Log.d("IjkMoviesPlayerActivity", "onInfoooo: " + trackInfo.length);
                    for (int ii = 0; ii < trackInfo.length; ii++) {

                        Log.d("IjkMoviesPlayerActivity", "onInfo inside: " + trackInfo[ii].getLanguage() + " " + trackInfo[ii].getTrackType() + " " + trackInfo[ii].getInfoInline());

                        if (trackInfo[ii].getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            audioTrackArrayList.add(trackInfo[ii].getLanguage());
                            // Keyed by the row's position, so two audio tracks with the same
                            // language, or none, keep their own indices.
                            audiotrackMap.put(String.valueOf(audioTrackArrayList.size() - 1), ii);
                        }

                    }
                    // Only for a reload from the audio dialog: the current audio track is
                    // deselected and the chosen index selected.
                    if (changeDualAudio) {
                        Log.d("IjkMoviesPlayerActivity", "onPrepared: on info" + selectedTrackIs + " " + ijkMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        ijkMediaPlayer.deselectTrack(ijkMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        ijkMediaPlayer.selectTrack(selectedTrackIs);
                    }
                }
                return true;
            }
        });
        Log.d(TAG, "onPrepared: " + seekTimeIs + " " + videoView.getDuration());
        // Only an audio reload seeks back; a saved position past the new duration is dropped, and
        // playback starts from the beginning.
        if (seekTimeIs <= videoView.getDuration() && changeDualAudio) {
            videoView.start();
            videoView.seekTo(seekTimeIs);
            startHandler();
        } else {
            videoView.start();
            startHandler();
        }
        // After onRestart, playback goes on from where onPause stopped it.
        if (recordedSeekTime > 0) {
            // Cleared after use so a later prepare, such as an episode change, does not jump to
            // this position.
            videoView.seekTo(recordedSeekTime);
            recordedSeekTime = 0;
        }
        // The resume question is asked only on the first prepare, for a channelName with a stored
        // entry.
        if (executeOnlyOncePlease) {
            updatechannelName = channelName;
            if (playerDB.checkExist().contains(updatechannelName)) {
                // The stored string is parsed as a whole number of ms.
                final int time = Integer.parseInt(playerDB.getChannelTime(updatechannelName));
                Log.d("Orin", "channelTime: " + time + " " + videoView.getDuration());
                // A saved time greater than the reported duration skips the dialog, and playback
                // goes on from the start.
                if (time <= videoView.getDuration()) {
                    showControls();
                    // Playback stays paused, with the controls shown, until a button is pressed.
                    videoView.pause();
                    playPauseIv.setImageResource(R.drawable.startplay);

                    final Dialog playerDialogue = new Dialog(IjkMoviesPlayerActivity.this);
                    final LayoutInflater inflater = this.getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.app_player_dialog, null);

                    playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    playerDialogue.setContentView(dialogView);
                    try {
                        playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Button resumeButton = dialogView.findViewById(R.id.dialog_resume);
                    Button startButton = dialogView.findViewById(R.id.dialog_start);


                    // Dismissing the dialog without a button leaves the video paused with the
                    // controls shown.
                    playerDialogue.setCancelable(true);
                    resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                videoView.start();
                                playerUpperLayout.setVisibility(View.GONE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                showControls();
                                startHandler();
                                // Seeks to the stored time after playback has restarted; the entry
                                // stays until saveMovieLastTime or onCompletion changes it.
                                videoView.seekTo(time);


                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Start over drops the stored entry and plays on from the current
                                // position.
                                playerDB.removeChannel(updatechannelName);

                                videoView.start();

                                playerUpperLayout.setVisibility(View.GONE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIv.setImageResource(R.drawable.pauseplay);
                                showControls();
                                startHandler();

                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    try {
                        playerDialogue.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }

            // Cleared whether or not a dialog appeared, so episode changes and reloads never ask
            // again.
            executeOnlyOncePlease = false;
        }
    }

    String currentDurationTime = "";
    String totalDurationTime = "";
    String updatechannelName;
    /**
     * Set by saveMovieLastTime and onDestroy; setDateTime and mUpdateTimeTask stop reposting once
     * it is true.
     */
    boolean destroying;

    /**
     * Handles the end of a stream: it drops the title's resume entry and, for series, plays the
     * next episode through the grid.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        hideActionBar();
        try {
            // Returns when onError ran since the last prepare, so a failure is not treated as a
            // finished title.
            if (isErrorOccured) {
                return;
            }
            isErrorOccured = false;
            if (videoView != null) {
                videoView.stopPlayback();
            }
            Log.d(TAG, "onPlayerStateChanged: State end called...");

            String Name = channelName;
            // A title played to the end keeps no resume entry.
            if (playerDB.checkExist().contains(Name)) {
                playerDB.removeChannel(Name);
            }

            try {
                if (vodOrTvSeries.equalsIgnoreCase("series")) {

                    getIntent().getExtras().containsKey("isM3uSeries");
                    if (getIntent().getExtras().containsKey("series")) {
                        // With cmd non-null, the test passes only when cmd and series are both
                        // non-empty.
                        if (!((cmd.isEmpty() || cmd == null) && series.isEmpty()) && cmd != null && !cmd.isEmpty() && series != null && !series.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            episodePos = episodePos + 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                            // After the last episode, episodePos equals series.size() and nothing
                            // more plays.
                            if (episodePos < series.size() && seriesEpGridView != null) {
                                isTvSeries = true;
                                // The synthetic click runs the grid listener, which fetches the
                                // next link and plays it.
                                seriesEpGridView.performItemClick(
                                        seriesEpGridView.getChildAt(episodePos),
                                        episodePos,
                                        episodePos);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false, leaving the error to IjkVideoView's default handling; the flag stops
     * onCompletion from treating the failure as a finished title.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // The position is read only for the log line.
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        isErrorOccured = true;
        hideActionBar();
        return false;

    }

    /**
     * Reports a playback stop off the main thread on each onPause; failures are only logged.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Takes the vId as a string and the stream URL and reports the VOD play off the main thread;
     * failures are only logged.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Grid rows that show the episode number of each EpisodeChannels entry.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {

        Context myContext;
        Vector<EpisodeChannels> newList;
        LayoutInflater inflater;

        public MyM3uAdapter(Context context, int resource, Vector<EpisodeChannels> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(context);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);
                holder.tvSname = convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + newList.get(position).getEpisodeNum());

            return convertView;
        }

    }

    /**
     * Episode grid rows that show each series entry's text exactly as given.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyStalkerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(context);

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);
                holder.tvSname = convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + newList.get(position).toString());
            return convertView;
        }

    }

}
