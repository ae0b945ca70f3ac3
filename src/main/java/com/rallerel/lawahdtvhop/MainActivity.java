/*
 * Runs the startup screen that registers the device with a portal server, checks for an app update
 * and then connects to the chosen portal before handing over to Launcher. onCreate reads the
 * device MAC, starts the update check and posts the device details; a successful answer sets
 * neverConnected and starts the one-second timer, which builds a Server and calls onConnecting.
 * onConnecting opens WebViewActivity; its result either relaunches it or starts StalkerClient,
 * whose setConnecting callback the timer reads to pick success, retry or error. A failed
 * registration falls back to a backup URL and then to a domain read from Firebase. The destroying
 * flag is shared by every self-reposting runnable and stops them all, including while an update
 * download holds the screen.
 */
package com.rallerel.lawahdtvhop;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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

/**
 * Receives connection callbacks through the two listener interfaces, with setConnecting as the one
 * whose flags drive the timer.
 */
public class MainActivity extends AppCompatActivity implements StalkerThreadListener, ServerConnectListener {
    static final String TAG = "MainActivity";
    /**
     * Passed to Launcher as the "message" extra when the connection attempt ends in an error.
     */
    public static final String CONNECT_ERROR = "errormessage";
    /**
     * Passed to Launcher as the "message" extra when the connection attempt succeeds.
     */
    public static final String CONNECT_SUCCESS = "successmessage";
    public static String FRESH_OR_RELOAD = "FRESHORRELOAD";
    public static String FRESH_ONE = "FRESHONE";
    public static String RELOAD_ONE = "RELOADONE";
    /**
     * Preference file that also receives the default "tvstyleis" value on first run.
     */
    public static final String PORTLAL_PREF = "Preferences";
    /**
     * Preference file from which deleteShortCodePortal also removes a portal key.
     */
    public static final String Server_Player_Pref = "ServerPreferences";
    public static final String M3U_Server_Player_Pref = "M3UPreferences";
    /**
     * Holds the first-run flag; once BOOT_PREF_NAME reads "good", the first-run defaults are not
     * written again.
     */
    private static final String BOOT_PREF = "bootpref";
    private static final String BOOT_PREF_NAME = "bootstring";
    public static final String PORTLAL_PREF_PASS_IS = "portalpass";
    /**
     * Preference file where hideShortCodePortal stores Hide_Fast_Portal_Yes under a portal key.
     */
    public static final String Hide_Fast_Portal_Pref = "hidePortalPreferences";
    public static final String Hide_M3u_Portal_Pref = "hideM3uPortalPref";
    public static final String Hide_Fast_Portal_Yes = "yeshide";
    public static final String Hide_M3u_Portal_Yes = "yesm3uhide";
    public static final String Hide_Fast_Portal_No = "nohide";
    public static final String Hide_M3u_Portal_No = "nom3uhide";
    /**
     * Request code that sends a permission result down the first-launch path: on grant, start the
     * registration request and the update check.
     */
    private static final int FIRST_TIME_REQUEST_CODE = 199;
    /**
     * Request code that sends a permission result down the update path: on grant, download
     * updateApkUrl.
     */
    private static final int UPDATE_REQUEST_CODE = 4123;
    /**
     * Static, so getScreenWidth and getScreenHeight return the values from the most recent
     * onCreate, and 0 before any onCreate has run.
     */
    static int displayHeight, displayWidth;
    /**
     * The most recently created instance, returned by getInstance.
     */
    static MainActivity currentInstance;
    /**
     * Ethernet MAC address, sent as the "orgmacid" form field next to macId.
     */
    String orgEthMacId = "";
    /**
     * Host of the last server handed to onConnecting; the timer copies it into
     * Constants.connectedServerName after it reads a connection result.
     */
    String connectedServerIs = "";
    TextView connectingPercentage;
    int count;
    /**
     * Built by the timer on each connection attempt; onConnecting and the WebViewActivity relaunch
     * in onActivityResult read its host and credentials.
     */
    Server currentServer;
    /**
     * Last status given to setConnecting; the timer acts on a result only when this is false.
     */
    boolean isConnecting;
    LinearLayout networkSearchLayout;
    String externalIpUrl1, externalIpUrl2;
    boolean tabletSize;
    FirebaseDatabase database;
    DatabaseReference databaseReference;
    /**
     * Counts changeMainScreen runs without a connected network: the second run shows the searching
     * layout and the tenth opens networkDialog.
     */
    int checkNetworkCount;
    AlertDialog alertDialogIp;
    /**
     * Filled from the Firebase "domain" child and reset to empty in onCreate; fireBaseTask polls
     * it until it is non-empty.
     */
    String fireBaseDomainIs;
    RelativeLayout mainBack;
    /**
     * Form fields for the registration POST; getParams copies it when the request is sent, so it
     * must be filled before the request is queued.
     */
    HashMap<String, String> paramHash;
    /**
     * Clock time formatted once in onCreate and sent as the "time" field; it is not refreshed on
     * retries.
     */
    String marketTime = "";
    String marketDate = "";
    String phoneInfo = "";
    int playingChannelIndex = -1;
    JSONParser jParser = new JSONParser();
    /**
     * Becomes true after the third retry, so the next failed connection shows the error dialog
     * instead of retrying again.
     */
    boolean retryAgain = false;
    int retryCount = 0;
    /**
     * Download task currently running; its Cancel button reaches the task through this field.
     */
    private frontInstallApplication frontinstall = null;
    /**
     * Apk address from Firebase or from fetchUpdateInfo, kept so the download can start after the
     * storage permission is granted later.
     */
    String updateApkUrl = "";
    /**
     * Created lazily by requestQueue and stopped in onDestroy.
     */
    RequestQueue volleyQueue;
    private List<ResolveInfo> allApps;
    /**
     * Serial made from the first MAC address with each colon written as %3A.
     */
    String serialNumber = "";
    /**
     * Joined as version_SDK_firsttv_model, for example "2.1_29_firsttv_BOX1" for version 2.1 on
     * SDK 29.
     */
    String deviceInfo = "";
    /**
     * Error dialog built by the timer; its button listeners read this field, so it must be
     * assigned before any button is pressed.
     */
    AlertDialog dialog;
    /**
     * First MAC address from NetworkUtility; shown on screen, sent as "macid" and used as the
     * Server MAC.
     */
    String macId = "";

