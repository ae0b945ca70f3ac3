package com.rallerel.lawahdtvhop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.rallerel.lawahdtvhop.Adapter.ChannelCustomArrayAdapter2;
import com.rallerel.lawahdtvhop.Adapter.ChannelsOneAdapter;
import com.rallerel.lawahdtvhop.Adapter.EpgArrayAdapter;
import com.rallerel.lawahdtvhop.Databases.PlayerFavoriteDB;
import com.rallerel.lawahdtvhop.Models.LiveCategory;
import com.rallerel.lawahdtvhop.Models.LiveChannels;
import com.rallerel.lawahdtvhop.Models.M3uShortEpg;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity holding all screen state in fields shared by the list listeners, Runnables and Volley
 * callbacks. These all run on the main thread except the redirect lookup inside AsyncTuneRunnable.
 */
public class XExoPlayerM3UActivity extends AppCompatActivity {
    /**
     * List positions in currentChannels still waiting for a short-EPG request. It is static, so it
     * outlives the activity; both chunk loaders clear and refill it, and each finished request
     * polls the next index, so a refill also redirects a chain that is already running.
     */
    public static Queue<Integer> m3uTvEpgChannels = new LinkedList<>();
    /**
     * Favourites store, created by the first onCreate and kept for later instances because the
     * field is static. Entries are Constants.ServerName followed by a channel name.
     */
    static PlayerFavoriteDB fav = null;
    /**
     * Screen size in pixels, written and logged in onCreate after snapping values near 1920/1280
     * and 1080/720 to those sizes. Static, so the last instance to start sets them.
     */
    static int displayWidth;
    static int  displayHeight;
    public static String TODAY_DATE_FORMAT = "yyyy-MM-dd";
    public static String EPG_TIME_FORMAT = "HH:mm";
    JSONParser jParser = new JSONParser();
    int indexIs;
    RelativeLayout catListLayout, chanListLayout;
    ListView catsList, chanList;
    /**
     * Channels shown in chanList. channelsOneAdapter wraps this same Vector, so code changes it in
     * place and then calls notifyDataSetChanged instead of binding a new list.
     */
    Vector<LiveChannels> currentChannels = new Vector<>();
    /**
     * Used only for the delayed auto-retry after a player error; playChannel removes any pending
     * replayRunnable, so a manual tune cancels a scheduled retry.
     */
    Handler reconnectHandler = new Handler();
    /**
     * Re-tunes whatever playingChannel holds at the moment it runs.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    /**
     * Channel last passed to playChannel. Besides being the channel on screen, its channelMap is
     * what turns stored favourite names back into channel objects.
     */
    LiveChannels playingChannel;
    String sUserName, sPassword;
    LinearLayout For_Back_Layout;
    TextView forwardTimeTV;
    ChannelsOneAdapter channelsOneAdapter;
    ImageView sampleImg;
    TextView chanCategory, chanFullCategory, channelsCountTv, channelsQuality, currentChannelText, currentChannelProgram, currentChannelDesc, curProgDateTime;
    TextView channelFullProgram, channelNextFullProgram, channelFullText, nextProgDateTime, channelFullEpgProgram, channelFullEpgProgramDesc;
    TextView channelResolutionTv;
    ImageView channelFullLogo;
    LinearLayout channelFullEpgLayout;
    TextView numberView, numberViewSurface, curProgramDuration;
    ImageView timeShiftLogoImg, timeShiftLogo;
    View channelInfo;
    /**
     * Null until the first playStream and again after every releasePlayer; playStream creates a
     * new player when it finds null.
     */
    private SimpleExoPlayer mExoPlayer;
    private DefaultTrackSelector mTrackSelector;
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private boolean mTracksReady = false;
    /**
     * When true, playStream shows the videoViewRL overlay before each tune, and the ready state or
     * first frame hides it again; onCreate sets it false.
     */
    boolean isZappingBlack = false;
    private int playerRetryCount;
    boolean destroying;
    TextView vodDateTv;
    SurfaceView surfaceView;
    boolean authenticateAdult = true;
    /**
     * totalCategoryItems is the size of the last category loaded by catInfoTimer and feeds the "(n
     * / total)" counter; retryPlayer is reset to 0 on each first rendered frame and logged on
     * errors.
     */
    int clickedChannelIndex, totalCategoryItems, retryPlayer;
    boolean goTofullScreenByKeyPad = false;
    AlertDialog downDialog;
    boolean isErrorOccured, isShowingNumber;
    /**
     * Which seek direction is being previewed. Pressing one direction clears the other flag and
     * counter, so only one direction is applied when the preview times out.
     */
    boolean isBackward, isForward;
    boolean favoriteClicked = false;
    /**
     * Seek preview counter in whole seconds, growing by 10 per right press; backwardTime below
     * falls by 10 per left press. channelVodPlayerInfoTimer scales the active one to milliseconds,
     * seeks, and resets both to 0.
     */
    int forwardTime = 0;
    String videoResolutionIs;
    /**
     * Position of the playing channel in currentChannels, -1 before any tune. playNextChannel and
     * playPrevChannel recompute it from the list, and exitFullscreen selects that row again.
     */
    int backwardTime = 0,playingChannelIndex = -1;
    /**
     * progressBar shows the current program's EPG progress in the small info area; progressBar2 in
     * the fullscreen banner shows either EPG progress or the playback position. Both run from 0 to
     * 100.
     */
    private SeekBar progressBar, progressBar2;
    private Utilities utils;
    /**
     * Stop flags for catInfoTimer and channelVodPlayerInfoTimer: once set, the timer no longer
     * reposts itself. Each is cleared when its timer is started again.
     */
    boolean dismissCatInfoLayout, dismissChannelsVodPlayerInfoLayout;
    /**
     * SystemClock.uptimeMillis() stamps of the last time each overlay was shown or extended; the
     * matching timer hides the overlay once enough time has passed since its stamp.
     */
    long lastShowing, lastCatShowing, lastChannelsVodPlayerShowing, lastShowingNumber;
    /**
     * Length of the current EPG program in milliseconds, written by the progress methods and shown
     * in minutes in curProgramDuration.
     */
    long curProgramDurationIs;
    RelativeLayout videoViewRL, mainBack;

