/*
 * Robolectric tests that call the JavaInterface registered as the page's `android` object
 * directly, as the page's script would. Each reply is read from the javascript: URL the app last
 * loaded, and answer() unwraps that URL into the JSON string the app passed. The tests check
 * stored accounts, Recorder events, the bodies and signs of registration, password and order
 * requests, and toasts. start() clears the events and takes the interface from a freshly started
 * game.
 */
package com.brivovex.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;

import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.util.Cryptography;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Recorder;

/** The page's `android` interface on the game page; each call answers the page through loadJs. */
@RunWith(RobolectricTestRunner.class)
public class PageAndroidInterfaceTest {

    private WebMainActivity activity;
    private JsWebviewBase web;
    private JavaInterface android;

    private void start() {
        Recorder.clear();
        activity = Support.startGame().get();
        web = Support.gameView(activity);
        // The interface is looked up under the name it was registered with. If nothing is
        // registered under it, the result is null and the first call fails.
        android = (JavaInterface) Support.shadowWeb(web).getJavascriptInterface("android");
    }

    /** The JSON the app handed to the page function through loadJs, as javascript:name(one string literal). */
    private String answer(String function) throws JSONException {
        // Only the last loaded URL is kept, so answer() must be read right after the call whose
        // reply it is.
        String url = Support.shadowWeb(web).getLastLoadedUrl();
        String prefix = "javascript:" + function + "(";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(")"));
        // The text inside the parentheses must be exactly one JSON string literal. nextValue
        // unquotes it, and more() returning false rules out any trailing argument.
        JSONTokener argument = new JSONTokener(url.substring(prefix.length(), url.length() - 1));
        String json = (String) argument.nextValue();
        assertFalse(url, argument.more());
        return json;
    }

    @Test
    public void loginMessagesStoreTheAccountAndAutoLoginOpensTheSignUpPrompt() throws Exception {
        start();
        android.loginSuccessMessage("{\"operationType\":\"login\",\"user_name\":\"yw100\",\"enc_pwd\":\"hash0\"}");
        // A plain login stores the account but starts no activity; only autoLogin goes on to the
        // sign-up prompt.
        assertNull(shadowOf(activity).getNextStartedActivity());
        android.loginSuccessMessage("{\"operationType\":\"autoLogin\",\"user_name\":\"yw777\",\"enc_pwd\":\"hashB\","
                + "\"user_id\":\"100777\",\"session_id\":\"s1\"}");
        Bundle stored = UserManager.getInstance().getStoredUSerInfo(activity);
        assertEquals("yw777", stored.getString("user_name"));
        assertEquals("hashB", stored.getString("password"));
        // autoLogin also writes a PNG named after the user into DCIM/Camera under external
        // storage; the test only checks that the file is not empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/yw777.png").length() > 0);
        // 39 is the TYPE that the sign-up prompt's ActivityContainer is started with.
        assertEquals(39, shadowOf(activity).getNextStartedActivity().getIntExtra("TYPE", 0));
        // The register event is reported once, for the autoLogin, and not for the earlier plain
        // login.
        assertEquals(1, Recorder.events().stream().filter("event register account true"::equals).count());

        android.loginSuccessEventReport("100777");
        assertTrue(Recorder.events().containsAll(List.of("tea setUserUniqueID 100777", "event login account true")));

        android.initWithParams("");
        JSONObject init = new JSONObject(answer("initWithParams"));
        assertEquals("1001", init.getString("jh_app_id"));
        JSONObject history = init.getJSONObject("historyAccount");
        // Both accounts stored by the two login messages appear, each keyed by user name with its
        // password hash as value.
        assertEquals(2, history.length());
        assertEquals("hashB", history.getString("yw777"));
    }

    @Test
    public void registrationAndPasswordFormsAnswerThePage() throws Exception {
        start();
        android.quickReg("");
        JSONObject quick = new JSONObject(answer("quickReg"));
        assertEquals("1001", quick.getString("jh_app_id"));
        assertEquals("2001", quick.getJSONObject("extra_data").getString("jh_channel"));
        // The sign is 32 lower-case hex digits, which is the shape of Cryptography.md5 output.
        assertTrue(quick.getString("sign").matches("[0-9a-f]{32}"));

        android.confirmReg("{\"type\":\"missionStart\",\"name\":\"dave01\",\"password\":\"pw123456\"}");
        JSONObject reg = new JSONObject(answer("confirmReg"));
        assertEquals("dave01", reg.getString("user_name"));
        // The plain password does not appear in the request; it is sent as its generatePassword
        // hash.
        assertEquals(UserAction.getInstance().generatePassword("pw123456"), reg.getString("password"));

        android.sendVerifyCode("13800000000");
        JSONObject code = new JSONObject(answer("sendVerifyCode"));
        assertEquals("13800000000", code.getString("tel_num"));
        assertEquals("reset", code.getString("type"));
        assertEquals("2001", code.getString("jh_channel"));

        android.confirmVerifyPwd("{\"type\":\"missionStart\",\"tel\":\"13800000000\",\"password\":\"newpw88\",\"verifyCode\":\"123456\"}");
        JSONObject reset = new JSONObject(answer("confirmVerifyPassword"));
        assertEquals("13800000000", reset.getString("tel_num"));
        assertEquals(UserAction.getInstance().generatePassword("newpw88"), reset.getString("password"));
        assertEquals("123456", reset.getString("code"));
        // missionSuccess sends no request and only shows the success toast checked next.
        android.confirmVerifyPwd("{\"type\":\"missionSuccess\",\"tel\":\"13800000000\"}");
        assertEquals("修改密码成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderIsSignedPayFinishChecksTheOrderAndPurchaseIsReported() throws Exception {
        start();
        android.submitFunWithParams("{\"type\":2,\"token\":\"tok9\",\"order\":{\"cp_trade_no\":\"cp1\",\"server_id\":\"s1\","
                + "\"role_id\":\"r1\",\"role_name\":\"勇者 1\",\"total_fee\":\"600\",\"rate\":\"10\",\"product_desc\":\"60 gems\","
                + "\"product_id\":\"p60\",\"product_name\":\"gems\",\"notify_url\":\"http://127.0.0.1/notify\"}}");
        String result = answer("submitFunWithParams");
        JSONObject order = new JSONObject(result);
        JSONObject data = order.getJSONObject("order_data");
        // The role name is URL-encoded inside order_data, so both the space and the non-ASCII text
        // come back encoded.
        assertEquals(URLEncoder.encode("勇者 1", "UTF-8"), data.getString("app_role_name"));
        assertEquals("tok9", data.getString("access_token"));
        assertEquals("600", data.getString("total_fee"));
        assertEquals("2", order.getString("type"));
        // The raw JSON of extra_data and order_data is cut out by position. This relies on the
        // answer keeping its keys in the order extra_data, order_data, sign.
        String extra = result.substring("{\"extra_data\":".length(), result.indexOf(",\"order_data\":"));
        // 14 is the length of ,"order_data": so the cut starts exactly at the object's opening
        // brace.
        String orderData = result.substring(result.indexOf(",\"order_data\":") + 14, result.indexOf(",\"sign\":"));
        // The sign is the MD5 of order_data, extra_data, jh_app_id, the getJhSign value and time,
        // joined as key=value pairs with & in that fixed order.
        assertEquals(Cryptography.md5("order_data=" + orderData + "&extra_data=" + extra + "&jh_app_id=1001&jh_sign="
                + SdkInfo.getInstance().getJhSign() + "&time=" + order.getString("time")), order.getString("sign"));

        android.payFinish();
        // payFinish makes the page check the order by loading checkOrderState with no argument.
        assertEquals("javascript:checkOrderState()", Support.shadowWeb(web).getLastLoadedUrl());

        android.funFinishEventReport("{\"productName\":\"gems\",\"productId\":\"p60\",\"productCount\":2,\"type\":\"wx\",\"zfAmount\":600}");
        assertTrue(Recorder.events().contains("event purchase gems gems p60 x2 wx RMB true 600"));
    }
}
