/*
 * Drives the live TV screen under Robolectric against a local StandInServer. setUp starts the
 * server and registers the box MAC, and start connects the way the splash does before building the
 * activity. Each test then moves the main looper through run, waitFor and key while reading the
 * activity's views and its ExoPlayer. The helpers share the fields server, app, controller and tv,
 * so start or open has to come before key or any read of tv. Time passes only in 100 ms looper
 * slices, and each slice follows a short real sleep so that network and player threads outside the
 * looper can make progress.
 */
package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.rallerel.lawahdtvhop.Databases.PlayerFavoriteDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Live TV (XExoPlayerM3UActivity) against the stand-in server's player API and media. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveTvTest.ShadowBoxResources.class)
public class LiveTvTest {
    /**
     * setUp passes this address to setBoxMac and start passes it to connect, so both steps see the
     * same box.
     */
    static final String MAC = "00:1A:79:00:00:01";
    StandInServer server;
    Application app;
    /**
     * Stays null in tests that never call start, which is why tearDown checks it.
     */
    ActivityController<XExoPlayerM3UActivity> controller;
    XExoPlayerM3UActivity tv;

    /** A TV box has no touch screen: its views start out of touch mode (the host's default says they start in it). */
    @Implements(Resources.class)
    public static class ShadowBoxResources extends ShadowResources {
        /**
         * The instance being shadowed; the reflector call below needs it to reach the real lookup.
         */
        @RealObject Resources resources;

