/*
 * Reads the game package's version name and version code from the PackageManager.
 */
package com.brivovex.sdk.union.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfo {

    /** versionName of the game's package */
    public static String getApkVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data, because only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged, and the caller gets null here and 0 from
            // getVersionCode.
            Log.e("getApkVersion: " + e.getMessage());
            return null;
        }
    }

    /** versionCode of the game's package */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getVersionCode: " + e.getMessage());
            return 0;
        }
    }
}
