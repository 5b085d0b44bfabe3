/*
 * Singleton that starts a web-page payment and then dispatches it to a pay implementation. The
 * four-argument invokePay saves the caller's callback and params, puts the params on JavaInterface
 * as JSON and opens WebViewActivity on the pay page. The five-argument invokePay later gets an
 * IPay from PayFactory and runs it with those saved params. The chosen IPay is kept so that
 * activity results and resumes can be forwarded to it.
 */
package com.brivovex.sdk.union.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.pay.product.IPay;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.util.HttpParam;

import java.util.HashMap;

import org.json.JSONObject;

public class PayManager {

	private static PayManager instance = new PayManager();
	private boolean isPay = false;
	private IPay iPay;

	private HashMap<String, Object> basicParams;

	private ICallback payCallback;

	private PayManager() {
	}

	public static PayManager getInstance() {
		return instance;
	}

	public void invokePay(Activity context, HashMap<String, Object> params,
			ICallback callback, int payType) {
		payCallback = callback;
		basicParams = params;
		// Runs before the activity starts, so JavaInterface already holds the params when the page
		// opens.
		setPayParams(params);
		Intent intent = new Intent(context, WebViewActivity.class);
		// With app key K and channel C this gives URL_PAY?jh_app_id=K&jh_channel=C, and neither
		// value is URL-encoded.
		intent.putExtra(WebViewActivity.PARAM_URL, COMMON_URL.URL_PAY + "?jh_app_id=" + SDKManager.getInstance().getAppKey()
				+ "&jh_channel=" + SDKManager.getInstance().getChannelId());
		context.startActivity(intent);

	}

	private void setPayParams(HashMap<String, Object> params) {
    	Log.i("pay params: " + params);
    	JavaInterface.setPayParams(HttpParam.map2JsonString(params).toString());
    }

	public ICallback getPayCallback() {
		return payCallback;
	}

	/**
	 * The JSONObject is only logged. The IPay gets basicParams from the earlier call, so without
	 * that call it receives null.
	 */
	public void invokePay(Activity context, int payType, String payWay,
			JSONObject params, ICallback callback) {
		String tag = this.getClass().getSimpleName();
		if (!isPay) {
			Log.i(tag
					+ ", invokePay(context, payType, prams), payType: "
					+ payWay + ", params: " + params);
			iPay = PayFactory.getInstance().getPay(payWay);
			if (iPay != null) {
				iPay.setPayType(payType);
				iPay.invokePay(context, basicParams, callback);
			} else {
				Toast.makeText(context, "不支持的支付类型", Toast.LENGTH_SHORT)
						.show();
				Log.e("invalid pay type");
			}
		}

	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Forwards to the IPay chosen by the last dispatch; before any dispatch this does nothing.
		if (iPay != null) {
			iPay.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onResume(Context context) {
		if (iPay != null) {
			iPay.onResume(context);
		}
	}
}