    /**
     * Only ever hides the network-search layout when a connection comes up; showing it is left to
     * changeMainScreen.
     */
    BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: called...");
            if (isConnectingToInternet(MainActivity.this)) {
                //set network availability yes
                if (networkSearchLayout != null) {
                    networkSearchLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Fires with the current "data" node and again on every change. An update starts only when
     * both "isupdate" and "url" exist and "isupdate" equals "yes" in any case; the "domain" child
     * is read on its own, so the Firebase fallback can use it even when there is no update.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                if (dataSnapshot.hasChild("isupdate") && dataSnapshot.hasChild("url")) {
                    String updateOrNot = dataSnapshot.child("isupdate").getValue(String.class);
                    updateApkUrl = dataSnapshot.child("url").getValue(String.class);
                    if (updateOrNot.equalsIgnoreCase("yes")) {
                        //update here now
                        destroying = true;
                        if (hasPermissions()) {
                            frontinstall = new frontInstallApplication(MainActivity.this);
                            frontinstall.execute(updateApkUrl);
                        } else {
                            requestUpdatePerms();
                        }

                    } else {
                        Log.d(TAG, "onDataChange: No Update From FireBase...");
                    }
                }
                if (dataSnapshot.hasChild("domain")) {
                    fireBaseDomainIs = dataSnapshot.child("domain").getValue(String.class);
                    Log.d(TAG, "onDataChange: Domain is ready...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i(TAG, "FireBase Database cancelled");
        }
    };
    /**
     * Number of fireBaseTask runs so far; loadFireBaseTask resets it.
     */
    int fireBaseCount = 0;
    /**
     * Waits for the Firebase domain. Starting from a count of 0, runs with counts 0 through 4
     * repost, so there are six runs about a second apart before it gives up. Once a domain is
     * present, it registers against that domain and stops reposting.
     */
    Runnable fireBaseTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (fireBaseDomainIs != null && !fireBaseDomainIs.isEmpty()) {
                    Log.d(TAG, "run: via firebase...");
                    getSecondPortalToLoadIfAny(fireBaseDomainIs);
                } else {
                    if (fireBaseCount < 5) {
                        Handler han = new Handler();
                        han.postDelayed(fireBaseTask, 1000);
                    }
                }
                fireBaseCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Polls connectivity every 1.2 seconds while offline. Once a network is connected, it fetches
     * the contact details a single time and stops reposting, so the contact request is not
     * repeated.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {

            Boolean internetStatus;
            internetStatus = isConnectingToInternet(getApplication());
            if (!internetStatus) {
                //set network availability no
                if (!destroying) {
                    // Stops reposting once destroying is set, for example after goToMainScreen or
                    // while an update holds the screen.
                    Handler han = new Handler();
                    han.postDelayed(changeMainScreen, 1200);
                }
                checkNetworkCount++;
                // Exact equality, so the dialog opens once per chain of runs even if polling goes
                // on past ten runs.
                if (checkNetworkCount == 10) {
                    networkDialog();
                }
                if (checkNetworkCount == 2 && networkSearchLayout != null) {
                    networkSearchLayout.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "run: " + checkNetworkCount);
            }
            if (internetStatus) {
                getMainScreenInfoVolley(Constants.splashInfoUrl);
            }
        }
    };
    /**
     * Shared stop flag: timer and changeMainScreen only repost while it is false.
     */
    boolean destroying;
    /**
     * Ends the app's own process by pid and then exits the VM.
     */
    Runnable killAll = new Runnable() {
        @Override
        public void run() {
            try {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                System.exit(0);
            } catch (Exception e) {

            }
        }
    };
    /**
     * Set to true in onResume.
     */
    boolean checkDone = false;
    private List<ResolveInfo> homeApps = new LinkedList<>();
    /**
     * Counts WebViewActivity relaunches made because the ajax loader came back empty.
     */
    int ajaxRetry = 0;
    /**
     * True once the latest setConnecting result has been handled; setConnecting sets it false so
     * the timer handles each result once.
     */
    boolean isConnectRead = true;
    /**
     * Request for the timer to start a connection on its next run while a network is connected;
     * setAndLoadServer and the retry runnable set it.
     */
    boolean neverConnected = false;
    /**
     * One-second tick driving the connection. It first starts a pending connection, then handles a
     * finished one. Every extra postDelayed of this runnable starts another self-reposting chain
     * alongside any already running.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            try {
                Boolean internetStatus;
                internetStatus = isConnectingToInternet(getApplication());
                if (internetStatus && neverConnected) {
                    neverConnected = false;
                    // Portal id is fixed at 1; the server name comes from
                    // Constants.connectedServerName, set from "current_portal" in the registration
                    // answer.
                    int portal_id = 1;
                    currentServer = new Server(portal_id, Constants.connectedServerName, macId);
                    currentServer.clearCredential();
                    currentServer.setActive(true);
                    // Clearing neverConnected first means one request produces one onConnecting
                    // call, even over later runs.
                    onConnecting(currentServer);
                }
                count++;
                // onConnecting calls setConnecting(true), which leaves isConnecting true, so
                // nothing happens here. A later setConnecting(false) makes both flags false and
                // the result is handled on the next run.
                if (isConnecting==false && isConnectRead == false) {
                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                    isConnectRead = true;
                    // A non-zero last error with protocol status 1 goes straight to Launcher with
                    // the error; other statuses retry.
                    if (StalkerProtocol.getLastError() != 0) {
                        if (Constants.stalkerProtocolStatus == 1) {
                            goToMainScreen(CONNECT_ERROR);
                        } else {
                            // Each retry waits a second, then clears the flags and sets
                            // neverConnected so the next run reconnects. Failures one to three
                            // retry, the third retry sets retryAgain, and the fourth failure shows
                            // the dialog.
                            if (!retryAgain) {
                                findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryCount++;
                                        if (retryCount == 3) {
                                            retryAgain = true;
                                        }
                                        isConnecting = false;
                                        isConnectRead = true;
                                        neverConnected = true;
                                    }
                                }, 1000);
                                Toast.makeText(MainActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Dialog with three choices: connect again only sets
                                // neverConnected through setAndLoadServer, contact us fetches a
                                // message to show, and cancel dismisses and leaves the screen
                                // idle.
                                AlertDialog.Builder constructDialogNow = new AlertDialog.Builder(MainActivity.this);
                                View view = getLayoutInflater().inflate(R.layout.app_error_menu_dialog, null);
                                constructDialogNow.setView(view);
                                Button connectagain_dialog = view.findViewById(R.id.dialog_connectagain);
                                Button contactus_dialog = view.findViewById(R.id.dialog_contactus);
                                Button cancel_dialog = view.findViewById(R.id.dialog_canceldialog);
                                dialog = constructDialogNow.create();
                                connectagain_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        setAndLoadServer();
                                    }
                                });
                                contactus_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new downloadInformationTask().execute(Constants.contactUsUrl);
                                    }
                                });
                                cancel_dialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                // show can throw if the window is already gone; the exception is
                                // caught so the timer keeps running.
                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // No last error: the percentage reaches 100%, but protocol status 2 still
                        // hands over as an error.
                        dismissLoadingDialog();
                                if (Constants.stalkerProtocolStatus == 2) {
                                    goToMainScreen(CONNECT_ERROR);
                                }else{
                                    goToMainScreen(CONNECT_SUCCESS);
                                }
                    }
                    // Runs after every handled result, including retries, so the name reflects the
                    // host of the most recent attempt.
                    Constants.connectedServerName = connectedServerIs;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!destroying) {
                Handler han = new Handler();
                han.postDelayed(timer, 1000);
                Log.d(TAG, "run: timer");
            }
        }
    };
    /**
     * Download folder set by the download task. The task writes new File(PATH, "app.apk") while
     * the install step opens PATH + "app.apk"; these name the same file when PATH ends with a path
     * separator.
     */
    String PATH = "";

    /**
     * Hides the status and navigation bars and the framework action bar; getActionBar is the
     * framework bar, not the AppCompat one.
     */
    public static void hideActionBar(Activity con) {
        con.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = con.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        con.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The order matters: MAC and device info are read before the registration request uses them,
     * and the static Constants flags are reset before the timer can read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_newhome);
        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // The background color shows while the image loads or when it fails, and the drawable
            // replaces it once ready.
            Glide.with(this).load(R.drawable.fullback).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        try {
            // Used in deviceInfo and in the update URL; if the lookup fails, whatever value
            // Constants already held is kept.
            Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            String floor_name = "firsttv";
            deviceInfo = Constants.softwareVersion + "_" + Build.VERSION.SDK_INT + "_" + floor_name + "_" + android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Calendar today = Calendar.getInstance();
            // Formats only the moment of launch, for example "09 : 05" for the time field.
            SimpleDateFormat sdf = new SimpleDateFormat("HH : mm");
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = sdf.format(today.getTime());
            marketDate = sdfDate.format(today.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The isTablet resource picks full immersive mode, or full screen with the screen kept on.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            // Set Devices Like Tablet , TV and Other To Full Screen .
            super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar(this);
        } else {
            super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(i);
            }
        });
        // Constants fields are static and outlive a previous instance of this screen, so each
        // launch resets them before the timer reads them.
        retryCount = 0;
        retryAgain = false;
        Constants.stalkerProtocolStatus=-1;
        destroying = false;
        Constants.checkServerAdded=false;
        checkNetworkCount = 0;
        fireBaseDomainIs = "";
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        displayWidth = wm.getDefaultDisplay().getWidth();
        networkSearchLayout = findViewById(R.id.network_search);
        networkSearchLayout.setVisibility(View.GONE);

