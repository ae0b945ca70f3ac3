/*
 * Starts MainActivity, the splash, from its first intent through ProgramDriver against a local
 * StandInServer and checks how start-up ends. The endings covered are the Launcher with a portal
 * session, the block dialog, a fall back to a backup or Firebase-named backend, backing out of the
 * portal page, error 303, retries ending in an error dialog, an APK update, a failed update check,
 * no network, and a refused storage permission. Tests change the static Constants.baseUrl and the
 * channel store, so setUp and tearDown put both back. Server data is edited under its own lock
 * before start so the run sees it. The settings and installer intents the program sends are read
 * in order from driver.left.
 */
package com.rallerel.lawahdtvhop;

import static com.rallerel.lawahdtvhop.ProgramDriver.shown;
import static com.rallerel.lawahdtvhop.ProgramDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/** MainActivity's start-up branches, each from the program's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Read once when the class loads, so tearDown can restore it after a test has pointed baseUrl
     * at /gone/ or the program has switched to a backup.
     */
    static final String BACKEND = Constants.baseUrl;
    /**
     * The limit, in looper time, for waits that cover a whole connect.
     */
    static final Duration WAIT = Duration.ofSeconds(60);
    StandInServer server;
    Application app;
    ProgramDriver driver;

    @Before
    public void setUp() throws Exception {
        server = ProgramDriver.startServer();
        Constants.baseUrl = BACKEND;
        ChannelManager1.clearAll();
        app = RuntimeEnvironment.getApplication();
        // Without this permission the splash stops at the permission request;
        // settingsButtonAndARefusedStoragePermission denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
        Constants.baseUrl = BACKEND;
    }

    MainActivity start(String mac) {
        StartProgram.setBoxMac(app, mac);
        // Boolean.getBoolean is true only when the JVM system property print is "true"; that value
        // is passed to the driver.
        driver = new ProgramDriver(Boolean.getBoolean("print"));
        return driver.start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /**
     * Walks nested objects from the server's root data. With no keys it returns the root, and a
     * missing key throws JSONException.
     */
    JSONObject data(String... path) throws Exception {
        JSONObject node = server.data();
        for (String key : path) {
            node = node.getJSONObject(key);
        }
        return node;
    }

    @Test
    public void startsThroughTheSplashToLauncherWithThePortalSession() {
        // the Wi-Fi MAC as the system may give it, in lower case: the box goes by the upper-case one
        MainActivity main = start("00:1a:79:00:00:01");
        assertEquals("00:1A:79:00:00:01", text(main, R.id.dev_id));
        // LinkedHashSet keeps the first-seen order and drops repeats, so polling on every step
        // records only the distinct percentages in order.
        Set<String> progress = new LinkedHashSet<>();
        Activity top = driver.runUntil(a -> {
            progress.add(text(main, R.id.connecting_percentage));
            return a instanceof Launcher;
        }, WAIT);
        assertEquals(Arrays.asList("0%", "40%", "100%"), new ArrayList<>(progress));
        assertTrue(top instanceof Launcher);
        assertEquals(MainActivity.CONNECT_SUCCESS, top.getIntent().getStringExtra("message"));
        assertNotNull(StalkerThread.getAuth());
        assertEquals(8, ChannelManager1.getAllChannels().size());
        assertEquals("support@lawahd.example", text(main, R.id.email_con));
        assertEquals("+44 20 7946 0321", text(main, R.id.phone_con));
    }

    @Test
    public void blockedOrNotActiveBoxStopsAtTheBlockDialog() {
        // Each address gets a fresh start and driver. After 6 s the dialog names the MAC, the
        // splash is still on top, and progress never left 0%.
        for (String mac : new String[]{"00:1A:79:00:00:02", "00:1A:79:00:00:03"}) {
            MainActivity main = start(mac);
            driver.run(Duration.ofSeconds(6));
            assertTrue(shown(ShadowDialog.getLatestDialog()).contains("Mac ID: " + mac));
            assertSame(main, driver.top());
            assertEquals("0%", text(main, R.id.connecting_percentage));
        }
    }

    @Test
    public void nullAnswerOrHttpErrorTakesTheBackupThenFirebase() throws Exception {
        // Port 0 takes any free port; backup() supplies the resulting base.
        StandInServer backup = StandInServer.start(0);
        try {
            String backupUrl = backup.base() + "/backend/";
            synchronized (server.data()) {
                server.data().put("register_new", false).put("backup_url", backupUrl);
            }
            // the backend answers null for a box it doesn't know: the backup registers it
            assertEquals(backupUrl, connectsVia("00:1A:79:00:00:0A", backup));
            assertTrue(backup.data().getJSONObject("devices").has("00:1A:79:00:00:0A"));
            // an HTTP error
            Constants.baseUrl = Constants.SERVER + "/gone/";
            assertEquals(backupUrl, connectsVia("00:1A:79:00:00:01", backup));
            // no backup: Firebase's data/domain
            synchronized (server.data()) {
                // With backup_url empty, only the domain in Firebase's data can lead to the
                // backup.
                server.data().put("backup_url", "");
                data("firebase", "data").put("domain", backupUrl);
            }
            Constants.baseUrl = Constants.SERVER + "/gone/";
            assertEquals(backupUrl, connectsVia("00:1A:79:00:00:01", backup));
        } finally {
            backup.stop();
        }
    }

    /** Starts the box and returns the backend it registered with once it connects to that backend's portal. */
    String connectsVia(String mac, StandInServer backup) {
        start(mac);
        Activity web = driver.runUntilShown(WebViewActivity.class, WAIT);
        assertTrue(web.getIntent().getStringExtra("portalUrl").startsWith(backup.base()));
        // The program writes the backend it settled on into Constants.baseUrl, so reading it here
        // gives that choice.
        return Constants.baseUrl;
    }

    @Test
    public void backOnThePortalPageStopsTheConnect() {
        MainActivity main = start("00:1A:79:00:00:01");
        driver.runUntilShown(WebViewActivity.class, WAIT).onBackPressed();
        // Five more seconds without a new portal page or progress show that the connect did not go
        // on.
        driver.run(Duration.ofSeconds(5));
        assertSame(main, driver.top());
        assertEquals("0%", text(main, R.id.connecting_percentage));
    }

    @Test
    public void expiredOrInactiveAccountOpensLauncherWithError303() throws Exception {
        String[] expiredThenInactive = {"00:1A:79:00:00:04", "00:1A:79:00:00:03"};
        for (int status = 1; status <= 2; status++) {
            String mac = expiredThenInactive[status - 1];
            // The device record is made active with a far expiry before each run; the program
            // still reports 303, and the protocol status is 1 for the first address and 2 for the
            // second.
            synchronized (server.data()) {
                data("devices", mac).put("status", "active").put("expiry", "2035-12-31");
            }
            start(mac);
            Activity top = driver.runUntilShown(Launcher.class, WAIT);
            assertEquals(MainActivity.CONNECT_ERROR, top.getIntent().getStringExtra("message"));
            assertTrue(shown(ShadowDialog.getLatestDialog()).contains("ERROR CODE 303"));
            assertEquals(status, Constants.stalkerProtocolStatus);
            // Dismissed so it does not stay over the next iteration's start.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void otherFailuresRetryThreeTimesThenTheErrorDialog() {
        MainActivity main = start("00:1A:79:00:00:0B");
        // An identity set counts distinct portal page instances: 4 means the first try plus three
        // retries.
        Set<Activity> portalPages = Collections.newSetFromMap(new IdentityHashMap<>());
        driver.runUntil(a -> {
            if (a instanceof WebViewActivity) portalPages.add(a);
            return main.dialog != null && main.dialog.isShowing();
        }, WAIT);
        assertEquals(4, portalPages.size());
        assertEquals(401, StalkerProtocol.getLastError());
        View menu = main.dialog.getWindow().getDecorView();

        menu.findViewById(R.id.dialog_contactus).performClick();
        driver.runUntil(a -> main.alertDialogIp != null, Duration.ofSeconds(5));
        assertTrue(shown(main.alertDialogIp).contains("Write to support@lawahd.example"));

        // Connect again closes the menu and opens a portal page again. When the retries fail the
        // menu returns, and cancel leaves the splash on top.
        menu.findViewById(R.id.dialog_connectagain).performClick();
        assertFalse(main.dialog.isShowing());
        assertTrue(driver.runUntilShown(WebViewActivity.class, WAIT) instanceof WebViewActivity);
        driver.runUntil(a -> main.dialog.isShowing(), WAIT);
        main.dialog.getWindow().getDecorView().findViewById(R.id.dialog_canceldialog).performClick();
        assertFalse(main.dialog.isShowing());
        assertSame(main, driver.top());
    }

    @Test
    public void updateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // the backend names a newer version's file
        synchronized (server.data()) {
            // A version above the app's makes the backend's own file the download; 6144 is that
            // file's expected size.
            data("update").put("version", "9.0");
        }
        installs(6144);
        // Firebase's isupdate "yes" with its url
        synchronized (server.data()) {
            // With the backend's version lowered, only Firebase's isupdate and url lead to the
            // 2048-byte fast.apk.
            data("update").put("version", "1.0");
            data("firebase", "data").put("isupdate", "yes").put("url", server.base() + "/files/fast.apk");
        }
        installs(2048);
    }

    void installs(int size) throws Exception {
        // Turning install permission off first makes the first intent out the unknown-sources
        // settings page.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity main = start("00:1A:79:00:00:01");
        driver.runUntil(a -> !driver.left.isEmpty(), WAIT);
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among the dialogs shown, which is the download's.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) progress = (ProgressDialog) d;
        }
        assertEquals(100, progress.getProgress());
        // in the app's own files, where no other app may replace it
        assertEquals(size, new File(app.getFilesDir(), "download/app.apk").length());
        // the installer may be asked for once the user allows this app to install
        Intent allow = driver.left.get(0);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Answering OK once installs are allowed lets the program send its second intent, the
        // install.
        shadowOf(main).receiveResult(allow, Activity.RESULT_OK, null);
        driver.runUntil(a -> driver.left.size() > 1, Duration.ofSeconds(5));
        Intent install = driver.left.get(1);
        Uri apk = install.getData();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the downloaded file through the app's FileProvider
        try (InputStream in = app.getContentResolver().openInputStream(apk)) {
            assertEquals(size, in.readAllBytes().length);
        }
    }

    @Test
    public void anUpdateCheckThatFailsLeavesTheConnectGoing() throws Exception {
        String update = Constants.updateURL, updateTwo = Constants.updateURLTwo;
        // Port 0 on loopback gives a free port. Every path answers 503 with no body (length −1),
        // and only requests to /update_two are counted.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger askedTwo = new AtomicInteger();
        down.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/update_two")) askedTwo.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        try {
            // an answer that is no JSON: the splash goes on to the home screen
            Constants.updateURL = Constants.SERVER + "/ip/first?version=";
            start("00:1A:79:00:00:01");
            assertTrue(driver.runUntilShown(Launcher.class, WAIT) instanceof Launcher);
            // an update server that fails: the second address is asked once, and no more
            String base = "http://127.0.0.1:" + down.getAddress().getPort();
            Constants.updateURL = base + "/update?version=";
            Constants.updateURLTwo = base + "/update_two?version=";
            start("00:1A:79:00:00:01");
            driver.run(Duration.ofSeconds(3));
            // Three seconds after start, /update_two must have been asked exactly once.
            assertEquals(1, askedTwo.get());
        } finally {
            down.stop(0);
            // The update URLs are static, so they are restored even when an assertion fails.
            Constants.updateURL = update;
            Constants.updateURLTwo = updateTwo;
        }
    }

    @Test
    public void withoutNetworkSearchesThenOpensWifiSettingsAndGoesOnWhenItComesBack() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both Wi-Fi and mobile are set disconnected, so no network type is up.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        MainActivity main = start("00:1A:79:00:00:01");
        View search = main.findViewById(R.id.network_search);
        driver.run(Duration.ofMillis(2500));
        // At 2.5 s the search indicator is showing. By 14.5 s it is gone, replaced by the
        // no-network dialog and the Wi-Fi settings intent.
        assertEquals(View.VISIBLE, search.getVisibility());
        driver.run(Duration.ofSeconds(12));
        assertEquals(View.GONE, search.getVisibility());
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.no_network)));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, driver.left.get(0).getAction());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the splash that connectivity changed; after 3 s its check count must
        // stop growing, and the contact details must load as start-up continues.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.run(Duration.ofSeconds(3));
        int checks = main.checkNetworkCount;
        driver.run(Duration.ofSeconds(3));
        assertEquals(checks, main.checkNetworkCount);
        assertEquals("support@lawahd.example", text(main, R.id.email_con));
    }

    @Test
    public void settingsButtonAndARefusedStoragePermission() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app).denyPermissions(storage);
        // refused once: the splash starts again and asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        MainActivity main = start("00:1A:79:00:00:01");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Activity again = driver.runUntil(a -> a != main, Duration.ofSeconds(2));
        assertTrue(again instanceof MainActivity && again != main);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getIntent().getFlags());
        // refused for good: the system refuses at once, and the splash stays
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        asked = shadowOf(again).getLastRequestedPermission();
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // runUntil returns the top activity when time runs out, so getting the same splash back
        // shows that no new one started after the permanent denial.
        assertSame(again, driver.runUntil(a -> a != again, Duration.ofSeconds(2)));

        again.findViewById(R.id.settings_button).performClick();
        assertTrue(driver.runUntilShown(SettingActivity.class, Duration.ofSeconds(5)) instanceof SettingActivity);
    }
}
