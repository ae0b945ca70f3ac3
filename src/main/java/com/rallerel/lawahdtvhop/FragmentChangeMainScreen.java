/*
 * Offers two checkboxes as a choice between two main-screen values, saved as "stbmainscreenitalic"
 * or "stbmainscreengrid" under "stbmainscreen" in the private preferences file
 * "MainScreenPreferences". onCreateView checks the box that matches the saved value. Its click
 * listeners save a value, check their own box, uncheck the other and ask the user to restart. Its
 * key listeners hand D-pad focus back to SettingActivity's list. The saved string is all this
 * fragment changes.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentChangeMainScreen extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    public FragmentChangeMainScreen() {
        // Required empty public constructor
    }


    /**
     * Both strings travel in the argument Bundle, which survives recreation of the fragment, and
     * onCreate copies them into mParam1 and mParam2.
     */
    public static FragmentChangeMainScreen newInstance(String param1, String param2) {
        FragmentChangeMainScreen fragment = new FragmentChangeMainScreen();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_change_main_screen, container, false);


        try {
            final CheckBox p1Box = view.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = view.findViewById(R.id.p2_checkbox);
            // On the first box, D-pad left or up on key down sends focus to SettingActivity's
            // list. Returning false still lets the box handle the key itself.
            p1Box.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).setListViewFocus();
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).setListViewFocus();
                    }
                    return false;
                }
            });

            // The second box reacts only to D-pad up, so a left press on it is left to the default
            // focus search.
            p2Box.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) getActivity()).setListViewFocus();
                    }
                    return false;
                }
            });


            SharedPreferences mainscreenPreferences = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);


            // The default is an empty string, so with no saved value, or with any other string,
            // neither box starts checked.
            String selectedMainScreen = mainscreenPreferences.getString("stbmainscreen", "");

            if (selectedMainScreen.equals("stbmainscreenitalic")) {
                p1Box.setChecked(true);
            }
            if (selectedMainScreen.equals("stbmainscreengrid")) {
                p2Box.setChecked(true);
            }


            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("stbmainscreen", "stbmainscreenitalic");
                    // commit is synchronous, so the choice is stored before the toast appears and
                    // before the other box is unchecked.
                    editor.commit();
                    // A click on the box already checked leaves it checked, as the choice stored.
                    p1Box.setChecked(true);

                    // The long toast appears on every click, even when the chosen box was already
                    // the saved one.
                    Toast.makeText(getActivity(), "Please Restart Your Application To Apply Changes. ", Toast.LENGTH_LONG).show();
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });


            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences sharedPref = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("stbmainscreen", "stbmainscreengrid");
                    editor.commit();
                    p2Box.setChecked(true);

                    Toast.makeText(getActivity(), "Please Restart Your Application To Apply Changes. ", Toast.LENGTH_LONG).show();

                    // Unchecking the first box keeps the pair exclusive, so after any click
                    // exactly one box is checked.
                    if (p1Box.isChecked()) {
                        p1Box.setChecked(false);
                    }
                }
            });


        } catch (Exception e) {
            // A failure here, such as a missing checkbox id, is printed and the inflated view is
            // still returned. The listeners run later and are outside this try.
            e.printStackTrace();
        }
        return view;
    }

}
