/*
 * Plays one movie or series episode full-screen through libVLC and drives it from remote-control
 * keys. onCreate reads the intent extras, fills in the title, poster and favourite state, and then
 * calls playStream. After that, mUpdateTimeTask copies the player position into the seek bar every
 * 500 ms. Left/right presses and the fast-forward/rewind keys build a preview target in
 * For_Back_Layout, and channelFrInfoTimer turns it into one seek once the presses stop for a
 * second. Next and previous pick a neighbouring title from the list named by catIndexIs and the
 * portal, relaunch this activity with new extras and finish; Viva episodes instead replay in
 * place. Leaving through the exit dialog stores the position in NewPlayerDB, and the first Playing
 * event of a later instance offers to resume from it.
 */
package com.rallerel.lawahdtvhop;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rallerel.lawahdtvhop.Adapter.AudioTrackAdapter;
import com.rallerel.lawahdtvhop.Adapter.SubtitleAdapter;
import com.rallerel.lawahdtvhop.Adapter.VlcAspectRatioAdapter;
import com.rallerel.lawahdtvhop.Databases.FavMoviesDB;
import com.rallerel.lawahdtvhop.Databases.FavMoviesHistoryDB;
import com.rallerel.lawahdtvhop.Databases.NewPlayerDB;
import com.rallerel.lawahdtvhop.Databases.PlayerFavoriteDB;
import com.rallerel.lawahdtvhop.Databases.PlayerMoviesSeriesHistoryDB;
import com.rallerel.lawahdtvhop.Models.AudioTrack;
import com.rallerel.lawahdtvhop.Models.EpisodeChannels;
import com.rallerel.lawahdtvhop.Models.MovieCategory;
import com.rallerel.lawahdtvhop.Models.MovieChannels;
import com.rallerel.lawahdtvhop.Models.Subtitle;
import com.rallerel.lawahdtvhop.Models.VlcAspectRatio;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    private static final String TAG = "VlcNewMoviesPlayerAct";
    /**
     * The live libVLC player. It is null until playStream runs and null again after releasePlayer,
     * so every use goes through playerInterface or a null check.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Created while the activity is constructed on the main thread, so mUpdateTimeTask, which it
     * posts, runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * liveLaytout and vodLaytout are switched so that exactly one shows, chosen by the "isTv"
     * extra. While For_Back_Layout, the seek preview overlay, is visible, mUpdateTimeTask leaves
     * the bar and label alone so the preview values are not overwritten.
     */
    LinearLayout liveLaytout, vodLaytout, For_Back_Layout;
    ImageView livePoster, vodPoster;
    /**
     * Taken from the "description" extra. When that is absent or empty the label shows "N/A" and
     * this field becomes "", so later string use never sees null.
     */
    String description = "";
    /**
     * Name under which NewPlayerDB stores the resume position. It comes from the "name" extra, or
     * "" without one; episode playback later overwrites it with a composed name.
     */
    String channelName;
    TextView channelResolutionTv, epgProgramResolution;
    /**
     * Last video size reported by onNewVideoLayout, written as width and height joined by " x ",
     * for example "1920 x 1080".
     */
    String videoResolutionIs;
    TextView vodDescription;
    TextView vodQuality4kTv, vodQualityFullTv, vodQualityHdTv;
    ImageView playPauseIcon, playNextIcon, playPrevIcon,
            playBackIcon, playForwardIcon, playBackwordIcon, playAudioTrackIcon,
            playFavouriteIcon, playSubtitleIcon,
            playZoomIcon, playSettingsIcon, playbackSpeedIv;
    ImageView upDownArrowIv;
    /**
     * Seek bar on a 0–100 scale, set by setMax in onCreate; its thumb is hidden whenever it does
     * not hold focus.
     */
    private IndicatorSeekBar progressBar;
    private TextView songTitleLabel;
    private LibVLC libvlc;
    private SurfaceView mSurface;
    /**
     * Video size recorded by setSize; releasePlayer puts both values back to 0.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private SurfaceHolder holder;
    TextView songCurrentDurationLabel, vodNameTv, vodYearAndGenreTv, upperVodNameTv;
    TextView playbackSpeedTv;
    /**
     * MediaController created in playStream, bound to playerInterface and anchored to the video
     * surface.
     */
    private MediaController controller;
    /**
     * Form fields for the get_vod_info request. It is rebuilt just before each getVodInfoVolley
     * call, and the request's getParams reads it, so it must be filled first.
     */
    HashMap<String, String> paramHash;
    private Utilities utils;
    /**
     * "yes" when the intent carried an "isTv" extra, whatever its value, otherwise "no".
     */
    String isTvOrNot;
    /**
     * URL handed to playStream. onRestart plays it again after onPause released the player, and
     * episode tuning replaces it so that this replay picks up the episode.
     */
    String movieStreamUrl;
    /**
     * "vod" unless the "vodOrSeries" extra says otherwise. The value "series", together with
     * gridFocusOrNot, turns the left/right seek steps into no-ops.
     */
    String vodOrTvSeries;
    /**
     * Uptime in ms of the latest interaction that should keep the controls on screen;
     * channelInfoTimer hides them 5000 ms after it.
     */
    long lastShowing;
    AlertDialog downDialog;
    boolean changeDualAudio;
    boolean isM3uSeriesOrNot;
    boolean paused;
    int selectedTrackIs;

    //epg time
    TextView vodDay, vodDate, vodTime;
    /**
     * Refreshes the weekday, date and clock labels every 20 s. It reposts itself on a new Handler
     * made on the posting thread, which is the main thread here, and it stops once destroying is
     * set. An exception also ends the chain, because the repost sits inside the try.
     */
    Runnable setDateTime = new Runnable() {
        public void run() {
            try {
                final Calendar c = Calendar.getInstance();
                // The patterns give the full weekday name, a two-digit day with the full month
                // name and four-digit year, and a 24-hour clock with minutes, all in the default
                // locale.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                if (vodDay != null && vodDate != null && vodTime != null) {
                    vodDay.setText(dayFormat.format(c.getTime()));
                    vodDate.setText(dateFormat.format(c.getTime()));
                    vodTime.setText(timeFormat.format(c.getTime()));
                }

                // This is the only thing that ends the clock chain; the first run after destroying
                // becomes true posts nothing.
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }

        }
    };
    /**
     * Last formatted position and length. They are kept as fields, although mUpdateTimeTask
     * recomputes both on every tick.
     */
    String currentDurationTime = "";
    String totalDurationTime = "";
    /**
     * Twice-a-second loop, started by updateProgressBar, that copies the player position into the
     * duration label, the seek bar and currentSeekTime. It skips the update while the preview
     * overlay is up and stops rescheduling once destroying is set.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    if (playerInterface != null) {
                        long totalDuration = playerInterface.getDuration();
                        long currentDuration = playerInterface.getCurrentPosition();
                        // A negative length is treated as 0, so neither the label nor the
                        // percentage is built from a negative total.
                        if (playerInterface.getDuration() < 0) {
                            totalDuration = 0;
                        }
                        currentDurationTime = "" + utils.milliSecondsToTimer(currentDuration);
                        totalDurationTime = "" + utils.milliSecondsToTimer(totalDuration);
                        // The label reads position, "/-", then length minus position. At 30 000 ms
                        // into a 120 000 ms title the remaining part is built from 90 000 ms. Past
                        // the end, for example with an unknown length of 0, the length takes the
                        // position's place on the left.
                        if (currentDuration > totalDuration) {
                            songCurrentDurationLabel.setText(totalDurationTime + "/-" + utils.milliSecondsToTimer(totalDuration - currentDuration));
                        } else {
                            songCurrentDurationLabel.setText(currentDurationTime + "/-" + utils.milliSecondsToTimer(totalDuration - currentDuration));
                        }
                        try {
                            // Only nonzero positions are kept. A tick that reads 0, as every tick
                            // does while the length is still 0, therefore does not erase the last
                            // known place.
                            if (playerInterface.getCurrentPosition() != 0) {
                                currentSeekTime = playerInterface.getCurrentPosition();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Updating progress bar
                        int progress = (utils.getProgressPercentage(currentDuration, totalDuration));
                        // getProgressPercentage maps position and length onto the bar's 0–100
                        // range set in onCreate.
                        progressBar.setProgress(progress);

                        // IndicatorSeekBar replaces the ${PROGRESS} placeholder with the bar
                        // value, and the current time string is appended after it in the bubble.
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime); // customize the IndicatorText

                    }
                }
                // The loop ends on the first tick after destroying becomes true; this check is
                // what stops it.
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rate ladder for the fast-forward and rewind keys. Each press moves one step up from 1
     * through 2, 4, 8, 16 and 32, and a press at 32 wraps back to 2. The rate also sets how many
     * seconds each 100 ms tick adds to the preview.
     */
    private static float SPEED_NORMAL = 1.0f;
    private static float SPEED_MEDIUM = 2.0f;
    private static float SPEED_HIGH = 4.0f;
    private static float SPEED_Full_HIGH = 8.0f;
    private static float SPEED_Ultra_HIGH = 16.0f;
    private static float SPEED_LAST = 32.0f;


    private int retryCount = 0;
    private boolean checkChannelPlays = false;

    private boolean isFrameError = false;
    /**
     * Last nonzero playback position in ms, captured by mUpdateTimeTask.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;

    private boolean checkIfStart = false;

    /**
     * The "vId" extra, 0 when absent; setVodLogPlayTask sends it with the stream URL.
     */
    int vId = 0;

    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();

    /**
     * setDefaultValuesPlease sets this to false before onCreate tests it, so onCreate starts the
     * stream itself.
     */
    boolean isTvSeries = false;
    RelativeLayout playerUpperLayout;
    LinearLayout playerControlsLayout;
    /**
     * Page download currently running; dequeueDownload cancels the previous one before replacing
     * it.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;

    MediaController mc;

    /**
     * Year and genre joined by three spaces, as shown under the title.
     */
    String year_genre = "";

    /**
     * Hides the bars only on tablet layouts (R.bool.isTablet). onCreate also calls
     * HomeActivity.hideActionBar directly once, on any device.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    /**
     * Builds the screen from the intent and starts playback. The order matters: defaults are set
     * before the extras are read, the extras before the layouts that depend on them, and
     * playStream before the progress loop and seek listener that read the player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_new_movies_player);
        // Read first because hideActionBar, reachable from the system UI listener, depends on it.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Keeps the screen awake during playback and removes the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        // Hides the framework action bar if the current theme supplies one; the getter can return
        // null, hence the check.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        utils = new Utilities();
        HomeActivity.hideActionBar(this);
        playbackSpeedTv = findViewById(R.id.playback_speed);
        playbackSpeedIv = findViewById(R.id.playback_speed_img);
        // The rate label stays hidden until a fast rate is chosen.
        hidePlaybackSpeedView();
        progressBar = findViewById(R.id.progressBar);
        upDownArrowIv = findViewById(R.id.down_arrow);
        // One second after start, the seek bar is forced to full width and wrapped height. The
        // cast expects its parent in the layout to be a LinearLayout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        progressBar.getLayoutParams();

                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                progressBar.setLayoutParams(params);
            }
        }, 1000);

        // The thumb shows only while the bar has focus. isSeekBarFocused tells onKeyDown that
        // left/right should move the preview instead of only keeping the controls up.
        progressBar.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d(TAG, "onFocusChange seekbar: true");
                    isSeekBarFocused = true;
                    progressBar.hideThumb(false);
                } else {
                    Log.d(TAG, "onFocusChange seekbar: false");
                    isSeekBarFocused = false;
                    progressBar.hideThumb(true);
                }
            }
        });

        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);
        songCurrentDurationLabel = findViewById(R.id.durationLabel);
        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = findViewById(R.id.sec_forward);
        channelResolutionTv = findViewById(R.id.channel_resolution);
        epgProgramResolution = findViewById(R.id.channel_tv_resolution);
        livePoster = findViewById(R.id.live_poster);
        liveLaytout = findViewById(R.id.tv_layout);
        vodLaytout = findViewById(R.id.vod_layout);
        vodDescription = findViewById(R.id.vod_desc);
        vodQualityFullTv = findViewById(R.id.vod_quality_full);
        vodQualityHdTv = findViewById(R.id.vod_quality_hd);
        vodQuality4kTv = findViewById(R.id.vod_quality_4k);

        playPauseIcon = findViewById(R.id.play_pause_icon);
        playNextIcon = findViewById(R.id.next_icon);
        playPrevIcon = findViewById(R.id.prev_icon);
        playForwardIcon = findViewById(R.id.forward_icon);
        playBackwordIcon = findViewById(R.id.backward_icon);
        playBackIcon = findViewById(R.id.movie_back);
        playAudioTrackIcon = findViewById(R.id.movie_audiotrack);
        playFavouriteIcon = findViewById(R.id.movie_favourite);
        playSubtitleIcon = findViewById(R.id.movie_subtitle);
        playZoomIcon = findViewById(R.id.movie_zoom);
        playSettingsIcon = findViewById(R.id.movie_settings);

        // Every icon reports to this activity's onClick; setUpLeftRightUpDown then wires the D-pad
        // focus order between them.
        setAllClickListenersPlease();
        setUpLeftRightUpDown();
        // While preview seeking has made the icons unfocusable, down from the bar is pointed at
        // the bar itself, so focus stays put. Returning false lets normal key handling continue.
        // channelFrInfoTimer later points the down target back at the play icon.
        progressBar.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        && event.getAction() == KeyEvent.ACTION_DOWN
                ) //down button
                {
                    if (!playPauseIcon.isFocusable()) {
                        progressBar.setNextFocusDownId(R.id.progressBar);
                    }
                }

                return false;
            }
        });

        // Server credentials copied here; getVodInfoVolley uses them to build m3u movie URLs.
        userName = Constants.ServerUserName;
        passWord = Constants.ServerPassword;
        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        // Runs before the extras are read, so streamId, movieGenre and movieYear stay "" unless
        // their extras are present.
        setDefaultValuesPlease();
        // Snapshot of the title and category that the launching screen stored in ChannelManager.
        // These stay null on paths that never set them, and the favourite and next/previous code
        // checks for that.
        vodChannel = ChannelManager.getVodChannel();
        vodCat = ChannelManager.getVodCat();
        favMoviesDB = new FavMoviesDB(this);
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);
        fav = new PlayerFavoriteDB(this);
        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        // The shared audio and subtitle track choices start over for every title.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;
        // In ascending order, next moves episodePos up; the Viva methods reverse the direction
        // when this is false.
        isAscendingOrder = true;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "metrics density: " + displayMetrics.density);

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // Heights near common TV sizes are snapped. Anything strictly between 1000 and 1400
        // becomes 1080, and anything strictly between 650 and 800 becomes 720; other values, for
        // example 900, are kept.
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Widths strictly between 1850 and 2000 become 1920, and widths strictly between 1200 and
        // 1350 become 1280; for example 1366 stays as it is.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        // playStream hands these snapped sizes to libVLC as the video window size.
        mWidth = displayWidth;
        mHeight = displayHeight;
        mSurface = findViewById(R.id.surface);
        holder = mSurface.getHolder();

        Log.d(TAG, "onCreate: " + mWidth + " " + mHeight);

        // The three labels are filled at once, and setDateTime takes over 20 s later.
        try {
            vodDay = findViewById(R.id.vod_day);
            vodDate = findViewById(R.id.vod_date);
            vodTime = findViewById(R.id.vod_time);


            final Calendar c = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            vodDay.setText(dayFormat.format(c.getTime()));
            vodDate.setText(dateFormat.format(c.getTime()));
            vodTime.setText(timeFormat.format(c.getTime()));

            new Handler().postDelayed(setDateTime, 20000);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // newPlayerDB is static, so it is created by the first instance and shared by later ones.
        if (newPlayerDB == null) {
            newPlayerDB = new NewPlayerDB(this);
        }

        // Each group of extras has its own try, so a failure in one group does not skip the
        // others.
        try {
            // Viva series extras: category id, channel id, command, episode position, season
            // number and season name. The Viva next/previous methods and getTvSeriesTempLinkTask
            // use them.
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                catIdIs = getIntent().getExtras().getString("vivaCatId");
            }

            if (getIntent().getExtras().containsKey("vivaChId")) {
                channelIdIs = getIntent().getExtras().getInt("vivaChId");
            }

            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos
                        = getIntent().getExtras().getInt("epPos");
            }


            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumberIs
                        = getIntent().getExtras().getInt("seasonNo");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //movieIndexIs, catIndexIs,  --> intent values..
        try {
            // Position of the current title in its list, and which list that is. 0 is the full
            // movie list, 1 favourites, 2 history, and 3 upwards a category; the m3u path uses
            // catIndexIs - 3 as the category index.
            if (getIntent().getExtras().containsKey("mIndex")) {
                movieIndexIs
                        = getIntent().getExtras().getInt("mIndex");
            }

            if (getIntent().getExtras().containsKey("catIndex")) {
                catIndexIs
                        = getIntent().getExtras().getInt("catIndex");
            }

            Log.d(TAG, "onCreate: "
                    + catIndexIs + " " + movieIndexIs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Extras for the m3u path: stream id, genre and year. They are shown under the title
            // and build the favourite and history keys.
            if (getIntent().getExtras().containsKey("streamId")) {
                streamId
                        = getIntent().getExtras().getString("streamId");
            }

            if (getIntent().getExtras().containsKey("mGenre")) {
                movieGenre
                        = getIntent().getExtras().getString("mGenre");
            }

            if (getIntent().getExtras().containsKey("mYear")) {
                movieYear
                        = getIntent().getExtras().getString("mYear");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        vodPoster = findViewById(R.id.player_vod_logo);
        vodNameTv = findViewById(R.id.player_vod_name);
        upperVodNameTv = findViewById(R.id.upper_movie_name);
        vodYearAndGenreTv = findViewById(R.id.player_vod_year_genre);

        movieStreamUrl = getIntent().getStringExtra("url");

        vId = getIntent().getIntExtra("vId", 0);

        description = getIntent().getStringExtra("description");
        if (description != null && !description.isEmpty()) {
            vodDescription.setText(description);
        } else {
            vodDescription.setText("N/A");
            description = "";
        }


        // From here on, getExtras() is read outside any try, so these lines expect the intent to
        // carry extras.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }

        // "orgName" fills the title, the upper title with " - Summary and Details" appended, and
        // orgVodNameIs, which episode playback later reuses as channelName.
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
            upperVodNameTv.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
            upperVodNameTv.setText("");
        }

        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }

        Log.d(TAG, "onCreate: " + episodePos);

        // Starts as "no" and is confirmed or changed below; an exception before the branch leaves
        // "no".
        isTvOrNot = "no";

        // Only the presence of "isTv" matters. Live mode loads the logo unscaled into livePoster.
        // VOD mode resizes it to 150×200, or shows the placeholder when there is no logo.
        try {
            if (getIntent().getExtras().containsKey("isTv")) {
                isTvOrNot = "yes";
                liveLaytout.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);


                logoUrlIs = getIntent().getExtras().getString("logo");

                Picasso.with(this)
                        .load(logoUrlIs)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                isTvOrNot = "no";
                liveLaytout.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrlIs = getIntent().getExtras().getString("logo");
                    Picasso.with(this)
                            .load(logoUrlIs)
                            .resize(150, 200)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodPoster);
                } else {
                    Picasso.with(this)
                            .load(R.drawable.placeholderblue1)
                            .fit()
                            .into(vodPoster);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // portal from intent...
        try {
            // Favourite state. The "m3uplay" portal looks up ServerName + streamId in
            // PlayerFavoriteDB; any other portal looks up the channel id in FavMoviesDB. Without a
            // "portal" extra neither runs, and isFavouriteOrNot stays null.
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    setM3uFavouritePlease();
                } else {
                    setFavouritePlease();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    // m3u titles take year and genre from the extras, three spaces apart; other
                    // portals read them from vodChannel, or show nothing when it is null.
                    String genreAndYearIs = movieYear + "   " + movieGenre;
                    year_genre = genreAndYearIs;
                    vodYearAndGenreTv.setText(genreAndYearIs);
                } else {
                    if (vodChannel != null) {
                        String genreAndYearIs = vodChannel.getYear() + "   " + vodChannel.channelCategory();
                        year_genre = genreAndYearIs;
                        vodYearAndGenreTv.setText(genreAndYearIs);
                    } else {
                        year_genre = "";
                        vodYearAndGenreTv.setText(year_genre);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // checkPlease hides the seek bar's indicator bubble, first after 100 ms and then every 50
        // ms, six runs in all.
        execute5Times = 0;
        Handler handler11 = new Handler();
        handler11.postDelayed(checkPlease, 100);

        // The image sample100_img is removed one second after start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
            }
        }, 1000);

        if (!isTvSeries) {
            playStream(movieStreamUrl);
        }

        // The bar gets its 0–100 scale before updateProgressBar starts the 500 ms loop that fills
        // it.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        updateProgressBar();

        // Programmatic setProgress calls from the loops also reach onSeeking, but with fromUser
        // false, so only real user changes seek.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    // handling seek bar
                    long totalDuration = playerInterface.getDuration();
                    // progressToTimer converts progress plus one back into ms of the length, and
                    // the player seeks there. The label is then refreshed at once from the player
                    // instead of waiting up to 500 ms for the loop.
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // calculating current position in millseconds
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                    // seek to the exact second of the track
                    playerInterface.seekTo(currentPosition);
                    totalDuration = playerInterface.getDuration();
                    long currentDuration1 = playerInterface.getCurrentPosition();
                    if (currentDuration1 > totalDuration) {
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(totalDuration) + "/-" + utils.milliSecondsToTimer(totalDuration - currentDuration1));
                    } else {
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration1) + "/-" + utils.milliSecondsToTimer(totalDuration - currentDuration1));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });





        // When the system shows the status or navigation bar again, this calls hideActionBar,
        // which only acts on tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the bars again once fullscreen or hidden navigation is cleared.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            hideActionBar();
                        }
                    }
                });


        // Reports the start of playback, with the title id and URL, on a background task; failures
        // are only printed.
        try {
            setVodLogPlayTask logPlayTasks = new setVodLogPlayTask();
            logPlayTasks.execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // "sFocus" records which button started this instance. NEXT_MOVIE or PREVIOUS_MOVIE
            // puts focus back on that icon so repeated presses keep working. Anything else,
            // including the default "natural", focuses the seek bar.
            String sFrom = getIntent().getExtras().getString("sFocus", "natural");

            if (sFrom.equals(NEXT_MOVIE)) {
                playNextIcon.requestFocus();
                progressBar.hideThumb(true);
            } else if (sFrom.equals(PREVIOUS_MOVIE)) {
                playPrevIcon.requestFocus();
                progressBar.hideThumb(true);
            } else {
                progressBar.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        addAllAvailableSizesToAspectRation();
    }

    /**
     * Builds the D-pad focus map. Up from any icon returns to the seek bar, and down from the bar
     * lands on play/pause. Explicit links join back with previous and next with favourite, so
     * left/right can cross between the icon groups.
     */
    private void setUpLeftRightUpDown() {
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        playNextIcon.setNextFocusUpId(R.id.progressBar);
        playPrevIcon.setNextFocusUpId(R.id.progressBar);
        playForwardIcon.setNextFocusUpId(R.id.progressBar);
        playBackwordIcon.setNextFocusUpId(R.id.progressBar);
        playBackIcon.setNextFocusUpId(R.id.progressBar);
        playAudioTrackIcon.setNextFocusUpId(R.id.progressBar);
        playFavouriteIcon.setNextFocusUpId(R.id.progressBar);
        playSubtitleIcon.setNextFocusUpId(R.id.progressBar);
        playZoomIcon.setNextFocusUpId(R.id.progressBar);
        playSettingsIcon.setNextFocusUpId(R.id.progressBar);

        playFavouriteIcon.setNextFocusLeftId(R.id.next_icon);
        playBackIcon.setNextFocusRightId(R.id.prev_icon);
        playPrevIcon.setNextFocusLeftId(R.id.movie_back);
        playNextIcon.setNextFocusRightId(R.id.movie_favourite);
    }

    private void setAllClickListenersPlease() {
        playPauseIcon.setOnClickListener(this);
        playNextIcon.setOnClickListener(this);
        playPrevIcon.setOnClickListener(this);
        playForwardIcon.setOnClickListener(this);
        playBackwordIcon.setOnClickListener(this);
        playBackIcon.setOnClickListener(this);
        playAudioTrackIcon.setOnClickListener(this);
        playFavouriteIcon.setOnClickListener(this);
        playSubtitleIcon.setOnClickListener(this);
        playZoomIcon.setOnClickListener(this);
        playSettingsIcon.setOnClickListener(this);
    }

    /**
     * Puts all per-title state back to its start values. onCreate calls it before reading the
     * extras, so the extras override these defaults.
     */
    private void setDefaultValuesPlease() {
        checkHandlerRunning = false;
        setAspectRatioFirstTime = true;
        fastForwardTimeIs = 10;
        fastBackwardTimeIs = 10;
        incrementCount = 0;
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
        isSeekBarFocused = false;
        movieGenre = "";
        movieYear = "";
        streamId = "";
    }

    /**
     * Hides the indicator bubble and reposts itself every 50 ms while execute5Times is below 5,
     * which gives six runs counting the first. onCreate resets the counter.
     */
    Runnable checkPlease = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (execute5Times < 5) {
                Handler handler11 = new Handler();
                handler11.postDelayed(checkPlease, 50);
            }
            execute5Times++;
        }
    };

    int execute5Times = 0;


    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Every call posts another copy of mUpdateTimeTask, so each call starts one more 500 ms
        // chain.
        Log.d(TAG, "updateProgressBar: called...");
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }


    /**
     * Dispatches icon clicks to their actions. An exception from any action is printed and
     * swallowed.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.play_pause_icon:
                    playControl();
                    break;
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
                case R.id.backward_icon:
                    setMovieBackwardRate();
                    break;
                case R.id.forward_icon:
                    setMovieForwardRate();
                    break;
                case R.id.movie_back:
                    showPlayerExitDialogPlease();
                    break;
                case R.id.movie_favourite:
                    try {
                        manageFavorites();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;
                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a small untitled dialog with audio, subtitle and exit buttons. The track buttons open
     * their own dialogs on top and leave this one open; exit only closes this one.
     */
    public void playerMenuDialog() {
        try {
            Dialog seriesEpDialog = new Dialog(VlcNewMoviesPlayerActivity.this);
            LayoutInflater menuInflater = getLayoutInflater();
            View dialogLayout = menuInflater.inflate(R.layout.player_menu, null);

            Button audioTrackBt = dialogLayout.findViewById(R.id.audio_track_bt);
            Button subTitleTrackBt = dialogLayout.findViewById(R.id.subtitle_track_bt);
            Button exitBt = dialogLayout.findViewById(R.id.exit_bt);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            subTitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favourite toggling follows the same portal split as onCreate; without a "portal" extra
     * nothing happens.
     */
    private void manageFavorites() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    manageM3uFavouritePlease();
                } else {
                    manageStalkerFavouritePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to find the next title: the m3u portal, a Viva series episode when "vivaVod" is
     * present, or otherwise the stalker movie lists. With no "portal" extra the key does nothing.
     */
    private void playNext() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    playNextM3uMoviePlease();
                } else {
                    if (getIntent().getExtras().containsKey("vivaVod")) {
                        playVivaNextProgramPlease();
                    } else {
                        playNextMoviePlease();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playPrevious() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    playPreviousM3uMoviePlease();
                } else {
                    if (getIntent().getExtras().containsKey("vivaVod")) {
                        playVivaPreviousProgramPlease();
                    } else {
                        playPreviousMoviePlease();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the heart icon and isFavouriteOrNot from FavMoviesDB, for this channel id on the
     * connected server.
     */
    private void setFavouritePlease() {
        if (favMoviesDB != null && vodChannel != null) {
            if (favMoviesDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Toggles the stalker favourite. isFavouriteOrNot holds the text of add_fav or remove_fav and
     * acts as the state: add_fav means the title is not stored yet. Titles from a censored
     * category (getCensored() == 1) are refused with a toast.
     */
    private void manageStalkerFavouritePlease() {

        try {
            if (vodChannel != null && vodCat != null) {
                if (vodCat.getCensored() == 1) {
                    Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                } else {
                    if (isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {
                        if (favMoviesDB != null) {
                            isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                            favMoviesDB.insertCatData(vodChannel, Constants.connectedServerName);
                            playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                            Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            if (favMoviesDB != null) {
                                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                                favMoviesDB.deleteFavChannel(vodChannel, Constants.connectedServerName);
                                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
                                Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the next stalker title. catIndexIs picks the list: 0 is the loaded movie list, 1
     * favourites, 2 history in reverse order, and other values the category's own list.
     * movieIndexIs advances only if a next item exists, and the chosen title is stored in
     * ChannelManager before a new instance opens.
     */
    private void playNextMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null) {
                    int totalItems = 0;
                    // Count of movies loaded so far into the paged full list, which can be smaller
                    // than the category total.
                    totalItems = ChannelManager.getMovieList().size();
                    Log.d(TAG, ": " + movieIndexIs + " " + totalItems + " " + vodCat.getTotalItems());
                    if ((movieIndexIs + 1) < totalItems) {
                        movieIndexIs = movieIndexIs + 1;

                        // Prefetch: when the category holds more than is loaded and the new index
                        // is the last loaded item, the next page range is queued. Example with 14
                        // items per page, 28 loaded and 100 in the category: moving to index 27
                        // makes 27 + 1 == 28, start = 28 / 14 = 2, and pages 2 to 3 are requested.
                        if (totalItems < vodCat.getTotalItems()) {
                            if ((movieIndexIs + 1) == totalItems) {
                                int start = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                                downloadMovieList(vodCat, start, start + 1);
                            }
                        }

                        // The next instance's onCreate reads this title back through
                        // ChannelManager.getVodChannel.
                        VodChannel vodChannel1 = ChannelManager.getMovieList().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                        Log.d(TAG, ": " + vodChannel1.streamUrl());
                        // Custom-protocol titles need a temporary URL from the portal, which
                        // AsyncTuneRunnable resolves on a worker thread. The previous tune is
                        // cancelled, so only the newest press launches a player. Other titles open
                        // straight from their stream URL.
                        if (vodChannel1.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel1.streamUrl(), vodChannel1, NEXT_MOVIE);
                            Thread tune = new Thread(asyncTuneThread);
                            tune.start();

                        } else {
                            openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(), vodChannel1.logoUrl(), vodChannel1.channelName(), NEXT_MOVIE);
                        }
                    }
                }
            } else if (catIndexIs == 1) {
                if (favMoviesDB != null) {
                    // Favourites come from the database in its stored order and are reread on
                    // every press.
                    Vector<VodChannel> channels = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (channels != null && !channels.isEmpty()) {
                        if ((movieIndexIs + 1) < channels.size()) {
                            movieIndexIs = movieIndexIs + 1;
                            VodChannel vodChannel1 = channels.get(movieIndexIs);
                            ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                            Log.d(TAG, ": " + vodChannel1.streamUrl());
                            if (vodChannel1.useCustomProtocol()) {
                                if (asyncTuneThread != null) {
                                    asyncTuneThread.Cancel();
                                }
                                asyncTuneThread = new AsyncTuneRunnable(this, vodChannel1.streamUrl(), vodChannel1, NEXT_MOVIE);
                                Thread tune = new Thread(asyncTuneThread);
                                tune.start();

                            } else {
                                openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(), vodChannel1.logoUrl(), vodChannel1.channelName(), NEXT_MOVIE);
                            }
                        }
                    }

                }
            } else if (catIndexIs == 2) {
                if (favMoviesHistoryDB != null) {
                    // History is copied in reverse, so index 0 is the last row the database
                    // returns. playPreviousMoviePlease builds the list the same way, so the
                    // indexes agree between the two directions.
                    Vector<VodChannel> channels = new Vector<>();
                    channels.clear();
                    Vector favChannels = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    for (int i = favChannels.size() - 1; i >= 0; i--) {
                        channels.add((VodChannel) favChannels.get(i));
                    }

                    if (!channels.isEmpty()) {
                        if ((movieIndexIs + 1) < channels.size()) {
                            movieIndexIs = movieIndexIs + 1;
                            VodChannel vodChannel1 = channels.get(movieIndexIs);
                            ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                            Log.d(TAG, ": " + vodChannel1.streamUrl());
                            if (vodChannel1.useCustomProtocol()) {
                                if (asyncTuneThread != null) {
                                    asyncTuneThread.Cancel();
                                }
                                asyncTuneThread = new AsyncTuneRunnable(this, vodChannel1.streamUrl(), vodChannel1, NEXT_MOVIE);
                                Thread tune = new Thread(asyncTuneThread);
                                tune.start();

                            } else {
                                openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(), vodChannel1.logoUrl(), vodChannel1.channelName(), NEXT_MOVIE);
                            }
                        }
                    }
                }
            } else {
                // Category lists use the same prefetch rule as above, applied to
                // vodCat.getVodChannels().
                if (vodCat != null && vodChannel != null) {
                    int totalItems = 0;
                    totalItems = vodCat.getVodChannels().size();
                    Log.d(TAG, ": " + movieIndexIs + " " + totalItems + " " + vodCat.getTotalItems());
                    if ((movieIndexIs + 1) < totalItems) {
                        movieIndexIs = movieIndexIs + 1;

                        if (totalItems < vodCat.getTotalItems()) {
                            if ((movieIndexIs + 1) == totalItems) {
                                Log.d(TAG, ": load new chunk please....");
                                int start = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                                downloadMovieList(vodCat, start, start + 1);
                            }
                        }

                        VodChannel vodChannel1 = vodCat.getVodChannels().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                        Log.d(TAG, ": " + vodChannel1.streamUrl());
                        if (vodChannel1.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel1.streamUrl(), vodChannel1, NEXT_MOVIE);
                            Thread tune = new Thread(asyncTuneThread);
                            tune.start();

                        } else {
                            openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(), vodChannel1.logoUrl(), vodChannel1.channelName(), NEXT_MOVIE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextMoviePlease, stepping movieIndexIs down. No prefetch is needed because
     * earlier items are already loaded. At index 0 nothing happens.
     */
    private void playPreviousMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null) {
                    if ((movieIndexIs - 1) >= 0) {
                        movieIndexIs = movieIndexIs - 1;

                        VodChannel vodChannel1 =
                                ChannelManager.getMovieList().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                        Log.d(TAG, ": " + vodChannel1.streamUrl());
                        if (vodChannel1.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread =
                                    new AsyncTuneRunnable(this,
                                            vodChannel1.streamUrl(), vodChannel1,
                                            PREVIOUS_MOVIE);
                            Thread tune = new Thread(asyncTuneThread);
                            tune.start();

                        } else {
                            openPlayer(vodChannel1.streamUrl(),
                                    vodChannel1.channelDescription(),
                                    vodChannel1.logoUrl(),
                                    vodChannel1.channelName(),
                                    PREVIOUS_MOVIE);
                        }
                    }
                }
            } else if (catIndexIs == 1) {
                if (favMoviesDB != null) {
                    Vector<VodChannel> channels =
                            favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (channels != null && !channels.isEmpty()) {
                        if ((movieIndexIs - 1) >= 0) {
                            movieIndexIs = movieIndexIs - 1;
                            VodChannel vodChannel1 = channels.get(movieIndexIs);
                            ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                            Log.d(TAG, ": " + vodChannel1.streamUrl());
                            if (vodChannel1.useCustomProtocol()) {
                                if (asyncTuneThread != null) {
                                    asyncTuneThread.Cancel();
                                }
                                asyncTuneThread =
                                        new AsyncTuneRunnable(this,
                                                vodChannel1.streamUrl(), vodChannel1,
                                                PREVIOUS_MOVIE);
                                Thread tune = new Thread(asyncTuneThread);
                                tune.start();

                            } else {
                                openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(),
                                        vodChannel1.logoUrl(), vodChannel1.channelName(), PREVIOUS_MOVIE);
                            }
                        }
                    }

                }
            } else if (catIndexIs == 2) {
                if (favMoviesHistoryDB != null) {
                    Vector<VodChannel> channels = new Vector<>();
                    channels.clear();
                    Vector favChannels = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    for (int i = favChannels.size() - 1; i >= 0; i--) {
                        channels.add((VodChannel) favChannels.get(i));
                    }

                    if (!channels.isEmpty()) {
                        if ((movieIndexIs - 1) >= 0) {
                            movieIndexIs = movieIndexIs - 1;
                            VodChannel vodChannel1 =
                                    channels.get(movieIndexIs);
                            ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                            Log.d(TAG, ": " + vodChannel1.streamUrl());
                            if (vodChannel1.useCustomProtocol()) {
                                if (asyncTuneThread != null) {
                                    asyncTuneThread.Cancel();
                                }
                                asyncTuneThread =
                                        new AsyncTuneRunnable(this,
                                                vodChannel1.streamUrl(), vodChannel1,
                                                PREVIOUS_MOVIE);
                                Thread tune = new Thread(asyncTuneThread);
                                tune.start();

                            } else {
                                openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(),
                                        vodChannel1.logoUrl(), vodChannel1.channelName(), PREVIOUS_MOVIE);
                            }
                        }
                    }
                }
            } else {
                if (vodCat != null && vodChannel != null) {
                    if ((movieIndexIs - 1) >= 0) {
                        movieIndexIs = movieIndexIs - 1;
                        VodChannel vodChannel1 = vodCat.getVodChannels().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel1, movieIndexIs);

                        Log.d(TAG, ": " + vodChannel1.streamUrl());
                        if (vodChannel1.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread =
                                    new AsyncTuneRunnable(this,
                                            vodChannel1.streamUrl(), vodChannel1,
                                            PREVIOUS_MOVIE);
                            Thread tune = new Thread(asyncTuneThread);
                            tune.start();

                        } else {
                            openPlayer(vodChannel1.streamUrl(), vodChannel1.channelDescription(),
                                    vodChannel1.logoUrl(), vodChannel1.channelName(), PREVIOUS_MOVIE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the visible video size and colours the quality labels. getVodQuality(visibleWidth)
     * returns a tier, and the labels light up cumulatively: "hd" lights HD, "fullhd" HD and Full
     * HD, "4k" all three, and "white" none. Any other value leaves the colours unchanged.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height,
                                 int visibleWidth, int visibleHeight,
                                 int sarNum, int sarDen) {
        try {
            if (epgProgramResolution != null && channelResolutionTv != null) {
                videoResolutionIs = visibleWidth + " x " + visibleHeight;
                // The live and VOD resolution labels get the same text, whichever layout is
                // visible.
                channelResolutionTv.setText(videoResolutionIs);
                epgProgramResolution.setText(videoResolutionIs);
            }

            try {
                // Only the visible width decides the tier; the height plays no part.
                String quality = StalkerProtocol.getVodQuality(visibleWidth);

                if (quality.equals("white")) {
                    vodQualityHdTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                    vodQualityFullTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                    vodQuality4kTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("hd")) {
                    vodQualityHdTv.setTextColor(ContextCompat.getColor
                            (VlcNewMoviesPlayerActivity.this, R.color.fastlane_background));
                    vodQualityFullTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                    vodQuality4kTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("fullhd")) {
                    vodQualityHdTv.setTextColor(ContextCompat.getColor
                            (VlcNewMoviesPlayerActivity.this, R.color.fastlane_background));
                    vodQualityFullTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.fastlane_background));
                    vodQuality4kTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                } else if (quality.equals("4k")) {
                    vodQualityHdTv.setTextColor(ContextCompat.getColor
                            (VlcNewMoviesPlayerActivity.this, R.color.fastlane_background));
                    vodQualityFullTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.fastlane_background));
                    vodQuality4kTv.setTextColor(
                            ContextCompat.getColor
                                    (VlcNewMoviesPlayerActivity.this, R.color.fastlane_background));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Only passes touches on; the player is driven by keys and clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }


    /**
     * Auto-hide for the controls, polled every 200 ms. It hides both bars once 5000 ms have passed
     * since lastShowing. When other code sets dismissChannelInfoLayout (pausing does), it stops
     * polling without hiding. Clearing checkHandlerRunning lets startInfoTimerHandler start a
     * fresh chain later.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Uptime is used, so wall-clock changes do not affect the 5000 ms test.
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    checkHandlerRunning = false;
                } else {
                    if (!dismissChannelInfoLayout) {
                        Handler handler11 = new Handler();
                        handler11.postDelayed(channelInfoTimer, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Commits the preview seek 1000 ms after the last left/right step or rate tick, polling every
     * 100 ms until then. Afterwards it leaves rate mode, restores the down target and the icon
     * focus that preview seeking turned off, hides the overlay and bubble, and restarts the
     * auto-hide timer.
     */
    Runnable channelFrInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Every step refreshes lastFrShowing, so repeated presses or a running tick loop
                // keep postponing the seek.
                if (SystemClock.uptimeMillis() - lastFrShowing > 1000) {
                    dismissFrChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        Log.d(TAG, "run: "
                                + utils.milliSecondsToTimer(currentDuration));
                        // Forward: forwardTime counts seconds on top of the base currentDuration.
                        // A base of 60 000 ms with forwardTime 30 seeks to 90 000 ms; a target
                        // past the length seeks to the length.
                        if (isForward) {
                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setForwardCurrentTime));
                            if (playerInterface != null) {
                                if ((currentDuration + forwardTime * 1000) <=
                                        playerInterface.getDuration()) {
                                    // forwardTime is turned into ms in place; it is set back to 0
                                    // a few lines below.
                                    forwardTime = forwardTime * 1000;
                                    playerInterface.seekTo((int) (currentDuration + forwardTime));
                                } else {
                                    playerInterface.seekTo(playerInterface.getDuration());
                                }
                            }
                        }
                        // Backward: backwardTime is a negative count of seconds, turned into ms
                        // and added to the base. Math.max keeps the target at 0 or above, so a
                        // base of 20 000 ms with backwardTime -30 seeks to 0.
                        if (isBackward) {
                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setBackwardCurrentTime));
                            if (playerInterface != null) {
                                if ((currentDuration + backwardTime) <=
                                        playerInterface.getDuration()) {
                                    backwardTime = backwardTime * 1000;
                                    playerInterface.seekTo((int) Math.max(0, currentDuration + backwardTime));
                                } else {
                                    playerInterface.seekTo(playerInterface.getDuration());
                                }
                            }
                        }
                        resetPlaybackControls();

                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableTheFocusPlease();

                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        startInfoTimerHandler();
                    }
                } else {
                    if (!dismissFrChannelInfoLayout) {
                        Handler handler11 = new Handler();
                        handler11.postDelayed(channelFrInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pending page downloads in arrival order. The head is the one running, and it stays in the
     * list until onMovieListDownloaded removes it.
     */
    List<DownloadItem> downloads = new ArrayList<>();
    /**
     * True while a DownloadMovieList task runs; it stops dequeueDownload from starting another.
     */
    boolean gettingMovieList;


    String searchedMovie = null;
    String abcMovie = null;

    /**
     * Set by any code that wants the auto-hide chain to stop polling.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * True while a channelInfoTimer chain is scheduled. startInfoTimerHandler only moves the
     * deadline when this is set and the controls are visible.
     */
    boolean checkHandlerRunning;


    /**
     * Queues a page range for cat unless an equal item is already queued, then tries to start the
     * queue. A duplicate still calls dequeueDownload, which returns at once while a download runs.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem di = new DownloadItem(cat, start, end);
        boolean found_similar = false;
        for (DownloadItem d : downloads) {
            if (d.equals(di)) {
                found_similar = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found_similar) {
            downloads.add(di);
        }

        dequeueDownload();
    }

    void dequeueDownload() {
        // Only one task runs at a time. gettingMovieList is set below before the task starts, so a
        // second call returns here.
        if (downloads.isEmpty() || gettingMovieList)
            return;
        DownloadItem di = downloads.get(0);
        gettingMovieList = true;

        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }

        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this, di.cat, di.start, di.end);
        currentDownloadTask.execute();
    }


    /**
     * Called from the task's onPostExecute on the main thread. It drops the finished head, frees
     * the queue and starts the next item. Once destroying is set it returns, leaving the queue
     * untouched.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (destroying) return;
        try {
            Log.d(TAG, "onMovieListDownloaded: movies");
            // The finished download is the head, since dequeueDownload only ever starts the head.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();

            StalkerProtocol.getLastError();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Runs on the main thread after AsyncTuneRunnable. Any nonzero error code from the last portal
     * call stops it without playing; an empty or null URL falls back to the channel's own stream
     * URL.
     */
    public void asyncTune(final VodChannel ch, String url, String sFocus) {
        int error_code = StalkerProtocol.getLastError();
        if (error_code != 0) {
            return;
        }

        if (url == null || url.isEmpty())
            url = ch.streamUrl();
        // Playback is handed to a fresh instance through openPlayer, carrying the focus hint
        // along.
        openPlayer(url, ch.channelDescription(), ch.logoUrl(), ch.channelName(), sFocus);
    }


    /**
     * Relaunches this activity for another stalker title and finishes this one, so only one player
     * stays on the stack. History records vodChannel, which still holds the title being left,
     * because the field was read in onCreate.
     */
    protected void openPlayer(String mUrl, String mDescritpion, String logoUrl, String mName, String sFrom) {
        try {
            addMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, VlcNewMoviesPlayerActivity.class);
        // Both "name" and "orgName" get the title, so it becomes both the header and the resume
        // key of the next instance.
        intent.putExtra("url", mUrl);
        intent.putExtra("description", mDescritpion);
        intent.putExtra("logo", logoUrl);
        intent.putExtra("name", mName);
        intent.putExtra("orgName", mName);
        intent.putExtra("vodOrSeries", "vod");

        intent.putExtra("mIndex", movieIndexIs);
        intent.putExtra("catIndex", catIndexIs);
        intent.putExtra("sFocus", sFrom);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
        finish();
    }

    /**
     * Adds the current stalker title to history for the connected server, unless it is already
     * there.
     */
    private void addMovieToHistory() {
        try {
            if (favMoviesHistoryDB != null && vodChannel != null) {
                if (!favMoviesHistoryDB.checkAlreadyExist
                        (vodChannel.channelId(), Constants.connectedServerName)) {
                    favMoviesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the controls and arms or extends auto-hide. If the controls are up and a chain runs,
     * only the deadline moves: a press 3 s after the previous one pushes the hide to 5 s after
     * that press. Otherwise it clears the stop flag, starts a new 200 ms chain and shows the
     * control row.
     */
    public void startInfoTimerHandler() {
        if (playerControlsLayout.getVisibility() == View.VISIBLE && checkHandlerRunning) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            checkHandlerRunning = true;
            Handler handler1 = new Handler();
            handler1.postDelayed(channelInfoTimer, 200);
            lastShowing = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uptime of the latest preview step; channelFrInfoTimer commits 1000 ms after it.
     */
    long lastFrShowing;
    /**
     * Set to stop the commit chain; each new preview sequence clears it.
     */
    boolean dismissFrChannelInfoLayout = false;

    /**
     * Resolves a temporary play URL for a custom-protocol stalker title on a worker thread. Unless
     * cancelled, it then hands the URL to asyncTune on the main thread.
     */
    class AsyncTuneRunnable implements Runnable {
        boolean canceled;
        String streamUrl;
        Context context;
        String cmd;
        VodChannel ch;
        String sFocus;

        public AsyncTuneRunnable(Context c, String cmd, VodChannel ch, String sFocus) {
            this.context = c;
            this.cmd = cmd;
            this.ch = ch;
            this.sFocus = sFocus;
        }

        public void Cancel() {
            canceled = true;
        }

        public void run() {
            streamUrl = "";
            int retry = 0;
            do {
                // Logs in when there is no token, or on a retry. A profile result of 2 with stored
                // credentials triggers a username/password login and a second profile fetch. Any
                // other nonzero result breaks out with streamUrl still "", after which asyncTune
                // stops on a nonzero error code or falls back to the title's own URL.
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                    //if auth failed try login with username / password
                    if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context);
                            if (result != 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (result != 0) {
                        break;
                    }
                }

                // The media path is "/media/<channel number>.mpg" for titles whose stream URL
                // starts with http, https, rtmp or rtsp; otherwise the stream URL itself is sent.
                // The selected serie goes along as the command.
                String temp = "/media/" + ch.channelNumber() + ".mpg";
                String tempCmd = ch.getSelectedSerie();
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    temp = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), temp, tempCmd, "");
                // retry once on 403
                if (StalkerProtocol.getLastError() == 403) {
                    // A 403 gives exactly one more try, with fresh login. The first 403 makes
                    // retry 1 and loops; a second 403 makes ++retry reach 2, so retry becomes 0
                    // and the loop ends.
                    if (++retry < 2) {
                        retry = 1;
                    } else retry = 0;
                } else retry = 0;
            } while (retry != 0 && !canceled);
            // A cancelled tune never reaches the main thread, so only the newest press opens a
            // player.
            if (canceled)
                return;
            runOnUiThread(new Runnable() {
                public void run() {
                    asyncTune(ch, streamUrl, sFocus);
                }
            });
        }
    }

    /**
     * Key for one page range in the download queue. Two items match when both categories are null,
     * or when both exist with the same search flag, the same id ignoring case, and equal start and
     * end.
     */
    class DownloadItem {
        public VodCategory cat;
        public int start;
        public int end;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem di = (DownloadItem) o;
                if (di.cat == null && this.cat == null) {
                    return true;
                }
                if (di.cat != null && this.cat != null) {
                    if (di.cat.isSearch() != this.cat.isSearch()) {
                        return false;
                    }
                    if (di.cat.getId().equalsIgnoreCase(this.cat.getId())
                            && di.start == start && di.end == end)
                        return true;
                }
            }

            return false;
        }
    }

    /**
     * Fetches a page range of cat in the background and merges it into ChannelManager's movie
     * list. It logs in first when no token exists, with the same credential fallback as
     * AsyncTuneRunnable, and returns early if that fails. onPostExecute follows a normal or early
     * return, so the queue moves on either way.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        boolean canceled;
        VlcNewMoviesPlayerActivity context;
        int start;
        int end;
        VodCategory cat;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(VlcNewMoviesPlayerActivity par, VodCategory cat, int start, int end) {
            this.context = par;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        protected final void onProgressUpdate(String... values) {
        }


        protected String doInBackground(String... param) {
            // Also set here on the worker thread; dequeueDownload has already set it before
            // execute.
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            if (StalkerThread.getAuth() == null) {
                String tok = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                StalkerThread.setAuth(tok);
                int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), tok, context);
                //if auth failed try login with username / password
                if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                    if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), tok, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                        result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), tok, context);
                    } else {
                        return null;
                    }
                }
                if (result != 0) {
                    return null;
                }
            }
            try {
                if (cat != null) {
                    // Only a non-null category is fetched, and start and end are passed through as
                    // given.
                    ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Fast-forward key. The first press after a reset clears the previous rate state, and the
     * player is paused. Only the step from 1 to 2 starts the 100 ms tick loop, after 300 ms; later
     * presses only change the rate that the ticks read. Presses go 1→2→4→8→16→32→2.
     */
    private void setMovieForwardRate() {
        try {
            // executeForwardOnce is true after any resetPlaybackControls. Switching from rewind to
            // forward therefore resets the rate to 1 first, and forward starts again at 2×.
            if (executeForwardOnce) {
                resetPlaybackControls();
                executeForwardOnce = false;
            }
            try {
                pauseThePlayerPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stops the auto-hide chain, so the controls stay up during rate mode.
            dismissChannelInfoLayout = true;
            playbackSpeedIv.setBackgroundResource(R.drawable.forward_color);
            // Example: three presses from normal speed reach 2×, 4×, then 8×.
            if (playbackSpeed == SPEED_NORMAL) {
                setPlaybackSpeed(SPEED_MEDIUM);
                isForwardPlaybackSpeedRunning = true;
                new Handler().postDelayed(setMovieForwardRateRunnable, 300);
            } else if (playbackSpeed == SPEED_MEDIUM) {
                setPlaybackSpeed(SPEED_HIGH);
            } else if (playbackSpeed == SPEED_HIGH) {
                setPlaybackSpeed(SPEED_Full_HIGH);
            } else if (playbackSpeed == SPEED_Full_HIGH) {
                setPlaybackSpeed(SPEED_Ultra_HIGH);
            } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                setPlaybackSpeed(SPEED_LAST);
            } else if (playbackSpeed == SPEED_LAST) {
                setPlaybackSpeed(SPEED_MEDIUM);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setMovieForwardRate for rewind, with its own once-flag and tick loop.
     */
    private void setMovieBackwardRate() {
        try {
            if (executeBackwardOnce) {
                resetPlaybackControls();
                executeBackwardOnce = false;
            }
            try {
                pauseThePlayerPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissChannelInfoLayout = true;
            playbackSpeedIv.setBackgroundResource(R.drawable.backward_color);
            if (playbackSpeed == SPEED_NORMAL) {
                setPlaybackSpeed(SPEED_MEDIUM);
                isBackwardPlaybackSpeedRunning = true;
                new Handler().postDelayed(setMovieBackwardRateRunnable, 300);
            } else if (playbackSpeed == SPEED_MEDIUM) {
                setPlaybackSpeed(SPEED_HIGH);
            } else if (playbackSpeed == SPEED_HIGH) {
                setPlaybackSpeed(SPEED_Full_HIGH);
            } else if (playbackSpeed == SPEED_Full_HIGH) {
                setPlaybackSpeed(SPEED_Ultra_HIGH);
            } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                setPlaybackSpeed(SPEED_LAST);
            } else if (playbackSpeed == SPEED_LAST) {
                setPlaybackSpeed(SPEED_MEDIUM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only if playing, switches the icon to play, and keeps the controls up by stopping the
     * auto-hide chain.
     */
    private void pauseThePlayerPlease() {
        try {
            if (playerInterface != null) {
                if (playerInterface.isPlaying()) {
                    if (playerInterface != null) {
                        playerInterface.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preview targets in ms for each direction. Each one also becomes the base when the direction
     * changes.
     */
    long setForwardCurrentTime, setBackwardCurrentTime;
    /**
     * While true, the matching rate runnable reposts itself every 100 ms; clearing it ends the
     * loop on its next tick.
     */
    boolean isForwardPlaybackSpeedRunning = false;
    boolean isBackwardPlaybackSpeedRunning = false;
    /**
     * True until the first press in that direction after a reset; that first press resets the rate
     * state before stepping.
     */
    boolean executeForwardOnce = true;
    boolean executeBackwardOnce = true;
    /**
     * Current rate step. Exact float comparison against the SPEED_ values works because this field
     * is only assigned 1f or a SPEED_ value.
     */
    private float playbackSpeed = 1f;

    /**
     * Stores the rate and updates its label. Rates above 1 show the label and clear
     * dismissPlaybackText. Rate 1 writes " x 1" and hides the view after 1500 ms, but only if
     * dismissPlaybackText is true by then.
     */
    private void setPlaybackSpeed(float playbackSpeed1) {
        if (playerInterface != null) {
            // Stored before the checks below, which compare against the new value.
            playbackSpeed = playbackSpeed1;

            if (playbackSpeed == SPEED_NORMAL) {
                playbackSpeedTv.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissPlaybackText) {
                            hidePlaybackSpeedView();
                            dismissPlaybackText = true;
                        }
                    }
                }, 1500);

            } else if (playbackSpeed == SPEED_MEDIUM) {
                dismissPlaybackText = false;
                playbackSpeedTv.setText(" x 2");
                showPlaybackSpeedView();
            } else if (playbackSpeed == SPEED_HIGH) {
                dismissPlaybackText = false;
                playbackSpeedTv.setText(" x 4");
                showPlaybackSpeedView();
            } else if (playbackSpeed == SPEED_Full_HIGH) {
                dismissPlaybackText = false;
                playbackSpeedTv.setText(" x 8");
                showPlaybackSpeedView();
            } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                dismissPlaybackText = false;
                playbackSpeedTv.setText(" x 16");
                showPlaybackSpeedView();
            } else if (playbackSpeed == SPEED_LAST) {
                dismissPlaybackText = false;
                playbackSpeedTv.setText(" x 32");
                showPlaybackSpeedView();
            }
        }
    }

    /**
     * Tick for forward rate mode: one preview step every 100 ms while
     * isForwardPlaybackSpeedRunning is true. At 4× each tick adds 4 s, so the preview advances 40
     * s per real second.
     */
    Runnable setMovieForwardRateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                forwardThePlaybackSpeedPlease();
                if (isForwardPlaybackSpeedRunning) {
                    Handler handler = new Handler();
                    handler.postDelayed(setMovieForwardRateRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tick for rewind rate mode, with the same pacing, moving the preview back.
     */
    Runnable setMovieBackwardRateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                backwardThePlaybackSpeedPlease();
                if (isBackwardPlaybackSpeedRunning) {
                    Handler handler = new Handler();
                    handler.postDelayed(setMovieBackwardRateRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One forward tick. It first makes the next backward step take a fresh base, then fixes its
     * own base once: the last backward target if a rewind preview was running, otherwise the
     * player position. Seconds per tick equal the rate. Example: a base of 600 000 ms at 2× after
     * three ticks gives forwardTime 6 and a target of 606 000 ms.
     */
    private void forwardThePlaybackSpeedPlease() {
        try {
            if (playerInterface != null) {
                backwardBaseNeeded = true;
                backwardTime = 0;
                if (forwardBaseNeeded) {
                    if (isBackward) {
                        // Continuing from a rewind preview: the last rewind target becomes the
                        // forward base, so switching direction does not jump back to the paused
                        // player position.
                        currentDuration = setBackwardCurrentTime;
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        currentDuration = playerInterface.getCurrentPosition();
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                    }
                    forwardBaseNeeded = false;
                }

                isForward = true;
                isBackward = false;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == SPEED_NORMAL) {
                    // Seconds added per tick match the rate multiplier, from 0 at normal speed up
                    // to 32.
                    fastForwardTimeIs = 0;
                } else if (playbackSpeed == SPEED_MEDIUM) {
                    fastForwardTimeIs = 2;
                } else if (playbackSpeed == SPEED_HIGH) {
                    fastForwardTimeIs = 4;
                } else if (playbackSpeed == SPEED_Full_HIGH) {
                    fastForwardTimeIs = 8;
                } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                    fastForwardTimeIs = 16;
                } else if (playbackSpeed == SPEED_LAST) {
                    fastForwardTimeIs = 32;
                }

                // If the overlay is already up, only the deadline and the shown values move.
                // Otherwise the commit chain is started and the overlay shown. A target past the
                // length shows the length on both sides, a full bar and "00:00:00" remaining.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    forwardTime = forwardTime + fastForwardTimeIs;
                    setForwardCurrentTime = currentDuration + forwardTime * 1000;
                    // The limit is the current length. With a length of 0, every positive target
                    // takes the end branch.
                    if (setForwardCurrentTime <= playerInterface.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setForwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setForwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setForwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setForwardCurrentTime));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 100;

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration())); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.
                                milliSecondsToTimer(playerInterface.getDuration()) + "/-" + "00:00:00");
                    }
                } else {
                    dismissFrChannelInfoLayout = false;
                    Handler handler11 = new Handler();
                    handler11.postDelayed(channelFrInfoTimer, 100);
                    lastFrShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    forwardTime = forwardTime + fastForwardTimeIs;
                    setForwardCurrentTime = currentDuration +
                            forwardTime * 1000;
                    if (setForwardCurrentTime <= playerInterface.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setForwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setForwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setForwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setForwardCurrentTime));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 100;

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration())); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.
                                milliSecondsToTimer(playerInterface.getDuration()) + "/-" + "00:00:00");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One rewind tick, mirroring forwardThePlaybackSpeedPlease. backwardTime grows more negative
     * by the rate on each tick, and a target at or below 0 shows "0:00" with an empty bar.
     */
    private void backwardThePlaybackSpeedPlease() {
        try {
            if (playerInterface != null) {

                forwardBaseNeeded = true;
                forwardTime = 0;
                if (backwardBaseNeeded) {
                    if (isForward) {
                        currentDuration = setForwardCurrentTime;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " +
                                utils.milliSecondsToTimer(currentDuration));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        currentDuration = playerInterface.getCurrentPosition();
                    }
                    backwardBaseNeeded = false;
                }
                isForward = false;
                isBackward = true;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == SPEED_NORMAL) {
                    fastBackwardTimeIs = 0;
                } else if (playbackSpeed == SPEED_MEDIUM) {
                    fastBackwardTimeIs = 2;
                } else if (playbackSpeed == SPEED_HIGH) {
                    fastBackwardTimeIs = 4;
                } else if (playbackSpeed == SPEED_Full_HIGH) {
                    fastBackwardTimeIs = 8;
                } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                    fastBackwardTimeIs = 16;
                } else if (playbackSpeed == SPEED_LAST) {
                    fastBackwardTimeIs = 32;
                }

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    // Example at 8×: two ticks from a base of 300 000 ms make backwardTime -16 and
                    // a target of 284 000 ms.
                    backwardTime = backwardTime - fastBackwardTimeIs;
                    setBackwardCurrentTime = currentDuration
                            + backwardTime * 1000;

                    if (setBackwardCurrentTime > 0) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setBackwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setBackwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setBackwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setBackwardCurrentTime));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 0;

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}00:00"); // customize the IndicatorText

                        songCurrentDurationLabel.setText("0:00");
                    }
                } else {
                    dismissFrChannelInfoLayout = false;
                    Handler handler11 = new Handler();
                    handler11.postDelayed(channelFrInfoTimer, 100);
                    lastFrShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    backwardTime = backwardTime - fastBackwardTimeIs;
                    setBackwardCurrentTime = currentDuration
                            + backwardTime * 1000;

                    if (setBackwardCurrentTime > 0) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setBackwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setBackwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setBackwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setBackwardCurrentTime));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 0;

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}0:00"); // customize the IndicatorText

                        songCurrentDurationLabel.setText("0:00");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LinearLayout mBottomWrapperAudioTrack;
    LinearLayout mBottomWrapperSubtitle;
    /**
     * Listener created together with the activity; it keeps only a weak reference to it.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    /**
     * Index of the current title in the list chosen by catIndexIs. Next/previous change it before
     * relaunching with it.
     */
    int movieIndexIs;
    int catIndexIs;
    /**
     * Text of R.string.add_fav or R.string.remove_fav, used as the favourite toggle state; null
     * until one of the favourite set methods runs.
     */
    String isFavouriteOrNot;



    /**
     * Fits the surface to the video inside the window, keeping the video's aspect ratio. Sizes
     * whose product is 1 or less count as unknown. Example: a 1920×800 video (ratio 2.4) in a
     * 1920×1080 window (ratio 1.78) keeps the width and gets a height of 1920 / 2.4 = 800.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if (holder == null || mSurface == null)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps width and height when the decor size disagrees with the configuration's
        // orientation.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // Float division, so integer sizes do not truncate the ratios.
        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);

        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Takes the icons out of focus during preview seeking, so further left/right keys reach
     * onKeyDown instead of moving focus. channelFrInfoTimer turns focus back on.
     */
    private void disableTheFocusPlease() {
        try {
            playPauseIcon.setFocusable(false);
            playNextIcon.setFocusable(false);
            playPrevIcon.setFocusable(false);
            playForwardIcon.setFocusable(false);
            playBackwordIcon.setFocusable(false);
            playBackIcon.setFocusable(false);
            playAudioTrackIcon.setFocusable(false);
            playFavouriteIcon.setFocusable(false);
            playSubtitleIcon.setFocusable(false);
            playZoomIcon.setFocusable(false);
            playSettingsIcon.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enableTheFocusPlease() {
        try {
            playPauseIcon.setFocusable(true);
            playNextIcon.setFocusable(true);
            playPrevIcon.setFocusable(true);
            playForwardIcon.setFocusable(true);
            playBackwordIcon.setFocusable(true);
            playBackIcon.setFocusable(true);
            playAudioTrackIcon.setFocusable(true);
            playFavouriteIcon.setFocusable(true);
            playSubtitleIcon.setFocusable(true);
            playZoomIcon.setFocusable(true);
            playSettingsIcon.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm-exit dialog. OK stores the resume point and finishes through saveMovieLastTime;
     * Cancel only closes the dialog.
     */
    private void showPlayerExitDialogPlease() {
        try {
            final Dialog seriesEpDialog = new Dialog(VlcNewMoviesPlayerActivity.this);
            LayoutInflater menuInflater = getLayoutInflater();
            View dialogLayout = menuInflater.inflate
                    (R.layout.exit_player_dialog, null);
            Button okBt = dialogLayout.findViewById(R.id.exit_ok_button);
            Button cancelBt = dialogLayout.findViewById(R.id.exit_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        saveMovieLastTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            try {
                seriesEpDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores or clears the resume point, then finishes. destroying is set first, so the progress,
     * clock and download callbacks stop. Within the last 60 000 ms of the length, the row is
     * removed. Otherwise it is updated or added, but only past the first 60 000 ms. Example with a
     * length of 5 400 000 ms: position 5 350 000 removes the row, 45 000 saves nothing, and 600
     * 000 is stored.
     */
    private void saveMovieLastTime() {
        try {
            destroying = true;
            String currentChName = channelName;
            long currentDuration1 = playerInterface.getCurrentPosition();
            Log.d(TAG, "back: " + currentChName + " " + currentDuration1 + " "
                    + playerInterface.getDuration());
            // A length of 0, which playerInterface returns once the player is released, passes
            // here and then meets the last-minute test (0 ≥ -60 000), so the stored row is
            // removed.
            if ((playerInterface.getDuration()) >= 0) {
                // Update Channel Detail...
                if (currentDuration1 >= ((long) playerInterface.getDuration()) - 60000
                        && playerInterface.getDuration() != -1) {
                    // checkExist() is searched for the name; only titles saved before have a row.
                    if (newPlayerDB.checkExist().contains(currentChName)) {
                        newPlayerDB.removeMovie(currentChName);
                    }
                    Log.d(TAG, "onKeyDown: last minute...");
                } else {
                    if (newPlayerDB.checkExist().contains(currentChName))
                    {
                        Log.d(TAG, "onKeyDown: update timing " +
                                currentDuration1);
                        // Positions up to 60 000 ms are never stored, neither by update nor by
                        // add.
                        if (currentDuration1 > 60000) {
                            newPlayerDB.updateMovie(
                                    currentChName, String.valueOf(currentDuration1));
                        }
                    } else {
                        if (currentDuration1 > 60000) {
                            newPlayerDB.addMovie(
                                    currentChName, String.valueOf(currentDuration1),
                                    String.valueOf(playerInterface.getDuration()));
                            Log.d(TAG, "onKeyDown: add timing " + String.valueOf(currentDuration1)
                                    + " " + String.valueOf(playerInterface.getDuration()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Statics read by MoviesOneSingleActivity to find the last title. finish runs even if
        // saving failed.
        MoviesOneSingleActivity.lastStreamid = streamId;
        MoviesOneSingleActivity.lastStreamIndex = movieIndexIs;
        finish();
    }

    /**
     * Remote-control handling. Branches that do not return fall through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // While the rate label is up, Back leaves rate mode through playControl instead of
            // exiting. Otherwise it first hides the controls, and asks to exit only when they are
            // already hidden. Back is consumed in every case.
            if (playbackSpeedIv.getVisibility() == View.VISIBLE) {
                playControl();
                return true;
            } else {
                if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                    // Hiding here also stops the auto-hide chain and marks it not running, so a
                    // later key starts a new one.
                    findViewById(R.id.sample100_img).setVisibility(View.GONE);
                    playerControlsLayout.setVisibility(View.GONE);
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    checkHandlerRunning = false;
                    dismissChannelInfoLayout = true;
                } else {
                    showPlayerExitDialogPlease();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu is swallowed.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up/down show the controls or push back their auto-hide.
            Log.d(TAG, "up/down button is pressed");
            startInfoTimerHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With any icon focused, center is consumed here without toggling; otherwise it
            // toggles play/pause.
            if (playPauseIcon.isFocused() || playNextIcon.isFocused()
                    || playPrevIcon.isFocused() || playForwardIcon.isFocused()
                    || playBackwordIcon.isFocused() || playFavouriteIcon.isFocused()
                    || playAudioTrackIcon.isFocused() || playSubtitleIcon.isFocused()
                    || playZoomIcon.isFocused()
                    || playSettingsIcon.isFocused()
                    || playBackIcon.isFocused()) {
                return true;
            } else {
                playControl();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left takes a step back when the controls are hidden or the seek bar has focus,
            // turning icon focus off first. With an icon focused it only extends the controls, so
            // focus can move along the row.
            if (playerControlsLayout.getVisibility() == View.GONE) {
                disableTheFocusPlease();
                backwardTheMoviePlease();
            } else {
                if (isSeekBarFocused) {
                    disableTheFocusPlease();
                    backwardTheMoviePlease();
                } else {
                    Log.d(TAG, "onKeyDown: Left comes in seekbar else");
                    startInfoTimerHandler();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right mirrors left, with forward steps.
            if (playerControlsLayout.getVisibility() == View.GONE) {
                Log.d(TAG, "onKeyDown: GONE");
                disableTheFocusPlease();
                forwardTheMoviePlease();
            } else {
                if (isSeekBarFocused) {
                    Log.d(TAG, "onKeyDown: is seekbar");
                    disableTheFocusPlease();
                    forwardTheMoviePlease();
                } else {
                    Log.d(TAG, "onKeyDown: Right comes in seekbar else");
                    startInfoTimerHandler();
                }
            }
        } else if (keyCode == Constants.playCode) {
            // Media keys, with codes from Constants. Play leaves rate mode if its label is
            // showing; otherwise it starts playback when paused and rearms auto-hide with a fresh
            // chain.
            try {
                if (playbackSpeedIv.getVisibility() == View.VISIBLE) {
                    playControl();
                } else {
                    if (!playerInterface.isPlaying()) {
                        if (playerInterface != null) {
                            playerInterface.start();
                            // set button image to pause button
                            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                            playerUpperLayout.setVisibility(View.INVISIBLE);
                            checkHandlerRunning = false;
                            startInfoTimerHandler();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.pauseCode) {
            // Pause keeps both bars on screen by stopping the auto-hide chain.
            try {
                if (playerInterface.isPlaying()) {
                    if (playerInterface != null) {
                        playerInterface.pause();
                        // set button image to play button
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.stopCode) {
            try {
                if (playerInterface != null) {
                    showPlayerExitDialogPlease();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.infoCode) {
            // Info toggles both bars. Either way the auto-hide chain stops and is marked not
            // running, so the next startInfoTimerHandler starts a new one.
            try {
                if (playerUpperLayout.getVisibility() == View.VISIBLE
                        && playerControlsLayout.getVisibility() == View.VISIBLE) {
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    dismissChannelInfoLayout = true;
                    checkHandlerRunning = false;
                } else {
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    dismissChannelInfoLayout = true;
                    checkHandlerRunning = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.favoriteCode) {
            try {
                manageFavorites();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.nextProgram) {
            try {
                playNext();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.prevProgram) {
            try {
                playPrevious();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.fastForward) {
            try {
                setMovieForwardRate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.fastRewind) {
            try {
                setMovieBackwardRate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cleared whenever a fast rate is shown; the delayed hide after rate 1 acts only if it is
     * true.
     */
    boolean dismissPlaybackText;

    /**
     * One D-pad right step. It takes a base position the same way the rate ticks do, stops any
     * rate loop, shows the controls, and grows the step with press speed. Presses under 500 ms
     * apart give 10 s for presses 1 to 6, 30 s for 7 to 11, 60 s for 12 to 21, and 120 s after
     * that. Eleven quick presses thus add 6×10 + 5×30 = 210 s.
     */
    private void forwardTheMoviePlease() {
        try {
            // With gridFocusOrNot set, series titles ignore the key. setDefaultValuesPlease makes
            // it false, so the else branch below runs unless something sets it.
            if (gridFocusOrNot) {
                // soft shutdown functionality
                if (vodOrTvSeries.equals("series")) {
                    //
                } else {
                    backwardBaseNeeded = true;
                    backwardTime = 0;
                    if (forwardBaseNeeded) {
                        if (isBackward) {
                            currentDuration = setBackwardCurrentTime;
                            Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                        } else {
                            currentDuration = playerInterface.getCurrentPosition();
                            Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                        }
                        forwardBaseNeeded = false;
                    }

                    isForward = true;
                    isBackward = false;
                    isForwardPlaybackSpeedRunning = false;
                    isBackwardPlaybackSpeedRunning = false;
                    startInfoTimerHandler();
                    if (progressBar != null) {
                        progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                    }
                    // repeated presses within the threshold jump further each time
                    if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                        // Bands by incrementCount before this press: 0–5 give 10 s, 6–10 give 30
                        // s, 11–20 give 60 s, and higher counts 120 s.
                        if (incrementCount >= 0 && incrementCount <= 5) {
                            fastForwardTimeIs = 10;
                        } else if (incrementCount >= 5 && incrementCount <= 10) {
                            fastForwardTimeIs = 30;
                        } else if (incrementCount >= 11 && incrementCount <= 20) {
                            fastForwardTimeIs = 60;
                        } else {
                            fastForwardTimeIs = 120;
                        }
                    } else {
                        // A press 500 ms or more after the previous one starts a new burst at 10
                        // s.
                        fastForwardTimeIs = 10;
                        incrementCount = 0;
                    }
                    // The counter rises after the step size is chosen, so the press that reaches a
                    // new band still uses the old step.
                    incrementCount++;
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                        lastFrShowing = SystemClock.uptimeMillis();
                        forwardTime = forwardTime + fastForwardTimeIs;
                        // Example: a base of 120 000 ms with forwardTime 40 gives a target of 160
                        // 000 ms.
                        setForwardCurrentTime = currentDuration + forwardTime * 1000;
                        if (setForwardCurrentTime <= playerInterface.getDuration()) {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = utils.getProgressPercentage(setForwardCurrentTime, playerInterface.getDuration());

                            progressBar.setProgress(progress);

                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                    (setForwardCurrentTime)); // customize the IndicatorText

                            songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                    (setForwardCurrentTime) + "/-" +
                                    utils.milliSecondsToTimer(playerInterface.getDuration() - setForwardCurrentTime));
                        } else {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = 100;

                            progressBar.setProgress(progress);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration())); // customize the IndicatorText

                            songCurrentDurationLabel.setText(utils.
                                    milliSecondsToTimer(playerInterface.getDuration()) + "/-" + "00:00:00");
                        }
                    } else {
                        dismissFrChannelInfoLayout = false;
                        Handler handler11 = new Handler();
                        handler11.postDelayed(channelFrInfoTimer, 100);
                        lastFrShowing = SystemClock.uptimeMillis();
                        For_Back_Layout.setVisibility(View.VISIBLE);
                        forwardTime = forwardTime + fastForwardTimeIs;
                        setForwardCurrentTime = currentDuration +
                                forwardTime * 1000;
                        if (setForwardCurrentTime <= playerInterface.getDuration()) {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = utils.getProgressPercentage(setForwardCurrentTime, playerInterface.getDuration());

                            progressBar.setProgress(progress);

                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                    (setForwardCurrentTime)); // customize the IndicatorText

                            songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                    (setForwardCurrentTime) + "/-" +
                                    utils.milliSecondsToTimer(playerInterface.getDuration() - setForwardCurrentTime));
                        } else {
                            forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = 100;

                            progressBar.setProgress(progress);
                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration())); // customize the IndicatorText

                            songCurrentDurationLabel.setText(utils.
                                    milliSecondsToTimer(playerInterface.getDuration()) + "/-" + "00:00:00");
                        }
                    }
                }
            } else {
                // Same steps as the branch above, for the case where gridFocusOrNot is false.
                backwardBaseNeeded = true;
                backwardTime = 0;
                if (forwardBaseNeeded) {
                    if (isBackward) {
                        currentDuration = setBackwardCurrentTime;
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        currentDuration = playerInterface.getCurrentPosition();
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                    }
                    forwardBaseNeeded = false;
                }

                isForward = true;
                isBackward = false;
                isForwardPlaybackSpeedRunning = false;
                isBackwardPlaybackSpeedRunning = false;
                startInfoTimerHandler();
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                // repeated presses within the threshold jump further each time
                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    if (incrementCount >= 0 && incrementCount <= 5) {
                        fastForwardTimeIs = 10;
                    } else if (incrementCount >= 5 && incrementCount <= 10) {
                        fastForwardTimeIs = 30;
                    } else if (incrementCount >= 11 && incrementCount <= 20) {
                        fastForwardTimeIs = 60;
                    } else {
                        fastForwardTimeIs = 120;
                    }
                } else {
                    fastForwardTimeIs = 10;
                    incrementCount = 0;
                }
                incrementCount++;
                lastClickTime = SystemClock.elapsedRealtime();

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    forwardTime = forwardTime + fastForwardTimeIs;
                    setForwardCurrentTime = currentDuration + forwardTime * 1000;
                    if (setForwardCurrentTime <= playerInterface.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setForwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setForwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setForwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setForwardCurrentTime));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 100;

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration())); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.
                                milliSecondsToTimer(playerInterface.getDuration()) + "/-" + "00:00:00");
                    }
                } else {
                    dismissFrChannelInfoLayout = false;
                    Handler handler11 = new Handler();
                    handler11.postDelayed(channelFrInfoTimer, 100);
                    lastFrShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    forwardTime = forwardTime + fastForwardTimeIs;
                    setForwardCurrentTime = currentDuration +
                            forwardTime * 1000;
                    if (setForwardCurrentTime <= playerInterface.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setForwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setForwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setForwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setForwardCurrentTime));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(playerInterface.getDuration()) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 100;

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(playerInterface.getDuration())); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.
                                milliSecondsToTimer(playerInterface.getDuration()) + "/-" + "00:00:00");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base position in ms that the preview offsets are added to.
     */
    long currentDuration;
    /**
     * Number of quick presses in the current burst.
     */
    private int incrementCount = 0;
    /**
     * elapsedRealtime of the previous left/right press.
     */
    private long lastClickTime = 0;
    /**
     * Presses closer together than this many ms count as one burst.
     */
    private long threshHoldDelay = 500;
    /**
     * Seconds added per forward step; fastBackwardTimeIs is the same for backward.
     */
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;
    // Forward Sec...
    int forwardTime = 0;
    /**
     * Accumulated rewind offset in seconds, kept as a negative number; forwardTime holds the
     * forward offset as a positive one.
     */
    int backwardTime = 0;
    /**
     * Direction of the pending preview; channelFrInfoTimer seeks in whichever one is set.
     */
    boolean isForward = false;
    boolean isBackward = false;
    /**
     * Overlay label showing the target time and the length.
     */
    TextView forwardTimeTV;

    /**
     * One D-pad left step, mirroring forwardTheMoviePlease with the same burst sizes. Example: a
     * base of 45 000 ms and four quick presses give backwardTime -40 and a target of 5 000 ms. A
     * fifth press makes the target -5 000, so the label shows "0:00" and the commit clamps to 0.
     */
    private void backwardTheMoviePlease() {
        try {
            if (gridFocusOrNot) {
                // soft shutdown functionality
                if (vodOrTvSeries.equals("series")) {
                    //
                } else {
                    forwardBaseNeeded = true;
                    forwardTime = 0;
                    if (backwardBaseNeeded) {
                        if (isForward) {
                            currentDuration = setForwardCurrentTime;
                            Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " +
                                    utils.milliSecondsToTimer(currentDuration));
                        } else {
                            Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                            currentDuration = playerInterface.getCurrentPosition();
                        }
                        backwardBaseNeeded = false;
                    }
                    isForward = false;
                    isBackward = true;
                    isForwardPlaybackSpeedRunning = false;
                    isBackwardPlaybackSpeedRunning = false;
                    startInfoTimerHandler();
                    if (progressBar != null) {
                        progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                    }
                    if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                        if (incrementCount >= 0 && incrementCount <= 5) {
                            fastBackwardTimeIs = 10;
                        } else if (incrementCount >= 5 && incrementCount <= 10) {
                            fastBackwardTimeIs = 30;
                        } else if (incrementCount >= 11 && incrementCount <= 20) {
                            fastBackwardTimeIs = 60;
                        } else {
                            fastBackwardTimeIs = 120;
                        }
                    } else {
                        fastBackwardTimeIs = 10;
                        incrementCount = 0;
                    }

                    incrementCount++;
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                        lastFrShowing = SystemClock.uptimeMillis();
                        // The step is subtracted, so backwardTime only becomes more negative
                        // during a preview.
                        backwardTime = backwardTime - fastBackwardTimeIs;
                        setBackwardCurrentTime = currentDuration
                                + backwardTime * 1000;

                        // A target of exactly 0 also takes the zero branch, since the test is
                        // strictly greater than 0.
                        if (setBackwardCurrentTime > 0) {

                            forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = utils.getProgressPercentage(setBackwardCurrentTime, playerInterface.getDuration());

                            progressBar.setProgress(progress);

                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                    (setBackwardCurrentTime)); // customize the IndicatorText

                            songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                    (setBackwardCurrentTime) + "/-" +
                                    utils.milliSecondsToTimer(playerInterface.getDuration() - setBackwardCurrentTime));
                        } else {
                            forwardTimeTV.setText("0:00" + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = 0;

                            progressBar.setProgress(progress);

                            progressBar.setIndicatorTextFormat("${PROGRESS}0:00"); // customize the IndicatorText

                            songCurrentDurationLabel.setText("0:00");
                        }
                    } else {
                        dismissFrChannelInfoLayout = false;
                        Handler handler11 = new Handler();
                        handler11.postDelayed(channelFrInfoTimer, 100);
                        lastFrShowing = SystemClock.uptimeMillis();
                        For_Back_Layout.setVisibility(View.VISIBLE);
                        backwardTime = backwardTime - fastBackwardTimeIs;
                        setBackwardCurrentTime = currentDuration
                                + backwardTime * 1000;

                        if (setBackwardCurrentTime > 0) {

                            forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = utils.getProgressPercentage(setBackwardCurrentTime, playerInterface.getDuration());

                            progressBar.setProgress(progress);

                            progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                    (setBackwardCurrentTime)); // customize the IndicatorText

                            songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                    (setBackwardCurrentTime) + "/-" +
                                    utils.milliSecondsToTimer(playerInterface.getDuration() - setBackwardCurrentTime));
                        } else {
                            forwardTimeTV.setText("0:00" + " / " +
                                    utils.milliSecondsToTimer(playerInterface.getDuration()));
                            int progress = 0;

                            progressBar.setProgress(progress);

                            progressBar.setIndicatorTextFormat("${PROGRESS}0:00"); // customize the IndicatorText

                            songCurrentDurationLabel.setText("0:00");
                        }
                    }
                }

            } else {
                forwardBaseNeeded = true;
                forwardTime = 0;
                if (backwardBaseNeeded) {
                    if (isForward) {
                        currentDuration = setForwardCurrentTime;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " +
                                utils.milliSecondsToTimer(currentDuration));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        currentDuration = playerInterface.getCurrentPosition();
                    }
                    backwardBaseNeeded = false;
                }
                isForward = false;
                isBackward = true;
                isForwardPlaybackSpeedRunning = false;
                isBackwardPlaybackSpeedRunning = false;
                startInfoTimerHandler();
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    if (incrementCount >= 0 && incrementCount <= 5) {
                        fastBackwardTimeIs = 10;
                    } else if (incrementCount >= 5 && incrementCount <= 10) {
                        fastBackwardTimeIs = 30;
                    } else if (incrementCount >= 11 && incrementCount <= 20) {
                        fastBackwardTimeIs = 60;
                    } else {
                        fastBackwardTimeIs = 120;
                    }
                } else {
                    fastBackwardTimeIs = 10;
                    incrementCount = 0;
                }

                incrementCount++;
                lastClickTime = SystemClock.elapsedRealtime();
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    backwardTime = backwardTime - fastBackwardTimeIs;
                    setBackwardCurrentTime = currentDuration
                            + backwardTime * 1000;

                    if (setBackwardCurrentTime > 0) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setBackwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setBackwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setBackwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setBackwardCurrentTime));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 0;

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}0:00"); // customize the IndicatorText

                        songCurrentDurationLabel.setText("0:00");
                    }
                } else {
                    dismissFrChannelInfoLayout = false;
                    Handler handler11 = new Handler();
                    handler11.postDelayed(channelFrInfoTimer, 100);
                    lastFrShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    backwardTime = backwardTime - fastBackwardTimeIs;
                    setBackwardCurrentTime = currentDuration
                            + backwardTime * 1000;

                    if (setBackwardCurrentTime > 0) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = utils.getProgressPercentage(setBackwardCurrentTime, playerInterface.getDuration());

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer
                                (setBackwardCurrentTime)); // customize the IndicatorText

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer
                                (setBackwardCurrentTime) + "/-" +
                                utils.milliSecondsToTimer(playerInterface.getDuration() - setBackwardCurrentTime));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " +
                                utils.milliSecondsToTimer(playerInterface.getDuration()));
                        int progress = 0;

                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}0:00"); // customize the IndicatorText

                        songCurrentDurationLabel.setText("0:00");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * forwardBaseNeeded and backwardBaseNeeded record which direction last took a base position. forwardBaseNeeded true means the next forward
     * step must take a fresh base, and backwardBaseNeeded true means the same for the next backward step. Each
     * direction sets the other's flag. Switching direction therefore continues from the last
     * preview position (setForwardCurrentTime or setBackwardCurrentTime) rather than from the
     * paused player position.
     */
    boolean forwardBaseNeeded = true;
    /**
     * Starts false, while forwardBaseNeeded starts true. A forward step or resetPlaybackControls
     * sets it to true.
     */
    boolean backwardBaseNeeded;

    private void showPlaybackSpeedView() {
        try {
            playbackSpeedIv.setVisibility(View.VISIBLE);
            playbackSpeedTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hidePlaybackSpeedView() {
        try {
            playbackSpeedIv.setVisibility(View.GONE);
            playbackSpeedTv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves rate mode: speed back to 1, both tick loops stopped, label hidden. backwardBaseNeeded and forwardBaseNeeded go back
     * to true only after 150 ms, so a step handler that runs inside that window still continues
     * from the previous preview base.
     */
    private void resetPlaybackControls() {
        isForward = false;
        isBackward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backwardBaseNeeded = true;
                forwardBaseNeeded = true;
                Log.d(TAG, "run: reseet please");
            }
        }, 150);
        playbackSpeed = SPEED_NORMAL;
        executeForwardOnce = true;
        executeBackwardOnce = true;
        isForwardPlaybackSpeedRunning = false;
        isBackwardPlaybackSpeedRunning = false;
        hidePlaybackSpeedView();
    }

    boolean isSeekBarFocused;

    /**
     * Center key-up is consumed here and never passed to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * onPause released the player, so coming back rebuilds it from movieStreamUrl with the
     * controls hidden.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            resetPlaybackControls();
            Log.d(TAG, "onRestart exomoviesplayer: called");
            playerUpperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);

            // set button image to pause button
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            playStream(movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: exomovies player");
    }

    /**
     * Leaving the screen ends rate mode, releases the player and reports the stop to the portal on
     * a background task.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            resetPlaybackControls();
            Log.d(TAG, "onPause: called");
            releasePlayer();
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles play/pause after leaving rate mode. Pausing shows both bars, focuses play/pause and
     * stops the auto-hide chain, so the bars stay. Playing hides the upper bar and forces a new
     * auto-hide chain by clearing checkHandlerRunning first.
     */
    public void playControl() {
        try {
            resetPlaybackControls();
            if (playerInterface != null) {
                if (playerInterface.isPlaying()) {
                    if (playerInterface != null) {
                        playerInterface.pause();
                        // set button image to play button
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        // Focus moves to play/pause, so center acts on it next.
                        playPauseIcon.requestFocus();
                        dismissChannelInfoLayout = true;
                    }
                } else {
                    if (playerInterface != null) {
                        playerInterface.start();
                        // set button image to pause button
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playPauseIcon.requestFocus();
                        checkHandlerRunning = false;
                        startInfoTimerHandler();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter that lets the rest of the activity use MediaPlayerControl calls on the libVLC
     * player. Every method tolerates a missing player, returning 0 or false, or doing nothing.
     * That matters because releasePlayer clears mMediaPlayer.
     */
    private MediaController.MediaPlayerControl playerInterface = new MediaController.MediaPlayerControl() {

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            // libVLC reports the position as a fraction of the length, so it is multiplied back to
            // ms: 0.25 of 7 200 000 ms gives 1 800 000 ms. While the length is 0 this yields 0.
            try {
                if (mMediaPlayer != null) {
                    return (int) (mMediaPlayer.getPosition() * getDuration());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public int getDuration() {
            try {
                if (mMediaPlayer != null) {
                    // Length in ms, narrowed to int.
                    return (int) mMediaPlayer.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public boolean isPlaying() {

            try {
                if (mMediaPlayer != null) {
                    return mMediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void pause() {
            try {
                // Errors from pause are dropped without printing, unlike the other methods here.
                if (mMediaPlayer != null) mMediaPlayer.pause();
            } catch (Exception e) {
            }

        }

        @Override
        public void seekTo(int i) {

            // Converts ms into the fraction libVLC expects: 1 800 000 ms of 7 200 000 ms sets
            // 0.25. Exceptions are dropped silently.
            try {
                if (mMediaPlayer != null) mMediaPlayer.setPosition((float) i / (float) getDuration());
            } catch (Exception e) {
            }

        }

        @Override
        public void start() {

            try {
                if (mMediaPlayer != null) mMediaPlayer.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };


    /**
     * Sends the play log for the id and URL passed as the two parameters; errors are printed.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... param) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth(),
                        param[0], param[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends the stop log; onPause runs it.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
        protected String doInBackground(Integer... param) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }


    /**
     * Builds a new LibVLC and MediaPlayer for the URL and starts it. Any previous instance is
     * released first, so only one player holds the surface. Any failure is only printed and the
     * screen stays without video.
     */
    void playStream(String streamUrl) {
        try {
            Log.d("PlayerDebug", "inside play channel ");
            // The previous player is released first, so only one instance holds the surface.
            releasePlayer();
            // libVLC options: OpenSL ES audio output, audio time-stretching, verbose logging and
            // the android-display video output.
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--vout=android-display");
            libvlc = new LibVLC(this, options);
            // Keeps the screen on through the surface as well, in addition to the window flag set
            // in onCreate.
            holder.setKeepScreenOn(true);

            // Passes fixed identification strings to libVLC through two setUserAgent calls.
            String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";
            String XUserAgent = "Model: MAG250; Link: Ethernet";
            libvlc.setUserAgent("User-Agent", userAgent);
            libvlc.setUserAgent("X-User-Agent", XUserAgent);

            mMediaPlayer = new MediaPlayer(libvlc);
            // Player events go to MyPlayerListener: Playing triggers the resume check, and
            // EndReached releases the player.
            mMediaPlayer.setEventListener(mPlayerListener);

            // Video goes to mSurface at the snapped display size. This activity receives the
            // surface callbacks and the new-layout reports, which fill the resolution labels.
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.setWindowSize(mWidth, mHeight);
            vout.addCallback(this);
            vout.attachViews(this);

            Media m = new Media(libvlc, Uri.parse(streamUrl));
            mMediaPlayer.setMedia(m);
            // The player keeps its own reference to the media.
            m.release();
            // play starts asynchronously; the listener receives the Playing event once the stream
            // runs.
            mMediaPlayer.play();
            Log.d(TAG, "Vlc Actually Starts " + mWidth + " " + mHeight);

            controller = new MediaController(VlcNewMoviesPlayerActivity.this);
            controller.setMediaPlayer(playerInterface);
            controller.setAnchorView(mSurface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIfNextEpisodeAvailableToPlay() {

    }

    int seekTimeIs;
    private void startVlcPlayerPlease() {

    }

    /**
     * Offers to resume a saved position once per instance, since executeOnlyOncePlease lets only
     * the first Playing event act. A saved time within the length pauses playback and shows a
     * Resume/Start dialog. Without a saved row, the pause icon is shown and the controls appear
     * with auto-hide.
     */
    private void checkEitherMovieAlreadyPlayed() {

        try {
            if (executeOnlyOncePlease) {
                try {
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updatechannelName = channelName;
                if (newPlayerDB.checkExist().contains(updatechannelName))
                {
                    // The saved time is stored as a string. A value that does not parse as an int
                    // throws, is caught below and leaves executeOnlyOncePlease true, so the next
                    // Playing event tries again.
                    int channelTime = Integer.parseInt(newPlayerDB.getMovieTime(updatechannelName));
                    Log.d("PlayerDebug", "channelTime: " + channelTime + " " + playerInterface.getDuration());

                    // Example: a saved 600 000 ms with a length of 5 400 000 ms shows the dialog.
                    // While the length is still 0, any positive saved time fails this test, and
                    // because the flag is cleared below, this instance offers no dialog.
                    if (channelTime <= playerInterface.getDuration()) {
                        // Pauses before showing the dialog, so playback waits for the choice.
                        if (mMediaPlayer != null) {
                            if (playerInterface != null) {
                                playerInterface.pause();
                            }
                        }

                        // Building Dialog
                        dismissChannelInfoLayout = true;
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        final int time = channelTime;
                        final Dialog playerDialogue = new Dialog(this);
                        LayoutInflater menuInflater = getLayoutInflater();
                        View dialogLayout = menuInflater.inflate
                                (R.layout.app_player_dialog, null);
                        playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        playerDialogue.setContentView(dialogLayout);
                        try {
                            playerDialogue.getWindow().setBackgroundDrawableResource(
                                    android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Button resumeDialog = dialogLayout.findViewById(R.id.dialog_resume);
                        Button startDialog = dialogLayout.findViewById(R.id.dialog_start);
                        // The dialog is cancelable. Backing out of it leaves the player paused and
                        // keeps the saved row.
                        playerDialogue.setCancelable(true);
                        resumeDialog.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Resume starts playback first and then seeks to the saved ms
                                // through playerInterface.seekTo.
                                try {
                                    // continue from the last time...
                                    if (mMediaPlayer != null) {
                                        if (playerInterface != null) {
                                            playerInterface.start();
                                        }
                                    }
                                    playerUpperLayout.setVisibility(View.INVISIBLE);
                                    playerControlsLayout.setVisibility(View.GONE);
                                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                    startInfoTimerHandler();
                                    if (mMediaPlayer != null) {
                                        if (playerInterface != null) {
                                            playerInterface.seekTo(time);
                                        }
                                    }
                                    if (playerDialogue.isShowing()) {
                                        playerDialogue.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        startDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Start over deletes the saved row, so this title offers no resume
                                // again until a new position is saved.
                                try {
                                    // start from the begin...
                                    newPlayerDB.removeMovie(updatechannelName);
                                    if (mMediaPlayer != null) {
                                        if (playerInterface != null) {
                                            playerInterface.start();
                                        }
                                    }
                                    playerUpperLayout.setVisibility(View.INVISIBLE);
                                    playerControlsLayout.setVisibility(View.GONE);
                                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                    startInfoTimerHandler();
                                    if (playerDialogue.isShowing()) {
                                        playerDialogue.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        try {
                            playerDialogue.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    startInfoTimerHandler();
                }
                executeOnlyOncePlease = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String updatechannelName;



    /**
     * Next title on the m3u path. catIndexIs picks the list: 0 all movies, 1 favourites, 2 history
     * read in reverse, and 3 upwards category catIndexIs - 3. If a next item exists it requests
     * get_vod_info, and the response relaunches this activity.
     */
    private void playNextM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            if (catIndexIs == 0) {
                int totalItems = ChannelManager1.getAllMovies().size();
                if ((movieIndexIs + 1) < totalItems) {
                    movieIndexIs = movieIndexIs + 1;
                    nextPrevMoviesCh = ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            }
            else if (catIndexIs == 1) {
                // Favourite ids are stored as ServerName followed by the stream id. Only ids with
                // this server's prefix are kept; the prefix is cut off, and ids absent from
                // MovieChannels.vodStreamIdMap are skipped. With prefix "P", the stored id "P42"
                // looks up "42".
                currentFavHisMovies.clear();
                if (fav != null) {
                    for (String vodChaId : fav.allVodChannels()) {
                        try {
                            if (vodChaId.startsWith(Constants.ServerName)) {
                                if (MovieChannels.vodStreamIdMap.get(
                                        vodChaId.substring(Constants.ServerName.length())) != null
                                ) {
                                    currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(
                                            vodChaId.substring(Constants.ServerName.length())
                                    ));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                        if ((movieIndexIs + 1) < currentFavHisMovies.size()) {
                            movieIndexIs = movieIndexIs + 1;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }

                }
            }
            else if (catIndexIs == 2) {
                // History is read in reverse with the same prefix filter, matching
                // playPreviousM3uMoviePlease, so the indexes agree.
                currentFavHisMovies.clear();
                if (playerMoviesSeriesHistoryDB != null) {
                    Vector<String> moviesHistory = playerMoviesSeriesHistoryDB.allVodHistory();
                    for (int hisCount = moviesHistory.size() - 1; hisCount >= 0; hisCount--) {
                        String vodChaId = moviesHistory.get(hisCount);
                        if (vodChaId.startsWith(Constants.ServerName)) {
                            if (MovieChannels.vodStreamIdMap.get(vodChaId.substring(Constants.ServerName.length())) != null) {
                                currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(vodChaId.substring(Constants.ServerName.length())));
                            }
                        }
                    }

                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                        if ((movieIndexIs + 1) < currentFavHisMovies.size()) {
                            movieIndexIs = movieIndexIs + 1;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }
                }
            }
            else {
                // Category lists start at catIndexIs 3, so catIndexIs 5 reads movieCategories
                // index 2.
                MovieCategory movieCategory = ChannelManager1.movieCategories.get(catIndexIs - 3);
                if (movieCategory != null && !movieCategory.getChannels().isEmpty()) {
                    int totalItems = movieCategory.getChannels().size();
                    Log.d(TAG, "playNextMoviePlease: "
                            + movieIndexIs + " " + totalItems);
                    if ((movieIndexIs + 1) < totalItems) {
                        movieIndexIs = movieIndexIs + 1;
                        nextPrevMoviesCh = movieCategory.getChannels().get(movieIndexIs);
                    }
                }
            }

            // paramHash must be filled before getVodInfoVolley, because the request reads it in
            // getParams.
            if (nextPrevMoviesCh != null) {
                paramHash = new HashMap<String, String>();
                paramHash.clear();
                //Add parameters
                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);
                paramHash.put("action", "get_vod_info");
                paramHash.put("vod_id", nextPrevMoviesCh.getStreamId());
                getVodInfoVolley(NEXT_MOVIE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous title on the m3u path. It builds the same lists as playNextM3uMoviePlease and steps
     * movieIndexIs down; at index 0 nothing is requested.
     */
    private void playPreviousM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            if (catIndexIs == 0) {
                Log.d(TAG, "playNextMoviePlease: "
                        + movieIndexIs);
                if ((movieIndexIs - 1) >= 0) {
                    movieIndexIs = movieIndexIs - 1;
                    nextPrevMoviesCh =
                            ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            } else if (catIndexIs == 1) {
                if (fav != null) {
                    currentFavHisMovies.clear();
                    for (String vodChaId : fav.allVodChannels()) {
                        try {
                            if (vodChaId.startsWith(Constants.ServerName)) {
                                if (MovieChannels.vodStreamIdMap.get(
                                        vodChaId.substring(Constants.ServerName.length())) != null) {
                                    currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(
                                            vodChaId.substring(Constants.ServerName.length())
                                    ));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                        if ((movieIndexIs - 1) >= 0) {
                            movieIndexIs = movieIndexIs - 1;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }

                }
            }
             else if (catIndexIs == 2) {
                 if (playerMoviesSeriesHistoryDB != null) {
                     currentFavHisMovies.clear();
                     Vector<String> moviesHistory = playerMoviesSeriesHistoryDB.allVodHistory();
                     for (int hisCount = moviesHistory.size() - 1; hisCount >= 0; hisCount--) {
                         String vodChaId = moviesHistory.get(hisCount);
                         if (vodChaId.startsWith(Constants.ServerName)) {
                             if (MovieChannels.vodStreamIdMap.get(vodChaId.substring(Constants.ServerName.length())) != null) {
                                 currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(vodChaId.substring(Constants.ServerName.length())));
                             }
                         }
                     }

                     if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                         if ((movieIndexIs - 1) >= 0) {
                             movieIndexIs = movieIndexIs - 1;
                             nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                         }
                     }
                 }
             }
             else {
                MovieCategory movieCategory =
                        ChannelManager1.movieCategories.get(catIndexIs - 3);
                if (movieCategory != null && !movieCategory.getChannels().isEmpty()) {
                    if ((movieIndexIs - 1) >= 0) {
                        movieIndexIs = movieIndexIs - 1;
                        nextPrevMoviesCh =
                                movieCategory.getChannels().get(movieIndexIs);
                    }
                }
            }

            if (nextPrevMoviesCh != null) {
                paramHash = new HashMap<String, String>();
                paramHash.clear();
                //Add parameters
                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);
                paramHash.put("action", "get_vod_info");
                paramHash.put("vod_id", nextPrevMoviesCh.getStreamId());
                getVodInfoVolley(PREVIOUS_MOVIE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a form-encoded get_vod_info request and opens the returned title. A new RequestQueue
     * is created on every call and stopped once answered.
     */
    private void getVodInfoVolley(final String sFromWhere) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.vodInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both listeners stop the one-off queue as soon as an answer arrives.
                        queue.stop();
                        try {
                            // Absent image, genre, plot or release date become "n/a". Absent
                            // movie_data fields throw instead, are caught, and nothing opens.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject1 = jsonObject.getJSONObject("info");
                            String movieImage;
                            String genre;
                            String plot;
                            String releaseDate;
                            if (jsonObject1.has("movie_image")) {
                                movieImage = jsonObject1.getString("movie_image");
                            } else {
                                movieImage = "n/a";
                            }

                            if (jsonObject1.has("genre")) {
                                genre = jsonObject1.getString("genre");
                            } else {
                                genre = "n/a";
                            }

                            if (jsonObject1.has("plot")) {
                                plot = jsonObject1.getString("plot");
                            } else {
                                plot = "n/a";
                            }

                            if (jsonObject1.has("releasedate")) {
                                releaseDate = jsonObject1.getString("releasedate");
                            } else {
                                releaseDate = "n/a";
                            }

                            JSONObject movie_data = jsonObject.getJSONObject("movie_data");
                            // stream_id becomes the new instance's streamId, so favourites and
                            // history on the next title use it.
                            String streamIdIs = movie_data.getString("stream_id");
                            String nameIs = movie_data.getString("name");
                            String containerExtn = movie_data.getString("container_extension");
                            // The play URL joins ServerName, "/movie/", user name, password,
                            // stream id and extension; stream_id 42 with extension mkv ends in
                            // "/42.mkv".
                            String movieNewUrlIs = Constants.ServerName + "/movie/"
                                    + userName + "/" + passWord + "/" + streamIdIs + "."
                                    + containerExtn;

                            // The release date goes to the new instance as its year extra.
                            openM3uPlayer(movieNewUrlIs, plot,
                                    movieImage, nameIs,
                                    sFromWhere, streamIdIs,
                                    genre, releaseDate);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        queue.stop();
                        Log.d(TAG, "Volley error : " + error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // When this returns null, Volley sends no form body.
                if (paramHash == null)
                    return null;

                // Copies paramHash when Volley asks for the body, so the values are those the
                // field holds at send time.
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        queue.add(postRequest);
    }

    /**
     * Title chosen by the last next/previous press on the m3u path; null means there was nowhere
     * to move.
     */
    MovieChannels nextPrevMoviesCh;
    /**
     * Scratch list rebuilt from favourites or history on every press.
     */
    Vector<MovieChannels> currentFavHisMovies = new Vector<>();

    /**
     * m3u counterpart of openPlayer. It records the current streamId in history, relaunches with
     * the "m3uplay" portal and all m3u extras, and finishes.
     */
    protected void openM3uPlayer(String mUrl, String mDescritpion,
                                 String logoUrl, String mName, String sFrom,
                                 String streamIdIs, String genreIs, String dateIs) {
        try {
            addM3uMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, VlcNewMoviesPlayerActivity.class);
        intent.putExtra("url", mUrl);
        intent.putExtra("name", mName);
        intent.putExtra("description", mDescritpion);
        intent.putExtra("orgName", mName);
        intent.putExtra("logo", logoUrl);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndexIs);
        intent.putExtra("catIndex", catIndexIs);
        intent.putExtra("sFocus", sFrom);
        intent.putExtra("streamId", streamIdIs);
        intent.putExtra("mGenre", genreIs);
        intent.putExtra("mYear", dateIs);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);
        finish();
    }

    PlayerFavoriteDB fav = null;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;

    /**
     * The history key is ServerName + streamId, added only when not yet present.
     */
    private void addM3uMovieToHistory() {
        try {
            if (playerMoviesSeriesHistoryDB != null) {
                if (!playerMoviesSeriesHistoryDB.allVodHistory().contains
                        (Constants.ServerName + streamId)) {
                    playerMoviesSeriesHistoryDB.addVodHistory(
                            Constants.ServerName + streamId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the heart icon and isFavouriteOrNot from PlayerFavoriteDB, using the key ServerName +
     * streamId.
     */
    private void setM3uFavouritePlease() {
        if (fav != null) {
            if (fav.allVodChannels().contains
                    (Constants.ServerName + streamId)) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Toggles the m3u favourite under the same key, using isFavouriteOrNot as the current state,
     * just as the stalker path does.
     */
    private void manageM3uFavouritePlease() {
        try {
            if (isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {
                if (fav != null) {
                    isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                    fav.addVodChannel(Constants.ServerName + streamId);
                    playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (fav != null) {
                        isFavouriteOrNot = getResources().getString(R.string.add_fav);
                        fav.removeVodChannel(Constants.ServerName + streamId);
                        playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Vector<Integer> aspectRatioSizes = new Vector<>();

    private void addAllAvailableSizesToAspectRation() {
        try {
            aspectRatioSizes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Vector<VlcAspectRatio> aspectRatiosList = new Vector<>();

    /**
     * Lists four fixed ratios, rebuilt each time the dialog opens, and applies the chosen text,
     * for example "16:9", with setAspectRatio. Picking an entry leaves the dialog open. Without a
     * player nothing opens.
     */
    public void showAspectRatioDialog() {
        try {
            if (aspectRatiosList != null && mMediaPlayer != null) {
                aspectRatiosList.clear();
                aspectRatiosList.add(new VlcAspectRatio("16:9"));
                aspectRatiosList.add(new VlcAspectRatio("16:10"));
                aspectRatiosList.add(new VlcAspectRatio("4:3"));
                aspectRatiosList.add(new VlcAspectRatio("5:4"));

                final Dialog seriesEpDialog = new Dialog(this);
                LayoutInflater menuInflater = getLayoutInflater();
                View dialogLayout = menuInflater.inflate(R.layout.aspect_ratio_listview, null);
                ListView epListView = dialogLayout.findViewById(R.id.series_ep_listview);

                seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seriesEpDialog.setContentView(dialogLayout);
                try {
                    seriesEpDialog.getWindow().setBackgroundDrawableResource(
                            android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VlcAspectRatioAdapter adapter =
                        new VlcAspectRatioAdapter(aspectRatiosList, this);
                epListView.setAdapter(adapter);

                epListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setAspectRatio
                                        (aspectRatiosList.get(position).getSizeName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                seriesEpDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by saveMovieLastTime and onDestroy; the progress, clock and download callbacks check it
     * to stop.
     */
    boolean destroying;

    @Override
    public void onDestroy() {
        // holder is cleared before the player is released.
        holder = null;
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * The libvlc null check makes repeated calls harmless: onPause, onDestroy, EndReached and
     * playStream can all call this. The order is stop, then detach the video views, then release
     * the MediaPlayer and LibVLC. mMediaPlayer is cleared, so nothing uses the released player.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
        libvlc.release();
        libvlc = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    boolean setAspectRatioFirstTime;
    Vector<Subtitle> subTitleTrackArrayList = new Vector<>();
    Vector<AudioTrack> audioTrackList = new Vector<>();

    /**
     * Lists the subtitle tracks libVLC reports and applies the chosen one by its track id, not by
     * its list position. Without a player or tracks, an empty list still opens and nothing can be
     * chosen from it.
     */
    public void showSubtitleDialog() {

        try {
            if (mMediaPlayer != null) {
                subTitleTrackArrayList.clear();
                // A null track array leaves the list empty.
                MediaPlayer.TrackDescription[] trackDescriptions = mMediaPlayer.getSpuTracks();
                if (trackDescriptions != null) {
                    for (int i = 0; i < trackDescriptions.length; i++) {
                        MediaPlayer.TrackDescription trackDescription = trackDescriptions[i];
                        Log.d(TAG, "playChannel: " + trackDescription.id + " " +
                                trackDescription.name);
                        subTitleTrackArrayList.add(new Subtitle(
                                trackDescription.id,
                                trackDescription.name
                        ));
                    }
                    Log.d(TAG, "showSubtitleDialog: " + mMediaPlayer.getSpuTracksCount());
                    Log.d(TAG, "showSubtitleDialog: " + mMediaPlayer.getSpuTrack());
                }
            }

            final Dialog seriesEpDialog = new Dialog(VlcNewMoviesPlayerActivity.this);
            LayoutInflater menuInflater = getLayoutInflater();
            View dialogLayout = menuInflater.inflate(R.layout.subtitle_listview, null);
            ListView epListView = dialogLayout.findViewById(R.id.series_ep_listview);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SubtitleAdapter adapter =
                    new SubtitleAdapter(subTitleTrackArrayList, VlcNewMoviesPlayerActivity.this);
            epListView.setAdapter(adapter);

            epListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!subTitleTrackArrayList.isEmpty()) {
                            if (mMediaPlayer != null) {
                                int subIdIs = subTitleTrackArrayList.get(position).getSubId();
                                mMediaPlayer.setSpuTrack(subIdIs);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    seriesEpDialog.cancel();
                }
            });

            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for audio tracks, applying the chosen track id with setAudioTrack.
     */
    public void showAudioTrackDialog() {

        try {
            if (mMediaPlayer != null) {
                audioTrackList.clear();
                MediaPlayer.TrackDescription[] trackDescriptions = mMediaPlayer.getAudioTracks();
                if (trackDescriptions != null) {
                    for (int i = 0; i < trackDescriptions.length; i++) {
                        MediaPlayer.TrackDescription trackDescription = trackDescriptions[i];
                        audioTrackList.add(new AudioTrack(
                                trackDescription.id,
                                trackDescription.name
                        ));
                    }
                    Log.d(TAG, "showAudioTrackDialog: " + mMediaPlayer.getAudioTracksCount());
                    Log.d(TAG, "showAudioTrackDialog: " + mMediaPlayer.getAudioTrack());
                }
            }

            final Dialog seriesEpDialog = new Dialog(VlcNewMoviesPlayerActivity.this);
            LayoutInflater menuInflater = getLayoutInflater();
            View dialogLayout = menuInflater.inflate(R.layout.audio_track_listview, null);
            ListView epListView = dialogLayout.findViewById(R.id.series_ep_listview);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AudioTrackAdapter adapter =
                    new AudioTrackAdapter(audioTrackList, VlcNewMoviesPlayerActivity.this);
            epListView.setAdapter(adapter);

            epListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (!audioTrackList.isEmpty()) {
                            if (mMediaPlayer != null) {
                                int audioIdIs = audioTrackList.get(position).getAudioId();
                                mMediaPlayer.setAudioTrack(audioIdIs);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    seriesEpDialog.cancel();
                }
            });

            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so all instances share them; each onCreate overwrites them with the snapped display
     * size.
     */
    static int displayWidth, displayHeight;
    public int mWidth, mHeight;

    /**
     * Reacts to libVLC player events. As an inner class it calls the activity's methods directly;
     * the weak reference only supplies the toast context.
     */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VlcNewMoviesPlayerActivity> mOwner;

        public MyPlayerListener(VlcNewMoviesPlayerActivity owner) {
            mOwner = new WeakReference<VlcNewMoviesPlayerActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Null once the activity has been collected; only the error toast uses it.
            VlcNewMoviesPlayerActivity player = mOwner.get();

            switch (event.type) {
                case MediaPlayer.Event.Opening:
                    Log.d(TAG, "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "onEvent: Bufferig");
                    break;
                // Every Playing event calls the resume check; the check itself acts only on the
                // first one.
                case MediaPlayer.Event.Playing:
                    try {
                        checkEitherMovieAlreadyPlayed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");

                    // The player is released at the end. onRestart or a next/previous press builds
                    // a new one.
                    releasePlayer();

                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "onEvent: error");
                    // Shown for any playback error; the player is kept.
                    Toast toast = Toast.makeText(player, "This stream is currently offline. It will be back soon.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves the play URL of a Viva episode on a worker thread, with the same login and single
     * 403 retry as AsyncTuneRunnable. It then plays the URL in this activity through
     * asyncTune(String).
     */
    class VivaAsyncTuneRunnable implements Runnable {
        boolean canceled;
        String streamUrl;
        Context context;
        String episodeId;
        String seriesNumber;

        public VivaAsyncTuneRunnable(Context c, String episodeId, String seriesNumber) {
            this.context = c;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        public void Cancel() {
            canceled = true;
        }

        public void run() {
            streamUrl = "";
            int retry = 0;
            do {
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), token, context);
                    //if auth failed try login with username / password
                    if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(), token,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            result = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                    StalkerThread.getHost(), token, context);
                            if (result != 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (result != 0) {
                        break;
                    }
                }

                // The episode path is "/media/file_<episodeId>.mpg", with the series number sent
                // as the command.
                String temp = "/media/file_" + episodeId + ".mpg";
                String tempCmd = seriesNumber;
                Log.d(TAG, "run: " + temp + " " + tempCmd);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), temp, tempCmd, "");
                if (StalkerProtocol.getLastError() == 403) {
                    if (++retry < 2) {
                        retry = 1;
                    } else {
                        retry = 0;
                    }
                } else {
                    retry = 0;
                }
            } while (retry != 0 && !canceled);
            if (canceled)
                return;
            runOnUiThread(new Runnable() {
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * Latest custom-protocol tune, kept so the next press can cancel it.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Cleared once checkEitherMovieAlreadyPlayed has handled the first Playing event.
     */
    boolean executeOnlyOncePlease;
    /**
     * Resume-position store, static so all instances share one.
     */
    static NewPlayerDB newPlayerDB;
    /**
     * False after setDefaultValuesPlease; while true, series titles ignore left/right steps.
     */
    boolean gridFocusOrNot;
    boolean isAscendingOrder;
    /**
     * Position in the Viva episode list and the season number, both from the extras.
     */
    int episodePos, seasonNumberIs;
    /**
     * Title from "orgName", reused as the resume key for episodes.
     */
    String orgVodNameIs;

    /**
     * Previous Viva episode. In ascending order it steps episodePos down, otherwise up, and then
     * has TVSerialDownloader fetch the target episode's file id. episodePos changes before the
     * bounds check, so a press past either end moves it out of range without playing, and the next
     * press the other way brings it back to the edge episode.
     */
    private void playVivaPreviousProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> vodFileList1 = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList1 != null && !vodFileList1.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " "
                                    + vodFileList1.size());
                            episodePos = episodePos - 1;

                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " +
                                    vodFileList1.size());
                            if (episodePos >= 0) {
                                if (catIdIs != null) {
                                    new TVSerialDownloader(this, catIdIs,
                                            channelIdIs,
                                            vodFileList1.get(episodePos).season_id,
                                            vodFileList1.get(episodePos).id,
                                            vodFileList1.get(episodePos).series_number)
                                            .execute();
                                }
                            }
                        }
                    } else {
                        List<VodFile> vodFileList1 = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList1 != null && !vodFileList1.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " "
                                    + vodFileList1.size());
                            episodePos = episodePos + 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " +
                                    vodFileList1.size());
                            if (episodePos < vodFileList1.size()) {
                                if (catIdIs != null) {
                                    new TVSerialDownloader(this, catIdIs,
                                            channelIdIs,
                                            vodFileList1.get(episodePos).season_id,
                                            vodFileList1.get(episodePos).id,
                                            vodFileList1.get(episodePos).series_number)
                                            .execute();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next Viva episode, the mirror of playVivaPreviousProgramPlease. It needs catIdIs from the
     * "vivaCatId" extra.
     */
    private void playVivaNextProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> vodFileList1 = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList1 != null && !vodFileList1.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " "
                                    + vodFileList1.size());
                            episodePos = episodePos + 1;

                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " +
                                    vodFileList1.size());
                            if (episodePos < vodFileList1.size()) {
                                if (catIdIs != null) {
                                    new TVSerialDownloader(this, catIdIs,
                                            channelIdIs,
                                            vodFileList1.get(episodePos).season_id,
                                            vodFileList1.get(episodePos).id,
                                            vodFileList1.get(episodePos).series_number)
                                            .execute();
                                }
                            }
                        }
                    } else {
                        List<VodFile> vodFileList1 = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList1 != null && !vodFileList1.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " "
                                    + vodFileList1.size());
                            episodePos = episodePos - 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " +
                                    vodFileList1.size());
                            if (episodePos >= 0) {
                                if (catIdIs != null) {
                                    new TVSerialDownloader(this, catIdIs,
                                            channelIdIs,
                                            vodFileList1.get(episodePos).season_id,
                                            vodFileList1.get(episodePos).id,
                                            vodFileList1.get(episodePos).series_number)
                                            .execute();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From the "vivaCatId" and "vivaChId" extras.
     */
    String catIdIs;
    int channelIdIs;

    /**
     * Looks up an episode's file id with getPlayerVodFiles in the background, logging in first
     * when needed and retrying once on a 403. When an id comes back, it starts
     * VivaAsyncTuneRunnable on a new thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        boolean canceled;
        Context context;
        String catId;
        int chId;
        String seasonId;
        String episodeId;
        String Id = "";
        String epNoIs;

        public TVSerialDownloader(Context c,
                                  String catId, int chId,
                                  String seasonId, String episodeId, String epNoIs) {
            this.context = c;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;
        }

        public void Cancel() {
            canceled = true;
        }

        protected String doInBackground(String... param) {
            int retry = 0;
            do {
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());
                    StalkerThread.setAuth(token);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), token, context);
                    //if auth failed try login with username / password
                    if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            result = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                    StalkerThread.getHost(), token, context);
                            if (result != 0) {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (result != 0) {
                        break;
                    }
                }

                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " "
                        + episodeId);
                // Reset before each attempt, so a failed retry does not keep an older id.
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth(), catId, chId,
                        1, seasonId, episodeId);
                if (StalkerProtocol.getLastError() == 403) {
                    if (++retry < 2) {
                        retry = 1;
                    } else retry = 0;
                } else retry = 0;
            } while (retry != 0 && !canceled);
            if (canceled) return null;
            // A null or empty id ends the task quietly, and nothing plays.
            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);

                VivaAsyncTuneRunnable vivaAsyncTuneRunnable =
                        new VivaAsyncTuneRunnable
                        (VlcNewMoviesPlayerActivity.this, Id, epNoIs);
                Thread tune = new Thread(vivaAsyncTuneRunnable);
                // The tune thread is started from the task's background thread, not from the main
                // thread.
                tune.start();
            }
            return null;
        }
    }

    /**
     * Plays a Viva episode URL in place. A nonzero last error stops it. The show's name becomes
     * channelName, so the resume point is stored under the show rather than under the episode.
     */
    public void asyncTune(String url) {
        int error_code = StalkerProtocol.getLastError();
        if (error_code != 0) return;
        if (url != null && !url.isEmpty()) {
            channelName = orgVodNameIs;
            // Kept, so onRestart plays this episode again.
            movieStreamUrl = url;
            playStream(url);
        }
    }

    /**
     * Builds a series temporary URL in the background from the command and the episode number,
     * which are the two parameters, then plays it on the main thread.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "";

        protected String doInBackground(String... params) {
            seriesEpNo = "";
            try {
                String streamUrlIs = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], "");
                // Written on the worker thread and read in onPostExecute on the main thread;
                // onRestart also replays it.
                movieStreamUrl = streamUrlIs;
                seriesEpNo = params[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            try {
                // Show, season name and episode number are joined with no separator: "Show", "S1"
                // and "3" give "ShowS13".
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Episode list adapter that shows each episode's number and reuses row views through
     * ViewHolder tags.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {
        Context myContext;
        LayoutInflater inflater;
        Vector<EpisodeChannels> newList;

        public MyM3uAdapter(Context context, int resource, Vector<EpisodeChannels> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(myContext);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is none to reuse; the text is rebound on every
            // call.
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
     * Uses the same row layout for plain strings, showing each string as it is.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyStalkerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            myContext = context;
            newList = objects;
            inflater = LayoutInflater.from(myContext);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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

    String cmd = "";

    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";

    /**
     * Values of the "sFocus" extra; onCreate gives focus back to the icon that started the
     * relaunch.
     */
    public static String PREVIOUS_MOVIE = "previousmovie";
    public static String NEXT_MOVIE = "nextmovie";

    List<String> series = new ArrayList<>();
    String seasonNameNumberIs;
    /**
     * Copied from Constants in onCreate and used in m3u play URLs.
     */
    String userName, passWord;
    String logoUrlIs = "";

    /**
     * Read from ChannelManager once in onCreate. Next/previous only change ChannelManager, so
     * these keep describing the title being played.
     */
    VodChannel vodChannel;
    VodCategory vodCat;

    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;

    String streamId;
    String movieGenre;
    String movieYear;
    /**
     * From R.bool.isTablet; it gates hideActionBar.
     */
    boolean tabletSize;
}
