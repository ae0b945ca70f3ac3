package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rallerel.lawahdtvhop.Models.Server;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The portal session's branches that no screen test takes: the account's login, a refused token. */
@RunWith(RobolectricTestRunner.class)
public class PortalSessionTest {
    static final String PORTAL = Constants.SERVER + "/stalker_portal/c/";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ProgramDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void inactiveAccountLogsInWithItsCredentials() throws Exception {
        // Status -1 and an empty channel list are set first, so the checks below pass only if this
        // session sets them.
        Constants.stalkerProtocolStatus = -1;
        ChannelManager1.clearAll();
        Server box = new Server(1, PORTAL, "00:1A:79:00:00:03");
        box.username = "box3";
        box.password = "box3pass";
        ProgramDriver.connect(RuntimeEnvironment.getApplication(), box);
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(0, Constants.stalkerProtocolStatus);
        assertFalse(ChannelManager1.getAllChannels().isEmpty());
    }

    @Test
    public void wrongTokenGetsNoLinkAndError403() throws Exception {
        ProgramDriver.connect(RuntimeEnvironment.getApplication(), "00:1A:79:00:00:01");
        String mac = StalkerThread.getMac(), host = StalkerThread.getHost();
        VodCategory all = StalkerProtocol.getVodCategories(mac, host, StalkerThread.getAuth()).get(0);
        VodChannel movie = StalkerProtocol.getMoviesOfCat(mac, host, StalkerThread.getAuth(), all, 1, 3).get(0);
        // The movie is fetched with the session's valid token; only this call uses a wrong one,
        // which yields an empty URL and leaves the refusal in getLastError.
        assertEquals("", StalkerProtocol.createVodTmpUrl(mac, host, "WRONGTOKEN", movie.streamUrl(), "", ""));
        assertEquals(403, StalkerProtocol.getLastError());
    }
}
