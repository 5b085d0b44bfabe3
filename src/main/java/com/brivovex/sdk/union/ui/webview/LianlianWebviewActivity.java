package com.brivovex.sdk.union.ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.brivovex.sdk.union.common.Log;

public class LianlianWebviewActivity extends Activity {
    public static String TAG = "WapPay";
    /**
     * Starts as the PARAM_URL extra. shouldOverrideUrlLoading later overwrites it with the last
     * non-http(s) address it intercepts, and onResume tests its prefix.
     */
    private String url;
    private String post_data = "";
    private WebView mWebView;


    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAMS = "PARAMS";

    /**
     * Created and shown in initWebView. onPageStarted shows it again; onPageFinished, onPause and
     * the bridge dismiss it.
     */
    private ProgressDialog progressDialog;
    
    private AlertDialog alertDialog;

    private boolean isPaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.url = intent.getExtras().getString(PARAM_URL);

        this.mWebView = new WebView(this);

        this.mWebView.setWebViewClient(new MyWebViewClient());

        // Only on API levels 11 to 16 (from HONEYCOMB up to, but not including, JELLY_BEAN_MR1)
        // are these three interface names removed. Any exception is printed and ignored, so the
        // screen still opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initWebView(post_data);

    }

    private void initWebView(String params) {
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        this.mWebView.getSettings().setJavaScriptEnabled(true);

        if (this.url.startsWith("http://") || this.url.startsWith("https://")) {
            this.mWebView.loadUrl(this.url);
        } else {
            Log.i("initWebView:" + this.url);
            try {
                try {
                    // 非http(s)的url交给外部应用（如微信）打开
                    Log.i("weixin url:" + this.url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (url.startsWith("weixin://wap/pay?")) {
                        Toast.makeText(this, "未安装微信，请检查", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Throwable e1) {
                throw e1;
            }
        }
        // Runs whether or not the URL was loaded, so the dialog also appears after an outside
        // hand-off.
        this.progressDialog = ProgressDialog.show(this, null, "正在加载,请稍后...");
        this.alertDialog = new AlertDialog.Builder(this).create();
        // Exposes onPayResult to page scripts under the name android. The page has to call it for
        // this screen to close after a web payment.
        this.mWebView.addJavascriptInterface(new LianLianJavaInterface(), "android");

        setContentView(this.mWebView);
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * Returning true stops the view from loading the address itself. http(s) addresses go
         * through the default handling instead.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("lianlian url:" + url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else { // 非http(s)的url拦截下来，交给外部应用打开
                try {
                    Log.i("weixin url:" + url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    LianlianWebviewActivity.this.startActivity(intent);
                    Log.i("xzzz");
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (url.startsWith("weixin://wap/pay?")) {
                        Toast.makeText(LianlianWebviewActivity.this, "未安装微信，请检查", Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    // Runs after the successful return and after a caught failure alike, so the
                    // field holds the last intercepted address for onResume to check.
                    LianlianWebviewActivity.this.url = url;
                }
                return true;
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("onPageStarted:" + url);
            if (isFinishing()) {
               return;
            }
            // Only http(s) pages bring the dialog back, so an intercepted scheme never reopens it.
            if ((url.startsWith("http://") || url.startsWith("https://"))
                    && progressDialog != null) {
                if (!progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.show();
                }
            }
        }

        public void onPageFinished(WebView view, String url) {
            Log.i("onPageFinished:" + url);
            if (isFinishing()) {
                return;
            }
            if ((url.startsWith("http://") || url.startsWith("https://"))
                    && progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Shows both a long toast and the shared alertDialog with the error description. The
            // ok listener is empty, so pressing it only closes the dialog.
            Toast.makeText(LianlianWebviewActivity.this, "网页加载出错", Toast.LENGTH_LONG).show();

            alertDialog.setTitle("Error");
            alertDialog.setMessage(description);
            alertDialog.setButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        Log.i("onResume");
        if (this.progressDialog != null && this.progressDialog.isShowing() && isFinishing()) {
            this.progressDialog.dismiss();
        }

        if (this.url.startsWith("weixin://wap/pay?") && this.mWebView != null) {
            ViewGroup group = (ViewGroup) this.mWebView.getParent();
            // The view is detached and destroyed only while it still has a parent. finish runs
            // either way.
            if (group != null) {
                group.removeView(mWebView);
                this.mWebView.destroy();
            }
            finish();
        }
    }

    protected void onStart() {
        super.onStart();
        Log.i("onStart");
    }

    protected void onPause() {
        super.onPause();
        // Hides the loading dialog when the screen goes to the background, unless the activity is
        // already closing.
        if (this.progressDialog != null && this.progressDialog.isShowing() && !isFinishing()) {
            this.progressDialog.dismiss();
        }
    }

    class LianLianJavaInterface {

         @JavascriptInterface
         public void onPayResult(int retCode) {
             // The code is only logged; any value closes the screen.
             Log.i("on pay Result:" + retCode);
             if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                 progressDialog.dismiss();
             }
             finish();
         }
    }

}
