/*
 * Wipes the app's local data and then restarts the app. On creation it paints a background image
 * loaded with no memory or disk caching, and shows a plain colour while loading or if the load
 * fails. Once storage write permission is held, it starts a ten-second progress bar on a worker
 * thread while the data is deleted on the main thread. Deletion covers the cache directory,
 * downloaded .apk files, shared preference files and the top-level entries of the files directory.
 * When the bar reaches 100 the loading indicator hides, and a restart is scheduled through
 * AlarmManager just before the process exits.
 */
package com.rallerel.lawahdtvhop;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public class ClearDataActivity extends AppCompatActivity {

    ProgressBar progressBar;
    /**
     * Progress value from 0 to 100, advanced only by the worker thread in startRunnablePlease.
     */
    int status=0;
    private static final String TAG = "ClearDataActivity";
    private static final int CLEAR_DATA_REQUEST_CODE = 1182;
    RelativeLayout mainBack;

    /**
     * Created while the activity is being built on the main thread, so the runnables posted to it
     * update views on that thread.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_data);

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(R.drawable.cleardata_back )
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBack.setBackgroundColor(
                                    ContextCompat.getColor(ClearDataActivity.this, R.color.colorSettingBackground));
                        }


                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainBack.setBackgroundColor(
                                    ContextCompat.getColor(ClearDataActivity.this, R.color.colorSettingBackground));
                        }
                    });

        } catch (Exception e) {
            // Handles a failure while starting the load, using the same colour that onLoadStarted
            // and onLoadFailed set.
            mainBack.setBackgroundColor(
                    ContextCompat.getColor(ClearDataActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        progressBar = findViewById(R.id.progress_bar);

        // The same three steps run from onRequestPermissionsResult once a grant arrives, so data
        // is cleared only while the permission is held.
        if (hasPermissions()) {
            showLoading();
            startRunnablePlease();
            clearAppDataPlease();

        } else {
            requestClearDataPerms();
        }

    }

    private void  startRunnablePlease() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // One step every 100 ms for 100 steps takes about 10 s. step copies status so
                    // that each posted runnable shows its own value and not one changed later.
                    while (status < 100) {
                        status += 1;
                        final int step = status;
                        // Update the progress bar
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException err) {
                            err.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                progressBar.setProgress(step);
                                // Only the last posted update, step 100, hides the loading view
                                // and starts the restart, so this runs once per thread.
                                if (step == 100) {
                                    cancelLoading();
                                    doApplicationRestartPlease();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void clearAppDataPlease() {

        try {

            // The cache goes first, and deleteCache swallows its errors, so the later steps still
            // run.
            deleteCache(this);

            //delete downloaded updates first
            try {
                // Only files ending in .apk are removed, from the folder that the downloads use. The
                // folder is created when it does not exist.
                String dir = Utils.downloadFolder(this);
                File d = new File(dir);
                if(!d.exists()){
                    d.mkdirs();
                }else {
                    File[] downloaded = d.listFiles();
                    if (downloaded != null) {
                        for (File f : downloaded) {
                            if (f.getName().endsWith(".apk")) {
                                f.delete();
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }

            //delete preferences
            try {

                // The path is assembled as the data directory plus /data/, the package name and
                // /shared_prefs; each entry directly inside it is deleted.
                File prefsDirPlease = new File(Environment.getDataDirectory() + "/data/" + getPackageName() + "/shared_prefs");
                if (prefsDirPlease != null && prefsDirPlease.listFiles() != null) {

                    for (File f: prefsDirPlease.listFiles()) {
                        f.delete();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only top-level entries are deleted, and File.delete does not remove a directory that
            // still has contents.
            File filesDir = new File(getFilesDir().getAbsolutePath());
            if (filesDir.exists()) {
                File[] files = filesDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Works depth-first: children are deleted before their parent, and the first failure returns
     * false at once, leaving later siblings and the parent in place. A null or missing path
     * returns false, and a plain file is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private boolean hasPermissions() {

        // Passes only if each listed permission is granted to the caller or to this app; the list
        // holds just the storage write permission.
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : PERMISSIONS) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestClearDataPerms() {
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime requests exist from API 23 on; below that nothing is requested and no result
        // callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, CLEAR_DATA_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CLEAR_DATA_REQUEST_CODE:
                // An empty result array, which can come back when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showLoading();
                    startRunnablePlease();
                    clearAppDataPlease();

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The toast shows only while the system still allows asking again; after a
                        // permanent denial the screen stays as it is.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(ClearDataActivity.this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }


    ProgressDialog restartDialog;
    /**
     * Shows a progress message, then after 3000 ms schedules HomeActivity through a PendingIntent
     * that fires 50 ms later, and exits the process, so the fresh start runs on the cleared data.
     */
    public void doApplicationRestartPlease()
    {
        try
        {
            restartDialog = new ProgressDialog(ClearDataActivity.this);
            restartDialog.setMessage("Application Is Going To Restart....");
            restartDialog.setIndeterminate(false);
            restartDialog.setCancelable(true);
            restartDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // To dismiss the dialog
                    if (restartDialog.isShowing()&&restartDialog!=null)
                    {
                        restartDialog.dismiss();
                    }
                    Intent mStartActivity = new Intent(ClearDataActivity.this, HomeActivity.class);
                    int mPendingIntentId = 123456;
                    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code
                    // 123456 before this one is created.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(ClearDataActivity.this, mPendingIntentId,    mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) ClearDataActivity.this.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 50, mPendingIntent);
                    // Ends the whole process at once; the alarm set above is what brings the app
                    // back.
                    System.exit(0);
                }
            }, 3000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Shows the indicator, and cancelLoading hides it with GONE once the bar reaches 100. In both
     * methods, a missing view is caught and printed.
     */
    public void showLoading() {

        try {
            View loading = findViewById(R.id.connecting_indicator_player);
            loading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void cancelLoading() {
        try {
            View loading = findViewById(R.id.connecting_indicator_player);
            loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
