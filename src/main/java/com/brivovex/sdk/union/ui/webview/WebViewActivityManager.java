package com.brivovex.sdk.union.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brivovex.sdk.union.common.Log;
import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.isdk.ICallback;

/**
 * Opens WebViewActivity on the SDK page of a type:
 * 65 user centre, 66 phone binding, 67 activity, 68 home page, 69 gift.
 */
public class WebViewActivityManager {

	private static WebViewActivityManager instance;

	/**
	 * Created on first use.
	 */
	public static WebViewActivityManager getInstance() {
		if (instance == null) {
			instance = new WebViewActivityManager();
		}
		return instance;
	}

	public void startWebViewActivity(Context context, int type, Bundle extra, ICallback callback) {
		String url;
		switch (type) {
		case 65:
			url = COMMON_URL.USER_CENTER;
			break;
		case 66:
			// the user centre's phone binding for the account in the extra
			url = COMMON_URL.USER_CENTER + "?user_name=" + Uri.encode(extra.getString("user_name"));
			break;
		case 67:
			url = COMMON_URL.URL_ACTIVITY;
			break;
		case 68:
			url = COMMON_URL.HOME_PAGE;
			break;
		case 69:
			url = COMMON_URL.GIFT;
			break;
		default:
			// An unknown type logs and opens nothing.
			Log.e("WebViewActivityManager, no page of type " + type);
			return;
		}
		Log.i("WebViewActivityManager, type " + type + ": " + url);
		Intent intent = new Intent(context, WebViewActivity.class);
		// Only the URL goes to the activity; extra is used just to build it.
		intent.putExtra(WebViewActivity.PARAM_URL, url);
		// callers may pass the application context
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
