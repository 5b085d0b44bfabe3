// Stand-in recording place shared by the stand-ins of outside SDKs (analytics, push, store channel, the server's TT log): each call they get is kept here so a run can show it.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Recorder {

    private static final List<String> EVENTS = new ArrayList<>();

    private Recorder() {
    }

    public static synchronized void record(String event) {
        EVENTS.add(event);
    }

    /** A copy of the events recorded so far, oldest first. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }
}
