/*
 * Displays one drawable full screen and closes when the image is tapped.
 */
package com.rallerel.lawahdtvhop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the banner image "resID" (banner child "childIndex" on the home screen) full screen.
 * A click closes it.
 */
public class FullViewFlipperActivity extends AppCompatActivity {
    static final String TAG = "FullViewFlipperActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_view_flipper);

        // 0 is the default when no resource id was passed, and the layout's own image is then left
        // in place.
        int resId = getIntent().getIntExtra("resID", 0);
        // childIndex is only logged here.
        Log.d(TAG, "onCreate: banner " + getIntent().getIntExtra("childIndex", 0));

        ImageView image = findViewById(R.id.full_banner_image);
        if (resId != 0) {
            image.setImageResource(resId);
        }
        // Tapping finishes the activity and returns to whatever launched it.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
