package com.rallerel.lawahdtvhop.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallerel.lawahdtvhop.VodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

/**
 * Portal movie favourites, one list per connected server.
 */
@RunWith(RobolectricTestRunner.class)
public class FavMoviesDBTest {
    private static final String SERVER_A = "http://127.0.0.1:18080/stalker_portal/c/";
    private static final String SERVER_B = "http://127.0.0.2/c/";

    private VodChannel movie(int id, String name) {
        VodChannel channel = new VodChannel();
        channel.id = id;
        channel.name = name;
        channel.streamUrl = "ffmpeg http://127.0.0.1:18080/media/" + id + ".mp4";
        return channel;
    }

    @Test
    public void favouriteBelongsToItsServerAndComesBackPlayable() {
        FavMoviesDB db = new FavMoviesDB(RuntimeEnvironment.getApplication());
        db.insertCatData(movie(5, "Film"), SERVER_A);
        assertTrue(db.checkAlreadyExist(5, SERVER_A));
        assertFalse(db.checkAlreadyExist(5, SERVER_B));
        Vector<VodChannel> favs = db.getFavChannelsData(SERVER_A);
        assertEquals(1, favs.size());
        assertEquals("ffmpeg http://127.0.0.1:18080/media/5.mp4", favs.get(0).streamUrl);
        assertTrue(favs.get(0).useTmpLink);
    }

    @Test
    public void removingATitleDropsEveryCopyOfIt() {
        FavMoviesDB db = new FavMoviesDB(RuntimeEnvironment.getApplication());
        db.insertCatData(movie(5, "Film"), SERVER_A);
        db.insertCatData(movie(5, "Film"), SERVER_A);
        db.insertCatData(movie(6, "Other"), SERVER_A);
        db.deleteFavChannel(movie(5, "Film"), SERVER_A);
        assertFalse(db.checkAlreadyExist(5, SERVER_A));
        assertEquals(1, db.getFavChannelsData(SERVER_A).size());
    }
}
