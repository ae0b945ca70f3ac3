/*
 * Shows two checkboxes as a yes/no pair for one option, stored as a string under
 * "currentbootornot" in the private preferences file "setautobootoption". onCreateView checks
 * whichever box matches the stored value, then attaches click listeners that write "setyes" or
 * "setno" and uncheck the other box. The preferences file is the only state the two listeners
 * share. Each click rewrites it before changing the boxes, so the screen and the stored value
 * agree after every click.
 */
package com.rallerel.lawahdtvhop;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

public class FragmentAutoBootUp extends Fragment {

    DisplayMetrics metrics;
    boolean tabletSize;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public FragmentAutoBootUp() {

    }

    /**
     * Puts both strings in the argument Bundle, which the system keeps when it recreates the
     * fragment; onCreate reads them back into mParam1 and mParam2.
     */
    public static FragmentAutoBootUp newInstance(String param1, String param2) {
        FragmentAutoBootUp fragment = new FragmentAutoBootUp();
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

       // tabletSize comes from a resource boolean. metrics is filled from the default display so
       // that its densityDpi can go to HomeActivity.isItSmartTv along with the UI mode service.
       tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        View view = null;

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // All three branches inflate fragment_auto_boot_up, so the device check does not change
        // which view is built.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_auto_boot_up, container, false);
        } else if (tabletSize) {
            view = inflater.inflate(R.layout.fragment_auto_boot_up, container, false);

        } else {

            view = inflater.inflate(R.layout.fragment_auto_boot_up, container, false);

        }

        // A failure below, such as a missing checkbox id making findViewById return null, is
        // printed. The view is still returned, possibly without listeners or an initial check
        // state.
        try {

            final CheckBox p1Box = view.findViewById(R.id.p1_checkbox);
            final CheckBox p2Box = view.findViewById(R.id.p2_checkbox);


            SharedPreferences bootappupsharePref = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            // The default is an empty string, so with nothing stored, or with any value other than
            // "setyes" or "setno", both boxes start unchecked.
            String selectedmedia = bootappupsharePref.getString("currentbootornot", "");
            if (selectedmedia.equals("setyes")) {
                p1Box.setChecked(true);
            }
            if (selectedmedia.equals("setno")) {
                p2Box.setChecked(true);
            }


            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    SharedPreferences bootappupsharePref = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = bootappupsharePref.edit();
                    editor.putString("currentbootornot", "setyes");
                    // commit writes synchronously, so the value is persisted before the boxes are
                    // updated.
                    editor.commit();
                    // A click on the box already checked leaves it checked, as the choice stored.
                    p1Box.setChecked(true);


                    // Unchecking the other box keeps at most one of the pair checked, like a radio
                    // group.
                    if (p2Box.isChecked()) {


                        p2Box.setChecked(false);


                    }
                }
            });


            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences bootappupsharePref = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = bootappupsharePref.edit();
                    editor.putString("currentbootornot", "setno");
                    editor.commit();
                    p2Box.setChecked(true);


                    if (p1Box.isChecked()) {


                        p1Box.setChecked(false);


                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }


}
