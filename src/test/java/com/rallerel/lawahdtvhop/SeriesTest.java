package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.rallerel.lawahdtvhop.Models.SeriesChannel;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {
    static final String MAC = "00:1A:79:00:00:01";
    static StandInServer server;
    Application app;
    /**
     * Printing is off; the driver still tracks the activity stack and hands results back to
     * callers.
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
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StartProgram.setBoxMac(app, MAC);
        // The player's static playerDB would otherwise carry over between tests in the same run,
        // so it is cleared before each one.
        IjkMoviesPlayerActivity.playerDB = null;
    }

    @Test
    public void seriesChoiceOfTheMoviesTileOpensTheChosenSeason() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        driver.start(MainActivity.class, new Intent(app, MainActivity.class));
        // 90 seconds of simulated time covers MainActivity's start-up before the Launcher shows;
        // runUntilShown returns whatever is on top if it never does.
        Activity launcher = driver.runUntilShown(Launcher.class, Duration.ofSeconds(90));
        assertTrue(Constants.hasTvSeries);
        // The movies tile opens a dialog whose series button leads to TvSeriesActivity.
        launcher.findViewById(R.id.movie_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.series_button).performClick();
        // The wait also needs both categories in the list, since the screen can be on top before
        // they are filled.
        TvSeriesActivity list = (TvSeriesActivity) driver.runUntil(a -> a instanceof TvSeriesActivity
                && ((TvSeriesActivity) a).categoriesList.getCount() == 2, Duration.ofSeconds(10));
        assertEquals("Crime", list.categories.get(1).getTitle());
        list.categoriesList.performItemClick(null, 0, 0);
        driver.runUntil(a -> list.seriesList.getCount() > 0, Duration.ofSeconds(10));
        assertEquals("The Bakery", list.seriesList.getItemAtPosition(0));
        list.seriesList.performItemClick(null, 0, 0);
        // Clicking a series opens an AlertDialog listing its seasons.
        driver.runUntil(a -> ShadowDialog.getLatestDialog() instanceof AlertDialog, Duration.ofSeconds(10));
        ListView seasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Season 2", seasons.getItemAtPosition(1));
        // Position 1 is the second season, so the detail screen must get "Season 2" and
        // ChannelManager must hold the chosen category, the series and that season's episode
        // numbers.
        seasons.performItemClick(null, 1, 1);
        Activity detail = driver.runUntilShown(TvSeriesDetailActivity.class, Duration.ofSeconds(5));
        assertEquals("Season 2", detail.getIntent().getStringExtra("seriesnumber"));
        assertEquals("Family", ChannelManager.getSeriesCat().title);
        assertEquals("The Bakery", ChannelManager.getSeriesChannel().channelName());
        assertEquals("[1, 2]", ChannelManager.getSeriesFile().series.toString());
    }

    @Test
    public void detailShowsTheSeriesAndItsEpisodes() throws Exception {
        TvSeriesDetailActivity detail = openDetail(1);
        assertEquals("The Bakery", detail.movieName.getText().toString());
        // The rating of 8.0 is halved onto the five-star bar as 4.0 while the text keeps 8.0;
        // detailRatingAndDateRules checks that 7.4 gives 3.7 and N/A gives 0.
        assertEquals(4.0f, detail.ratingBar.getRating(), 0.01);
        assertEquals("8.0", detail.imgRating.getText().toString());
        assertEquals("January 2024", detail.imgPubDate.getText().toString());
        assertEquals("PG - 6 | Family | 2022 | 45 | Lina Farouk | Hana Aziz, Karim Nasser",
                detail.age.getText() + " | " + detail.genre.getText() + " | " + detail.year.getText() + " | "
                        + detail.length.getText() + " | " + detail.director.getText() + " | " + detail.actors.getText());
        assertEquals("Three generations run a bakery in the old town.", detail.description.getText().toString());
        // The grid has one cell per episode of the opened season, labelled by episode number.
        assertEquals(2, detail.grid.getCount());
        assertEquals("2", detail.grid.getItemAtPosition(1));
        // the poster replaces the 32-pixel placeholder
        driver.runUntil(a -> detail.poster.getDrawable().getIntrinsicWidth() > 32, Duration.ofSeconds(5));
        assertTrue(detail.poster.getDrawable().getIntrinsicWidth() > 32);
    }

    @Test
    public void detailRatingAndDateRules() throws Exception {
        // "Yesterday" holds until midnight: start 30 s clear of it
        long toMidnight = Duration.between(java.time.LocalDateTime.now(), java.time.LocalDate.now().plusDays(1).atStartOfDay()).toMillis();
        if (toMidnight < 30000) {
            Thread.sleep(toMidnight + 1000);
        }
        try {
            // An unparsable rating and an added time of yesterday evening must give an empty bar
            // and the word Yesterday instead of a month and year.
            setSeries("rating_imdb", "N/A", "added", java.time.LocalDate.now().minusDays(1) + " 20:00:00");
            TvSeriesDetailActivity detail = openDetail(0);
            assertEquals(0f, detail.ratingBar.getRating(), 0.01);
            assertEquals("Yesterday", detail.imgPubDate.getText().toString());
            // A JSON null added time falls back to the epoch, shown as January 1970, and 7.4 is
            // halved to 3.7.
            setSeries("rating_imdb", "7.4", "added", JSONObject.NULL);
            detail = openDetail(0);
            assertEquals(3.7f, detail.ratingBar.getRating(), 0.01);
            assertEquals("January 1970", detail.imgPubDate.getText().toString());
        } finally {
            // Restores the values the other tests expect, even when an assertion above fails.
            setSeries("rating_imdb", "8.0", "added", "2024-01-10 19:00:00");
        }
    }

    @Test
    public void episodePlaysResumesFollowsAndIsStoredOnBack() throws Exception {
        // Stores a resume point of 600000 ms under the key the player uses as channelName for
        // season 1's first episode, so opening it offers the resume dialog.
        new PlayerDB(app).addChannel("The BakerySeason 11", "600000");
        IjkMoviesPlayerActivity player = openPlayer();
        assertTrue(player.movieStreamUrl.endsWith("/media/episode-1.mp4"));
        assertEquals("The BakerySeason 11", player.channelName);
        // Resume seeks to the stored 600000 ms; the 1000 ms tolerance allows for playback moving
        // before the position is read.
        dialogButton(R.id.dialog_resume).performClick();
        assertEquals(600000, player.videoView.getCurrentPosition(), 1000);
        assertTrue(player.videoView.isPlaying());

        // watched to the end: the saved position goes and the next episode follows
        idle(Duration.ofMillis(player.videoView.getDuration() - 600000 + 100));
        assertFalse(new PlayerDB(app).checkExist().contains("The BakerySeason 11"));
        driver.runUntil(a -> player.videoView.isPlaying(), Duration.ofSeconds(10));
        assertEquals(1, player.episodePos);
        assertTrue(player.movieStreamUrl.endsWith("/media/episode-2.mp4"));
        assertEquals("The BakerySeason 12", player.channelName);

        // 125 seconds of playback followed by Back and OK stores 125000 ms as a string under
        // episode 2's key, parsed here.
        idle(Duration.ofSeconds(125));
        backThenOk(player);
        assertEquals(125000, Integer.parseInt(new PlayerDB(app).getChannelTime("The BakerySeason 12")), 1000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void startOverDropsThePositionAndAShortWatchStoresNone() throws Exception {
        new PlayerDB(app).addChannel("The BakerySeason 11", "600000");
        IjkMoviesPlayerActivity player = openPlayer();
        dialogButton(R.id.dialog_start).performClick();
        assertFalse(new PlayerDB(app).checkExist().contains("The BakerySeason 11"));
        assertEquals(0, player.videoView.getCurrentPosition(), 1000);
        // Thirty seconds of watching is too short to keep a position, so the key stays absent
        // after leaving.
        idle(Duration.ofSeconds(30));
        backThenOk(player);
        assertNull(new PlayerDB(app).getChannelTime("The BakerySeason 11"));
    }

    @Test
    public void playerKeysSeekPauseAndSwitchTheAudioTrack() throws Exception {
        IjkMoviesPlayerActivity player = openPlayer();
        idle(Duration.ofSeconds(1));
        int duration = player.videoView.getDuration();
        // The portal logs each play request as the MAC, play, 0 and the stream URL.
        assertTrue(server.portal().logs().contains(MAC + " play 0 " + player.movieStreamUrl));

        // once the controls have hidden, DOWN brings them back with the seek bar focused
        idle(Duration.ofSeconds(6));
        ProgramDriver.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        // Each RIGHT press on the focused seek bar adds 10 s, and the pending seek lands once the
        // forward/back layout hides. Both presses are therefore checked together after 1200 ms,
        // which also plays on by 1200 ms.
        ProgramDriver.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        ProgramDriver.press(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        int from = player.videoView.getCurrentPosition();
        assertEquals(View.VISIBLE, player.For_Back_Layout.getVisibility());
        idle(Duration.ofMillis(1200));
        assertEquals(from + 20000 + 1200, player.videoView.getCurrentPosition(), 300);
        assertEquals(View.GONE, player.For_Back_Layout.getVisibility());
        // One LEFT press steps back the same way: the start point minus 10000 plus 1200 ms of
        // play.
        ProgramDriver.press(player, KeyEvent.KEYCODE_DPAD_LEFT);
        from = player.videoView.getCurrentPosition();
        idle(Duration.ofMillis(1200));
        assertEquals(from - 10000 + 1200, player.videoView.getCurrentPosition(), 300);

        // the seek bar, dragged to its middle
        View bar = player.findViewById(R.id.progressBar);
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        // The expected point is computed in whole seconds; for example, a 2700000 ms duration
        // gives 2700 * 51 / 100 = 1377 s, that is 1377000 ms.
        assertEquals(duration / 1000 * 51 / 100 * 1000, player.videoView.getCurrentPosition(), 1000);

        // CENTER pauses and shows the controls; a second CENTER resumes.
        ProgramDriver.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.videoView.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controls_layout).getVisibility());
        ProgramDriver.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.videoView.isPlaying());

        // MENU lists the audio tracks. Choosing the entry labelled ar reloads playback, which must
        // come back playing with track index 2 selected and near the position it had.
        ProgramDriver.press(player, KeyEvent.KEYCODE_MENU);
        ListView tracks = ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
        assertEquals("ar", tracks.getItemAtPosition(1));
        int at = player.videoView.getCurrentPosition();
        tracks.performItemClick(null, 1, 1);
        driver.runUntil(a -> player.videoView.isPlaying(), Duration.ofSeconds(10));
        idle(Duration.ofMillis(100));
        assertEquals(2, player.ijkMediaPlayer.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        assertEquals(at, player.videoView.getCurrentPosition(), 1000);
        // the next episode picked in the grid starts at its beginning
        player.seriesEpGridView.performItemClick(null, 1, 1);
        driver.runUntil(a -> player.movieStreamUrl.endsWith("/media/episode-2.mp4") && player.videoView.isPlaying(),
                Duration.ofSeconds(10));
        // A grid pick starts the chosen episode at 0, not at the current position.
        assertEquals(0, player.videoView.getCurrentPosition(), 1000);

        backThenOk(player);
        // the system pauses the player as it closes
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        // runUntil sleeps briefly in each step, giving the player's stop report time to reach the
        // portal log.
        driver.runUntil(a -> server.portal().logs().contains(MAC + " stop  "), Duration.ofSeconds(5));
        assertTrue(server.portal().logs().contains(MAC + " stop  "));
    }

    @Test
    public void anEpisodeThatFailedDoesNotStopTheNextFromFollowing() throws Exception {
        // The first episode of season 1 of the first series in the portal's served data.
        JSONObject first = server.portal().data().getJSONArray("series").getJSONObject(0).getJSONArray("seasons")
                .getJSONObject(0).getJSONArray("episodes").getJSONObject(0);
        // Takes the same lock that setSeries takes around its writes to the served data.
        synchronized (server.portal()) {
            // Changing the file makes episode 1 fail to play, which the wait below detects through
            // isErrorOccured.
            first.put("file", "missing.mp4");
        }
        try {
            openDetail(0).grid.performItemClick(null, 0, 0);
            IjkMoviesPlayerActivity player = (IjkMoviesPlayerActivity) driver.runUntil(a -> a instanceof IjkMoviesPlayerActivity
                    && ((IjkMoviesPlayerActivity) a).isErrorOccured, Duration.ofSeconds(10));
            player.seriesEpGridView.performItemClick(null, 1, 1);
            driver.runUntil(a -> player.videoView.isPlaying(), Duration.ofSeconds(10));
            // Idling past the duration ends episode 2; the earlier failure must not stop episode 3
            // (episodePos 2) from following.
            idle(Duration.ofMillis(player.videoView.getDuration() + 100));
            driver.runUntil(a -> player.episodePos == 2 && player.videoView.isPlaying(), Duration.ofSeconds(10));
            assertEquals(2, player.episodePos);
        } finally {
            // Puts the original file back, so the other tests can play episode 1.
            synchronized (server.portal()) {
                first.put("file", "episode-1.mp4");
            }
        }
    }

    @Test
    public void leavingAndComingBackPlaysOnFromThePlaceLeft() throws Exception {
        IjkMoviesPlayerActivity player = openPlayer();
        idle(Duration.ofSeconds(90));
        int at = player.videoView.getCurrentPosition();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume mimic leaving the app and returning; playback
        // must resume within 1000 ms of the position held before.
        system.callActivityOnPause(player);
        system.callActivityOnStop(player);
        system.callActivityOnRestart(player);
        system.callActivityOnStart(player);
        system.callActivityOnResume(player);
        driver.runUntil(a -> player.videoView.isPlaying(), Duration.ofSeconds(10));
        assertEquals(at, player.videoView.getCurrentPosition(), 1000);
    }

    /** Connects, then opens the season as the series list does. */
    TvSeriesDetailActivity openDetail(int season) throws Exception {
        // connect runs the portal session, so StalkerThread holds the MAC, host and token used by
        // the calls below.
        ProgramDriver.connect(app, MAC);
        String mac = StalkerThread.getMac(), host = StalkerThread.getHost(), auth = StalkerThread.getAuth();
        VodCategory family = StalkerProtocol.getSeriesCategories(mac, host, auth).get(0);
        SeriesChannel bakery = StalkerProtocol.getSeriesOfCat(mac, host, auth, family.getId(), 0).get(0);
        SeriesFile file = StalkerProtocol.getSeriesSeasons(mac, host, auth, bakery).get(season);
        // ChannelManager is filled as the series list leaves it once a season is chosen (the first
        // test checks this); the extra carries the season's name.
        ChannelManager.setSeries(family, bakery, file);
        return driver.start(TvSeriesDetailActivity.class,
                new Intent(app, TvSeriesDetailActivity.class).putExtra("seriesnumber", file.name));
    }

    /** Opens season 1's first episode from the detail screen and waits until the player has prepared it. */
    IjkMoviesPlayerActivity openPlayer() throws Exception {
        // Waits for a positive duration, meaning the stream has been prepared, not only that the
        // player is on top.
        openDetail(0).grid.performItemClick(null, 0, 0);
        return (IjkMoviesPlayerActivity) driver.runUntil(a -> a instanceof IjkMoviesPlayerActivity
                && ((IjkMoviesPlayerActivity) a).videoView.getDuration() > 0, Duration.ofSeconds(10));
    }

    /**
     * Both puts happen on the first series while the portal lock is held once.
     */
    void setSeries(String key1, Object value1, String key2, Object value2) throws Exception {
        synchronized (server.portal()) {
            server.portal().data().getJSONArray("series").getJSONObject(0).put(key1, value1).put(key2, value2);
        }
    }

    static View dialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once when the expected dialog is not showing, instead of clicking a button in a
        // closed one.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /** A first Back only closes the controls when they show; the next asks whether to stop. */
    void backThenOk(Activity player) {
        if (player.findViewById(R.id.player_controls_layout).getVisibility() == View.VISIBLE) {
            ProgramDriver.press(player, KeyEvent.KEYCODE_BACK);
        }
        ProgramDriver.press(player, KeyEvent.KEYCODE_BACK);
        dialogButton(R.id.exit_ok_button).performClick();
    }

    /**
     * Advances only the main looper's clock with no real sleep, so playback and timers move but
     * network threads get no wall time, unlike driver steps.
     */
    static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
