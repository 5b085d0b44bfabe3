// Stand-in for the store channel's (YSDK / third-party channel) sign-in and billing SDK: off unless a run turns it on; it signs nobody in, leaves every order unpaid and records each call in standin.Recorder.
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

    public static ThirdPartySDKImpl getInstance() {
        return instance;
    }

    /** Turns the store channel on or off: a third-party channel, the YSDK channel, or neither. */
    public void setChannel(boolean thirdParty, boolean yyb) {
        this.thirdParty = thirdParty;
        this.yyb = yyb;
    }

    public boolean isYYBSDK() {
        return yyb;
    }

    public boolean isThirPartySDK() {
        return thirdParty;
    }

    public void login(Activity activity, ICallback callback) {
        callback.onFinished(1, answer("login", "渠道登录不可用"));
    }

    /** The channel's own login screen; the refusal (result 1) is recorded, the channel has no callback here. */
    public void loginYSDK(int type) {
        answer("loginYSDK " + type + " -> 1", "渠道登录不可用");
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
