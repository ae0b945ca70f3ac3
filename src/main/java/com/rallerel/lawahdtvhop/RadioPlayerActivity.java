package com.rallerel.lawahdtvhop;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named only by never-called private methods of MainActivity and Launcher: an empty screen.
 */
public class RadioPlayerActivity extends AppCompatActivity {
}
