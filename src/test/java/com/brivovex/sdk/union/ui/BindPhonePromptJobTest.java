/*
 * Runs web login for freshly signed-up accounts and checks the bind-phone prompt (TYPE 38) that it
 * starts, then tries both of the prompt's buttons. "Later" finishes the prompt and starts the
 * bulletin (TYPE 40). A second login of that account then goes straight to the bulletin. "Ok"
 * opens the user centre in WebViewActivity, followed by the bulletin.
 */
package com.brivovex.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bind-phone prompt (38) the web login opens for a new account: later, or the user centre. */
@RunWith(RobolectricTestRunner.class)
public class BindPhonePromptJobTest {

    /**
     * The session id and user id are derived from the name, so the user centre address can be
     * checked exactly.
     */
    private static String message(String name) throws Exception {
        return new JSONObject().put("operationType", "login").put("session_id", "sess-" + name)
                .put("user_name", name).put("enc_pwd", "hash").put("user_id", "uid-" + name).toString();
    }

    private static ActivityController<WebActivityContainer> webLogin(WebMainActivity game, String name) throws Exception {
        ActivityController<WebActivityContainer> login = Support.webLogin(game, (code, data) -> { });
        // Hands the login page the success message as if the web page had sent it.
        Support.loginPage(login.get()).loginSuccessMessage(message(name));
        return login;
    }

    private static Activity prompt(WebMainActivity game, String name) throws Exception {
        // The account has to exist on GameServer before the web login reports it.
        Support.signUp(name, "hash");
        ActivityController<WebActivityContainer> login = webLogin(game, name);
        Intent intent = Support.nextStarted();
        assertEquals(38, intent.getIntExtra("TYPE", 0));
        // The login container is torn down before the prompt is built from the intent it started.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
    }

    @Test
    public void laterShowsTheBulletinAndAsksNoMoreOkOpensTheUserCentre() throws Exception {
        WebMainActivity game = Support.startGame().get();
        Activity prompt = prompt(game, "phoneless1");
        Support.view(prompt, "yw_bind_phone_btn_back").performClick();
        assertTrue(prompt.isFinishing());
        // "Later" leads to the bulletin, not the user centre.
        assertEquals(40, Support.nextStarted().getIntExtra("TYPE", 0));
        // later is remembered: the next login shows the bulletin without asking the server
        webLogin(game, "phoneless1").pause().stop().destroy();
        // No TYPE 38 intent is started this time, so the next activity started on the application
        // is the bulletin itself.
        assertEquals(40, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("TYPE", 0));

        prompt = prompt(game, "phoneless2");
        Support.view(prompt, "yw_bind_phone_btn_ok").performClick();
        assertTrue(prompt.isFinishing());
        Intent centre = Support.nextStarted(); // the last one started
        assertEquals(WebViewActivity.class.getName(), centre.getComponent().getClassName());
        // The address carries uid, access_token and app_key. The app_key is 1001, read from the
        // meta-data.
        assertEquals(COMMON_URL.URL_USER_CNTER + "?uid=uid-phoneless2&access_token=sess-phoneless2&app_key=1001",
                centre.getStringExtra("PARAM_URL"));
        // The bulletin is still started after the user centre.
        assertEquals(40, Support.nextStarted().getIntExtra("TYPE", 0));
    }
}
