/*
 * Drives Launcher, the screen MainActivity opens once the portal session is up, against one server
 * shared by the whole class. Each test connects the box through ProgramDriver.connect and starts
 * Launcher with the message extra MainActivity would pass. It then clicks tiles, presses keys or
 * advances the main looper. Because the server outlives each test, tests that swap its lists or
 * versions put them back in finally blocks. waitFor advances the looper in bounded steps and
 * leaves started activities queued, so assertInstallsDownload can take the install intent and
 * check the downloaded APK through the content URI it names.
 */
package com.rallerel.lawahdtvhop;

import static com.rallerel.lawahdtvhop.ProgramDriver.install;
import static com.rallerel.lawahdtvhop.ProgramDriver.press;
import static com.rallerel.lawahdtvhop.ProgramDriver.shown;
import static com.rallerel.lawahdtvhop.ProgramDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * The box MAC every test here uses; portalAccount finds its portal account by it.
     */
    static final String MAC = "00:1A:79:00:00:01";
    /**
     * Static and started once per class, so changes to its data carry over to later tests unless
     * undone.
     */
    static StandInServer server;
    Application app;
    /**
     * Replaced with a new driver wherever a test opens a second screen from scratch.
     */
    ProgramDriver driver = new ProgramDriver(false);

    @BeforeClass
    public static void startServer() throws Exception {
        server = ProgramDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void box() {
        // Robolectric gives each test its own application, so the MAC and permission are set again
        // before every test.
        app = RuntimeEnvironment.getApplication();
        StartProgram.setBoxMac(app, MAC);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the storage roots it read first, and each test's application has its own storage
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The portal session as MainActivity runs it (StalkerClient), then Launcher with the intent MainActivity gives it. */
    Launcher open(String message) throws Exception {
        // The session is set up before Launcher starts; three seconds of looper time let its first
        // loads run.
        ProgramDriver.connect(app, MAC);
        Launcher launcher = driver.start(Launcher.class, new Intent(app, Launcher.class).putExtra("message", message));
        driver.run(Duration.ofSeconds(3));
        return launcher;
    }

    /** Advances the looper in bounded steps until done; activities the screen starts stay queued for the test. */
    static boolean waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // At most seconds * 4 steps of 250 ms looper time, each after a 50 ms real sleep for
        // background threads; 10 seconds gives at most 40 steps. The final check is returned so
        // callers assert on it.
        for (int i = 0; i < seconds * 4 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return done.getAsBoolean();
    }

    /** Waits for the install screen the download opens and checks the APK that it offers. */
    static void assertInstallsDownload(Activity launcher, int bytes) throws Exception {
        // The download runs in the background and the install intent appears only when it
        // completes, hence up to 20 seconds.
        assertTrue(waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null, 20));
        Intent install = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.rallerel.lawahdtvhop.provider/download/app.apk", install.getData().toString());
        // in the app's own files, where no other app may replace it
        assertEquals(bytes, new File(launcher.getFilesDir(), "download/app.apk").length());
        // Reading through the content URI checks that the FileProvider serves exactly the bytes
        // the file holds.
        try (InputStream in = launcher.getContentResolver().openInputStream(install.getData())) {
            assertEquals(bytes, in.readAllBytes().length);
        }
    }

    static JSONObject portalAccount(String mac) throws Exception {
        JSONArray accounts = server.portal().data().getJSONArray("accounts");
        // No end condition: for a MAC missing from the accounts, getJSONObject throws once i
        // passes the last entry.
        for (int i = 0; ; i++) {
            if (accounts.getJSONObject(i).getString("mac").equals(mac)) return accounts.getJSONObject(i);
        }
    }

    @Test
    public void messageExtraShowsErrorOrStartsWatchdogPoll() throws Exception {
        // Cleared first, because deviceMessage is static and may still hold an earlier test's
        // message.
        Constants.deviceMessage = "";
        open("errormessage");
        // The errormessage extra gives the dialog with code 303 and, as the check five seconds
        // later shows, starts no watchdog poll.
        String error = shown(ShadowDialog.getLatestDialog());
        assertTrue(error, error.contains("ERROR CODE 303") && error.contains("Please contact your provider."));
        driver.run(Duration.ofSeconds(5));
        assertEquals("", Constants.deviceMessage);

        // A fresh driver runs the full path from MainActivity, which gets up to 90 seconds to
        // reach Launcher.
        driver = new ProgramDriver(false);
        driver.start(MainActivity.class, new Intent(app, MainActivity.class));
        assertTrue(driver.runUntilShown(Launcher.class, Duration.ofSeconds(90)) instanceof Launcher);
        assertTrue(waitFor(() -> Constants.deviceMessage.startsWith("New films every Friday"), 10));
        // After clearing, 50 seconds must pass with no message and the poll must refill it within
        // 15 more, so the next poll lands between about 50 and 65 seconds later.
        Constants.deviceMessage = "";
        driver.run(Duration.ofSeconds(50));
        assertEquals("", Constants.deviceMessage);
        assertTrue(waitFor(() -> Constants.deviceMessage.startsWith("New films every Friday"), 15));
    }

    @Test
    public void tvTileOpensLiveTvOrToastsOffline() throws Exception {
        Launcher launcher = open("successmessage");
        launcher.findViewById(R.id.tv_layout).performClick();
        Activity tv = driver.runUntilShown(XExoPlayerM3UActivity.class, Duration.ofSeconds(5));
        assertTrue(tv instanceof XExoPlayerM3UActivity);
        assertEquals("", tv.getIntent().getStringExtra("lastPlay"));

        // With no active network, the tile shows a toast and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        launcher.findViewById(R.id.tv_layout).performClick();
        assertEquals("Make Sure That Your Device Is Properly Connected With Network", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(launcher).peekNextStartedActivity());
    }

    @Test
    public void moviesTileWithoutSeriesOpensTheMoviesOrToastsOffline() throws Exception {
        // with series on the portal the tile asks Movies or Series: MoviesTest's and SeriesTest's first tests
        JSONObject portal = server.portal().data();
        Object categories;
        synchronized (server.portal()) {
            // An empty series list keeps hasTvSeries false, so the tile skips the Movies-or-Series
            // choice; the original list goes back in finally.
            categories = portal.remove("series_categories");
            portal.put("series_categories", new JSONArray());
        }
        try {
            Launcher launcher = open("successmessage");
            assertFalse(Constants.hasTvSeries);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setDefaultNetworkActive(false);
            // Offline, the tile shows a toast; once the network is active again, the same tile
            // opens the movies screen.
            launcher.findViewById(R.id.movie_layout).performClick();
            assertEquals("Make Sure That You Are Connected To Network. Then Try Again", ShadowToast.getTextOfLatestToast());
            shadowOf(cm).setDefaultNetworkActive(true);
            launcher.findViewById(R.id.movie_layout).performClick();
            assertTrue(driver.runUntilShown(MoviesOneSingleActivity.class, Duration.ofSeconds(5)) instanceof MoviesOneSingleActivity);
        } finally {
            synchronized (server.portal()) {
                portal.put("series_categories", categories);
            }
        }
    }

    @Test
    public void appsTileOpensTheAppList() throws Exception {
        // the Settings tile: SettingsAndAppsTest's first test
        Launcher launcher = open("successmessage");
        launcher.findViewById(R.id.apps_layout).performClick();
        assertTrue(driver.runUntilShown(AppListActivity.class, Duration.ofSeconds(5)) instanceof AppListActivity);
    }

    @Test
    public void bannerNewsAndFlipper() throws Exception {
        Launcher launcher = open("successmessage");
        int[] banners = {R.id.vp_img1, R.id.vp_img2, R.id.vp_img3};
        // Waits until all three banner views have a drawable, since the images load in the
        // background.
        assertTrue(waitFor(() -> {
            for (int id : banners) if (((ImageView) launcher.findViewById(id)).getDrawable() == null) return false;
            return true;
        }, 10));
        assertEquals("Welcome to LaWahd TV. New channels are added every month.", text(launcher, R.id.scrollInfoTxt));
        assertEquals("support@lawahd.example", text(launcher, R.id.email_con));
        assertEquals("+44 20 7946 0321", text(launcher, R.id.phone_con));

        // the window manager shows the window (Robolectric leaves it hidden, and a hidden flipper stands still)
        ReflectionHelpers.callInstanceMethod(launcher.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        ViewFlipper flipper = launcher.findViewById(R.id.img_viewflipper);
        // Five seconds of running must move the flipper to a different child.
        int child = flipper.getDisplayedChild();
        driver.run(Duration.ofSeconds(5));
        assertNotEquals(child, flipper.getDisplayedChild());
        flipper.performClick();
        Activity full = driver.runUntilShown(FullViewFlipperActivity.class, Duration.ofSeconds(5));
        // The full view receives the image resource and the index of the child shown at the click.
        assertEquals(R.drawable.flipper1, full.getIntent().getIntExtra("resID", 0));
        assertEquals(flipper.getDisplayedChild(), full.getIntent().getIntExtra("childIndex", -1));
    }

    @Test
    public void weatherOfThePublicIpsLocationWithSecondIpSource() throws Exception {
        // The icon is computed before and after opening, so the check still passes if 6 or 18
        // o'clock London time passes during the test.
        int before = dayIcon();
        Launcher launcher = open("successmessage");
        assertTrue(waitFor(() -> text(launcher, R.id.cur_temp).equals("14\u00B0C"), 10));
        int icon = shadowOf(((ImageView) launcher.findViewById(R.id.weather_icon)).getDrawable()).getCreatedFromResId();
        assertTrue(icon == before || icon == dayIcon());

        String first = Constants.fetchPublicIpFromFirstSource;
        // The first IP source is pointed at a path that fails, so the second source must supply
        // the location that yields the same 14°C.
        Constants.fetchPublicIpFromFirstSource = Constants.SERVER + "/ip/down";
        try {
            driver = new ProgramDriver(false);
            Launcher second = open("successmessage");
            assertTrue(waitFor(() -> text(second, R.id.cur_temp).equals("14\u00B0C"), 10));
        } finally {
            Constants.fetchPublicIpFromFirstSource = first;
        }
    }

    /** The icon for London's hour now: day from 6 to 18. */
    static int dayIcon() {
        // For example, 17:59 London time gives a04d and 18:00 gives a04n.
        int hour = ZonedDateTime.now(ZoneId.of("Europe/London")).getHour();
        return hour >= 6 && hour < 18 ? R.drawable.a04d : R.drawable.a04n;
    }

    @Test
    public void promotedAppsShowLogosAndLaunchOrDownload() throws Exception {
        JSONArray apps = server.data().getJSONArray("apps");
        String saved = apps.toString();
        synchronized (server.data()) {
            // Five more entries share one APK URL and one logo, and the original list is restored
            // from its saved JSON in finally.
            for (String name : new String[]{"Netflix", "Prime Video", "Aptoide TV", "Fast", "Player"}) {
                apps.put(new JSONObject().put("name", name).put("apkurl", server.base() + "/files/fast.apk")
                        .put("apklogo", server.base() + "/media/logo-news.png"));
            }
        }
        try {
            // With org.xbmc.kodi installed, the app2 slot launches that package, while app1, whose
            // app is absent, downloads its 4096-byte APK.
            install("org.xbmc.kodi", "Kodi");
            Launcher launcher = open("successmessage");
            int[] logos = {R.id.app1_img, R.id.app2_img, R.id.app3_img, R.id.app4_img,
                    R.id.app5_img, R.id.app6_img, R.id.app7_img, R.id.app8_img};
            assertTrue(waitFor(() -> {
                for (int id : logos) if (((ImageView) launcher.findViewById(id)).getDrawable() == null) return false;
                return true;
            }, 15));
            launcher.findViewById(R.id.app2).performClick();
            assertEquals("org.xbmc.kodi", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
            launcher.findViewById(R.id.app1).performClick();
            assertInstallsDownload(launcher, 4096);
        } finally {
            synchronized (server.data()) {
                server.data().put("apps", new JSONArray(saved));
            }
        }
    }

    @Test
    public void fixedAppTilesLaunchOrDownload() throws Exception {
        Launcher launcher = open("successmessage");
        // Before anything is installed, the google_play and file explorer tiles have nothing to
        // open, so each only shows a toast.
        launcher.findViewById(R.id.google_play).performClick();
        assertEquals("Application not found.", ShadowToast.getTextOfLatestToast());
        launcher.findViewById(R.id.files_layout).performClick();
        assertEquals("Cannot Find File Explorer.", ShadowToast.getTextOfLatestToast());
        install("com.android.vending", "Google Play Store");
        launcher.findViewById(R.id.google_play).performClick();
        assertEquals("com.android.vending", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // With their apps absent, these tiles each download the same 4096-byte APK. Every round
        // takes its install intent off the queue before the next click.
        for (int tile : new int[]{R.id.you_tube, R.id.kodi_xmbc, R.id.video_prime, R.id.aptoidetv_layout,
                R.id.vodstu_layout, R.id.netflix_layout}) {
            launcher.findViewById(tile).performClick();
            assertInstallsDownload(launcher, 4096);
        }

        // without storage the box asks first, and downloads once allowed
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.findViewById(R.id.kodi_xmbc).performClick();
        assertEquals(4167, shadowOf(launcher).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.onRequestPermissionsResult(4167, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstallsDownload(launcher, 4096);
    }

    @Test
    public void updateByVersionOffersDownload() throws Exception {
        JSONObject update = server.data().getJSONObject("update");
        synchronized (server.data()) {
            // Version 1.1 on the server offers the update at start; it is set back to 1.0
            // afterwards.
            update.put("version", "1.1");
        }
        try {
            Launcher launcher = open("successmessage");
            assertTrue(waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("Update is available"), 10));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertInstallsDownload(launcher, 6144);
        } finally {
            synchronized (server.data()) {
                update.put("version", "1.0");
            }
        }
    }

    @Test
    public void updateByMacAfter25sAndFromMenuDialog() throws Exception {
        JSONObject box = server.data().getJSONObject("devices").getJSONObject(MAC);
        JSONObject update = server.data().getJSONObject("update");
        synchronized (server.data()) {
            // A per-box update_file brings the update dialog later: not within the first 20
            // seconds, but within 5 more.
            box.put("update_file", server.base() + "/files/update.apk");
        }
        try {
            Launcher launcher = open("successmessage");
            driver.run(Duration.ofSeconds(20));
            assertFalse(shown(ShadowDialog.getLatestDialog()).contains("Update is available"));
            assertTrue(waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("Update is available"), 5));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling after the dismiss lets the dialog close before the MENU presses.
            shadowOf(Looper.getMainLooper()).idle();

            synchronized (server.data()) {
                box.remove("update_file");
                update.put("version", "1.1");
            }
            // Three MENU presses show no dialog; the fourth opens the menu, whose update entry
            // checks again and finds version 1.1.
            for (int i = 0; i < 3; i++) press(launcher, KeyEvent.KEYCODE_MENU);
            assertEquals("", shown(ShadowDialog.getLatestDialog()));
            press(launcher, KeyEvent.KEYCODE_MENU);
            Dialog menu = ShadowDialog.getLatestDialog();
            menu.findViewById(R.id.dialog_update).performClick();
            assertTrue(waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("Update is available"), 5));
        } finally {
            synchronized (server.data()) {
                box.remove("update_file");
                update.put("version", "1.0");
            }
        }
    }

    @Test
    public void firstRunClearsPortalFavouritesAndFilesOnce() throws Exception {
        // fav_itv on the portal account, plus one file in files and one in cache: the first run
        // must clear all three.
        JSONObject account = portalAccount(MAC);
        synchronized (server.portal()) {
            account.put("fav_itv", "101,104");
        }
        File old = new File(app.getFilesDir(), "old.txt");
        File cached = new File(app.getCacheDir(), "cached.txt");
        new FileOutputStream(old).close();
        new FileOutputStream(cached).close();
        open("successmessage");
        assertTrue(waitFor(() -> account.optString("fav_itv").isEmpty(), 10));
        assertFalse(old.exists());
        assertFalse(cached.exists());

        synchronized (server.portal()) {
            account.put("fav_itv", "101,104");
        }
        new FileOutputStream(old).close();
        // A second open in the same application must leave them alone, because the clear runs only
        // on the first run.
        driver = new ProgramDriver(false);
        open("successmessage");
        driver.run(Duration.ofSeconds(3));
        assertTrue(old.exists());
        assertEquals("101,104", account.getString("fav_itv"));
    }

    @Test
    public void clockDateAndSwallowedKeys() throws Exception {
        // The date is read before and after opening, so a rollover past midnight in between still
        // passes.
        SimpleDateFormat day = new SimpleDateFormat("EEE, MMM dd yyyy");
        String before = day.format(new Date());
        Launcher launcher = open("successmessage");
        String date = text(launcher, R.id.date);
        assertTrue(date, date.equals(before) || date.equals(day.format(new Date())));
        ((TextView) launcher.findViewById(R.id.time)).setText("");
        driver.run(Duration.ofSeconds(18));
        assertTrue(text(launcher, R.id.time).matches("\\d\\d:\\d\\d [AP]M"));

        // press returns true when the key was consumed: BACK and HOME are swallowed and the
        // launcher keeps running.
        assertTrue(press(launcher, KeyEvent.KEYCODE_BACK));
        assertTrue(press(launcher, KeyEvent.KEYCODE_HOME));
        assertFalse(launcher.isFinishing());
    }
}
