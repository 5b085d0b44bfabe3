/*
 * Web-based payment: asks the server for an order, opens the returned prepay page in
 * LianlianWebviewActivity and reports back through the callback given to invokePay. A successful
 * order sets isPaying. The next onResume then reports 35 one second later and clears the flag,
 * without checking any payment result.
 */
package com.brivovex.sdk.union.pay.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.smtt.sdk.WebView;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.ui.webview.LianlianWebviewActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class WebPay extends IPay {

    private boolean isPaying = false;
    private WebView web;
    private Activity mActivity;
    /**
     * Static, so the last prepay URL and post parameters are shared by every WebPay instance.
     */
    private static String prepay_url;
    private static String post_params;
    private String trade_no;

    @Override
    public void invokePay(Activity context, HashMap<String, Object> params,
                          ICallback callback) {
        super.invokePay(context, params, callback);
        this.payCallback = callback;
        this.mActivity   = context;
        Log.i("ZwxPay params:" + params.toString());
        // payType must already be set through setPayType, since it selects both the endpoint and
        // the pay-way name.
        PayAction.getInstance().requestOrder(context, payType, params, new ICallback() {
            @Override
            public void onFinished(int result, JSONObject jsonData) {
                Log.i(WebPay.class.getSimpleName() + ", requestOrder,"
                        + " retCode: " + result + ", data: " + jsonData);

                switch (result) {
                    case 38:
                        // jsonData is the full server reply here; optString yields an empty string
                        // for a missing key instead of throwing.
                        prepay_url =  jsonData.optString("url");
                        post_params = jsonData.optString("post_params");
                        trade_no = jsonData.optString("jh_trade_no");
                        Intent intent = new Intent(mActivity, LianlianWebviewActivity.class);
                        intent.putExtra("PARAM_URL", prepay_url);
                        intent.putExtra("PARAMS", post_params);
                        Log.i("prepay_url:" + prepay_url);
                        mActivity.startActivity(intent);
                        // Asks the order page to close its order frame once the pay page has been
                        // started.
                        JavaInterface.loadJs("closeOrderFrame()");

                        isPaying = true;
                        break;
                    // A refusal or unreadable reply reaches the caller as 33 with the msg JSON,
                    // which may be null. A network failure (36) and any other code fall to default
                    // and become 36.
                    case 39:
                        payCallback.onFinished(33, jsonData);
                        break;
                    default:
                        payCallback.onFinished(36, null);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity srcContext, int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(srcContext, requestCode, resultCode, data);

    }

    @Override
    public void onResume(Context context) {
        if (isPaying) {
            // The Handler uses the looper of the thread calling onResume. isPaying is cleared only
            // when the delayed task runs, one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    payCallback.onFinished(35, null);
                    isPaying = false;
                }
            }, 1000);
        }
    }

    private JSONObject getJsonData(String msg) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("msg", msg);
        } catch (Exception e) {
        }
        return jo;
    }
}
