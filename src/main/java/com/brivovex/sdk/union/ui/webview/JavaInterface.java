/*
 * Bridges a WebView page and the SDK: each method marked @JavascriptInterface can be called from
 * page script, and most either forward to a host callback (QuitInterface, WebPayInterface, ILogin)
 * or run an account action through UserAction and UserManager and report the result in a Toast.
 * Several methods build a signed JSON parameter set from device and SDK data and push it back to
 * the page with loginUi.loadJs, calling a page function named after the Java method. Payment state
 * and the loginUi and webPayInterface callbacks are static, so they are shared by every instance
 * and read elsewhere through the static getters. The host must call setQuitInterface,
 * setWebPayInterface and setILogin before the page calls the methods that use them, because those
 * methods call the callbacks without checking for null.
 */
package com.brivovex.sdk.union.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.AndroidOSInfo;
import com.brivovex.sdk.union.common.ApkInfo;
import com.brivovex.sdk.union.common.DeviceInfo;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.ThirdSdkInfo;
import com.brivovex.sdk.union.database.PersonService;
import com.brivovex.sdk.union.ui.SignUpPromptFragment;
import com.brivovex.sdk.union.ui.floatbutton.AccountActivity;
import com.brivovex.sdk.union.ui.floatwidget.ScreenUtils;
import com.brivovex.sdk.union.ui.iapi.ILogin;
import com.brivovex.sdk.union.util.Cryptography;
import com.brivovex.sdk.union.util.HttpParam;
import com.brivovex.sdk.union.util.IntenetUtil;
import com.brivovex.sdk.union.util.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaInterface {
    private static String APP_ID = "app_id";
    public static final String INTERFACE_NAME = "android";
    private static String REYUN_SIGN = "sign";
    private static String TIME = "time";

    /**
     * Payment state is static, so a value set through any instance is seen by every instance and
     * by callers of the static getters, and it stays until it is overwritten.
     */
    private static String transactionId;
    private static float totalFee;
    private static String payType;
    private static String startUrl;
    private static String payParams;

    public static String getTransactionId() {
        return transactionId;
    }

    public static void setTransactionId(String transactionId) {
        JavaInterface.transactionId = transactionId;
    }

    public static float getTotalFee() {
        return totalFee;
    }

    public static void setTotalFee(float totalFee) {
        JavaInterface.totalFee = totalFee;
    }

    public static void setPayType(String payType) {
        JavaInterface.payType = payType;
    }

    /**
     * Exposed to the page as an instance method but returns the static payParams, so the page gets
     * whatever setPayParams last stored from Java, or null if it was never set.
     */
    @JavascriptInterface
    public String getPayParams(){
        return payParams;
    }
    public static void setPayParams(String payParams) {
        JavaInterface.payParams = payParams;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public interface CallBackInterface {
        void onUnionChangePasswordFinished(int retCode);
    }

    /**
     * Navigation callbacks supplied by the host: backPress and onQuit both reach onQuit, and the
     * success paths of bindTel and unionChangePassword also call back2LastPage.
     */
    public interface QuitInterface {

        void onQuit();

        void back2LastPage();

        void back2Game();
    }

    @JavascriptInterface
    public String getUserInfo() {
        // For a null or empty field this falls back to the current user's name from UserManager
        // and caches it, so later calls return that cached name even if the user changes, until
        // setUserInfo replaces it.
        if (TextUtils.isEmpty(userInfo)) {
            userInfo = UserManager.getInstance().getUserInfo().getUserName();
        }
        return userInfo;
    }

    @JavascriptInterface
    public String getPayInfo() {
        return payInfo;
    }

    /**
     * Behaves the same as onQuit, so the page's back action and an explicit quit lead to the same
     * host callback.
     */
    @JavascriptInterface
    public void backPress() {
        quitInterface.onQuit();
    }

    private QuitInterface quitInterface;

    public void setQuitInterface(QuitInterface quitInterface) {
        this.quitInterface = quitInterface;
    }

    @JavascriptInterface
    public void onQuit() {
        quitInterface.onQuit();
    }

    @JavascriptInterface
    public void back2LastPage() {
        quitInterface.back2LastPage();
    }

    /**
     * Hands the page the same app key that SDKManager gives the rest of the SDK.
     */
    @JavascriptInterface
    public String getAppID() {
        Log.i("JavaInterface, getAppID");
        return SDKManager.getInstance().getAppKey();
    }

    @JavascriptInterface
    public String getJHSign() {
        return SDKManager.getInstance().getPaySign();
    }

    @JavascriptInterface
    public void showPayQuitDialog() {
        Log.i("webview call showPayQuitDialog");
        webPayInterface.showPayQuitDialog();
    }

    /**
     * Payment callbacks supplied by the host: showPayQuitDialog, invokePay, both requestPayOrder
     * variants and onPayResult forward to it.
     */
    public interface WebPayInterface {
        void showPayQuitDialog();

        void invokePay(int payMethod, String payParams);

        void onPayResult(int payResult);
    }

    /**
     * Static, so setWebPayInterface on any instance replaces the handler that all instances use.
     */
    private static WebPayInterface webPayInterface;

    public void setWebPayInterface(WebPayInterface webPayInterface) {
        this.webPayInterface = webPayInterface;
    }

    @JavascriptInterface
    public void back2Game() {
        quitInterface.back2Game();
    }

    /**
     * Requests an SMS code for the "bind" purpose. In the callback, retCode 22 counts as success
     * and any other code as failure. Each Toast prefers the server's "msg" field and falls back to
     * a built-in text. If data is null, the NullPointerException from optString is caught by the
     * catch block below.
     */
    @JavascriptInterface
    public void sendSMSCode(String telNumber) {
        Log.i("javascript interface, sendSMSCode: " + telNumber);

        UserAction.getInstance().requestSMSCode(telNumber, "bind", new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("bind tel, retCode: " + retCode + ", data: " + data);
                try {
                    switch (retCode) {

                        case 22:
                            Log.i("send sms code success");
                            Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "发送成功"), Toast.LENGTH_LONG).show();

                            break;
                        default:
                            Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "获取验证码失败"), Toast.LENGTH_LONG).show();
                            Log.i("send sms code fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("javascript interface, sendSMSCode error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Binds a phone number to the current user's getUserName(). retCode 32 shows success and
     * returns to the previous page. 33, 240 and 170 only show a Toast. Any other code is ignored
     * without feedback.
     */
    @JavascriptInterface
    public void bindTel(String telNumber, String smsCode) {
        Log.i("bind tel, telNumber: " + telNumber + ", smsCode: " + smsCode);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Log.i("userInfo: " + userInfo);

        // The user is read once, before the request, so the bind goes to the account that was
        // logged in when the page made the call.
        UserAction.getInstance().bindTel(userInfo.getUserName(), telNumber, smsCode, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("bindTel, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case 32:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "绑定手机成功"), Toast.LENGTH_LONG).show();
                        back2LastPage();
                        break;
                    case 33:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "绑定手机失败"), Toast.LENGTH_LONG).show();
                        break;
                    case 240:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错啦~"), Toast.LENGTH_LONG).show();
                        break;
                    case 170:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Both passwords go through generatePassword before they are sent, and the account is named by
     * getRealUserName() instead of the getUserName() used by bindTel.
     */
    @JavascriptInterface
    public void unionChangePassword(String currentPassword, String newPassword) {
        Log.i("unionChangePassword");

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Log.i("userInfo: " + userInfo);

        final String currentPasswordMd5 = UserAction.getInstance().generatePassword(currentPassword);
        final String md5NewPassword = UserAction.getInstance().generatePassword(newPassword);

        UserAction.getInstance().unionResetPassword(userInfo.getRealUserName(), currentPasswordMd5, md5NewPassword, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject data) {

                Log.i("unionChangePassword, retCode: " + retCode + ", data: " + data);
                switch (retCode) {
                    case 26:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码成功"), Toast.LENGTH_LONG).show();
                        // The user is fetched again inside the callback, so the new password lands
                        // on whichever user is current when the response arrives. The stored
                        // UserInfo gets the hashed value, while storeUserInfo also receives the
                        // plain new password.
                        UserInfo userInfo = UserManager.getInstance().getUserInfo();
                        userInfo.setPassword(md5NewPassword);
                        UserManager.getInstance().storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo, newPassword);

                        back2LastPage();
                        break;
                    // 25, 240 and 170 are failure codes that only show a Toast, and codes not
                    // listed here are ignored.
                    case 25:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码失败"), Toast.LENGTH_LONG).show();
                        break;
                    case 240:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错鸟~"), Toast.LENGTH_LONG).show();
                        break;
                    case 170:
                        Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    /**
     * Makes no server call: it shows the success Toast at once and stores the password exactly as
     * the page passed it, without generatePassword, in both UserManager and AccountActivity.
     */
    @JavascriptInterface
    public void changePassword(String password) {
        Toast.makeText(UnionSDK.getInstance().getInitContext(), "修改密码成功", Toast.LENGTH_LONG).show();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        userInfo.setPassword(password);
        UserManager.getInstance().storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo, password);
        AccountActivity.setNewPass(password);
    }

    @JavascriptInterface
    public void invokePay(int payMethod, String payParams) {
        Log.i(getClass().getSimpleName() + ", webview call invokePay( type: " + payMethod + ", params: " + payParams + ")");
        webPayInterface.invokePay(payMethod, payParams);
    }

    /**
     * Records payMethod in the static type and channelId in the static payType so that other code
     * can read them through getType and getPayType after the host starts the payment with
     * orderParams.
     */
    @JavascriptInterface
    public void requestPayOrder(int payMethod, String orderParams, String channelId) {
        Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: " + payMethod + ",params: " + orderParams + ",payType: " + channelId + ",action: " + action + ")");
        this.type = payMethod;
        this.payType = channelId;
        this.action = action;
        webPayInterface.invokePay(payMethod, orderParams);
    }

    /**
     * Same as requestPayOrder, but it also stores startUrl statically. getStartUrl later turns an
     * empty value into the text "null".
     */
    @JavascriptInterface
    public void requestPayOrder2(int payMethod, String orderParams, String channelId, String startUrl) {
        Log.i(getClass().getSimpleName() + ", webview call requestPayOrder(type: " + payMethod + ",params: " + orderParams + ",payType: " + channelId + ",action: " + action + ")");
        this.type = payMethod;
        this.payType = channelId;
        this.action = action;
        this.startUrl = startUrl;
        webPayInterface.invokePay(payMethod, orderParams);
    }

    /**
     * Opens the URL inside the SDK's own WebViewActivity, passing it as the PARAM_URL extra, and
     * starts it from the SDK's init context.
     */
    @JavascriptInterface
    public void openWebUrl(String url) {
        Intent intent = new Intent(UnionSDK.getInstance().getInitContext(), WebViewActivity.class);
        intent.putExtra("PARAM_URL", url);
        UnionSDK.getInstance().getInitContext().startActivity(intent);

    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for that Uri, instead of the in-app
     * WebViewActivity that openWebUrl uses.
     */
    @JavascriptInterface
    public void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        intent.setData(u);
        UnionSDK.getInstance().getInitContext().startActivity(intent);
    }

    /**
     * Expects JSON with a "shareUrl" field. json.get throws JSONException when the field is
     * absent, and that exception is caught and printed here, so nothing is opened.
     */
    @JavascriptInterface
    public void startOpenUrl(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String url = json.get("shareUrl").toString();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri u = Uri.parse(url);
            intent.setData(u);
            UnionSDK.getInstance().getInitContext().startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int USEABLE = 1;
    private int UNUSABLE = 0;
    /**
     * Payment method from the last requestPayOrder or requestPayOrder2 call, shared across
     * instances.
     */
    private static int type;
    private String userInfo;
    private String payInfo;

    private static int action;

    public static int getType() {
        return type;
    }

    public static String getPayType() {
        return payType;
    }

    public static int getAction() {
        return action;
    }

    /**
     * Never returns null: an empty or null startUrl is replaced by the four-letter text "null",
     * and that text is stored back in the field.
     */
    public static String getStartUrl() {
        if (TextUtils.isEmpty(startUrl)) {
            startUrl = "null";
        }
        return startUrl;
    }

    @JavascriptInterface
    public void onPayResult(int payResult) {
        webPayInterface.onPayResult(payResult);
    }

    /**
     * Forwarded to the static ILogin, so setILogin must have been called on some instance first.
     */
    @JavascriptInterface
    public void payFinish() {
        loginUi.payFinish();
    }

    @JavascriptInterface
    public void successMessage(String msg) {
        Toast.makeText(UnionSDK.getInstance().getInitContext(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Static, so setILogin on any instance sets the target for every instance and for the static
     * loadJs.
     */
    private static ILogin loginUi;

    /**
     * Lets other code push script into the login page without holding an instance. Unlike the
     * instance methods below, it does nothing when no ILogin is set.
     */
    public static void loadJs(String jsStr) {
        if (null != loginUi) {
            loginUi.loadJs(jsStr);
        }
    }

    public void setILogin(ILogin loginUi) {
        this.loginUi = loginUi;
    }

    /**
     * Parses msg only to check operationType. For "autoLogin", and when
     * ThirdSdkInfo.TTinfo.isTtUp() is true, it calls register("account", true) on getTTSDK(). The
     * raw msg then goes to loginUi.handleMessage. If msg is not valid JSON, the JSONException
     * skips handleMessage as well.
     */
    @JavascriptInterface
    public void loginSuccessMessage(String msg) {
        try {
            JSONObject j = new JSONObject(msg);
            if ("autoLogin".equals(j.optString("operationType"))) {
                if (ThirdSdkInfo.TTinfo.isTtUp()) {
                    UnionSDK.getInstance().getTTSDK().register("account", true);
                }
            }
            loginUi.handleMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The param argument is not read. The device extra object, app key, channel and time are
     * signed and sent back to the page's quickReg function.
     */
    @JavascriptInterface
    public void quickReg(String param) {

        String appID = SDKManager.getInstance().getAppKey();
        String channelID = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();
        JSONObject extra = new JSONObject();
        try {
            extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extra.put("device_id", SDKManager.getInstance().getDeviceId());
            extra.put("device_name", SDKManager.getInstance().getDeviceName());

            extra.put("imei", SDKManager.getInstance().getIMEI());
            extra.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
            extra.put("os", "Android");
            extra.put("jh_channel", SDKManager.getInstance().getChannelId());
            extra.put("sdk_version", SDKManager.getInstance().getSdkVersion());

        } catch (JSONException e) {
            // If building the extra object fails, the method returns before the page is called, so
            // the page gets no reply.
            e.printStackTrace();
            return;
        }
        String extraStr = extra.toString();

        String s = null;
        try {
            // Keys are joined in alphabetical order (extra_data, jh_app_id, jh_channel, jh_sign,
            // time) and the values are URL-encoded with UTF-8. The JVM must always support UTF-8,
            // so the catch below should not be reached.
            s = "extra_data=" + URLEncoder.encode(extraStr, "UTF-8") + "&jh_app_id=" +
                    URLEncoder.encode(appID, "UTF-8") + "&jh_channel=" + URLEncoder.encode(channelID, "UTF-8") +
                    "&jh_sign=YOUR_JH_SIGN" + "&time=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The hash covers the jh_sign value, but the JSON sent to the page does not contain
        // jh_sign, so the page gets only the resulting sign.
        String sign = Cryptography.md5(s);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jh_app_id", appID);
            jsonObject.put("jh_channel", channelID);
            jsonObject.put("extra_data", extra);
            jsonObject.put("time", time);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginUi.loadJs("quickReg(" + "'" + jsonObject.toString() + "'" + ")");


    }

    /**
     * Only a "type" of "missionStart" starts registration. Other types, and JSON without a type,
     * do nothing.
     */
    @JavascriptInterface
    public void confirmReg(String jsData) {
        try {
            JSONObject jo = new JSONObject(jsData);
            String type = jo.optString("type");

            if ("missionStart".equals(type)) {
                h5Reg(jsData, jo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Registers from the page's "name" and "password" fields, which become empty strings if
     * missing. The plain values go to SignUpPromptFragment.signUpInfo, and only the
     * generatePassword result is signed and sent. The signed string keeps the alphabetical key
     * order extra_data, jh_app_id, jh_channel, jh_sign, password, time, user_name. Here only
     * extra_data, the app id, the channel and the time are URL-encoded, while password and
     * user_name are added as they are.
     */
    private void h5Reg(String jsData, JSONObject jo) throws JSONException {
        String userName = jo.optString("name");
        String password = jo.optString("password");


        SignUpPromptFragment.signUpInfo(userName, password);
        String md5Password = UserAction.getInstance().generatePassword(password);
        String appID = SDKManager.getInstance().getAppKey();
        String channelID = SDKManager.getInstance().getChannelId();

        String time = Time.unixTime();
        HashMap extraMap = new HashMap<>();
        extraMap.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extraMap.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extraMap.put("device_id", SDKManager.getInstance().getDeviceId());
        extraMap.put("device_name", SDKManager.getInstance().getDeviceName());

        extraMap.put("imei", SDKManager.getInstance().getIMEI());
        extraMap.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
        extraMap.put("os", "Android");
        extraMap.put("jh_channel", SDKManager.getInstance().getChannelId());
        extraMap.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        String extraStr = HttpParam.map2JsonString(extraMap);
        Log.d("extra: " + extraStr);

        Log.d(" map2JsonString: " + HttpParam.map2JsonString(extraMap));


        String s = null;
        try {
            s = "extra_data=" + URLEncoder.encode(HttpParam.map2JsonString(extraMap), "UTF-8") + "&jh_app_id=" +
                    URLEncoder.encode(appID, "UTF-8") + "&jh_channel=" + URLEncoder.encode(channelID, "UTF-8") +
                    "&jh_sign=YOUR_JH_SIGN" +
                    "&password=" + md5Password + "&time=" + URLEncoder.encode(time, "UTF-8") +
                    "&user_name=" + userName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(s);
        JSONObject jsonObject = new JSONObject();
        // extra_data is parsed from the map2JsonString text, so output that is not valid JSON
        // throws JSONException up to confirmReg's catch, and the page is not called.
        jsonObject.put("extra_data", new JSONObject(extraStr));
        jsonObject.put("jh_app_id", appID);
        jsonObject.put("jh_channel", channelID);
        jsonObject.put("password", md5Password);
        jsonObject.put("user_name", userName);
        jsonObject.put("sign", sign);
        jsonObject.put("time", time);
        // JSONObject.quote makes the JSON a quoted string literal, so quotes inside the values
        // cannot end the script argument early.
        loginUi.loadJs("confirmReg(" + JSONObject.quote(jsonObject.toString()) + ")");


    }

    /**
     * Builds the signed request for a password-reset SMS. The signed order is jh_app_id, tel_num,
     * type, jh_sign, time, which is not alphabetical. Only the app id is URL-encoded. The same
     * literal app id string appears in the hash and in the JSON, not SDKManager.getAppKey().
     * jh_channel is put in the JSON but is not part of the signed string.
     */
    @JavascriptInterface
    public void sendVerifyCode(String telNumber) {
        String s;
        String time = Time.unixTime();
        String channelID = SDKManager.getInstance().getChannelId();
        try {
            s = "jh_app_id=" + URLEncoder.encode("YOUR_JH_APP_ID", "UTF-8")
                    + "&tel_num=" + telNumber + "" +
                    "&type=reset" +
                    "&jh_sign=YOUR_JH_SIGN" +
                    "&time=" + time;


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = null;
        }


        String md5 = Cryptography.md5(s);
        JSONObject jo = new JSONObject();
        try {
            jo.put("tel_num", telNumber);
            jo.put("jh_app_id", "YOUR_JH_APP_ID");

            jo.put("jh_channel", channelID);

            jo.put("sign", md5);
            jo.put("time", time);
            jo.put("type", "reset");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginUi.loadJs("sendVerifyCode(" + JSONObject.quote(jo.toString()) + ")");


    }

    /**
     * "missionStart" builds the signed reset request. "missionSuccess" only logs the phone number
     * and shows a Toast telling the user to log in with the new password. Other types are ignored.
     */
    @JavascriptInterface
    public void confirmVerifyPwd(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String type = json.optString("type");
            if ("missionStart".equals(type)) {
                confirmVerifyPassword(json);
            } else if ("missionSuccess".equals(type)) {

                Log.i("after resetPassword, autoLogin. telNumber: " + json.optString("tel"));

                Toast.makeText(UnionSDK.getInstance().getInitContext(), "修改密码成功，请使用新密码登录", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads "tel", "password" and "verifyCode", which become empty strings if absent, and hashes
     * the password with generatePassword. The signed order is code, jh_app_id, tel_num, password,
     * jh_sign, time. Only the app id and the time are URL-encoded. The result goes to the page's
     * confirmVerifyPassword function.
     */
    private void confirmVerifyPassword(JSONObject json) throws JSONException {
        String telNumber = json.optString("tel");
        String password = json.optString("password");
        String md5Password = UserAction.getInstance().generatePassword(password);
        String verifyCode = json.optString("verifyCode");
        String s;
        String time = Time.unixTime();
        try {
            s = "code=" + verifyCode + "&jh_app_id=" + URLEncoder.encode("YOUR_JH_APP_ID", "UTF-8")
                    + "&tel_num=" + telNumber + "&password=" + md5Password +
                    "&jh_sign=YOUR_JH_SIGN" +
                    "&time=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s = null;
        }

        String md5 = Cryptography.md5(s);
        JSONObject jo = new JSONObject();
        jo.put("tel_num", telNumber);
        jo.put("jh_app_id", "YOUR_JH_APP_ID");
        jo.put("password", md5Password);
        jo.put("sign", md5);
        jo.put("time", time);
        jo.put("code", verifyCode);
        loginUi.loadJs("confirmVerifyPassword(" + JSONObject.quote(jo.toString()) + ")");
    }

    /**
     * The data argument is not read. The page always gets the full initParams object as a quoted
     * string.
     */
    @JavascriptInterface
    public void initWithParams(String data) {
        JSONObject j = initParams();
        loginUi.loadJs("initWithParams(" + JSONObject.quote(j.toString()) + ")");
    }

    /**
     * Builds three groups: extra_data with device fields, historyAccount with saved name-to-pass
     * pairs, and attributeReportParams with analytics fields, several of which are always empty
     * strings. A JSONException in the middle is only printed, so the caller gets whatever keys
     * were put before it.
     */
    private JSONObject initParams() {
        JSONObject jsonObject = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extra.put("device_id", SDKManager.getInstance().getDeviceId());
            extra.put("device_name", SDKManager.getInstance().getDeviceName());

            extra.put("imei", SDKManager.getInstance().getIMEI());
            extra.put("ip_addr", IntenetUtil.getLocalIpAddress());
            extra.put("os", "Android");
            extra.put("jh_channel", SDKManager.getInstance().getChannelId());
            extra.put("sdk_version", SDKManager.getInstance().getSdkVersion());

            PersonService pService = new PersonService(UnionSDK.getInstance().getInitContext());
            // Each returned row is read through its "name" and "pass" entries by getJsonString, so
            // rows without them yield "null" values.
            List<Map<String, Object>> list = pService.checkUserInfo("user", null, null);
            String result = getJsonString(list);


            String appID = SDKManager.getInstance().getAppKey();
            String channelID = SDKManager.getInstance().getChannelId();
            String gameVersion = ApkInfo.getApkVersion(UnionSDK.getInstance().getInitContext());
            String sdkVersion = SDKManager.getInstance().getSdkVersion();
            String imei = AndroidOSInfo.getIMEI(UnionSDK.getInstance().getInitContext());
            String ipAddr = IntenetUtil.getLocalIpAddress();
            String isTablet = String.valueOf(AndroidOSInfo.isPad(UnionSDK.getInstance().getInitContext()));
            String macAddr = DeviceInfo.getMACAddress();
            String network = IntenetUtil.getNetwork(UnionSDK.getInstance().getInitContext());
            String op = AndroidOSInfo.getOperator(UnionSDK.getInstance().getInitContext());
            Point realResolution = ScreenUtils.getRealResolution(UnionSDK.getInstance().getInitContext());
            // Joined with "*", so a real resolution of 1080 by 2340 becomes "1080*2340".
            String resolution = realResolution.x + "*" + realResolution.y;
            String bundleId = UnionSDK.getInstance().getInitContext().getPackageName();
            String deviceType = AndroidOSInfo.getSystemModel();
            String osVersion = AndroidOSInfo.getAndroidVersion();
            // This time comes from System.currentTimeMillis(), while the signed requests in this
            // class use Time.unixTime().
            String time = String.valueOf(System.currentTimeMillis());
            String uuid = SDKManager.getInstance().getDeviceId();
            String androidId = AndroidOSInfo.getAndroidId(UnionSDK.getInstance().getInitContext());
            JSONObject camParam = new JSONObject();
            camParam.put("appid", appID);
            camParam.put("op", op);
            camParam.put("time", time);
            camParam.put("devicetype", deviceType);
            camParam.put("channelid", channelID);
            camParam.put("device_id", imei);
            camParam.put("uuid", uuid);
            camParam.put("transactionid", "");
            camParam.put("resolution", resolution);
            camParam.put("os", "android");
            camParam.put("zfmenttype", "");
            camParam.put("bundleid", bundleId);
            camParam.put("inip", ipAddr);
            camParam.put("istablet", isTablet);
            camParam.put("sdkVersion", sdkVersion);
            camParam.put("idfv", "");
            camParam.put("zftype", "");
            camParam.put("network", network);
            camParam.put("who", "");
            camParam.put("osversion", osVersion);
            camParam.put("currencyamount", "");

            jsonObject.put("extra_data", extra);
            jsonObject.put("jh_app_id", appID);
            jsonObject.put("jh_channel", channelID);
            jsonObject.put("game_version", gameVersion);
            jsonObject.put("sdk_version", sdkVersion);
            jsonObject.put("historyAccount", new JSONObject(result));
            jsonObject.put("attributeReportParams", camParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Builds JSON object text by hand. Each row adds name:pass, both quoted by JSONObject.quote,
     * and String.valueOf turns a missing entry into "null". For example, rows (a, x) and (b, y)
     * give {"a":"x","b":"y"}, and an empty list gives {}.
     */
    private String getJsonString(List<Map<String, Object>> list) {
        String jsonStr = "{";
        for (Map<String, Object> maps : list) {

            jsonStr = jsonStr + JSONObject.quote(String.valueOf(maps.get("name"))) + ":" + JSONObject.quote(String.valueOf(maps.get("pass"))) + ",";
        }
        // The loop leaves a trailing comma after the last pair, so it is cut off before "}" is
        // added. The else branch covers the empty list, which has no comma to cut.
        if (!"{".equals(jsonStr)) {
            jsonStr = jsonStr.substring(0, jsonStr.length() - 1) + "}";
        } else {
            jsonStr = jsonStr + "}";
        }
        return jsonStr;

    }

    /**
     * 获取当前线程名
     */
    public static String getCurProcessName(Context context) {
        return Thread.currentThread().getName();
    }

    /**
     * Turns the page's order and token into signed order data and sends it to the page's
     * submitFunWithParams function. Several fields are renamed on the way: role_id and role_name
     * become app_role_id and app_role_name, rate becomes exchange_rate, product_desc becomes body,
     * and product_name becomes product. Fields missing from order become empty strings.
     */
    @JavascriptInterface
    public void submitFunWithParams(String data) {

        try {
            JSONObject json = new JSONObject(data);
            JSONObject order = json.optJSONObject("order");
            // A TreeMap keeps the keys sorted, so the serialized order data always has the same
            // key order. This matters because the same text is both hashed and sent.
            TreeMap<String, Object> order_data = new TreeMap<>();
            order_data.put("cp_trade_no", order.optString("cp_trade_no"));
            order_data.put("server_id", order.optString("server_id"));
            order_data.put("app_role_id", order.optString("role_id"));
            order_data.put("app_role_name", order.optString("role_name"));
            order_data.put("total_fee", order.optString("total_fee"));
            order_data.put("exchange_rate", order.optString("rate"));
            order_data.put("body", order.optString("product_desc"));
            order_data.put("product_id", order.optString("product_id"));
            order_data.put("product", order.optString("product_name"));
            order_data.put("notify_url", order.optString("notify_url"));
            String token = json.optString("token");
            order_data.put("access_token", token);

            TreeMap<String, Object> extraMap = getExtraParam();
            String time = Time.unixTime();

            // This path takes the app key and jh_sign from SdkInfo, while the other signing
            // methods take the app key from SDKManager.
            String appId = SdkInfo.getInstance().getAppKey();

            String extraStr = HttpParam.map2JsonURLEncodeString(extraMap);
            String orderDataStr = HttpParam.map2JsonURLEncodeString(order_data);

            String s = null;
            // both strings must parse as JSON before signing
            JSONObject orderDataJson = new JSONObject(orderDataStr);
            JSONObject extraJson = new JSONObject(extraStr);
            try {
                // The signed order is order_data, extra_data, jh_app_id, jh_sign, time. Both JSON
                // texts go in exactly as encoded, so the server has to hash the same text it
                // receives.
                s = "order_data=" + orderDataStr + "&extra_data=" + extraStr + "&jh_app_id=" + appId + "&jh_sign=" + SdkInfo.getInstance().getJhSign() + "&time=" + time;


            } catch (Exception e) {
                e.printStackTrace();
                Log.e("requestOrder error: " + e.getMessage());
                return;
            }
            String md5 = Cryptography.md5(s);
            // Assembled by string concatenation so that extra_data and order_data stay
            // byte-for-byte the text that was hashed. type is written as a string, and it is "0"
            // when the page sent no numeric type.
            String result = "{\"extra_data\":" + extraStr + ",\"order_data\":" + orderDataStr + ",\"sign\":\"" + md5 + "\",\"type\":\"" + json.optInt("type") + "\",\"jh_app_id\":\"" + appId + "\",\"time\":\"" + time + "\"}";

            // The result is wrapped in single quotes without escaping.
            loginUi.loadJs("submitFunWithParams('" + result + "')");
        } catch (JSONException e) {
            // A JSONException from parsing the input or the encoded maps shows its message in a
            // Toast. UnsupportedEncodingException from getExtraParam or the encoder is only
            // printed, and the page gets no reply either way.
            e.printStackTrace();

            Toast.makeText(UnionSDK.getInstance().getInitContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the entries in TreeMap key order and stores each value as its toString() text, so an
     * Integer 29 becomes "29". A null value throws NullPointerException.
     */
    private JSONObject map2Json(TreeMap<String, Object> orderInfo) throws JSONException {
        Iterator<Map.Entry<String, Object>> iterator = orderInfo.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();
        Map.Entry<String, Object> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            jsonObject.put(entry.getKey(), entry.getValue().toString());
        }
        return jsonObject;
    }

    /**
     * The TreeMap sorts the keys alphabetically whatever order they are put in: android_sdk_level,
     * android_version, device_id, imei, ip_addr, jh_channel, os, sdk_version. Unlike the extra
     * objects built elsewhere in this class, it has no device_name.
     */
    public TreeMap<String, Object> getExtraParam() throws UnsupportedEncodingException {
        TreeMap<String, Object> extra = new TreeMap<String, Object>();

        extra.put("jh_channel", SDKManager.getInstance().getChannelId());
        extra.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        extra.put("imei", SDKManager.getInstance().getIMEI());
        extra.put("os", "Android");
        extra.put("device_id", SDKManager.getInstance().getDeviceId());
        extra.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
        extra.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extra.put("android_version", SDKManager.getInstance().getAndroidVersion());
        Log.d("==== IPay getExtraParam: " + extra);
        return extra;
    }

    /**
     * Runs only when ThirdSdkInfo.TTinfo.isTtUp() is true. It sets the unique ID first and then
     * reports the login with "account" and true, so the ID is in place before the login call.
     */
    @JavascriptInterface
    public void loginSuccessEventReport(String uniqueId) {
        Log.i(uniqueId);
        if (ThirdSdkInfo.TTinfo.isTtUp()) {
            UnionSDK.getInstance().getTTSDK().setUserUniqueID(uniqueId);
            UnionSDK.getInstance().getTTSDK().login("account", true);
        }
    }

    /**
     * The JSON is parsed only when isTtUp() is true, so malformed input is ignored otherwise.
     * Missing productCount or zfAmount become 0. productName is passed as both of the first two
     * arguments, and the currency is fixed as "RMB".
     */
    @JavascriptInterface
    public void funFinishEventReport(String orderInfo) {
        Log.i(orderInfo);
        try {
            if (ThirdSdkInfo.TTinfo.isTtUp()) {
                JSONObject jsonObject = new JSONObject(orderInfo);
                String productName = jsonObject.optString("productName");
                String productID = jsonObject.optString("productId");
                int productCount = jsonObject.optInt("productCount");
                String payChannel = jsonObject.optString("type");
                int amount = jsonObject.optInt("zfAmount");
                UnionSDK.getInstance().getTTSDK().purchase(productName, productName, productID, productCount, payChannel, "RMB", true, amount);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
