/*
 * Lets the user pick one of twelve thumbnails for the main screen wallpaper and saves the chosen
 * drawable's name as a string in SettingActivity's shared preferences. onCreateView binds the
 * twelve ImageViews and loads a downscaled preview of each drawable with Glide. It routes every
 * click to onClick, which maps the view id to a name and passes that name to setBackInMemory. The
 * first, fifth and ninth thumbnails also listen for D-pad left, which hands focus back to
 * SettingActivity's list. To do that, all thumbnails are made unfocusable, the list is focused,
 * and the thumbnails become focusable again after a 500 ms delay.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FragmentChangeBackground extends Fragment implements View.OnClickListener {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each thumbnail's drawable in onCreateView and its stored name in onClick must stay paired.
     * For example, bg5 shows R.drawable.back15 and stores "back15", while bg6 shows back116 and
     * stores "back116".
     */
    ImageView bg1, bg2, bg3, bg4, bg5, bg6, bg7, bg8, bg9, bg10, bg11, bg12;

    private String mParam1;
    private String mParam2;

    public FragmentChangeBackground() {

    }

    /**
     * The two strings go into the argument Bundle, which survives recreation of the fragment, and
     * onCreate copies them into mParam1 and mParam2.
     */
    public static FragmentChangeBackground newInstance(String param1, String param2) {
        FragmentChangeBackground fragment = new FragmentChangeBackground();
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
        final View view = inflater.inflate(R.layout.fragment_change_background, container, false);

        bg1 = view.findViewById(R.id.bg_main1);
        bg2 = view.findViewById(R.id.bg_main2);
        bg3 = view.findViewById(R.id.bg_main3);
        bg4 = view.findViewById(R.id.bg_main4);
        bg5 = view.findViewById(R.id.bg_main5);
        bg6 = view.findViewById(R.id.bg_main6);
        bg7 = view.findViewById(R.id.bg_main7);
        bg8 = view.findViewById(R.id.bg_main8);
        bg9 = view.findViewById(R.id.bg_main9);
        bg10 = view.findViewById(R.id.bg_main10);
        bg11 = view.findViewById(R.id.bg_main11);
        bg12 = view.findViewById(R.id.bg_main12);

        // enableFocusAndClickable posts its change rather than applying it at once, so its calls
        // run 500 ms after the view is created.
        enableFocusAndClickable();
        bg1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down half of a D-pad left press is acted on, so one press calls
                // setListViewFocus once and not again on key up.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The thumbnails are made unfocusable first so that none can take focus back
                    // while SettingActivity moves it to its list. The delayed re-enable then makes
                    // them reachable again.
                    disableFocusAndClickable();
                    ((SettingActivity) getActivity()).setListViewFocus();
                    enableFocusAndClickable();
                }
                // Returning false leaves the event unconsumed, so the view's normal key handling
                // still runs afterwards.
                return false;
            }
        });
        // bg5 and bg9 repeat bg1's D-pad left handling; the other nine thumbnails have no key
        // listener.
        bg5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    disableFocusAndClickable();
                    ((SettingActivity) getActivity()).setListViewFocus();
                    enableFocusAndClickable();
                }
                return false;
            }
        });

        bg9.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    disableFocusAndClickable();
                    ((SettingActivity) getActivity()).setListViewFocus();
                    enableFocusAndClickable();
                }
                return false;
            }
        });


        // One shared listener, this fragment's onClick, handles all twelve thumbnails by view id.
        bg1.setOnClickListener(this);
        bg2.setOnClickListener(this);
        bg3.setOnClickListener(this);
        bg4.setOnClickListener(this);
        bg5.setOnClickListener(this);
        bg6.setOnClickListener(this);
        bg7.setOnClickListener(this);
        bg8.setOnClickListener(this);
        bg9.setOnClickListener(this);
        bg10.setOnClickListener(this);
        bg11.setOnClickListener(this);
        bg12.setOnClickListener(this);

        // Any failure while starting the twelve loads is printed, and the view is returned with
        // whatever previews were already requested.
        try {

            // override(300, 169) asks Glide for a 300 by 169 pixel image, about 16:9 since 300 × 9
            // / 16 = 168.75. With the memory cache skipped and disk caching off, each preview is
            // decoded from its resource every time this view is built.
            Glide.with(getActivity())
                    .load(R.drawable.back111)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg1);


            Glide.with(getActivity())
                    .load(R.drawable.back112)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg2);


            Glide.with(getActivity())
                    .load(R.drawable.back113)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg3);


            Glide.with(getActivity())
                    .load(R.drawable.back114)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg4);


            Glide.with(getActivity())
                    .load(R.drawable.back15)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg5);


            Glide.with(getActivity())
                    .load(R.drawable.back116)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg6);


            Glide.with(getActivity())
                    .load(R.drawable.back117)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg7);

            Glide.with(getActivity())
                    .load(R.drawable.back118)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg8);


            Glide.with(getActivity())
                    .load(R.drawable.back119)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg9);

            Glide.with(getActivity())
                    .load(R.drawable.back120)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg10);


            Glide.with(getActivity())
                    .load(R.drawable.back121)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg11);


            Glide.with(getActivity())
                    .load(R.drawable.back122)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(300, 169)
                    .into(bg12);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Reached from any of the twelve thumbnails, since each has this fragment as its click
     * listener. The click only saves the choice; nothing here marks which thumbnail is selected.
     */
    @Override
    public void onClick(View v) {

        try {
            // Each case stores the resource name as text, not the R.drawable id, so the saved
            // value is exactly the string listed here. An id that is not in the switch stores
            // nothing.
            switch (v.getId()) {
                case R.id.bg_main1:
                    setBackInMemory("back111");
                    break;
                case R.id.bg_main2:
                    setBackInMemory("back112");
                    break;
                case R.id.bg_main3:
                    setBackInMemory("back113");
                    break;
                case R.id.bg_main4:
                    setBackInMemory("back114");
                    break;
                case R.id.bg_main5:
                    setBackInMemory("back15");
                    break;
                case R.id.bg_main6:
                    setBackInMemory("back116");
                    break;
                case R.id.bg_main7:
                    setBackInMemory("back117");
                    break;
                case R.id.bg_main8:
                    setBackInMemory("back118");
                    break;
                case R.id.bg_main9:
                    setBackInMemory("back119");
                    break;
                case R.id.bg_main10:
                    setBackInMemory("back120");
                    break;
                case R.id.bg_main11:
                    setBackInMemory("back121");
                    break;
                case R.id.bg_main12:
                    setBackInMemory("back122");
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Writes the name under SettingActivity.sharedPrefBackGround in the preferences file
     * SettingActivity.sharedPrefName, replacing any earlier choice. It shows a short toast on each
     * call, even when the same thumbnail is picked again.
     */
    public void setBackInMemory(String currentBackground) {


        try {

            SharedPreferences sharedPref = getActivity().getSharedPreferences(SettingActivity.sharedPrefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(SettingActivity.sharedPrefBackGround, currentBackground);
            // commit writes synchronously, so the new name is persisted before the toast appears.
            editor.commit();


            Toast.makeText(getActivity(), "You have changed the main screen wallpaper.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The Handler is created without a Looper argument, so it binds to the calling thread's
     * Looper: the main thread, whether called from onCreateView or from a key listener. Its
     * runnable sets all twelve thumbnails focusable and clickable after 500 ms.
     */
    private void enableFocusAndClickable() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Both flags are restored because disableFocusAndClickable clears both.
                    // setOnClickListener ran only once, in onCreateView, so from then on only this
                    // runnable makes the thumbnails clickable again.
                    bg1.setFocusable(true);
                    bg1.setClickable(true);

                    bg2.setFocusable(true);

                    bg2.setClickable(true);
                    bg3.setFocusable(true);

                    bg3.setClickable(true);
                    bg4.setFocusable(true);

                    bg4.setClickable(true);
                    bg5.setFocusable(true);

                    bg5.setClickable(true);
                    bg6.setFocusable(true);

                    bg6.setClickable(true);
                    bg7.setFocusable(true);

                    bg7.setClickable(true);
                    bg8.setFocusable(true);

                    bg8.setClickable(true);
                    bg9.setFocusable(true);

                    bg9.setClickable(true);
                    bg10.setFocusable(true);

                    bg10.setClickable(true);
                    bg11.setFocusable(true);

                    bg11.setClickable(true);
                    bg12.setFocusable(true);

                    bg12.setClickable(true);


                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs at once, unlike enableFocusAndClickable, so the thumbnails lose focusability before
     * setListViewFocus is called.
     */
    private void disableFocusAndClickable() {
        try {
            bg1.setFocusable(false);
            bg1.setClickable(false);

            bg2.setFocusable(false);

            bg2.setClickable(false);
            bg3.setFocusable(false);

            bg3.setClickable(false);
            bg4.setFocusable(false);

            bg4.setClickable(false);
            bg5.setFocusable(false);

            bg5.setClickable(false);
            bg6.setFocusable(false);

            bg6.setClickable(false);
            bg7.setFocusable(false);

            bg7.setClickable(false);
            bg8.setFocusable(false);

            bg8.setClickable(false);
            bg9.setFocusable(false);

            bg9.setClickable(false);
            bg10.setFocusable(false);

            bg10.setClickable(false);
            bg11.setFocusable(false);

            bg11.setClickable(false);
            bg12.setFocusable(false);

            bg12.setClickable(false);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
