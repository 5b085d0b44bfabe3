/*
 * Runs account operations against the SDK's HTTP server: password login, registration, quick
 * registration with server-generated credentials, SMS code request and check, password reset by
 * SMS code or by current password, phone binding, and bound-phone lookup. Most request methods
 * follow the same path. They read the app key, channel and a Unix timestamp, join selected fields
 * into a key=value&... text, and hash that text with MD5 into a sign field. They then post the
 * fields as form parameters through OkHttpUtils and report the outcome later through
 * ICallback.onFinished with an integer code and a JSON object. One eagerly built instance is
 * shared, and it keeps the user id from the last successful registration.
 */
package com.brivovex.sdk.union.account;

import android.app.Activity;
import android.text.TextUtils;

import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.api.Constants;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.iapi.IUserAction;
import com.brivovex.sdk.union.util.Cryptography;
import com.brivovex.sdk.union.util.HttpParam;
import com.brivovex.sdk.union.util.Time;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply handling follows one pattern in every request method except checkBoundPhone. A reply whose
 * ret field reads as 1 is success. Any other ret, including a missing one, goes to that method's
 * failure code. A reply body that is not a JSON object ends in that method's catch block.
 */
public class UserAction implements IUserAction {
    /**
     * Log prefix that the callbacks prepend by hand; the Log helper calls take only the message
     * text.
     */
    private static final String TAG = "YOUYUN";
    // 签名用的盐
    private static final String JH_SIGN = "YOUR_JH_SIGN_SALT";
    /**
     * Built during class initialization, so the constructor and the activity field initializer run
     * the first time UserAction is touched.
     */
    private static UserAction instance = new UserAction();
    /**
     * Read once, when the singleton is built on first access to the class. Any init context that
     * UnionSDK sets later is not picked up here.
     */
    Activity activity = UnionSDK.getInstance().getInitContext();
    private static UserInfo userInfo;
    // 注册的用户id
    private String uid;

    /**
     * Private so that getInstance is the only way to reach the object.
     */
    private UserAction() {}

    public static UserAction getInstance() {
        return instance;
    }


