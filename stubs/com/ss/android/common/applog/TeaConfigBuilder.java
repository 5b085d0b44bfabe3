// Stand-in for the Toutiao (TeaAgent) analytics SDK's config builder: keeps app name, channel and aid for TeaAgent.init.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {

    String appName;
    String channel;
    int aid;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    /** The built config is the builder's values. */
    public TeaConfigBuilder createTeaConfig() {
        return this;
    }
}
