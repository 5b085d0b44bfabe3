/*
 * Reports the device's network state as short labels. getLocalIpAddress scans the network
 * interfaces for the first IPv4 address that is not loopback, and logs socket failures instead of
 * throwing them. getNetwork needs a Context to reach the ConnectivityManager, and it classes the
 * active connection as none, WIFI, a mobile generation from the telephony subtype, or the
 * framework's own type name.
 */
package com.brivovex.sdk.union.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.brivovex.sdk.union.common.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IntenetUtil {
    public static final String NETWORK_NONE = "none";
    public static final String NETWORK_WIFI = "WIFI";

    /** the first non-loopback IPv4 address of this device, or null */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in enumeration order, so when several
            // interfaces carry IPv4 addresses the first one listed wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("getLocalIpAddress: " + e.getMessage());
        }
        return null;
    }

    /** WIFI, 2G, 3G, 4G, 5G, the type name of another connection, or none */
    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the result
        // falls to NETWORK_NONE instead of a NullPointerException.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Non-mobile connections other than Wi-Fi return the framework's type name unchanged, with
        // no mapping.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return info.getTypeName();
            // Any mobile subtype not listed above counts as 3G, and so does any subtype this
            // switch does not name.
            default:
                return "3G";
        }
    }
}
