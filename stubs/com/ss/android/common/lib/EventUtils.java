// Stand-in for the Toutiao AppLog standard events (login, register, purchase): records each in standin.Recorder.
package com.ss.android.common.lib;

import standin.Recorder;

public class EventUtils {

    public static void setLogin(String method, boolean success) {
        Recorder.record("event login " + method + " " + success);
    }

    public static void setRegister(String method, boolean success) {
        Recorder.record("event register " + method + " " + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean success, int amount) {
        Recorder.record("event purchase " + contentType + " " + contentName + " " + contentId + " x" + contentNumber
                + " " + paymentChannel + " " + currency + " " + success + " " + amount);
    }
}
