/*
 * Exchanges a third-party SDK's unique user id for an account on the union SDK's own server.
 * getMapThirdSdk signs the id, SDK id, timestamp and app key with a double MD5 keyed by the jh
 * sign, attaches a JSON blob of device details, and posts everything to COMMON_URL.THIRD_SDK_MAP
 * through OkHttpUtils. The reply is handled asynchronously: when ret is 1 the returned name and
 * DES-encrypted value become a JSON account passed to the callback with 229, and every other
 * outcome reports 447 with null.
 */
package com.brivovex.sdk.union.util;

import android.content.Context;

import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.Security;
import com.brivovex.sdk.union.common.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSdkUniqueCommon {

    private ThirdSdkUniqueCommon() {

    }

    /**
     * Eagerly created at class load; with the private constructor, getInstance always hands back
     * this one object.
     */
    private static ThirdSdkUniqueCommon instance = new ThirdSdkUniqueCommon();

    public static ThirdSdkUniqueCommon getInstance() {
        return instance;
    }


    /**
     * The result arrives later through callback, never as a return value; callback must be
     * non-null because every response path calls it.
     */
    public void getMapThirdSdk(final Context context, String unique_id, final ICallback callback, String third_app_id) {
        final String sdk_id = String.valueOf(SdkInfo.getInstance().getYsdkStatus(context));
        // Milliseconds, not the seconds that Time.unixTime produces; the same value is both signed
        // and sent as "time".
        final String time = String.valueOf(System.currentTimeMillis());
        final String appkey = SDKManager.getInstance().getAppKey();
        // The server must rebuild this exact concatenation, so order matters: unique_id "u1",
        // sdk_id "2", time "1000", appkey "k" gives "u121000k".
        String str = unique_id + sdk_id + time + appkey;
        String jh_sign = SdkInfo.getInstance().getJhSign();

        // sign = MD5(str + MD5(str + jh_sign) + jh_sign), so jh_sign is mixed in at both levels.
        String sign = Security.generateMD5String(str + Security.generateMD5String(str + jh_sign) + jh_sign);
        JSONObject extraData = new JSONObject();
        try {
            extraData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extraData.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extraData.put("device_id", SDKManager.getInstance().getDeviceId());
            extraData.put("device_name", SDKManager.getInstance().getDeviceName());
            extraData.put("imei", SDKManager.getInstance().getIMEI());
            extraData.put("ip_addr", IntenetUtil.getLocalIpAddress());
            extraData.put("os", "Android");
            extraData.put("jh_channel", SDKManager.getInstance().getChannelId());
            extraData.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(COMMON_URL.THIRD_SDK_MAP)
                .addParams("unique_id", unique_id)
                .addParams("sdk_id", sdk_id)
                .addParams("time", time)
                .addParams("appkey", appkey)
                .addParams("sign", sign)
                .addParams("third_app_id", third_app_id)
                .addParams("channel", SDKManager.getInstance().getChannelId())
                .addParams("extra_data", extraData.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or HTTP failure: shows the exception message, then reports 447.
                        Utils.show(context, "登录失败:" + e.getMessage());
                        callback.onFinished(447, null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            // Only ret == 1 counts as success; any other value shows the server's
                            // "msg" text.
                            if (ret == 1) {
                                JSONObject content = jsonObject.getJSONObject("content");
                                String user_name = content.getString("a_n");
                                String result = content.getString("v_n");
                                // The DES key is the first 8 characters of the jh sign; a shorter
                                // sign makes substring throw, which lands in the generic catch and
                                // gives 447 with no message shown.
                                String password = DES.decode(result, SdkInfo.getInstance().getJhSign().substring(0, 8));
                                JSONObject account = new JSONObject();
                                account.put("user_name", user_name);
                                // "pass" carries the generatePassword form while "origncv" keeps
                                // the decoded value as is.
                                account.put("pass", UserAction.getInstance().generatePassword(password));
                                account.put("origncv", password);

                                callback.onFinished(229, account);
                            } else {
                                Utils.show(context, jsonObject.getString("msg"));
                                callback.onFinished(447, null);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key shows the raw response text before
                            // reporting 447.
                            e.printStackTrace();
                            Utils.show(context, "登录失败:" + response);
                            callback.onFinished(447, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFinished(447, null);
                        }
                    }
                });


    }
}
