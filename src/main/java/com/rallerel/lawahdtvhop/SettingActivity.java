package com.rallerel.lawahdtvhop;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The settings screen: a list of the settings pages on the left and the chosen page's fragment
 * beside it. The fragments hand focus back to the list through setListViewFocus().
 */
public class SettingActivity extends AppCompatActivity {

    // Preferences file and key of the home screen wallpaper (a drawable name such as "back111").
    public static final String sharedPrefName = "BackgroundPreferences";
    public static final String sharedPrefBackGround = "mainbackground";

    ListView settingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        settingsList = findViewById(R.id.settings_list);
        settingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.settings_pages)));
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });

        if (savedInstanceState == null) {
            showPage(0);
        }
        setListViewFocus();
    }

    /**
     * 0 auto boot-up, 1 wallpaper, 2 main screen style.
     */
    void showPage(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new FragmentAutoBootUp();
        } else if (position == 1) {
            fragment = new FragmentChangeBackground();
        } else {
            fragment = new FragmentChangeMainScreen();
        }
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_fragment_area, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListViewFocus() {
        settingsList.requestFocus();
    }
}
