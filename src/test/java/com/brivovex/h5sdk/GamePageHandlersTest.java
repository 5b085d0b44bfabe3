/*
 * Robolectric tests that drive WebMainActivity's game page from the page side. page() sends a
 * bridge message and idles the main looper. The ScriptLog shadow records every script the app runs
 * in the page, so dispatched() and answered() can check calls to page handlers and answers to
 * callback ids. Each test calls start(), which clears the Recorder events and the script log
 * before starting a fresh game. channelOff() resets the shared ThirdPartySDKImpl channel flags and
 * player after every test.
 */
package com.brivovex.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.yuewan.initsdk.sdk.ThirdPartySDKImpl;
import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.utils.BasePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.Recorder;

/** The game page's bridge messages reach WebMainActivity's handlers, and its calls reach the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GamePageHandlersTest.ScriptLog.class)
public class GamePageHandlersTest {

    /** Keeps every script run in the page (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static so the shadow instance and the test share it; it keeps growing across
         * starts until start() clears it.
         */
        static final List<String> SCRIPTS = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded before delegating, so the superclass still tracks the last
            // script for callers that use Support.shadowWeb.
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private WebMainActivity activity;
    private JsWebviewBase web;

    /**
     * Both logs are cleared before startGame, so the registJSInitial sent during start-up is the
     * first recorded dispatch. A second start() in the same test discards everything the first one
     * recorded.
     */
    private void start() {
        Recorder.clear();
        ScriptLog.SCRIPTS.clear();
        activity = Support.startGame().get();
        web = Support.gameView(activity);
    }

    @After
    public void channelOff() {
        // ThirdPartySDKImpl is a singleton, so channel and player settings would carry over into
        // the next test unless they are reset here.
        ThirdPartySDKImpl.getInstance().setChannel(false, false);
        ThirdPartySDKImpl.getInstance().setPlayer(null);
    }

    /** The page calls a handler through the bridge, as its script does. */
    private void page(String handler, String data, String callbackId) {
        web.send(handler, data, callbackId);
        // Handlers answer through the main looper, so idling here makes the page's effects visible
        // to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of every call of the page's handler, oldest first. */
    private static List<String> dispatched(String handler) {
        List<String> data = new ArrayList<>();
        String call = "WebViewJavascriptBridge._dispatch(";
        try {
            for (String script : ScriptLog.SCRIPTS) {
                // A single script may hold several dispatch calls. Restarting the search at i + 1
                // finds each occurrence in turn.
                for (int i = script.indexOf(call); i >= 0; i = script.indexOf(call, i + 1)) {
                    // The arguments are read as JSON tokens: the handler name string, then the
                    // separator that nextClean skips, then the data. For _dispatch("x","{}") the
                    // tokens are x, the comma, and the string {}.
                    JSONTokener tokens = new JSONTokener(script.substring(i + call.length()));
                    boolean match = handler.equals(tokens.nextValue());
                    tokens.nextClean();
                    if (match) {
                        data.add((String) tokens.nextValue());
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed script fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        return data;
    }

    private static boolean answered(String callbackId, String answer) {
        // The whole script must match exactly, so the answer must be quoted and the script must
        // end with the semicolon. An answer embedded in a longer script is not found.
        return ScriptLog.SCRIPTS.contains("WebViewJavascriptBridge._answer(\"" + callbackId + "\",\"" + answer + "\");");
    }

    @Test
    public void loginVerifiedStoresAccountSetsAliasAndReportsLogin() {
        start();
        String verified = "{\"user_id\":\"100123\",\"user_name\":\"yw555\",\"user_passwords\":\"hashA\"}";
        page("registLoginVerifySuccessFunction", verified, "page_1");
        assertTrue(answered("page_1", "true"));
        SQLiteDatabase db = new DBOpenHelper(activity).getWritableDatabase();
        // Gives the stored row a fixed old timestamp, so the second login can be shown to refresh
        // it. The row is addressed by the account's user_id.
        db.execSQL("update user set time = '2000年01月01日 00:00:00' where id = 100123");

        page("registLoginVerifySuccessFunction", verified, "page_2");
        Cursor rows = db.rawQuery("select name, pass, time from user", null);
        // A repeated login of the same account must update its single row and must not insert a
        // second one.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("yw555", rows.getString(0));
        assertEquals("hashA", rows.getString(1));
        assertNotEquals("2000年01月01日 00:00:00", rows.getString(2));
        rows.close();
        assertEquals("100123", JPushInterface.getLastAlias());
        // Recorder keeps string forms of SDK calls; these two entries are the unique-id and login
        // reports for user 100123.
        assertTrue(Recorder.events().containsAll(List.of("tea setUserUniqueID 100123", "event login account true")));
        assertTrue(answered("page_2", "true"));
    }

    @Test
    public void pageStorageComesBackOnNextStartRefreshAndQuitResend() throws Exception {
        start();
        String stored = "{\"login_status\":\"2\",\"level\":9}";
        page("jsDataStorage", stored, "");
        // The page's login_status is also copied into the app's preferences, separately from the
        // stored page data.
        assertEquals("2", activity.getSharedPreferences("toutiao", Context.MODE_PRIVATE).getString("login_status", null));

        // The second start reads the stored page data back into registJSInitial. Because a start
        // has already happened, isfirst is now false.
        start();
        JSONObject initial = new JSONObject(dispatched("registJSInitial").get(0));
        assertEquals(stored, initial.getString("jsDataStorage"));
        assertFalse(initial.getBoolean("isfirst"));

        page("registRefreshFunction", "{}", "");
        ShadowWebView shadow = Support.shadowWeb(web);
        assertEquals(1, shadow.getReloadInvocations());
        // registRefreshFunction only reloads. registJSInitial is sent again only when the reloaded
        // page finishes, which the next line simulates with onPageFinished.
        assertEquals(1, dispatched("registJSInitial").size()); // waits for the reloaded page
        shadow.getWebViewClient().onPageFinished((WebView) web.getView(), shadow.getLastLoadedUrl());
        assertEquals(2, dispatched("registJSInitial").size());

        // quitRegistJSInitial resends the initial data at once, with no page load.
        page("quitRegistJSInitial", "", "");
        assertEquals(3, dispatched("registJSInitial").size());
    }

    @Test
    public void signUpReportFillsPromptAndReportsRegister() {
        start();
        page("registScreenShotingFunction", "{\"user_name\":\"yw31337\",\"pwd\":\"k3x9m2pq\"}", "page_4");
        assertTrue(answered("page_4", "true"));
        // The register reports depend on answers that arrive on other threads, so they are polled
        // with waitFor instead of a single idle.
        Support.waitFor("the TT register logs", () -> Recorder.events().containsAll(
                List.of("tt_log register1 yw31337", "event register account true", "tt_log register2 yw31337")));

        // Action 39 starts ActivityContainer through an Intent. Building that Intent into an
        // activity shows the prompt, filled from the registration just reported.
        ActivityContainer.invokeAction(activity, 39, null, null);
        Activity prompt = Robolectric.buildActivity(ActivityContainer.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView name = prompt.findViewById(UIManager.getID(prompt, "yw_sign_up_tv_name"));
        TextView pass = prompt.findViewById(UIManager.getID(prompt, "yw_sign_up_tv_pass"));
        assertEquals("账号：yw31337", name.getText().toString());
        assertEquals("密码：k3x9m2pq", pass.getText().toString());
    }

    @Test
    public void roleEventsReportedAndPushTagsSet() {
        start();
        page("updateLevelEventWithLevel", "{\"roleId\":\"r7\",\"serverId\":\"s2\",\"roleLevel\":12}", "");
        page("createGameRoleWithRoleId", "{\"roleId\":\"r8\",\"serverId\":\"s3\",\"roleLevel\":1}", "");
        List<String> events = Recorder.events();
        assertTrue(events.contains("applog update_level {\"level\":12}"));
        assertTrue(events.contains("applog create_gamerole {\"gamerole_id\":\"r8\"}"));
        // Both role messages report role info to the channel, so exactly two such events appear.
        assertEquals(2, events.stream().filter(e -> e.startsWith("channel reportRoleInfo {\"roleId\"")).count());
        // The push tags equal those of the later message only, role r8 on server s3, and not r7
        // and s2 from the level update.
        assertEquals(new TreeSet<>(Set.of("r8", "s3")), JPushInterface.getLastTags());
    }

    @Test
    public void purchaseReportClosesPayFrameAndChannelPurchaseStaysUnpaid() {
        start();
        // The log size is noted first, so only scripts produced by this one message are inspected.
        int before = ScriptLog.SCRIPTS.size();
        page("registFunSuccessReportFunction",
                "{\"productName\":\"gems\",\"productId\":\"p60\",\"type\":\"alipay\",\"zfAmount\":6}", "page_6");
        List<String> scripts = ScriptLog.SCRIPTS.subList(before, ScriptLog.SCRIPTS.size());
        // There are exactly three scripts: the checkOrderState dispatch, the closeOrderFrame
        // dispatch, and the page_6 answer checked below.
        assertEquals(3, scripts.size());
        assertTrue(scripts.get(0).startsWith("WebViewJavascriptBridge._dispatch(\"checkOrderState\""));
        assertTrue(scripts.get(1).startsWith("WebViewJavascriptBridge._dispatch(\"closeOrderFrame\""));
        assertTrue(answered("page_6", "true"));
        assertTrue(Recorder.events().contains("event purchase gems gems p60 x1 alipay RMB true 6"));

        // With the channel on, the in-app purchase goes to the channel's pay call. The toast then
        // shows that the purchase was not completed.
        ThirdPartySDKImpl.getInstance().setChannel(true, false);
        page("registInnerPurchaseFunction", "{\"productId\":\"p60\",\"zfAmount\":6}", "");
        assertTrue(Recorder.events().contains("channel pay {\"productId\":\"p60\",\"zfAmount\":6}"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameDownloadOpensTheAddress() {
        start();
        String url = COMMON_URL.BASE + "/download/game2.apk";
        // The address is handed unchanged to an ACTION_VIEW Intent, as the two assertions below
        // check.
        page("gameOpenDownloads", "{\"gameUrl\":\"" + url + "\"}", "");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void channelLoginsMapTheChannelAccountForThePage() throws Exception {
        // The player and channel flags are set before start(), so the init callback already finds
        // a signed-in player and maps it for the page.
        ThirdPartySDKImpl.getInstance().setPlayer("channel-user-7");
        ThirdPartySDKImpl.getInstance().setChannel(false, true);
        start();
        // the YSDK player's sign-in at init: the init callback's 4112, mapped through THIRD_SDK_MAP, reaches the page
        Support.waitFor("thirdPartyLogins", () -> dispatched("thirdPartyLogins").size() == 1);
        String mapped = dispatched("thirdPartyLogins").get(0);
        JSONObject account = new JSONObject(mapped);
        // The mapped account's pass is the generatePassword hash of its origncv field.
        assertEquals(UserAction.getInstance().generatePassword(account.getString("origncv")), account.getString("pass"));
        // yybLogin with data 2 sets the canYsdkLogin preference and runs the mapping again, so the
        // page receives an identical second payload.
        page("yybLogin", "2", "");
        assertTrue(new BasePreference(activity).getBoolean("canYsdkLogin"));
        Support.waitFor("yybLogin's", () -> dispatched("thirdPartyLogins").equals(List.of(mapped, mapped)));

        ThirdPartySDKImpl.getInstance().setChannel(true, false);
        start();
        page("normalThirdSdkLogin", "{}", "");
        Support.waitFor("normalThirdSdkLogin's", () -> dispatched("thirdPartyLogins").equals(List.of(mapped, mapped)));
        ThirdPartySDKImpl.getInstance().setPlayer(null);
        // With no player, the channel login is refused with a toast instead of a dispatch.
        page("normalThirdSdkLogin", "{}", "");
        assertEquals("渠道登录不可用", ShadowToast.getTextOfLatestToast());
    }
}
