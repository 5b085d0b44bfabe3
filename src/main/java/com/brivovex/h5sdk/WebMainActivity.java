/*
 * Hosts a full-screen HTML game page in a JsWebviewBase and connects it to the native union SDK,
 * to the third-party login and payment SDKs, to JPush tags and aliases, and to TeaAgent analytics
 * events. onCreate sets up the window and the SDKs, then posts a signed request to
 * COMMON_URL.URL_INTERFACE. Only when the reply has ret 1 does it load the returned URL and call
 * initBridgeWebview, which sends a device and account payload to the page through registJSInitial
 * and registers the JavaScript bridge handlers. The handlers and lifecycle callbacks share userId,
 * sharedPreferences, the splash ViewStub and the two progress dialogs. Accounts saved in the local
 * "user" SQLite table on login go back out in the next payload, and payment outcomes end in
 * closePayFrame, which tells the page to recheck and close its order frame.
 */
package com.brivovex.h5sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.yuewan.initsdk.sdk.ThirdPartySDKImpl;
import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.yuewan.sdkpubliclib.utils.BasePreference;
import com.brivovex.sdk.union.ui.DisplayCutoutDemo;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.AndroidOSInfo;
import com.brivovex.sdk.union.common.ApkInfo;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.ThirdSdkInfo;
import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.iapi.TTSDK;
import com.brivovex.sdk.union.jsbrdige.BridgeHandler;
import com.brivovex.sdk.union.jsbrdige.CallBackFunction;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.SignUpPromptFragment;
import com.brivovex.sdk.union.ui.floatwidget.ScreenUtils;
import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.ui.iapi.IPageLoader;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.util.AndroidBug5497Workaround;
import com.brivovex.sdk.union.util.Cryptography;
import com.brivovex.sdk.union.util.IntenetUtil;
import com.brivovex.sdk.union.util.ThirdSdkUniqueCommon;
import com.brivovex.sdk.union.util.Time;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as page loader, login message receiver and web pay interface. It keeps the
 * pending file-chooser callbacks, receives load progress and turns pay notifications into
 * JavaScript calls on the page.
 */
public class WebMainActivity extends Activity implements IPageLoader, ILogin, JavaInterface.WebPayInterface{

    /**
     * Used only by the android.util.Log calls in the inner-purchase result callback; all other
     * logging goes through the SDK's own Log class.
     */
    private final String TAG = WebMainActivity.class.getSimpleName();

    /**
     * Splash placeholder, inflated once in onCreate. It is hidden by the 5-second timer, by a
     * failed URL request, or when load progress reaches 100.
     */
    private ViewStub viewStub;

    /**
     * Assigned only after initSdk returns, so SDK callbacks that reach the page go through this
     * field once it is set.
     */
    private JsWebviewBase webView;

    /**
     * Only the system-UI visibility listener uses it, to post mHideRunnable 3 seconds after each
     * visibility change.
     */
    private Handler sHandler;

    /**
     * Shown by the 5-second timer only while the page is below 100 percent loaded. It is dismissed
     * in onProgressChanged at 100, or when the URL request fails.
     */
    private ProgressDialog progressDialog;

    /**
     * Set through setUploadMessage and answered at most once in onActivityResult, then nulled so a
     * later activity result cannot deliver to it again.
     */
    private ValueCallback<Uri> uploadMessage; //以下两项都是file upload使用的
    /**
     * onActivityResult checks this multi-URI callback before uploadMessage, so when both are set
     * only this one receives the chooser result.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Holds three keys: isfirst (cleared after the first payload), jsDataStorage (the raw string
     * last stored by the page) and login_status (read in onCreate to decide whether to show the
     * auto-login dialog).
     */
    private SharedPreferences sharedPreferences;

    /**
     * Set true in onResume and false in onPause. The one-second background thread started in
     * onResume reads it to skip closePayFrame if the activity has been paused since.
     */
    private boolean isFront = true;
    /**
     * Computed in initBridgeWebview from the notch checks and sent to the page as has_notch.
     */
    private boolean isBangs = false;

    /**
     * Static and created only when isYYBSDK is true. It is dismissed either when the page reports
     * a verified login, or by the 10-second timeout, which also shows a toast.
     */
    public static ProgressDialog mAutoLoginWaitingDlg;
    /**
     * Last progress value from onProgressChanged, from 0 to 100. The 5-second timer compares it
     * with 100 to decide whether the loading dialog is needed.
     */
    private int webViewProgress = 0;

    /**
     * Alias of this, used inside the anonymous handler and callback classes where this would mean
     * the inner object.
     */
    private Activity activity = this;

