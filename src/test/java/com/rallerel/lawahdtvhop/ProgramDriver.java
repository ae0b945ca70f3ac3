package com.rallerel.lawahdtvhop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.lawahdtvhop.Models.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInServer;

/**
 * Runs the program under Robolectric the way a box runs it: it starts an activity, follows the
 * activities that the program starts (handing results back to the caller), and advances the main
 * looper in bounded steps while the network threads answer.
 */
public class ProgramDriver {
    private static final String PACKAGE = "com.rallerel.lawahdtvhop";
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> launches = new LinkedList<>();
    /** The intents the program started outside the app, in order. */
    public final List<Intent> left = new ArrayList<>();
    private final boolean print;
    private String shown;

    public ProgramDriver(boolean print) {
        this.print = print;
    }

    public <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        stack.push(activity);
        launches.push(null);
        return activity;
    }

    public Activity top() {
        return stack.peek();
    }

    /** Advances until the top activity matches or the limit of simulated time has passed. */
    public Activity runUntil(Predicate<Activity> done, Duration limit) {
        long steps = limit.toMillis() / 250;
        for (long i = 0; i < steps && !stack.isEmpty(); i++) {
            step();
            if (done.test(top())) {
                break;
            }
        }
        show();
        return top();
    }

    public Activity runUntilShown(Class<? extends Activity> activityClass, Duration limit) {
        return runUntil(a -> activityClass.isInstance(a), limit);
    }

    public void run(Duration time) {
        runUntil(a -> false, time);
    }

    private void step() {
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Activity top = top();
        ShadowActivity shadow = shadowOf(top);
        // Robolectric logs every start in both lists (a plain start with request code -1): take it once
        Intent next = shadow.getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent == next) {
            shadow.getNextStartedActivityForResult();
        }
        if (forResult != null && (forResult.intent != next || forResult.requestCode < 0)) {
            forResult = null;
        }
        if (next != null) {
            launch(next, forResult);
        } else if (top.isFinishing()) {
            finish(top);
        }
        show();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, ShadowActivity.IntentForResult forResult) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null || !name.startsWith(PACKAGE)) {
            say("(leaves the app: " + intent + ")");
            left.add(intent);
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            stack.push(Robolectric.buildActivity(cls, intent).setup().get());
            launches.push(forResult);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(Activity finished) {
        stack.pop();
        ShadowActivity.IntentForResult forResult = launches.pop();
        Activity caller = stack.peek();
        if (caller != null && forResult != null && !caller.isFinishing()) {
            ShadowActivity shadow = shadowOf(finished);
            shadowOf(caller).receiveResult(forResult.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** Prints what the top screen and its latest dialog show, when that changes. */
    private void show() {
        if (!print || stack.isEmpty()) {
            return;
        }
        String screen = "== " + top().getClass().getSimpleName() + ": " + texts(top().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen += "\n   dialog: " + texts(dialog.getWindow().getDecorView());
        }
        if (!screen.equals(shown)) {
            shown = screen;
            say(screen);
        }
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Starts the stand-in server on its port, waiting while another test run still holds it. */
    public static StandInServer startServer() throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return StandInServer.start(StandInServer.PORT);
            } catch (IllegalStateException e) {
                if (i == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** The portal session as MainActivity runs it: the box's server, then StalkerClient until it ends. */
    public static void connect(Context context, Server box) throws InterruptedException {
        StalkerProtocol.setAjaxLoader("/stalker_portal/server/load.php");
        StalkerThread.setServer(box);
        StalkerClient client = new StalkerClient(context, connecting -> { });
        client.start();
        client.join(20000);
    }

    public static void connect(Context context, String mac) throws InterruptedException {
        connect(context, new Server(1, Constants.SERVER + "/stalker_portal/c/", mac));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What a dialog shows, or "" when it is not showing. */
    public static String shown(Dialog d) {
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** Presses and releases a key; true when the press or the release was taken. */
    public static boolean press(Activity a, int keyCode) {
        boolean down = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)) | down;
    }

    /** An app on the box with a launcher activity, as the package manager lists it. */
    public static ComponentName install(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        return main;
    }

    private void say(String line) {
        System.out.println(line);
    }
}