        /**
         * Compares the id with the framework's config_defaultInTouchMode, found by name in the
         * system resources, and answers false only for that id. Every other id goes through the
         * Bool reflector to the real Resources.getBoolean.
         */
        @Implementation
        protected boolean getBoolean(int id) {
            if (id == Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android")) {
                return false;
            }
            return reflector(Bool.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Bool {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server has to be up before start, because connect talks to it.
        server = ProgramDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        StartProgram.setBoxMac(app, MAC);
        // fav is static, so it is cleared here; a value left by an earlier test would otherwise
        // reach this activity.
        XExoPlayerM3UActivity.fav = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is run down through pause, stop and destroy before server.stop, so it
            // is gone before the server closes.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Connects as MainActivity does (StalkerClient), then opens the live screen with the Launcher's intent. */
    void start() throws Exception {
        ProgramDriver.connect(app, MAC);
        // setup() runs the whole launch (create, start, resume, visible), so the player field and
        // the lists exist when it returns.
        controller = Robolectric.buildActivity(XExoPlayerM3UActivity.class,
                new Intent(app, XExoPlayerM3UActivity.class).putExtra("lastPlay", "")).setup();
        tv = controller.get();
    }

    void open() throws Exception {
        start();
        // 8 is the full channel list under ALL; the check waits for it and for a ready player, up
        // to 10 s of looper time.
        assertTrue(waitFor(() -> ready(tv) && tv.chanList.getCount() == 8, 10000));
    }

    static SimpleExoPlayer player(XExoPlayerM3UActivity tv) {
        // mExoPlayer is private and is read by reflection; it is null once the screen has stopped,
        // as rightOpensCatchUpAndComingBackPlaysAgain checks.
        return ReflectionHelpers.getField(tv, "mExoPlayer");
    }

    static boolean ready(XExoPlayerM3UActivity tv) {
        return player(tv) != null && player(tv).getPlaybackState() == Player.STATE_READY;
    }

    void run(long ms) throws InterruptedException {
        // Works in 100 ms steps that round up: run(250) takes the steps t = 0, 100 and 200, so the
        // looper idles 300 ms and real time advances about 30 ms.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Checks the condition before each 100 ms step and once more at the end, so the result is the
     * state when time ran out. waitFor(x, 5000) takes at most 50 steps.
     */
    boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            run(100);
        }
        return done.getAsBoolean();
    }

    void key(int code) throws InterruptedException {
        // Sends a down and then an up, as a remote does, and then idles 100 ms so that handlers
        // posted by the key can run.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(100);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void tvTileOpensLiveTvAndPlaysFirstChannel() {
        // MainActivity's start-up stops at a refused storage permission, so the permission is
        // granted before the program starts from its first screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgramDriver driver = new ProgramDriver(false);
        driver.start(MainActivity.class, new Intent(app, MainActivity.class));
        Launcher launcher = (Launcher) driver.runUntilShown(Launcher.class, Duration.ofSeconds(90));
        launcher.findViewById(R.id.tv_layout).performClick();
        // Waits until the top activity is the live screen, its player is ready and all 8 channels
        // are listed.
        XExoPlayerM3UActivity live = (XExoPlayerM3UActivity) driver.runUntil(a -> a instanceof XExoPlayerM3UActivity
                && ready((XExoPlayerM3UActivity) a) && ((XExoPlayerM3UActivity) a).chanList.getCount() == 8, Duration.ofSeconds(20));
        StringBuilder categories = new StringBuilder();
        for (int i = 0; i < live.catsList.getCount(); i++) {
            // Each category name is followed by a space, which is why the expected string ends
            // with one.
            categories.append(live.catsList.getItemAtPosition(i)).append(' ');
        }
        assertEquals("ALL FAVORITE News Sports adult ", categories.toString());
        // the stream link's redirect (relative, on the server's port) resolved, the stand-in reports ready
        assertEquals("1. LaWahd News", text(live.channelFullText));
        assertEquals("1280 x 720", text(live.channelResolutionTv));
        assertEquals("HD", text(live.channelsQuality));
    }

    @Test
    public void streamErrorReplaysAfterFourSeconds() throws Exception {
        JSONObject data = server.data();
        synchronized (data) {
            // The first channel now points at a media name that has no entry in the server's media
            // table.
            data.getJSONArray("channels").getJSONObject(0).put("media", "live-news.m3u8");
        }
        start();
        // the HLS link answers 404: the error shows the channel info and a replay comes 4 s later
        assertTrue(waitFor(() -> tv.channelInfo.getVisibility() == View.VISIBLE, 5000));
        synchronized (data) {
            JSONObject media = data.getJSONObject("media");
            // The replay should succeed, so the failing name is given a copy of the .ts entry; it
            // is copied through toString, so later edits to one entry don't reach the other.
            media.put("live-news.m3u8", new JSONObject(media.getJSONObject("live-news.ts").toString()));
        }
        run(3000);
        // The error came at some time e within the first 5 s. Three seconds later (e + 3 s) the
        // replay has not yet started, and the next 2.5 s cover e + 4 s.
        assertFalse(ready(tv));
        assertTrue(waitFor(() -> ready(tv), 2500));
        assertEquals("1280 x 720", text(tv.channelResolutionTv));
    }

    @Test
    public void categoryAppliesAfterPauseAndAdultNeedsPin() throws Exception {
        open();
        // Focus begins on the category list, so three DOWNs go from ALL past FAVORITE and News to
        // Sports.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The highlighted category is not applied yet; after 600 ms without keys it is, and the
        // list shrinks to Sports' 3 channels.
        assertEquals(8, tv.chanList.getCount());
        run(600);
        assertEquals(" | Sports", text(tv.chanCategory));
        assertEquals(3, tv.chanList.getCount());
        assertEquals("Sport One", tv.currentChannels.get(0).getName());

        // One more DOWN reaches adult, which opens the lock dialog.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        run(600);
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        ((EditText) lock.findViewById(R.id.lock_et)).setText("1234");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("Incorrect Pin", ShadowToast.getTextOfLatestToast());
        // A wrong pin shows a toast and leaves the channel list empty, not ALL's.
        assertEquals(0, tv.chanList.getCount());
        ((EditText) lock.findViewById(R.id.lock_et)).setText(Constants.parentPasswordIs);
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertTrue(!lock.isShowing());
        assertEquals(2, tv.chanList.getCount());
        assertEquals("Late Night", tv.currentChannels.get(0).getName());
    }

    @Test
    public void channelSelectClickZapAndSeek() throws Exception {
        synchronized (server.data()) {
            // A length of 600000 ms (10 minutes) makes the sports stream seekable and gives
            // forwardTimeTV its " / 00:10:00" total.
            server.data().getJSONObject("media").getJSONObject("live-sports.ts").put("duration_ms", 600000);
        }
        open();
        // RIGHT moves focus into the channel list on channel 1. The time-shift logo then shows for
        // channel 1 and hides for channel 2.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("LaWahd News", text(tv.currentChannelText));
        assertEquals("(1 / 8)", text(tv.channelsCountTv));
        assertEquals(View.VISIBLE, tv.timeShiftLogoImg.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("World Report", text(tv.currentChannelText));
        assertEquals("(2 / 8)", text(tv.channelsCountTv));
        assertEquals(View.GONE, tv.timeShiftLogoImg.getVisibility());

        // The first CENTER plays the highlighted channel. A second CENTER, on the channel that is
        // already playing, goes to fullscreen, where UP and DOWN step to the next and previous
        // channel numbers.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("2. World Report", text(tv.channelFullText));
        assertTrue(waitFor(() -> ready(tv), 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.isFullscreen);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("3. Business Daily", text(tv.channelFullText));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2. World Report", text(tv.channelFullText));
        key(KeyEvent.KEYCODE_5);
        // A digit is applied after a pause, so 2.5 s pass before channel 5 is checked.
        run(2500);
        assertEquals("5. Football Live", text(tv.channelFullText));
        assertTrue(waitFor(() -> ready(tv), 5000));

        // the sports stream is 10 minutes long: two RIGHTs preview +20 s, the seek comes 1 s after the last
        long start = player(tv).getCurrentPosition();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(text(tv.forwardTimeTV).endsWith(" / 00:10:00"));
        run(1500);
        // 21500 is the 20 s jump plus the 1.5 s run. The 100 ms that each key runs falls within
        // the 500 ms tolerance.
        assertEquals(start + 21500, player(tv).getCurrentPosition(), 500);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        run(1500);
        // The change from the previous position is 13000 − 21500 = −8500: a 10 s step back plus
        // the 1.5 s played since then.
        assertEquals(start + 13000, player(tv).getCurrentPosition(), 500);
        // up goes on from the channel tuned by number
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("6. Motor TV", text(tv.channelFullText));
    }

    @Test
    public void aLookupEndingAfterALaterTuneIsDropped() throws Exception {
        open();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // World Report's redirect lookup waits on a host that takes the connection and answers nothing
        ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String base = Constants.baseM3uLink;
        Constants.baseM3uLink = "http://127.0.0.1:" + slow.getLocalPort() + "/live";
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Only the tune started by this CENTER is meant to see the silent host; the base is
        // restored before the next tune.
        Constants.baseM3uLink = base;
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        run(1500);
        // Closing the socket ends the hung lookup. The second second that follows gives its late
        // result time to arrive, and the result must not retune away from channel 3.
        slow.close();
        run(1000);
        assertEquals("3. Business Daily", text(tv.channelFullText));
        assertTrue(ready(tv));
    }

    @Test
    public void epgNowAndNextOfPlayingAndHighlightedChannel() throws Exception {
        // the programme on air changes at :00 and :30 (UTC): the test (a few seconds) starts 30 s clear of both
        long toChange = 1800000 - System.currentTimeMillis() % 1800000;
        if (toChange < 30000) {
            Thread.sleep(toChange + 1000);
        }
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        open();
        // the server's programmes start at whole UTC hours, shown in the box's zone
        ZonedDateTime hour = utc.truncatedTo(ChronoUnit.HOURS).withZoneSameInstant(ZoneId.systemDefault());
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        int minute = utc.getMinute();
        // True when the next hour crosses local midnight; for example, 23:00 local gives 00:00 on
        // the next date, and the screen then leaves the next programme blank.
        boolean nextIsTomorrow = !hour.plusHours(1).toLocalDate().equals(hour.toLocalDate());
        assertEquals(hm.format(hour) + " - " + hm.format(hour.plusHours(1)) + "     News Hour", text(tv.currentChannelProgram));
        assertEquals("60 Min", text(tv.curProgramDuration));
        // Progress is whole percent. At minute 45 the expected value is 45 * 100 / 60 = 75, and 2
        // points either side are allowed.
        assertTrue(Math.abs(tv.currentChannels.get(0).getCurProgramProgress() - minute * 100 / 60) <= 2);
        // a programme of tomorrow is not shown
        assertEquals(nextIsTomorrow ? "" : "Market Watch", text(tv.channelNextFullProgram));
        // The next programme runs from hour + 1 h to hour + 90 min, so it is 30 minutes long.
        assertEquals(nextIsTomorrow ? "" : hm.format(hour.plusHours(1)) + " - " + hm.format(hour.plusMinutes(90)),
                text(tv.nextProgDateTime));

        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Channel 2's programme changes at :30, so the expected title depends on which half of the
        // hour the test started in.
        String highlighted = minute < 30 ? "Around the World" : "Documentary: Rivers";
        assertTrue(waitFor(() -> text(tv.currentChannelProgram).endsWith("     " + highlighted), 3000));
        // channelFullProgram keeps the playing channel's programme while another channel is
        // highlighted.
        assertEquals("News Hour", text(tv.channelFullProgram));

        // UP goes back to channel 1, which is already playing, so CENTER only goes to fullscreen.
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tv.isFullscreen);
        key(Constants.infoCode);
        assertEquals(View.VISIBLE, tv.channelFullEpgLayout.getVisibility());
        assertEquals("News Hour", text(tv.channelFullEpgProgram));
        assertEquals("The main stories of the day.", text(tv.channelFullEpgProgramDesc));
        assertEquals(hm.format(hour) + " - " + hm.format(hour.plusHours(1)), text(tv.curProgDateTime));
    }

    @Test
    public void menuAddsAndRemovesFavourite() throws Exception {
        open();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_MENU);
        // The menu dialog's movies_button acts as the favourite toggle, and its label shows which
        // way it will go.
        Button button = ShadowDialog.getLatestDialog().findViewById(R.id.movies_button);
        assertEquals("Add To Favourites", text(button));
        button.performClick();
        // The database is opened directly, and each entry is the server name followed by the
        // channel name.
        assertEquals("[" + Constants.ServerName + "LaWahd News]", new PlayerFavoriteDB(app).allChannels().toString());
        run(100);
        // One looper step lets the list redraw row 0 with its favourite mark.
        assertEquals(View.VISIBLE, tv.chanList.getChildAt(0).findViewById(R.id.channel_fav).getVisibility());

        // LEFT goes back to the categories, and DOWN from ALL goes to FAVORITE, which is applied
        // after the 600 ms pause.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        run(600);
        assertEquals(" | Favourite", text(tv.chanCategory));
        assertEquals(1, tv.chanList.getCount());
        assertEquals("LaWahd News", tv.currentChannels.get(0).getName());
        key(KeyEvent.KEYCODE_MENU);
        button = ShadowDialog.getLatestDialog().findViewById(R.id.movies_button);
        assertEquals("Remove From Favourites", text(button));
        button.performClick();
        assertEquals(0, tv.chanList.getCount());
        assertTrue(new PlayerFavoriteDB(app).allChannels().isEmpty());
    }

    @Test
    public void rightOpensCatchUpAndComingBackPlaysAgain() throws Exception {
        open();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // A second RIGHT on a highlighted channel opens the listings for result. Robolectric only
        // records the intent, so the test builds that activity itself from the intent.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ShadowActivity.IntentForResult listings = shadowOf(tv).getNextStartedActivityForResult();
        assertEquals(EpgListingsActivity.class.getName(), listings.intent.getComponent().getClassName());
        assertEquals("101", listings.intent.getStringExtra("chid"));
        assertEquals(72, listings.intent.getIntExtra("duration", 0));
        assertEquals(Constants.SERVER + "/media/logo-news.png", listings.intent.getStringExtra("logo"));

        // the listings screen covers the live screen (its player is released) until BACK
        controller.pause().stop();
        assertNull(player(tv));
        ActivityController<EpgListingsActivity> epg = Robolectric.buildActivity(EpgListingsActivity.class, listings.intent).setup();
        // a programme of the archive plays through the timeshift link; one still to come doesn't
        assertTrue(waitFor(() -> epg.get().listings.size() == 5, 5000));
        ListView programmes = epg.get().findViewById(R.id.epg_listings_list);
        shadowOf(epg.get()).clearNextStartedActivities();
        // Row 3 lies in the future, so a click on it starts nothing.
        programmes.performItemClick(null, 3, 3);
        assertNull(shadowOf(epg.get()).getNextStartedActivity());
        programmes.performItemClick(null, 0, 0);
        Intent play = shadowOf(epg.get()).getNextStartedActivity();
        // Row 0 started two whole UTC hours ago; its start goes into the timeshift path as
        // yyyy-MM-dd:HH-mm.
        String start = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS).minusHours(2)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
        assertEquals(Constants.SERVER + "/timeshift/lawahd/lawahd1234/60/" + start + "/101.ts", play.getStringExtra("url"));
        assertEquals("Morning Briefing", play.getStringExtra("name"));
        ActivityController<IjkMoviesPlayerActivity> catchUp = Robolectric.buildActivity(IjkMoviesPlayerActivity.class, play).setup();
        assertTrue(waitFor(() -> catchUp.get().videoView.isPlaying(), 5000));
        catchUp.pause().stop().destroy();
        // with a one-hour archive, the programme that started an hour ago is out of it
        ActivityController<EpgListingsActivity> hour = Robolectric.buildActivity(EpgListingsActivity.class,
                new Intent(listings.intent).putExtra("duration", 1)).setup();
        assertTrue(waitFor(() -> hour.get().listings.size() == 4, 5000));
        ((ListView) hour.get().findViewById(R.id.epg_listings_list)).performItemClick(null, 0, 0);
        assertNull(shadowOf(hour.get()).getNextStartedActivity());
        hour.pause().stop().destroy();
        epg.get().onBackPressed();
        assertTrue(epg.get().isFinishing());
        // Android delivers a result after restart and before resume, so the test calls them in
        // that order; the live screen then builds its player again and tunes channel 1.
        controller.restart();
        shadowOf(tv).receiveResult(listings.intent, shadowOf(epg.get()).getResultCode(), null);
        controller.resume();
        epg.pause().stop().destroy();
        assertTrue(waitFor(() -> ready(tv), 5000));
        assertEquals("1. LaWahd News", text(tv.channelFullText));
    }
}
