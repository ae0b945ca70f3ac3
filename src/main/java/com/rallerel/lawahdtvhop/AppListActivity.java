package com.rallerel.lawahdtvhop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts AppListFragment under the "myapps1" title that the fragment fills in.
 */
public class AppListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.app_list_area, new AppListFragment()).commit();
        }
    }
}
