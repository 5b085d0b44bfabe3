// Stand-in for the Toutiao (TeaAgent) analytics SDK: records each call in standin.Recorder.
package com.ss.android.common.applog;

import android.content.Context;

import standin.Recorder;

public class TeaAgent {

    public static void init(TeaConfigBuilder config) {
        Recorder.record("tea init appName=" + config.appName + " channel=" + config.channel + " aid=" + config.aid);
    }

    public static void onPause(Context context) {
        Recorder.record("tea onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Recorder.record("tea onResume " + context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        Recorder.record("tea setUserUniqueID " + id);
    }
}
