package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.Models.LiveChannels;
import com.rallerel.lawahdtvhop.Models.Server;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    static final String MAC = "00:1A:79:00:00:01";
    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.PORT);
            } catch (IllegalStateException e) {
                if (i == 60) throw e;
                Thread.sleep(1000);
            }
        }
        app = RuntimeEnvironment.getApplication();
        StartProgram.setBoxMac(app, MAC);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XExoPlayerM3UActivity.fav = null;
        // a TV box has no touch screen: its windows are never in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Connects as MainActivity does, then opens the live screen with the Launcher's intent. */
    XExoPlayerM3UActivity openLiveTv(ProgramDriver driver) throws Exception {
        StalkerProtocol.setAjaxLoader("/stalker_portal/server/load.php");
        StalkerThread.setServer(new Server(1, Constants.SERVER + "/stalker_portal/c/", MAC));
        final boolean[] done = {false};
        StalkerClient client = new StalkerClient(app, connecting -> done[0] = !connecting);
        client.start();
        client.join(20000);
        Intent intent = new Intent(app, XExoPlayerM3UActivity.class).putExtra("lastPlay", "");
        XExoPlayerM3UActivity tv = driver.start(XExoPlayerM3UActivity.class, intent);
        return tv;
    }

    @Test
    public void debug() throws Exception {
        ProgramDriver driver = new ProgramDriver(true);
        XExoPlayerM3UActivity tv = openLiveTv(driver);
        System.out.println("focusable " + tv.catsList.isFocusable() + " shown " + tv.catsList.isShown() + " touch " + tv.catsList.isInTouchMode() + " focus " + tv.getCurrentFocus() + " wf " + tv.hasWindowFocus());
        System.out.println("rf " + tv.catsList.requestFocus() + " focus " + tv.getCurrentFocus() + " isf " + tv.catsList.isFocused() + " decor " + tv.getWindow().getDecorView().findFocus() + " parent " + tv.catsList.getParent() + " root " + tv.catsList.getRootView() + " decor " + tv.getWindow().getDecorView());
 for (int i = 0; i < 5; i++) {       driver.run(Duration.ofMillis(500));
        System.out.println("sel " + tv.catsList.getSelectedItemPosition() + " cnt " + tv.catsList.getCount() + " touch " + tv.catsList.isInTouchMode() + " focus " + tv.getWindow().getDecorView().findFocus());}
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        driver.run(Duration.ofSeconds(2));
        System.out.println("sel " + tv.catsList.getSelectedItemPosition() + " chans " + tv.chanList.getCount());
    }

    @Test
    public void tvTileOpensLiveTvAndPlaysFirstChannel() {
        ProgramDriver driver = new ProgramDriver(true);
        driver.start(MainActivity.class, new Intent(app, MainActivity.class));
        Launcher launcher = (Launcher) driver.runUntilShown(Launcher.class, Duration.ofSeconds(90));
        launcher.findViewById(R.id.tv_layout).performClick();
        XExoPlayerM3UActivity tv = (XExoPlayerM3UActivity) driver.runUntilShown(XExoPlayerM3UActivity.class, Duration.ofSeconds(5));
        System.out.println("finishing " + tv.isFinishing() + " touch " + tv.catsList.isInTouchMode() + " sel " + tv.catsList.getSelectedItemPosition() + " focus " + tv.getCurrentFocus());
        driver.run(Duration.ofSeconds(3));
        System.out.println("cats " + tv.catsList.getCount() + " chans " + tv.chanList.getCount() + " res " + tv.channelResolutionTv.getText() + " playing " + tv.channelFullText.getText());
        System.out.println("prog " + tv.currentChannelProgram.getText() + " next " + tv.channelNextFullProgram.getText() + " " + tv.nextProgDateTime.getText());
    }
}
