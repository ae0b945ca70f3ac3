/*
 * Runs the home screen of a TV-style launcher. onCreate wires the tiles, focus animations and
 * D-pad wrap-around, reads the device MAC, and schedules timed runnables that poll for a network,
 * refresh the clock and check for updates. Once a network reports connected, addAppsAndAdds fires
 * Volley requests and AsyncTasks that fill the banner images, contact text, eight promoted app
 * tiles and an update prompt, and start a chain from public IP to coordinates to weather, which
 * returns through the WeatherTask listener. Tile clicks either launch a matching installed package
 * or download an APK with frontInstallApplication and hand it to the package installer, asking for
 * storage permission first when needed. Shared state lives in instance fields such as macId,
 * frontappData, updateApkUrl and frontinstall, and in static fields here and on Constants; the
 * static instance lets other screens reach the live launcher.
 */
package com.rallerel.lawahdtvhop;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallerel.lawahdtvhop.Databases.ServerDatabase;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity implements Timezone.TimezoneListener, WeatherTask.WeatherTaskListener, View.OnClickListener
{
    /**
     * Set by setInstance at the start of onCreate and never cleared here; the static channel-list
     * accessors dereference it, so they throw a NullPointerException if no Launcher has been
     * created yet.
     */
    static Launcher instance;
    static final String TAG = "Launcher";
    /**
     * Text for the confirmation dialog that checkUsbKey shows when it finds a category not yet
     * known to restrictDb.
     */
    static final String newChannelsMessage = "This installation will create one category with and name online for you search online channels. All available channels you can see under category \"Online\"";
    ViewFlipper viewFlipper;
    private List<ResolveInfo> allApps;
    Thread myThread;
    /**
     * Filled in onCreate from the default display, in pixels; getScreenWidth and getScreenHeight
     * return 0 until a Launcher has been created.
     */
    static int displayWidth, displayHeight;
    ImageView iconIV;
    TextView showDate, showTime, currentTempTV, userId;

    RelativeLayout app1, app2, app3, app4, app5, app6, app7, app8, mainBack;
    ImageView appImg1, appImg2, appImg3, appImg4, appImg5, appImg6, appImg7, appImg8, vpImg1, vpImg2, vpImg3;

    static Launcher currentInstance;

    /**
     * The most recent download task. Every install path overwrites it, and the progress dialog's
     * dismiss listener cancels whatever task it holds at that moment.
     */
    private frontInstallApplication frontinstall = null;
    /**
     * First address returned by NetworkUtility, shown in the dev_id text and sent in the
     * forced-update URL and the user data post; stays empty when the lookup throws.
     */
    String macId = "";
    String serialNumber = "";

    /**
     * Raw list of AppListItem built by DownloadApplicationList, where index 0 to 7 matches tiles
     * app1 to app8. It stays null until that task parses a response, and openOrDownloadApp then
     * fails inside its own catch.
     */
    ArrayList frontappData = null;

    RelativeLayout youtubeRL, kodiRL, videoPrimeRL,googlePlayRL;

    LinearLayout tvLayout, movieLayout, vodStuLayout, filesLayout,aptoidetvLayout,appsLayout,netflixLayout,settingLayout;

    private static final int APPS_REQUEST_CODE = 1122;

    /**
     * These codes tag storage-permission requests; onRequestPermissionsResult compares the
     * returned code against them to pick which APK URL to download once the permission is granted.
     */
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int YOUTUBE_REQUEST_CODE = 4125;
    private static final int KODI_REQUEST_CODE = 4167;
    private static final int PRIME_REQUEST_CODE = 4335;
    private static final int VODSTU_REQUEST_CODE = 4124;
    private static final int NETFLIX_REQUEST_CODE = 45605;
    private static final int APTOIDE_REQUEST_CODE = 49305;


    boolean flag1;
    boolean deviceFlag;
    /**
     * Static message slots written through setBlockedMessage, setInfoMessage and setErrorMessage;
     * channelListType is returned by getChannelListType and is not reassigned here.
     */
    static String blockedMessage = "";
    static String infoMessage = "";
    static String errorMessage = "";
    static String channelListType = "live";
    static RestrictCategoryDB restrictDb;


    /**
     * Binary unit sizes for bytes2String: 1 KB is 1024 bytes, 1 MB is 1024 KB, and so on up to TB.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = SPACE_KB * 1024;
    private static double SPACE_GB = SPACE_MB * 1024;
    private static double SPACE_TB = SPACE_GB * 1024;

    /**
     * Written by the download task's background thread as bytes arrive and read in
     * onProgressUpdate to build the "done/total" label.
     */
    long filesize, downloadedsize;

    AppLocationService appLocationService;

    /**
     * Scratch state for openOrDownloadApp. The lists are rebuilt on each call; pkgnames maps a
     * visible app label to its package, so when two apps share a label the last one put wins.
     */
    String applicationName = null;
    boolean isInstalled = false;
    ArrayList<String> appNames = new ArrayList<>();
    HashMap<String, String> pkgnames = new HashMap<>();

    /**
     * Posted once, 25 seconds after onCreate. It asks for an update only when a network reports
     * connected, using the per-device URL made of singleUserUpdateUrl plus the MAC.
     */
    Runnable forceUpdateHandler = new Runnable() {
        @Override
        public void run() {
            try {
                if (isConnectingToInternet(getApplication())) {
                    fetchUpdateInfo(Constants.singleUserUpdateUrl + macId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a getWatchDogInfoTask and then re-posts itself every 60 000 ms until destroying is
     * set. onCreate starts it only when the launch intent carries a non-empty message other than
     * "errormessage".
     */
    Runnable getWatchDog = new Runnable() {
        @Override
        public void run() {
            try {
                new getWatchDogInfoTask().execute();
                if (!destroying) {
                    new android.os.Handler().postDelayed(getWatchDog, 1000 * 60);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Rewrites the date and time labels every 20 000 ms with the same patterns onCreate uses for
     * the first fill, and stops re-posting once destroying is set.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd yyyy");
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                showDate.setText(dateFormat.format(calendar.getTime()));
                showTime.setText(timeFormat.format(calendar.getTime()));
                if (!destroying) {
                    new android.os.Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Nexo", "Exception in setTime");
            }
        }
    };
    /**
     * Polls every 1200 ms while no network reports connected. The first time one does, it calls
     * addAppsAndAdds once and does not post itself again.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {
            boolean isOnline = isConnectingToInternet(getApplication());
            if (!isOnline)
                new android.os.Handler().postDelayed(changeMainScreen, 1200);
            if (isOnline)
                addAppsAndAdds();
        }
    };
    /**
     * APK address taken from the "file" field of the last update response; read by the update
     * dialog's button and by the UPDATE_REQUEST_CODE branch after a permission grant.
     */
    String updateApkUrl = "";

    public static final String Server_Player_Pref = "ServerPreferences";
    public static final String Hide_Fast_Portal_Pref = "hidePortalPreferences";
    public static final String Hide_Fast_Portal_Yes = "yeshide";
    public static final String Hide_Fast_Portal_No = "nohide";
    public static final String M3U_Server_Player_Pref = "M3UPreferences";
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Built once in onCreate and sent as the deviceinfo field. With no expiry date it starts with
     * an underscore, so SDK 28 and model M give "_" + version + "_28_gold_M".
     */
    String deviceInfo = "";
    String marketTime = "";
    String marketDate = "";

    /**
     * Form fields for sendUserDataVolley. Its getParams copies this map when Volley builds the
     * body, so the map must be filled before the request is queued, as addAppsAndAdds does.
     */
    HashMap<String, String> paramHash;

    /**
     * Eight placeholder entries filled by loadApps, keyed only by the packageName strings set
     * there.
     */
    private List<ResolveInfo> homeApps = new LinkedList<ResolveInfo>();
    /**
     * dialog is the hidden menu opened by the MENU key, alertDialog is the update prompt, and
     * errorDialog is the error-code dialog from showErrorDialog.
     */
    AlertDialog dialog, alertDialog, errorDialog;

    /**
     * Counts MENU key presses; the fourth press opens the menu dialog and resets it to 0.
     */
    int clickcount = 0;
    StringBuffer chNumber = new StringBuffer();
    boolean isShowingNumber;
    /**
     * Set and read through the static setCurrentChannelList and getCurrentChannelList, which go
     * through getInstance.
     */
    XExoPlayerM3UActivity currentChannelList;
    /**
     * Checked by the self-rescheduling clock and watchdog runnables; set in onDestroy so they stop
     * posting themselves.
     */
    boolean destroying = false;
    /**
     * Created lazily by requestQueue so that every request on this screen shares one queue, which
     * onDestroy stops.
     */
    RequestQueue volleyQueue;
    long lastShowingNumber;

    /**
     * Hides the status and navigation bars and lays content out behind them. Without an immersive
     * flag, the system clears HIDE_NAVIGATION on the next user interaction, which is why onCreate
     * installs a listener that re-applies these flags.
     */
    public static void hideActionBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    String message;

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First-run cleanup. Until the "once" preference reads "good", top-level entries in the
        // files directory are deleted, the cache directory is cleared recursively, and a
        // sendFavChannelsInfoTask is started with an empty string. After that the flag is stored.
        SharedPreferences spref = getSharedPreferences("Preferences", MODE_PRIVATE);
        String once = spref.getString("once", "");
        if (once.equals("good")) {
        } else {
            File f = new File(getFilesDir().getAbsolutePath());

            if (f.exists()) {
                // listFiles returns null on an I/O error, hence the guard. File.delete does not
                // remove a directory that still has content, so such subdirectories survive.
                File tagList[] = f.listFiles();

                if (tagList != null) {
                    for (int i = 0; i < tagList.length; i++) {
                        tagList[i].delete();
                    }
                }
            }

            new sendFavChannelsInfoTask().execute("");
            deleteCache(this);
            SharedPreferences.Editor editor = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
            editor.putString("once", "good");
            // commit writes synchronously, so the flag is on disk before the rest of onCreate runs
            // and a crash later does not repeat the wipe.
            editor.commit();
        }
        // Registered before any other setup so that static accessors used by other screens already
        // resolve to this activity.
        setInstance(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        try {
            // Version name from the package manager, used in the update URLs and in deviceInfo; it
            // keeps its previous value if the lookup fails.
            Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        setContentView(R.layout.activity_newhome);
        Log.d("Nexo", "oncreate");

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // Loads the background through Glide. While loading and on failure the layout shows
            // the setting background colour; onLoadCleared is left empty so whatever background
            // was last set stays.
            Glide.with(this)
                    .load(R.drawable.moltenpic1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(Launcher.this, R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(Launcher.this,R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar(this);
        }
        viewFlipper = findViewById(R.id.img_viewflipper);
        // Each child shows for 4000 ms. Flipping itself starts in onResume and stops in onPause,
        // so it runs only while the screen is visible.
        viewFlipper.setFlipInterval(4000);

        appImg1 = findViewById(R.id.app1_img);
        appImg2 = findViewById(R.id.app2_img);
        appImg3 = findViewById(R.id.app3_img);
        appImg4 = findViewById(R.id.app4_img);
        appImg5 = findViewById(R.id.app5_img);
        appImg6 = findViewById(R.id.app6_img);
        appImg7 = findViewById(R.id.app7_img);
        appImg8 = findViewById(R.id.app8_img);

        app1 = findViewById(R.id.app1);
        app2 = findViewById(R.id.app2);
        app3 = findViewById(R.id.app3);
        app4 = findViewById(R.id.app4);
        app5 = findViewById(R.id.app5);
        app6 = findViewById(R.id.app6);
        app7 = findViewById(R.id.app7);
        app8 = findViewById(R.id.app8);

        // All eight promoted tiles go to onClick, which maps their ids to list positions 0 to 7
        // for openOrDownloadApp.
        app1.setOnClickListener(this);
        app2.setOnClickListener(this);
        app3.setOnClickListener(this);
        app4.setOnClickListener(this);
        app5.setOnClickListener(this);
        app6.setOnClickListener(this);
        app7.setOnClickListener(this);
        app8.setOnClickListener(this);

        googlePlayRL = findViewById(R.id.google_play);
        kodiRL = findViewById(R.id.kodi_xmbc);
        youtubeRL = findViewById(R.id.you_tube);
        videoPrimeRL = findViewById(R.id.video_prime);

        googlePlayRL.setOnClickListener(this);
        kodiRL.setOnClickListener(this);
        youtubeRL.setOnClickListener(this);
        videoPrimeRL.setOnClickListener(this);

        vpImg1 = findViewById(R.id.vp_img1);
        vpImg2 = findViewById(R.id.vp_img2);
        vpImg3 = findViewById(R.id.vp_img3);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The deprecated Display getters return the application display size in pixels; the values
        // are stored statically for getScreenWidth and getScreenHeight.
        displayHeight = windowManager.getDefaultDisplay().getHeight();
        displayWidth = windowManager.getDefaultDisplay().getWidth();

        try {
            // Both branches use the first address. Its colons are escaped as %3A before being
            // passed to StalkerProtocol.generateSerial. An empty array throws on index 0, which is
            // caught and leaves macId and serialNumber empty.
            String macAddress[] = NetworkUtility.getMacAddresses(Launcher.this);
            if (macAddress.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macAddress[0].replace(":", "%3A"));
                macId = macAddress[0];
            } else {
                macId = macAddress[0];
                serialNumber = StalkerProtocol.generateSerial(macAddress[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null subExpiryDate becomes an empty string, so the value always has four
            // underscore-joined parts before the model.
            deviceInfo = (Constants.subExpiryDate != null ? Constants.subExpiryDate : "") + "_" +
                    Constants.softwareVersion + "_" + Build.VERSION.SDK_INT +
                    "_gold_" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Captured once at creation, so the date and time sent later describe launch time, not
            // send time. The formats give a 24-hour clock with padded separators, such as "09 :
            // 05" and "07 - 03 - 2024".
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH : mm");
            SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = simpleDateFormat.format(calendar.getTime());
            marketDate = dayDateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvLayout = findViewById(R.id.tv_layout);
        movieLayout = findViewById(R.id.movie_layout);
        vodStuLayout = findViewById(R.id.vodstu_layout);
        filesLayout = findViewById(R.id.files_layout);
        aptoidetvLayout = findViewById(R.id.aptoidetv_layout);
        appsLayout = findViewById(R.id.apps_layout);
        netflixLayout = findViewById(R.id.netflix_layout);
        settingLayout = findViewById(R.id.sett_layout);

        tvLayout.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        vodStuLayout.setOnClickListener(this);
        filesLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        netflixLayout.setOnClickListener(this);
        aptoidetvLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // D-pad wrap-around: moving left from the first tile of a row goes to its last tile and
        // moving right from the last goes to the first. The same is set below for the app row and
        // the two external-app pairs.
        tvLayout.setNextFocusLeftId(R.id.sett_layout);
        settingLayout.setNextFocusRightId(R.id.tv_layout);

        app1.setNextFocusLeftId(R.id.app8);
        app8.setNextFocusRightId(R.id.app1);
        googlePlayRL.setNextFocusLeftId(R.id.you_tube);
        youtubeRL.setNextFocusRightId(R.id.google_play);
        kodiRL.setNextFocusLeftId(R.id.video_prime);
        videoPrimeRL.setNextFocusRightId(R.id.kodi_xmbc);

        // On focus gain the tile plays zoom_in and on loss zoom_out. The seven listeners that
        // follow repeat this for each category tile, with only the animated view changing.
        tvLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    tvLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    tvLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        movieLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    movieLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    movieLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        vodStuLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    vodStuLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    vodStuLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        filesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    filesLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    filesLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        netflixLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    netflixLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    netflixLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        aptoidetvLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    aptoidetvLayout.startAnimation(animation_zoom_in);
                }
                if(!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    aptoidetvLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        appsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    appsLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    appsLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        settingLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Animation animation_zoom_in = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_in);
                    settingLayout.startAnimation(animation_zoom_in);
                }
                if (!hasFocus) {
                    Animation animation_zoom_out = AnimationUtils.loadAnimation(Launcher.this, R.anim.zoom_out);
                    settingLayout.startAnimation(animation_zoom_out);
                }
            }
        });

        // Reset on each creation, so a fresh activity posts its runnables again even if an earlier
        // instance was destroyed.
        destroying = false;
        Constants.checkServerAdded = false;
        showTime = findViewById(R.id.time);
        showDate = findViewById(R.id.date);
        iconIV = findViewById(R.id.weather_icon);
        currentTempTV = findViewById(R.id.cur_temp);
        userId = findViewById(R.id.dev_id);
        // Shows the MAC found above, or an empty label when the lookup failed.
        userId.setText(macId);

        // First fill of the clock labels, so they are not blank until the setDateTime runnable's
        // first tick 20 seconds later.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        showDate.setText(dateFormat.format(calendar.getTime()));
        showTime.setText(timeFormat.format(calendar.getTime()));

        loadApps();

        // Handlers created here bind to the main looper. The update check runs at 25 s, the
        // connectivity poll starts at 1.5 s and the clock refresh at 20 s, all timed from this
        // point.
        new android.os.Handler().postDelayed(forceUpdateHandler, 25000);
        new android.os.Handler().postDelayed(changeMainScreen, 1500);
        new android.os.Handler().postDelayed(setDateTime, 20000);

        try {
            // getExtras returns null when the activity is started without extras; the
            // NullPointerException is caught, and then neither the error dialog nor the watchdog
            // starts.
            String extraMessage = getIntent().getExtras().getString("message");
            if (extraMessage != null && !extraMessage.isEmpty()) {
                if (extraMessage.equals("errormessage")) {
                    showErrorDialog();
                } else {
                    new android.os.Handler().postDelayed(getWatchDog, 5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs the series-category check in the background; onClick's movie branch reads
            // Constants.hasTvSeries to decide whether to offer the movies or series choice.
            new getTvSeriesInfo().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database instance must exist before getInstance is used on the next line.
        ServerDatabase.createInstance(this);
        ServerDatabase.getInstance().getServers();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Fires when the system reveals the bars, that is when either the hide-navigation
                // or the fullscreen bit is cleared, and hides them again after 2000 ms.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                hideActionBar(Launcher.this);
                            }
                        }
                    }, 2000L);
                }
            }
        });
    }

    /**
     * The dialog is built and shown in separate try blocks, so a failure in show, for example when
     * the window is already gone, is swallowed without a crash.
     */
    private void showErrorDialog() {
        try {
            errorDialog = new AlertDialog.Builder(this).create();
            errorDialog.setTitle("ERROR CODE 303");
            errorDialog.setMessage("Please contact your provider.");
            errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            errorDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the full-screen viewer with the image resource and the flipper's current child index
     * as extras.
     */
    private void showViewFlipperImage(int resId) {
        try {
            startActivity(new Intent(this, FullViewFlipperActivity.class).putExtra("resID", resId).putExtra("childIndex", viewFlipper.getDisplayedChild()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewFlipper != null) {
            viewFlipper.startFlipping();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Checked up front but used only by the TV and movie branches; the other tiles go through
        // their own install or launch paths whether or not a network is present.
        Boolean isConnected = isConnectingToInternet(getApplication());

        switch (id) {
            case R.id.app1:
                openOrDownloadApp(0);
                break;
            case R.id.app2:
                openOrDownloadApp(1);
                break;
            case R.id.app3:
                openOrDownloadApp(2);
                break;
            case R.id.app4:
                openOrDownloadApp(3);
                break;
            case R.id.app5:
                openOrDownloadApp(4);
                break;
            case R.id.app6:
                openOrDownloadApp(5);
                break;
            case R.id.app7:
                openOrDownloadApp(6);
                break;
            case R.id.app8:
                openOrDownloadApp(7);
                break;
            case R.id.google_play:
                installPlayStoreApp("com.android.vending");
                break;
            case R.id.you_tube:
                installExternalApp("com.google.android.youtube", Constants.youtubeApkUrl);
                break;
            case R.id.kodi_xmbc:
                installKodiApp("org.xbmc.kodi", Constants.kodiApkUrl);
                break;
            case R.id.video_prime:
                installVideoPrimeApp("com.amazon.avod.thirdpartyclient", Constants.videoPrimeApkUrl);
                break;
            case R.id.tv_layout:
                if (isConnected) {
                    loadChannels();
                } else {
                    Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.movie_layout:
                // With an authenticated portal session and a series category reported, the user
                // chooses between movies and series; this path does not check connectivity, while
                // plain movie loading does.
                if(StalkerThread.getAuth() != null && Constants.hasTvSeries == true) {
                    showVODOptionDialog();
                } else if(isConnected) {
                    loadMovies();
                } else {
                    Toast.makeText(this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.aptoidetv_layout:
                installAptoideApp("cm.aptoidetv.pt", Constants.aptoideTvApkUrl);
                break;
            case R.id.vodstu_layout:
                installVodStudioApp("com.rallerel.coolvod", Constants.vodStudioApkUrl);
                break;
            case R.id.files_layout:
                try {
                    openFileExolorerApp("com.droidlogic.FileBrower");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.netflix_layout:
                try {
                    installNetflixApp("com.netflix.mediaclient", Constants.netflixApkUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Both are started for a result so that onActivityResult runs on return and hides the
            // system bars again.
            case R.id.apps_layout:
                startActivityForResult(new Intent(this, AppListActivity.class), 0);
                break;
            case R.id.sett_layout:
                startActivityForResult(new Intent(this, SettingActivity.class), 0);
                break;
        }
    }

    /**
     * Builds a title-less dialog from custom_send_req with a transparent window background. Each
     * button starts its screen and then dismisses the dialog.
     */
    private void showVODOptionDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater li = getLayoutInflater();
            View promptsView = li.inflate(R.layout.custom_send_req, null);
            Button moviesButton = promptsView.findViewById(R.id.movies_button);
            Button seriesButton = promptsView.findViewById(R.id.series_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(promptsView);
            try
            {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            moviesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMovies();
                    if(seriesEpDialog.isShowing()) {
                        if(seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    }
                }
            });
            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSeries();
                    if(seriesEpDialog.isShowing()) {
                        if(seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    }
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for a launcher activity whose package starts with the given name and starts it with
     * request code 9808; if nothing matches, only a short toast appears.
     */
    public void openFileExolorerApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findMyApp(mApps, packageName)) != null) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 9808);
        } else {
            Toast.makeText(Launcher.this, "Cannot Find File Explorer.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the first launcher activity whose package name starts with name, or null when none
     * does. Because the match is by prefix, a longer package sharing that prefix also matches.
     */
    private ResolveInfo findMyApp(List<ResolveInfo> data, String name) {
        for (int index = 0; index < data.size(); index++) {
            ResolveInfo info = data.get(index);
            if (info.activityInfo.packageName.startsWith(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Shared pattern for the external-app tiles: launch the first launcher activity whose package
     * starts with packageName. Otherwise download downloadUrl if storage permission is held, or
     * request it under this app's own code so the grant resumes the same download.
     */
    public void installNetflixApp(String packageName, String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo", "app package name is: " + info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(downloadUrl);
                } else {
                    requestNetflixPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same launch-or-download flow, requesting permission under APTOIDE_REQUEST_CODE when it is
     * missing.
     */
    public void installAptoideApp(String packageName, String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo", "app package name is: " + info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(downloadUrl);
                } else {
                    requestAptoideTvPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same launch-or-download flow, requesting permission under VODSTU_REQUEST_CODE when it is
     * missing.
     */
    public void installVodStudioApp(String packageName, String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo", "app package name is: " + info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(downloadUrl);
                } else {
                    requestVodStuPerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launch only: when no matching package is found, a toast is shown and nothing is downloaded.
     */
    public void installPlayStoreApp(String packageName)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo","app package name is: "+info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        }
        else{
            Toast.makeText(this,"Application not found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same launch-or-download flow, requesting permission under KODI_REQUEST_CODE when it is
     * missing.
     */
    public void installKodiApp(String packageName, String downloadUrl)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo","app package name is: "+info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        }
        else{
            try
            {
                if(hasPermissions())
                {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(downloadUrl);
                }
                else
                {
                    requestKodiPerms();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same launch-or-download flow, requesting permission under PRIME_REQUEST_CODE when it is
     * missing.
     */
    public void installVideoPrimeApp(String packageName, String downloadUrl)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo","app package name is: "+info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        }
        else{
            try
            {
                if(hasPermissions())
                {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(downloadUrl);
                }
                else
                {
                    requestPrimePerms();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Started for a result so that onActivityResult hides the system bars again on return.
     */
    void loadMovies() {
        startActivityForResult(new Intent(this, MoviesOneSingleActivity.class), 0);
    }

    void loadSeries() {
        startActivityForResult(new Intent(this,TvSeriesActivity.class), 0);
    }

    private void loadRadio() {
        startActivityForResult(new Intent(Launcher.this, RadioPlayerActivity.class), 1100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewFlipper != null) {
            viewFlipper.stopFlipping();
        }
    }

    /**
     * Clears the app cache directory through deleteDir and ignores any failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: children first, then the directory itself. It stops at the first child
     * that fails and returns false, leaving the rest in place. A null or missing path returns
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Same launch-or-download flow, requesting permission under YOUTUBE_REQUEST_CODE when it is
     * missing.
     */
    public void installExternalApp(String packageName, String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mApps = getPackageManager().queryIntentActivities(intent, 0);

        ResolveInfo info = new ResolveInfo();
        if ((info = findApp(mApps, packageName)) != null) {
            Log.d("Nexo", "app package name is: " + info.toString());
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
            startActivityForResult(launchIntent, 0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(downloadUrl);
                } else {
                    requestYoutubePerms();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runtime permission requests exist only from API 23. Below that nothing is requested, since
     * hasPermissions already reflects the install-time grant.
     */
    private void requestNetflixPerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, NETFLIX_REQUEST_CODE);
        }
    }

    private void requestAptoideTvPerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, APTOIDE_REQUEST_CODE);
        }
    }

    private void requestUpdatePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    private void requestAppsPerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, APPS_REQUEST_CODE);
        }
    }

    private void requestYoutubePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, YOUTUBE_REQUEST_CODE);
        }
    }

    private void requestKodiPerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, KODI_REQUEST_CODE);
        }
    }

    private void requestPrimePerms()
    {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, PRIME_REQUEST_CODE);
        }
    }

    private void requestVodStuPerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, VODSTU_REQUEST_CODE);
        }
    }

    /**
     * checkCallingOrSelfPermission checks the app itself when no IPC call is in progress. The loop
     * returns false at the first permission not granted and is ready for more entries in the
     * array.
     */
    private boolean hasPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : permissions) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The update path first dismisses the update prompt that triggered the request, then
        // downloads updateApkUrl, which was stored when the prompt was built.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (alertDialog.isShowing()) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(updateApkUrl);
            } else {
                // On denial the toast appears only when a rationale should be shown, that is after
                // an ordinary denial and not after "don't ask again"; the later branches follow
                // the same rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        // Each remaining branch restarts the download for its tile from the matching Constants URL
        // once the permission is granted.
        if (requestCode == VODSTU_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.vodStudioApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == YOUTUBE_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.youtubeApkUrl);
            } else  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == KODI_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.kodiApkUrl);
            } else  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == PRIME_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.videoPrimeApkUrl);
            } else  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == APTOIDE_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.aptoideTvApkUrl);
            } else  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == NETFLIX_REQUEST_CODE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.netflixApkUrl);
            } else  {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(Launcher.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from any started activity may leave the system bars visible, so they are
        // hidden again here regardless of request or result code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar(this);
        }
    }

    /**
     * Picks the largest unit below the size and formats it with at most two decimals in the
     * default locale. For example, 500 gives "500 Byte(s)", 1536 gives "1.5 KB" and 1048576 gives
     * "1 MB".
     */
    public static String bytes2String(long sizeInBytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        try {
            if (sizeInBytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (sizeInBytes < SPACE_MB) {
                return nf.format(sizeInBytes / SPACE_KB) + " KB";
            } else if (sizeInBytes < SPACE_GB) {
                return nf.format(sizeInBytes / SPACE_MB) + " MB";
            } else if (sizeInBytes < SPACE_TB) {
                return nf.format(sizeInBytes / SPACE_GB) + " GB";
            } else {
                return nf.format(sizeInBytes / SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return sizeInBytes + " Byte(s)";
        }
    }

    /**
     * Started on its own thread after coordinates arrive; doWork immediately posts the weather
     * request back to the UI thread.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a label-to-package map of every launcher activity, then compares the promoted entry's
     * name with each label in four ways: exact, case-insensitive, and the same two with spaces
     * removed. For example, "My App" matches the label "myapp" through the last test. A match is
     * launched with request code 9800; otherwise the entry's APK URL is downloaded or permission
     * is requested.
     */
    private void openOrDownloadApp(int position) {
        AppListItem appinfo = new AppListItem();
        try {
            appNames.clear();
            pkgnames.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            allApps = getPackageManager().queryIntentActivities(intent, 0);
            for (int i = 0; i < allApps.size(); i++) {
                PackageInfo packageInfo = null;
                String appName = (String) getPackageManager().getApplicationLabel(allApps.get(i).activityInfo.applicationInfo);
                try {
                    packageInfo = getPackageManager().getPackageInfo(allApps.get(i).activityInfo.packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                appNames.add(appName);
                // getPackageInfo failing leaves packageInfo null, so this throws and the outer
                // catch abandons the whole click without a message.
                pkgnames.put(appName, packageInfo.packageName);
            }
            appinfo = new AppListItem();
            // An index past the list size, or a list that is still null, throws here and is caught
            // below.
            appinfo = (AppListItem) frontappData.get(position);
            for (int i = 0; i < appNames.size(); i++) {
                if ((appNames.get(i).toString().trim().equals(appinfo.getAppName())) ||
                        (appNames.get(i).toString().trim().equalsIgnoreCase(appinfo.getAppName())) ||
                        (appNames.get(i).toString().trim().replaceAll(" ", "").equals(appinfo.getAppName().replaceAll(" ", ""))) ||
                        (appNames.get(i).toString().trim().replaceAll(" ", "").equalsIgnoreCase(appinfo.getAppName().replaceAll(" ", "")))) {
                    applicationName = appNames.get(i).toString();
                    isInstalled = true;
                    break;
                }
            }
            // isInstalled is cleared in both branches, so the next click starts from false.
            if (isInstalled) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkgnames.get(applicationName));
                startActivityForResult(launchIntent, 9800);
                isInstalled = false;
            } else {
                isInstalled = false;
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(appinfo.getAppUrl());
                } else {
                    requestAppsPerms();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with image1, image2, image3, info, email and phone. Fields are applied
     * in that order inside one try, so a missing key stops there: a response without image2 loads
     * only the first image and leaves the animations and texts unset.
     */
    private void getMainScreenInfoVolley(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    // override asks Glide to decode each banner at 475 by 267 pixels instead of
                    // the source size.
                    Glide.with(Launcher.this).load(obj.getString("image1")).override(475, 267).into(vpImg1);
                    Glide.with(Launcher.this).load(obj.getString("image2")).override(475, 267).into(vpImg2);
                    Glide.with(Launcher.this).load(obj.getString("image3")).override(475, 267).into(vpImg3);
                    Animation in_anim = AnimationUtils.loadAnimation(Launcher.this, R.anim.in_from_left);
                    Animation out_anim = AnimationUtils.loadAnimation(Launcher.this, R.anim.out_from_right);
                    viewFlipper.setInAnimation(in_anim);
                    viewFlipper.setOutAnimation(out_anim);

                    // Clicking the flipper opens the full-screen viewer with the displayed child
                    // index.
                    viewFlipper.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {
                                int index = viewFlipper.getDisplayedChild();
                                if (index == 0) {
                                    showViewFlipperImage(R.drawable.flipper1);
                                } else if (index == 1) {
                                    showViewFlipperImage(R.drawable.flipper1);
                                } else {
                                    showViewFlipperImage(R.drawable.flipper1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    TextView scrollTV = findViewById(R.id.scrollInfoTxt);
                    // A TextView runs its marquee only while selected, so this makes the info line
                    // scroll.
                    scrollTV.setSelected(true);
                    TextView emailtv = findViewById(R.id.email_con);
                    TextView phonetv = findViewById(R.id.phone_con);
                    scrollTV.setText(obj.getString("info"));
                    emailtv.setText(obj.getString("email"));
                    phonetv.setText(obj.getString("phone"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueue rQueue = requestQueue();
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Static hook through which other screens reach the running launcher; onCreate calls it with
     * this.
     */
    public static void setInstance(Launcher launcher) {
        instance = launcher;
    }

    public static Launcher getInstance() {
        return instance;
    }

    /**
     * Both accessors go through getInstance and throw if no Launcher has been created.
     */
    public static void setCurrentChannelList(XExoPlayerM3UActivity channelsNewActivity) {
        getInstance().currentChannelList = channelsNewActivity;
    }

    public static XExoPlayerM3UActivity getCurrentChannelList() {
        return getInstance().currentChannelList;
    }

    public static String getChannelListType() {
        return channelListType;
    }

    /**
     * Queues five independent jobs: banner info, the public-IP chain, the app list, the version
     * update check and the user data post. A failure in one callback does not stop the others.
     */
    public void addAppsAndAdds() {
        try {
            getMainScreenInfoVolley(Constants.notifyInfoUrl);
            fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);
            new DownloadApplicationList().execute();
            fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
            try {
                // Filled immediately before sendUserDataVolley queues the request, because its
                // getParams reads this map when the body is built.
                paramHash = new HashMap<String, String>();
                paramHash.put("macid", macId);
                paramHash.put("date", marketDate);
                paramHash.put("time", marketTime);
                paramHash.put("deviceinfo", deviceInfo);
                sendUserDataVolley();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the fields in paramHash as a form body. The response is only logged, and a null map
     * makes getParams send no parameters.
     */
    private void sendUserDataVolley() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.sendUserInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String finalresponse) {
                Log.d("mylog", "Final Response: ");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;

                Map<String, String> params;
                params = new HashMap<String, String>();

                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }
        };
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Shared by three callers: the versioned check after the network appears, the per-MAC check
     * after 25 seconds, and the menu's update button. A body of "[]" means no update; otherwise it
     * must be a JSON object with "file", and any parse failure is caught without showing a dialog.
     */
    private void fetchUpdateInfo(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String fetchUpdateInfoResponse) {
                if (fetchUpdateInfoResponse.trim().equals("[]")) {
                } else {
                    try {
                        JSONObject obj = new JSONObject(fetchUpdateInfoResponse);
                        updateApkUrl = obj.getString("file");
                        AlertDialog.Builder builder;
                        // From API 23 the dialog uses the app's own alert style; earlier versions
                        // use the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder = new AlertDialog.Builder(Launcher.this, R.style.MyAlertDialogStyle);
                        } else {
                            builder = new AlertDialog.Builder(Launcher.this);
                        }
                        builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                .setCancelable(true)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    // With permission held, the prompt is closed and the download
                                    // starts at once. Without it, a request goes out under
                                    // UPDATE_REQUEST_CODE and onRequestPermissionsResult continues
                                    // the same download.
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (hasPermissions()) {
                                            if(alertDialog.isShowing()){
                                                alertDialog.dismiss();
                                            }
                                            frontinstall = new frontInstallApplication(Launcher.this);
                                            frontinstall.execute(updateApkUrl);
                                        } else {
                                            requestUpdatePerms();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(alertDialog.isShowing()){
                                            alertDialog.dismiss();
                                        }
                                    }
                                });
                        // Each update response replaces alertDialog, so the buttons and the
                        // permission callback act on the latest prompt.
                        alertDialog = builder.create();
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Downloads the promoted-app list from popAppListUrl on a background thread and applies it to
     * the eight tiles on the UI thread.
     */
    class DownloadApplicationList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                int count;
                URL url = new URL(Constants.popAppListUrl);
                HttpURLConnection conection = (HttpURLConnection) url.openConnection();

                conection.connect();

                // At most 100 000 bytes are kept: reading stops when the buffer is full or the
                // stream ends. The bytes are then decoded with the platform default charset.
                byte b[] = new byte[100000];
                int contLength = 0;
                while (contLength < b.length) {
                    count = conection.getInputStream().read(b, contLength, b.length - contLength);
                    if (count <= 0)
                        break;
                    contLength += count;
                }

                conection.disconnect();
                return new String(b, 0, contLength);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any network or I/O error returns null, and onPostExecute then leaves the tiles as
            // they were.
            return null;
        }

        protected void onPostExecute(String b) {

            // The server answers "NotFound" when there is no list; that value and null are both
            // ignored.
            if (b == null || "NotFound".equals(b)) {

            } else {

                try {
                    // Expects an array of objects with name, apkurl and apklogo. A missing key
                    // aborts the loop, keeping the entries added so far. Entries past the eighth
                    // are stored but have no tile, so clicks can never reach them.
                    JSONArray jarry = new JSONArray(b);
                    frontappData = new ArrayList();
                    frontappData.clear();
                    for (int j = 0; j < jarry.length(); j++) {
                        JSONObject jobj = jarry.getJSONObject(j);
                        AppListItem obj = new AppListItem();
                        obj.setAppName(jobj.getString("name"));
                        obj.setAppUrl(jobj.getString("apkurl"));
                        obj.setLogoUrl(jobj.getString("apklogo"));
                        frontappData.add(obj);
                        if (j == 0) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg1);
                        } else if (j == 1) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg2);
                        } else if (j == 2) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg3);
                        } else if (j == 3) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg4);
                        } else if (j == 4) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg5);
                        } else if (j == 5) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg6);
                        } else if (j == 6) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg7);
                        } else if (j == 7) {
                            Picasso.with(Launcher.this).load(obj.getLogoUrl()).into(appImg8);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one APK to app.apk in the download folder, replacing any earlier file, with a
     * horizontal progress dialog. It then hands the file to the package installer. Returns the
     * folder path on success or cancellation, "shut" when the size is unknown, and null on any
     * exception.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        Context icont;
        ProgressDialog dialog;

        public frontInstallApplication(Context ic) {
            icont = ic;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            // Back cannot cancel the dialog; dismissing it by any other route cancels the task
            // through the listener below.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    if (frontinstall != null)
                        frontinstall.cancel(true);
                    Log.d("Launcher", "onDismiss: called.");
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {

            int count;
            try {
                URL url = new URL(aurl[0]);
                HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                conection.setRequestMethod("GET");
                conection.connect();
                int lenghtOfFile = conection.getContentLength();
                filesize = lenghtOfFile;
                // A content length of -1 means the server sent no size, as with chunked responses.
                // The percentage below needs the size, so the task gives up and onPostExecute
                // shows the failure toast.
                if (lenghtOfFile == -1) {
                    return "shut";
                }
                String PATH = Utils.downloadFolder(Launcher.this);
                File file = new File(PATH);
                file.mkdirs();
                String fileName = "app";
                File outputFile = new File(file, fileName + ".apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     InputStream is = conection.getInputStream()) {

                    byte b[] = new byte[1024];
                    long total = 0;
                    downloadedsize = 0;
                    while ((count = is.read(b)) != -1) {
                        // Checked once per 1024-byte chunk, so a cancelled download stops after at
                        // most one more chunk.
                        if (isCancelled()) {
                            break;
                        }
                        total += count;
                        downloadedsize += count;
                        // The percentage is computed in long before the int cast, so large files
                        // do not overflow. For example, 512 000 of 2 048 000 bytes gives 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        fos.write(b, 0, count);
                    }
                }

                // A cancelled download returns before the installer is started, leaving a partial
                // file on disk.
                if (isCancelled()) {
                    return PATH;
                }

                // From API 24, file URIs cannot be passed to other apps, so a content URI from the
                // FileProvider is used with a read grant; earlier versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri data;

                    data = FileProvider.getUriForFile(Launcher.this, "com.rallerel.lawahdtvhop.provider", new File(PATH + "app.apk"));
                    i.setDataAndType(data, "application/vnd.android.package-archive");
                    // NEW_TASK is set because the installer is started from the background thread
                    // without the activity's task context.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(i);

                } else {
                    Uri uri = Uri.fromFile(new File(PATH, "app" + ".apk"));
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    in.setDataAndType(uri, "application/vnd.android.package-archive");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
                return PATH;

            } catch (Exception e) {
            }
            return null;
        }

        /**
         * AsyncTask calls onCancelled instead of onPostExecute after cancellation, so the dialog
         * has to be closed here.
         */
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Nexo", "exception in oncancelled of asynk "
                        + e.getLocalizedMessage());
            }
        }

        /**
         * Shows the byte counts through bytes2String, for example "1 MB/4 MB", and moves the bar
         * to the published percentage.
         */
        protected void onProgressUpdate(String... progress) {
            dialog.setProgressNumberFormat(bytes2String(downloadedsize)
                    + "/" + bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {

            // dismiss the dialog after the file was downloaded
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Nexo", "Exception in on post execute . "
                        + e.getLocalizedMessage());
            }
            // Null, "null" or empty means the download failed. "shut" means an unknown size, and
            // both show the same toast. A folder path shows nothing, since the installer was
            // already started.
            if (unused == null || unused.equalsIgnoreCase("null")
                    || unused.isEmpty()) {
                Toast.makeText(icont,
                        "Sorry, Application cannot be downloaded at the moment !!!",
                        Toast.LENGTH_SHORT).show();
            } else {
                if (unused != null && unused.equals("shut")) {
                    Toast.makeText(icont,
                            "Sorry, Application cannot be downloaded at the moment !!!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Gets the public IP as plain text, trims it and appends it to fetchLogLatUrl. On a network or
     * HTTP error it falls back once to the second source.
     */
    private void fetchPublicIpFromSourceOneVolley(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String theString = response.trim();
                    String latlongurl = Constants.fetchLogLatUrl + theString;
                    fetchLogLatVolley(latlongurl);
                } catch (Exception e) {
                    Log.d("Nexo", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Second IP source, with the same handling as the first. An error here ends the weather chain
     * without a message.
     */
    private void fetchPublicIpFromSourceTwoVolley(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String theString = response.trim();
                    String latlongurl = Constants.fetchLogLatUrl + theString;
                    fetchLogLatVolley(latlongurl);
                } catch (Exception e) {
                    Log.d("Nexo", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Expects "lat" and "lon" in the response and stores them as strings in Constants. It then
     * starts a new CountDownRunner thread, which leads through doWork to displayWeather.
     */
    private void fetchLogLatVolley(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    Constants.latitude = obj.getString("lat");
                    Constants.longitude = obj.getString("lon");
                    Runnable runnable = new CountDownRunner();
                    // Each successful response replaces the thread reference; an earlier thread is
                    // not stopped or joined.
                    myThread = null;
                    myThread = new Thread(runnable);
                    myThread.start();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                Log.d("Launcher", "onErrorResponse: fetchLogLatVolley");
            }
        });
        RequestQueue requestQueue = requestQueue();
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts to the UI thread because displayWeather starts an AsyncTask and may use the location
     * service.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    displayWeather(Launcher.this);
                } catch (Exception e) {
                    Log.d("Nexo", "Exception in dowork" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * From API 23 the coordinates stored from the IP lookup are always used. Before that, a GPS
     * fix is tried first when the GPS provider is enabled, falling back to the stored coordinates.
     * Latitude 51.5 and longitude -0.12 produce weatherURL + "lat=51.5&lon=-0.12&APPID=" + the
     * key.
     */
    public void displayWeather(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String lat_ = Constants.latitude;
                String long_ = Constants.longitude;
                String weatherUrlLocal;
                weatherUrlLocal = Constants.weatherURL + "lat=" + lat_ + "&lon=" + long_ + "&APPID=" + Constants.APPID;
                Log.d(TAG, "displayWeather: ");
                WeatherTask wTask = new WeatherTask();
                wTask.setListener(this);
                wTask.execute(new String[]{weatherUrlLocal});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (displayGpsStatus()) {
                Log.d("Nexo", "in if of display weather");
                try {
                    appLocationService = new AppLocationService(context);
                    Location gpsLocation = appLocationService.getLocation();
                    if (gpsLocation != null) {
                        double latitude = gpsLocation.getLatitude();
                        double longitude = gpsLocation.getLongitude();
                        String weatherUrl;
                        weatherUrl = Constants.weatherURL + "lat=" + latitude + "&lon=" + longitude + "&APPID=" + Constants.APPID;
                        WeatherTask wTask = new WeatherTask();
                        wTask.setListener(this);
                        wTask.execute(new String[]{weatherUrl});
                    } else {
                        Log.d("Nexo", "in inner else of display weather");
                        try {
                            String lat_ = Constants.latitude;
                            String long_ = Constants.longitude;
                            String weatherUrlLocal;
                            weatherUrlLocal = Constants.weatherURL + "lat=" + lat_ + "&lon=" + long_ + "&APPID=" + Constants.APPID;
                            WeatherTask wTask = new WeatherTask();
                            wTask.setListener(this);
                            wTask.execute(new String[]{weatherUrlLocal});
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Nexo", "Exception in display weather in if");
                }
            } else {
                Log.d("Nexo", "in else of display weather");
                try {
                    String lat_ = Constants.latitude;
                    String long_ = Constants.longitude;
                    String weatherUrlLocal;
                    weatherUrlLocal = Constants.weatherURL + "lat=" + lat_ + "&lon=" + long_ + "&APPID=" + Constants.APPID;
                    WeatherTask wTask = new WeatherTask();
                    wTask.setListener(this);
                    wTask.execute(new String[]{weatherUrlLocal});
                } catch (Exception e) {
                    Log.d("Nexo", "Exception in display weather in else");
                }
            }
        }
    }

    /**
     * Null results are ignored. Otherwise the raw text is cached in Constants.weatherObj and the
     * views are updated through runOnUiThread, so they are touched on the main thread whichever
     * thread delivers the callback.
     */
    public void onPostExecuteConcluded(String result) {
        if (result != null) {
            Constants.weatherObj = result;
            runOnUiThread(new Runnable() {
                public void run() {
                    updateWeatherResult(result);
                }
            });
        }
    }

    /**
     * The remaining WeatherTask listener callbacks need no action here; they exist to satisfy the
     * interface.
     */
    @Override
    public void onPreExecuteConcluded() {

    }


    @Override
    public void onAfterConcluded(String result) {

    }
    @Override
    public void onBeforeConcluded() {

    }

    /**
     * Expects image_str, and image_code when image_str is "iconNotFound". In that case it shows
     * the drawable named "a" plus the code from this package, so code "10" looks up "a10" and an
     * unknown name leaves the icon unchanged. Otherwise image_str is decoded from Base64 into a
     * bitmap.
     */
    public void updateWeatherResult(String result) {
        JSONObject json = null;
        try {
            String iconstr = null;
            Log.d(TAG, "Update weather: " + result);
            json = new JSONObject(result);
            if (!json.isNull("image_str")) {
                iconstr = (String) json.get("image_str");
                if (iconstr.equalsIgnoreCase("iconNotFound")
                        && iconstr.equals("iconNotFound")) {
                    Resources res = getBaseContext().getResources();
                    String iconCode = "a" + (String) json.get("image_code");
                    int drawableResourceId = this.getResources()
                            .getIdentifier(iconCode, "drawable",
                                    "com.rallerel.lawahdtvhop");
                    if (drawableResourceId != 0) {
                        Drawable iconDrawable = res.getDrawable(drawableResourceId);
                        iconIV.setImageDrawable(iconDrawable);
                    }
                } else {
                    byte[] iconBytes = Base64.decode(iconstr, Base64.DEFAULT);
                    Bitmap bitmapIcon = BitmapFactory.decodeByteArray(
                            iconBytes, 0, iconBytes.length);
                    iconIV.setImageBitmap(bitmapIcon);
                }
            }

            // The temperature text is written only when a "weather" key is present and not null;
            // current_temp must then be a string.
            if (json.isNull("weather")) {
            } else {

                currentTempTV.setText((String) json.get("current_temp"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefix match over launcher activities: returns the first whose package starts with name, or
     * null. A longer package sharing the prefix also matches.
     */
    private ResolveInfo findApp(List<ResolveInfo> data, String name) {
        for (int index = 0; index < data.size(); index++) {
            ResolveInfo info = data.get(index);
            if (info.activityInfo.packageName.startsWith(name)) {
                return info;
            }
        }
        return null;
    }

    private ResolveInfo findThirdPartyApp(List<ResolveInfo> data, String pkgName) {
        for (int index = 0; index < data.size(); index++) {
            ResolveInfo info = data.get(index);
            if (info.activityInfo.packageName.startsWith(pkgName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Rebuilds homeApps as eight entries in fixed order, each carrying only a packageName key such
     * as "live" or "settings".
     */
    private void loadApps() {
        homeApps.clear();

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "live";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "vod";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "tvseries";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "vodstudio";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "radio";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "youtubetv";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "apps";
        homeApps.add(info);

        info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "settings";
        homeApps.add(info);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // BACK and HOME are consumed, so the key cannot move away from this screen through this
        // handler.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try
            {
                // Every MENU press adds one, and the fourth opens the hidden menu and resets the
                // count. The press still falls through to super.onKeyDown below.
                clickcount = clickcount+1;
                if(clickcount == 4)
                {
                    clickcount = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.this);

                    View viewInflated = getLayoutInflater().inflate(R.layout.app_launcher_menu_dialog, null);

                    builder.setView(viewInflated);

                    Button updateButton = viewInflated.findViewById(R.id.dialog_update);

                    dialog = builder.create();

                    updateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks the menuUpdate endpoint with the current version; a non-empty
                            // answer opens the same update prompt as the automatic checks.
                            fetchUpdateInfo(Constants.menuUpdate + Constants.softwareVersion);
                        }
                    });

                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (keyCode == KeyEvent.KEYCODE_POWER) {
            Log.d(TAG, "============ POWER button pressed ===========");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes every key release to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    public static void setBlockedMessage(String msg) {
        blockedMessage = msg;
    }

    public static void setInfoMessage(String msg) {
        infoMessage = msg;
    }

    public static void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    /**
     * Reads a compressed file at a fixed USB path, skips leading whitespace bytes, inflates the
     * rest with InflaterInputStream and parses a JSON object with category and key. Any failure is
     * caught and gives false.
     */
    private boolean checkUsbKey(String categoryHint) {
        boolean newCategory = false;
        if (restrictDb == null) {
            restrictDb = new RestrictCategoryDB(this);
        }

        FileInputStream fis = null;
        InflaterInputStream iis = null;
        try {
            File folder = new File("/mnt/usb_storage/USB_DISK0/udisk0/MixOnlineChannels.gz");
            if (folder.exists()) {
                fis = new FileInputStream(folder);
                ByteArrayOutputStream compressed = new ByteArrayOutputStream(4000);
                boolean started = false;
                int b;
                // leading whitespace before the compressed data is skipped
                while ((b = fis.read()) != -1) {
                    if (!started && (b == '\n' || b == '\r' || b == ' ' || b == '\t')) {
                        continue;
                    } else {
                        started = true;
                        compressed.write(b);
                    }
                }

                compressed.close();

                ByteArrayInputStream bais = new ByteArrayInputStream(compressed.toByteArray());
                iis = new InflaterInputStream(bais);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(4000);
                while ((b = iis.read()) != -1) {
                    baos.write(b);
                }
                baos.close();
                String res = baos.toString();
                JSONObject json = new JSONObject(res);
                final String category = json.getString("category");
                final String key = json.getString("key");

                // Shows the dialog only for a category restrictDb does not already hold, and
                // returns true as soon as the dialog is shown. The category is stored only if the
                // user later presses Install.
                if (!restrictDb.checkCategory(category)) {
                    newCategory = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("New Channels")
                            .setMessage(newChannelsMessage)
                            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    restrictDb.addCategory(category, key);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Streams are closed after the try so that they are also closed when parsing failed
        // midway.
        try {
            if (iis != null) {
                iis.close();
            }
            if (fis != null) {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newCategory;
    }

    /**
     * Creates the category database on first use, shared with checkUsbKey through the static
     * field, and defers the check to it.
     */
    public boolean verifyCategory(String category, String key) {
        if (restrictDb == null) {
            restrictDb = new RestrictCategoryDB(this);
        }
        return restrictDb.verifyCategory(category, key);
    }

    /**
     * Reports whether the GPS provider is enabled in secure settings; it does not say whether a
     * fix is available.
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext().getContentResolver();
        boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Centres a grid of fixed-width columns, where a column is 215 and a gap 10 scaled pixels. On
     * a 1920-pixel screen at density 1 with no selector padding, columns = floor(1930 / 225) = 8;
     * with 5 items the content is 5×215 + 4×10 = 1115, so each side pads (1920 − 1115) / 2 = 402.
     */
    public void gridIconsCenter(GridView grid, int count) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect selectorPadding = new Rect();
        grid.getSelector().getPadding(selectorPadding);
        int padding = 0;
        int columns = 0;
        final int selectorHPadding = selectorPadding.left + selectorPadding.right;
        final int columnWidth = (int) Math.floor(215 * metrics.scaledDensity);
        final int spacing = (int) Math.floor(10 * metrics.scaledDensity);
        columns = (int) Math.floor((metrics.widthPixels - (selectorHPadding - spacing)) * 1.0f / (columnWidth + spacing));
        int availableSize = columns > count ? count * columnWidth + (count - 1) * spacing : columns * columnWidth + (columns - 1) * spacing;
        availableSize += selectorHPadding;
        padding = (metrics.widthPixels - availableSize) / 2;
        grid.setColumnWidth(columnWidth);
        grid.setVerticalSpacing(spacing);
        grid.setHorizontalSpacing(spacing);
        grid.setPadding(padding, spacing, padding, spacing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so the clock and watchdog runnables stop re-posting. Stopping
        // the shared queue halts its dispatchers, so queued requests are no longer processed.
        destroying = true;
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        Log.d("Nexo", "in ondestory of home");
    }

    // One request queue for the screen's requests, stopped when the screen is destroyed.
    private RequestQueue requestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    /**
     * True when any network reports CONNECTED. That reflects link state only and does not prove
     * the servers are reachable.
     */
    public static boolean isConnectingToInternet(Context con) {
        boolean isOnline = false;
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isOnline = true;
                        break;
                    }
                }
            }
        }
        return isOnline;
    }

    boolean isConnecting;
    boolean isConnectRead = true;

    /**
     * Stores the connecting state and marks it as not yet read.
     */
    public void setConnecting(boolean isConnecting) {
        this.isConnecting = isConnecting;
        isConnectRead = false;
    }

    public static void changeNetworkImage(String cp) {

    }

    /**
     * Returns false when the mode query throws; otherwise true only in television UI mode.
     */
    private boolean checkIfTv(UiModeManager um) {
        int type = 0;
        try {
            type = um.getCurrentModeType();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return type == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * True only in television UI mode at one of the two densities 213 (DENSITY_TV) or 320
     * (DENSITY_XHIGH); any exception gives false.
     */
    public static boolean isItSmartTv(UiModeManager um, int densityDpi) {
        try {
            if (um.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi == 213)
                return true;
            return um.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION && densityDpi == 320;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The style preference defaults to "p2pstyle". Both known styles start the same player with an
     * empty lastPlay extra, and any other stored value starts nothing.
     */
    void loadChannels() {
        SharedPreferences spref = getSharedPreferences("Preferences", MODE_PRIVATE);
        String tvStyle = spref.getString("tvstyleis", "p2pstyle");
        if (tvStyle.equals("p2pstyle")) {
            Intent tvPlayIntent = new Intent(this, XExoPlayerM3UActivity.class);
            tvPlayIntent.putExtra("lastPlay", "");
            startActivityForResult(tvPlayIntent, 0);
        }
        if (tvStyle.equals("gridstyle")) {
            Intent tvPlayIntent = new Intent(this, XExoPlayerM3UActivity.class);
            tvPlayIntent.putExtra("lastPlay", "");
            startActivityForResult(tvPlayIntent, 0);
        }
    }

    /**
     * Each task below calls one StalkerProtocol method on a background thread with the MAC, host
     * and auth from StalkerThread, swallows any exception and returns an empty string.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends Constants.deviceEventId along with the same MAC, host and auth values.
     */
    public class sendConfirmationInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.sendWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), Constants.deviceEventId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Started by the getWatchDog runnable on every 60-second tick.
     */
    public class getWatchDogInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.getWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Started once from onCreate; onClick's movie branch reads Constants.hasTvSeries afterwards.
     */
    public class getTvSeriesInfo extends AsyncTask<Integer,String,String>{
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