    // 俺们的登录
    @Override
    public void login(final String username, final String password, final ICallback callback) {
        // The timestamp is taken once and used both inside the signed text and as the posted time
        // field. This keeps the two values equal.
        String appKey = SDKManager.getInstance().getAppKey();
        String jhChannel = SDKManager.getInstance().getChannelId();
        String time = Time.unixTime();
        // The signed text has no salt and no URL encoding, and its keys run jh_app_id, jh_channel,
        // password, user_name, time. Example: app key 10, channel 2, password p, user u and time
        // 123 give "jh_app_id=10&jh_channel=2&password=p&user_name=u&time=123", whose MD5 becomes
        // sign. Any change to key order or value encoding changes the digest.
        String message = "jh_app_id=" + appKey + "&jh_channel=" + jhChannel
                + "&password=" + password + "&user_name=" + username + "&time=" + time;
        String sign = Cryptography.md5(message);

        Log.i("sign: " + sign);

        JSONObject data = new JSONObject();
        try {
            data.put("jh_app_id", appKey);
            data.put(PARAMS.USER_NAME, username);
            data.put("jh_channel", jhChannel);
            data.put("password", password);
            data.put(PARAMS.TIME, time);
            data.put(PARAMS.SIGN, sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("login url:" + Constants.URL.LOGIN);

        String requestURL = Constants.URL.LOGIN + "?" + "jh_app_id" + "=" + appKey + "&"
                + PARAMS.USER_NAME + "=" + username + "&"
                + "jh_channel" + "=" + jhChannel + "&"
                + "password" + "=" + password + "&"
                + PARAMS.TIME + "=" + time + "&"
                + PARAMS.SIGN + "=" + sign;

        // The six fields go as a form body, and the request runs asynchronously. login returns
        // before either callback method runs.
        OkHttpUtils.post().url(Constants.URL.LOGIN)
                .addParams("jh_app_id", appKey)
                .addParams(PARAMS.USER_NAME, username)
                .addParams("jh_channel", jhChannel)
                .addParams("password", password)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        // A transport failure reports code 1, the same code as a rejected login.
                        // The message comes from jsonData, so it is always present.
                        callback.onFinished(1, jsonData("网络异常"));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("YOUYUN okhttp json response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);

                            // optInt falls back to 0 when ret is missing or not numeric. A string
                            // "1" is coerced and still counts as success.
                            int ret = obj.optInt("ret", 0);
                            if (ret == 1) {
                                // getString throws if content is absent. That exception goes to
                                // the catch below and is reported as a failed login.
                                String content = obj.getString("content");
                                // Success is code 0. The payload is whatever
                                // UserInfo.makeLoginResponse builds from the typed username and
                                // the server's content string.
                                callback.onFinished(0, UserInfo.makeLoginResponse(username,content));
                            } else {
                                JSONObject json = new JSONObject();
                                // The server's msg is passed through when present; otherwise a
                                // fixed default text is used.
                                json.put("msg", obj.optString("msg", "~登录失败~喵"));
                                callback.onFinished(1, json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("parser server response json exception, error=" + e.getMessage());
                            // A body that is not JSON, or a success reply without content, is
                            // reported with code 1.
                            callback.onFinished(1,jsonData("登录失败"));
                        }
                    }
                });
    }

    /**
     * Always returns an object with a msg key. The key is first set to "" and then overwritten
     * only when msg is non-empty, so null or "" yields {"msg":""}. Any exception while building
     * the object is swallowed, and the partly built object is returned.
     */
    public JSONObject jsonData(String msg){
        JSONObject json = new JSONObject();
        try {
            json.put("msg","");
            if( !TextUtils.isEmpty(msg))
            json.put("msg",msg);
        }catch (Exception ex){

        }
        return json;
    }

    // 俺们的注册
    @Override
    public void signUp(final String username, final String password, final ICallback callback) {
        // Registers a user-chosen name and password. These three values are fixed before the
        // request, so the signed text and the posted fields use the same app key, channel and
        // time.
        final String appKey = SDKManager.getInstance().getAppKey();
        final String jhChannel = SDKManager.getInstance().getChannelId();
        final String time = Time.unixTime();

        // Device and environment details are gathered into a plain map. The map is then turned
        // into the JSON text sent as extra_data.
        final HashMap extraParamsData = new HashMap<>();
        extraParamsData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
        extraParamsData.put("android_version", SDKManager.getInstance().getAndroidVersion());
        extraParamsData.put("device_id", SDKManager.getInstance().getDeviceId());
        extraParamsData.put("device_name", SDKManager.getInstance().getDeviceName());
        extraParamsData.put("imei", SDKManager.getInstance().getIMEI());
        extraParamsData.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
        extraParamsData.put("os", "Android");
        extraParamsData.put("jh_channel", SDKManager.getInstance().getChannelId());
        extraParamsData.put("sdk_version", SDKManager.getInstance().getSdkVersion());

        final String extra = HttpParam.map2JsonString(extraParamsData);// 额外参数，map到json字符串
        Log.d("YOUYUN extra: " + extra);
        Log.d("YOUYUN map2JsonString: " + HttpParam.map2JsonString(extraParamsData));

        String message = null;
        try {
            // Keys here run in alphabetical order, with the jh_sign salt between jh_channel and
            // password. extra_data, the app key, the channel and the time are URL-encoded, while
            // password and user_name are inserted raw. The posted extra_data is the unencoded
            // JSON, which the form body encodes on its own, so the signed form and the posted form
            // of that field differ.
            message = "extra_data" + "=" + URLEncoder.encode(HttpParam.map2JsonString(extraParamsData), "UTF-8")
                    + "&" + "jh_app_id" + "=" + URLEncoder.encode(appKey, "UTF-8")
                    + "&" + "jh_channel" + "=" + URLEncoder.encode(jhChannel, "UTF-8")
                    + "&" + PARAMS.SALT + "=" + JH_SIGN
                    + "&" + "password" + "=" + password
                    + "&" + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8")
                    + "&" + PARAMS.USER_NAME + "=" + username;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            e.printStackTrace();
        }

        String sign = Cryptography.md5(message);

        JSONObject data = new JSONObject();
        try {
            data.put("jh_app_id", appKey);
            data.put("jh_channel", jhChannel);
            data.put("extra_data", extra);
            data.put(PARAMS.USER_NAME, username);
            data.put("password", password);
            data.put(PARAMS.TIME, time);
            data.put(PARAMS.SIGN, sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String request = data.toString();
        // Sends seven form fields. The salt appears only inside the signed text above.
        OkHttpUtils.post().url(Constants.URL.SIGN_UP)
                .addParams("jh_app_id", appKey)
                .addParams("jh_channel", jhChannel)
                .addParams("extra_data", extra)
                .addParams(PARAMS.USER_NAME, username)
                .addParams("password", password)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG + " sign up request fail. \n\nerror: " + e);
                        // A transport failure reports code 11 with an empty object, so no msg key
                        // is present.
                        callback.onFinished(11, new JSONObject());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("signup server response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);

                            int ret = obj.optInt("ret", 0);
                            if (ret == 1) {
                                // On success this endpoint puts an object, not text, under msg. If
                                // msg is a plain string, getJSONObject throws and the catch
                                // reports code 11.
                                JSONObject content = obj.getJSONObject("msg");
                                // The shared uid field is updated before the callback runs, so the
                                // callback can already read the new id through this instance.
                                uid = content.getString("user_id");

                                JSONObject json = new JSONObject();
                                json.put(PARAMS.USER_NAME, username);
                                json.put("password", password);
                                json.put("uid", uid);

                                Log.i(TAG + " user_name: " + username);
                                Log.i("sign reyun userid:" + uid);
                                // Success is code 10. The object echoes the submitted user_name
                                // and password and adds the uid.
                                callback.onFinished(10, json);
                            } else {
                                JSONObject json = new JSONObject();
                                json.put("msg", obj.optString("msg", "注册失败"));
                                callback.onFinished(11, json);
                            }
                        } catch (Exception e) {
                            Log.d(TAG + " sign up parse server json data exception, error=" + e.getMessage());
                            e.printStackTrace();

                            // Parse failures, including a success reply without user_id, report
                            // code 11 with an empty object.
                            callback.onFinished(11, new JSONObject());
                        }
                    }
                });
    }

    // 这个和signUp的区别就是，快速注册是由服务器生成 user_name和password。
    @Override
    public void getQuickSignUpInfo(final ICallback callback) {
        // Asks the server to create the credentials. It sends the same extra_data contents as
        // signUp but builds them with a JSONObject instead of a map.
        final String appKey = SDKManager.getInstance().getAppKey();
        final String jhChannel = SDKManager.getInstance().getChannelId();
        final String time = Time.unixTime();
        JSONObject extraParamsData = new JSONObject();
        try {
            extraParamsData.put("android_sdk_level", SDKManager.getInstance().getAndroidSDKLevel());
            extraParamsData.put("android_version", SDKManager.getInstance().getAndroidVersion());
            extraParamsData.put("device_id", SDKManager.getInstance().getDeviceId());
            extraParamsData.put("device_name", SDKManager.getInstance().getDeviceName());
            extraParamsData.put("imei", SDKManager.getInstance().getIMEI());
            extraParamsData.put("ip_addr", SDKManager.getInstance().getLocalIpAddress());
            extraParamsData.put("os", "Android");
            extraParamsData.put("jh_channel", SDKManager.getInstance().getChannelId());
            extraParamsData.put("sdk_version", SDKManager.getInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the JSON cannot be built, the method returns before any request is made, and the
            // callback is never invoked.
            return;
        }

        // Concatenating with "" gives the compact JSON text of the object. That same string is
        // signed and posted.
        final String extra = "" + extraParamsData.toString();
        String message = null;

        // 这里不需要username和password参数。
        try {
            // Same alphabetical layout as signUp but without password and user_name: extra_data,
            // jh_app_id, jh_channel, jh_sign, time.
            message = "extra_data" + "=" + URLEncoder.encode(extra, "UTF-8") + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode(appKey, "UTF-8") + "&"
                    + "jh_channel" + "=" + URLEncoder.encode(jhChannel, "UTF-8") + "&"
                    + PARAMS.SALT + "=" + JH_SIGN + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d(TAG + " sign up, message: \n" + message);
        String sign = Cryptography.md5(message);


        Log.d("" + Constants.URL.GET_QUICK_SIGN_UP_INFO);

        JSONObject data = new JSONObject();
        try {
            data.put("jh_app_id", appKey);
            data.put("jh_channel", jhChannel);
            data.put("extra_data", extra);
            data.put(PARAMS.TIME, time);
            data.put(PARAMS.SIGN, sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Constants.URL.GET_QUICK_SIGN_UP_INFO;
        String request = data.toString();

        // Posts five fields: no user_name or password, and no salt.
        OkHttpUtils.post().url(Constants.URL.GET_QUICK_SIGN_UP_INFO)
                .addParams("jh_app_id", appKey)
                .addParams("jh_channel", jhChannel)
                .addParams("extra_data", extra)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG + " sign up request fail. \n\nerror: " + e);
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", "网络异常");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // A transport failure reports code 11 with a fixed msg.
                        callback.onFinished(11, json);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG + " quick sign up, server response received");
                        try {
                            JSONObject obj = new JSONObject(response);

                            int ret = obj.optInt("ret", 0);
                            if (ret == 1) {
                                // content is expected to hold the user name and password joined by
                                // a vertical bar.
                                String content = obj.getString("content");  // content is sample as: xxx|xxx
                                // split takes a regex, so the bar is escaped; an unescaped bar
                                // would match the empty pattern. Example: "abc|xyz" gives ["abc",
                                // "xyz"]. If the bar is missing, the array has one element,
                                // reading index 1 throws, and the catch reports code 11.
                                String[] credentials = content.split("\\|");

                                String quickSignUpUserName = credentials[0];
                                String quickSignUpPassword = credentials[1];

                                JSONObject json = new JSONObject();
                                json.put(PARAMS.USER_NAME, quickSignUpUserName);
                                json.put("password", quickSignUpPassword);

                                Log.i(TAG + " user_name: " + quickSignUpUserName);
                                // Success is code 10, the same code signUp uses. The payload has
                                // the generated user_name and password but no uid.
                                callback.onFinished(10, json);
                            } else {
                                JSONObject json = new JSONObject();
                                json.put("msg", obj.optString("msg", "木有加载粗来"));
                                callback.onFinished(11, json);
                            }
                        } catch (Exception e) {
                            Log.d(TAG + " sign up parse server json data exception, error=" + e.getMessage());
                            e.printStackTrace();

                            JSONObject json = new JSONObject();
                            try {
                                // On a parse failure the exception's own message becomes msg, so
                                // its text depends on which step threw.
                                json.put("msg", e.getMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            callback.onFinished(11, json);
                        }
                    }
                });
    }

    @Override
    public void requestSMSCode(String phoneNumber, String type, final ICallback callback) {
        // Uses the literal app id "999" in both the signed text and the posted field, instead of
        // the SDK app key, and sends no channel.
        final String time = Time.unixTime();

        String message = null;
        try {
            // Signed keys run jh_app_id, tel_num, type, jh_sign, time. The phone number, type and
            // time go in unencoded. Encoding "999" leaves it unchanged.
            message = "jh_app_id" + "=" + URLEncoder.encode("999", "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + phoneNumber + "&"
                    + PARAMS.TYPE + "=" + type + "&"
                    + PARAMS.SALT + "=" + JH_SIGN + "&"
                    + PARAMS.TIME + "=" + time;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String sign = Cryptography.md5(message);

        Log.i(TAG + " message: " + message);
        Log.i(TAG + " sign: " + sign);

        OkHttpUtils.post().url(Constants.URL.SEND_CODE)
                .addParams("jh_app_id", "999")
                .addParams(PARAMS.TEL_NUM, phoneNumber)
                .addParams(PARAMS.TYPE, type)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", "网络出错");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // A transport failure reports code 170. The SMS, reset, union reset and
                        // bind methods all share this code.
                        callback.onFinished(170, json);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG + " requestSMSCode, server response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            int ret = obj.optInt("ret", 0);
                            JSONObject json = new JSONObject();
                            if (ret == 1) {
                                // optString yields "" when content is missing, so success is still
                                // reported, with an empty sms_code.
                                json.put("sms_code", obj.optString("content"));
                                // Code 22 means ret was 1, and 21 in the else branch means any
                                // other ret.
                                callback.onFinished(22, json);
                            } else {
                                json.put("msg", obj.optString("msg", "木有拿到验证码~"));
                                callback.onFinished(21, json);
                            }
                        } catch (Exception e) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", "未知错误");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // A body that is not JSON reports code 240 with a fixed msg.
                            callback.onFinished(240, json);
                        }
                    }
                });
    }

    @Override
    public void validateSMSCode(String phoneNumber, String smsCode, final ICallback callback) {
        // Checks a received SMS code against the phone number. It uses the same literal app id as
        // requestSMSCode.
        final String time = Time.unixTime();

        String message = null;
        try {
            // Signed keys run code, jh_app_id, tel_num, jh_sign, time. Only the app id and time
            // pass through URLEncoder.
            message = PARAMS.CODE + "=" + smsCode + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode("999", "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + phoneNumber + "&"
                    + PARAMS.SALT + "=" + JH_SIGN + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(message);

        Log.i(TAG + "message: " + message);
        Log.i(TAG + "sign: " + sign);


        OkHttpUtils.post().url(Constants.URL.VALIDATE_SMS_CODE)
                .addParams("jh_app_id", "999")
                .addParams(PARAMS.CODE, smsCode)
                .addParams(PARAMS.TEL_NUM, phoneNumber)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", "网络错误");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callback.onFinished(170, json);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG + " validateSMSCode, response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            int ret = obj.optInt("ret", 0);
                            if (ret == 1) {
                                // Success is code 24 with an empty object, and a rejected code is
                                // 23 with the server's msg or a default.
                                callback.onFinished(24, new JSONObject());
                            } else {
                                JSONObject json = new JSONObject();
                                json.put("msg", obj.optString("msg", "验证码不对啊~"));
                                callback.onFinished(23, json);
                            }

                        } catch (Exception e) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", e.getMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // A parse failure reports code 240 with the exception message as msg.
                            callback.onFinished(240, json);
                        }
                    }
                });
    }


    @Override
    public void resetPassword(final String phoneNumber, String smsCode, String newPassword, final ICallback callback) {
        // Sets a new password using an SMS code tied to the phone number, with the same literal
        // app id as the other SMS calls.
        final String time = Time.unixTime();
        String message = null;
        try {
            // Signed keys run code, jh_app_id, tel_num, password, jh_sign, time. The new password
            // and phone number go in raw.
            message = PARAMS.CODE + "=" + smsCode + "&"
                    + "jh_app_id" + "=" + URLEncoder.encode("999", "UTF-8") + "&"
                    + PARAMS.TEL_NUM + "=" + phoneNumber + "&"
                    + "password" + "=" + newPassword + "&"
                    + PARAMS.SALT + "=" + JH_SIGN + "&"
                    + PARAMS.TIME + "=" + URLEncoder.encode(time, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sign = Cryptography.md5(message);

        Log.i(TAG + " sign: " + sign);

        OkHttpUtils.post().url(Constants.URL.RESET_PWD)
                .addParams("jh_app_id", "999")
                .addParams(PARAMS.CODE, smsCode)
                .addParams("password", newPassword)
                .addParams(PARAMS.TEL_NUM, phoneNumber)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", "网络错误");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callback.onFinished(170, json);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG + "resetPassword, response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            int ret = obj.optInt("ret", 0);

                            if (ret == 1) {
                                // Success is code 26 with an empty object, and a rejection is 25
                                // with the server's msg or a default.
                                callback.onFinished(26, new JSONObject());
                            } else {
                                JSONObject json = new JSONObject();
                                json.put("msg", obj.optString("msg", "重置密码粗错啦~"));
                                callback.onFinished(25, json);
                            }
                        } catch (Exception e) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", e.getMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            callback.onFinished(240, json);
                        }
                    }
                });
    }

    /**
     * Changes a password by proving the current one instead of an SMS code. It posts to a
     * COMMON_URL address and sends no app id or channel.
     */
    public void unionResetPassword(String username, String currentPassword, String newPassword, final ICallback callback) {
        final String time = Time.unixTime();
        // Keys are in alphabetical order: cur_password, new_password, time, user_name. There is no
        // salt, and values are inserted raw.
        String message = PARAMS.CURRENT_PASSWORD + "=" + currentPassword + "&"
                + PARAMS.NEW_PASSWORD + "=" + newPassword + "&"
                + PARAMS.TIME + "=" + time + "&"
                + PARAMS.USER_NAME + "=" + username;

        String sign = Cryptography.md5(message);

        Log.i("sign: " + sign);

        OkHttpUtils.post().url(COMMON_URL.UNION_REST_PASSWORD)
                .addParams(PARAMS.USER_NAME, username)
                .addParams(PARAMS.CURRENT_PASSWORD, currentPassword)
                .addParams(PARAMS.NEW_PASSWORD, newPassword)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", "网络错误");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callback.onFinished(170, json);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("unionResetPassword, server response: " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            int ret = obj.optInt("ret", 0);

                            JSONObject json = new JSONObject();
                            if (ret == 1) {
                                // It reuses codes 26 and 25 from resetPassword. Here the success
                                // payload's msg carries the server's content text.
                                json.put("msg", obj.optString("content"));
                                callback.onFinished(26, json);
                            } else {
                                // optString with no default gives "" when the server sends no msg.
                                json.put("msg", obj.optString("msg"));
                                callback.onFinished(25, json);
                            }
                        } catch (Exception e) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", e.getMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            callback.onFinished(240, json);
                        }
                    }
                });
    }


    @Override
    public void logout() {

    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void quitSignUp(ICallback callback) {

    }

    @Override
    public void bindTel(String username, String telNum, String code, final ICallback callback) {
        // 32:绑定成功，33:绑定失败
        final String time = Time.unixTime();
        // Signed keys run tel_num, user_name, code, time. There is no salt and no app id, and the
        // time string matches the posted time field.
        String message = PARAMS.TEL_NUM + "=" + telNum + "&"
                + PARAMS.USER_NAME + "=" + username + "&"
                + PARAMS.CODE + "=" + code + "&"
                + PARAMS.TIME + "=" + time;
        Log.d("message = " + message);
        String sign = Cryptography.md5(message);
        OkHttpUtils.post().url(COMMON_URL.BIND_TEL)
                .addParams(PARAMS.TEL_NUM, telNum)
                .addParams(PARAMS.USER_NAME, username)
                .addParams(PARAMS.CODE, code)
                .addParams(PARAMS.TIME, time)
                .addParams(PARAMS.SIGN, sign)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        JSONObject json = new JSONObject();
                        try {
                            json.put("msg", "网络错误");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        callback.onFinished(170, json);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            Log.i("bindTel" + response);
                            JSONObject obj = new JSONObject(response);
                            int ret = obj.optInt("ret", 0);

                            JSONObject json = new JSONObject();
                            // The server's msg is copied before the branch, so both outcomes carry
                            // it. It is "" when absent.
                            json.put("msg", obj.optString("msg"));
                            if (ret == 1) {
                                callback.onFinished(32, json);
                            } else {
                                callback.onFinished(33, json);
                            }

                        } catch (Exception e) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("msg", e.getMessage());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // A parse failure reports code 240 with the exception message.
                            callback.onFinished(240, json);
                        }
                    }
                });
    }

    /**
     * Posts only user_name: no time, no sign and no app id.
     */
    public void checkBoundPhone(String username, final ICallback callback) {
        OkHttpUtils.post().url(COMMON_URL.CHECK_BOUND_PHONE)
                .addParams(PARAMS.USER_NAME, username)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        try {
                            JSONObject json = new JSONObject();
                            json.put("msg", "访问失败");
                            // A transport failure, or a JSON error passed on from onResponse,
                            // reports code -1 with a fixed msg. The JSONException catch around it
                            // can only come from put.
                            callback.onFinished(-1, json);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("checkBoundPhone, response = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when either ret or msg is missing. That lands in
                            // the catch below, so both keys are required for a normal result.
                            String ret = jsonObject.getString("ret");
                            String msg = jsonObject.getString("msg");
                            // The outcome is chosen by exact string equality on the server's msg
                            // text. The first known text gives code 34 and the second gives 35,
                            // both with empty objects. Any other text, even with different
                            // spacing, gives code 0 with that msg passed through.
                            if (msg.equals("账号未绑定但刚注册")) {
                                callback.onFinished(34, new JSONObject());
                            } else if (msg.equals("账号已绑定")) {
                                callback.onFinished(35, new JSONObject());
                            } else {
                                JSONObject json = new JSONObject();
                                json.put("msg", msg);
                                callback.onFinished(0, json);
                            }
                        } catch (JSONException e) {
                            // Reuses onError with a null call. onError ignores the call and prints
                            // the trace, so a malformed reply ends as code -1. Only JSONException
                            // is caught here.
                            onError(null, e, id);
                        }
                    }
                });
    }

    /**
     * Hashes the input twice: it appends the MD5 of origin to origin and returns the MD5 of that
     * joined string. For origin "abc", the value hashed the second time is "abc" followed by
     * md5("abc"). The same input always yields the same result.
     */
    public String generatePassword(String origin) {
        String data = origin + Cryptography.md5(origin);
        return Cryptography.md5(data);
    }


    /**
     * Form field names shared by the request builders, so a signed key and its posted field use
     * the same spelling.
     */
    public static class PARAMS {

        public final static String USER_NAME = "user_name";
        public final static String CURRENT_PASSWORD = "cur_password";
        public final static String NEW_PASSWORD = "new_password";
        public final static String TEL_NUM = "tel_num";
        public final static String TIME = "time";
        public final static String SIGN = "sign";
        /**
         * Key under which JH_SIGN is placed in signed texts. No request adds it as a form
         * parameter.
         */
        public final static String SALT = "jh_sign";
        public final static String TYPE = "type";
        /**
         * Constant values that sit alongside the TYPE key. Nothing in this class refers to them
         * directly.
         */
        public final static String TYPE_BIND = "bind";
        public final static String TYPE_RESET = "reset";
        public final static String CODE = "code";
    }


}
