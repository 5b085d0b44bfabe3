// Replacement of the SDK public library's preference helper: booleans kept in the app's SharedPreferences.
package com.yuewan.sdkpubliclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {

    private final SharedPreferences preferences;

    public BasePreference(Context context) {
        preferences = context.getSharedPreferences("base_preference", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
