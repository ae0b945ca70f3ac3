package com.rallerel.lawahdtvhop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the program: the stand-in server, then MainActivity on a box whose MAC the portal knows
 * (-Dmac=... picks another), with storage allowed as a user would. Prints what each screen shows
 * until the home screen has been up for a while (-Dhome=true starts the second home, HomeActivity,
 * instead). Run it with: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            setBoxMac(app, System.getProperty("mac", "00:1A:79:00:00:01"));
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ProgramDriver driver = new ProgramDriver(true);
            if (Boolean.getBoolean("home")) {
                // the second home, as the home button starts it; it connects by itself
                driver.start(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, HomeActivity.class));
                driver.runUntil(a -> Constants.hasTvSeries, Duration.ofSeconds(90));
            } else {
                driver.start(MainActivity.class, new Intent(app, MainActivity.class));
                driver.runUntilShown(Launcher.class, Duration.ofSeconds(90));
            }
            driver.run(Duration.ofSeconds(Long.getLong("seconds", 10)));
        } finally {
            server.stop();
        }
    }

    /** The box's Wi-Fi MAC, the first one the app reads. */
    static void setBoxMac(Context context, String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
