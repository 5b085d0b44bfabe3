/*
 * Runs the SDK's web recharge screen, a WebViewBase page loaded from the PARAM_URL extra. The
 * activity registers itself with the view as page loader, quit interface and pay interface, so the
 * view calls its methods. invokePay turns a page request into a native payment through PayManager,
 * then maps each result code from its ICallback to a toast, a report to PayManager's pay callback
 * and, for some codes, finish. Code 35 first asks the server for the order state and feeds the
 * answer back into the same callback. The static fields mContext, pay_dialog and isPay are shared
 * by all instances and block a second payment while one is running, and onActivityResult forwards
 * results to PayManager and answers the page's file-upload requests.
 */
package com.brivovex.sdk.union.ui.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.api.Constants;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.pay.PayFactory;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 * 当支付时，支付成功、支付取消、支付失败回调方式
 */
public class WebViewActivity extends Activity implements JavaInterface.QuitInterface, IPageLoader,
        JavaInterface.WebPayInterface {
    private WebViewBase webViewBase;
    private String url;
    public static final String PARAM_URL = "PARAM_URL";

    ProgressDialog progressDialog;

    private Dialog dialog;

    private String transactionId;

    /**
     * Progress dialog of the running payment. It is static so closeDialog can reach it from any
     * callback, and onDestroy drops it.
     */
    private static ProgressDialog pay_dialog;
    /**
     * Set when a payment starts; while it is true, invokePay ignores further requests. Only
     * closeDialog clears it, and only when pay_dialog is still showing.
     */
    private static boolean isPay = false;
    /**
     * The most recently created instance, set in onCreate. invokePay builds pay_dialog on it, and
     * getContext returns it.
     */
    private static Context mContext;

    // 以下是处理文件上传
    private ValueCallback<Uri> uploadMessage;
    /**
     * Single-URI file chooser callback handed in by the view. onActivityResult answers it and
     * clears it.
     */
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

    /**
     * Multi-URI chooser callback. When both callbacks are set, onActivityResult uses this one.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(SdkInfo.getInstance().getOrientation());
        webViewBase = new WebViewBase(this);
        webViewBase.setPageLoader(this);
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
        // Shown before loading starts, and dismissed by onProgressChanged once progress passes 60.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("努力加载中...");
        progressDialog.show();
        webViewBase.loadUrl(url );
        Log.i("webview:" + url);
        setContentView(webViewBase);
        
        webViewBase.setQuitInterface(this);
        
        webViewBase.setWebPayInterface(this);
       
        // Lets pages in this view use third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webViewBase, true);
        
        webViewBase.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        mContext = this;
    }
    
    
 
	@SuppressLint("NewApi") @Override
    public void onBackPressed() {
    	Log.i(getClass().getSimpleName() + ", onBackPressed");
    	
    	// A back press opens the quit dialog instead of leaving when the start url begins with
    	// URL_PAY and is strictly longer than it. Example: a url equal to URL_PAY alone fails the
    	// length test and takes the default path.
    	int prefixLen = COMMON_URL.URL_PAY.length();
    	// History is walked back first, unless the current page starts with URL_USER_CNTER; in
    	// that case the checks below decide.
    	if (webViewBase.canGoBack() 
    			&& !webViewBase.getUrl().startsWith(COMMON_URL.URL_USER_CNTER)) { 
    		webViewBase.goBack();  
    	} else if (url != null && (url.length() > prefixLen && url.substring(0, prefixLen).equals(COMMON_URL.URL_PAY))) {
    		Log.i(getClass().getSimpleName() + ", on pay webview, back press");
    		showPayQuitDialog();
    	}
    	else {  
             super.onBackPressed();  
        } 
    }

	@Override
	public void onQuit() {
		finish();
	}

	@Override
	public void back2Game() {
		Log.i("back2Game");
		finish();
	}

	@Override
	public void back2LastPage() {
		// Runs on the UI thread, and does nothing when the view has no history.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("back2LastPage");
				if (webViewBase.canGoBack()) {
					webViewBase.goBack();  
				}
			}
		});
	}



	@Override
	public void onProgressChanged(int progress) {
		// Example: progress 61 dismisses the dialog, while 60 leaves it up. Later calls dismiss a
		// dialog that is already hidden.
		if (progress > 60) {
			progressDialog.dismiss();
		}
		
	}



	@Override
	public void onPageFinished() {
		Log.i("onPageFinished");
	}



	@Override
	public void invokePay(final int type, final String data) {
		// Drops a second request while a payment is running. isPay is static, so this holds across
		// instances.
		if (isPay) {
			return;
		}
		isPay = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("WebViewActivity, invokePay");
				try {
					 // Not cancelable, so it stays up until closeDialog. It is built on mContext,
					 // the last created instance.
					 pay_dialog = ProgressDialog.show(mContext, null, "努力加载中，请稍候……", true, false);
					 String payWay = mapPayType(type);
					 // A malformed data string throws here. The catch below then shows a toast and
					 // closes the dialog, which also clears isPay.
					 JSONObject j = new JSONObject(data);
					 PayManager.getInstance().invokePay(WebViewActivity.this, type, payWay, j, new ICallback() {
						
						@Override
						public void onFinished(int ret, JSONObject data) {
							Log.i("WebViewActivity, pay finished. retCode: " + ret + ", data: " + data);
							// 32 reports success and closes the screen. 33 reports failure with
							// the callback's data or a default message and keeps the screen open.
							// 35 starts the order check, and 36 reports 33 with a network message.
							// 37 closes the screen and falls into default, and 38 loads data's
							// order field as a new page.
							switch (ret) {
							case 32:
								Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
								// The JavaInterface order details feed only the log line; the host
								// callback gets a fixed message.
								String paytype = JavaInterface.getPayType();
								transactionId = JavaInterface.getTransactionId();
								float totalFee = JavaInterface.getTotalFee();
								Log.i("orderFinish transactionId:" + transactionId + "   payWay:" + paytype + "   totalFee:" + totalFee);
								PayManager.getInstance().getPayCallback().onFinished(32, jsonData("支付成功"));
								finish();
								break;
							case 33:
								// With data present, its msg field is toasted and data itself is
								// forwarded. Without data, a default text is used for both.
								if (data != null) {
									try {
										String msg = "";
										msg = data.getString("msg");
										Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}else {
									Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								}
								PayManager.getInstance().getPayCallback().onFinished(33, 
										data == null? jsonData("支付失败"): data);
								break;
							case 35:
								Toast.makeText(WebViewActivity.this, "支付中..", Toast.LENGTH_SHORT).show();
								transactionId = JavaInterface.getTransactionId();
								// Queries the order-check URL with order_sn set to the current
								// transaction id. The answer re-enters this same onFinished: 32
								// when content is 1, 33 otherwise, and 37 on a network or parse
								// error.
								OkHttpUtils
								.get()
								.url(Constants.Pay.CHECKING_ORDER_URL)
								.addParams("order_sn", transactionId)
								.build().execute(new StringCallback() {
									
									@Override
									public void onError(Call call, Exception e, int id) {
										onFinished(37, null);
									}

									@Override
									public void onResponse(String response, int id) {
										try {
											Log.i("WXPay jsonData:" + response);
											JSONObject jsons = new JSONObject(response);
										    jsons.get("ret").toString();
										    String content = jsons.get("content").toString();
										    if (content.equals("1")) {//支付成功	
										    	onFinished(32, null);
										    	
											} else{//支付失败
												onFinished(33, jsonData("支付取消"));
											} 
										} catch (JSONException e) {
											e.printStackTrace();
											onFinished(37, null);
										}
									}
								});
								// This break is reached before the server answers, so closeDialog
								// below runs at once and clears isPay. The check's result arrives
								// later.
								break;
							case 36:
								Toast.makeText(WebViewActivity.this, "网络异常~", Toast.LENGTH_LONG).show();
								PayManager.getInstance().getPayCallback().onFinished(33, jsonData("网络异常~"));
								break;
							case 37:
								Toast.makeText(mContext, "网络请求失败 订单结果未知\n具体结果以游戏币到账为准", Toast.LENGTH_LONG).show();
								// No break here: after finish, the default branch also reports 33
								// to the host callback.
								finish();
							default:
								PayManager.getInstance().getPayCallback().onFinished(33, jsonData("支付失败"));
								break;
							case 38: {
								try {
									// Loads data's order field as a new page in this view. If the
									// field is missing, the error is printed and the current page
									// stays.
									String url = data.getString("order");
									webViewBase.loadUrl(url);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								break;
							}
							}
							// Runs after every code. It closes the progress dialog and clears
							// isPay, unless the dialog was already gone.
							closeDialog();
						}
					});
					 
				} catch (Exception e) {
					Toast.makeText(WebViewActivity.this, "获取订单参数出错", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					Log.e("WebViewActivity, invokePay error: " + e.getMessage());
					closeDialog();
				}
			}
		});

	}
	
	@Override
    public void onPayResult(final int payResult) {
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	// Only 1 counts as success; any other value reports 33. Both paths close the
            	// screen.
            	if (payResult == 1) {
                	Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
					PayManager.getInstance().getPayCallback().onFinished(32, null);
                } else {
                	Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_LONG).show();
					PayManager.getInstance().getPayCallback().onFinished(33, null);
                }
            	finish();
            }
        });
    }
	// 将支付类型int转换成本sdk中的String
	private String mapPayType(int payTypeCode) {
		return PayFactory.getInstance().getPayWay(payTypeCode);
	}

	@Override
	public void showPayQuitDialog() {
		Log.i(getClass().getSimpleName() + ", pay quit dialog call");
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	  // The dialog object is reused across calls, but each call inflates a fresh
            	  // layout and sets new listeners. The layout and ids are looked up by name at run
            	  // time.
            	  if (dialog == null) {
          			dialog = new Dialog(WebViewActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            	  }
          			View layout = LayoutInflater.from(WebViewActivity.this).inflate(
          					getResources().getIdentifier("iyw_dialog_pay_quit", "layout", getPackageName()), null);  
          			dialog.setContentView(layout);
          			dialog.getWindow().setGravity(Gravity.CENTER);
          			dialog.setCancelable(true);

          			Button cancelBt = layout
          					.findViewById(getResources().getIdentifier("jh_dialog_pay_quit_btn_close", "id", getPackageName()));
          			Button confirmBt = layout
          					.findViewById(getResources().getIdentifier("jh_dialog_pay_quit_btn_continue", "id", getPackageName()));

          			// The continue button only hides the dialog and leaves the payment page open.
          			confirmBt.setOnClickListener(new NoDoubleClickListener() {
          				@Override
          				public void onNoDoubleClick(View v) {
          					dialog.dismiss();
          				}
          			});
          			// The close button reports 34 to the host callback and drops the dialog, so
          			// the next call builds a new one. It then closes the screen.
          			cancelBt.setOnClickListener(new NoDoubleClickListener() {
          				@Override
          				public void onNoDoubleClick(View v) {
          					Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
          					dialog.dismiss();	
          					dialog = null;
          					PayManager.getInstance().getPayCallback().onFinished(34, null);
          					WebViewActivity.this.finish();
          				}
          			});
          		
          		dialog.show();
            }

        });
	}



	@Override
	protected void onResume() {
		Log.i("WebViewActivity onResume......");
		super.onResume();
		// Passes the shared mContext to PayManager on every resume.
		PayManager.getInstance().  onResume(mContext);

	}
	@Override
	protected void onDestroy() {
		Log.i("WebViewActivity onDestroy......");
		super.onDestroy();
		// Clears the statics only if no newer instance has replaced mContext, so a later screen
		// keeps its context and dialog.
		if (mContext == this) {
			mContext = null;
			pay_dialog = null;
		}
		
	}
	@Override
	protected void onPause() {
		Log.i("WebViewActivity onPause......");
		super.onPause();
		
	}
	@Override
	protected void onStop() {
		Log.i("WebViewActivity onStop......");
		super.onStop();
		
	}
	@Override
	protected void onStart() {
		Log.i("WebViewActivity onStart......");
		super.onStart();
		
	}

	//处理文件上传
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Every result goes to PayManager first, whatever the request code.
        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, intent);
       
        if (requestCode == JsWebviewBase.FILE_CHOOSER_REQUEST)  {  
            // Ignored when the page has no pending chooser callback.
            if (null == uploadMessage && null == uploadMessageAboveL) return;  
            // A cancel or a missing intent yields null. That still answers the page, so it can ask
            // again.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();  
            if (uploadMessageAboveL != null) {  
                onActivityResultAboveL(requestCode, resultCode, intent);  
            } else if (uploadMessage != null) {  
                uploadMessage.onReceiveValue(result);  
                uploadMessage = null;  
            }  
        }  
    }  
  
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)  
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {  
        if (requestCode != JsWebviewBase.FILE_CHOOSER_REQUEST || uploadMessageAboveL == null)  
            return;  
        // Stays null on cancel or when there is no intent, which tells the page nothing was
        // picked.
        Uri[] results = null;  
        if (resultCode == Activity.RESULT_OK) {  
            if (intent != null) {  
                String dataString = intent.getDataString();  
                ClipData clipData = intent.getClipData();  
                if (clipData != null) {  
                    results = new Uri[clipData.getItemCount()];  
                    for (int i = 0; i < clipData.getItemCount(); i++) {  
                        ClipData.Item item = clipData.getItemAt(i);  
                        results[i] = item.getUri();  
                    }  
                }  
                // A single data URI replaces any clip list. Example: three clip items plus a data
                // string give a one-element array.
                if (dataString != null)  
                    results = new Uri[]{Uri.parse(dataString)};  
            }  
        }  
        uploadMessageAboveL.onReceiveValue(results);  
        // Cleared so that a later request brings a new callback.
        uploadMessageAboveL = null;  
    }
    
    
    public void closeDialog() {   
        // isPay is reset only inside this check. If pay_dialog is null or already dismissed, the
        // flag stays set.
        if(pay_dialog != null && pay_dialog.isShowing()) {   
            pay_dialog.dismiss();  
            isPay = false;
        }   
    }

	/**
	 * Always returns an object with a msg key, holding the given text, or an empty string when msg
	 * is null or empty.
	 */
	public JSONObject jsonData(String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("msg", "");
			if (!TextUtils.isEmpty(msg))
				json.put("msg", msg);

		} catch (Exception e){

		}

		return json;
	}
	/**
	 * Returns null after the last instance has been destroyed.
	 */
	public static Context getContext() {
		return mContext;
	}
    
}