        try {
            String[] macs = NetworkUtility.getMacAddresses(this);
            // Both branches take the first address; an empty array throws, which is caught,
            // leaving macId and serialNumber empty.
            if (macs.length > 1) {
                String m = macs[0].replace(":", "%3A");
                serialNumber = StalkerProtocol.generateSerial(m);//Stalker Related Serial Number
                macId = macs[0];
            } else {
                macId = macs[0];
                String m = macs[0].replace(":", "%3A");
                serialNumber = StalkerProtocol.generateSerial(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView devId = findViewById(R.id.dev_id);
        devId.setText(macId);
        try {
            orgEthMacId = GetWifiAndMacAddress.getEthernetMacAddress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectingPercentage = findViewById(R.id.connecting_percentage);
        connectingPercentage.setText("0%");
        // The update check and the registration are both asynchronous and started in this order;
        // an update answer can set destroying while registration is still in flight.
        try {
            if (isConnectingToInternet(this)) {
                fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration needs the storage permission; without it, the permission result callback
        // later starts both registration and the update check.
        try {
            if (hasPermissions()) {
                if (isConnectingToInternet(this)) {
                    getPortalToLoadIfAny();
                }
            } else {
                requestFirstTimePerms();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered here and unregistered in onDestroy.
        registerWifiReceiver();
        Handler han = new Handler();
        han.postDelayed(changeMainScreen, 1200);
        // Writes first-run defaults to three preference files and then sets the flag to "good", so
        // they are written once until app data is cleared; commit writes synchronously before the
        // next step.
        SharedPreferences preferences = getSharedPreferences(BOOT_PREF, 0);
        String bootString = preferences.getString(BOOT_PREF_NAME, "");
        if (!bootString.equals("good")) {
            SharedPreferences prefs = getSharedPreferences("setautobootoption", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("currentbootornot", "setyes");
            editor.commit();

            prefs = getSharedPreferences("vodplayerPreferences", 0);
            editor = prefs.edit();
            editor.putString("vodapplayer", "vodandroidplayer");
            editor.commit();

            prefs = getSharedPreferences(BOOT_PREF, 0);
            editor = prefs.edit();
            editor.putString(BOOT_PREF_NAME, "good");
            editor.commit();

            prefs = getSharedPreferences(PORTLAL_PREF, 0);
            editor = prefs.edit();
            editor.putString("tvstyleis", "p2pstyle");
            editor.commit();

        }

        // The listener stays attached until finishMainActivity or onDestroy removes it.
        database = FirebaseDatabase.getInstance();
        databaseReference = database.getReference().child("data");
        databaseReference.addValueEventListener(valueEventListener);

        // On tablet-sized devices, if either bar comes back, both are hidden again two seconds
        // later.
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Hide the bars again shortly after either of them reappears.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            Handler han = new Handler();
                            han.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (tabletSize) {
                                        hideActionBar(MainActivity.this);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
    }

    private void registerWifiReceiver() {
        IntentFilter intentFilterGroup = new IntentFilter();
        intentFilterGroup.addAction("android.net.wifi.STATE_CHANGE");
        intentFilterGroup.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilterGroup.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(mWifiReceiver, intentFilterGroup);
    }

    /**
     * Sends the device details with an empty "status" field to the main registration address.
     */
    public void getPortalToLoadIfAny() {
        try {
            paramHash = new HashMap<String, String>();
            paramHash.put("macid", macId);
            paramHash.put("date", marketDate);
            paramHash.put("time", marketTime);
            paramHash.put("deviceinfo", deviceInfo);
            paramHash.put("orgmacid", orgEthMacId);
            paramHash.put("status", "");
            Log.d(TAG, "getPortalToLoadIfAny: " + macId + " " + orgEthMacId);
            sendUserDataVolley();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the device details to Constants.baseUrl plus the info path. The JSON answer needs
     * "blocked", "status", "current_portal" and "portal_name"; a missing key throws and falls back
     * like a failed request. "blocked" true or "status" not true shows the block dialog and starts
     * nothing. "status" true stores the portal name, requests a connection and starts the timer
     * after 700 ms.
     */
    private void sendUserDataVolley() {
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.baseUrl + Constants.sendUserInfoNewURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Final Response: " + response);
                try {
                    // Spaces are removed before the test, so an answer of " null " counts as blank
                    // and goes to the backup path.
                    String checkBlankString = response.trim().replace(" ", "");
                    if (checkBlankString != null && checkBlankString != "null" && !(checkBlankString.equals("null"))) {
                        JSONObject cat = new JSONObject(response);
                        String blockOrNot = cat.getString("blocked");
                        if (blockOrNot.equalsIgnoreCase("true")) {
                            showBlockDialog();
                        } else {
                            String status = cat.getString("status");
                            String onlyId = cat.getString("current_portal");
                            String portalName = cat.getString("portal_name");
                            if (status.equalsIgnoreCase("true")) {
                                Log.d(TAG, "onResponse: First attempt...");
                                Constants.connectedServerName = onlyId;
                                setAndLoadServer();
                                Handler hn = new Handler();
                                hn.postDelayed(timer, 700);
                            } else {
                                showBlockDialog();
                            }

                        }
                    } else {
                        Log.d(TAG, "onResponse: null");
                        //Logic for backUp if First URL failed...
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
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: onError called...");
                loadBackUpPlease();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returning null sends no form fields.
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }
        };
        // Ten-second timeout with one retry, and no caching, so each launch gets a fresh answer.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Second stage: a GET on the backup address whose JSON "url" becomes the new registration
     * base. An empty url, a parse error or a network error moves on to polling the Firebase
     * domain.
     */
    private void loadBackUpPlease() {
        try {
            RequestQueue requestQueue = requestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.backUpUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        String backUpUrl = jsonObj.getString("url");
                        if (backUpUrl != null && !backUpUrl.isEmpty()) {
                            Log.d(TAG, "run: via backup...");
                            getSecondPortalToLoadIfAny(backUpUrl);
                        } else {
                            loadFireBaseTask();
                        }
                    } catch (Exception e) {
                        loadFireBaseTask();
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadFireBaseTask();
                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the static Constants.baseUrl, so requests built from it afterwards, including the
     * POST below, go to this address.
     */
    public void getSecondPortalToLoadIfAny(String secondUrl) {
        try {
            Constants.baseUrl = secondUrl;
            paramHash = new HashMap<String, String>();
            paramHash.put("macid", macId);
            paramHash.put("date", marketDate);
            paramHash.put("time", marketTime);
            paramHash.put("deviceinfo", deviceInfo);
            paramHash.put("orgmacid", orgEthMacId);
            paramHash.put("status", "");
            sendAgainUserDataVolley(secondUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same answer handling as sendUserDataVolley, but a blank answer or any failure only starts
     * the timer after 400 ms. neverConnected stays false in that case, so the timer ticks without
     * connecting and the splash remains.
     */
    private void sendAgainUserDataVolley(String secondUrl) {
        try {
            Log.d(TAG, "sendAgainUserDataVolley: " + secondUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = requestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.baseUrl + Constants.sendUserInfoNewURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String checkBlankString = response.trim().replace(" ", "");
                            if (checkBlankString != null && checkBlankString != "null" && !(checkBlankString.equals("null"))) {
                                JSONObject cat = new JSONObject(response);
                                String blockOrNot = cat.getString("blocked");
                                if (blockOrNot.equalsIgnoreCase("true")) {
                                    showBlockDialog();
                                } else {
                                    String status = cat.getString("status");
                                    String onlyId = cat.getString("current_portal");
                                    String portalName = cat.getString("portal_name");
                                    if (status.equalsIgnoreCase("true")) {
                                        Log.d(TAG, "onResponse: second attempt...");
                                        Constants.connectedServerName = onlyId;
                                        setAndLoadServer();
                                        Handler hn = new Handler();
                                        hn.postDelayed(timer, 700);
                                    } else {
                                        showBlockDialog();
                                    }

                                }
                            } else {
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
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: onError called...");
                new Handler().postDelayed(timer, 400);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Non-cancelable dialog showing the MAC; OK only dismisses it and no connection is started.
     */
    private void showBlockDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_block_layout);
            TextView macText = dialog.findViewById(R.id.mac_idis);
            macText.setText("Mac ID: " + macId);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(false);
            dialog.show();
            Button button = dialog.findViewById(R.id.ok_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the counter so each fallback gets the full six polls.
     */
    private void loadFireBaseTask() {
        fireBaseCount = 0;
        Handler handler = new Handler();
        handler.postDelayed(fireBaseTask, 1000);
    }

    /**
     * Fills the email and phone fields from the JSON; a missing "email" throws before the phone is
     * set, leaving both unchanged.
     */
    private void getMainScreenInfoVolley(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    TextView emailText = findViewById(R.id.email_con);
                    TextView phoneText = findViewById(R.id.phone_con);
                    emailText.setText(response.getString("email"));
                    phoneText.setText(response.getString("phone"));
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

        RequestQueue requestQueue = requestQueue();
        requestQueue.add(jsonObjectRequest);

    }


    /**
     * Hides the searching layout, shows the network dialog and opens Wi-Fi settings two seconds
     * later. Request code 0 has no branch in onActivityResult beyond hiding the bars again.
     */
    private void networkDialog() {
        try {
            if (networkSearchLayout != null) {
                networkSearchLayout.setVisibility(View.GONE);
            }
            Dialog stylishDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.app_network_dialog, null);
            stylishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stylishDialog.setContentView(view);
            try {
                stylishDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stylishDialog.setCancelable(true);
            try {
                stylishDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first entry whose package starts with the given prefix, so "com.a" also matches
     * "com.ab"; null when none match or the list is empty.
     */
    private ResolveInfo findMyApp(List<ResolveInfo> list, String packageName) {
        ResolveInfo resolveInfo;
        for (int i = 0; i < list.size(); i++) {
            resolveInfo = list.get(i);
            String pack = resolveInfo.activityInfo.packageName;
            if (pack.startsWith(packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }


    public List<ResolveInfo> getAllApps() {
        return allApps;
    }

    /**
     * Same prefix search as findMyApp: first match or null.
     */
    private ResolveInfo findApp(List<ResolveInfo> list, String packageName) {
        ResolveInfo resolveInfo;
        for (int i = 0; i < list.size(); i++) {
            resolveInfo = list.get(i);
            String pack = resolveInfo.activityInfo.packageName;
            if (pack.startsWith(packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Bala", "in onresume of home");
        checkDone = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: called...");
    }

    /**
     * @return whether the GPS location provider is enabled
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure
                .isLocationProviderEnabled(
                        contentResolver, LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Code 79 returns from the unknown-sources settings and re-enters the install step, which
     * checks the permission again. Code 111 is the WebViewActivity started by onConnecting; a
     * cancelled-connect result starts nothing, so the flags set by onConnecting stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 79) {
            Log.d(TAG, "onActivityResult: called ");
            installApkProgramatically();
        } else if (requestCode == 111) {
            Log.d(TAG, "onActivityResult: DONE " + requestCode + " " + resultCode);
            if (resultCode != WebViewActivity.RESULT_CANCELLED_CONNECT) {
                // Short-circuit order matters: ajaxRetry grows only when the loader is empty. With
                // counts 0 and 1 the page is relaunched; at 2 the test fails, the client starts
                // anyway and the count returns to 0.
                if (StalkerProtocol.getAjaxLoader().isEmpty() && ajaxRetry++ < 2) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    String mHost = this.currentServer.getHost();
                    if (!mHost.startsWith("http://") && !mHost.startsWith("https://")) {
                        mHost = "http://" + mHost;
                    }
                    intent.putExtra("portalUrl", mHost);
                    intent.putExtra("user", this.currentServer.getUsername());
                    intent.putExtra("mac", this.currentServer.getMac());
                    intent.putExtra("pass", this.currentServer.getPassword());
                    startActivityForResult(intent, 111);
                } else {
                    if (this.connectingPercentage != null) {
                        this.connectingPercentage.setText("40%");
                    }
                    // This screen is passed as both listeners, so the client's setConnecting calls
                    // reach the timer through the flags.
                    new StalkerClient(this, this).start();
                    ajaxRetry = 0;
                }
            }
        }
        // Any returning activity may bring the bars back, so they are hidden again on tablet-sized
        // devices.
        if (tabletSize) {
            hideActionBar(this);
        }
    }

    /**
     * Every call marks a new unread result, even when the status has not changed.
     */
    @Override
    public void setConnecting(boolean connectingStatus) {
        this.isConnecting = connectingStatus;
        this.isConnectRead = false;
    }


    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Only raises the request flag; the timer does the connecting on its next run once a network
     * is up.
     */
    private void setAndLoadServer() {
        neverConnected = true;
    }

    /**
     * Setting destroying first stops the timer and network polling before Launcher starts; both
     * branches start Launcher the same way and finish this screen.
     */
    private void goToMainScreen(String status) {
        try {
            destroying = true;
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent i = new Intent(this, Launcher.class);
                i.putExtra("message", status);
                startActivity(i);
                finishMainActivity();
            } else {
                Intent i = new Intent(this, Launcher.class);
                i.putExtra("message", status);
                startActivity(i);
                finishMainActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the percentage text to 100%; there is no dialog to dismiss.
     */
    private void dismissLoadingDialog() {
        try {
            if (connectingPercentage != null) {
                connectingPercentage.setText("100%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runnables already posted still run once, but see destroying and do not post again.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (mWifiReceiver != null)
            unregisterReceiver(mWifiReceiver);
        if (databaseReference != null) {
            databaseReference.removeEventListener(valueEventListener);
        }
        if (volleyQueue != null) {
            volleyQueue.stop();
        }
        super.onDestroy();
    }

    // One request queue for the screen's requests, stopped when the screen is destroyed.
    private RequestQueue requestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(this);
        }
        return volleyQueue;
    }

    // The update held the connect timer and did not go ahead: the timer goes on while the splash stays.
    private void resumeConnect() {
        if (destroying && !isFinishing() && !isDestroyed()) {
            destroying = false;
            new Handler().postDelayed(timer, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes through finishMainActivity, which detaches Firebase, and the event
            // then also reaches the default handler.
            case KeyEvent.KEYCODE_BACK:
                finishMainActivity();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showRadio() {
        Intent i = new Intent(this, RadioPlayerActivity.class);
        startActivity(i);
    }

    /**
     * An answer of exactly "[]" means there is no update; any other answer must be JSON with a
     * "file" address, which holds the screen and downloads the apk or asks for storage first. On a
     * network error, the same version is asked of the second address once: for version 2.1,
     * updateURL plus 2.1 fails, updateURLTwo plus 2.1 is tried, and a failure there requests
     * nothing more because the URL already starts with updateURLTwo.
     */
    private void fetchUpdateInfo(String url) {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!response.trim().equals("[]")) {
                        try {
                            JSONObject cat = new JSONObject(response);
                            updateApkUrl = cat.getString("file");
                            destroying = true;
                            if (hasPermissions()) {
                                frontinstall = new frontInstallApplication(MainActivity.this);
                                frontinstall.execute(updateApkUrl);
                            } else {
                                requestUpdatePerms();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Logic for backup, asked once...
                    if (!url.startsWith(Constants.updateURLTwo)) {
                        fetchUpdateInfo(Constants.updateURLTwo + Constants.softwareVersion);
                    }
                    error.printStackTrace();
                }
            }
            );
            requestQueue().add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any network reports CONNECTED; this shows a link is up, not that a server can be
     * reached. A missing manager or network list gives false.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    public static void changeNetworkImage(String status) {
    }

    /**
     * Shows the player loading indicator; if the view is absent the exception is caught.
     */
    public void showLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks only on API 23 and later; on older versions nothing is requested and no result callback
     * arrives.
     */
    private void requestUpdatePerms() {
        String[] perm = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perm, UPDATE_REQUEST_CODE);
        }
    }

    private void requestFirstTimePerms() {
        String[] perm = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perm, FIRST_TIME_REQUEST_CODE);
        }
    }

    /**
     * True only when every permission in the list is granted; the list holds storage write access
     * alone.
     */
    private boolean hasPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (String p : permissions) {
            int currentPermission = checkCallingOrSelfPermission(p);
            if (currentPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Denial on the update path clears the hold through resumeConnect, so the connection timer
        // carries on without the update.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                frontinstall = new frontInstallApplication(MainActivity.this);
                frontinstall.execute(updateApkUrl);
            } else {
                resumeConnect();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (showRationale) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


        // Granted on first launch: registration and the update check start here, since onCreate
        // skipped registration without the permission.
        if (requestCode == FIRST_TIME_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                if (isConnectingToInternet(this)) {
                    getPortalToLoadIfAny();
                }
                try {
                    if (isConnectingToInternet(this)) {
                        fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Asked again after a restart; once denied for good the system answers at once, so no restart.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent i = new Intent(this, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A lasting denial leads to neither a restart nor a registration, so the splash
                // stays without connecting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (showRationale) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onConnecting(Server server) {
        StalkerThread.setServer(server);
        ChannelManager.clearAll();
        Channel.clear();


        Intent intent = new Intent(this, WebViewActivity.class);
        String mHost = this.currentServer.getHost();
        if (!mHost.startsWith("http://") && !mHost.startsWith("https://")) {
            mHost = "http://" + mHost;
        }
        intent.putExtra("portalUrl", mHost);
        intent.putExtra("user", this.currentServer.getUsername());
        intent.putExtra("mac", this.currentServer.getMac());
        intent.putExtra("pass", this.currentServer.getPassword());
        startActivityForResult(intent, 111);
        setConnecting(true);
        findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        connectedServerIs = server.host;
        Constants.checkServerAdded = true;
    }

    /**
     * Returns the latest instance from onCreate, or null before the first one.
     */
    public static MainActivity getInstance() {
        return currentInstance;
    }

    /**
     * Fetches the contact-us message for the error dialog in the background and shows it as an
     * alert.
     */
    private class downloadInformationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg0) {
            HttpURLConnection urlConnection = null;
            String total = null;
            try {
                URL url = new URL(arg0[0]);
                urlConnection = (HttpURLConnection) url.openConnection(); //create connection
                urlConnection.connect();

                // Reads at most 100000 bytes; the loop ends on end of stream or when the buffer is
                // full, and any failure returns null.
                byte[] contents = new byte[100000];
                int bytesRead = 0;
                int read;
                while (bytesRead < contents.length) {
                    read = urlConnection.getInputStream().read(contents, bytesRead, contents.length - bytesRead);
                    if (read <= 0) {
                        break;
                    }
                    bytesRead += read;
                }

                urlConnection.disconnect();
                total = new String(contents, 0, bytesRead); //convert to String

            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An answer starting with "<!DOCTYPE" is an HTML page, not the expected JSON, and
                // gets the toast like an empty answer.
                if ((result != null) && !result.isEmpty() && !(result.toString().startsWith("<!DOCTYPE"))) {
                    String msgText = "";
                    if (!result.isEmpty()) {
                        JSONObject cat = new JSONObject(result);
                        msgText = cat.getString("msg");
                        AlertDialog.Builder constructDialogNow = new AlertDialog.Builder(MainActivity.this);
                        constructDialogNow.setMessage(msgText)
                                .setCancelable(true)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int seletedNumber) {
                                                try {
                                                    if (alertDialogIp != null && alertDialogIp.isShowing()) {
                                                        alertDialogIp.dismiss();
                                                    }
                                                } catch (Exception ee) {
                                                }
                                            }
                                        });
                        alertDialogIp = constructDialogNow.create();
                        alertDialogIp.show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "No Result Found...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in check if any " + e.getLocalizedMessage());
            }

        }
    }

    /**
     * Runs the series-category test against the host, MAC and auth held by StalkerThread, off the
     * main thread; the result is always an empty string.
     */
    public class getTvSeriesInfo extends AsyncTask<Integer, String, String> {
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

    // Downloads the update apk and starts its installation.
    class frontInstallApplication extends AsyncTask<String, String, String> {
        /**
         * Context used for the progress dialog and the toasts.
         */
        Context context;
        ProgressDialog dialog;

        public frontInstallApplication(Context con) {
            context = con;
        }

        @Override
        protected void onPreExecute() {
            // Progress runs 0 to 100 and cannot be dismissed by Back; Cancel dismisses and cancels
            // the task held in frontinstall.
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

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // Without a content length the percentage cannot be computed, so the task returns
                // "shut", which onPostExecute reports as a failure.
                if (fileLength == -1)// no content length reported
                    return "shut";
                //downloading application in the below directory
                PATH = Utils.downloadFolder(MainActivity.this);
                Log.d("app Path", PATH);
                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, "app.apk");
                // A leftover apk from an earlier download is removed before writing.
                if (outputFile.exists())
                    outputFile.delete();

                try (FileOutputStream fos = new FileOutputStream(outputFile);
                     InputStream is = connection.getInputStream()) {
                    byte[] buffer = new byte[1024];

                    int len1 = 0;
                    long total = 0;
                    while ((len1 = is.read(buffer)) != -1) {

                        if (isCancelled())
                            break;
                        total += len1;
                        // Computed in long before the cast so large files do not overflow int:
                        // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        fos.write(buffer, 0, len1);

                    }
                }

                // The install starts from the background thread once the file is complete; a
                // cancelled download skips it.
                if (!isCancelled()) {
                    installApkProgramatically();
                }
                return PATH;
            } catch (Exception e) {
                return null;
            }
        }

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
            resumeConnect();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * A real path means the install was already started, so the screen stays held; "shut" or
         * null reports failure and lets the timer resume.
         */
        @Override
        protected void onPostExecute(String PATH) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
            }

            if (PATH != null && !PATH.equalsIgnoreCase("null") && !PATH.isEmpty()) {
                if (PATH.equals("shut")) {
                    Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                    resumeConnect();
                }
            } else {
                Toast.makeText(context, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                resumeConnect();
            }

        }
    }


    /**
     * On API 26 and later, without install permission, opens this package's unknown-sources page
     * under code 79, and onActivityResult calls this method again on return. With it, and on API
     * 24 and 25, the apk is shared through a FileProvider URI with the package name plus
     * ".provider" as authority and a read grant. Older versions pass a plain file URI.
     */
    private void installApkProgramatically() {
        try {
            Log.d(TAG, "installApkProgramatically: " + PATH);
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName())));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "installApkProgramatically: called0");
                if (!getPackageManager().canRequestPackageInstalls()) {
                    Log.d(TAG, "installApkProgramatically: called1");
                    startActivityForResult(intent, 79);
                } else { //Permission already granted
                    Log.d(TAG, "installApkProgramatically: called2");
                    File apkFile = new File(PATH + "app.apk");
                    Uri apkUri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", apkFile);
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, apkUri);
                    viewIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    viewIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(viewIntent);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".provider", new File(PATH + "app.apk"));
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, apkUri);
                viewIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                viewIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(viewIntent);
            } else {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.fromFile(new File(PATH + "app.apk")), "application/vnd.android.package-archive");
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(viewIntent);
            }
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
        }
    }

    /**
     * Marks the portal key as hidden by storing Hide_Fast_Portal_Yes.
     */
    private void hideShortCodePortal(String Key) {
        SharedPreferences prefs = getSharedPreferences(Hide_Fast_Portal_Pref, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Key, Hide_Fast_Portal_Yes);
        editor.commit();
    }

    /**
     * Removes the key's hidden marker.
     */
    private void deleteShortCodePortal(String Key) {
        SharedPreferences prefs = getSharedPreferences(Hide_Fast_Portal_Pref, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Key);
        editor.commit();
        // Remove the portal from the server preferences as well.
        prefs = getSharedPreferences(Server_Player_Pref, 0);
        editor = prefs.edit();
        editor.remove(Key);
        editor.commit();
    }

    /**
     * Detaches the Firebase listener before finishing, so a late update notice cannot start a
     * download as the screen closes.
     */
    private void finishMainActivity() {
        try {
            if (databaseReference != null) {
                databaseReference.removeEventListener(valueEventListener);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
