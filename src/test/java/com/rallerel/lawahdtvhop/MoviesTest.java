/*
 * Drives the movie screens under Robolectric against a local portal server, choosing rows in the
 * category list and playing movies in the VLC player activity built from the intent that the list
 * starts. One list controller is shared within a test, so the connection happens once. The
 * waitUntil and idle helpers sleep briefly and advance the main looper, which lets background
 * network work land. Playback position is read from the player's private media player by
 * reflection. The usual order is list(), then open(), then step() any number of times or exit(),
 * and exit() returns to that same list.
 */
package com.rallerel.lawahdtvhop;

import static com.rallerel.lawahdtvhop.ProgramDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallerel.lawahdtvhop.Databases.FavMoviesDB;
import com.rallerel.lawahdtvhop.Databases.FavMoviesHistoryDB;
import com.rallerel.lawahdtvhop.Databases.NewPlayerDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The movie list and the VLC movie player, through the screens as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    /**
     * The box identity sent to the portal; the log checks in tracksAspectRatioAndLogs expect it at
     * the start of each line.
     */
    static final String MAC = "00:1A:79:00:00:01";
    /**
     * The connected server name; favourites and history are stored and looked up under it.
     */
    static final String PORTAL = Constants.SERVER + "/stalker_portal/c/";
    final Application app = RuntimeEnvironment.getApplication();
    StandInServer server;
    /**
     * Stays null until list() first connects within a test, and then holds the list activity
     * across that test's calls.
     */
    ActivityController<MoviesOneSingleActivity> list;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started server and empties ChannelManager, so categories and
        // movie lists are reloaded from this server.
        server = ProgramDriver.startServer();
        ChannelManager.clearAll();
        // Resets static player and list state, which would otherwise carry over from an earlier
        // test in the same run.
        MoviesOneSingleActivity.lastStreamIndex = -1;
        VlcNewMoviesPlayerActivity.newPlayerDB = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to seconds*10 rounds, and each round advances the looper by 100 ms. For example,
     * seconds = 10 allows 100 rounds, about 10 s of looper time. If the condition still fails
     * after that, the test fails with "timed out".
     */
    static void waitUntil(BooleanSupplier done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Advances the main looper; long waits (playback only, no network) in bigger steps. */
    static void idle(long ms) throws Exception {
        // Steps of 2000 ms are used from 10 s upward. So idle(62000) runs 31 steps, while
        // idle(1200) runs 12 steps of 100 ms. A total that is not a multiple of the step is
        // rounded up to the next whole step.
        long step = ms >= 10000 ? 2000 : 100;
        for (long t = 0; t < ms; t += step) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    static MediaPlayer vlc(VlcNewMoviesPlayerActivity p) {
        // May return null before the activity has created its media player, which is why play()
        // checks for null first.
        return ReflectionHelpers.getField(p, "mMediaPlayer");
    }

    static long position(VlcNewMoviesPlayerActivity p) {
        // Position is a 0..1 fraction and length is in milliseconds. For example, 0.5 of a 5400000
        // ms movie gives 2700000.
        return (long) (vlc(p).getPosition() * vlc(p).getLength());
    }

    /** The rows a list shows, joined by "|". */
    static String rows(ListView lv) {
        StringBuilder out = new StringBuilder();
        // Each row's view is built fresh from the adapter, and its text is cut by its first two
        // characters before joining.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.append(i > 0 ? "|" : "").append(ProgramDriver.texts(lv.getAdapter().getView(i, null, lv)).substring(2));
        }
        return out.toString();
    }

    static ListView dialogList() {
        // The audio, subtitle and aspect-ratio dialogs all use this one list id, so the newest
        // dialog decides which list is returned.
        return ShadowDialog.getLatestDialog().findViewById(R.id.series_ep_listview);
    }

    /** MainActivity -> Launcher -> Movies tile (the portal has series: the choice) -> the list -> a movie. */
    @Test
    public void movieListFromProgramStart() throws Exception {
        StartProgram.setBoxMac(app, MAC);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProgramDriver driver = new ProgramDriver(false);
        driver.start(MainActivity.class, new Intent(app, MainActivity.class));
        // Start-up waits for the portal handshake, so up to 90 s of looper time is allowed before
        // clicking the Movies tile.
        driver.runUntilShown(Launcher.class, Duration.ofSeconds(90)).findViewById(R.id.movie_layout).performClick();
        // Because the portal also has series, the tile opens a choice dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.movies_button).performClick();
        MoviesOneSingleActivity a = (MoviesOneSingleActivity) driver.runUntilShown(MoviesOneSingleActivity.class, Duration.ofSeconds(5));
        // The category list is filled asynchronously, so the test waits until it holds the three
        // fixed rows and the three portal categories.
        waitUntil(() -> a.categories.size() == 6, 10);
        assertEquals("All|Favourites|History|Drama|Thriller|Adult", rows(a.categoriesList));
        for (int i = 0; i < 6; i++) {
            // Only the sixth row, Adult, may show the lock icon.
            View lock = a.categoriesList.getAdapter().getView(i, null, a.categoriesList).findViewById(R.id.movie_lock);
            assertEquals(i == 5 ? View.VISIBLE : View.GONE, lock.getVisibility());
        }
        // the censored category opens without a PIN; pages of 3 load until the list is full
        a.categoriesList.performItemClick(null, 5, 5);
        waitUntil(() -> a.movieNames.size() == 1, 10);
        assertEquals("After Hours", a.movieNames.get(0));
        a.categoriesList.performItemClick(null, 0, 0);
        // The All category loads in pages of 3, so its 7 movies arrive as 3 + 3 + 1.
        waitUntil(() -> a.movieNames.size() == 7, 10);
        assertEquals("Letters from Tangier", a.movieNames.get(4));
        a.moviesList.performItemClick(null, 4, 4);
        Activity p = driver.runUntilShown(VlcNewMoviesPlayerActivity.class, Duration.ofSeconds(10));
        Intent intent = p.getIntent();
        // The intent carries the stream URL, the title, the video id and the category and row it
        // came from, which the player uses for next and previous.
        assertTrue(intent.getStringExtra("url").endsWith("/media/movie-201.mp4"));
        assertEquals("Letters from Tangier", intent.getStringExtra("name"));
        assertEquals(205, intent.getIntExtra("vId", 0));
        assertEquals(0, intent.getIntExtra("catIndex", -1));
        assertEquals(4, intent.getIntExtra("mIndex", -1));
        assertEquals("stalkerplay", intent.getStringExtra("portal"));
    }

    /** Connects as MainActivity does (once), opens or returns to the movie list and chooses a row. */
    MoviesOneSingleActivity list(int row) throws Exception {
        // JUnit makes a new instance for each test, so this connects once per test.
        if (list == null) {
            ProgramDriver.connect(app, MAC);
            // Set as the connection would set it, so that favourites are keyed by PORTAL.
            Constants.connectedServerName = PORTAL;
            list = Robolectric.buildActivity(MoviesOneSingleActivity.class, new Intent(app, MoviesOneSingleActivity.class)).setup();
        }
        MoviesOneSingleActivity a = list.get();
        waitUntil(() -> a.categories.size() > 0, 10);
        a.categoriesList.performItemClick(null, row, row);
        // Runs rounds of idling and waiting out the page load until a round adds no names. A list
        // that stops growing is taken to be fully loaded.
        int size;
        do {  // until the pages that fill the list have come
            size = a.movieNames.size();
            idle(500);
            waitUntil(() -> !a.loadingPage, 10);
        } while (a.movieNames.size() != size);
        return a;
    }

    /** Clicks a movie of the list: the player as the list starts it, playing. */
    ActivityController<VlcNewMoviesPlayerActivity> open(int movie) throws Exception {
        MoviesOneSingleActivity a = list.get();
        a.moviesList.performItemClick(null, movie, movie);
        // Uses peek so the intent is not consumed; getNextStartedActivity below then takes it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10);
        // Pauses and stops the list, as the platform would when the player covers it, before the
        // player is built.
        list.pause().stop();
        return play(shadowOf(a).getNextStartedActivity());
    }

    static ActivityController<VlcNewMoviesPlayerActivity> play(Intent intent) throws Exception {
        ActivityController<VlcNewMoviesPlayerActivity> player = Robolectric.buildActivity(VlcNewMoviesPlayerActivity.class, intent).setup();
        // A positive length means the media has loaded, so position() is meaningful from here on.
        waitUntil(() -> vlc(player.get()) != null && vlc(player.get()).getLength() > 0, 10);
        return player;
    }

    /** Next or previous: the player that the current one starts before it finishes. */
    static ActivityController<VlcNewMoviesPlayerActivity> step(ActivityController<VlcNewMoviesPlayerActivity> player, int code) throws Exception {
        ProgramDriver.press(player.get(), code);
        // The current player starts the next one and then finishes itself. Waiting for finishing
        // ensures the new intent has been queued.
        waitUntil(() -> player.get().isFinishing(), 10);
        // Destroys the old player before the new one is built, so only one player is alive at a
        // time.
        player.pause().stop().destroy();
        return play(shadowOf(player.get()).getNextStartedActivity());
    }

    /** The exit dialog's OK, then back on the list. */
    void exit(ActivityController<VlcNewMoviesPlayerActivity> player) {
        player.get().findViewById(R.id.movie_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok_button).performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // Restart and resume bring back the list stopped in open(), so the next list() call reuses
        // it.
        list.restart().resume();
    }

    /** What the player shows, play/pause, the resume prompt, and the exit dialog's store and clear. */
    @Test
    public void playerShowsResumesAndStoresPosition() throws Exception {
        // Row 3 is the Drama category.
        list(3);
        ActivityController<VlcNewMoviesPlayerActivity> player = open(1);
        VlcNewMoviesPlayerActivity p = player.get();
        assertEquals("Salt and Stone", text(p, R.id.player_vod_name));
        assertEquals("Salt and Stone - Summary and Details", text(p, R.id.upper_movie_name));
        assertEquals("A fishing village fights to keep its harbour.", text(p, R.id.vod_desc));
        assertEquals("2018   Drama", text(p, R.id.player_vod_year_genre));
        assertTrue(text(p, R.id.vod_time).matches("\\d\\d:\\d\\d"));
        idle(1000);
        Drawable poster = ((ImageView) p.findViewById(R.id.player_vod_logo)).getDrawable();
        assertEquals(150, poster.getIntrinsicWidth());  // the portal's poster, resized
        assertEquals(200, poster.getIntrinsicHeight());
        // Elapsed time is under 10 s and the remaining time is near -1:29:5x, which implies a
        // length of about 1:30:00, or 5400000 ms.
        assertTrue(text(p, R.id.durationLabel), text(p, R.id.durationLabel).matches("00:00:0\\d/-01:29:5\\d"));

        p.findViewById(R.id.play_pause_icon).performClick();
        // While paused, the position must not move across 2 s of looper time.
        long paused = position(p);
        idle(2000);
        assertEquals(paused, position(p));
        p.findViewById(R.id.play_pause_icon).performClick();
        // 30 s of play is below the one-minute threshold, so exit stores no position.
        idle(30000);
        exit(player);  // under a minute: nothing stored
        NewPlayerDB db = new NewPlayerDB(app);
        assertNull(db.getMovieTime("Salt and Stone"));

        player = open(1);
        // 62 s of play is over a minute, so the stored value must fall between 61000 and 65000 ms.
        idle(62000);
        exit(player);
        long stored = Long.parseLong(db.getMovieTime("Salt and Stone"));
        assertTrue(stored > 61000 && stored < 65000);

        player = open(1);
        p = player.get();
        // With a stored position the player waits on the resume prompt instead of starting.
        assertFalse(vlc(p).isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_resume).performClick();
        assertEquals(stored, position(p), 500);
        // drag the seek bar into the last minute: leaving there clears the position
        drag(p, 0.98f);
        // 5346000 ms lies within the last minute, which starts at 5400000 - 60000 = 5340000.
        // Exiting there therefore clears the stored position.
        assertEquals(5346000, position(p), 500);
        exit(player);
        assertNull(db.getMovieTime("Salt and Stone"));
    }

    /** Touches the seek bar at a fraction of its track. */
    static void drag(Activity p, float fraction) {
        View bar = p.findViewById(R.id.progressBar);
        // Maps the fraction onto the track between the paddings. For example, a 210 px bar with 10
        // px of padding on each side gives 10 + 190 * 0.98 = 196.2. Only a down event is sent.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
    }

    /** The favourites toggle under the connected server, the censored refusal, and the history. */
    @Test
    public void favouritesAndHistory() throws Exception {
        list(3);
        ActivityController<VlcNewMoviesPlayerActivity> player = open(0);
        View star = player.get().findViewById(R.id.movie_favourite);
        FavMoviesDB fav = new FavMoviesDB(app);
        star.performClick();
        // The favourite is stored under PORTAL, keyed by the movie's video id.
        assertTrue(fav.checkAlreadyExist(201, PORTAL));
        assertEquals(R.drawable.favorite_red, shadowOf(star.getBackground()).getCreatedFromResId());
        star.performClick();
        assertFalse(fav.checkAlreadyExist(201, PORTAL));
        assertEquals("Removed From Favorites.", ShadowToast.getTextOfLatestToast());
        star.performClick();
        assertEquals(1, fav.getFavChannelsData(PORTAL).size());
        // Favourites are scoped by server, so a different server name sees none.
        assertTrue(fav.getFavChannelsData("http://other.example/c/").isEmpty());
        // next: the title left goes to the history
        player = step(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Salt and Stone", text(player.get(), R.id.player_vod_name));
        assertTrue(new FavMoviesHistoryDB(app).checkAlreadyExist(201, PORTAL));
        exit(player);

        // Favourites (row 1) and History (row 2) each list only the one movie added.
        assertEquals("The Long Road", rows(list(1).moviesList));
        assertEquals("The Long Road", rows(list(2).moviesList));
        // Row 5 is the censored Adult category; its movie must not be saved as a favourite.
        list(5);
        player = open(0);
        player.get().findViewById(R.id.movie_favourite).performClick();
        assertEquals("Cannot add to favorites...", ShadowToast.getTextOfLatestToast());
        assertFalse(fav.checkAlreadyExist(207, PORTAL));
    }

    /** Next and previous by the list the movie came from, the next page when needed, the title left selected. */
    @Test
    public void nextAndPreviousByList() throws Exception {
        // a portal with more movies than the list shows at once
        synchronized (server.portal()) {
            JSONArray movies = server.portal().data().getJSONArray("movies");
            for (int i = 0; i < 30; i++) {
                // Copies the second movie with new ids "90" to "929" and names "Extra 0" to "Extra
                // 29".
                movies.put(new JSONObject(movies.getJSONObject(1).toString()).put("id", "9" + i).put("name", "Extra " + i));
            }
        }
        MoviesOneSingleActivity a = list(0);
        int n = a.movieNames.size();
        // All holds 7 + 30 = 37 movies, so fewer loaded rows proves that the paging stopped short.
        assertTrue(n < 37);
        String left = a.movieNames.get(n - 2), middle = a.movieNames.get(n - 1);
        ActivityController<VlcNewMoviesPlayerActivity> player = open(n - 2);
        player = step(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(middle, text(player.get(), R.id.player_vod_name));
        // Stepping onto the last loaded movie fetches the next page of 3.
        waitUntil(() -> ChannelManager.getMovieList().size() == n + 3, 10);
        player = step(player, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Index n is the first movie of the page just fetched, so a second next crosses into it.
        String last = ChannelManager.getMovieList().get(n).channelName();
        assertEquals(last, text(player.get(), R.id.player_vod_name));
        player = step(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(n - 1, player.get().getIntent().getIntExtra("mIndex", -1));
        exit(player);
        // On return, the list selects the row of the movie that was left.
        assertEquals(n - 1, list.get().moviesList.getCheckedItemPosition());

        // the history: the titles left by next and previous, newest first; then the favourites
        assertEquals(last + "|" + middle + "|" + left, rows(list(2).moviesList));
        // Next from the history's first row follows the history order, which leads to middle.
        player = step(open(0), KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(middle, text(player.get(), R.id.player_vod_name));
        exit(player);
        FavMoviesDB fav = new FavMoviesDB(app);
        VodChannel first = ChannelManager.getVodCategories().get(0).getVodChannels().get(2);
        // Adds favourites directly in the database, bypassing the player, before the favourites
        // list is opened.
        fav.insertCatData(first, PORTAL);
        fav.insertCatData(ChannelManager.getVodCategories().get(0).getVodChannels().get(0), PORTAL);
        list(1);
        player = step(open(0), KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("The Long Road", text(player.get(), R.id.player_vod_name));
        player = step(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        exit(player);
        // The two titles left on the favourites walk join the front of the history, newest first.
        assertEquals("The Long Road|" + first.channelName() + "|" + last + "|" + middle + "|" + left,
                rows(list(2).moviesList));

        // a category: nothing after its last movie
        list(3);
        // Drama has 4 movies, so index 3 is its last.
        player = open(3);
        ProgramDriver.press(player.get(), KeyEvent.KEYCODE_MEDIA_NEXT);
        idle(2000);
        // Next at the end of a category starts nothing, so the player stays.
        assertFalse(player.get().isFinishing());
        player = step(player, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("The Last Orchard", text(player.get(), R.id.player_vod_name));
    }

    /** Step seeks with their preview, fast forward and rewind x2 to x32, and the end of the movie as the limit. */
    @Test
    public void seeking() throws Exception {
        list(3);
        ActivityController<VlcNewMoviesPlayerActivity> player = open(1);
        VlcNewMoviesPlayerActivity p = player.get();
        idle(3000);
        long base = position(p);
        ProgramDriver.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        ProgramDriver.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, p.findViewById(R.id.forward_backward_layout).getVisibility());
        // Two right presses preview about 20 s ahead against the full length of 01:30:00.
        assertTrue(text(p, R.id.sec_forward).matches("00:00:2\\d / 01:30:00"));
        idle(1200);
        assertEquals(View.GONE, p.findViewById(R.id.forward_backward_layout).getVisibility());
        // The seek is applied only once the preview hides. The offsets of +20100 and, below, -9900
        // are 10-second steps plus 100 ms of play, within 400 ms.
        assertEquals(base + 20100, position(p), 400);
        base = position(p);
        ProgramDriver.press(p, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(1200);
        assertEquals(base - 9900, position(p), 400);

        base = position(p);
        String speeds = "";
        for (int i = 0; i < 6; i++) {
            ProgramDriver.press(p, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            speeds += text(p, R.id.playback_speed);
        }
        // Speeds double from x2 to x32 with each press, and the sixth press wraps back to x2.
        assertEquals(" x 2 x 4 x 8 x 16 x 32 x 2", speeds);
        // Fast forward seeks with the player stopped, so isPlaying stays false until play is
        // pressed.
        assertFalse(vlc(p).isPlaying());
        idle(1000);
        ProgramDriver.press(p, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(View.GONE, p.findViewById(R.id.playback_speed).getVisibility());
        idle(2000);
        assertTrue(vlc(p).isPlaying());
        // The position advanced by the fast forward counts toward these 14 s.
        assertTrue(position(p) - base >= 14000);
        base = position(p);
        ProgramDriver.press(p, KeyEvent.KEYCODE_MEDIA_REWIND);
        ProgramDriver.press(p, KeyEvent.KEYCODE_MEDIA_REWIND);
        idle(1000);
        ProgramDriver.press(p, KeyEvent.KEYCODE_MEDIA_PLAY);
        idle(2000);
        // Two rewind presses followed by play must leave the position at least 20 s earlier.
        assertTrue(base - position(p) >= 20000);

        // stepping past the end previews the end and seeks to it
        drag(p, 0.98f);
        idle(6000);
        // Six right presses ask for 60 s past a point near the end; the preview is held at the
        // length.
        for (int i = 0; i < 6; i++) {
            ProgramDriver.press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals("01:30:00 / 01:30:00", text(p, R.id.sec_forward));
        idle(1200);
        // Seeking to the end ends the movie, and the player's libvlc field is cleared.
        assertNull(ReflectionHelpers.getField(p, "libvlc"));
    }

    /** The audio track, subtitle and aspect-ratio dialogs, and the play and stop logs. */
    @Test
    public void tracksAspectRatioAndLogs() throws Exception {
        list(3);
        ActivityController<VlcNewMoviesPlayerActivity> player = open(0);
        VlcNewMoviesPlayerActivity p = player.get();
        // The portal logs each play as the MAC, "play", the video id and the stream URL.
        waitUntil(() -> server.portal().logs().contains(MAC + " play 201 " + server.base() + "/media/movie-201.mp4"), 5);
        p.findViewById(R.id.movie_audiotrack).performClick();
        // Each track list starts with "Disable", and the portal's tracks follow.
        assertEquals("Disable|en|fr", rows(dialogList()));
        dialogList().performItemClick(null, 2, 2);
        // Choosing row 2 selects audio track 2, and the dialog closes.
        assertEquals(2, vlc(p).getAudioTrack());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        p.findViewById(R.id.movie_subtitle).performClick();
        assertEquals("Disable|en|ar", rows(dialogList()));
        dialogList().performItemClick(null, 1, 1);
        assertEquals(1, vlc(p).getSpuTrack());
        p.findViewById(R.id.movie_zoom).performClick();
        assertEquals("16:9|16:10|4:3|5:4", rows(dialogList()));
        player.pause();
        // Pausing the activity makes the player log a stop line for this MAC.
        waitUntil(() -> server.portal().logs().contains(MAC + " stop  "), 5);
    }

    /** An episode played in place: each player left is released, and coming back plays the episode. */
    @Test
    public void inPlaceEpisodeReleasesThePlayerLeftAndComesBack() throws Exception {
        list(3);
        ActivityController<VlcNewMoviesPlayerActivity> player = open(1);
        VlcNewMoviesPlayerActivity p = player.get();
        MediaPlayer movie = vlc(p);
        // Tuning in place must release the current media player before building one for the
        // episode.
        p.asyncTune(server.base() + "/media/episode-2.mp4");
        assertTrue(movie.isReleased());
        // 3000000 ms is the episode's length, which tells the new media apart from the movie.
        waitUntil(() -> vlc(p).getLength() == 3000000, 10);
        MediaPlayer episode = vlc(p);
        player.pause().stop();
        // Stopping the activity releases the episode's player too.
        assertTrue(episode.isReleased());
        player.restart().resume();
        waitUntil(() -> vlc(p) != null && vlc(p).getLength() > 0, 10);
        // Coming back rebuilds the player on the episode rather than on the movie from the intent.
        assertEquals(3000000, vlc(p).getLength());
    }

    /** A movie whose file the media server lacks: the player says so and plays nothing. */
    @Test
    public void missingStreamIsOffline() throws Exception {
        synchronized (server.portal()) {
            // Points the Drama list's second movie, Salt and Stone, at a file that the media
            // server does not serve.
            server.portal().data().getJSONArray("movies").getJSONObject(2).put("file", "missing.mp4");
        }
        MoviesOneSingleActivity a = list(3);
        a.moviesList.performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10);
        VlcNewMoviesPlayerActivity p = Robolectric.buildActivity(VlcNewMoviesPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> "This stream is currently offline. It will be back soon.".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertFalse(vlc(p).isPlaying());
        // A length of -1 means no media ever loaded.
        assertEquals(-1, vlc(p).getLength());
    }
}
