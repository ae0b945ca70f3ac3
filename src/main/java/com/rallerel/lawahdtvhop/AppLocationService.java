package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * The box's last known position, from GPS or else the network provider; null when there is none
 * or location access is not granted.
 */
public class AppLocationService {
    static final String TAG = "AppLocationService";
    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation() {
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            Log.d(TAG, "getLocation: " + e.getMessage());
            return null;
        }
    }
}
