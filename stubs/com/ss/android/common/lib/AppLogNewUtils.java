// Stand-in for the Toutiao AppLog event call: records each event in standin.Recorder.
package com.ss.android.common.lib;

import org.json.JSONObject;

import standin.Recorder;

public class AppLogNewUtils {

    public static void onEventV3(String event, JSONObject params) {
        Recorder.record("applog " + event + " " + params);
    }
}
