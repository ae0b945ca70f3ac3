package com.rallerel.lawahdtvhop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAppsTest {
    static final String MAC = "00:1A:79:00:00:01";
    Application app;

    @Before
    public void box() {
        app = RuntimeEnvironment.getApplication();
        // Set before any activity starts, so screens that show the MAC, such as the expired
        // dialog, read this value.
        StartProgram.setBoxMac(app, MAC);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens SettingActivity as Launcher's and HomeActivity's tiles do. */
    SettingActivity openSettings() {
        // A fresh build each time, so a reopened screen shows what was stored rather than what the
        // old one held.
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    static Fragment page(Activity settings, int position) {
        ListView list = settings.findViewById(R.id.settings_list);
        // Clicking a row swaps the page fragment; one second of idling lets that run before the
        // fragment is looked up.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((SettingActivity) settings).getSupportFragmentManager().findFragmentById(R.id.settings_fragment_area);
    }

    @Test
    public void settingsFromHomeScreenListsPagesAndDpadLeftGivesListFocus() throws Exception {
        // Started per test, since this class has no class-wide server; ProgramDriver retries once
        // a second for about a minute while another run holds the port.
        StandInServer server = ProgramDriver.startServer();
        try {
            ProgramDriver driver = new ProgramDriver(false);
            driver.start(MainActivity.class, new Intent(app, MainActivity.class));
            Activity home = driver.runUntilShown(Launcher.class, Duration.ofSeconds(90));
            home.findViewById(R.id.sett_layout).performClick();
            Activity settings = driver.runUntilShown(SettingActivity.class, Duration.ofSeconds(5));
            ListView list = settings.findViewById(R.id.settings_list);
            // Three pages, matching the auto boot-up, background and main-screen fragments checked
            // below.
            assertEquals(3, list.getCount());
            assertEquals("Change Background", list.getItemAtPosition(1));
            assertTrue(list.hasFocus());
            assertTrue(page(settings, 0) instanceof FragmentAutoBootUp);

            assertTrue(page(settings, 1) instanceof FragmentChangeBackground);
            View tile = settings.findViewById(R.id.bg_main5);
            assertTrue(tile.requestFocus());
            // Only a key-down is sent. DPAD_LEFT from a page tile moves focus to the list and
            // makes the tile unfocusable for a moment; it becomes focusable again after one second
            // of idling.
            settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            assertTrue(list.hasFocus());
            assertFalse(tile.isFocusable());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(tile.isFocusable());

            assertTrue(page(settings, 2) instanceof FragmentChangeMainScreen);
            assertTrue(settings.findViewById(R.id.p1_checkbox).requestFocus());
            // On the main-screen page the same key also returns focus to the list.
            settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            assertTrue(list.hasFocus());
        } finally {
            server.stop();
        }
    }

    @Test
    public void autoBootUpShowsAndStoresTheChoice() {
        // MainActivity's first start stores "setyes"
        app.getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).edit().putString("currentbootornot", "setyes").commit();
        Activity settings = openSettings();
        CheckBox yes = settings.findViewById(R.id.p1_checkbox);
        CheckBox no = settings.findViewById(R.id.p2_checkbox);
        assertTrue(yes.isChecked());
        assertFalse(no.isChecked());
        // Checking no writes setno and unchecks yes, so the two boxes act as one choice; a
        // reopened screen shows the stored value.
        no.performClick();
        assertEquals("setno", app.getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).getString("currentbootornot", ""));
        assertFalse(yes.isChecked());
        settings = openSettings();
        assertTrue(((CheckBox) settings.findViewById(R.id.p2_checkbox)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.p1_checkbox)).isChecked());
    }

    @Test
    public void wallpaperChosenInSettingsShowsOnTheHomeScreen() throws Exception {
        StandInServer server = ProgramDriver.startServer();
        try {
            ProgramDriver driver = new ProgramDriver(false);
            // Started as the home app, it first shows WebViewActivity and then returns to
            // HomeActivity, which runs five more seconds before its background is compared.
            HomeActivity home = driver.start(HomeActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClass(app, HomeActivity.class));
            driver.runUntilShown(WebViewActivity.class, Duration.ofSeconds(40));
            driver.runUntil(a -> a == home, Duration.ofSeconds(20));
            driver.run(Duration.ofSeconds(5));
            View back = home.findViewById(R.id.top_relative_layout);
            Bitmap chosen = BitmapFactory.decodeResource(home.getResources(), R.drawable.back116);
            // back111 is the background before any choice is made.
            assertTrue(shows(back, BitmapFactory.decodeResource(home.getResources(), R.drawable.back111)));
            home.findViewById(R.id.settings_layout).performClick();
            Activity settings = driver.runUntilShown(SettingActivity.class, Duration.ofSeconds(5));
            page(settings, 1);
            assertTrue(settings.findViewById(R.id.bg_main12).isShown());
            // Clicking tile bg_main6 stores back116 under the settings background key and shows a
            // toast.
            settings.findViewById(R.id.bg_main6).performClick();
            assertEquals("back116", app.getSharedPreferences(SettingActivity.sharedPrefName, Context.MODE_PRIVATE)
                    .getString(SettingActivity.sharedPrefBackGround, ""));
            assertEquals("You have changed the main screen wallpaper.", ShadowToast.getTextOfLatestToast());
            // Back returns to HomeActivity, whose background must change to the chosen bitmap
            // within the wait.
            settings.onBackPressed();
            driver.runUntil(a -> a == home && shows(back, chosen), Duration.ofSeconds(10));
            assertTrue(shows(back, chosen));
        } finally {
            server.stop();
        }
    }

    /**
     * Compares pixels with sameAs, since the screen's drawable holds a different bitmap object
     * from the one decoded here.
     */
    static boolean shows(View view, Bitmap image) {
        return view.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(image);
    }

    @Test
    public void mainScreenStyleIsStoredWithTheRestartToast() {
        Activity settings = openSettings();
        page(settings, 2);
        CheckBox italic = settings.findViewById(R.id.p1_checkbox);
        CheckBox grid = settings.findViewById(R.id.p2_checkbox);
        // Checking grid after italic leaves only grid checked and stores stbmainscreengrid, with a
        // toast asking for a restart.
        italic.performClick();
        grid.performClick();
        assertEquals("stbmainscreengrid", app.getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE).getString("stbmainscreen", ""));
        assertEquals("Please Restart Your Application To Apply Changes. ", ShadowToast.getTextOfLatestToast());
        assertFalse(italic.isChecked());
        settings = openSettings();
        page(settings, 2);
        assertTrue(((CheckBox) settings.findViewById(R.id.p2_checkbox)).isChecked());
    }

    @Test
    public void appListShowsInstalledLauncherAppsAndAClickStartsOne() {
        ComponentName player = ProgramDriver.install("org.example.player", "Example Player");
        // Gives the installed package an icon, so the tile's logo view has a drawable to show.
        shadowOf(app.getPackageManager()).setApplicationIcon(player.getPackageName(), new ColorDrawable(0xff2266aa));

        // as Launcher's and HomeActivity's Apps tiles open it
        Activity apps = Robolectric.buildActivity(AppListActivity.class, new Intent(app, AppListActivity.class)).setup().get();
        assertEquals("SYSTEM APPS", ((TextView) apps.findViewById(R.id.myapps1)).getText().toString());
        GridView grid = apps.findViewById(R.id.apps_grid_id);
        int position = -1;
        // Builds every tile through the adapter to find the installed app by its label and check
        // that its logo has a drawable.
        for (int i = 0; i < grid.getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if ("Example Player".equals(((TextView) tile.findViewById(R.id.app_name)).getText().toString())) {
                position = i;
                assertNotNull(((ImageView) tile.findViewById(R.id.app_logo)).getDrawable());
            }
        }
        assertTrue(position >= 0);
        grid.performItemClick(null, position, position);
        // The click starts the app's launcher activity, which Robolectric records as a started
        // intent.
        Intent started = shadowOf(apps).getNextStartedActivity();
        assertEquals(player, started.getComponent());
    }

    @Test
    public void accountExpiredShowsMacSwallowsBackAndHomeAndMenuOpensSettings() {
        // Built without an intent; the dialog is showing once setup completes.
        Activity expired = Robolectric.buildActivity(AccountExpireActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(ProgramDriver.texts(dialog.getWindow().getDecorView()).contains("Mac ID: " + MAC));
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        // press returns true when the activity takes the key: Back and Home are swallowed and the
        // activity stays open, while Menu starts SettingActivity.
        assertTrue(ProgramDriver.press(expired, KeyEvent.KEYCODE_BACK));
        assertTrue(ProgramDriver.press(expired, KeyEvent.KEYCODE_HOME));
        assertFalse(expired.isFinishing());
        ProgramDriver.press(expired, KeyEvent.KEYCODE_MENU);
        assertEquals(SettingActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
