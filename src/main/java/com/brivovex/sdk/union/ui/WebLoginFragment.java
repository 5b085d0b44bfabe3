/*
 * Shows the login web page in a web view sized to the host window. It posts device details, the
 * app key, the channel and the locally stored accounts as form data to the URL from the fragment
 * extras. The page reports back through handleMessage with a JSON string. The account is then
 * stored through UserManager and the login callback gets code 0. The host activity finishes after
 * either a screenshot (auto-login) or a bind-phone check and a success popup (any other login).
 * loadJs runs script in the page on the UI thread, and onDestroy clears cookies and detaches the
 * web view clients. setHAndW must be called before the view is created, because onCreateView
 * passes that size to the web view.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.database.PersonService;
import com.brivovex.sdk.union.ui.floatwidget.LoginSuccessWindow;
import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.WebViewBase;
import com.brivovex.sdk.union.util.IntenetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginFragment extends BaseFragment implements IPageLoader, ILogin{

	private WebViewBase webView;
	public final static String PARAM_URL = "PARAM_URL";

	/**
	 * Target of the login POST, read from the PARAM_URL extra in onCreateView.
	 */
	private String url;
	private int height;
	private int width;

	/**
	 * Stores the host window size, which onCreateView passes to webView.setRadius together with
	 * 20, so call it before the fragment view is created.
	 */
	public void setHAndW(int height, int width) {
		this.height = height;
		this.width = width;
	}

	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// Marks the login UI as shown as soon as the fragment attaches, before its view exists.
		ActivityContainer.setLoginUIStatus(true);
	}

    /****以下是WebView相关逻辑****/
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("onCreateView, " + this.getClass().getSimpleName());
		Log.i("savedInstanceState: " + savedInstanceState);
		// The callback is read from the host activity's static field each time a view is created,
		// so it reflects the latest accepted invokeAction.
		callback = WebActivityContainer.getLoginCallback();
		View view = inflater.inflate(
				getResources().getIdentifier("iyw_fragment_web_login", "layout", packageName),
				container, false);

		webView = view.findViewById(
				getResources().getIdentifier("yw_login_webview", "id", activity.getPackageName()));
		webView.setRadius(width, height, 20);
		webView.setPageLoader(this);
		webView.setILogin(this);
		// Only on API 11 up to, but not including, 17 are these interface names removed; an error
		// is printed and setup continues.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {  
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		url = getExtra().getString(PARAM_URL);

		// The dialog is shown before the page starts loading, and onProgressChanged dismisses it
		// once progress passes 60.
		progressDialog = new ProgressDialog(mActivity, 0);
		progressDialog.setMessage("努力加载中...");
		progressDialog.show();

        JSONObject extra_data = new JSONObject();
        try {
			extra_data.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
			extra_data.put("android_version",SDKManager.getInstance().getAndroidVersion() );
			extra_data.put("device_id", SDKManager.getInstance().getDeviceId());
			extra_data.put("device_name", SDKManager.getInstance().getDeviceName());
			extra_data.put("imei", SDKManager.getInstance().getIMEI());
			extra_data.put("ip_addr",IntenetUtil.getLocalIpAddress());
			extra_data.put("os",  "Android");
			extra_data.put("jh_channel",	SDKManager.getInstance().getChannelId());
			extra_data.put("sdk_version",	SDKManager.getInstance().getSdkVersion());

			personService = new PersonService(mActivity);
			// Every row of the local user table becomes one entry of the history account text
			// below.
			user_list = personService.checkUserInfo("user", null, null);
			// Builds a JSON object of name to pass by hand, with each value quoted by
			// JSONObject.quote. Example: rows (a, x) and (b, y) give {"a":"x","b":"y", and the
			// trailing comma is then replaced by the closing brace. With no rows the text stays {
			// and becomes {}. A missing value turns into the quoted text null, and a duplicate
			// name gives a repeated key.
			String historyAccount = "{";
			for (Map<String, Object> user : user_list) {
				historyAccount = historyAccount + JSONObject.quote(String.valueOf(user.get("name"))) + ":" + JSONObject.quote(String.valueOf(user.get("pass"))) + ",";
			}
			historyAccount = "{".equals(historyAccount) ? historyAccount + "}" : historyAccount.substring(0, historyAccount.length()-1) + "}";

			String appkey = SDKManager.getInstance().getAppKey();
			String jh_channel = SDKManager.getInstance().getChannelId();

        	// Each value is URL-encoded as UTF-8 to form an encoded body. A null app key or
        	// channel makes encode throw; the catch below takes it, and nothing is posted.
        	String args = "extra_data=" + URLEncoder.encode(extra_data.toString(),"UTF-8")
				+ "&jh_app_id=" +URLEncoder.encode(appkey, "UTF-8")
				+ "&jh_channel=" + URLEncoder.encode(jh_channel, "UTF-8")
				+ "&historyAccount=" +  URLEncoder.encode (historyAccount, "UTF-8");

			// Sends args as the POST body to url, so the page receives the device and account data
			// on its first load.
			webView.postUrl(url, args.getBytes("UTF-8"));

        } catch (Exception e) {
			e.printStackTrace();
        }

		return view;
	}

	@Override
	public void onPageFinished() {
	}

	@Override
    public void onProgressChanged(int newProgress) {
		// Any progress from 61 to 100 calls dismiss, so later calls act on a dialog that is
		// already dismissed.
		if(newProgress > 60){
			progressDialog.dismiss();
        }
    }

	/**
	 * Returns quietly before the view exists. Otherwise the script is posted to the UI thread,
	 * because web view calls must run there, and it runs in the current page as a javascript: URL.
	 */
	public void loadJs(String js) {
		if (webView == null) {
			return;
		}

		try {
			final String fJs = js;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				    webView.getUrl();
					webView.loadUrl("javascript:" + fJs);
				}
			});
		} catch (Exception e) {
		    System.out.println(e.getMessage());
		}
	}

	/**
	 * Draws the host window's decor view into an ARGB_8888 bitmap of the same size. It writes that
	 * bitmap as fileName plus .png under DCIM/Camera on external storage, creating the folder if
	 * needed. It then broadcasts a media-scan request for the file. Returns true only when
	 * compress succeeds; any IO failure returns false.
	 */
	private boolean saveScreenshot(String fileName) {
		String saveDir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/"; // 如果需要保存到内置存储 用：getFilesDir() 来代替

        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);


        File file = new File(saveDir, fileName+".png");
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fs)) {
                fs.flush();
                fs.close();

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                activity.sendBroadcast(intent);
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fs != null) fs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
	}

	/**
	 * Asks the page to run its checkOrderState function through loadJs.
	 */
	public void payFinish() {
		loadJs("checkOrderState()");
	}

	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;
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
	 * Static, so the service and user list from the latest onCreateView are shared by every
	 * instance of this fragment.
	 */
	private static PersonService personService;
	private static List<Map<String, Object>> user_list;
	ProgressDialog progressDialog;
	/**
	 * Fields read with optString become empty strings when missing, so a message without user_name
	 * still stores a UserInfo with empty values. The user is stored before branching, and both
	 * branches report success with code 0 and then finish the host activity.
	 */
	public void handleMessage(String jsonString) {
		try {

			JSONObject jo = new JSONObject(jsonString);
			String operationType = jo.optString("operationType");
			String session_id = jo.optString("session_id");

			String user_name = jo.optString("user_name");
			String encPwd = jo.optString("enc_pwd");

			UserInfo userInfo = new UserInfo();
			userInfo.setUserName(user_name);
			userInfo.setPassword(encPwd);
			userInfo.setUid(jo.optString("user_id"));
			userInfo.setAccessToken(session_id);
			UserManager.getInstance().storeUserInfo(activity, userInfo, null);

			// Auto-login saves a screenshot named after the user and opens the type 39 screen only
			// if the file was written. This branch skips the bind-phone check and the success
			// popup.
			if ("autoLogin".equals(operationType)) {
				jo.optString("user_id");
				boolean isSuccess = saveScreenshot(jo.optString("user_name"));
				if(isSuccess) {
                    ActivityContainer.invokeAction(activity, 39, null,null);
				}
				callback.onFinished(0, UserInfo.makeLoginResponse(user_name, session_id));
				activity.finish();
				
			} else {
				callback.onFinished(0, UserInfo.makeLoginResponse(user_name, session_id));
                // The bind-phone check and the popup both run before finish. The popup is attached
                // to a window from the SDK's init context, not to this activity.
                bindPhone(user_name);
				loginSuccessWindow();
				activity.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the msg field of jo after a comma when it is non-empty. A missing msg key is
	 * printed, and only msg is shown.
	 */
	public void myToast(String msg, JSONObject jo) {
        String message_temp = "";
        try {
            message_temp = jo.getString("msg");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (!TextUtils.isEmpty(message_temp)) {
            Toast.makeText(mActivity, msg + "," + message_temp, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void loginSuccessWindow(){
    	LoginSuccessWindow loginSuccessWindow = new LoginSuccessWindow(UnionSDK.getInstance().getInitContext());
		final PopupWindow hideWindow = new PopupWindow(loginSuccessWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		hideWindow.setBackgroundDrawable(new ColorDrawable(0));
		hideWindow.update();
		hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		hideWindow.setTouchable(true);
		// Looks for an anchor in four steps: the content view, then the root view, of the init
		// context's window, then the same two for the login context. A toast replaces the popup
		// only if all four are null.
		View rootView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().findViewById(android.R.id.content);
		if(rootView == null){
    		Log.i("Login RootView one is NULL");
			rootView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView().getRootView();
    	}
    	if(rootView == null){
    		Log.i("Login RootView two is NULL");
			rootView = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().findViewById(android.R.id.content);
    	}
    	if(rootView == null){
    		Log.i("Login RootView three is NULL");
			rootView = UnionSDK.getInstance().getLoginContext().getWindow().getDecorView().getRootView();
    	}
    	if(rootView == null){
			Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
    	}else{
	    	try {
	    		// The popup sits at the top centre and is dismissed after 4 * 1000 = 4000 ms by a
	    		// Handler on the current thread. If showing it throws, a toast is shown instead.
	    		hideWindow.setAnimationStyle(UIManager.getStyle(UnionSDK.getInstance().getInitContext(),"yw_login_popwin_anim_style"));//设置显示隐藏动画  
				hideWindow.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				//手动控制悬浮窗口退出
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
		            public void run() {
		                    hideWindow.dismiss();
		            }
		        }, 4*1000);

			} catch (Exception e) {
				Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
				Log.w("LoginFragment.java LoginSuccessWindow Load Fail\n" + e.getMessage());
			}
    	}
    }
    private void bindPhone(final String user_name) {
        // A stored bind flag of 1 skips the server check and shows the bulletin. Otherwise
        // checkBoundPhone answers asynchronously: 34 opens the type 38 screen and stores 0, 35
        // stores 1 and shows the bulletin, and 0 toasts the server msg and shows the bulletin. Any
        // other code does nothing.
        if(BindPhoneFragment.readBindPhone() == 1){
			BulletinFragment.showBulletin(mActivity);
        }else{
        	UserAction.getInstance().checkBoundPhone(user_name, new ICallback() {
				
				@Override
				public void onFinished(int retCode, JSONObject jsonData) {
					
					if(retCode == 34){
						ActivityContainer.invokeAction(mActivity, 38, null ,null);
						Log.i("需要绑定手机");
						BindPhoneFragment.saveBindPhone(0);		
					}else if(retCode == 35){
						Log.i("已绑定了手机");
						BindPhoneFragment.saveBindPhone(1);
						BulletinFragment.showBulletin(mActivity);
					}else if(retCode == 0){
						 try {
							Toast.makeText(mActivity, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						BulletinFragment.showBulletin(mActivity);
					}
				}
			});
        }
    }
	@Override
    public void onDestroy() {
		super.onDestroy();
		// The cookie sync manager is created before its instance is used, and then all cookies
		// from the login page are removed and synced.
		CookieSyncManager.createInstance(mActivity);  
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
		// Detaching both clients and turning JavaScript off stops page callbacks from reaching
		// this fragment after destruction; clearCache(true) also removes cached files on disk.
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearCache(true);
    }
	
}
