// Stand-in for the store channel's (YSDK / third-party channel) sign-in and billing SDK: off unless a run turns it on; it signs in only the player a run set, leaves every order unpaid and records each call in standin.Recorder.
package com.yuewan.initsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yuewan.sdkpubliclib.isdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Recorder;

public class ThirdPartySDKImpl {

    private static final ThirdPartySDKImpl instance = new ThirdPartySDKImpl();
    private boolean thirdParty;
    private boolean yyb;
    private String player;
    private ICallback listener;

    public static ThirdPartySDKImpl getInstance() {
        return instance;
    }

    /** Turns the store channel on or off: a third-party channel, the YSDK channel, or neither. */
    public void setChannel(boolean thirdParty, boolean yyb) {
        this.thirdParty = thirdParty;
        this.yyb = yyb;
    }

    /** The player the channel has signed in, or null for nobody. */
    public void setPlayer(String player) {
        this.player = player;
    }

    public boolean isYYBSDK() {
        return yyb;
    }

    public boolean isThirPartySDK() {
        return thirdParty;
    }

    /** Answers the channel's player (0) or a refusal (1); the callback stays the channel's listener. */
    public void login(Activity activity, ICallback callback) {
        listener = callback;
        signIn("login");
    }

    /** The channel's own login screen of the type; the listener that login was given gets the answer. */
    public void loginYSDK(int type) {
        signIn("loginYSDK " + type);
    }

    private void signIn(String call) {
        int code = player == null ? 1 : 0;
        JSONObject json = answer(call + " -> " + code, player == null ? "渠道登录不可用" : player);
        if (listener != null) {
            listener.onFinished(code, json);
        }
    }

    public String getAPPID(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("Y_APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void pay(Activity activity, String data, ICallback callback) {
        callback.onFinished(33, answer("pay " + data, "渠道支付不可用，订单未支付"));
    }

    public void payYSDK(Activity activity, String data, boolean isPay, ICallback callback) {
        callback.onFinished(33, answer("payYSDK " + isPay + " " + data, "渠道支付不可用，订单未支付"));
    }

    public void exitGame(Activity activity, ICallback callback) {
        callback.onFinished(0, answer("exitGame", "退出游戏"));
    }

    public void reportRoleInfo(JSONObject roleInfo) {
        Recorder.record("channel reportRoleInfo " + roleInfo);
    }

    public void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    public void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
    }

    public void onRestart(Activity activity) {
        lifecycle("onRestart", activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        lifecycle("onNewIntent", activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lifecycle("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    private void lifecycle(String call, Activity activity) {
        Recorder.record("channel " + call + " " + activity.getClass().getSimpleName());
    }

    private JSONObject answer(String call, String msg) {
        Recorder.record("channel " + call);
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
