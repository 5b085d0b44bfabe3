/*
 * Fetches bulletin content from a config endpoint and shows it in a WebView inside a padded
 * LinearLayout. getBulletinUrl stores the server's bulletin_board value in the static url field,
 * which every other method reads. The fragment loads content only if that request finished before
 * onCreateView ran, and showBulletin opens the fragment through ActivityContainer action 40 only
 * when content is present. The WebView exposes JavaInterface to page scripts under the name
 * android and hands links with one scheme prefix to the system.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yuewan.sdkpubliclib.api.Constants;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.common.ApkInfo;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinFragment extends BaseFragment {
    private WebView webView;
    private static String url;
    private static int failureCount = 0;

    private Button btn_ok, btn_back;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(activity);
        webView = new WebView(activity);
        // These built-in script bridges are removed only on API 11 through 16; a failure there is
        // printed and the view is still used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // Remove the possible security problem interface
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The height is fixed at 220 dp converted to pixels for this device, and the width fills
        // the parent.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIManager.dip2px(activity, 220));
        webView.setLayoutParams(layoutParam);

        // If no content has been fetched yet, the WebView is added empty and nothing is loaded.
        if (url != null && !url.isEmpty())
            loadUrl();

        linearLayout.setPadding(10, 10, 10, 10);
        linearLayout.addView(webView);

        return linearLayout;
    }

    /**
     * The request is asynchronous, so url stays null or keeps its previous value until a
     * successful response is parsed.
     */
    public static void getBulletinUrl(Context context){
        OkHttpUtils.post()
                .url(Constants.URL.GET_CONFIG)
                .addParams("version", "201612052002")
                .addParams("appid", SdkInfo.getInstance().getAppKey())
                .addParams("os", "android")
                .addParams("sdk_version", SDKManager.getInstance().getSdkVersion())
                .addParams("game_version",String.valueOf(ApkInfo.getVersionCode(context)))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("getBulletinUrl Request Failure");
                        // Counting stops once the value passes 5, so failureCount never goes above
                        // 6.
                        if (failureCount <= 5)
                            failureCount++;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("getBulletinUrl Request Success");
                        try {
                            JSONObject json = new JSONObject(response);
                            // Expects a content object that holds bulletin_board; a missing key
                            // throws JSONException, which is printed and leaves url unchanged.
                            JSONObject content = (JSONObject) json.get("content");
                            url = content.get("bulletin_board").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Enables JavaScript and registers the bridge before the content is rendered with no base URL,
     * and attaches the page and chrome clients after the load call.
     */
    private void loadUrl() {
        webView.addJavascriptInterface(new JavaInterface(), "android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // the bulletin content is HTML, not an address
        webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);

        webView.setWebViewClient(new MyWebViewClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @SuppressLint("NewApi")
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A page starting with this prefix is handed to the system as a VIEW intent for
            // another app to open, and the WebView stops loading it itself.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    public static String getUrl(){
        return url;
    }


    @SuppressLint("NewApi")
    public static void showBulletin(final Activity context){
        if (url != null && !url.isEmpty()) {
            ActivityContainer.invokeAction(context, 40, null, null);
        }
    }
}
