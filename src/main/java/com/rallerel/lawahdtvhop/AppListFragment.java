package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Grid of every launchable app on the device. Clicking a tile starts that app.
 */
public class AppListFragment extends Fragment {

    // List of all apps
    private List<ResolveInfo> allApps;

    // Main list adapter
    AppsAdapter appsAdapter;

    // Grid view to hold apps
    GridView gridView;

    // Logcat Tag
    private static final String TAG = "AppListFragment";

    View currentContext ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainFragment = inflater.inflate(R.layout.system_apps_grid,container,false);

        try {
            // This title view belongs to the host activity's layout, not to this fragment. If the
            // view or the font asset is missing, the grid still loads.
            TextView textView =getActivity().findViewById(R.id.myapps1);
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                    "santor.otf");
            textView.setTypeface(typeface);
            textView.setText("SYSTEM APPS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loadApps must run before the adapter is created, because getCount and getView read
        // allApps.
        currentContext = mainFragment;

        // Load all the Apps from the device and store it in allApps list
        loadApps();

        // Find the grid view
        gridView = mainFragment.findViewById(R.id.apps_grid_id);

        // Create an adapter for the grid
        appsAdapter = new AppsAdapter(mainFragment.getContext());

        // Assign the adapter to the GridView
        gridView.setAdapter(appsAdapter);

        // Grid view item clicked
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the info of clicked app
                ResolveInfo info = allApps.get(position);
                // getLaunchIntentForPackage returns null for a package with no launch activity.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                startActivityForResult(intent,9800);
            }
        });

        // The grid takes focus so a remote's D-pad can move through it immediately.
        gridView.requestFocus();

        return mainFragment;
    }

    /**
     * Removes only the first entry whose package matches, ignoring case. The adapter is not
     * notified here.
     */
    private void removeApp(String pkg) {
        for (int i=0;i<allApps.size();i++) {
            if (allApps.get(i).activityInfo.packageName.equalsIgnoreCase(pkg)) {
                allApps.remove(i);
                break;
            }
        }
    }

    /**
     * One entry is listed per MAIN/LAUNCHER activity, so an app with two launcher activities
     * appears twice.
     */
    private void loadApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        allApps = getActivity().getPackageManager().queryIntentActivities(intent, 0);
    }


    // Adapter class to load menu items
    public class AppsAdapter extends BaseAdapter  {

        private LayoutInflater inflater;
        private Context context;

        public AppsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allApps.size();
        }

        @Override
        public Object getItem(int i) {
            return allApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids shift whenever allApps changes.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused, and a new one is inflated only when none is given.
            if (convertView == null) {
                // inflate the layout
                convertView = inflater.inflate(R.layout.apps_grid_item, null);
            }

            // The icon and label come from the listed entry's ApplicationInfo, so a row shows its
            // own app even when the package is gone since loading, never what a recycled view showed.
            try {

                ImageView img = convertView.findViewById(R.id.app_logo);
                TextView txt = convertView.findViewById(R.id.app_name);

                img.setImageDrawable(context.getPackageManager().getApplicationIcon(allApps.get(position).activityInfo.applicationInfo));
                img.setContentDescription(allApps.get(position).activityInfo.packageName);
                txt.setText(context.getPackageManager().getApplicationLabel(allApps.get(position).activityInfo.applicationInfo));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }
}
