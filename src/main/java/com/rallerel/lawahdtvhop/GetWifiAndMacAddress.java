/*
 * Reads a network interface's hardware address through java.net and formats it as colon-separated
 * hex.
 */
package com.rallerel.lawahdtvhop;

import android.content.Context;
import android.util.Log;

import java.net.NetworkInterface;

/**
 * Hardware addresses of the box's network interfaces.
 */
public class GetWifiAndMacAddress {
    static final String TAG = "GetWifiAndMacAddress";

    /**
     * The Ethernet (eth0) MAC, upper case and colon separated; "" when the box has none.
     */
    public static String getEthernetMacAddress(Context context) {
        // The context argument isn't used; the result depends only on the eth0 interface.
        String mac = getInterfaceMac("eth0");
        return mac == null ? "" : mac.toUpperCase();
    }

    static String getInterfaceMac(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            // A missing interface or an absent or empty hardware address gives null, as does any
            // exception below.
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) mac.append(':');
                // %02X on a byte prints its unsigned value as two upper-case digits, so the bytes
                // 0x0A and 0xF0 give "0A:F0".
                mac.append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (Exception e) {
            Log.d(TAG, "getInterfaceMac: " + name + " " + e);
            return null;
        }
    }
}
