package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Vector;

/**
 * The box's MAC addresses, the one the portal knows first: the Wi-Fi MAC the system reports, then
 * the hardware addresses of eth0 and wlan0. Upper case, colon separated.
 */
public class NetworkUtility {
    static final String TAG = "NetworkUtility";
    // What Android reports when it hides the Wi-Fi MAC.
    static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static String[] getMacAddresses(Context context) {
        Vector<String> macs = new Vector<String>();
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                add(macs, wifiManager.getConnectionInfo().getMacAddress());
            }
        } catch (Exception e) {
            Log.d(TAG, "getMacAddresses: wifi " + e);
        }
        add(macs, GetWifiAndMacAddress.getInterfaceMac("eth0"));
        add(macs, GetWifiAndMacAddress.getInterfaceMac("wlan0"));
        return macs.toArray(new String[0]);
    }

    static void add(Vector<String> macs, String mac) {
        if (mac == null || mac.isEmpty()) return;
        mac = mac.toUpperCase();
        if (!mac.equals(HIDDEN_MAC) && !mac.equals("00:00:00:00:00:00") && !macs.contains(mac)) {
            macs.add(mac);
        }
    }
}
