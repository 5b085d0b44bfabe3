/*
 * Helpers that turn the system clock or an epoch-millisecond value into text, in the device's
 * default time zone.
 */
package com.brivovex.sdk.union.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {

    public static String unixTime() {
        // Integer division truncates, so 12345 ms becomes "12".
        long t = System.currentTimeMillis() / 1000;
        return String.valueOf(t);
    }
    
    public static String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        return formatter.format(date);
    }

    public static String getNowTime() {
        // get current time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }
}
