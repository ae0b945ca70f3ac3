package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallerel.lawahdtvhop.Models.LiveChannels;
import com.rallerel.lawahdtvhop.Models.SeriesChannel;
import com.rallerel.lawahdtvhop.Models.Server;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Vector;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PortalSessionTest {
    static final String PORTAL = Constants.SERVER + "/stalker_portal/c/";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // other test runs may hold the port for a while
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.PORT);
            } catch (IllegalStateException e) {
                if (i == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        Constants.stalkerProtocolStatus = -1;
        Constants.hasTvSeries = false;
        ChannelManager1.clearAll();
        LiveChannels.m3uNumberMap.clear();
        StalkerProtocol.setAjaxLoader("/stalker_portal/server/load.php");
    }

    /** Connects as MainActivity does (server of the box's MAC, StalkerClient thread) and waits for the end. */
    boolean[] connect(Server box) throws Exception {
        final boolean[] finished = {false};
        StalkerThread.setServer(box);
        StalkerClient client = new StalkerClient(RuntimeEnvironment.getApplication(), new StalkerThreadListener() {
            @Override
            public void setConnecting(boolean connecting) {
                finished[0] = !connecting;
            }
        });
        client.start();
        client.join(20000);
        return finished;
    }

    @Test
    public void activeBoxConnectsAndLoadsLiveChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00:1a:79:00:00:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        String mac = NetworkUtility.getMacAddresses(context)[0];
        assertEquals("00:1A:79:00:00:01", mac);

        assertTrue(connect(new Server(1, PORTAL, mac))[0]);
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(0, Constants.stalkerProtocolStatus);
        assertNotNull(StalkerThread.getAuth());
        assertTrue(Constants.hasTvSeries);
        assertEquals(3, ChannelManager1.liveCategories.size());
        assertEquals(8, ChannelManager1.getAllChannels().size());
        assertEquals(3, ChannelManager1.getNamedCategory("Sports").getChannels().size());
        assertEquals("Sport One", LiveChannels.m3uNumberMap.get("4").getName());
    }

    @Test
    public void expiredAccountIsAnError() throws Exception {
        connect(new Server(1, PORTAL, "00:1A:79:00:00:04"));
        assertEquals(1, Constants.stalkerProtocolStatus);
        assertEquals(1, StalkerProtocol.getLastError());
        assertTrue(ChannelManager1.getAllChannels().isEmpty());
    }

    @Test
    public void inactiveAccountWithoutLoginStaysInactive() throws Exception {
        assertTrue(connect(new Server(1, PORTAL, "00:1A:79:00:00:03"))[0]);
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(2, Constants.stalkerProtocolStatus);
        assertTrue(ChannelManager1.getAllChannels().isEmpty());
    }

    @Test
    public void inactiveAccountLogsInWithItsCredentials() throws Exception {
        Server box = new Server(1, PORTAL, "00:1A:79:00:00:03");
        box.username = "box3";
        box.password = "box3pass";
        connect(box);
        assertEquals(0, StalkerProtocol.getLastError());
        assertEquals(0, Constants.stalkerProtocolStatus);
        assertFalse(ChannelManager1.getAllChannels().isEmpty());
    }

    @Test
    public void unknownMacIsRefused() throws Exception {
        assertTrue(connect(new Server(1, PORTAL, "00:1A:79:00:00:99"))[0]);
        assertEquals(401, StalkerProtocol.getLastError());
        assertEquals(-1, Constants.stalkerProtocolStatus);
        assertNull(StalkerThread.getAuth());
    }

    @Test
    public void vodPagesAndLinks() throws Exception {
        connect(new Server(1, PORTAL, "00:1A:79:00:00:01"));
        String mac = StalkerThread.getMac(), host = StalkerThread.getHost(), auth = StalkerThread.getAuth();
        Vector<VodCategory> cats = StalkerProtocol.getVodCategories(mac, host, auth);
        assertEquals("*", cats.get(0).getId());
        VodCategory all = cats.get(0);
        Vector<VodChannel> movies = StalkerProtocol.getMoviesOfCat(mac, host, auth, all, 1, 3);
        assertEquals(4, movies.size());
        assertEquals(7, all.getTotalItems());
        assertEquals("Letters from Tangier", all.getVodChannels().get(1).channelName());
        assertTrue(StalkerProtocol.createVodTmpUrl(mac, host, auth, movies.get(0).streamUrl(), "", "")
                .endsWith("/media/movie-202.mkv"));

        SeriesChannel bakery = StalkerProtocol.getSeriesOfCat(mac, host, auth, "20", 0).get(0);
        SeriesFile season2 = StalkerProtocol.getSeriesSeasons(mac, host, auth, bakery).get(1);
        assertTrue(StalkerProtocol.createSeriesTmpUrl(mac, host, auth, season2.cmd, season2.series.get(1), "")
                .endsWith("/media/episode-1.mp4"));
        assertEquals("", StalkerProtocol.createVodTmpUrl(mac, host, "WRONGTOKEN", movies.get(0).streamUrl(), "", ""));
        assertEquals(403, StalkerProtocol.getLastError());
    }

    @Test
    public void watchdogMessageUntilConfirmed() throws Exception {
        connect(new Server(1, PORTAL, "00:1A:79:00:00:05"));
        String mac = StalkerThread.getMac(), host = StalkerThread.getHost(), auth = StalkerThread.getAuth();
        StalkerProtocol.getWatchDogInfo(mac, host, auth);
        assertEquals("1", Constants.deviceMessageStatus);
        assertTrue(Constants.deviceMessage.startsWith("Planned maintenance"));
        StalkerProtocol.sendWatchDogInfo(mac, host, auth, Constants.deviceEventId);
        StalkerProtocol.getWatchDogInfo(mac, host, auth);
        assertEquals("0", Constants.deviceMessageStatus);
        assertEquals("", Constants.deviceMessage);
    }
}
