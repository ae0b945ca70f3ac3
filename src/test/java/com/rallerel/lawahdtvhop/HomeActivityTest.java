/*
 * Drives HomeActivity, launched as a HOME intent would launch it, against a server that
 * ProgramDriver starts before each test and stops after it. setUp points the static backend and
 * backup URLs at that server and resets the static session state: series flag, location, auth,
 * ajax loader and default time zone. Without that reset, one test's run would leak into the next.
 * Helpers store a box MAC and start the home, advance the main looper until a condition holds, and
 * pull the next activity the home started. Each test then clicks a tile or waits for a poll, and
 * checks the dialog, view text or intent that results. The custom runner adds an interceptor so
 * that an exit becomes an exception the clear-data test can catch and inspect.
 */
package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.Function;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The second home as the HOME intent starts it, against the stand-in server: one test a job, then the
 * rules and error paths they rest on. ClearDataActivity's System.exit is made to throw (ExitTrappingRunner).
 */
@RunWith(HomeActivityTest.ExitTrappingRunner.class)
@Config(instrumentedPackages = "com.rallerel.lawahdtvhop.ClearDataActivity")
public class HomeActivityTest {
    /**
     * Default box MAC; tests that need a refused, expired, inactive or messaged box pass another
     * MAC from the server's devices data.
     */
    static final String BOX = "00:1A:79:00:00:01";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One driver per test instance; start() records the latest home it creates in the home field,
     * which the view helpers read.
     */
    final ProgramDriver driver = new ProgramDriver(false);
    StandInServer server;
    HomeActivity home;

