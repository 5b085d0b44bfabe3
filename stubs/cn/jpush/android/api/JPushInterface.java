// Stand-in for the JPush push service: keeps the last tags and alias the app set and records each call in standin.Recorder.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;
import java.util.TreeSet;

import standin.Recorder;

public class JPushInterface {

    private static Set<String> lastTags;
    private static String lastAlias;

    public static void setTags(Context context, int sequence, Set<String> tags) {
        // Unlike JPush, nothing reaches the push service and no receiver gets a result.
        lastTags = new TreeSet<>(tags);
        Recorder.record("jpush setTags " + sequence + " " + lastTags);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        lastAlias = alias;
        Recorder.record("jpush setAlias " + sequence + " " + alias);
    }

    public static Set<String> getLastTags() {
        return lastTags;
    }

    public static String getLastAlias() {
        return lastAlias;
    }
}
