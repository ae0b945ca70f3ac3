/*
 * Reports what kind of network the box is on by asking ConnectivityManager for the active
 * NetworkInfo and mapping its type constant to one of four strings.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which kind of network the box is on: "wifi", "eth", "mobile" or "none".
 */
public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or one that is not yet connected each
        // give "none", so callers never get null.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "none";
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "eth";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            // Other connected types, such as Bluetooth or VPN, also come back as "none".
            default:
                return "none";
        }
    }
}