    /** Robolectric rewrites System.exit calls in the classes it instruments (here ClearDataActivity) into ExitInterceptor. */
    public static class ExitTrappingRunner extends RobolectricTestRunner {
        public ExitTrappingRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // Keeps every interceptor Robolectric already uses and appends ExitInterceptor, so
            // instrumented System.exit calls reach it.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }
    }

    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // The MethodRef matches System.exit by class and method name, covering each call site
            // in the instrumented classes.
            super(new MethodRef("java.lang.System", "exit"));
        }

        /**
         * Throws instead of ending the JVM, and puts the status in the message so a test can
         * assert on "System.exit(0)".
         */
        static void exit(int status) {
            throw new IllegalStateException("System.exit(" + status + ")");
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Reflective form of the redirect: params[0] is the exit status boxed as an Integer.
            // The return is never reached because exit always throws.
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Method-handle form of the same redirect: findStatic resolves exit with the call
            // site's own type (int)void, so the bound call throws just as handle() does.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before and stopped after every test, because the tests below edit
        // its devices, update and firebase data without putting it back.
        server = ProgramDriver.startServer();
        // The Constants fields are static and outlive a test, so each field a test may change is
        // reset here. One test repoints baseUrl, and connect() treats hasTvSeries turning true as
        // the sign of a finished connection, so it must start false.
        Constants.baseUrl = Constants.SERVER + "/backend/";
        Constants.backUpUrl = Constants.SERVER + "/backend/backup";
        Constants.hasTvSeries = false;
        Constants.latitude = Constants.longitude = null;
        StalkerThread.setAuth(null);
        StalkerProtocol.setAjaxLoader("");
        // Starting from UTC lets weatherTimeZoneContactAndUpdate see the home switch the default
        // zone to the location's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Granted up front so downloads go ahead without a permission request; LauncherTest covers
        // the denied case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    HomeActivity start(String mac) {
        // The MAC is stored before the activity is created, so the home finds it while starting.
        StartProgram.setBoxMac(app, mac);
        return home = driver.start(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, HomeActivity.class));
    }

    /**
     * driver.runUntil can stop at its time limit without the condition holding; the assert
     * afterwards turns that timeout into a failure.
     */
    void runUntil(BooleanSupplier done, int seconds) {
        driver.runUntil(a -> done.getAsBoolean(), Duration.ofSeconds(seconds));
        assertTrue(done.getAsBoolean());
    }

    void connect(String mac) {
        start(mac);
        // hasTvSeries only turns true after the portal session and its series check, so it marks a
        // completed connection.
        runUntil(() -> Constants.hasTvSeries, 30);
    }

    View view(int id) {
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    boolean shows(String text) {
        // Collects every text under the decor view of whichever activity is on top, not just the
        // home.
        return ProgramDriver.texts(driver.top().getWindow().getDecorView()).contains(text);
    }

    static String dialog() {
        // Text of the dialog ShadowDialog recorded last, as rendered by ProgramDriver.shown.
        return ProgramDriver.shown(ShadowDialog.getLatestDialog());
    }

    /** The next activity the home started, the main looper advanced until there is one (the driver would take it). */
    Intent started(int seconds) {
        // Runs seconds * 4 rounds of 250 ms of looper time; for example, 10 seconds gives 40
        // rounds. The short real sleep lets background threads post their results between rounds.
        for (int i = 0; i < seconds * 4; i++) {
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            if (next != null) {
                // Pops the same start from the plain started-activities queue as well, so the two
                // queues stay in step and a later call won't see it again.
                shadowOf(home).getNextStartedActivity();
                return next.intent;
            }
            sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // Returns null once the time runs out; callers that read the intent then fail on it.
        return null;
    }

    Intent click(int id) {
        view(id).performClick();
        // Gives the click one second of looper time to start an activity.
        return started(1);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    static String screen(Intent intent) {
        // Class name of the intent's explicit component; an intent without a component would fail
        // here.
        return intent.getComponent().getClassName();
    }

    /** The backend names the portal, the home connects through WebViewActivity and StalkerClient, then checks for series and starts the watchdog. */
    @Test
    public void homeConnectsByItself() {
        start(BOX);
        Activity web = driver.runUntilShown(WebViewActivity.class, Duration.ofSeconds(10));
        // The portal URL the home passes on comes from the backend: the server base plus
        // /stalker_portal/c/.
        assertEquals(Constants.SERVER + "/stalker_portal/c/", web.getIntent().getStringExtra("portalUrl"));
        assertEquals(BOX, web.getIntent().getStringExtra("mac"));
        runUntil(() -> Constants.hasTvSeries, 30);
        assertNotNull(StalkerThread.getAuth());
        // After connecting, the watchdog poll fills wd_layout, and by then the connecting
        // indicator must be hidden.
        runUntil(() -> shown(R.id.wd_layout), 10);
        assertFalse(shown(R.id.connecting_indicator));
        assertEquals("New films every Friday in the Movies section.", text(R.id.wd_msg));
    }

    /** Registration and its backup down: the Firebase node's domain takes the registration. */
    @Test
    public void registrationFallsBackToTheFirebaseDomain() {
        // Registration and backup both point at paths under /gone/, so only the Firebase fallback
        // can connect. It then writes the working /backend/ URL back into baseUrl.
        Constants.baseUrl = Constants.SERVER + "/gone/";
        Constants.backUpUrl = Constants.SERVER + "/gone/backup";
        connect(BOX);
        assertEquals(Constants.SERVER + "/backend/", Constants.baseUrl);
    }

    /** A blocked MAC gets the block dialog; an account the portal finds expired or inactive gets its dialog. */
    @Test
    public void refusedBoxesGetTheirDialogs() throws Exception {
        // The backend's own records for 03 and 04 are made to pass: an active status and a far
        // expiry. The expired and inactive dialogs can therefore only come from the portal's view
        // of those accounts.
        synchronized (server.data()) {
            JSONObject devices = server.data().getJSONObject("devices");
            devices.getJSONObject("00:1A:79:00:00:03").put("status", "active");
            devices.getJSONObject("00:1A:79:00:00:04").put("expiry", "2035-12-31");
        }
        // Box 02 is refused with the block dialog, which names its MAC.
        start("00:1A:79:00:00:02");
        runUntil(() -> dialog().contains("Mac ID: 00:1A:79:00:00:02"), 10);
        start("00:1A:79:00:00:04");
        runUntil(() -> dialog().startsWith("| Account Expired"), 30);
        start("00:1A:79:00:00:03");
        runUntil(() -> dialog().startsWith("| You account is not active"), 30);
    }

    /** A portal that refuses the box: three retries, then Error with Connect Again (a new try) and Exit. */
    @Test
    public void refusedConnectRetriesThenOffersConnectAgain() {
        // The portal rejects this MAC with 401, and each of the three retries shows a toast, hence
        // three toasts before the Error dialog appears.
        start("00:1A:79:00:00:99");
        runUntil(() -> dialog().startsWith("| Error"), 60);
        assertEquals(401, StalkerProtocol.getLastError());
        assertEquals(3, shadowOf(app).getShownToasts().size());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button is Connect Again, which starts a fresh attempt through
        // WebViewActivity.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(driver.runUntilShown(WebViewActivity.class, Duration.ofSeconds(5)) instanceof WebViewActivity);
    }

    /** The portal's message shows in wd_layout; its button confirms it, so the next poll finds none. */
    @Test
    public void watchdogMessageIsConfirmed() {
        // Box 05 carries its own portal message, not the default one the other boxes get.
        connect("00:1A:79:00:00:05");
        runUntil(() -> shown(R.id.wd_layout), 10);
        assertEquals("Planned maintenance on Sunday from 02:00 to 04:00.", text(R.id.wd_msg));
        view(R.id.wd_bt).performClick();
        assertFalse(shown(R.id.wd_layout));
        // 65 seconds covers at least one more poll. Status "0" is what the poll leaves after the
        // confirmation, and the layout stays hidden.
        driver.run(Duration.ofSeconds(65));
        assertEquals("0", Constants.deviceMessageStatus);
        assertFalse(shown(R.id.wd_layout));
    }

    /** Every style and player preference opens the live screen with "lastPlay". */
    @Test
    public void liveTvTileOpensTheLiveScreen() {
        connect(BOX);
        // Style and player preference pairs, including smart style with no player; all six pairs
        // must lead to XExoPlayerM3UActivity with an empty lastPlay.
        String[][] prefs = {{"tvsmartstyle", ""}, {"tvclassicstyle", "liveandroidplayer"}, {"tvclassicstyle", "livevlcplayer"},
                {"tvgridstyle", "liveandroidplayer"}, {"tvgridstyle", "livevlcplayer"}, {"tvgridstyle", "liveexoplayer"}};
        for (String[] p : prefs) {
            app.getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE).edit().putString("tvlivestyle", p[0]).commit();
            app.getSharedPreferences("liveplayerPreferences", Context.MODE_PRIVATE).edit().putString("liveappplayer", p[1]).commit();
            Intent live = click(R.id.tv_layout);
            // The pair is the assert message, so a failure names the combination that broke.
            assertEquals(p[0] + " " + p[1], XExoPlayerM3UActivity.class.getName(), screen(live));
            assertEquals("", live.getStringExtra("lastPlay"));
        }
        app.getSharedPreferences("livetvPreferences", Context.MODE_PRIVATE).edit().putString("tvlivestyle", "tvclassicstyle").commit();
        app.getSharedPreferences("liveplayerPreferences", Context.MODE_PRIVATE).edit().putString("liveappplayer", "liveexoplayer").commit();
        // A plain click rather than click(): started() would take the intent off the queue,
        // whereas here the driver must really start the activity so its Sports category loads.
        view(R.id.tv_layout).performClick();
        runUntil(() -> driver.top() instanceof XExoPlayerM3UActivity && shows("Sports"), 10);
    }

    /** Without a session the tile opens the movies; with series on the portal it asks Movies or Series. */
    @Test
    public void moviesTileOpensMoviesOrSeries() {
        start(BOX);
        // Before the session sets hasTvSeries, the tile goes straight to the movies screen.
        assertEquals(MoviesOneSingleActivity.class.getName(), screen(click(R.id.movies_layout)));
        runUntil(() -> Constants.hasTvSeries, 30);
        view(R.id.movies_layout).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The Series button must close the choice dialog and start TvSeriesActivity.
        choice.findViewById(R.id.series_button).performClick();
        assertFalse(choice.isShowing());
        assertEquals(TvSeriesActivity.class.getName(), screen(started(1)));
        // The list style is set before the Movies choice; the driver then starts the screen so its
        // Drama category shows.
        app.getSharedPreferences("vodPreferences", Context.MODE_PRIVATE).edit().putString("vodstyle", "liststyle").commit();
        view(R.id.movies_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.movies_button).performClick();
        runUntil(() -> driver.top() instanceof MoviesOneSingleActivity && shows("Drama"), 10);
    }

    /** Apps (Settings, whose result 7777 reloads the chosen background: SettingsAndAppsTest's wallpaper test). */
    @Test
    public void appsTileOpensTheApps() {
        start(BOX);
        view(R.id.apps_layout).performClick();
        assertTrue(driver.runUntilShown(AppListActivity.class, Duration.ofSeconds(5)) instanceof AppListActivity);
    }

    /** Speed Test not installed: downloaded, then installed once unknown sources are allowed; YouTube installed: launched. */
    @Test
    public void speedTestInstallsAndYoutubeLaunches() throws Exception {
        start(BOX);
        driver.run(Duration.ofSeconds(2));
        view(R.id.speedtest_llayout).performClick();
        // With no Speed Test package installed, the tile shows a download progress dialog.
        assertTrue(dialog().contains("Downloading Application.."));
        // Once the download finishes, the first activity is the unknown-sources settings screen,
        // and the 2048-byte file is already in files/download.
        Intent permit = started(10);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permit.getAction());
        assertEquals(2048, new File(app.getFilesDir(), "download/app.apk").length());
        // Allowing package installs and feeding RESULT_OK back as that screen's result lets the
        // home go on to the install intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(permit, Activity.RESULT_OK, null);
        Intent install = started(1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's FileProvider authority as a content URI, not as a
        // file path.
        assertEquals("content://com.rallerel.lawahdtvhop.provider/download/app.apk", install.getData().toString());

        // Once this package is registered, the series_layout tile launches its component instead
        // of downloading.
        ComponentName youtube = ProgramDriver.install("com.google.android.youtube", "YouTube");
        assertEquals(youtube, click(R.id.series_layout).getComponent());
    }

    /** Weather, time zone from the location, contact info and the update dialog. */
    @Test
    public void weatherTimeZoneContactAndUpdate() throws Exception {
        synchronized (server.data()) {
            // Version 1.1 on the server makes the home offer the update dialog at start.
            server.data().getJSONObject("update").put("version", "1.1");
        }
        start(BOX);
        // The home sets the default time zone from the location; UTC from setUp makes the change
        // observable.
        runUntil(() -> TimeZone.getDefault().getID().equals("Europe/London"), 20);
        assertEquals("London", text(R.id.city2));
        assertEquals("16\u00B0C", text(R.id.max_weather_temp2));
        assertEquals("12\u00B0C", text(R.id.min_weather_temp2));
        assertEquals("Feels Like 13\u00B0C", text(R.id.weather_con2));
        int icon = shadowOf(((ImageView) view(R.id.weather_icon2)).getDrawable()).getCreatedFromResId();
        // Day or night icon, depending on the hour when the weather arrived.
        assertTrue(icon == R.drawable.a04d || icon == R.drawable.a04n);
        assertEquals("support@lawahd.example", text(R.id.email_con));
        assertEquals("+44 20 7946 0321", text(R.id.phone_con));
        assertTrue(home.alertDialog.isShowing());
        home.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(app.getFilesDir(), "download/app.apk");
        // Confirming the dialog downloads the update, 6144 bytes, which tells it apart from the
        // 2048-byte Speed Test file.
        runUntil(() -> apk.length() == 6144, 10);
    }

    /** The Firebase node's version, newer than an older app's, is downloaded without asking, and the home stops its timers. */
    @Test
    public void firebaseForcesANewerVersion() throws Exception {
        synchronized (server.data()) {
            // isupdate "yes" on the Firebase node, together with an app versionName of 0.9, is the
            // forced-update case: the download starts with no dialog.
            server.data().getJSONObject("firebase").getJSONObject("data").put("isupdate", "yes");
        }
        // Lowers the app's own versionName in the shadow package info so the node's version counts
        // as newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        start(BOX);
        File apk = new File(app.getFilesDir(), "download/app.apk");
        runUntil(() -> apk.length() == 6144, 10);
        // destroying is set when the home stops its timers for the forced update.
        assertTrue(home.destroying);
    }

    /** MENU x8 opens ClearDataActivity, which clears the data with its progress bar and restarts into the home. */
    @Test
    public void menuEightTimesClearsDataAndRestartsIntoHome() throws Exception {
        // One file each in cache, in files and in files/download. The clear must remove all of
        // them except note.txt, the download folder's only non-APK file.
        File cached = new File(app.getCacheDir(), "img/a.png"), file = new File(app.getFilesDir(), "a.dat");
        File download = new File(app.getFilesDir(), "download");
        File apk = new File(download, "old.apk"), note = new File(download, "note.txt");
        for (File f : new File[]{cached, file, apk, note}) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        start(BOX);
        driver.run(Duration.ofSeconds(1));
        for (int i = 0; i < 8; i++) {
            // Checked before each press, so none of the first seven MENU presses may start an
            // activity.
            assertNull(shadowOf(home).peekNextStartedActivity());
            home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        }
        try {
            // Runs until ClearDataActivity calls System.exit, which ExitInterceptor turns into an
            // IllegalStateException; the ten-minute limit only bounds the wait.
            driver.runUntil(a -> false, Duration.ofMinutes(10));
            fail("no exit");
        } catch (IllegalStateException e) {
            assertEquals("System.exit(0)", e.getMessage());
        }
        ClearDataActivity clear = (ClearDataActivity) driver.top();
        // Progress 100 shows the clear finished before the exit.
        assertEquals(100, ((ProgressBar) clear.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(cached.exists());
        assertFalse(file.exists());
        assertFalse(apk.exists());
        assertTrue(note.exists());
        // The restart is scheduled as an alarm; its PendingIntent's saved intent must target
        // HomeActivity.
        Intent restart = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), screen(restart));
    }
}
