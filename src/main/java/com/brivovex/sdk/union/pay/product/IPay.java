/*
 * Base payment type plus the shared order request that pay implementations call. Subclasses
 * receive the pay type through setPayType and override invokePay, onActivityResult and onResume,
 * which do nothing here. PayAction.requestOrder signs the order and device data and posts them to
 * the pay endpoint for that type. On success it copies the trade number, pay-way name and fee onto
 * JavaInterface, and in every case it reports 38, 39 or 36 through the given callback.
 */
package com.brivovex.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.api.Constants;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.pay.PayFactory;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.util.Cryptography;
import com.brivovex.sdk.union.util.HttpParam;
import com.brivovex.sdk.union.util.Time;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class IPay {

    public static final String TAG = "YOUYUN";

    /**
     * Singleton with no fields of its own; each requestOrder call works only on its arguments and
     * on values read from SdkInfo and SDKManager.
     */
    public static class PayAction {

        private static PayAction instance = new PayAction();

        private PayAction() {
        }

        public static PayAction getInstance() {
            return instance;
        }

        /**
         * Callback codes are 38 with the server JSON when ret is 1, and 39 with the server msg
         * when ret is anything else. They are 39 with null when the body cannot be parsed or lacks
         * a needed field, and 36 with null on a network error. OkHttpUtils delivers these after
         * the request completes, not before this method returns.
         */
        public void requestOrder(final Activity context,
                                 final int payType,
                                 final HashMap<String, Object> params,
                                 final ICallback callback) {
            Log.i("IPay, requestOrder, params from web: " + params);
            String time = Time.unixTime();
            String jhAppId = SdkInfo.getInstance().getAppKey();

            String message = null;
            String sign = null;

            HashMap<String, Object> extraParams = getExtraParam();

            // The same URL-encoded JSON strings are used both in the signed message and in the
            // posted fields.
            String extraData = HttpParam.map2JsonURLEncodeString(extraParams);
            String orderData = HttpParam.map2JsonURLEncodeString(params);

            try {
                // The signed message joins the fields in this fixed order and includes jh_sign
                // from SdkInfo, which is hashed but never sent in the request itself. Reordering
                // or re-encoding any part changes the MD5.
                message = "order_data=" + orderData
                        + "&extra_data=" + extraData
                        + "&jh_app_id=" + jhAppId
                        + "&jh_sign=" + SdkInfo.getInstance().getJhSign()
                        + "&time=" + time;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("requestOrder error: " + e.getMessage());
                return;
            }

            sign = Cryptography.md5(message);

            Log.i("aaaaaarequestOrder, sign: " + sign);

            Log.i("orderParams: " + params);
            Log.i("extraParams: " + extraParams);
            Log.i("sign: " + sign);


            // The pay type is appended directly to the URL, so type 3 posts to PAY_URL followed by
            // 3.
            String url = Constants.Pay.PAY_URL + payType;
            // requestParams and fullUrl below are only written to the log; the request sends its
            // fields as form parameters.
            final JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("extra_data", extraData);
                requestParams.put("order_data", orderData);
                requestParams.put("sign", sign);
                requestParams.put("type", String.valueOf(payType));
                requestParams.put("jh_app_id", jhAppId);
                requestParams.put("time", time);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.i("aaaaaarequestOrder Ipayurl:" + url);
            Log.i("aaaaaarequestOrder params:" + requestParams.toString());

           String fullUrl =  url + "?extra_data=" + extraData
                    + "&order_data=" + orderData
                    + "&sign=" + sign
                    + "&type=" + String.valueOf(payType)
                    + "&jh_app_id=" + jhAppId
                    + "&time=" + time;

            Log.i("aaaaaarequestOrder geturl:" + fullUrl);

            OkHttpUtils.post()
                    .url(url)
                    .addParams("extra_data", extraData)
                    .addParams("order_data", orderData)
                    .addParams("sign", sign)
                    .addParams("type", String.valueOf(payType))
                    .addParams("jh_app_id", jhAppId)
                    .addParams("time", time)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            e.printStackTrace();
                            callback.onFinished(36, null);
                            Toast.makeText(context, "信息:" + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.i("aaaaaarequestOrder, server response: " + response);
                            try {
                                JSONObject json = new JSONObject(response);

                                // optInt falls back to 0, so a reply without ret, or with a
                                // non-numeric ret, takes the failure branch.
                                int ret = json.optInt("ret", 0);
                                if (ret == 1) {
                                    String transactionId = json.optString("jh_trade_no");
                                    JavaInterface.setTransactionId(transactionId);
                                    String mappedPayType = mapPayType(payType);
                                    JavaInterface.setPayType(mappedPayType);
                                    // total_fee is divided by 100 as a float, so 600 becomes 6.0.
                                    // A missing or non-numeric total_fee throws, and the order is
                                    // reported as 39 with null even though the server returned ret
                                    // 1.
                                    float totalFee = Float.valueOf(params.get("total_fee").toString()) / 100;
                                    JavaInterface.setTotalFee(totalFee);
                                    Log.i("askOrder transactionId:" +transactionId + "   payWay:" + mappedPayType
                                            + "   totalFee:" + totalFee);
                                    callback.onFinished(38, json);
                                } else {
                                    JSONObject errorJson = new JSONObject();
                                    // getString throws when msg is absent; the catch below then
                                    // reports 39 with null instead.
                                    errorJson.put("msg", json.getString("msg"));
                                    callback.onFinished(39, errorJson);
                                }
                            } catch (Exception e) {
                                callback.onFinished(39, null);
                            }
                        }
                    });
        }

        public Bundle getOrderParam(Activity context, Bundle params) {
            return params;
        }

        /**
         * Device and channel details sent as extra_data with every order; os is always the literal
         * Android.
         */
        public HashMap<String, Object> getExtraParam() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("jh_channel", SDKManager.getInstance().getChannelId());
            map.put("sdk_version", SDKManager.getInstance().getSdkVersion());
            map.put("imei", SDKManager.getInstance().getIMEI());
            map.put("os", "Android");
            map.put("device_id", SDKManager.getInstance().getDeviceId());
            map.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
            map.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            map.put("android_version", SDKManager.getInstance().getAndroidVersion());
            Log.d("==== IPay getExtraParam: " + map);
            return map;
        }

        /**
         * Turns the numeric type into the pay-way name PayFactory holds, or UNKNOWN when no
         * mapping exists.
         */
        private String mapPayType(int payType){
            return PayFactory.getInstance().getPayWay(payType);
        }
    }

    /**
     * Set by setPayType before invokePay; subclasses pass it on to requestOrder.
     */
    protected int payType;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    protected ICallback payCallback = null;

    public void invokePay(Activity context, HashMap<String, Object> params,
                          ICallback callback) {

    }

    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
    }

    public void onResume(Context context) {
    }
}
