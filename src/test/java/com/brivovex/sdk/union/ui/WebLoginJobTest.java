/*
 * Exercises the web login screen, with PostingWebView shadowing its web view so the posted form
 * can be read. A history account is stored first, and the page must receive it as URL-encoded JSON
 * at the end of the posted body. A login message then answers the game with code 0, stores the
 * hash and, for an account without a phone, starts type 38. A second login of that account shows
 * the unbound toast and starts type 40. An account bound through the SMS flow starts type 40 with
 * no toast.
 */
package com.brivovex.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.database.PersonService;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServer;

/** The web login page gets the history accounts; its login message answers, stores and checks the bound phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.PostingWebView.class)
public class WebLoginJobTest {

    @Test
    public void pageLoginAnswersStoresAndAsksForThePhoneOnceThenShowsTheBulletin() throws Exception {
        WebMainActivity game = Support.startGame().get();
        UserInfo earlier = new UserInfo();
        earlier.setUserName("history1");
        earlier.setPassword("hash1");
        UserManager.getInstance().storeUserInfo(game, earlier, null);
        // The account the page reports is signed up beforehand with the same hash that the message
        // carries.
        Support.signUp("webuser1", "hashW");
        String message = new JSONObject().put("operationType", "login").put("session_id", "sess1")
                .put("user_name", "webuser1").put("enc_pwd", "hashW").put("user_id", "100001").toString();
        List<JSONObject> answers = new ArrayList<>();

        // The first screen's callback asserts code 0 itself, so any other code fails the test
        // inside the callback.
        ActivityController<WebActivityContainer> screen = Support.webLogin(game, (code, data) -> {
            assertEquals(0, code);
            answers.add(data);
        });
        Activity login = screen.get();
        // the stored accounts go in the posted form, not in the page's address
        Support.PostingWebView page = (Support.PostingWebView) Support.shadowWeb(Support.view(login, "yw_login_webview"));
        assertEquals(COMMON_URL.LOGIN_WEB, page.postedUrl);
        // The expected tail is the history map of name to hash, URL-encoded as UTF-8, and it must
        // end the posted body.
        assertTrue(page.postedData, page.postedData.endsWith("&historyAccount="
                + URLEncoder.encode("{\"history1\":\"hash1\"}", "UTF-8")));

        Support.loginPage(login).loginSuccessMessage(message);
        assertEquals("sess1", answers.get(0).getString("session_id"));
        assertEquals("webuser1", answers.get(0).getString("user_name"));
        assertTrue(login.isFinishing());
        assertEquals("hashW", new PersonService(game).checkUserInfo("user", "name", "webuser1").get(0).get("pass"));
        // a freshly signed-up account without a phone: the bind-phone prompt
        assertEquals(38, Support.nextStarted().getIntExtra("TYPE", 0));
        screen.pause().stop().destroy();

        // the next login of the still unbound account: the server's word, then the bulletin
        screen = Support.webLogin(game, (code, data) -> answers.add(data));
        Support.loginPage(screen.get()).loginSuccessMessage(message);
        assertEquals(40, Support.nextStarted().getIntExtra("TYPE", 0));
        assertEquals("账号未绑定", ShadowToast.getTextOfLatestToast());
        // Two answers mean the second login also reached the game even though it took the unbound
        // path.
        assertEquals(2, answers.size());
        screen.pause().stop().destroy();

        // an account with a bound phone: straight to the bulletin
        Support.signUp("webuser2", "hashW");
        UserAction.getInstance().requestSMSCode("13800000002", "bind", (code, data) -> { });
        // Binding needs the code the server issued for this number, so the test waits for it
        // before calling bindTel and then waits for callback code 32.
        Support.waitFor("the SMS code", () -> GameServer.smsCode("13800000002") != null);
        int[] bound = {0};
        UserAction.getInstance().bindTel("webuser2", "13800000002", GameServer.smsCode("13800000002"), (c, d) -> bound[0] = c);
        Support.waitFor("the binding", () -> bound[0] == 32);
        // Clearing the toasts makes the final null check prove that this login showed no toast,
        // rather than reading an earlier one.
        ShadowToast.reset();
        Support.loginPage(Support.webLogin(game, (code, data) -> { }).get())
                .loginSuccessMessage(message.replace("webuser1", "webuser2"));
        assertEquals(40, Support.nextStarted().getIntExtra("TYPE", 0));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
