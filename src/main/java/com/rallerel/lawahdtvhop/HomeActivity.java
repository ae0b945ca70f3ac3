/*
 * Runs the home screen of a TV-box style launcher: a row of focusable tiles, a clock, a network
 * icon, weather, a scrolling info line, and the flow that registers the device and opens its
 * portal connection. After onCreate builds the views and registers receivers, changeMainScreen
 * waits for a network and then fires the startup requests. The device-info POST, or its fallback
 * chain through a backup URL and a domain read from Firebase, arms neverConnected and posts the
 * timer runnable. The timer opens the connection through onConnecting and WebViewActivity, then
 * reads the result that setConnecting flags and shows the matching dialog or starts the watchdog
 * poll. Self-reposting runnables stop on the shared destroying flag, which the Firebase update
 * path also sets to pause them during a download, and much state travels through static Constants
 * fields.
 */
package com.rallerel.lawahdtvhop;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rallerel.lawahdtvhop.Databases.ServerDatabase;
import com.rallerel.lawahdtvhop.Databases.ServerPlayerDatabase;
import com.rallerel.lawahdtvhop.Models.Channel;
import com.rallerel.lawahdtvhop.Models.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements StalkerThreadListener, ServerConnectListener,WeatherTask.WeatherTaskListener,View.OnClickListener
{
    /**
     * Request codes handed to requestPermissions; onRequestPermissionsResult matches UPDATE,
     * YOUTUBE and FAST to decide which APK URL to download once storage write access is granted,
     * so each code must stay distinct from the others and from the activity request codes 0, 79,
     * 111 and 7777.
     */
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int YOUTUBE_REQUEST_CODE = 1122;
    private static final int FAST_REQUEST_CODE = 3212;
    private static final int IND_MAC_FORCE_UPDATE = 9113;
    /**
     * Preference file and key that hold the first-run marker; setAllPrefrencesForFirstTime writes
     * "good" here after seeding the other defaults and skips its work whenever that value is
     * already present.
     */
    private static String home_pref="home_prefs",home_pref_name="home_pref_1710";
    FirebaseDatabase database;
    DatabaseReference databaseReference;
    static final String TAG = "HomeActivity";
    public static final String Hide_M3u_Portal_Pref = "hideM3uPortalPref";
    public static final String Hide_M3u_Portal_No = "nom3uhide";
    public static final String Hide_M3u_Portal_Yes = "yesm3uhide";
    public static final String Hide_Fast_Portal_Pref = "hidePortalPreferences";
    public static final String Hide_Fast_Portal_No = "nohide";
    public static final String Hide_Fast_Portal_Yes = "yeshide";
    public static final String Server_Player_Pref = "ServerPreferences";
    public static final String M3U_Server_Player_Pref = "M3UPreferences";
    /**
     * Assigned in onCreate and returned by getInstance so other classes can reach the most
     * recently created home screen; it is not cleared in onDestroy.
     */
    static HomeActivity currentInstance;
    /**
     * Filled from the default display in onCreate and read through getScreenWidth and
     * getScreenHeight; both stay 0 until the first onCreate has run in the process.
     */
    static int displayWidth, displayHeight;
    ImageView connectionIcon;
    AlertDialog alertDialog;
    TextView showTime, showDate;
    /**
     * updateApkUrl is written by both fetchUpdateInfo and the Firebase listener, and the UPDATE
     * permission grant downloads whichever value was written last. macId is the first address from
     * NetworkUtility, and serialNumber is generated from it with colons encoded as %3A, so "AA:BB"
     * is passed as "AA%3ABB".
     */
    String updateApkUrl = "", orgEthMacId = "", macId = "", serialNumber= "";
    /**
     * Formatted once in onCreate and sent as the "time" and "date" POST parameters; a launch at
     * 2:05 PM gives marketTime "14 : 05", and the values do not change for later requests,
     * including the second registration attempt.
     */
    String marketTime="",marketDate="";
    JSONParser jParser = new JSONParser();
    /**
     * Holds the latest download task; the Cancel button in the progress dialog cancels through
     * this field, so starting a new download replaces the task that Cancel reaches.
     */
    private frontInstallApplication frontinstall = null;
    private List<ResolveInfo> allApps;
    TextView weatherCityTV2, weatherMaxTempTV2, weatherMinTempTV2, weatherDescTV2;
    ImageView weatherIconIV2;
    LinearLayout tvLayout,vodLayout,tvSeriesLayout,appsLayout,settingsLayout,speedTestLayout;
    RelativeLayout mainBack;
    /**
     * Started by fetchLogLatVolley with a CountDownRunner; the thread only hops back to the UI
     * thread through runOnUiThread to start one weather fetch.
     */
    Thread myThread;

    /**
     * Handshake with setConnecting: onConnecting sets isConnecting true, any setConnecting call
     * marks isConnectRead false, and the timer handles a result only when isConnecting is false
     * and isConnectRead is false, then sets isConnectRead true so the same result is not handled
     * twice.
     */
    boolean isConnecting = false;
    static HomeActivity instance = null;
    /**
     * Copied from server.host in onConnecting and published to Constants.connectedServerName each
     * time the timer handles a connection result.
     */
    String connectedServerIs = "";

    TextView macIdTv,watchDogMsg;
    LinearLayout watchDogLay;
    Button watchDogBt;
    /**
     * Domain read from the Firebase "domain" child; fireBaseTask polls this field and starts the
     * second registration attempt once it is non-empty.
     */
    String fireBaseDomainIs;

    /**
     * Parameters for the registration POST, rebuilt by getPortalToLoadIfAny and
     * getSecondPortalToLoadIfAny; the request's getParams copies this map at send time, so a
     * rebuild before sending changes what is posted.
     */
    HashMap<String, String> paramHash;

    String phoneInfo="";
    /**
     * retryAgain and retryCount limit automatic reconnects after a failed handshake: retryCount
     * rises by one per retry and the third retry sets retryAgain, after which the next failure
     * shows the Error dialog instead. retryCount is not reset in the shown code, so after that
     * point every failure goes straight to the dialog.
     */
    boolean retryAgain = false;
    int retryCount = 0;
    /**
     * count rises once per timer tick; ajaxRetry counts WebViewActivity relaunches made while the
     * ajax loader is still empty, capped at three before the client starts anyway.
     */
    int count;
    int ajaxRetry = 0;
    boolean isConnectRead = true;

    /**
     * Counts MENU key presses on this screen; the eighth press resets it to 0 and opens
     * ClearDataActivity.
     */
    int clickCount = 0;

    Server currentServer;
    /**
     * Registered in onCreate for ACTION_SCREEN_ON only and unregistered in onDestroy. When the
     * screen turns on it starts this activity with NEW_TASK and CLEAR_TASK, which removes every
     * activity in the task and brings up a fresh home screen; failures are printed and ignored.
     */
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                Log.d(TAG, "onReceive: screen off ho gai...");
                try
                {
                    Intent i = new Intent(HomeActivity.this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    HomeActivity.this.startActivityForResult(i, 0);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Listens for Wi-Fi state, network state and connectivity changes (registerWifiReceiver) and
     * refreshes the connection icon with the same three-way choice used in onCreate and
     * changeMainScreen: "wifi" gives wifi_net, "eth" gives ethernet_net, anything else gives
     * nonetwork, all compared without case.
     */
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "onReceive: called...");
            try
            {
                // The receiver can fire before the icon view is assigned only if registration
                // order changes; this null check keeps it from throwing in that case.
                if(connectionIcon!=null)
                {
                    String connectivityStatusString = NetworkUtil.getConnectivityStatusString(HomeActivity.this);
                    if (connectivityStatusString.equalsIgnoreCase("wifi")) {
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                    } else if (connectivityStatusString.equalsIgnoreCase("eth")) {
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                    } else {
                        connectionIcon.setImageResource(R.drawable.nonetwork);
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            isConnectingToInternet(HomeActivity.this);
        }
    };
    /**
     * Posted 500 ms after onCreate to gate startup on a network. It checks every network via
     * isConnectingToInternet, so a connected link without real internet access still counts as
     * online.
     */
    Runnable changeMainScreen = new Runnable() {

        @Override
        public void run() {
            boolean connected = isConnectingToInternet(getApplication());
            // While offline it reposts itself every 1.2 s; once online it stops reposting, so
            // addAppsAndAdds runs once per start of this runnable. Example: a network that comes
            // up 3.0 s after onCreate is missed at 0.5, 1.7 and 2.9 s and seen at 4.1 s.
            if (!connected) {
                new Handler().postDelayed(changeMainScreen, 1200);
            }
            if (connected == true) {
                Log.d("Bala", "1 execute");

                if(connectionIcon!=null)
                {
                    String connectivityStatusString = NetworkUtil.getConnectivityStatusString(HomeActivity.this);
                    if (connectivityStatusString.equalsIgnoreCase("wifi")) {
                        connectionIcon.setImageResource(R.drawable.wifi_net);
                    } else if (connectivityStatusString.equalsIgnoreCase("eth")) {
                        connectionIcon.setImageResource(R.drawable.ethernet_net);
                    } else {
                        connectionIcon.setImageResource(R.drawable.nonetwork);
                    }
                }
                addAppsAndAdds();
            }
        }
    };

    boolean checkDone = false;
    private List<ResolveInfo> homeApps = new LinkedList<>();

    /**
     * Posted 15 s after onCreate. If coordinates are known it asks the timezone service once and
     * stops; otherwise it retries every 15 s until destroying is set, so it keeps polling for as
     * long as the public-IP lookup has not filled Constants.latitude and longitude.
     */
    Runnable setTime = new Runnable() {
        @Override
        public void run() {
            try {
                // Unix time in whole seconds, as the timezone query needs it: 123456789 ms becomes
                // "123456".
                String timestamp = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
                Log.d("Bala", "in setTime runnable timestamp is ");
                if (Constants.latitude != null && Constants.longitude != null) {
                    String url = Constants.timezoneURL + Constants.latitude + "," + Constants.longitude + "&timestamp="
                            + timestamp + "&key=" + Constants.GoogleAPIKey;
                    fetchTimezoneVolley(url);
                } else if (destroying == false) {
                    new Handler().postDelayed(setTime, 15 * 1000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Refreshes the clock every 20 s while destroying is false. "hh:mm a" is a 12-hour clock, so
     * 14:05 shows "02:05 PM", and the date shows as day/month/year with four-digit years.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentcalemdae = Calendar.getInstance();
                SimpleDateFormat currenttime = new SimpleDateFormat("hh:mm a");
                SimpleDateFormat currentdate = new SimpleDateFormat("dd/MM/yyyy");
                showTime.setText(currenttime.format(currentcalemdae.getTime()));
                showDate.setText(currentdate.format(currentcalemdae.getTime()));
                if (destroying == false) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // requestWindowFeature must be called before setContentView, which the platform enforces,
        // so this order has to stay.
        super.onCreate(savedInstanceState);

        currentInstance = HomeActivity.this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_home);

        weatherIconIV2 = findViewById(R.id.weather_icon2);
        weatherCityTV2 = findViewById(R.id.city2);
        weatherMaxTempTV2 = findViewById(R.id.max_weather_temp2);
        weatherMinTempTV2 = findViewById(R.id.min_weather_temp2);
        weatherDescTV2 = findViewById(R.id.weather_con2);
        showTime = findViewById(R.id.showtime);
        showDate = findViewById(R.id.showdate);

        connectionIcon = findViewById(R.id.connection_icon);
        // Initial icon choice; after this the wifi receiver and changeMainScreen keep it current.
        String connectivityStatusString = NetworkUtil.getConnectivityStatusString(HomeActivity.this);
        if (connectivityStatusString.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (connectivityStatusString.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        registerWifiReceiver();

        // First paint of the clock happens here; setDateTime only takes over after its first 20 s
        // delay.
        Calendar currentcalemdae = Calendar.getInstance();
        SimpleDateFormat currenttime = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat currentdate = new SimpleDateFormat("dd/MM/yyyy");
        showTime.setText(currenttime.format(currentcalemdae.getTime()));
        showDate.setText(currentdate.format(currentcalemdae.getTime()));
        new Handler().postDelayed(setDateTime, 20000);

        try
        {

            // Captured once for the registration POST; the "HH : mm" pattern is 24-hour with
            // spaces, unlike the displayed 12-hour clock.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df2 = new SimpleDateFormat("HH : mm");
            SimpleDateFormat df3 = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = df2.format(c.getTime());
            marketDate = df3.format(c.getTime());

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        speedTestLayout = findViewById(R.id.speedtest_llayout);
        speedTestLayout.setOnClickListener(this);
        // The speed-test tile stays hidden for the first second after creation and is then shown
        // by the delayed runnable.
        speedTestLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                speedTestLayout.setVisibility(View.VISIBLE);
            }
        },1000);

        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.movies_layout);
        tvSeriesLayout = findViewById(R.id.series_layout);
        appsLayout = findViewById(R.id.apps_layout);
        settingsLayout = findViewById(R.id.settings_layout);

        tvLayout.setOnClickListener(this);
        vodLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        tvSeriesLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        // Must follow the five findViewById calls above because it dereferences those fields; if
        // it ran earlier the NullPointerException would be caught inside it and no focus handling
        // would be installed.
        setAllFocusesPlease();
        instance = this;


        try {

            mainBack = findViewById(R.id.top_relative_layout);

            // The background is a drawable name saved by SettingActivity, defaulting to "back111";
            // getIdentifier returns 0 when no drawable has that name, and that 0 is what
            // setBackGround then receives.
            String bkImage = getSharedPreferences(SettingActivity.sharedPrefName, Activity.MODE_PRIVATE).getString(SettingActivity.sharedPrefBackGround, "back111");
            int resID = getResources().getIdentifier(bkImage, "drawable", getPackageName());
            setBackGround(resID);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            // versionName is reused later: it is appended to the update URL and parsed as a float
            // by the Firebase listener, so a non-numeric versionName makes that comparison throw
            // (caught there).
            Constants.softwareVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {

        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        android.app.ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.hide();
        }

        hideActionBar(this);

        // Seeds playback and layout defaults before anything reads them; note that the values
        // written here differ from the getString fallbacks elsewhere, e.g. loadChannels falls back
        // to "tvsmartstyle" only when the key is absent, while first run stores "tvclassicstyle".
        setAllPrefrencesForFirstTime();
        try {
            // Sent to the server as the "orgmacid" parameter next to macId; it stays "" if the
            // lookup throws.
            orgEthMacId = GetWifiAndMacAddress.getEthernetMacAddress(this);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Listens on the "data" child; Firebase delivers the current value once on attach and
        // again on each change, so the update check runs at startup too. The listener is removed
        // in onDestroy.
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference().child("data");
        databaseReference.addValueEventListener(valueEventListener);

        // Constants fields are static and outlive a previous instance of this screen, so the
        // protocol status (-1 means no result yet) and the server-added flag are reset for the new
        // one.
        retryCount = 0;
        retryAgain = false;
        Constants.stalkerProtocolStatus = -1;
        destroying = false;
        Constants.checkServerAdded = false;


        clickCount = 0;
        macIdTv = findViewById(R.id.fmacid);
        watchDogMsg = findViewById(R.id.wd_msg);
        watchDogBt = findViewById(R.id.wd_bt);
        watchDogLay = findViewById(R.id.wd_layout);

        // Acknowledges the watchdog message in the background through sendConfirmationInfoTask and
        // hides the message panel right away without waiting for that request.
        watchDogBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    new sendConfirmationInfoTask().execute();
                    watchDogLay.setVisibility(View.GONE);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        Log.d(TAG, "onCreate: called in home");

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Stored in static fields so getScreenWidth and getScreenHeight can serve other classes
        // without a context.
        displayHeight = display.getHeight();
        displayWidth = display.getWidth();


        try {
            // Both branches take element 0; an empty array throws ArrayIndexOutOfBoundsException,
            // which is caught and leaves macId and serialNumber as "".
            String macArray[] = NetworkUtility.getMacAddresses(HomeActivity.this);
            if(macArray.length > 1)
            {
                serialNumber = StalkerProtocol.generateSerial(macArray[0].replace(":", "%3A"));
                macId = macArray[0];
            }else {

                macId = macArray[0];
                serialNumber = StalkerProtocol.generateSerial(macArray[0].replace(":", "%3A"));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Device description sent as "deviceinfo": version name 1.5 on SDK 28 with model X1
            // gives "1.5_28_firsttv_X1".
            phoneInfo = Constants.softwareVersion+"_"+ Build.VERSION.SDK_INT+"_firsttv_"+Build.MODEL;
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Shows the MAC that the registration POST sends, so the user can quote it; it is "" if
        // the lookup failed.
        macIdTv.setText(""+macId);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver,filter);
        // Startup sequence: network gate at 0.5 s, timezone attempt at 15 s; the two database
        // singletons are created right after, before either runnable fires.
        new Handler().postDelayed(changeMainScreen, 500);
        new Handler().postDelayed(setTime, 15 * 1000);
        ServerDatabase.createInstance(HomeActivity.this);
        ServerPlayerDatabase.createInstance(HomeActivity.this);

        // Without the immersive flags, fullscreen and hidden navigation are cleared by user
        // interaction; this listener notices when either flag drops and reapplies hideActionBar 2
        // s later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideActionBar(HomeActivity.this);
                                }
                            },2000);
                        }
                    }
                });
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the three actions cover Wi-Fi radio
     * changes, Wi-Fi link changes and general connectivity, so Ethernet changes reach the icon
     * through CONNECTIVITY_ACTION.
     */
    private void registerWifiReceiver()
    {
        IntentFilter mWifiStateFilter = new IntentFilter();
        mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiReceiver,mWifiStateFilter);
    }

    /**
     * Runs its writes only while the marker is not "good"; each file is committed synchronously,
     * and the marker is written before the last default, so whatever is committed before the
     * marker is not written again on later launches.
     */
    private void setAllPrefrencesForFirstTime() {
        String checkFirstRunOrNot = getSharedPreferences(home_pref, Activity.MODE_PRIVATE).getString(home_pref_name, "");
        if (!checkFirstRunOrNot.equals("good")) {
            SharedPreferences.Editor bootEditor = getSharedPreferences("setautobootoption", Activity.MODE_PRIVATE).edit();
            bootEditor.putString("currentbootornot", "setyes");
            bootEditor.commit();

            SharedPreferences.Editor mfrStbEditor = getSharedPreferences("Preferences", Activity.MODE_PRIVATE).edit();
            mfrStbEditor.putString("stbmodelis", "mag250");
            mfrStbEditor.commit();

            SharedPreferences.Editor hwStbEditor = getSharedPreferences("StbHwPreferences", Activity.MODE_PRIVATE).edit();
            hwStbEditor.putString("stbhwis", "hw17");
            hwStbEditor.commit();

            SharedPreferences.Editor tvStyleEditor = getSharedPreferences("livetvPreferences", Activity.MODE_PRIVATE).edit();
            tvStyleEditor.putString("tvlivestyle", "tvclassicstyle");
            tvStyleEditor.commit();

            SharedPreferences.Editor vodStyleEditor = getSharedPreferences("vodPreferences", Activity.MODE_PRIVATE).edit();
            vodStyleEditor.putString("vodstyle", "gridstyle");
            vodStyleEditor.commit();

            SharedPreferences.Editor livePlayerEditor = getSharedPreferences("liveplayerPreferences", Activity.MODE_PRIVATE).edit();
            livePlayerEditor.putString("liveappplayer", "liveexoplayer");
            livePlayerEditor.commit();

            SharedPreferences.Editor vodPlayerEditor = getSharedPreferences("playerPreferences", Activity.MODE_PRIVATE).edit();
            vodPlayerEditor.putString("appplayer", "vodexoplayer");
            vodPlayerEditor.commit();

            SharedPreferences.Editor mainprefEditor = getSharedPreferences(home_pref, Activity.MODE_PRIVATE).edit();
            mainprefEditor.putString(home_pref_name, "good");
            mainprefEditor.commit();

            SharedPreferences.Editor mainscreeneditor = getSharedPreferences("MainScreenPreferences", Activity.MODE_PRIVATE).edit();
            mainscreeneditor.putString("stbmainscreen", "stbmainscreenitalic");
            mainscreeneditor.commit();
        }
    }

    /**
     * Fires four independent requests in this order; their responses arrive in any order, and only
     * a synchronous exception from one of these calls stops the calls after it.
     */
    public void addAppsAndAdds() {
        try {
            getPortalToLoadIfAny();
            fetchUpdateInfo(Constants.updateURL+Constants.softwareVersion);
            getMainScreenInfoVolley(Constants.splashInfoUrl);
            fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fills the contact lines from "email" and "phone"; a missing "email" key throws before either
     * is set, while a missing "phone" leaves the email already shown.
     */
    private void getMainScreenInfoVolley(String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try {
                            TextView tvMail = findViewById(R.id.email_con);
                            TextView tvPhone = findViewById(R.id.phone_con);

                            tvMail.setText(jsonObject.getString("email"));
                            tvPhone.setText(jsonObject.getString("phone"));

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        });
        RequestQueue mRequestQueue = requestQueue();
        mRequestQueue.add(jsonObjectRequest);
    }
    /**
     * First of two public-IP sources: the trimmed response text is appended to fetchLogLatUrl. A
     * network error falls through to source two; an exception after a successful response is only
     * logged.
     */
    private void fetchPublicIpFromSourceOneVolley(String url)
    {
        StringRequest sReq = new StringRequest(
                Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    String publicIp = response.trim();
                    String url = Constants.fetchLogLatUrl+publicIp;
                    fetchLogLatVolley(url);

                } catch (Exception e) {
                    Log.d("Bala", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Second source is tried only on a request error; if it fails too, no coordinates
                // are fetched, weather never loads and setTime keeps polling every 15 s.
                fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
            }
        });
        RequestQueue mRequestQueue = requestQueue();
        mRequestQueue.add(sReq);
    }

    /**
     * Same handling as source one but with no further fallback; its error listener does nothing.
     */
    private void fetchPublicIpFromSourceTwoVolley(String url)
    {
        StringRequest sReq = new StringRequest(
                Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                try {
                    String publicIp = response.trim();
                    String url = Constants.fetchLogLatUrl+publicIp;
                    fetchLogLatVolley(url);

                } catch (Exception e) {
                    Log.d("Bala", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });
        RequestQueue mRequestQueue = requestQueue();
        mRequestQueue.add(sReq);
    }
    /**
     * Stores "lat" and "lon" as strings in the static Constants fields that setTime and
     * displayWeather read, then starts one weather fetch through CountDownRunner; a missing key
     * skips the weather fetch.
     */
    private void fetchLogLatVolley(String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObjects)
                    {

                        try {

                            Constants.latitude = jsonObjects.getString("lat");
                            Constants.longitude = jsonObjects.getString("lon");
                            Runnable r = new CountDownRunner();
                            myThread = null;
                            myThread = new Thread(r);
                            myThread.start();

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: fetchLogLatVolley");
            }
        });
        RequestQueue mRequestQueue = requestQueue();
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Puts the server's "info" text into the scrolling line; setSelected(true) is what lets a
     * marquee-ellipsized TextView scroll, and an empty or missing "info" leaves the current text.
     */
    private void fetchMainInfoVolley(String url)
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try {
                            TextView scrollText = findViewById(R.id.scrollText);
                            scrollText.setSelected(true);

                            String info = jsonObject.getString("info");
                            if(info != null && !info.isEmpty())
                            {
                                if(!info.isEmpty())
                                {
                                    scrollText.setText(info);
                                }
                            }
                        }catch (Exception e)
                        {
                            Log.d("Bala", "exception in check if any " + e.getLocalizedMessage());
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: ");
            }
        });
        RequestQueue mRequestQueue = requestQueue();
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Routes tile clicks by view id; each case has its own try so one failing action is printed
     * and ignored without reaching the others.
     */
    @Override
    public void onClick(View v)
    {
        try {
            switch (v.getId()) {
                case R.id.speedtest_llayout:
                    try
                    {
                        installFastApp("com.netflix.Speedtest", Constants.fastApkUrl);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // Live TV needs a network; offline it only shows the toast.
                case R.id.tv_layout:
                    try
                    {
                        boolean connected;
                        connected = isConnectingToInternet(getApplication());
                        if (connected) {
                            loadChannels();
                        } else {
                            Toast.makeText(HomeActivity.this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case R.id.movies_layout:
                    try
                    {
                        // In Stalker mode with an auth token and series available, the
                        // movie/series chooser opens without a network check; otherwise movies
                        // load if online. In any other mode the chooser always opens.
                        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                            boolean connected;
                            connected = isConnectingToInternet(getApplication());
                            if ((StalkerThread.getAuth() != null) && (Constants.hasTvSeries)) {
                                showVODOptionDialog();
                            } else {
                                if (connected) {
                                    loadMovies();
                                } else {
                                    Toast.makeText(HomeActivity.this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            showVODOptionDialog();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                // The series tile launches or installs an external app rather than
                // TvSeriesActivity; series are reached through the chooser instead.
                case R.id.series_layout:
                    try
                    {
                        installYoutubeExternalApp("com.google.android.youtube", Constants.getYoutubeApk);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case R.id.settings_layout:
                    try
                    {
                        // Request code 7777 makes onActivityResult reload the background, since
                        // the settings screen may have changed it.
                        startActivityForResult(new Intent(this, SettingActivity.class), 7777);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case R.id.apps_layout:
                    try
                    {
                        startActivityForResult(new Intent(this, AppListActivity.class), 0);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Launches the app if a launcher activity's package starts with appPackage, else downloads
     * apkUrl. Without storage permission it asks with FAST_REQUEST_CODE, and the grant handler
     * downloads Constants.fastApkUrl, not this method's apkUrl argument.
     */
    public void installFastApp(String appPackage, String apkUrl)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List pkgAppsList = HomeActivity.this.getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo ri = new ResolveInfo();
        ri = findApp(pkgAppsList, appPackage);
        if (ri != null) {
            String pkgAppsPackage = ri.activityInfo.packageName;
            startActivityForResult(HomeActivity.this.getPackageManager().getLaunchIntentForPackage(pkgAppsPackage), 0);
        } else {
            try
            {
                if (hasPermissions())
                {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUrl);
                }
                else
                {
                    requestFastPerms();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same launch-or-download logic as installFastApp; when permission must first be requested,
     * the grant handler downloads Constants.getYoutubeApk regardless of apkUrl.
     */
    public void installYoutubeExternalApp(String appPackage, String apkUrl)
    {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List pkgAppsList = HomeActivity.this.getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo ri = new ResolveInfo();
        ri = findMyApp(pkgAppsList, appPackage);
        if (ri != null) {
            Log.d("Bala", "app package name is: " + ri.toString());
            String pkgAppsPackage = ri.activityInfo.packageName;
            startActivityForResult(HomeActivity.this.getPackageManager().getLaunchIntentForPackage(pkgAppsPackage), 0);
        } else {
            try
            {
                if (hasPermissions())
                {
                    frontinstall = new frontInstallApplication(HomeActivity.this);
                    frontinstall.execute(apkUrl);
                }
                else {
                    requestYoutubePerms();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Small two-button chooser; each button starts its screen first and then dismisses the dialog,
     * and the transparent window background lets the custom layout's own shape show.
     */
    private void showVODOptionDialog()
    {
        try {


                final Dialog seriesEpDialog = new Dialog(HomeActivity.this);
                LayoutInflater layoutInflater = getLayoutInflater();
                View dialogViewLayout = layoutInflater.inflate(R.layout.custom_send_req, null);

                Button moviesBt = dialogViewLayout.findViewById(R.id.movies_button);
                Button seriesBt = dialogViewLayout.findViewById(R.id.series_button);

                seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seriesEpDialog.setContentView(dialogViewLayout);
                try {
                    seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                moviesBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        loadMovies();

                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    }
                });

                seriesBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        loadSeries();
                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null) {
                                seriesEpDialog.dismiss();
                            }
                        }
                    }
                });

                seriesEpDialog.show();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Registering a null receiver returns the last sticky USB_STATE broadcast; if none exists, the
     * null intent makes this throw NullPointerException to the caller.
     */
    public boolean isUsbConnected(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        return intent.getExtras().getBoolean("connected");
    }
    /**
     * Runtime permission requests exist only from API 23; on older versions nothing is requested
     * and no callback arrives, but there the permission is granted at install time so
     * hasPermissions already returns true.
     */
    private void requestFastPerms()
    {
        String[] requestFor = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(requestFor, FAST_REQUEST_CODE);
        }
    }

    private void requestYoutubePerms()
    {
        String[] requestFor = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(requestFor, YOUTUBE_REQUEST_CODE);
        }
    }

    private void requestIndForceUpdatePerms()
    {
        String[] requestFor = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(requestFor, IND_MAC_FORCE_UPDATE);
        }
    }

    private void requestUpdatePerms()
    {
        String[] requestFor = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(requestFor, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * True when this process holds WRITE_EXTERNAL_STORAGE; every download path checks it before
     * starting frontInstallApplication.
     */
    private boolean hasPermissions()
    {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Three independent request-code checks. Only the UPDATE denial calls resumeTimers, because
     * only the Firebase update path had set destroying to pause the timers. The rationale toast
     * appears only when the platform says a rationale should be shown, i.e. not after "don't ask
     * again".
     */
    @Override
    public void onRequestPermissionsResult
            (int requestCode, @NonNull String permissions[],
             @NonNull int[] grantResults) {
        if (requestCode == UPDATE_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(updateApkUrl);
            }
            else
                {
                resumeTimers();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == YOUTUBE_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(Constants.getYoutubeApk);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (requestCode == FAST_REQUEST_CODE)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                frontinstall = new frontInstallApplication(HomeActivity.this);
                frontinstall.execute(Constants.fastApkUrl);
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        Toast.makeText(HomeActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Linear search over launcher activities returning the first whose package name starts with
     * the given prefix, so a longer package sharing that prefix also matches and list order
     * decides; null when none match.
     */
    private ResolveInfo findMyApp(List<ResolveInfo> pkgAppsList, String youTubePack) {
        ResolveInfo ri = new ResolveInfo();
        for (int i = 0; i < pkgAppsList.size(); i++) {
            ri = pkgAppsList.get(i);
            if (ri.activityInfo.packageName.startsWith(youTubePack)) {
                return ri;
            }
        }
        return null;
    }

    public List<ResolveInfo> getAllApps() {
        return allApps;
    }

    /**
     * Same prefix search as findMyApp; the initial ResolveInfo is only a placeholder that the loop
     * overwrites.
     */
    private ResolveInfo findApp(List<ResolveInfo> pkgAppsList, String appPack) {
        ResolveInfo ri = new ResolveInfo();
        for (int i = 0; i < pkgAppsList.size(); i++) {
            ri = pkgAppsList.get(i);
            if (ri.activityInfo.packageName.startsWith(appPack)) {
                return ri;
            }
        }
        return null;
    }


    /**
     * When the reply's "status" is "ok", applies "timeZoneId" as the system time zone through
     * AlarmManager; that call needs the SET_TIME_ZONE permission, and its SecurityException, like
     * a non-string field, is caught and printed.
     */
    private void fetchTimezoneVolley(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject)
                    {
                        try {
                            Log.d(TAG, "json object is " + jsonObject);
                            String status = (String) jsonObject.get("status");
                            if (status.equalsIgnoreCase("ok")) {
                                AlarmManager alarm = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
                                alarm.setTimeZone((String) jsonObject.get("timeZoneId"));
                                Log.d(TAG, "time zone set");
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        });

        RequestQueue mRequestQueue = requestQueue();
        mRequestQueue.add(jsonObjectRequest);
    }


    @Override
    protected void onResume()
    {

        super.onResume();
        Log.d(TAG, "in onresume of home");
        checkDone = true;
    }

    /**
     * Reads the GPS provider flag from secure settings and returns it boxed.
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
     * Results from WebViewActivity (111), the unknown-sources settings screen (79) and settings
     * (7777) are handled here; other codes fall through to the trailing block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 111:
                // The user backed out of the web handshake, so the connecting indicator is hidden
                // and no client is started.
                if(resultCode == WebViewActivity.RESULT_CANCELLED_CONNECT)
                {
                    Toast.makeText(HomeActivity.this, "Stop Connecting...", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                }
                else
                    {
                    Log.d(TAG, "onActivityResult: DONE " + StalkerProtocol.getAjaxLoader().isEmpty());
                    // ajaxRetry++ runs only when the loader is empty, because && short-circuits:
                    // values 0, 1 and 2 pass, giving three relaunches, and at 3 the client starts
                    // and the counter resets to 0 for the next connection.
                    if(StalkerProtocol.getAjaxLoader().isEmpty() && ajaxRetry++ < 3)
                    {
                        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                        String portalUrl = currentServer.getHost();
                        if (!portalUrl.startsWith("http://") && !portalUrl.startsWith("https://"))
                            portalUrl = "http://" + portalUrl;

                        intent.putExtra("portalUrl", portalUrl);
                        intent.putExtra("user", currentServer.getUsername());
                        intent.putExtra("mac", currentServer.getMac());
                        intent.putExtra("pass", currentServer.getPassword());

                        startActivityForResult(intent, 111);
                    }else
                    {
                        new StalkerClient(HomeActivity.this, HomeActivity.this).start();
                        ajaxRetry = 0;
                    }
                }
                break;
            case 79:
            {
                Log.d(TAG, "onActivityResult: called ");
                // Back from the unknown-sources screen; installApkProgramatically checks the
                // permission again and, if it is still not allowed, opens that screen again.
                installApkProgramatically();
            }
            break;
            case 7777:
            {
                try
                {
                    String bkImage = getSharedPreferences(SettingActivity.sharedPrefName, Activity.MODE_PRIVATE).getString(SettingActivity.sharedPrefBackGround, "back111");
                    int resID = getResources().getIdentifier(bkImage, "drawable", getPackageName());
                    setBackGround(resID);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;

        }

        try {
            if ((requestCode != 111) && (StalkerThread.getAuth() != null))
            {
                boolean hasTvSeries = Constants.hasTvSeries;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Loads the drawable through Glide with memory and disk caching off, so a changed background
     * is decoded fresh. The settings colour shows while loading and on failure; onLoadCleared
     * leaves whatever background is set.
     */
    public void setBackGround(int resID)
    {
        try {

            Glide.with(HomeActivity.this).load(resID).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {

                    mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                }
            });
        }catch (Exception e)
        {
            try
            {
                mainBack.setBackgroundColor(ContextCompat.getColor(HomeActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            }catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }

    }

    @Override
    public void onPreExecuteConcluded()
    {

    }

    /**
     * WeatherTask callback; a null result leaves the weather views as they are.
     */
    @Override
    public void onPostExecuteConcluded(String result) {
        if (result != null) {
            updateWeatherResult(result);
        }
    }

    /**
     * Fills the weather views from the JSON; a null or missing "weather" returns without changes.
     * Each field is cast to String, so a non-string value throws ClassCastException (caught) and
     * leaves the earlier views already updated.
     */
    public void updateWeatherResult(String result) {
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if (json.isNull("weather"))
                return;
            else {
                weatherCityTV2.setText((String) json.get("location"));
                weatherMaxTempTV2.setText((String) json.get("max_temp"));
                weatherMinTempTV2.setText((String) json.get("min_temp"));
                weatherDescTV2.setText("Feels Like " + (String) json.get("weather"));
                Resources resources = getBaseContext().getResources();
                // The icon drawable name is "a" plus imageCode, so imageCode "10" looks up
                // drawable "a10"; the package name is fixed here, and getIdentifier returns 0 for
                // an unknown name, which leaves the old icon.
                final int resourceId = getResources().getIdentifier("a" + (String) json.get("imageCode"), "drawable", "com.rallerel.lawahdtvhop");
                if (resourceId != 0) {
                    Drawable drawab = resources.getDrawable(resourceId);
                    weatherIconIV2.setImageDrawable(drawab);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Bala", "exception in update weather " + e.getLocalizedMessage());

        }
    }


    /**
     * Static so other activities can reuse it. The flags are not immersive, so they clear again on
     * user interaction, which is why onCreate installs a listener that calls this again.
     */
    public static void hideActionBar(Activity mActivity) {
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        android.app.ActionBar mActionBar = mActivity.getActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Hides the connecting indicator after 1 s; the timer's result dialogs are posted at 1.5 s, so
     * the indicator is gone before they appear.
     */
    private void dismissLoadingDialog() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);

                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ServerConnectListener callback; onConnecting calls it with true, and the timer waits for a
     * later call with false before it reads the result.
     */
    @Override
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Picks the live-TV screen by stored style; the three known styles all lead to
     * XExoPlayerM3UActivity with an empty "lastPlay", and an unknown style opens nothing.
     */
    void loadChannels() {
        String tvStyle = getSharedPreferences("livetvPreferences", Activity.MODE_PRIVATE).getString("tvlivestyle", "tvsmartstyle");

        if (tvStyle.equals("tvsmartstyle")) {
            Intent intent = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
            intent.putExtra("lastPlay", "");
            startActivityForResult(intent, 0);
        } else if (tvStyle.equals("tvclassicstyle")) {
            loadClassicTvScreenPlease();
        } else if (tvStyle.equals("tvgridstyle")) {
            logdGridTvScreenPlease();
        }
    }

    /**
     * The three player values each open XExoPlayerM3UActivity; any other stored value opens
     * nothing. The fallback "liveandroidplayer" applies only when the key is missing.
     */
    private void logdGridTvScreenPlease() {
        try {
            String livePlayer = getSharedPreferences("liveplayerPreferences", Activity.MODE_PRIVATE).getString("liveappplayer", "liveandroidplayer");
            if (livePlayer.equalsIgnoreCase("liveandroidplayer")) {
                Log.d(TAG, "loadClassicTvScreenPlease: Android Player");
                Intent live2 = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
                live2.putExtra("lastPlay", "");
                startActivityForResult(live2, 0);

            } else if (livePlayer.equalsIgnoreCase("livevlcplayer")) {
                Log.d(TAG, "loadClassicTvScreenPlease: VLC Player");
                Intent live2 = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
                live2.putExtra("lastPlay", "");
                startActivityForResult(live2, 0);
            } else if (livePlayer.equalsIgnoreCase("liveexoplayer")) {
                Log.d(TAG, "loadClassicTvScreenPlease: EXO Player");

                Intent live2 = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
                live2.putExtra("lastPlay", "");
                startActivityForResult(live2, 0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same player selection as the grid path; the value seeded on first run is "liveexoplayer".
     */
    private void loadClassicTvScreenPlease() {
        try {
            String livePlayer = getSharedPreferences("liveplayerPreferences", Activity.MODE_PRIVATE).getString("liveappplayer", "liveandroidplayer");
            if (livePlayer.equalsIgnoreCase("liveandroidplayer")) {
                Log.d(TAG, "loadClassicTvScreenPlease: Android Player");
                Intent live2 = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
                live2.putExtra("lastPlay", "");
                startActivityForResult(live2, 0);

            } else if (livePlayer.equalsIgnoreCase("livevlcplayer")) {
                Log.d(TAG, "loadClassicTvScreenPlease: VLC Player");
                Intent live2 = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
                live2.putExtra("lastPlay", "");
                startActivityForResult(live2, 0);
            } else if (livePlayer.equalsIgnoreCase("liveexoplayer")) {
                Log.d(TAG, "loadClassicTvScreenPlease: EXO Player");

                Intent live2 = new Intent(HomeActivity.this, XExoPlayerM3UActivity.class);
                live2.putExtra("lastPlay", "");
                startActivityForResult(live2, 0);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both styles open MoviesOneSingleActivity, so the stored VOD style does not change the result
     * here.
     */
    void loadMovies() {
        String vodStyle = getSharedPreferences("vodPreferences", Activity.MODE_PRIVATE).getString("vodstyle", "gridstyle");

        if (vodStyle.equals("gridstyle")) {
            startActivityForResult(new Intent(HomeActivity.this, MoviesOneSingleActivity.class), 0);
        } else {
            startActivityForResult(new Intent(HomeActivity.this, MoviesOneSingleActivity.class), 0);
        }
    }

    /**
     * Both styles open TvSeriesActivity.
     */
    void loadSeries() {
        String vodStyle = getSharedPreferences("vodPreferences", Activity.MODE_PRIVATE).getString("vodstyle", "gridstyle");

        if (vodStyle.equals("gridstyle")) {
            startActivityForResult(new Intent(HomeActivity.this, TvSeriesActivity.class), 0);
        } else {
            startActivityForResult(new Intent(HomeActivity.this, TvSeriesActivity.class), 0);
        }
    }

    /**
     * BACK is consumed so the home screen cannot be left with it; MENU presses are counted toward
     * the hidden clear-data screen before the event goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: "+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                try {
                    clickCount++;
                    if(clickCount == 8)
                    {
                        clickCount = 0;
                        showClearDataDialog();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void showClearDataDialog() {
        try {
            startActivity(new Intent(HomeActivity.this, ClearDataActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs once on the thread started by fetchLogLatVolley; it does not loop, so weather is
     * fetched once per coordinates response.
     */
    class CountDownRunner implements Runnable {
        public void run() {
            try {
                doWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * displayWeather touches the listener and starts an AsyncTask, so it is sent to the UI thread.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.d("Bala", "Half an Hour Goes... ");
                    displayWeather(HomeActivity.this);
                } catch (Exception e) {
                    Log.d("Bala", "Exception in dowork" + e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Builds the weather query from the stored coordinates; it is reached only after
     * fetchLogLatVolley has set them. The WeatherTask result returns through
     * onPostExecuteConcluded.
     */
    public void displayWeather(Context context) {
        try {
            String lat = "";
            String log = "";
            lat = Constants.latitude;
            log = Constants.longitude;

            String url = Constants.weatherURL + "lat=" + lat + "&lon=" + log + "&APPID=" + Constants.APPID;
            WeatherTask weatherTask = new WeatherTask();
            weatherTask.setListener(HomeActivity.this);
            weatherTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Bala", "Exception in display weather in else");
        }
    }

    /**
     * Setting destroying stops setDateTime, setTime and timer at their next run, since each
     * reposts only while it is false. Receivers, the Firebase listener, the watchdog poll and the
     * request queue are released here too; stopping the queue keeps callbacks from reaching this
     * finished screen.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        destroying = true;
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
        }
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }
        databaseReference.removeEventListener(valueEventListener);
        watchDogHandler.removeCallbacks(getWatchDog);
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        Log.d("Bala", "in ondestory of home");

    }

    // One request queue for the screen's requests, stopped when the screen is destroyed.
    private RequestQueue requestQueue() {
        // Created lazily on first use; every request in this class goes through this queue, so
        // stopping it in onDestroy covers them.
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    // The update held the timers and did not go ahead: the clock and the connect timer go on.
    private void resumeTimers() {
        // The Firebase update path sets destroying to pause the timers; this undoes it only while
        // the activity is still live, then restarts timer after 1 s and the clock at once. setTime
        // is not restarted here.
        if (destroying && !isFinishing() && !isDestroyed()) {
            destroying = false;
            new Handler().postDelayed(timer, 1000);
            new Handler().post(setDateTime);
        }
    }

    /**
     * Points StalkerThread at the server and clears the channel caches before the web handshake
     * opens, so channel lists from an earlier server are dropped. The portal fields come from
     * currentServer, which the timer sets to the same object it passes in.
     */
    @Override
    public void onConnecting(Server server) {
        StalkerThread.setServer(server);
        ChannelManager.clearAll();
        Log.d(TAG, "onConnecting: Cleared....");
        Channel.clear();
        Channel.clearAll();

        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        String portalUrl = currentServer.getHost();
        if (!portalUrl.startsWith("http://") && !portalUrl.startsWith("https://"))
            portalUrl = "http://" + portalUrl;

        intent.putExtra("portalUrl", portalUrl);
        intent.putExtra("user", currentServer.getUsername());
        intent.putExtra("mac", currentServer.getMac());
        intent.putExtra("pass", currentServer.getPassword());
        startActivityForResult(intent, 111);
        // Marks a connection in progress so the timer waits; the indicator stays visible until
        // dismissLoadingDialog or a cancelled handshake hides it.
        setConnecting(true);
        findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);

        connectedServerIs = server.host;
        Constants.checkServerAdded = true;
    }


    public static HomeActivity getInstance() {
        return currentInstance;
    }


    /**
     * Returns true as soon as any network reports CONNECTED, using the older getAllNetworkInfo
     * API; this reflects a link, not proof of internet access.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * Opens the installer for PATH + "app.apk". From API 26 it first checks whether this app may
     * request installs and, if not, opens that settings screen with code 79; from API 24 it must
     * pass a FileProvider content URI with read permission; older versions accept a file URI.
     */
    private void installApkProgramatically() {
        try {
            Log.d(TAG, "installApkProgramatically: " + PATH);
            Intent permit = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));

            if (Build.VERSION.SDK_INT >= 26) {
                Log.d(TAG, "installApkProgramatically: called0");
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d(TAG, "installApkProgramatically: called1");
                    startActivityForResult(permit, 79);
                } else {
                    Log.d(TAG, "installApkProgramatically: called2");

                    // The FileProvider authority has to match the manifest provider, built here as
                    // package name plus ".provider".
                    Uri apkUriFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(PATH + "app.apk"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, apkUriFile);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(apkUriFile, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 0);
                }

            } else if (Build.VERSION.SDK_INT >= 24) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri apkUriFile = FileProvider.getUriForFile(this, "com.rallerel.lawahdtvhop.provider", new File(PATH + "app.apk"));
                intent.setDataAndType(apkUriFile, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, 0);

            } else
                {
                Uri uri = Uri.fromFile(new File(PATH, "app.apk"));
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(install, 0);
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage() + "");
        }
    }



    /**
     * Focus wraps around the tile row with the D-pad: left from live TV goes to settings and right
     * from settings back to live TV. Each of the five tiles zooms in when it gains focus and out
     * when it loses it.
     */
    private void setAllFocusesPlease() {
        try {

            tvLayout.setNextFocusLeftId(R.id.settings_layout);
            settingsLayout.setNextFocusRightId(R.id.tv_layout);

                 tvLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                            tvLayout.startAnimation(animation1);

                        }
                        if (!b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                            tvLayout.startAnimation(animation1);
                        }
                    }
                });

                vodLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                            vodLayout.startAnimation(animation1);

                        }
                        if (!b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                            vodLayout.startAnimation(animation1);
                        }

                    }
                });


                tvSeriesLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b)
                        {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                            tvSeriesLayout.startAnimation(animation1);

                        }
                        if (!b)
                        {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                            tvSeriesLayout.startAnimation(animation1);
                        }
                    }
                });

                appsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b)
                    {
                        if (b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                            appsLayout.startAnimation(animation1);

                        }
                        if (!b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                            appsLayout.startAnimation(animation1);
                        }

                    }
                });

                settingsLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b)
                    {
                        if (b) {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_in);
                            settingsLayout.startAnimation(animation1);

                        }
                        if (!b)
                        {
                            Animation animation1 = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.zoom_out);
                            settingsLayout.startAnimation(animation1);
                        }

                    }
                });

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Asks for an update for the current version; a reply of "[]" means none. Otherwise "file"
     * holds the APK URL, and the dialog's Update button downloads it if storage permission is
     * held, or asks for it, leaving the dialog open.
     */
    private void fetchUpdateInfo(String url) {
        StringRequest sReq = new StringRequest(
                Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if(response.trim().equals("[]"))
                {

                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        updateApkUrl = jsonObject.getString("file");
                        AlertDialog.Builder alertDialogBuilder = null;
                        // The custom dialog style is applied only from API 23.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this, R.style.MyAlertDialogStyle);
                        } else {
                            alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                        }
                        alertDialogBuilder
                                .setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                .setCancelable(true)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (hasPermissions())
                                        {
                                            if (alertDialog.isShowing())
                                            {
                                                alertDialog.dismiss();
                                            }
                                            frontinstall = new frontInstallApplication(HomeActivity.this);
                                            frontinstall.execute(updateApkUrl);
                                        } else
                                        {
                                            requestUpdatePerms();
                                        }

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (alertDialog.isShowing()) {
                                            alertDialog.dismiss();
                                        }

                                    }
                                });
                        alertDialog = alertDialogBuilder.create();

                        try
                        {
                            alertDialog.show();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
            }
        });
        RequestQueue queue = requestQueue();
        queue.add(sReq);


    }



    /**
     * Download folder filled by doInBackground from Utils.downloadFolder and read by
     * installApkProgramatically; it is "" until the first download reaches that step.
     */
    String PATH = "";

    /**
     * Downloads an APK with a progress dialog and hands it to the installer; the result string
     * tells onPostExecute which message to show.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {

        ProgressDialog dialog;
        Context context;

        public frontInstallApplication(Context context) {
            this.context = context;
        }

        /**
         * Not cancelable by back or outside touch; the Cancel button dismisses the dialog and
         * cancels the task stored in frontinstall.
         */
        protected void onPreExecute() {

            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading Application..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    frontinstall.cancel(true);
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {


            }
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. A length of -1 means the server sent no Content-Length, so
         * progress cannot be computed and "shut" is returned; any exception returns null.
         */
        protected String doInBackground(String... arg0) {


            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                int lenghtOfFile = c.getContentLength();
                if (lenghtOfFile == -1) {

                    return "shut";

                } else {

                    PATH = Utils.downloadFolder(HomeActivity.this);

                    Log.d("app Path", PATH);

                    File file = new File(PATH);
                    file.mkdirs();
                    File outputFile = new File(file, "app.apk");
                    // Removes a previous app.apk so a shorter new download cannot leave old bytes
                    // after its end.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    try (FileOutputStream fos = new FileOutputStream(outputFile);
                         InputStream is = c.getInputStream()) {

                        byte[] buffer = new byte[1024];
                        long total = 0;
                        int len1 = 0;
                        while ((len1 = is.read(buffer)) != -1) {
                            if (isCancelled()) {
                                break;
                            } else {

                                total += len1;
                                // total is a long, so total * 100 does not overflow for large
                                // files; 512,000 of 2,048,000 bytes publishes "25".
                                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                fos.write(buffer, 0, len1);
                            }
                        }
                    }

                    // A cancel stops the copy at the next 1 KB chunk and skips the install; the
                    // partial file is left in place.
                    if (!isCancelled()) {
                        installApkProgramatically();
                    }


                    return PATH;
                }

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel; it closes the dialog and
         * resumes the timers paused for the update.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }
            resumeTimers();
        }

        /**
         * Receives the percentage string published by doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            // Set progress percentage
            dialog.setProgress(Integer.parseInt(progress[0]));
        }


        /**
         * A real path means success, so it returns quietly because the installer was already
         * started; "shut" and null both show the failure toast and resume the timers.
         */
        protected void onPostExecute(String path) {

            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
            }

            if (path != null && !path.equalsIgnoreCase("null") && !path.isEmpty()) {
                if (path != null && path.equals("shut")) {
                    Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                    resumeTimers();
                }
                return;
            }
            Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            resumeTimers();
        }
    }


    /**
     * Ticks once a second while destroying is false; each extra post of this runnable starts
     * another chain that reposts itself. When online with neverConnected set, it clears the flag
     * and opens a connection to Constants.connectedServerName with this device's MAC.
     */
    Runnable timer = new Runnable() {

        @Override
        public void run()
        {
            try {
                Boolean connected;
                connected = isConnectingToInternet(getApplication());
                if (connected) {
                    if(neverConnected) {
                        neverConnected = false;
                        currentServer = new Server(1, Constants.connectedServerName, Constants.connectedServerName, macId);
                        currentServer.clearCredential();
                        currentServer.setActive(true);
                        onConnecting(currentServer);
                    }
                }
                count++;

                if (connected == false)
                {
                    if (count == 400)
                    {
                    }
                }

                // A result is pending once setConnecting has cleared isConnecting; setting
                // isConnectRead first makes the result be handled only once.
                if ((isConnecting == false) && (isConnectRead == false))
                {
                    isConnectRead = true;
                    // A non-zero last error with status 1 gives the expiry dialog; other errors
                    // are retried first. Trace: failures one, two and three each arm a reconnect a
                    // second later (retryCount 1, 2, 3, the third setting retryAgain), and the
                    // fourth failure shows the Error dialog.
                    if (StalkerProtocol.getLastError() != 0)
                    {
                        if (Constants.stalkerProtocolStatus == 1)
                        {
                            dismissLoadingDialog();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                    alertDialog.setTitle("Account Expired");
                                    alertDialog.setMessage("Please contact your provider.\n"
                                            + "OR \n"
                                            + "Exit dialog and go to servers option. and connect to your server again.");
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                        }
                                    });
                                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                                    try {
                                        alertDialog.show();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 1500);

                        }
                        else
                        {
                            if(retryAgain == false)
                            {
                                findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryCount++;
                                        if(retryCount == 3)
                                        {
                                            retryAgain = true;
                                        }
                                        isConnecting = false;
                                        isConnectRead = true;
                                        neverConnected = true;
                                    }
                                }, 1000);

                                Toast.makeText(HomeActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                dismissLoadingDialog();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                        alertDialog.setTitle("Error");
                                        alertDialog.setMessage("Please make sure that your device is properly connected to Internet."
                                                + "\n"
                                                + "OR \n"
                                                + "Exit dialog and go to servers option. and connect to your server again.");
                                        // Connect Again re-arms neverConnected, so the next online
                                        // tick reconnects; retryCount keeps its value.
                                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Connect Again", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                isConnecting = false;
                                                isConnectRead = true;
                                                neverConnected = true;
                                            }
                                        });
                                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        });
                                        try {
                                            alertDialog.show();
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 1500);

                            }
                        }
                    }
                    else
                    {
                        // No protocol error: status 2 means an inactive account; anything else
                        // counts as connected, which starts the series check and records the
                        // "ounce" marker.
                        if (Constants.stalkerProtocolStatus == 2)
                        {
                            dismissLoadingDialog();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                    alertDialog.setTitle("You account is not active");
                                    alertDialog.setMessage("Please contact your provider.\n"
                                            + "OR \n"
                                            + "Exit dialog and go to servers option. and connect to your server again.");
                                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                                    try {
                                        alertDialog.show();
                                    } catch (Exception e) {

                                    }
                                }
                            }, 1500);

                        }
                        else
                        {
                            try {
                                new getTvSeriesInfo().execute();
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            dismissLoadingDialog();
                            String firstAttemp = HomeActivity.this.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).getString("ounce", "");
                            if (!firstAttemp.equals("good")) {
                                SharedPreferences.Editor preferences = HomeActivity.this.getSharedPreferences("Preferences", Activity.MODE_PRIVATE).edit();
                                preferences.putString("ounce", "good");
                                preferences.commit();
                            }

                            // Removing before posting keeps repeated successful connections from
                            // stacking watchdog chains.
                            watchDogHandler.removeCallbacks(getWatchDog);
                            watchDogHandler.postDelayed(getWatchDog, 2000);

                        }

                    }

                    // Published after every handled result, whatever the outcome.
                    Constants.connectedServerName = connectedServerIs;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            if (destroying == false) {
                new Handler().postDelayed(timer, 1000);
            }
        }
    };

    /**
     * Sends the acknowledgement for the current watchdog event; the three device-message fields
     * are cleared only when sendWatchDogInfo returns without throwing.
     */
    public class sendConfirmationInfoTask extends AsyncTask<Integer, String, String>
    {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.sendWatchDogInfo(StalkerThread.getMac(),StalkerThread.getHost(), StalkerThread.getAuth(),Constants.deviceEventId);
                Constants.deviceMessage = "";
                Constants.deviceEventId = "";
                Constants.deviceMessageStatus = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
    /**
     * Runs the series-category test off the UI thread after a successful connection; errors are
     * only printed.
     */
    public class getTvSeriesInfo extends AsyncTask<Integer, String, String>
    {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(),StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Fetches the watchdog message in the background; onPostExecute then decides on the UI thread
     * whether to show it.
     */
    public class getWatchDogInfoTask extends AsyncTask<Integer, String, String>
    {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.getWatchDogInfo(StalkerThread.getMac(),StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Shows the message unless its status is "0", it is empty, or it starts with one of the
         * two listed payment or tariff texts, which stay hidden.
         */
        @Override
        protected void onPostExecute(String s)
        {
            try {
                if(!Constants.deviceMessageStatus.equals("0") && !Constants.deviceMessage.isEmpty() && watchDogLay!=null)
                {
                    if(Constants.deviceMessage.startsWith("Dear Subscriber! Your payment term") || Constants.deviceMessage.startsWith("Tariff plan is changed"))
                    {

                    }else
                        {
                        watchDogMsg.setText(Constants.deviceMessage);
                        if (watchDogLay.getVisibility() == View.GONE)
                        {
                            watchDogLay.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    // One watchdog poll, however often the box connects; it stops when the screen is destroyed.
    Handler watchDogHandler = new Handler();
    /**
     * The next poll is scheduled right after starting the task rather than after it finishes, so
     * the 60 s interval runs between starts.
     */
    Runnable getWatchDog = new Runnable() {

        @Override
        public void run()
        {
            try {
                new getWatchDogInfoTask().execute();
                watchDogHandler.postDelayed(getWatchDog, 60 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * When "isupdate" and "url" are both present and isupdate is "yes", the versions are compared
     * as floats, so "1.5" against "1.6" starts an update. A missing "ver" gives a null that makes
     * parseFloat throw (caught). Setting destroying pauses the timers during the download;
     * resumeTimers undoes it on cancel, failure or denial.
     */
    ValueEventListener valueEventListener = new ValueEventListener()
    {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot)
        {
            try {
                if (dataSnapshot.hasChild("isupdate") && dataSnapshot.hasChild("url"))
                {
                    String isUpdate = dataSnapshot.child("isupdate").getValue(String.class);
                    updateApkUrl = dataSnapshot.child("url").getValue(String.class);
                    String value = dataSnapshot.child("ver").getValue(String.class);

                    if(isUpdate.equalsIgnoreCase("yes"))
                    {
                        if (Float.parseFloat(Constants.softwareVersion) < Float.parseFloat(value))
                        {
                            destroying = true;
                            if (hasPermissions())
                            {
                                frontinstall = new frontInstallApplication(HomeActivity.this);
                                frontinstall.execute(updateApkUrl);
                            } else
                            {
                                requestUpdatePerms();
                            }
                        }
                    }else
                    {
                        Log.d(TAG, "onDataChange: No Update From FireBase...");
                    }

                }

                // The domain is stored independently of the update fields for fireBaseTask to pick
                // up.
                if (dataSnapshot.hasChild("domain"))
                {
                    fireBaseDomainIs = dataSnapshot.child("domain").getValue(String.class);
                    Log.d(TAG, "onDataChange: Domain is ready...");
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Log.i(TAG, "FireBase Database cancelled");
        }
    };

    /*Block DialogCode*/
    private void showBlockDialog() {
        // The OK button's listener is empty and the dialog is not cancelable, so it stays on
        // screen and keeps showing the device MAC.
        try {

            final Dialog dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Holo_Dialog);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_block_layout);

            TextView macTV = dialog.findViewById(R.id.mac_idis);

            macTV.setText("Mac ID: "+macId);

            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(false);
            dialog.show();

            //adding button click event
            Button okButton = dialog.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared stop flag for the self-reposting runnables; it also serves as a pause flag during
     * Firebase-triggered downloads.
     */
    boolean destroying = false;
    RequestQueue volleyQueue;
    int fireBaseCount = 0;
    /**
     * Last fallback: waits for the Firebase domain. After loadFireBaseTask resets the count, runs
     * with counts 0 to 4 each repost after 1 s and the run at 5 stops, so it checks six times over
     * about six seconds. Once a domain is found it starts the second attempt and stops polling.
     */
    Runnable fireBaseTask=new Runnable() {
        @Override
        public void run() {
            try
            {
                if (fireBaseDomainIs != null && !fireBaseDomainIs.isEmpty())
                {
                    Log.d(TAG, "run: via firebase...");
                    getSecondPortalToLoadIfAny(fireBaseDomainIs);
                }else {
                    if(fireBaseCount < 5)
                    {
                        new Handler().postDelayed(fireBaseTask, 1000);
                    }
                }

                fireBaseCount++;

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * First registration attempt against the current Constants.baseUrl; "status" is sent empty.
     */
    public void getPortalToLoadIfAny() {
        try {

            paramHash = new HashMap<>();
            paramHash.put("macid", macId);
            paramHash.put("date", marketDate);
            paramHash.put("time", marketTime);
            paramHash.put("deviceinfo", phoneInfo);
            paramHash.put("orgmacid", orgEthMacId);
            paramHash.put("status", ""+"");

            Log.d(TAG, "getPortalToLoadIfAny: "+macId+" "+orgEthMacId);

            sendUserDataVolley();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device parameters. A "null" body, a parse error or a network error moves on to
     * loadBackUpPlease, and a missing "blocked" key counts as a parse error. "blocked" true, or a
     * status other than "true", shows the block dialog; success stores current_portal, arms
     * neverConnected and starts the timer after 700 ms.
     */
    private void sendUserDataVolley() {

        RequestQueue requestQueue = requestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.baseUrl+Constants.sendUserInfoNewURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {

                    // Spaces are removed before the check, so a body of " null " also counts as
                    // empty.
                    String responding =s.trim().replace(" ","");
                    if(responding != null && !responding.equals("null") && responding != "null")
                    {
                        JSONObject jsonObject = new JSONObject(s);
                        String blocked = jsonObject.getString("blocked");
                        if(blocked.equalsIgnoreCase("true"))
                        {
                            showBlockDialog();
                        }else {
                            String status = jsonObject.getString("status");
                            String currentPortal = jsonObject.getString("current_portal");
                            String portalName = jsonObject.getString("portal_name");


                            if (status.equalsIgnoreCase("true"))
                            {
                                Log.d(TAG, "onResponse: First attempt...");
                                Constants.connectedServerName = currentPortal;
                                setAndLoadServer();
                                new Handler().postDelayed(timer, 700);
                            } else {
                                showBlockDialog();
                            }
                        }
                    }else
                    {
                        Log.d(TAG, "onResponse: null");
                        loadBackUpPlease();
                    }

                } catch (Exception e) {
                    Log.d(TAG, "onResponse: Exception....");
                    loadBackUpPlease();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                    Log.d(TAG, "onErrorResponse: onError called...");
                    loadBackUpPlease();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = null;
                // Returning null from getParams makes Volley send no form body.
                if (paramHash == null) {
                    return map;
                } else {
                    map = new HashMap<String, String>();
                    for (String str : paramHash.keySet()) {
                        map.put(str, paramHash.get(str));
                    }
                    return map;
                }
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(5000 /*time to wait for each repetition in ms*/, 1 /*max repetitions*/, 1.0f /*backoff multiplier*/));
        sr.setShouldCache(false); // Don't save response in cache.
        requestQueue.add(sr);
    }

    /**
     * Backup source for the registration domain: a non-empty "url" starts the second attempt
     * there; an empty value, a parse failure or a request error falls back to the Firebase poll.
     */
    private void loadBackUpPlease() {

        try {

            RequestQueue requestQueue = requestQueue();
            StringRequest sr = new StringRequest(Request.Method.GET, Constants.backUpUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {

                        JSONObject jsonObject = new JSONObject(s);
                        String domain_ret = jsonObject.getString("url");

                                if(domain_ret != null && !domain_ret.isEmpty())
                                {
                                    Log.d(TAG, "run: via backup...");
                                    getSecondPortalToLoadIfAny(domain_ret);
                                }else
                                {
                                    loadFireBaseTask();
                                }


                    } catch (Exception e) {
                        loadFireBaseTask();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    loadFireBaseTask();
                }
            }) ;
            sr.setRetryPolicy(new DefaultRetryPolicy(5000 /*time to wait for each repetition in ms*/, 1 /*max repetitions*/, 1.0f /*backoff multiplier*/));
            sr.setShouldCache(false); // Don't save response in cache.
            requestQueue.add(sr);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the static Constants.baseUrl, so later requests that build on it, in this class
     * and others, go to the new domain.
     */
    public void getSecondPortalToLoadIfAny(String domain) {
        try {

            Constants.baseUrl = domain;
            paramHash = new HashMap<>();
            paramHash.put("macid", macId);
            paramHash.put("date", marketDate);
            paramHash.put("time", marketTime);
            paramHash.put("deviceinfo", phoneInfo);
            paramHash.put("orgmacid", orgEthMacId);
            paramHash.put("status", ""+"");

            sendAgainUserDataVolley(domain);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and handling as sendUserDataVolley except for failures: a null body, a parse
     * error or a network error only starts the timer after 400 ms, and since neverConnected stays
     * false, that timer opens no connection until something else sets it.
     */
    private void sendAgainUserDataVolley(String domain) {

        try
        {
            Log.d(TAG, "sendAgainUserDataVolley: "+domain);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        RequestQueue requestQueue = requestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.baseUrl+Constants.sendUserInfoNewURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String responding = s.trim().replace(" ", "");
                    if (responding != null && !responding.equals("null") && responding != "null")
                    {
                        JSONObject jsonObject = new JSONObject(s);
                        String blocked = jsonObject.getString("blocked");
                        if(blocked.equalsIgnoreCase("true"))
                        {
                            showBlockDialog();
                        }else {
                            String status = jsonObject.getString("status");
                            String currentPortal = jsonObject.getString("current_portal");
                            String portalName = jsonObject.getString("portal_name");


                            if (status.equalsIgnoreCase("true"))
                            {
                                Log.d(TAG, "onResponse: second attempt...");
                                Constants.connectedServerName = currentPortal;
                                setAndLoadServer();
                                new Handler().postDelayed(timer, 700);
                            } else
                            {
                                showBlockDialog();
                            }
                        }
                    }else
                     {
                         Log.d(TAG, "onResponse: null    ");
                         new Handler().postDelayed(timer, 400);
                    }

                } catch (Exception e) {
                    Log.d(TAG, "onResponse: Exception....");
                    new Handler().postDelayed(timer, 400);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                    Log.d(TAG, "onErrorResponse: onError called...");
                    new Handler().postDelayed(timer, 400);
                }

        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = null;
                if (paramHash == null) {
                    return map;
                } else {
                    map = new HashMap<String, String>();
                    for (String str : paramHash.keySet()) {
                        map.put(str, paramHash.get(str));
                    }
                    return map;
                }
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(5000 /*time to wait for each repetition in ms*/, 1 /*max repetitions*/, 1.0f /*backoff multiplier*/));
        sr.setShouldCache(false); // Don't save response in cache.
        requestQueue.add(sr);
    }

    /**
     * Resets the attempt counter so each fallback starts a fresh six-check poll one second later.
     */
    private void loadFireBaseTask() {

        fireBaseCount = 0;
        new Handler().postDelayed(fireBaseTask,1000);
    }


    /**
     * When true, the next timer tick that finds a network opens a connection; the timer clears it
     * when it does.
     */
    boolean neverConnected = false;
    /**
     * Only arms the flag; the caller posts the timer that acts on it.
     */
    private void setAndLoadServer() {
        neverConnected = true;
    }

    /**
     * True only when the UI mode is television and deviceCode equals one of the two listed values;
     * any exception from the mode lookup leaves it false.
     */
    public static boolean isItSmartTv(UiModeManager uiModeManager,int deviceCode)
    {
        boolean isSmartTv = false;
        try {
            if ((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) && (deviceCode == 213))
            {
                isSmartTv  = true;
            }else if ((uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) && (deviceCode == 320))
            {
                isSmartTv  = true;
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return isSmartTv;
    }

    public static void changeNetworkImage(String mode)
    {

    }

    public static void changeUsbImage(String mode) { }

}
