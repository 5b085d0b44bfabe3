/*
 * Opens the URL from the PARAM_URL extra in a WebViewBase that fills the screen, with no dialogs,
 * payment or back handling of its own.
 */
package com.brivovex.sdk.union.ui.webview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.brivovex.sdk.union.common.Log;

public class TestActivity extends Activity {
	
	private String url;
	public static final String PARAM_URL = "PARAM_URL";
	
	/**
	 * Static, so each onCreate replaces the view kept from any earlier instance.
	 */
	private static WebViewBase webViewBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        webViewBase = new WebViewBase(this);
        // These names are removed only on API levels 11 to 16. Failures are printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webViewBase
                        .removeJavascriptInterface("searchBoxJavaBridge_");
                webViewBase
                        .removeJavascriptInterface("accessibility");
                webViewBase
                        .removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        url = getIntent().getExtras().getString(PARAM_URL);
        Log.i("webview:" + url);
        setContentView(webViewBase);
        // Loading starts after the view has been set as the content.
        webViewBase.loadUrl(url );
    }

}
