/*
 * Finds the wlan0 network interface and formats its hardware address as colon-separated lowercase
 * hex.
 */
package com.brivovex.sdk.union.common;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceInfo {

    /** MAC address of the wlan interface, "aa:bb:..", or null when there is none */
    public static String getMACAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Skips every interface not named wlan0 (in any letter case) and any interface
                // without a hardware address.
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two hex digits, with negative bytes taken as unsigned:
                    // bytes 0x02 and 0xAB give "02:ab".
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            Log.e("getMACAddress: " + e.getMessage());
        }
        // Reached when there is no usable wlan0 or when listing the interfaces fails.
        return null;
    }
}