    /**
     * Null until registLoginVerifySuccessFunction stores the page's user_id. Until then, putting
     * it into the YSDK pay parameters removes the "userid" key, because org.json drops a key whose
     * value is null.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initFullScreen();

        sharedPreferences = getSharedPreferences("toutiao", Context.MODE_PRIVATE);

        sHandler = new Handler();
        // The navigation flags set by hideBottomUIMenu are cleared when the user reveals the bars.
        // Each change posts another re-hide 3 seconds later, and earlier posts are never removed,
        // so several changes schedule several runs.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                sHandler.postDelayed(mHideRunnable, 3000);
            }
        });

        setContentView(UIManager.getLayout(this, "activity_main"));
        AndroidBug5497Workaround.assistActivity(this);

        initSdk();
        Log.i("Thread A Main:" + JavaInterface.getCurProcessName(this));

        webView = findViewById(UIManager.getID(this, "yw_webview"));
        webView.initClient(this);
        webView.setPageLoader(this);
        // DOM storage and the web database are enabled for the page's client-side storage.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getX5WebViewExtension();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP resources are allowed inside an HTTPS page, and the web view
            // accepts third-party cookies.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Theme 0 selects the default dialog theme. The message text means "loading, please wait".
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("努力加载中...");

        viewStub = findViewById(UIManager.getID(this, "vs_splash_image"));
        if (viewStub != null) {
            // After inflate the stub is detached from its parent, which is why the timer below
            // finds getParent() null. From then on, setVisibility on the stub is forwarded to the
            // inflated view.
            viewStub.inflate();
        }

        // Five seconds after creation the splash is removed. If the page has not finished, the
        // loading dialog takes its place. Example: progress 70 at 5 s hides the splash and shows
        // the dialog, and onProgressChanged(100) dismisses it later.
        new Handler().postDelayed(new Runnable() {
            /* 延迟执行的代码 */
            @Override
            public void run() {
                if (viewStub.getParent() == null) {
                    viewStub.setVisibility(View.GONE);

                    if (webViewProgress != 100) {
                        if (progressDialog != null) {
                            progressDialog.show();
                        }
                    }
                }
            }
        }, 5 * 1000);

        // The auto-login wait dialog exists only for the isYYBSDK build. Every other branch leaves
        // mAutoLoginWaitingDlg null, so the later null checks skip it.
        if (ThirdPartySDKImpl.getInstance().isYYBSDK()) {
            mAutoLoginWaitingDlg = new ProgressDialog(this, 0);
            mAutoLoginWaitingDlg.setMessage("自动登录中...");
            mAutoLoginWaitingDlg.setCanceledOnTouchOutside(false);

            BasePreference basePreference = new BasePreference(this);
            if (basePreference.getBoolean("isAutoLogin")) {
                // The dialog is not shown when the page last stored login_status "2" through the
                // jsDataStorage handler. A missing key reads as "" and does show it.
                if (!sharedPreferences.getString("login_status", "").equals("2")) {
                    if (mAutoLoginWaitingDlg != null) {
                        mAutoLoginWaitingDlg.show();
                    }
                }

                // Ten seconds later, a dialog still on screen is dismissed and a long toast
                // suggests logging in manually if auto-login failed.
                new Handler().postDelayed(new Runnable() {
                    /* 延迟执行的代码 */
                    @Override
                    public void run() {
                        if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                            mAutoLoginWaitingDlg.dismiss();
                            Toast.makeText(WebMainActivity.this, "若自动登录失败，请手动登录", Toast.LENGTH_LONG).show();
                        }
                    }
                }, 10 * 1000);
            }
        }

        // Enables the web view's drawing cache, which savePhone reads to capture the screen.
        webView.setDrawingCacheEnabled(true);

        String jhAppId = SDKManager.getInstance().getAppKey();
        String jhSign = SdkInfo.getInstance().getJhSign();
        String timeStamp = Time.unixTime();
        String sdkVersion = SDKManager.getInstance().getSdkVersion();
        // The sign is the MD5 of jhSign, app id, SDK version and time stamp joined in exactly this
        // order, so any reordering changes the value sent.
        String signSource = jhSign + jhAppId + sdkVersion + timeStamp;
        String sign = Cryptography.md5(signSource);

        OkHttpUtils.post()//
                .url(COMMON_URL.URL_INTERFACE)
                .addParams("jh_app_id", jhAppId)
                .addParams("sdk_version", sdkVersion)
                .addParams("time_stamp", timeStamp)
                .addParams("sign", sign)
                .build()//
                .execute(new StringCallback() {
                    // Failure path: hides the splash, dismisses any loading dialog and shows a
                    // network-error toast. The page is never loaded and no bridge handlers are
                    // registered.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(viewStub != null) {
                            viewStub.setVisibility(View.GONE);
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        e.printStackTrace();
                        Toast.makeText(WebMainActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int ret = jsonObject.getInt("ret");
                            if(ret == 1) {
                                String url = jsonObject.getString("content");
                                webView.loadUrl(url);
                                // Runs straight after loadUrl, so the handlers are registered and
                                // registJSInitial is sent while the page is still loading.
                                initBridgeWebview();
                            } else {
                                Toast.makeText(WebMainActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(WebMainActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Hides the system bars first. On API 28 and above it also lets the layout extend into the
     * display cutout on the short edges before DisplayCutoutDemo switches to full screen.
     */
    private void initFullScreen() {
        hideBottomUIMenu();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//设置页面全屏显示
            getWindow().setAttributes(lp);
            DisplayCutoutDemo mDisplayCutout = new DisplayCutoutDemo(this);
            mDisplayCutout.openFullScreenModel();
        }
    }

    /**
     * Builds the init payload, sends it to the page and registers every native handler the page
     * can call. It runs after the first successful URL request and again on each
     * registRefreshFunction call, and each run rebuilds the payload from current device state and
     * the database.
     */
    private void initBridgeWebview() {

        // True if any one of the four cutout checks reports a notch. The checks stop at the first
        // true.
        isBangs = DisplayCutoutDemo.hasNotchNormal(webView) || DisplayCutoutDemo.hasNotchInHuawei(this)
                || DisplayCutoutDemo.hasNotchInOppo(this) || DisplayCutoutDemo.hasNotchInVivo(this);

        // sendJSONObject is the top-level payload. attributeReportParamsObj and extraData are
        // nested under "attributeReportParams" and "extra_data".
        JSONObject sendJSONObject = new JSONObject();
        JSONObject attributeReportParamsObj = new JSONObject();
        JSONObject extraData = new JSONObject();
        String channelId = SDKManager.getInstance().getChannelId();
        String deviceid = AndroidOSInfo.getIMEI(this);
        String inip = IntenetUtil.getLocalIpAddress();

        String istablet = String.valueOf(AndroidOSInfo.isPad(this));
        String mac = DeviceInfo.getMACAddress();
        String network = IntenetUtil.getNetwork(this);
        String op = AndroidOSInfo.getOperator(this);

        Point point = ScreenUtils.getRealResolution(this);
        // Formatted as width*height of the real screen, for example "1080*2340".
        String resolution = point.x + "*" + point.y;
        String bundleid = getPackageName();

        String devicetype = AndroidOSInfo.getSystemModel();
        String osversion = AndroidOSInfo.getAndroidVersion();
        String time = String.valueOf(System.currentTimeMillis());
        String uuid = SDKManager.getInstance().getDeviceId();
        String idfv = AndroidOSInfo.getAndroidId(this);
        String jh_game_version = ApkInfo.getApkVersion(this);
        String jhAppId = SDKManager.getInstance().getAppKey();
        String JH_SDK_VERSION = SDKManager.getInstance().getSdkVersion();

        try {
            attributeReportParamsObj.put("appid", jhAppId);
            attributeReportParamsObj.put("bundleid", bundleid);
            attributeReportParamsObj.put("channelid", channelId);
            // Fields that do not apply at this point hold the literal string "NULL", not a JSON
            // null, so the keys are still present.
            attributeReportParamsObj.put("currencyamount", "NULL");
            attributeReportParamsObj.put("device_id", deviceid);
            attributeReportParamsObj.put("devicetype", devicetype);
            attributeReportParamsObj.put("idfv", "NULL");
            attributeReportParamsObj.put("inip", inip);
            attributeReportParamsObj.put("istablet", istablet);
            attributeReportParamsObj.put("network", network);
            attributeReportParamsObj.put("op", op);
            attributeReportParamsObj.put("os", "android");
            attributeReportParamsObj.put("osversion", osversion);
            attributeReportParamsObj.put("resolution", resolution);
            attributeReportParamsObj.put("sdkVersion", JH_SDK_VERSION);
            attributeReportParamsObj.put("time", time);
            attributeReportParamsObj.put("transactionid", "NULL");
            attributeReportParamsObj.put("uuid", uuid);
            attributeReportParamsObj.put("what", "attribute");
            attributeReportParamsObj.put("who", "NULL");
            attributeReportParamsObj.put("zfmenttype", "NULL");
            attributeReportParamsObj.put("zftype", "NULL");

            Context application = activity.getApplicationContext();
            // When getConnectionInfo returns null, wifiname stays null, and putting null removes
            // the "wifiname" key from both objects. Otherwise the SSID is sent as the platform
            // returns it, which may include surrounding quotes.
            WifiManager wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifiname = null;
            if (wifiInfo != null) {
                wifiname = wifiInfo.getSSID();
            }
            attributeReportParamsObj.put("wifiname", wifiname);

            extraData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extraData.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extraData.put("device_id", SDKManager.getInstance().getDeviceId());
            extraData.put("device_name", SDKManager.getInstance().getDeviceName());
            extraData.put("imei", SDKManager.getInstance().getIMEI());
            extraData.put("ip_addr", IntenetUtil.getLocalIpAddress());
            extraData.put("os", "Android");
            extraData.put("jh_channel", SDKManager.getInstance().getChannelId());
            extraData.put("sdk_version", SDKManager.getInstance().getSdkVersion());
            extraData.put("wifiname", wifiname);

            sendJSONObject.put("attributeReportParams", attributeReportParamsObj);
            sendJSONObject.put("extra_data", extraData);
            sendJSONObject.put("game_version", jh_game_version);
            sendJSONObject.put("jh_app_id", jhAppId);
            sendJSONObject.put("jh_channel", channelId);
            sendJSONObject.put("sdk_version", JH_SDK_VERSION);
            sendJSONObject.put("has_notch", isBangs);

            // Reads true on the very first run and then stores false, so only the first payload
            // carries isfirst true. Both branches still put the value, which makes the key always
            // present.
            final boolean isfirst = sharedPreferences.getBoolean("isfirst", true);
            // Echoes back the raw string the page last saved through the jsDataStorage handler, or
            // "" if it never saved one.
            String jsDataStorage = sharedPreferences.getString("jsDataStorage", "");
            sendJSONObject.put("jsDataStorage", jsDataStorage);

            Log.d("isfirst====" + isfirst);
            if (isfirst) {
                sendJSONObject.put("isfirst", isfirst);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isfirst", false);
//        提交修改
                editor.apply();
            } else {
                sendJSONObject.put("isfirst", isfirst);
            }

            // Collects the saved accounts from the "user" table for the page. The transaction only
            // wraps a read and is ended without being marked successful, so nothing is committed.
            DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
            SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();  //开始事务

            JSONArray userArray = new JSONArray();
            try {
                // Returns at most the five most recently used rows whose name is neither NULL nor
                // empty. Each becomes {"username":..., "password":...} in user_info, in that
                // order.
                Cursor dataCursor = db.rawQuery("select *  from user where name is not NULL and name <> '' order by time desc  limit 0,5 ", null);

                if (dataCursor != null && dataCursor.getCount() > 0) {
                    while (dataCursor.moveToNext()) {
                        JSONObject userObj = new JSONObject();
                        String name = dataCursor.getString(dataCursor.getColumnIndex("name"));
                        String pass = dataCursor.getString(dataCursor.getColumnIndex("pass"));
                        userObj.put("username", name);
                        userObj.put("password", pass);
                        userArray.put(userObj);

                    }
                }
                dataCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction runs even if a read or JSON put fails. In that case user_info
                // holds the rows collected before the failure.
                db.endTransaction();    //结束事务
            }

            db.close();

            sendJSONObject.put("user_info", userArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The final copy lets the quitRegistJSInitial handler resend this same snapshot later. It
        // is not recomputed, so any change since then is not reflected.
        final JSONObject jsInitInfo = sendJSONObject;

        initJsInfo(jsInitInfo);

        // Only acknowledges the call with the string "true".
        webView.registerHandler("registFunFailFunction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (function != null) {
                    function.onCallBack("true");
                }
            }

        });

        // Stores whatever string the page sends, unchanged, and separately keeps its login_status.
        // If the data has no login_status or is not JSON, login_status is null and putString(null)
        // removes the key, so the next onCreate reads "".
        webView.registerHandler("jsDataStorage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                String login_status = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    login_status = jsonObject.getString("login_status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("jsDataStorage", data);
                editor.putString("login_status", login_status);
                editor.apply();
            }
        });

        // Resends the payload captured in jsInitInfo, without reading the database or preferences
        // again.
        webView.registerHandler("quitRegistJSInitial", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                initJsInfo(jsInitInfo);
            }
        });

        // Passes the page's user_name and pwd to SignUpPromptFragment.signUpInfo. When
        // TTinfo.isTtUp() is true, it also brackets the "account" register event with register1
        // and register2 log uploads. The page gets "true" even when the data fails to parse.
        webView.registerHandler("registScreenShotingFunction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String loginName = jsonObject.optString("user_name");
                    String loginPwd = jsonObject.optString("pwd");

                    SignUpPromptFragment.signUpInfo(loginName, loginPwd);

                    if (ThirdSdkInfo.TTinfo.isTtUp()) {
                        Log.d("=======注册头条");
                        uploadTTLog(loginName, "register1");
                        UnionSDK.getInstance().getTTSDK().register("account", true);
                        uploadTTLog(loginName, "register2");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (function != null) {
                    function.onCallBack("true");
                }
            }
        });

        // Opens the page-supplied gameUrl with ACTION_VIEW, so the system picks the app that
        // handles that URI. A missing gameUrl key only logs the JSONException.
        webView.registerHandler("gameOpenDownloads", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String gameUrl = jsonObject.getString("gameUrl");

                    Uri downloadUrl = Uri.parse(gameUrl);

                    Intent intent = new Intent(Intent.ACTION_VIEW, downloadUrl);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sends roleLevel as the update_level event and passes the whole object to reportRoleInfo.
        // A missing or non-integer roleLevel throws before either report is sent.
        webView.registerHandler("updateLevelEventWithLevel", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    UnionSDK.getInstance().getTTSDK().updateRole(jsonObject.getInt("roleLevel"));
                    ThirdPartySDKImpl.getInstance().reportRoleInfo(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Reports role creation to both the TTSDK and ThirdPartySDKImpl, then tags this device in
        // JPush with the role id and server id using sequence 11. The tags go in a Set, so equal
        // ids give one tag.
        webView.registerHandler("createGameRoleWithRoleId", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    UnionSDK.getInstance().getTTSDK().createRole(jsonObject.getString("roleId"));
                    ThirdPartySDKImpl.getInstance().reportRoleInfo(jsonObject);

                    Set<String> aliasSet = new HashSet<>();
                    aliasSet.add(jsonObject.getString("roleId"));
                    aliasSet.add(jsonObject.getString("serverId"));

                    JPushInterface.setTags(activity, 11, aliasSet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Reloads the page and runs initBridgeWebview again. The new payload carries isfirst
        // false, and jsDataStorage and user_info as they are now.
        webView.registerHandler("registRefreshFunction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                webView.reload();
                initBridgeWebview();
            }

        });

        // Handles a verified login: it closes the auto-login dialog, keeps user_id in userId and
        // sets it as the JPush alias with sequence 11. It then records the account locally,
        // reports the login to the TTSDK when enabled, and calls payYSDK with flag false. Without
        // user_id none of this runs after the dialog dismissal, but "true" is still returned.
        webView.registerHandler("registLoginVerifySuccessFunction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                try {
                    if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                        mAutoLoginWaitingDlg.dismiss();
                    }

                    JSONObject jsonObject = new JSONObject(data);
                    userId = jsonObject.getString("user_id");
                    JPushInterface.setAlias(activity, 11, userId);


                    DBOpenHelper dbOpenHelper = new DBOpenHelper(getApplicationContext());
                    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
                    db.beginTransaction();  //开始事务

                    try {
                        // Upserts the account by id. An existing row only gets a new time, which
                        // moves it to the front of the five-row list in the next payload. A new
                        // row stores the page's user_name and user_passwords.
                        Cursor dataCursor = db.rawQuery("select *  from user where id = ? order by time desc", new String[]{userId});

                        if (dataCursor != null && dataCursor.getCount() > 0) {
                            ContentValues values = new ContentValues();
                            String nowTime = Time.getNowTime();
                            values.put("time", nowTime);
                            db.update("user", values, "id = ?", new String[]{userId});
                            // Marking the transaction successful here is what makes endTransaction
                            // commit. An exception before this line rolls the change back.
                            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
                            dataCursor.close();
                        } else {
                            String user_name = jsonObject.optString("user_name");
                            String user_passwords = jsonObject.optString("user_passwords");
                            ContentValues values = new ContentValues();
                            values.put("id", userId);
                            values.put("name", user_name);
                            values.put("pass", user_passwords);
                            String time = Time.getNowTime();
                            values.put("time", time);
                            db.insert("user", null, values);
                            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
                            dataCursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        db.endTransaction();    //结束事务
                    }

                    db.close();

                    if (ThirdSdkInfo.TTinfo.isTtUp()) {
                        UnionSDK.getInstance().getTTSDK().setUserUniqueID(userId);
                        UnionSDK.getInstance().getTTSDK().login("account", true);
                    }

                    try {
                        // Reparses the original data, adds userid and plain_id (the channel id),
                        // and calls payYSDK with flag false and a callback that ignores its
                        // result. Its own try block keeps a failure here from skipping the reply
                        // below.
                        JSONObject ysdkParams = new JSONObject(data);

                        ysdkParams.put("userid", userId);
                        ysdkParams.put("plain_id", SDKManager.getInstance().getChannelId());

                        ThirdPartySDKImpl.getInstance().payYSDK(activity, ysdkParams.toString(), false, new ICallback() {
                            @Override
                            public void onFinished(int result, JSONObject jsonObject) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                if (function != null) {
                    function.onCallBack("true");
                }
            }
        });

        // Asks the page to recheck and close its order frame first. When TTinfo.isTtUp() is true,
        // it then reports a purchase with count 1, paid true and zfAmount as the amount. optInt
        // gives 0 when zfAmount is missing.
        webView.registerHandler("registFunSuccessReportFunction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                closePayFrame();
                try {
                    if (ThirdSdkInfo.TTinfo.isTtUp()) {
                        JSONObject jsonObject = new JSONObject(data);
                        String productName = jsonObject.optString("productName");
                        String productId = jsonObject.optString("productId");
                        String type = jsonObject.optString("type");
                        int zfAmount = jsonObject.optInt("zfAmount");

                        UnionSDK.getInstance().getTTSDK().purchase(productName, productName, productId, 1, type, "RMB", true, zfAmount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (function != null) {
                    function.onCallBack("true");
                }
            }

        });

        // Registered only for the isYYBSDK build. data must be a plain integer string such as "1".
        // It records canYsdkLogin in BasePreference before starting the YSDK login of that type.
        if (ThirdPartySDKImpl.getInstance().isYYBSDK()) {
            webView.registerHandler("yybLogin", new BridgeHandler() {

                @Override
                public void handler(String data, CallBackFunction function) {

                    int third_type = Integer.parseInt(data);
                    BasePreference basePreference = new BasePreference(activity);
                    basePreference.setBoolean("canYsdkLogin", true);
                    ThirdPartySDKImpl.getInstance().loginYSDK(third_type);
                }

            });
        }


        // Registered only when isThirPartySDK is true. On result 0, the SDK's "msg" is sent with
        // the app id to getMapThirdSdk, and a 229 reply is passed to the page's thirdPartyLogins
        // handler. On result 1 the "msg" text is shown as a toast, and other results are ignored.
        if (ThirdPartySDKImpl.getInstance().isThirPartySDK()) {
            webView.registerHandler("normalThirdSdkLogin", new BridgeHandler() {

                @Override
                public void handler(String data, CallBackFunction function) {
                    ThirdPartySDKImpl.getInstance().login(activity, new ICallback() {
                        @Override
                        public void onFinished(int result, JSONObject jsonObject) {
                            if (result == 0) {
                                String code = null;
                                try {
                                    code = jsonObject.getString("msg");
                                    ThirdSdkUniqueCommon.getInstance().getMapThirdSdk(activity, code, new ICallback() {
                                        @Override
                                        public void onFinished(int result, JSONObject jsonObject) {
                                            if (result == 229) {
                                                webView.callHandler("thirdPartyLogins", jsonObject.toString(), new CallBackFunction() {
                                                    @Override
                                                    public void onCallBack(String data) {

                                                    }
                                                });
                                            }
                                        }
                                    }, ThirdPartySDKImpl.getInstance().getAPPID(activity));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (result == 1) {
                                try {
                                    Toast.makeText(activity,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }


        // The handler chooses a pay route by SDK type. The third-party SDK gets the raw data. The
        // YYB route adds userid and plain_id and closes the order frame on result 40 or 41. When
        // neither SDK type applies, nothing happens. Any exception is only logged.
        webView.registerHandler("registInnerPurchaseFunction", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    if (ThirdPartySDKImpl.getInstance().isThirPartySDK()) {
                        ThirdPartySDKImpl.getInstance().pay(activity, data, new ICallback() {
                            @Override
                            public void onFinished(int result, JSONObject jsonObject) {
                                // Results 32, 33 and 34 show toasts matching the log lines for pay
                                // success, failure and cancel. Every other code is ignored.
                                if (result == 32) {
                                    Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                                    android.util.Log.i(TAG, "union sdk pay success");
                                } else if (result == 33) {
                                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                                    android.util.Log.i(TAG, "union sdk pay fail");
                                } else if (result == 34) {
                                    Toast.makeText(activity, "支付取消", Toast.LENGTH_LONG).show();
                                    android.util.Log.i(TAG, "union sdk pay cancel");
                                }
                            }
                        });
                    } else if (ThirdPartySDKImpl.getInstance().isYYBSDK()) {
                        JSONObject ysdkParams = new JSONObject(data);

                        ysdkParams.put("userid", userId);
                        ysdkParams.put("plain_id", SDKManager.getInstance().getChannelId());

                        ThirdPartySDKImpl.getInstance().payYSDK(activity, ysdkParams.toString(), true, new ICallback() {
                            @Override
                            public void onFinished(int result, JSONObject jsonObject) {
                                if (result == 41 || result == 40) {
                                    closePayFrame();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Pushes the init payload to the page's registJSInitial handler as a JSON string and logs
     * whatever the page answers.
     */
    private void initJsInfo(JSONObject jsInitInfo) {
        webView.callHandler("registJSInitial", jsInitInfo.toString(), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {

                Log.i(data);

            }

        });
    }

    /**
     * Runs on the UI thread because callers include the background thread started in onResume and
     * SDK callbacks. It calls checkOrderState first and then closeOrderFrame, both with the string
     * "null" as data.
     */
    private void closePayFrame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.callHandler("checkOrderState", "null", new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {

                        Log.i(data);

                    }

                });
                webView.callHandler("closeOrderFrame", "null", new CallBackFunction() {
                    @Override
                    public void onCallBack(String s) {
                        Log.i(s);
                    }
                });
            }
        });
    }

    /**
     * Reapplies the same full-screen and cutout setup as onResume. Only the system-UI visibility
     * listener in onCreate posts it.
     */
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {

            hideBottomUIMenu();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//设置页面全屏显示
                getWindow().setAttributes(lp);
                DisplayCutoutDemo mDisplayCutout = new DisplayCutoutDemo(WebMainActivity.this);
                mDisplayCutout.openFullScreenModelResume();
            }

        }
    };

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        // SYSTEM_UI_FLAG_IMMERSIVE is the non-sticky mode: a swipe shows the bars and clears these
        // flags. That is why the visibility listener and the focus and resume callbacks apply them
        // again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  //für alte Api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            // The translucent navigation flag lets the page draw behind the navigation bar when
            // the bar is shown again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }



    /**
     * Starts the union SDK in landscape mode. It passes a result callback and a TTSDK
     * implementation that forwards each analytics call to TeaAgent, EventUtils or AppLogNewUtils.
     * onCreate calls it before webView is assigned.
     */
    private void initSdk() {

        UnionSDK.getInstance().init(this, SdkInfo.LANDSCAPE, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {

                // On code 4112, user_name is used as a channel code for getMapThirdSdk. A 229
                // reply is forwarded to the page's thirdPartyLogins handler, the same path
                // normalThirdSdkLogin uses.
                if (code == 4112) {
                    try {
                        String channelCode = jsonObject.getString("user_name");
                        ThirdSdkUniqueCommon.getInstance().getMapThirdSdk(activity, channelCode, new ICallback() {
                            @Override
                            public void onFinished(int result, JSONObject jsonObject) {
                                if (result == 229) {
                                    webView.callHandler("thirdPartyLogins", jsonObject.toString(), new CallBackFunction() {
                                        @Override
                                        public void onCallBack(String data) {

                                            Log.d(data);
                                        }
                                    });

                                }

                            }
                        }, ThirdPartySDKImpl.getInstance().getAPPID(activity));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new TTSDK() {
            @Override
            public void init(String appName, String channelId, int jh_tt_aid, Activity activity) {
                // Builds the TeaAgent configuration from the app name, channel and numeric aid
                // that the union SDK passes in.
                TeaAgent.init(TeaConfigBuilder.create(activity).setAppName(appName).setChannel(channelId).setAid(jh_tt_aid).createTeaConfig());
            }

            @Override
            public void onPause(Context context) {
                TeaAgent.onPause(context);
            }

            @Override
            public void onResume(Context context) {
                TeaAgent.onResume(context);
            }

            @Override
            public void setUserUniqueID(String user_id) {
                TeaAgent.setUserUniqueID(user_id);
            }

            @Override
            public void clearUserUniqueId() {
                // A null unique id clears the user previously set through setUserUniqueID.
                TeaAgent.setUserUniqueID(null);
            }

            @Override
            public void login(String login, boolean loginResult) {
                EventUtils.setLogin(login, loginResult);
            }

            @Override
            public void createRole(String role) {
                // Sends a create_gamerole event whose JSON carries the role id as gamerole_id.
                JSONObject roleInfo = new JSONObject();
                try {
                    roleInfo.put("gamerole_id", role);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AppLogNewUtils.onEventV3("create_gamerole", roleInfo);
            }

            @Override
            public void updateRole(int level) {
                // Sends an update_level event whose JSON carries the level number.
                JSONObject levelInfo = new JSONObject();
                try {
                    levelInfo.put("level", level);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogNewUtils.onEventV3("update_level", levelInfo);
            }

            @Override
            public void register(String type, boolean registerResult) {
                EventUtils.setRegister(type, registerResult);
            }

            @Override
            public void purchase(String order_id, String currency, String product_id, int product_count, String product_name, String product_type, boolean paid, int amount) {
                EventUtils.setPurchase(order_id, currency, product_id, product_count, product_name, product_type, paid, amount);
            }
        });
    }


    /**
     * Left empty: hiding the splash depends only on onProgressChanged reaching 100.
     */
    @Override
    public void onPageFinished() {
    }

    /**
     * Records progress for the 5-second timer. At 100 it hides the splash view and dismisses the
     * loading dialog if it is showing.
     */
    @Override
    public void onProgressChanged(int i) {
        Log.d("WebView 加载进度 " + i);

        webViewProgress = i;

        if (i == 100) {
            viewStub.setVisibility(View.GONE);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    @Override
    public void payFinish() {
        loadJs("checkOrderState()");
    }

    @Override
    public ValueCallback<Uri[]> getUploadMessageAboveL() {
        return uploadMessageAboveL;
    }

    @Override
    public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL) {
        this.uploadMessageAboveL = uploadMessageAboveL;
    }

    /**
     * Builds the URI array for the multi-file callback. Clip data fills one entry per selected
     * item, but a non-null data string then replaces the whole array with that single URI. A
     * cancelled pick or a null intent passes null. The callback is cleared afterwards so it is
     * answered only once.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != JsWebviewBase.FILE_CHOOSER_REQUEST
                || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clipData = intent.getClipData();
                }
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, intent);
        ThirdPartySDKImpl.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
        if (requestCode == JsWebviewBase.FILE_CHOOSER_REQUEST) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // A single URI is kept only for RESULT_OK with a non-null intent. In every other case
            // the old-style callback receives null.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }


        }
    }


    /**
     * Stores the page's user_name and enc_pwd through UserManager on every message. For
     * operationType "autoLogin" it also saves a screenshot named after the user, and calls
     * invokeAction 39 only if the file was written.
     */
    @Override
    public void handleMessage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String operationType = jsonObject.optString("operationType");
            String session_id = jsonObject.optString("session_id");
            String userName = jsonObject.optString("user_name");
            String encPwd = jsonObject.optString("enc_pwd");

            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(userName);
            userInfo.setPassword(encPwd);
            UserManager.getInstance().storeUserInfo(this, userInfo, null);

            if ("autoLogin".equals(operationType)) {
                String user_id = jsonObject.optString("user_id");

                String user_name = jsonObject.optString("user_name");
                boolean isScreenShot = savePhone(user_name);
                if (isScreenShot) {
                    ActivityContainer.invokeAction(this, 39, null, null);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存图片到手机
    private boolean savePhone(String user_name) {

        // Screenshots go into DCIM/Camera on external storage. The directory is created when it is
        // missing.
        String filePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

        //给bitmap开辟内存
        Bitmap bitmap = webView.getDrawingCache();
        //将控件内容画到bitmap上
        Canvas canvas = new Canvas(bitmap);
        // Draws the web view into its own drawing-cache bitmap, which needs the
        // setDrawingCacheEnabled(true) call from onCreate.
        webView.draw(canvas);

        // The file name is the user name plus ".png", so a later save for the same user overwrites
        // the earlier image.
        File file = new File(filePath, user_name + ".png");
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            // The save is refused unless the resolved file lies inside the camera directory.
            // Example: user_name "../x" resolves to DCIM/x.png, fails the prefix test and returns
            // false without writing. A name like "a/b" passes the test but fails to open if
            // DCIM/Camera/a does not exist.
            if (!file.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                return false;
            }
            fos = new FileOutputStream(file);
            if (null != fos) {
                // For PNG the quality value 90 is ignored, because the format is lossless.
                boolean isBitmapCompress = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                if (isBitmapCompress) {
                    fos.flush();
                    fos.close();
                    // The media-scanner broadcast makes the new image visible in the gallery. It
                    // is the only path that returns true.
                    Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    updateIntent.setData(Uri.fromFile(file));
                    sendBroadcast(updateIntent);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // finally closes the stream again. A second close on a FileOutputStream has no
                // effect, and it also covers the paths where compress failed or an exception was
                // thrown.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key press is taken over and sent to the union SDK's quit flow
        // (action 35). Auto-repeat events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            UnionSDK.getInstance().invokeAction(this, 35, null, quitCallback);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only result 27 continues the exit, through ThirdPartySDKImpl.exitGame. When that reports 0,
     * the activity finishes and the app's own process is killed.
     */
    private ICallback quitCallback = new ICallback() {
        @Override
        public void onFinished(int result, JSONObject jsonObject) {
            switch (result) {
                case 27:
                    ThirdPartySDKImpl.getInstance().exitGame(activity, new ICallback() {
                        @Override
                        public void onFinished(int result, JSONObject jsonObject) {

                            if (result == 0) {
                                finish();
                                int pid = android.os.Process.myPid();
                                if (pid != 0) {
                                    android.os.Process.killProcess(pid);
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Runs the given script on the UI thread by loading a "javascript:" URL. Example:
     * "checkOrderState()" becomes "javascript:checkOrderState()". Nothing happens when webView is
     * still null.
     */
    @Override
    public void loadJs(final String str) {
        if (webView != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + str);
                    }
                });

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * The result code is ignored: every pay result calls closeOrderFrame() through loadJs. It does
     * not go through the bridge call that closePayFrame uses.
     */
    @Override
    public void onPayResult(int resultCode) {
        loadJs("closeOrderFrame()");
    }

    /**
     * Left empty, so pay requests arriving through this method do nothing.
     */
    @Override
    public void invokePay(int i, String s) {

    }

    @Override
    public void showPayQuitDialog() {
        closePayFrame();
    }

    /**
     * Whether focus is gained or lost, full screen and the cutout mode are applied again 3 seconds
     * later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        new Handler().postDelayed(new Runnable() {
            /* 延迟执行的代码 */
            @Override
            public void run() {

                hideBottomUIMenu();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//设置页面全屏显示
                    getWindow().setAttributes(lp);
                    DisplayCutoutDemo mDisplayCutout = new DisplayCutoutDemo(WebMainActivity.this);
                    mDisplayCutout.openFullScreenModelResume();
                }
            }
        }, 3000);//3秒后执行Runnable中的run方法
    }

    /**
     * Each resume forwards to the third-party SDK, reapplies full screen, and starts a thread that
     * asks the page to recheck and close its order frame after one second, unless onPause ran in
     * the meantime. The union SDK is resumed last.
     */
    @Override
    public void onResume() {
        super.onResume();
        ThirdPartySDKImpl.getInstance().onResume(this);
        hideBottomUIMenu();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;//设置页面全屏显示
            getWindow().setAttributes(lp);
            DisplayCutoutDemo mDisplayCutout = new DisplayCutoutDemo(this);
            mDisplayCutout.openFullScreenModelResume();
        }

        isFront = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);

                if (isFront) {
                    closePayFrame();
                }
            }
        }).start();

        UnionSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the SDKs pause, so a pending one-second check from onResume skips
        // closePayFrame.
        isFront = false;
        UnionSDK.getInstance().onPause(this);
        ThirdPartySDKImpl.getInstance().onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPartySDKImpl.getInstance().onNewIntent(activity, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThirdPartySDKImpl.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThirdPartySDKImpl.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ThirdPartySDKImpl.getInstance().onRestart(this);
    }

    /**
     * Reads TT_ID and TT_NAME from the application meta-data and posts them with the channel,
     * user, event type, app key and game version to COMMON_URL.TT_LOG. The reply is parsed, but
     * nothing acts on its ret value, and errors are ignored.
     */
    private void uploadTTLog(final String loginId, final String type) {

        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String tt_id = String.valueOf(appInfo.metaData.get("TT_ID"));
            String tt_name = String.valueOf(appInfo.metaData.get("TT_NAME"));

            if (tt_id != null && tt_name != null) {
                OkHttpUtils.post()//
                        .url(COMMON_URL.TT_LOG)
                        .addParams("channel_id", SDKManager.getInstance().getChannelId())
                        .addParams("user_id", loginId)
                        .addParams("type", type)
                        .addParams("appkey", SDKManager.getInstance().getAppKey())
                        .addParams("game_version", ApkInfo.getApkVersion(activity))
                        .addParams("tt_app_name", tt_name)
                        .addParams("tt_aid", tt_id)
                        .build()//
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int ret = jsonObject.getInt("ret");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }
                        });
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only raised if the package manager cannot find this app's own package. In that case
            // no log is uploaded.
            e.printStackTrace();
        }
    }

}