    /**
     * Calendar handed to M3uShortEpg.fromJSON; every EPG loader replaces it with a fresh instance
     * before sending its request.
     */
    Calendar genCalendar;
    /**
     * Builds the screen in a fixed order: views and formatters first, then list listeners, then
     * the category adapter and the first tune. The EPG formatters are created only on API 26 and
     * up, and every EPG loader depends on them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_exo_player_m3_u);
        /*set background image to main layout*/
        try {
            /* Main Background Image... */
            mainBack = findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously; while it loads, and if it fails, the
            // plain setting colour is painted instead.
            Glide.with(this).load(R.drawable.channel_list_background1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
        catch (Exception e){
            // mainBack is assigned before Glide is called, so this fallback has a view to paint
            // when the load setup throws.
            mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Keeps the display awake during playback and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar
        getWindow().getDecorView().setSystemUiVisibility(8);

        // getActionBar returns the platform action bar, which can be null under an AppCompat
        // theme; hideActionBar then runs the shared helper in HomeActivity as well.
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.hide();

        hideActionBar();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("XExoPlayerM3UActivity", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The raw height is snapped to a standard size. Example: 1200 becomes 1080 and 700 becomes
        // 720; values outside both ranges are kept as read.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d("XExoPlayerM3UActivity", "Height: "+ displayHeight);
        if(displayHeight > 1000 && displayHeight < 1400)
            displayHeight =  1080;
        else if(displayHeight > 650 && displayHeight < 800)
            displayHeight = 720;
        displayWidth  = wm.getDefaultDisplay().getWidth();
        Log.d("XExoPlayerM3UActivity", "Width: "+ displayWidth);
        // Width is snapped the same way. Example: 1900 becomes 1920 and 1300 becomes 1280.
        if(displayWidth > 1850 && displayWidth < 2000)
            displayWidth =  1920;
        else if(displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;


        /*short epg views...*/
        shortEPGListView = findViewById(R.id.short_epg);
        // The short EPG list is bound to shortEpgList; the EPG loaders clear and refill that
        // Vector and then notify this adapter.
        epgArrayAdapter = new EpgArrayAdapter(shortEpgList, this);
        shortEPGListView.setAdapter(epgArrayAdapter);
        // Made unfocusable so D-pad focus stays on the category and channel lists.
        shortEPGListView.setFocusable(false);
        /*Auto hide numeric view...*/
        new Handler().postDelayed(numericTimer, 2000);
        // These two views show digits typed for a channel number; numericTimer, first posted 2 s
        // after creation, hides them and tunes once typing stops.
        numberView = findViewById(R.id.channel_numberview);
        numberViewSurface = findViewById(R.id.numberviewsurface);
        currentChannelText = findViewById(R.id.viewing_channel_text);
        /*filter and favorite views...*/
        channelsCountTv = findViewById(R.id.channels_count);
        timeShiftLogoImg = findViewById(R.id.timeshift_clock_img);
        /*Channel Info layout...*/
        channelInfo = findViewById(R.id.channel_info_layout);
        // Views of the fullscreen channel banner: logo, name, current and next program, times and
        // descriptions, filled by playChannel and getPlayedChannelShortEpg.
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullText = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        chanCategory = findViewById(R.id.channels_category);
        chanFullCategory = findViewById(R.id.channels_full_category);
        channelsQuality = findViewById(R.id.channels_quality);
        channelFullEpgProgram = findViewById(R.id.channel_full_epg_cur_program);/*EPG...*/
        channelFullEpgProgramDesc = findViewById(R.id.channel_full_epg_cur_program_desc);
        currentChannelProgram = findViewById(R.id.viewing_channel_program);/*EPG...*/
        currentChannelDesc = findViewById(R.id.viewing_channel_desc);/*EPG...*/
        curProgDateTime = findViewById(R.id.current_program_date_time);/*EPG...*/
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);/*EPG...*/
        nextProgDateTime = findViewById(R.id.next_program_date_time);/*EPG...*/
        curProgramDuration = findViewById(R.id.cur_prog_duration);/*EPG Duration...*/
        channelFullEpgLayout = findViewById(R.id.channel_full_epg_layout);/*Epg Layout...*/
        // The full EPG part of the banner starts hidden and appears only through the info key.
        channelFullEpgLayout.setVisibility(View.GONE);/*First GONE...*/

        // Both bars take values from 0 to 100, and the progress methods feed them results of
        // utils.getProgressPercentage.
        progressBar = findViewById(R.id.progressBar);/*progressbar...*/
        progressBar.setProgress(0);// Set Progress Percentage
        progressBar.setMax(100);
        progressBar2 = findViewById(R.id.progressBar2);/*progressbar2...*/
        progressBar2.setProgress(0);// Set Progress Percentage
        progressBar2.setMax(100);
        utils = new Utilities();

        // Seek preview state starts empty with its layout hidden; timerNumber skips its
        // playback-position update while that layout is visible.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        forwardTimeTV = findViewById(R.id.sec_forward);
        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);

        try {


            authenticateAdult = true;/*First Time True always ask password...*/
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            playerRetryCount =1;
            isInCatchup = false;
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;

            /*Favorite load...*/
            favoriteClicked = false;
            isInFront = true;
            if (fav == null) {
                fav = new PlayerFavoriteDB(this);
            }
            // Rebuilds ChannelManager1.favChannelsNamesList without refreshing any adapter. No
            // channel has been tuned yet, so playingChannel is null, each entry's lookup throws
            // inside the per-entry catch, and the names list stays empty until a later call.
            updateFavouriteChNameList("no");
            surfaceView = findViewById(R.id.surfaceView);
            Log.d("XExoPlayerM3UActivity", "onCreate: "+ displayWidth*9/16);
            // The surface starts unfocusable so D-pad focus stays on the lists; enterFullscreen
            // makes it focusable, and clicking it toggles between the two layouts.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });


            catsList = findViewById(R.id.cat_list);
            chanList = findViewById(R.id.chan_list);
            catListLayout = findViewById(R.id.cat_list_layout);
            chanListLayout = findViewById(R.id.chan_list_layout);

            sampleImg = findViewById(R.id.sample_img);
            channelResolutionTv = findViewById(R.id.channel_resolution);
            timeShiftLogo = findViewById(R.id.timeshift_logo);
            videoViewRL = findViewById(R.id.video_view_rl);
            isZappingBlack = false;

            try {
                vodDateTv = findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdfClock = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                vodDateTv.setText(sdfClock.format(calendar.getTime())+" | "+ sdfDate.format(calendar.getTime()));

                new Handler().postDelayed(setDateTime, 20000);/*The Runnable with "Post Delayed" Starts Here*/
            } catch (Exception e) {
                e.printStackTrace();
            }


            /*.................time zone....................*/

            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
                // Times from the server are converted by M3uShortEpg.fromJSON from the zone in
                // Constants.timeZoneIs to the device zone using these formatters. Below API 26 all
                // of them stay null, and every EPG loader then throws on its first format call and
                // ends in its catch before any request is sent.
                todayDateFormat = new SimpleDateFormat(TODAY_DATE_FORMAT);
                todayCurrentTimeFormat = new SimpleDateFormat(EPG_TIME_FORMAT);
                euZoneId = ZoneId.of(Constants.timeZoneIs);
                homeZoneId = ZoneId.of(TimeZone.getDefault().getID());
                finalFormatter = DateTimeFormatter.ofPattern(EPG_TIME_FORMAT);
                formatterTodayDate = DateTimeFormatter.ofPattern(TODAY_DATE_FORMAT);
                Log.d("XExoPlayerM3UActivity", "onCreate: "+ euZoneId + " " + homeZoneId);
            }


            // Right on the category list moves focus to the first channel and slides the category
            // panel away; returning false lets the list handle the key as well.
            catsList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                Log.d("XExoPlayerM3UActivity", "onKey: calls");
                                chanList.setSelection(0);
                                chanList.requestFocus();
                                catListLayout.setVisibility(View.GONE);
                                Animation chanZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                chanListLayout.startAnimation(chanZoomIn);
                                Animation catZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                catListLayout.startAnimation(catZoomIn);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });

            // Right on a channel opens the catch-up listings for the highlighted row; down
            // prefetches the EPG of the row below. The listener returns false in every case, so
            // the list still moves its selection.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                if (selectedChannel != null) {
                                    // isInCatchup keeps onRestart from re-tuning while the
                                    // listings screen is open; onActivityResult clears it and
                                    // re-tunes instead.
                                    isInCatchup = true;
                                    Log.d("XExoPlayerM3UActivity", "onKey: calls "+selectedChannel.getTvArchiveDuration()+" "+selectedChannel.getStreamId());
                                    // The archive value is multiplied by 24 before it is sent.
                                    // Example: "3" gives 72. A non-numeric value throws, and the
                                    // catch clears isInCatchup because no screen was opened.
                                    int duration = Integer.parseInt(selectedChannel.getTvArchiveDuration()) * 24;/*archive duration in hours...*/
                                    Intent epgIntent = new Intent(XExoPlayerM3UActivity.this, EpgListingsActivity.class);
                                    epgIntent.putExtra("chid", selectedChannel.getStreamId());
                                    epgIntent.putExtra("duration", duration);
                                    epgIntent.putExtra("logo", selectedChannel.getStreamIcon());
                                    // Request code 12219 is the one onActivityResult matches to
                                    // resume live playback.
                                    startActivityForResult(epgIntent, 12219);
                                }
                                return false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                isInCatchup = false;/*no listings screen opened...*/
                            }
                        }
                    }



                    /*Down Key...*/
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                // The list has not moved yet when this key-down arrives, so the
                                // row after the current selection is the one about to be
                                // highlighted. Example: row 4 selected requests the EPG of row 5;
                                // on the last row the size check stops the request.
                                int nextItemPosition = (chanList.getSelectedItemPosition())+1;
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (currentChannels != null && !currentChannels.isEmpty() && nextItemPosition < currentChannels.size()) {
                                        String url = Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + currentChannels.get(nextItemPosition).getStreamId() + "&limit=50";
                                        getSelectedChannelShortEpg(url, currentChannels.get(nextItemPosition));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    return false;
                }
            });
            currentChannels.clear();
            // Category rows come from ChannelManager1.getLiveCatString. catInfoTimer reads row 0
            // as all channels, row 1 as favourites, and row n from 2 up as liveCategories[n - 2].
            catsList.setAdapter(new ChannelCustomArrayAdapter2(this, ChannelManager1.getLiveCatString(this)));
            Log.d("XExoPlayerM3UActivity", "Fresh Load: 5");
            // Tunes the first channel of the full list before any category has been loaded;
            // timerNumber is then posted to start 3 s later.
            loadFreshChannelsPlease();
            /*short epg for playing channel view post delayed...*/
            new Handler().postDelayed(timerNumber, 3000);

            // Category selection is debounced: each change stamps lastCatShowing, and catInfoTimer
            // loads the category only after 500 ms without a change. sampleImg stays visible while
            // a timer is pending, so its visibility decides whether to start a timer or just push
            // the stamp forward.
            catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int indexIs, long lid) {

                    try {
                        Log.d("XExoPlayerM3UActivity", "onItemSelected: catlist...");
                        TextView catName = v.findViewById(R.id.cat_name);
                        if(catName!= null && chanCategory != null && chanFullCategory!=null) {
                            // Row 1 is the favourites row, so its label is fixed instead of read
                            // from the row view.
                            if (indexIs == 1) {
                                chanCategory.setText(" | " + "Favourite");
                                chanFullCategory.setText("Group | " + " Favourite");
                            } else {
                                chanCategory.setText(" | " + catName.getText().toString());
                                chanFullCategory.setText("Group | " + catName.getText().toString());
                            }
                        }
                        XExoPlayerM3UActivity.this.indexIs = indexIs;
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // In fullscreen a click only leaves fullscreen, and while onLongClick is set clicks
            // are ignored. Clicking the channel already playing goes fullscreen once the player is
            // ready; any other row is tuned and its position kept in playingChannelIndex.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (onLongClick) {
                            return;
                        }
                        LiveChannels channel = currentChannels.get(index);
                        // A row counts as the playing channel when the numbers match ignoring case
                        // and the playing name contains the row name, or when the names match
                        // ignoring case. Example: playing number "5" named "News HD" matches a row
                        // with number "5" named "News".
                        if (channel != null && XExoPlayerM3UActivity.this.playingChannel != null && ((XExoPlayerM3UActivity.this.playingChannel.getNum() != null && XExoPlayerM3UActivity.this.playingChannel.getNum().equalsIgnoreCase(channel.getNum()) && XExoPlayerM3UActivity.this.playingChannel.getName().toLowerCase().contains(channel.getName().toLowerCase())) || XExoPlayerM3UActivity.this.playingChannel.getName().equalsIgnoreCase(channel.getName()))) {

                            // If no player exists yet this call throws, and the catch below ends
                            // the click without tuning.
                            if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        }

                        Log.d("Bala", "ijkVideoView Starts ");
                        playingChannelIndex = index;
                        channel = currentChannels.get(index);
                        playChannel(channel);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Highlighting a row sets selectedChannel, the target of the EPG key and the right
            // key, and updates the counter and the catch-up icon. Example: the third of 40 rows
            // shows "(3 / 40)".
            chanList.setOnItemSelectedListener((new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int arg2, long id) {

                    try {
                        final LiveChannels channel = currentChannels.get(arg2);
                        selectedChannel = channel;
                        try{
                            selChannelPos = arg2+1;
                            if(channelsCountTv!=null)
                                channelsCountTv.setText("("+ selChannelPos+" / "+totalCategoryItems +")");

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        if(selectedChannel!=null)
                        {
                            if(timeShiftLogoImg!=null) {
                                if (!selectedChannel.getTvArchive().equals("0")) {
                                    timeShiftLogoImg.setVisibility(View.VISIBLE);/*catchup supported...*/
                                } else
                                    timeShiftLogoImg.setVisibility(View.GONE);/*catchup not supported...*/
                            }
                        }
                        currentChannelText.setText(channel.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {


                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues EPG for rows after the selected one and sends the first request; the rest follow as
     * responses arrive. With no selection the position is -1, so queuing starts at row 0.
     */
    private void loadExitScreenEpgChunkPlease() {
        try{
            if(chanList!=null && currentChannels!=null && !currentChannels.isEmpty()) {
                /*Queue epg loading for the channels after the selected one...*/
                int index = chanList.getSelectedItemPosition() + 1;/*starts with next channel...*/
                int total = currentChannels.size() - index;
                Log.d("XExoPlayerM3UActivity", "loadExitScreenEpgChunkPlease: "+ currentChannels.size() +" - "+ index+" = "+total);
                int count = 0;
                if(total >= 11)
                    total = 11;
                m3uTvEpgChannels.clear();
                // The loop runs while count <= total, so up to 12 rows are queued. Example: 30
                // channels with row 4 selected give index 5 and total 25, capped to 11, so rows 5
                // to 16 are queued. With the last row selected, total is 0 and i already equals
                // the size, so nothing is queued.
                for(int i = index; i< currentChannels.size() && count <= total; count++, i++){
                    m3uTvEpgChannels.add(i);
                }
                Log.d("XExoPlayerM3UActivity", "loadExitScreenEpgChunkPlease: "+ m3uTvEpgChannels.size() );
                Log.d("XExoPlayerM3UActivity", "loadExitScreenEpgChunkPlease: "+ total );
                if(!m3uTvEpgChannels.isEmpty())
                {
                    // Only the first index is requested here. Each response or failure in
                    // getFirstChunkOfShortEpg polls the next one, so the requests run one after
                    // another.
                    int in = m3uTvEpgChannels.poll();
                    if(in>=0) {
                        Log.d("XExoPlayerM3UActivity", "loadFirstEpgChunkPlease: first one " + in);
                        String url = Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + currentChannels.get(in).getStreamId() + "&limit=50";
                        getFirstChunkOfShortEpg(url, currentChannels.get(in));
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Queue epg loading for the first channels of the list...*/
    private void loadFirstEpgChunkPlease() {
        try{
            if(chanList!=null && currentChannels!=null && !currentChannels.isEmpty())
            {
                // Queues rows 0 to 11, or every row when there are fewer than 12. Example: 7
                // channels queue rows 0 to 6, and only row 0 is requested here.
                int loopSize = 12;
                if(currentChannels.size() < 12)
                    loopSize = currentChannels.size();
                m3uTvEpgChannels.clear();
                for(int i = 0; i< loopSize; i++){
                    m3uTvEpgChannels.add(i);
                }
                Log.d("XExoPlayerM3UActivity", "loadFirstEpgChunkPlease: loop size: "+ loopSize );
                Log.d("XExoPlayerM3UActivity", "loadFirstEpgChunkPlease Queue Size: "+ m3uTvEpgChannels.size() );
                if(!m3uTvEpgChannels.isEmpty())
                {
                    int in = m3uTvEpgChannels.poll();
                    if(in>=0) {
                        Log.d("XExoPlayerM3UActivity", "loadFirstEpgChunkPlease: first one " + in);
                        String url = Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + currentChannels.get(in).getStreamId() + "&limit=50";
                        getFirstChunkOfShortEpg(url, currentChannels.get(in));
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Resets the screen to its opening state: the category panel slides in focused on row 0, a new
     * adapter is bound over the emptied currentChannels, and the first channel of the full list is
     * tuned. The channel list stays empty until catInfoTimer loads a category.
     */
    private void loadFreshChannelsPlease() {
        try {
            currentChannels.clear();
            catListLayout.setVisibility(View.VISIBLE);
            Animation chanZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            chanListLayout.startAnimation(chanZoomIn);
            Animation catZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(catZoomIn);
            catsList.requestFocus();
            catsList.setSelection(0);
            channelsOneAdapter = new ChannelsOneAdapter(this, R.layout.text_item7, currentChannels);
            channelsOneAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelsOneAdapter);

            // The first channel comes from ChannelManager1's full list, not from currentChannels,
            // which is empty at this point.
            if (ChannelManager1.getAllChannels() != null && !ChannelManager1.getAllChannels().isEmpty()) {
                playingChannelIndex = 0;
                LiveChannels channel = ChannelManager1.getAllChannels().get(0);
                playChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before showing a locked group. Only a match with
     * Constants.parentPasswordIs appends the group's channels to currentChannels and selects row
     * 0; an empty field or a wrong PIN shows a toast and keeps the dialog open, and Cancel closes
     * it with the list left empty.
     */
    public void showLockDialog(LiveCategory currentCategory) {
        try {
            final Dialog seriesEpDialog = new Dialog(XExoPlayerM3UActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.lock_dialog, null);
            EditText reqET = dialogLayout.findViewById(R.id.lock_et);
            Button okBtn = dialogLayout.findViewById(R.id.lock_ok_button);
            Button cancelBtn = dialogLayout.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Empty input is refused with its own message before any comparison.
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(XExoPlayerM3UActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if (Constants.parentPasswordIs.equals(reqET.getText().toString())) {
                        currentChannels.addAll(currentCategory.getChannels());
                        channelsOneAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(XExoPlayerM3UActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });


            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounced category loader, polled every 100 ms after the category selection listener starts
     * it. Once 500 ms pass since the last selection change it hides sampleImg, refills
     * currentChannels for row indexIs and queues EPG for the first rows. In fullscreen it hides
     * the marker and loads nothing.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {

            try {
                // Example: selections at 0 ms and 300 ms move the stamp to 300, so loading happens
                // on the first tick past 800 ms.
                if ((SystemClock.uptimeMillis() - lastCatShowing) > 500L) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        if (isFullscreen)
                            return;

                        authenticateAdult = true;/*First Time True always ask password...*/
                        currentChannels.clear();
                        // Row 0 loads every channel and preselects the first, so the EPG and right
                        // keys have a target before any row is highlighted.
                        if (indexIs == 0) {
                            favoriteClicked = false;
                            currentChannels.addAll(ChannelManager1.getAllChannels());
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            try {
                                if (currentChannels != null && !currentChannels.isEmpty()) {
                                    selectedChannel = currentChannels.get(0);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            loadFirstEpgChunkPlease();
                        } else if (indexIs == 1) {

                            // Favourites are rebuilt from the store: each entry with the current
                            // server prefix is stripped of it and looked up in
                            // playingChannel.channelMap. Entries without a match are skipped by
                            // the null check, and with no playing channel each lookup throws
                            // inside the per-entry catch.
                            ChannelManager1.favChannelsNamesList.clear();
                            favoriteClicked = true;
                            for (String val : fav.allChannels()) {
                                try {
                                    if (val.startsWith(Constants.ServerName)) {
                                        if (XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())));
                                            ChannelManager1.favChannelsNamesList.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())).getName());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            loadFirstEpgChunkPlease();
                        } else {

                            favoriteClicked = false;
                            Log.d("XExoPlayerM3UActivity", "run: else called...");
                            // Rows from 2 map to liveCategories[indexIs - 2]. A name containing
                            // "adult" in any case goes through the PIN dialog, which adds channels
                            // later, so the EPG queuing right after finds an empty list and queues
                            // nothing.
                            LiveCategory lc = ChannelManager1.liveCategories.get(indexIs - 2);
                            if (lc.getCatName().toLowerCase().contains(("adults")) || lc.getCatName().toLowerCase().contains(("adult"))) {

                                showLockDialog(lc);
                            } else {
                                currentChannels.addAll(lc.getChannels());
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                            loadFirstEpgChunkPlease();
                        }


                        try {
                            if (currentChannels != null && !currentChannels.isEmpty()) {
                                selectedChannel = currentChannels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        try {
                            // The counter keeps the old selChannelPos here; the channel list's
                            // selection listener updates the position as rows are highlighted.
                            totalCategoryItems = currentChannels.size();
                            if (channelsCountTv != null)
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");/*Update Count here... of channels*/
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reposts only while not dismissed; the selection listener clears the flag
                    // each time it starts a new timer.
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Runs the shared helper in HomeActivity; called again after every fullscreen change.
     */
    public void hideActionBar() {
        HomeActivity.hideActionBar(this);
    }
    @Override
    public void onDestroy() {
        // Setting destroying stops setDateTime, timerNumber and numericTimer from reposting; the
        // player is released before the superclass teardown.
        destroying = true;
        releasePlayer();
        super.onDestroy();

    }

    /**
     * True while the surface fills the screen; it switches key handling in onKeyDown and makes
     * catInfoTimer skip loading.
     */
    protected boolean isFullscreen;
    /**
     * Stretches the surface and its overlay to the parent, moves focus to the surface so the lists
     * stop taking D-pad keys, and shows the banner. If the banner is already up only its stamp is
     * pushed forward; otherwise channelInfoTimer starts and hides it 5 s after the last stamp.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        params = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoViewRL.setLayoutParams(params);


        catsList.setFocusable(false);
        chanList.setFocusable(false);
        isFullscreen = true;
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        hideActionBar();
    }
    /**
     * onLongClick makes the channel list ignore clicks; the options dialog buttons set it back to
     * false. selChannelPos is the 1-based position of the highlighted row.
     */
    boolean onLongClick = false;
    int selChannelPos = 0;
    /**
     * Returns to the windowed layout. Unless goTofullScreenByKeyPad is set, the playing row is
     * selected again and EPG is queued for the rows after it; the flag is then cleared for the
     * next exit.
     */
    void exitFullscreen() {

        if (!goTofullScreenByKeyPad) {
            try {
                // The index is checked against the current list because a category change may have
                // left fewer rows than it points to.
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
                /*correspond channel selected and focused back...*/
                loadExitScreenEpgChunkPlease();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        goTofullScreenByKeyPad = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        // Sizes are in dp scaled by density. Example: 450 x 253 at density 1.5 gives 675 x 379 px
        // placed 1200 px from the left and 90 px from the top; 253 is 450 × 9 / 16 rounded down.
        params.width = (int) (450 * metrics.density);
        params.height = (int) (253 * metrics.density);
        params.leftMargin = (int) (800 * metrics.density);
        params.topMargin = (int) (60 * metrics.density);

        // The banner and its full EPG part are hidden so neither shows over the windowed video.
        channelInfo.setVisibility(View.GONE);
        surfaceView.setLayoutParams(params);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        /*hide epg full...*/
        hideFullEpgLayout();
        params = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
        params.width = (int) (450 * metrics.density);
        params.height = (int) (253 * metrics.density);
        params.leftMargin = (int) (800 * metrics.density);
        params.topMargin = (int) (60 * metrics.density);

        videoViewRL.setLayoutParams(params);


        catsList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;

        // Focus returns to the channel list so the D-pad drives it again.
        chanList.requestFocus();
        hideActionBar();

    }

    /**
     * Name used to build the favourites key, set just before each favourite action.
     */
    String selectedChannelName = "";
    /**
     * The highlighted row, target of the EPG key, the right key and the options dialog outside
     * fullscreen; it can differ from playingChannel.
     */
    LiveChannels selectedChannel;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("XExoPlayerM3UActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        // Coming back from the catch-up listings re-tunes the live channel, since onPause released
        // the player when the listings screen came up.
        if (requestCode == 12219) {
            isInCatchup = false;
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * The live URL is the base link followed by user name, password and stream id, each after a
     * slash. Example: stream id 123 gives the base link plus "/user/pass/123" with the stored
     * credentials in place.
     */
    private String makeLiveUrl(String sid) {
        return Constants.baseM3uLink + "/" + sUserName + "/" + sPassword + "/" + sid;

    }

    /**
     * Tunes ch: clears the error flag and any pending auto-retry, resolves and starts the stream
     * off the UI thread, requests the channel's short EPG, and fills the banner name, logo and
     * timeshift icon. A null channel does nothing else, but playInFullscreen is cleared on every
     * call, so it applies to one tune only.
     */
    void playChannel(LiveChannels ch) {
        if (ch != null) {
            // The duration label and banner bar are reset until the new EPG response arrives.
            if(curProgramDuration!=null)
                curProgramDuration.setVisibility(View.INVISIBLE);
            if(progressBar2!=null)
                progressBar2.setProgress(0);
            isErrorOccured = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            String link = makeLiveUrl(ch.getStreamId());
            new Thread(new AsyncTuneRunnable(this, link)).start();
            Log.d("Bala", "ijkVideoView Actually Starts ");
            // This is set after the tune thread starts. That thread only uses the link string, and
            // the replay runnable, EPG refresh and the tune's UI step read this field.
            playingChannel = ch;

            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getPlayedChannelShortEpg(Constants.ServerName+ Constants.playerApiURL+"?username="+Constants.ServerUserName+"&password="+Constants.ServerPassword+"&action=get_short_epg&stream_id="+playingChannel.getStreamId()+"&limit=50", playingChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The banner title is number, dot, space, name. Example: number "7" and name "Sport"
            // give "7. Sport".
            channelFullText.setText(ch.getNum() + ". " + ch.getName());
            try {
                // An empty icon string loads the placeholder directly; a failing icon URL falls
                // back to it through error().
                if (ch.getStreamIcon().isEmpty() == true) {
                    Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Picasso.with(this)
                            .load(ch.getStreamIcon())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (timeShiftLogo != null) {
                if (!ch.getTvArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);/*catchup supported...*/
                } else
                    timeShiftLogo.setVisibility(View.GONE);/*catchup not supported...*/
            }

            // numericTimer sets playInFullscreen, so a channel typed by number opens in
            // fullscreen.
            if (playInFullscreen == true) {
                enterFullscreen();
            }

            Log.d("Bala", "at the end of play LiveChannels ");
        }
        playInFullscreen = false;
    }

    /**
     * Makes one request without following redirects and returns the link to play. A 200 or any
     * status other than 301, 302 or 303 returns the input; those three return the Location header.
     * Any exception, including a redirect without a Location header, returns the input unchanged.
     * It blocks on the network, which is why AsyncTuneRunnable calls it off the UI thread.
     */
    protected String doDrill(String xLink) {
        URL url;
        String link = xLink;
        try {
            url = new URL(xLink);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // The User-Agent is built by ExoPlayer's Util from this context and the app's package
            // name.
            connection.setRequestProperty("User-Agent", Util.getUserAgent(this, "com.rallerel.lawahdtvhop"));
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            Log.v("XExoPlayerM3UActivity", " - Status: " + status);
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    link = xLink;
                    break;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String movedTo = connection.getHeaderField("Location");
                    // A relative Location is made absolute by prefixing the original protocol and
                    // authority (host and port).
                    if (movedTo.startsWith("/")) {
                        movedTo = url.getProtocol() + "://" + url.getAuthority() + movedTo;
                    }
                    link = movedTo;
                    break;
                default:
                    link = xLink;
                    Log.d("XExoPlayerM3UActivity", "- default call...");
            }
            connection.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return link;
    }

    /**
     * Tunes in two steps: run resolves redirects on the thread started by playChannel, then posts
     * the result to the UI thread, where the player is touched.
     */
    class AsyncTuneRunnable implements Runnable {
        /**
         * context receives the UI step; link is the unresolved URL, kept so the UI step can
         * compare it with the current channel's URL.
         */
        XExoPlayerM3UActivity context;
        String link;

        public AsyncTuneRunnable(XExoPlayerM3UActivity act, String url) {
            context = act;
            link = url;
        }

        @Override
        public void run() {

            final String resolvedLink = doDrill(link);/*resolve redirects before playing...*/

            // The player is used from the main thread only, so the play step is posted there.
            // Example: zapping to A and then B quickly; if A's lookup finishes after B was tuned,
            // A's link no longer matches B's URL and is dropped.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A lookup that finishes after a later tune is dropped, so only the channel
                    // tuned last is prepared.
                    if (link.equals(makeLiveUrl(playingChannel.getStreamId())))
                        playStream(resolvedLink);
                }
            });
        }
    }

    /**
     * isInFront is true from onResume, or a tune from onRestart or onActivityResult, until
     * onPause; playStream does nothing while it is false. isInCatchup is true while the catch-up
     * listings screen is open.
     */
    boolean isInFront = false, isInCatchup = false;
    /**
     * Up to two programs, current and next, shown in the short EPG list. The selected- and
     * played-channel loaders both refill it, and timerNumber reads its first entry to follow the
     * current program.
     */
    Vector<M3uShortEpg> shortEpgList = new Vector<M3uShortEpg>();
    EpgArrayAdapter epgArrayAdapter;
    ListView shortEPGListView;
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from any screen other than the catch-up listings re-tunes the last channel,
        // because onPause released the player; the listings return is handled in onActivityResult.
        if (!isInCatchup) {
            if (playingChannel != null) {
                isInFront = true;
                playChannel(playingChannel);
            }
            Log.d("XExoPlayerM3UActivity", "onRestart: called");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again here so later tunes are allowed; onRestart sets it itself because it tunes
        // before onResume runs.
        isInFront = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The player is released each time the screen leaves the foreground, and isInFront
            // keeps a pending tune from rebuilding it in the background.
            isInFront = false;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Zaps to the row after the playing channel in currentChannels. Example: when the playing
     * channel is not in the current list, indexOf gives -1 and row 0 is tuned. In fullscreen the
     * banner is shown or its hide timer extended.
     */
    void playNextChannel() {
        try {
            // At either end of the list the current channel is tuned again instead of wrapping
            // around. The index is taken from the list as it stands, since a tune by number or a
            // category change does not set it.
            playingChannelIndex = currentChannels.indexOf(playingChannel);
            if ((playingChannelIndex + 1) < currentChannels.size()) {
                playingChannelIndex += 1;
                LiveChannels ch = currentChannels.get(playingChannelIndex);
                playChannel(ch);

            } else {
                playChannel(playingChannel);
            }
            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextChannel. Example: on row 0, or with a channel absent from the list (index
     * -1), the same channel is tuned again.
     */
    void playPrevChannel() {
        try {
            playingChannelIndex = currentChannels.indexOf(playingChannel);
            if ((playingChannelIndex - 1) >= 0) {
                playingChannelIndex -= 1;
                LiveChannels ch = currentChannels.get(playingChannelIndex);
                playChannel(ch);
            } else {
                playChannel(playingChannel);
            }

            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Handles remote keys by mode. In fullscreen, up and page up tune the next row, down and page
     * down the previous, left and right build a seek preview, and back hides the banner and then
     * leaves fullscreen. In the lists, left toggles the category panel and back closes it before
     * finishing the activity. Back returns true unless it finishes; every other key also goes to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evt) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();

        }

        // Left in the lists toggles the category panel with slide animations; opening it moves
        // focus to the categories.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            if(isFullscreen){
                backwardtheChannelsVod();
            }
            else if (catListLayout.getVisibility() == View.VISIBLE) {
                catListLayout.setVisibility(View.GONE);
                Animation chanZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                chanListLayout.startAnimation(chanZoomIn);
                Animation catZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                catListLayout.startAnimation(catZoomIn);
            } else {
                catListLayout.setVisibility(View.VISIBLE);

                Animation chanZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                chanListLayout.startAnimation(chanZoomIn);
                Animation catZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                catListLayout.startAnimation(catZoomIn);
                catsList.requestFocus();

            }
        }
        // Back peels one layer per press: the banner, then fullscreen, then the category panel,
        // and only then the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFullscreen) {

                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                } else {
                    exitFullscreen();
                }
                return true;
            } else if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("XExoPlayerM3UActivity", "onKey: calls");
                    chanList.setSelection(0);
                    chanList.requestFocus();
                    catListLayout.setVisibility(View.GONE);
                    Animation chanZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    chanListLayout.startAnimation(chanZoomIn);
                    Animation catZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(catZoomIn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                finish();
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu opens the options dialog for the playing channel in fullscreen, or for the
            // highlighted row otherwise.
            showTVOptionDialog();
        } else if(keyCode == Constants.redCode){

        } else if(keyCode == Constants.greenCode){

        } else if(keyCode == Constants.yellowCode){

        } else if(keyCode == Constants.favoriteCode){
            // The favourite key toggles the playing channel in fullscreen, or the highlighted row
            // otherwise. Inside the favourites group it always removes the channel and rebuilds
            // currentChannels from the store; elsewhere it adds or removes depending on whether
            // the store holds the key, then rebuilds favChannelsNamesList and refreshes the list.
            try {

                if (currentChannels != null && chanList != null) {

                    if (isFullscreen) {
                        if (playingChannel != null) {
                            try {
                                selectedChannelName = playingChannel.getName();

                                if (favoriteClicked) {
                                    /*remove channel from favorite*/
                                    fav.removeChannel(Constants.ServerName + selectedChannelName);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    currentChannels.clear();
                                    /*Remove From List only*/
                                    ChannelManager1.favChannelsNamesList.clear();
                                    for (String val : fav.allChannels()) {
                                        if (val.startsWith(Constants.ServerName)) {
                                            if (XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())));
                                                ChannelManager1.favChannelsNamesList.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())).getName());
                                            }
                                        }
                                    }
                                    Log.d("XExoPlayerM3UActivity", "onClick: " + currentChannels.size());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();


                                } else {
                                    // The key is Constants.ServerName plus the name, so the same
                                    // name on another server is a separate favourite.
                                    if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.d("Bala", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                                        fav.addChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                                    }
                                    updateFavouriteChNameList("yes");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With no highlighted row the position is -1, get throws, and the outer
                        // catch ignores the key.
                        LiveChannels liveChannels = currentChannels.get(chanList.getSelectedItemPosition());
                        if (liveChannels != null) {
                            try {
                                selectedChannelName = liveChannels.getName();

                                if (favoriteClicked) {
                                    /*remove channel from favorite*/
                                    fav.removeChannel(Constants.ServerName + selectedChannelName);
                                    Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                                    currentChannels.clear();
                                    /*Remove From List only*/
                                    ChannelManager1.favChannelsNamesList.clear();
                                    for (String val : fav.allChannels()) {
                                        if (val.startsWith(Constants.ServerName)) {
                                            if (XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())));
                                                ChannelManager1.favChannelsNamesList.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())).getName());
                                            }
                                        }
                                    }
                                    Log.d("XExoPlayerM3UActivity", "onClick: " + currentChannels.size());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();


                                } else {
                                    if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.d("Bala", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                                        fav.addChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                                    }
                                    updateFavouriteChNameList("yes");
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
        } else if(keyCode == Constants.infoCode){
            // In fullscreen the info key cycles: a hidden banner opens with the full EPG, an open
            // banner without the EPG gains it, and a banner with the EPG closes. Setting
            // dismissChannelInfoLayout stops channelInfoTimer from rescheduling, so the banner
            // stays until a key hides it unless the 5 s had already passed when that timer next
            // runs.
            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.GONE) {

                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();/*show epg...*/
                    dismissChannelInfoLayout = true;/*When epg shows always true...*/
                }
                else {
                    if(channelFullEpgLayout!=null && channelFullEpgLayout.getVisibility() == View.GONE){
                        showFullEpgLayout();/*show epg...*/
                        dismissChannelInfoLayout = true;/*When epg shows always true...*/
                    }
                    else {
                        channelInfo.setVisibility(View.GONE);
                        hideFullEpgLayout();/*hide full epg...*/

                    }
                }
            }
        } else if (keyCode == Constants.epgCode) {
            // Same launch as the right key on the channel list, always for the highlighted row,
            // even in fullscreen.
            try {
                if (selectedChannel != null) {
                    isInCatchup = true;
                    Log.d("XExoPlayerM3UActivity", "onKey: calls " + selectedChannel.getTvArchiveDuration()+" "+ selectedChannel.getStreamId());
                    int duration = Integer.parseInt(selectedChannel.getTvArchiveDuration()) * 24;/*archive duration in hours...*/
                    Intent epgIntent = new Intent(XExoPlayerM3UActivity.this, EpgListingsActivity.class);
                    epgIntent.putExtra("chid", selectedChannel.getStreamId());/*sending channel id...*/
                    epgIntent.putExtra("duration", duration);/*sending archive duration...*/
                    epgIntent.putExtra("logo", selectedChannel.getStreamIcon());/*sending channel logo...*/
                    startActivityForResult(epgIntent, 12219);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isInCatchup = false;/*no listings screen opened...*/
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_PAGE_UP && isFullscreen){/*channel up...*/
            playNextChannel();

        }
        else if(keyCode == KeyEvent.KEYCODE_PAGE_DOWN && isFullscreen){/*channel down...*/
            playPrevChannel();
        }
        else if(keyCode == Constants.blueCode){

        }
        else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isFullscreen){
            forwardTheChannelsVOD();
        }
        return super.onKeyDown(keyCode, evt);
    }

    /**
     * Options dialog for one channel with a favourite toggle, the catch-up listings and cancel.
     * The target is the playing channel in fullscreen, otherwise the highlighted row.
     * setCancelable(false) means only its buttons close it.
     */
    private void showTVOptionDialog() {
        try {
            final LiveChannels curCh;
            if(isFullscreen) {
                selectedChannelName = playingChannel.getName();
                curCh = playingChannel;
            }
            else {
                selectedChannelName = currentChannels.get(chanList.getSelectedItemPosition()).getName();
                curCh = currentChannels.get(chanList.getSelectedItemPosition());
            }
            final Dialog seriesEpDialog = new Dialog(XExoPlayerM3UActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.custom_tv_dialog, null);
            Button moviesBtn = dialogLayout.findViewById(R.id.movies_button);
            Button seriesButton = dialogLayout.findViewById(R.id.series_button);
            Button cancelBtn = dialogLayout.findViewById(R.id.cancel_button);


            // The label reflects whether the server-prefixed name is already in the store.
            if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                moviesBtn.setText("Remove From Favourites");
            } else {
                moviesBtn.setText("Add To Favourites");
            }

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogLayout);
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;/*on long click there is close of dialog which is also a onclick event so false it here...*/
                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            moviesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;/*on long click there is close of dialog which is also a onclick event so false it here...*/
                    // Same favourite rules as the favourite key: inside the favourites group the
                    // channel is removed and the list rebuilt, elsewhere it is toggled.
                    if (favoriteClicked) {
                        /*remove channel from favorite*/
                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                        currentChannels.clear();
                        /*Remove From List only*/
                        ChannelManager1.favChannelsNamesList.clear();
                        for (String val : fav.allChannels()) {
                            if (val.startsWith(Constants.ServerName)) {
                                if (XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())));
                                    ChannelManager1.favChannelsNamesList.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())).getName());
                                }
                            }
                        }
                        Log.d("XExoPlayerM3UActivity", "onClick: " + currentChannels.size());
                        channelsOneAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        catsList.clearFocus();


                    } else {
                        if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                            fav.removeChannel(Constants.ServerName + selectedChannelName);
                            Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                        } else {
                            Log.d("Bala", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                            fav.addChannel(Constants.ServerName + selectedChannelName);
                            Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                        }
                        updateFavouriteChNameList("yes");
                    }

                    if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;/*on long click there is close of dialog which is also a onclick event so false it here...*/
                        // Opens the listings for curCh with its archive length times 24. A parse
                        // failure throws before dismiss, so isInCatchup is cleared and the dialog
                        // stays open.
                        if (curCh != null && curCh != null) {
                            isInCatchup = true;
                            Log.d("XExoPlayerM3UActivity", "onKey: calls " + curCh.getTvArchiveDuration() + " " + curCh.getStreamId());
                            int duration = Integer.parseInt(curCh.getTvArchiveDuration()) * 24;/*archive duration in hours...*/
                            Intent epgIntent = new Intent(XExoPlayerM3UActivity.this, EpgListingsActivity.class);
                            epgIntent.putExtra("chid", curCh.getStreamId());/*sending channel id...*/
                            epgIntent.putExtra("duration", duration);/*sending archive duration...*/
                            epgIntent.putExtra("logo", curCh.getStreamIcon());/*sending channel logo...*/
                            startActivityForResult(epgIntent, 12219);
                        }

                        if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isInCatchup = false;/*no listings screen opened...*/
                    }
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rewind preview without seeking, only when the player reports a positive duration.
     * Each press takes 10 from backwardTime and shows the target over the duration;
     * channelVodPlayerInfoTimer seeks once 1 s passes without a press. Example: position 60000 ms
     * and three presses give -30, so 30000 ms is shown; a target at or below 0 shows 0:00 and an
     * empty bar.
     */
    private void backwardtheChannelsVod() {
        try {

            if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {
                forwardTime = 0;
                isForward = false;/*will not allow forward at the same time...*/
                isBackward = true;

                showControls();

                // When the layout is already up only the stamp and preview change; otherwise the
                // layout is shown and its timer started, so one timer runs per preview.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    backwardTime = backwardTime - 10;/*10 seconds back*/
                    long updatedBackwardTime = (mExoPlayer.getCurrentPosition()) + (backwardTime * 1000);/*converting into milli seconds*/
                    if(updatedBackwardTime > 0){
                        forwardTimeTV.setText(utils.milliSecondsToTimer(updatedBackwardTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(updatedBackwardTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    }
                    else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }


                } else {
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();/*returns milliseconds since system boot...*/

                    For_Back_Layout.setVisibility(View.VISIBLE);

                    backwardTime = backwardTime - 10;/*10 seconds back*/

                    long updatedBackwardTime = (mExoPlayer.getCurrentPosition()) + (backwardTime * 1000);/*converting into milli seconds*/
                    if(updatedBackwardTime > 0){
                        forwardTimeTV.setText(utils.milliSecondsToTimer(updatedBackwardTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = utils.getProgressPercentage(updatedBackwardTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    }
                    else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of the rewind preview. Example: position 60000 ms of 120000 and two presses give
     * forwardTime 20, so 80000 ms is shown; a target past the duration shows the full duration and
     * a full bar.
     */
    private void forwardTheChannelsVOD() {
        try {

            if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {
                backwardTime = 0;
                isForward = true;
                isBackward = false;/*will not allow backward at the same time...*/

                showControls();

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    forwardTime = forwardTime + 10;/*10 seconds forward*/
                    long updatedForwardTime = (mExoPlayer.getCurrentPosition()) + (forwardTime * 1000);/*converting into milli seconds*/
                    if (updatedForwardTime <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(updatedForwardTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));/*total time to go to position...*/
                        int progress = utils.getProgressPercentage(updatedForwardTime, mExoPlayer.getDuration());/*progress here..*/
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }

                } else {
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();/*returns milliseconds since system boot...*/

                    For_Back_Layout.setVisibility(View.VISIBLE);

                    forwardTime = forwardTime + 10;/*10 seconds forward*/
                    long updatedForwardTime = (mExoPlayer.getCurrentPosition()) + (forwardTime * 1000);/*converting into milli seconds*/
                    if (updatedForwardTime <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(updatedForwardTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));/*total time to go to position...*/
                        int progress = utils.getProgressPercentage(updatedForwardTime, mExoPlayer.getDuration());/*progress here..*/
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the fullscreen banner, or only pushes its stamp forward when it is already up, so
     * channelInfoTimer hides it 5 s after the last call.
     */
    private void showControls() {
        try {
            if (channelInfo.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                channelInfo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops channelInfoTimer from polling once set; callers clear it when they start a new timer,
     * and the info key sets it to keep the banner up.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls every second and hides the banner and full EPG once 5 s have passed since lastShowing.
     * Example: shown at 0 and extended at 3 s, it hides on the first tick past 8 s.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {

                if ((SystemClock.uptimeMillis() - lastShowing) > 5000L) {
                    dismissChannelInfoLayout = true;
                    if(channelInfo!=null)
                        channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();/*Hide Full Epg*/

                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Creates the player with adaptive track selection and extension renderers preferred, scales
     * video to fit and draws into surfaceView. The state listener hides the zapping overlay and
     * fills resolution and quality when ready and schedules a re-tune on errors; the video
     * listener reads the tracks after the first frame.
     */
    private void initExoPlayer() {


        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(factory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderer = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderer, mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_BUFFERING:
                        break;
                    // Ready hides the overlay and fills the resolution text from the video format.
                    // Example: a 1920 x 1080 format shows "1920 x 1080", and a channel name
                    // containing "HEVC" appends that to the quality label. Without a video format
                    // the access throws and the catch leaves both texts as they were.
                    case Player.STATE_READY:
                        if(videoViewRL!=null)
                            videoViewRL.setVisibility(View.GONE);
                        if(mExoPlayer!=null && channelResolutionTv!=null) {
                            try {
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                                try {
                                    if (playingChannel != null) {
                                        String quality = StalkerProtocol.getChannelQuality(mExoPlayer.getVideoFormat().width);
                                        String qualityLabel;
                                        if (playingChannel.getName().contains("HEVC")) {
                                            qualityLabel = quality + "  " + "HEVC";
                                        } else {
                                            qualityLabel = quality;
                                        }
                                        channelsQuality.setText(qualityLabel);
                                    }
                                    else {
                                        channelsQuality.setText(StalkerProtocol.getChannelQuality(mExoPlayer.getVideoFormat().width));
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }


            // On an error the banner flashes for 2 s if it was hidden, and a re-tune of
            // playingChannel is posted 4 s later; a tune made before then removes that post in
            // playChannel.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("XExoPlayerM3UActivity", "onPlayerError: called "+ retryPlayer);
                if(channelInfo.getVisibility() == View.GONE){
                    channelInfo.setVisibility(View.VISIBLE);/*layout 1 show*/
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                            hideFullEpgLayout();
                        }
                    }, 2000);
                }

                /*retry the playing channel after a delay*/
                if(mExoPlayer!=null && playingChannel!=null) {
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        mExoPlayer.addVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            // On the first frame the retry counter is reset, the overlay hidden and the track
            // lists rebuilt from the selector's mapped info.
            @Override
            public void onRenderedFirstFrame() {
                Log.e("XExoPlayerM3UActivity", "play");
                retryPlayer = 0;
                if(videoViewRL!=null)
                    videoViewRL.setVisibility(View.GONE);
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }
    /**
     * Sorts every track of every renderer into video, audio and subtitle lists of ExoTrackClass
     * entries holding group index, group array, renderer index and a label: language for audio and
     * text, bitrate for video. CEA-608 caption tracks are left out, and each render index field
     * keeps the last renderer of its type. When subtitles exist, an entry with index -1 and no
     * group array is put first. The lists are replaced on every call and stay empty when no
     * mapping exists.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    int rendererType = mExoPlayer.getRendererType(rendererIndex);
                    switch (rendererType) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if(!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, format.language));
                            }
                            break;
                    }
                }
            }
        }

        if(exoSubtitleTrackClasses.size()>0){
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        // Set only once a mapping has been read; the early return above leaves the previous value.
        mTracksReady = true;
    }

    /**
     * Starts link in the player. The overlay is shown first when zapping black is on, and nothing
     * more happens while the activity is not in front. Otherwise the player is created if it was
     * released, stopped, and prepared with a new source whose data comes through OkHttp.
     */
    public final void playStream( String link) {

        if(isZappingBlack && videoViewRL!=null)
            videoViewRL.setVisibility(View.VISIBLE);

        // No player is built behind another screen or after destroy: onRestart and
        // onActivityResult tune again when the activity comes back.
        if (!isInFront)
            return;
        if (mExoPlayer == null)
            initExoPlayer();
        // Stopping drops the previous channel's source before the new one is prepared.
        mExoPlayer.stop();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client, Util.getUserAgent(this, "com.google.android.exoplayer2.core")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(9);

        Uri uri = Uri.parse(link);
        BaseMediaSource mediaSource ;
        String path = uri.getLastPathSegment();
        // The source type comes from the last path segment: "m3u" or "m3u8" in lower or upper case
        // gives HLS, "mpd" gives DASH, anything else is progressive. Example: "index.m3u8" gives
        // HLS and "123.ts" progressive.
        if (path.contains("m3u8") || path.contains("m3u") || path.contains("M3U8") || path.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory).createMediaSource(uri);
        } else if (path.contains("mpd") || path.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).
                    createMediaSource(uri);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        if(isInFront) {
            mExoPlayer.prepare(mediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stops and releases the player and clears the field, so the next playStream creates a new
     * one; with no player it does nothing.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Track lists from the last analyzeTracks call; null until the first frame of the first stream
     * has been rendered.
     */
    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }
    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }
    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }
    /**
     * Selector of the current player; a new one is made with each new player.
     */
    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }

    /**
     * Refreshes the clock and date text every 20 s with the same patterns onCreate used, until
     * destroying is set.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdfClock = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(vodDateTv!=null)
                    vodDateTv.setText(sdfClock.format(c.getTime())+" | "+ sdfDate.format(c.getTime()));
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Polls every 100 ms and, once 1 s has passed since the last seek press, seeks by the
     * previewed amount, clears both counters, hides the seek layout and shows the banner again. It
     * stops polling after acting, and the next first press restarts it.
     */
    Runnable channelVodPlayerInfoTimer = new Runnable() {
        @Override
        public void run() {

            try {
                if ((SystemClock.uptimeMillis() - lastChannelsVodPlayerShowing) > 1000L) {
                    dismissChannelsVodPlayerInfoLayout = true;

                    if(forwardTimeTV!=null){
                        if (isForward && mExoPlayer != null){
                            long currentPosition = mExoPlayer.getCurrentPosition();
                            if ((currentPosition + forwardTime * 1000) <= (mExoPlayer.getDuration())) {
                                // forwardTime holds whole seconds until this point. It is scaled
                                // to milliseconds for the limit and the seekTo call and is reset to 0 a few
                                // lines below. Example: three presses give 30, which becomes 30000
                                // ms past the current position.
                                forwardTime = forwardTime * 1000;
                                mExoPlayer.seekTo(currentPosition + forwardTime);
                            } else {
                                // A forward target past the end seeks to the duration instead.
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                            }
                        }

                        if (isBackward && mExoPlayer != null){
                            long currentPosition = mExoPlayer.getCurrentPosition();
                            if ((currentPosition + backwardTime) <= (mExoPlayer.getDuration())) {
                                // backwardTime is a negative count of seconds. It is scaled to
                                // milliseconds here, so adding it to the position moves playback
                                // back, but not before 0. Example: two presses give -20, which
                                // becomes -20000 ms.
                                backwardTime = backwardTime * 1000;
                                mExoPlayer.seekTo(Math.max(0, currentPosition + backwardTime));
                            } else {
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                            }
                        }
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);

                        showControls();
                    }
                } else {
                    if (!dismissChannelsVodPlayerInfoLayout) {
                        new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Rebuilds ChannelManager1.favChannelsNamesList from the store, keeping entries with the
     * current server prefix whose name maps to a channel in playingChannel.channelMap. "yes" in
     * any case also refreshes the channel list; any other value only rebuilds the names.
     */
    private void updateFavouriteChNameList(String refreshStatus) {

        try {
            if (fav != null) {
                ChannelManager1.favChannelsNamesList.clear();
                Log.d("XExoPlayerM3UActivity", "updateFavouriteChNameList: clear...");
                for (String val : fav.allChannels()) {
                    try {
                        if (val.startsWith(Constants.ServerName)) {

                            if (XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())) != null) {
                                ChannelManager1.favChannelsNamesList.add(XExoPlayerM3UActivity.this.playingChannel.channelMap.get(val.substring(Constants.ServerName.length())).getName());
                                Log.d("XExoPlayerM3UActivity", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refreshStatus.equalsIgnoreCase("yes")) {
                Log.d("XExoPlayerM3UActivity", "updateFavouriteChIdsList: called... " + ChannelManager1.favChannelsNamesList.size());
                channelsOneAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /*short epg load one by one for the queued channels*/
    String todayDate;
    /**
     * Today's date and current time as text, recomputed before each EPG request and passed to
     * M3uShortEpg.fromJSON.
     */
    String todayCurrentTime;
    Calendar todayCalendar;
    SimpleDateFormat todayDateFormat;
    SimpleDateFormat todayCurrentTimeFormat;
    /**
     * euZoneId is the zone from Constants.timeZoneIs and homeZoneId the device zone; both are set
     * only on API 26 and up.
     */
    private ZoneId euZoneId;
    private ZoneId homeZoneId;
    private DateTimeFormatter finalFormatter;
    private DateTimeFormatter formatterTodayDate;
    /**
     * One Volley queue, created by the first EPG request and shared by all three loaders.
     */
    private RequestQueue requestQueue;
    /**
     * Title of the current program for the channel being handled, stored into that channel with
     * setCurrentProgram; each loader resets it before sending.
     */
    String currentChannelProgramIs;

    /**
     * Fetches the short EPG for one queued row and stores only its current program title and
     * progress in the channel object, for display in the list. It then polls the next queued row,
     * so the queue is drained one request at a time.
     */
    private void getFirstChunkOfShortEpg(String liveStreamInfo, final LiveChannels curChannel) {
        try {

            genCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();

            todayDate = todayDateFormat.format(todayCalendar.getTime());
            todayCurrentTime = todayCurrentTimeFormat.format(todayCalendar.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            currentChannelProgramIs = "";
            StringRequest strReq = new StringRequest(    /*the request type is a get request and your request url.*/
                    Request.Method.GET, liveStreamInfo,
                    /*adding request and adding listener for response and error response.*/
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = null;
                                    JSONArray data = null;
                                    jsonObject = new JSONObject(response);
                                    data = jsonObject.getJSONArray("epg_listings");

                                    M3uShortEpg shortEpg;
                                    for (int idx = 0; idx < data.length(); idx++) {
                                        // Only the first two listings are parsed and only index 0
                                        // is used, as the current program in server order.
                                        if(idx<=1) {
                                            shortEpg = M3uShortEpg.fromJSON(data.getJSONObject(idx), euZoneId, homeZoneId, genCalendar, finalFormatter, todayDate, formatterTodayDate);
                                            if (shortEpg != null) {
                                                if(idx==0) {
                                                    currentChannelProgramIs = shortEpg.getTitle();
                                                    allChProgressBar(shortEpg, curChannel);
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        if (curChannel != null && channelsOneAdapter != null) {
                                            curChannel.setCurrentProgram(currentChannelProgramIs);/*Setting Channels current program up*/
                                            channelsOneAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    /*One by one epg for the queued channels...*/
                                    try {
                                        if (chanList != null && currentChannels != null && !currentChannels.isEmpty()) {
                                            if (!m3uTvEpgChannels.isEmpty())
                                            {
                                                // Example: with rows 0 to 11 queued and row 0
                                                // already sent, this response sends row 1, and so on
                                                // until the queue is empty.
                                                int in = m3uTvEpgChannels.poll();
                                                if(in>=0) {
                                                    Log.d("XExoPlayerM3UActivity", "loadFirstEpgChunkPlease: first one " + in);
                                                    String url = Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + currentChannels.get(in).getStreamId() + "&limit=50";
                                                    getFirstChunkOfShortEpg(url, currentChannels.get(in));
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A failed row does not end the chain: the next queued index is requested.
                    Integer in = m3uTvEpgChannels.poll();
                    if (in != null && in < currentChannels.size())
                        getFirstChunkOfShortEpg(Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + currentChannels.get(in).getStreamId() + "&limit=50", currentChannels.get(in));
                }
            }
            );

            /*//the timeout in milli seconds. default value is 2500(2.5seconds).  This defines the time between a single retry
            //the number of times a request should be retried in case of a failure . Currently retry count has been set to 1, which will attempt to make a request 2 times.
            //the backoff multiplier. This defines the positive multiplier value which is used to determine the request's total timeout in case of a failure.*/

            strReq.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
/*settings set...*/
            strReq.setShouldCache(false);
/*adding the request to volley*/
            requestQueue.add(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Current program line and description of the selected row for the small info area.
     */
    String selectedProgram = null, selectedProgDesc = null;
    /**
     * HH:mm formatter used by every progress calculation. Parsed times all share one date, so
     * differences between them are plain clock differences.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EPG_TIME_FORMAT);
    // Epg Data Loader
    private synchronized void getSelectedChannelShortEpg(String liveStreamInfo, final LiveChannels curChannel) {
        try {

            genCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();

            todayDate = todayDateFormat.format(todayCalendar.getTime());
            todayCurrentTime = todayCurrentTimeFormat.format(todayCalendar.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            selectedProgram = null;
            selectedProgDesc = null;
            currentChannelProgramIs = "";
            StringRequest strReq = new StringRequest(   /*the request type is a get request and your request url.*/
                    Request.Method.GET, liveStreamInfo,
                    /*adding request and adding listener for response and error response.*/
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = null;
                                    JSONArray data = null;
                                    jsonObject = new JSONObject(response);
                                    data = jsonObject.getJSONArray("epg_listings");
                                    shortEpgList.clear();
                                    // An empty listing clears the program text, description, bar
                                    // and the row's title.
                                    if(data.length()==0) {
                                        currentChannelProgramIs = "";
                                        currentChannelProgram.setText("");/*clear for empty only...*/
                                        if(progressBar!=null)
                                            progressBar.setProgress(0);
                                        currentChannelDesc.setText("");/*clear for empty only...*/

                                        epgArrayAdapter.notifyDataSetChanged();
                                        shortEPGListView.invalidate();
                                        curChannel.setCurrentProgram("");/*Setting Channel current program up*/
                                        channelsOneAdapter.notifyDataSetChanged();
                                    }
                                    else {

                                        M3uShortEpg shortEpg;
                                        for (int idx = 0; idx < data.length(); idx++) {
                                            if(idx<=1) {
                                                shortEpg = M3uShortEpg.fromJSON(data.getJSONObject(idx), euZoneId, homeZoneId, genCalendar, finalFormatter, todayDate, formatterTodayDate);
                                                if (shortEpg != null) {
                                                    shortEpgList.add(shortEpg);
                                                    if (idx == 0) {
                                                        // The line is start, " - ", end, five spaces, title.
                                                        // Example: "20:00 - 21:00     News".
                                                        selectedProgram = shortEpg.getStartTime() + " - " + shortEpg.getEndTime() + "     " + shortEpg.getTitle();

                                                        selectedProgDesc = shortEpg.getDescription();
                                                        currentChannelProgramIs = shortEpg.getTitle();
                                                        selChProgressBar(shortEpg, curChannel);
                                                    }
                                                }
                                            }
                                        }
                                        epgArrayAdapter.notifyDataSetChanged();
                                        shortEPGListView.invalidate();
                                        // When no first program parsed, selectedProgram is still
                                        // null, so the text, title and bar are cleared.
                                        if (currentChannelProgram != null && selectedProgram != null)/*for exception avoided...*/
                                            currentChannelProgram.setText(selectedProgram);
                                        else {
                                            currentChannelProgramIs = "";
                                            currentChannelProgram.setText("");
                                            if(progressBar!=null)
                                                progressBar.setProgress(0);
                                        }
                                        if (currentChannelDesc != null && selectedProgDesc != null)/*for exception avoided...*/
                                            currentChannelDesc.setText(selectedProgDesc);
                                        else
                                            currentChannelDesc.setText("");

                                        try {
                                            if (curChannel != null && channelsOneAdapter != null) {
                                                curChannel.setCurrentProgram(currentChannelProgramIs);/*Setting Channel current program up*/
                                                channelsOneAdapter.notifyDataSetChanged();
                                                Log.d("XExoPlayerM3UActivity", "onResponse: "+curChannel.getName() + " "+ currentChannelProgramIs);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }
            );

            /*//the timeout in milli seconds. default value is 2500(2.5seconds). This defines the time between a single retry
            //the number of times a request should be retried in case of a failure . Currently retry count has been set to 1, which will attempt to make a request 2 times.
            //the backoff multiplier. This defines the positive multiplier value which is used to determine the request's total timeout in case of a failure.*/

            strReq.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
            /*settings set...*/
            strReq.setShouldCache(false);
            /*adding the request to volley*/
            requestQueue.add(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Epg Data Loader
    String firstProgram = null, firstProgDesc = null, firstProgramName = null, firstProgramTime = null, secProgramName = null, secProgramTime = null;
    /**
     * Loads the playing channel's EPG into the fullscreen banner (current and next program with
     * times, and the description) and into the small info area, and sets both bars through
     * setProgressBarPlease. Up to two listings are kept in shortEpgList, which timerNumber uses to
     * see when the current program ends.
     */
    private void getPlayedChannelShortEpg(String liveStreamInfo, final LiveChannels curChannel) {
        try {

            genCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();

            todayDate = todayDateFormat.format(todayCalendar.getTime());
            todayCurrentTime = todayCurrentTimeFormat.format(todayCalendar.getTime());

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            firstProgram = null;
            firstProgDesc = null;
            firstProgramName = null;
            firstProgramTime = null;
            secProgramName = null;
            secProgramTime = null;
            currentChannelProgramIs = "";
            StringRequest strReq = new StringRequest(   /*the request type is a get request and your request url.*/
                    Request.Method.GET, liveStreamInfo,
                    /*adding request and adding listener for response and error response.*/
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    JSONObject jsonObject = null;
                                    JSONArray data = null;
                                    jsonObject = new JSONObject(response);
                                    data = jsonObject.getJSONArray("epg_listings");
                                    shortEpgList.clear();

                                    M3uShortEpg shortEpg;
                                    for (int idx = 0; idx < data.length(); idx++) {
                                        shortEpg = M3uShortEpg.fromJSON(data.getJSONObject(idx), euZoneId, homeZoneId, genCalendar, finalFormatter, todayDate, formatterTodayDate);
                                        if (shortEpg != null) {
                                            // Entries that fail to parse are skipped; the loop
                                            // stops at the first parsed entry whose index is past
                                            // 1.
                                            if (idx > 1)
                                                break;
                                            shortEpgList.add(shortEpg);
                                            if (idx == 0) {
                                                firstProgram = shortEpg.getStartTime() + " - " + shortEpg.getEndTime() + "     " + shortEpg.getTitle();

                                                firstProgDesc = shortEpg.getDescription();
                                                firstProgramName = shortEpg.getTitle();
                                                firstProgramTime = shortEpg.getStartTime() + " - " + shortEpg.getEndTime();
                                                setProgressBarPlease(shortEpg);
                                            }
                                            if (idx == 1) {
                                                secProgramName = shortEpg.getTitle();
                                                secProgramTime = shortEpg.getStartTime() + " - " + shortEpg.getEndTime();
                                            }
                                        }
                                    }
                                    epgArrayAdapter.notifyDataSetChanged();


                                    shortEPGListView.invalidate();

                                    /*channelFullEpgProgram  channelFullProgram curProgDateTime*/
                                    if (channelFullEpgProgram != null && channelFullProgram != null && curProgDateTime != null && firstProgramName != null && firstProgramTime != null) {/*for exception avoided...*/
                                        channelFullProgram.setText(firstProgramName);
                                        curProgDateTime.setText(firstProgramTime);
                                        channelFullEpgProgram.setText(firstProgramName);
                                        currentChannelProgramIs = firstProgramName;
                                    } else {
                                        currentChannelProgramIs = firstProgramName;
                                        channelFullProgram.setText("");
                                        curProgDateTime.setText("");
                                        channelFullEpgProgram.setText("");
                                        if(progressBar!=null)
                                            progressBar.setProgress(0);
                                        if(progressBar2!=null)
                                            progressBar2.setProgress(0);
                                    }

                                    /*channelNextFullProgram nextProgDateTime*/
                                    if (channelNextFullProgram != null && nextProgDateTime != null && secProgramName != null && secProgramTime != null) {/*for exception avoided...*/
                                        channelNextFullProgram.setText(secProgramName);
                                        nextProgDateTime.setText(secProgramTime);
                                    } else {
                                        channelNextFullProgram.setText("");
                                        nextProgDateTime.setText("");
                                    }
                                    if (currentChannelProgram != null && firstProgram != null)
                                        currentChannelProgram.setText(firstProgram);/*for exception avoided...*/
                                    else
                                        currentChannelProgram.setText("");
                                    if (channelFullEpgProgramDesc != null && currentChannelDesc != null && firstProgDesc != null) {/*for exception avoided...*/
                                        currentChannelDesc.setText(firstProgDesc);
                                        channelFullEpgProgramDesc.setText(firstProgDesc);
                                    } else {
                                        currentChannelDesc.setText("");
                                        channelFullEpgProgramDesc.setText("");
                                    }

                                    try {
                                        if (curChannel != null && channelsOneAdapter != null) {
                                            curChannel.setCurrentProgram(currentChannelProgramIs);/*Setting Channel current program up*/
                                            channelsOneAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }
            );

           /* //the timeout in milli seconds. default value is 2500(2.5seconds). This defines the time between a single retry
            //the number of times a request should be retried in case of a failure . Currently retry count has been set to 1, which will attempt to make a request 2 times.
            //the backoff multiplier. This defines the positive multiplier value which is used to determine the request's total timeout in case of a failure.*/

            strReq.setRetryPolicy(new DefaultRetryPolicy(4000, 1, 1.0f));
            /*settings set...*/
            strReq.setShouldCache(false);
            /*adding the request to volley*/
            requestQueue.add(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*--- method to check if current time is between start and end time ---*/
    private static void checkTime(String start, String now, String end)
    {
        // Parses three HH:mm strings and prints whether the current time counts as between start
        // and end by the branches below; it returns nothing and changes no state. Parsing needs
        // API 26 and up, and a bad string ends in the catch.
        try
        {
            Log.d("XExoPlayerM3UActivity", "checkTime: "+ start+" "+ now+" "+end);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(EPG_TIME_FORMAT);
                LocalTime startTime = LocalTime.parse(start, FORMATTER);
                LocalTime timeNow = LocalTime.parse(now, FORMATTER);
                LocalTime endTime = LocalTime.parse(end, FORMATTER);
                Log.d("XExoPlayerM3UActivity", "checkTime: "+ startTime+" "+ timeNow+" "+endTime);
                boolean res = false;
                if (timeNow.isAfter(startTime)) {
                    res = timeNow.isAfter(endTime) && endTime.isAfter(startTime);
                } else {
                    res = endTime.isAfter(startTime) || endTime.isBefore(timeNow);
                }
                if (res)
                {
                    System.out.println("Is in between!");
                }
                else
                {
                    System.out.println("Is not in between!");
                }
            }}
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /*selected channel progressbar progress status*/
    private void selChProgressBar(M3uShortEpg curProgram, LiveChannels curChannel) {

        // Sets progressBar and the row's progress for the selected channel from the program's
        // start and end and the current HH:mm time, and stores the program length in
        // curProgramDurationIs. Example: start 20:00, now 20:30, end 21:00 gives 1800000 ms
        // elapsed against 3600000 ms, passed to getProgressPercentage.
        if (curProgram != null && curChannel != null) {
            /*Here The epg progress status bar and time will be manipulated*/
            try {


                Calendar cal = Calendar.getInstance();

                timeStart = String.valueOf(curProgram.getStartTime());
                timeEnd = simpleDateFormat.format(cal.getTime());
                totalProgramDuration = String.valueOf(curProgram.getEndTime());
                Date date1 = simpleDateFormat.parse(timeStart);
                Date date2 = simpleDateFormat.parse(timeEnd);
                Date date3 = simpleDateFormat.parse(totalProgramDuration);

                // When the start text holds PM and the current time text holds AM, elapsed time
                // and length are both taken as 86400 s minus the clock difference.
                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    long diffTime = date1.getTime() - date2.getTime();
                    int hours = (int) (diffTime / (1000 * 60 * 60));
                    int minutes = (int) (diffTime / (1000 * 60)) % 60;
                    int seconds = (int) (diffTime / 1000) % 60;
                    String timeDifference = hours + ":" + minutes + ":" + seconds;
                    long diffInSec = 86400 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    long dur = date3.getTime() - date1.getTime();
                    int hours1 = (int) (dur / (1000 * 60 * 60));
                    int min1 = (int) (dur / (1000 * 60)) % 60;
                    int sec1 = (int) (dur / 1000) % 60;
                    long curProgramDuration = (86400 - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1)) * 1000/*In Milli seconds...*/;
                    long curProgress = diffInSec * 1000/*In Milli seconds...*/;

                    curProgramDurationIs = curProgramDuration;
                    int progress = utils.getProgressPercentage(curProgress, curProgramDuration);
                    progressBar.setProgress(progress);
                    curChannel.setCurProgramProgress(progress);
                } else {
                    long diffTime = date2.getTime() - date1.getTime();
                    int hours = (int) (diffTime / (1000 * 60 * 60));
                    int minutes = (int) (diffTime / (1000 * 60)) % 60;
                    int seconds = (int) (diffTime / 1000) % 60;
                    String timeDifference = hours + ":" + minutes + ":" + seconds;
                    long diffInSec = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long dur = date3.getTime() - date1.getTime();
                    int hours1 = (int) (dur / (1000 * 60 * 60));
                    int min1 = (int) (dur / (1000 * 60)) % 60;
                    int sec1 = (int) (dur / 1000) % 60;
                    long curProgramDuration = ((TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1)) * 1000/*In Milli seconds...*/;
                    long curProgress = diffInSec * 1000/*In Milli seconds...*/;

                    // An end earlier than the start crosses midnight, so the length is the part
                    // before 24:00 plus the part after 00:00. Example: 23:30 to 00:30 gives 30 +
                    // 30 = 60 minutes. The default lenient parse reads "24:00" as midnight of the
                    // following day.
                    if (curProgramDuration < 0) {
                        /*program runs over midnight*/
                        Date date4 = simpleDateFormat.parse("24:00");
                        Date date5 = simpleDateFormat.parse("00:00");
                        long dur2 = date4.getTime() - date1.getTime();
                        long dur3 = date3.getTime() - date5.getTime();

                        curProgramDurationIs = dur2 + dur3;
                        int progress = utils.getProgressPercentage(curProgress, curProgramDurationIs);
                        progressBar.setProgress(progress);
                        curChannel.setCurProgramProgress(progress);

                    } else {
                        curProgramDurationIs = curProgramDuration;
                        int progress = utils.getProgressPercentage(curProgress, curProgramDuration);
                        progressBar.setProgress(progress);
                        curChannel.setCurProgramProgress(progress);
                    }
                }
                // Here curProgramDuration is the TextView field, because the long of the same name
                // exists only inside the branches above. Example: 3600000 ms shows "60 Min".
                if (curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);/*enable duration...*/
                    curProgramDuration.setText( TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs)+ " Min");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /*set progressbar progress status*/
    String timeStart;/*Program Starting Time String Value*/
    String timeEnd;/*Current Time String Value*/
    String totalProgramDuration;/*Program Ending Time String Value*/

    /**
     * Same calculation as selChProgressBar for the playing channel, but it writes both progress
     * bars and no channel object.
     */
    private void setProgressBarPlease(M3uShortEpg curProgram) {

        if (curProgram != null) {
            /*Here The epg progress status bar and time will be manipulated*/
            try {

                Calendar cal = Calendar.getInstance();

                timeStart = String.valueOf(curProgram.getStartTime());
                timeEnd = simpleDateFormat.format(cal.getTime());
                totalProgramDuration = String.valueOf(curProgram.getEndTime());
                Date date1 = simpleDateFormat.parse(timeStart);
                Date date2 = simpleDateFormat.parse(timeEnd);
                Date date3 = simpleDateFormat.parse(totalProgramDuration);

                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    long diffTime = date1.getTime() - date2.getTime();
                    int hours = (int) (diffTime / (1000 * 60 * 60));
                    int minutes = (int) (diffTime / (1000 * 60)) % 60;
                    int seconds = (int) (diffTime / 1000) % 60;
                    String timeDifference = hours + ":" + minutes + ":" + seconds;
                    long diffInSec = 86400 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    long dur = date3.getTime() - date1.getTime();
                    int hours1 = (int) (dur / (1000 * 60 * 60));
                    int min1 = (int) (dur / (1000 * 60)) % 60;
                    int sec1 = (int) (dur / 1000) % 60;
                    long curProgramDuration = (86400 - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1)) * 1000/*In Milli seconds...*/;
                    long curProgress = diffInSec * 1000/*In Milli seconds...*/;

                    curProgramDurationIs = curProgramDuration;
                    int progress = utils.getProgressPercentage(curProgress, curProgramDuration);
                    progressBar.setProgress(progress);
                    progressBar2.setProgress(progress);
                } else {
                    long diffTime = date2.getTime() - date1.getTime();
                    int hours = (int) (diffTime / (1000 * 60 * 60));
                    int minutes = (int) (diffTime / (1000 * 60)) % 60;
                    int seconds = (int) (diffTime / 1000) % 60;
                    String timeDifference = hours + ":" + minutes + ":" + seconds;
                    long diffInSec = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long dur = date3.getTime() - date1.getTime();
                    int hours1 = (int) (dur / (1000 * 60 * 60));
                    int min1 = (int) (dur / (1000 * 60)) % 60;
                    int sec1 = (int) (dur / 1000) % 60;
                    long curProgramDuration = ((TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1)) * 1000/*In Milli seconds...*/;
                    long curProgress = diffInSec * 1000/*In Milli seconds...*/;

                    if (curProgramDuration < 0) {
                        /*program runs over midnight*/
                        Date date4 = simpleDateFormat.parse("24:00");
                        Date date5 = simpleDateFormat.parse("00:00");
                        long dur2 = date4.getTime() - date1.getTime();
                        long dur3 = date3.getTime() - date5.getTime();

                        curProgramDurationIs = dur2 + dur3;
                        int progress = utils.getProgressPercentage(curProgress, curProgramDurationIs);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);

                    } else {
                        curProgramDurationIs = curProgramDuration;
                        int progress = utils.getProgressPercentage(curProgress, curProgramDuration);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);
                    }
                }
                if (curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);/*enable duration...*/
                    curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs 3 s after creation and then every 5 s until destroying. When the current program's end
     * time equals the current HH:mm it reloads the playing channel's EPG, then recomputes
     * progressBar2 and the duration label from shortEpgList. After that, when the player has a
     * positive duration and no seek preview is up, progressBar2 shows the playback position
     * instead.
     */
    Runnable timerNumber = new Runnable() {
        @SuppressLint("SetTextI18n")
        public void run() {
            try {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    if (playingChannel != null && shortEpgList != null && !shortEpgList.isEmpty()) {
                        Calendar cal = Calendar.getInstance();
                        if (shortEpgList.get(0).getEndTime().equalsIgnoreCase(simpleDateFormat.format(cal.getTime()))) {
                            Log.d("XExoPlayerM3UActivity", "run: update please...");
                            getPlayedChannelShortEpg(Constants.ServerName + Constants.playerApiURL + "?username=" + Constants.ServerUserName + "&password=" + Constants.ServerPassword + "&action=get_short_epg&stream_id=" + playingChannel.getStreamId() + "&limit=50", playingChannel);
                        }
                        if (!shortEpgList.isEmpty()) {
                            timeStart = String.valueOf(shortEpgList.get(0).getStartTime());
                            timeEnd = simpleDateFormat.format(cal.getTime());
                            totalProgramDuration = String.valueOf(shortEpgList.get(0).getEndTime());
                            Date date1 = simpleDateFormat.parse(timeStart);
                            Date date2 = simpleDateFormat.parse(timeEnd);
                            Date date3 = simpleDateFormat.parse(totalProgramDuration);

                            if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                                long diffTime = date1.getTime() - date2.getTime();
                                int hours = (int) (diffTime / (1000 * 60 * 60));
                                int minutes = (int) (diffTime / (1000 * 60)) % 60;
                                int seconds = (int) (diffTime / 1000) % 60;
                                String timeDifference = hours + ":" + minutes + ":" + seconds;
                                long diffInSec = 86400 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                                long dur = date3.getTime() - date1.getTime();
                                int hours1 = (int) (dur / (1000 * 60 * 60));
                                int min1 = (int) (dur / (1000 * 60)) % 60;
                                int sec1 = (int) (dur / 1000) % 60;
                                // This branch counts in seconds and scales to milliseconds only
                                // when storing curProgramDurationIs and calling
                                // getProgressPercentage.
                                long curProgramDuration = 86400 - ((TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1));
                                long curProgress = diffInSec;
                                curProgramDurationIs = curProgramDuration * 1000/*In Milli seconds...*/;
                                int progress = utils.getProgressPercentage(curProgress * 1000, curProgramDurationIs);
                                progressBar2.setProgress(progress);
                            } else {
                                long diffTime = date2.getTime() - date1.getTime();
                                int hours = (int) (diffTime / (1000 * 60 * 60));
                                int minutes = (int) (diffTime / (1000 * 60)) % 60;
                                int seconds = (int) (diffTime / 1000) % 60;
                                String timeDifference = hours + ":" + minutes + ":" + seconds;
                                long diffInSec = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                                long dur = date3.getTime() - date1.getTime();
                                int hours1 = (int) (dur / (1000 * 60 * 60));
                                int min1 = (int) (dur / (1000 * 60)) % 60;
                                int sec1 = (int) (dur / 1000) % 60;
                                long curProgramDuration = ((TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1));
                                long curProgress = diffInSec;
                                if (curProgramDuration < 0) {
                                    /*program runs over midnight*/
                                    Date date4 = simpleDateFormat.parse("24:00");
                                    Date date5 = simpleDateFormat.parse("00:00");
                                    long dur2 = date4.getTime() - date1.getTime();
                                    long dur3 = date3.getTime() - date5.getTime();
                                    curProgramDurationIs = ((dur2 + dur3));
                                    int progress = utils.getProgressPercentage(curProgress * 1000, curProgramDurationIs);
                                    progressBar2.setProgress(progress);
                                } else {
                                    curProgramDurationIs = curProgramDuration * 1000;/*In Milli seconds...*/
                                    int progress = utils.getProgressPercentage(curProgress * 1000, curProgramDurationIs);
                                    progressBar2.setProgress(progress);
                                }
                            }
                        }
                        if (curProgramDuration != null) {
                            curProgramDuration.setVisibility(View.VISIBLE);/*enable duration...*/
                            curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Example: position 30000 ms of 120000 passes those two values to
                // getProgressPercentage for progressBar2.
                if(mExoPlayer!=null && mExoPlayer.getDuration() > 0 && For_Back_Layout.getVisibility() != View.VISIBLE) {/*not updated while the seek layout is visible...*/
                    long duration = mExoPlayer.getDuration();
                    long currentPosition = mExoPlayer.getCurrentPosition();
                    if (mExoPlayer.getDuration() < 0)
                        duration = 0;

                    int progress = utils.getProgressPercentage(currentPosition, duration);
                    progressBar2.setProgress(progress);
                    Log.d("XExoPlayerM3UActivity", "run: update seekbar ... "+ progress);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }
        }
    };
    private void showFullEpgLayout() {
        if(channelFullEpgLayout!=null)
            channelFullEpgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called whenever the banner hides, so the full EPG part never stays up without it.
     */
    private void hideFullEpgLayout() {
        if(channelFullEpgLayout!=null)
            channelFullEpgLayout.setVisibility(View.GONE);
    }

    /**
     * Same progress calculation for list rows: it stores the result only in curChannel and touches
     * no view or shared field, so chained responses for other rows leave the playing channel's
     * bars alone. A null curChannel throws into the catch.
     */
    private void allChProgressBar(M3uShortEpg curProgram, LiveChannels curChannel) {
        if (curProgram != null) {
                /*Here The epg progress status of the channel will be manipulated*/
            try {

                Calendar cal = Calendar.getInstance();

                String tmStart = String.valueOf(curProgram.getStartTime());
                String tmEnd = simpleDateFormat.format(cal.getTime());
                String tmTotal = String.valueOf(curProgram.getEndTime());
                Date date1 = simpleDateFormat.parse(tmStart);
                Date date2 = simpleDateFormat.parse(tmEnd);
                Date date3 = simpleDateFormat.parse(tmTotal);

                if ((tmStart.contains("PM") || tmStart.contains("pm")) && (tmEnd.contains("AM") || tmEnd.contains("am"))) {
                    long diffTime = date1.getTime() - date2.getTime();
                    int hours = (int) (diffTime / (1000 * 60 * 60));
                    int minutes = (int) (diffTime / (1000 * 60)) % 60;
                    int seconds = (int) (diffTime / 1000) % 60;
                    String timeDifference = hours + ":" + minutes + ":" + seconds;
                    long diffInSec = 86400 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    long dur = date3.getTime() - date1.getTime();
                    int hours1 = (int) (dur / (1000 * 60 * 60));
                    int min1 = (int) (dur / (1000 * 60)) % 60;
                    int sec1 = (int) (dur / 1000) % 60;
                    long curProgramDuration = (86400 - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1)) * 1000/*In Milli seconds...*/;
                    long curProgress = diffInSec * 1000/*In Milli seconds...*/;
                    int progress = utils.getProgressPercentage(curProgress, curProgramDuration);
                    curChannel.setCurProgramProgress(progress);
                } else {
                    long diffTime = date2.getTime() - date1.getTime();
                    int hours = (int) (diffTime / (1000 * 60 * 60));
                    int minutes = (int) (diffTime / (1000 * 60)) % 60;
                    int seconds = (int) (diffTime / 1000) % 60;
                    String timeDifference = hours + ":" + minutes + ":" + seconds;
                    long diffInSec = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long dur = date3.getTime() - date1.getTime();
                    int hours1 = (int) (dur / (1000 * 60 * 60));
                    int min1 = (int) (dur / (1000 * 60)) % 60;
                    int sec1 = (int) (dur / 1000) % 60;
                    long curProgramDuration = ((TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(min1) + sec1)) * 1000/*In Milli seconds...*/;
                    long curProgress = diffInSec * 1000/*In Milli seconds...*/;

                    if (curProgramDuration < 0) {
                        /*program runs over midnight*/
                        Date date4 = simpleDateFormat.parse("24:00");
                        Date date5 = simpleDateFormat.parse("00:00");
                        long dur2 = date4.getTime() - date1.getTime();
                        long dur3 = date3.getTime() - date5.getTime();
                        int progress = utils.getProgressPercentage(curProgress, dur2 + dur3);
                        curChannel.setCurProgramProgress(progress);
                    } else {
                        int progress = utils.getProgressPercentage(curProgress, curProgramDuration);
                        curChannel.setCurProgramProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Checks every second whether digit entry has gone quiet. After 2 s without a key it hides the
     * number views and looks the typed text up in LiveChannels.m3uNumberMap; a match is tuned in
     * fullscreen, and the digits are cleared either way.
     */
    Runnable numericTimer = new Runnable() {
        @SuppressLint("SetTextI18n")
        public void run() {

            if (isShowingNumber) {
                long now = SystemClock.uptimeMillis();
                // Example: pressing 1 and then 2 and waiting gives "12"; the lookup happens on the
                // first tick more than 2 s after the 2.
                if (now - lastShowingNumber > 2000L) {/*2sec...*/
                    Log.d("XExoPlayerM3UActivity", "run: numeric called... "+getChannelNumber());

                    isShowingNumber = false;
                    numberView.setVisibility(View.GONE);
                    numberViewSurface.setVisibility(View.GONE);
                    if (chNumber.length() > 0) {
                        playInFullscreen = true;
                        try {
                            // The lookup key is the digits exactly as typed, with no leading zero.
                            LiveChannels channel = LiveChannels.m3uNumberMap.get(getChannelNumber());
                            if (channel != null) {
                                clearChannelNumber();
                                playChannel(channel);
                            } else {
                                clearChannelNumber();
                                playInFullscreen = false;
                            }
                        } catch (Exception e) {
                            clearChannelNumber();
                        }
                    }
                    if(playingChannel!=null) {
                        ChannelEPG channelEPG = playingChannel.epg;
                    }

                }
            }

            if (!destroying) {
                new Handler().postDelayed(numericTimer, 1000);
            }

        }
    };

    /**
     * Digits typed so far, at most four and never starting with 0, edited in place by onKeyUp and
     * clearChannelNumber.
     */
    StringBuffer chNumber = new StringBuffer();

    /**
     * Set by numericTimer just before a tune by number and cleared at the end of every playChannel
     * call.
     */
    boolean playInFullscreen = false;

    /**
     * Digit and delete keys are handled on key-up. keyCode minus KEYCODE_0 gives 0 to 9, and
     * adding '0' gives the character. Example: KEYCODE_7 gives 7, then '7'. A first digit of 0 is
     * swallowed, and digits past four are dropped but still push the 2 s timeout forward.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
            if (chNumber.length() < 4) {
                char n = (char) (keyCode - KeyEvent.KEYCODE_0);
                if (n == 0 && chNumber.length() == 0)
                    return true;

                n += '0';//digit to its character
                chNumber.append(n);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();
            }
            if (!isShowingNumber) {

                if (numberView != null && numberView.getVisibility() != View.VISIBLE) {
                    isShowingNumber = true;

                    numberView.setText(chNumber.toString());
                    numberView.setVisibility(View.VISIBLE);
                    numberViewSurface.setText(chNumber.toString());
                    numberViewSurface.setVisibility(View.VISIBLE);
                }
            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        }
        // Delete removes the last digit and also pushes the timeout forward; with no digits it
        // only pushes the timeout.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (chNumber.length() > 0) {
                chNumber.deleteCharAt(chNumber.length() - 1);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
                numberViewSurface.setText(chNumber.toString());
                numberViewSurface.invalidate();
            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * True only while the number view is up and at least one digit exists.
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    public String getChannelNumber() {
        return chNumber.toString();
    }

    /**
     * Hides both number views and empties the buffer; numericTimer calls it after every lookup,
     * found or not.
     */
    public void clearChannelNumber() {
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);
        numberViewSurface.setVisibility(View.GONE);
        if (chNumber.length() > 0)
            chNumber.delete(0, chNumber.length());
    }
}
