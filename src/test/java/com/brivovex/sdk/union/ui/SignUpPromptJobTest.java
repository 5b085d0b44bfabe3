/*
 * Checks the sign-up prompt reached through the web login page rather than the native form. The
 * prompt helper reports a sign-up and an automatic login through the page's JavaInterface. It then
 * captures the started intent of type 39 and builds a new ActivityContainer from it, so each call
 * gives an independent prompt. The test runs the main looper's virtual clock: one prompt waits out
 * its countdown and the other has its button pressed. Both must start type 40.
 */
package com.brivovex.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.ui.webview.JavaInterface;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sign-up prompt (39) after the web login page signs a player up: its countdown, or its button. */
@RunWith(RobolectricTestRunner.class)
public class SignUpPromptJobTest {

    /** The login page signs the player up (confirmReg) and reports the automatic login. */
    private static Activity prompt(WebMainActivity game, String name) throws Exception {
        // A one-element array lets the lambda record the callback code, and -1 marks that no
        // answer arrived.
        int[] answer = {-1};
        ActivityController<WebActivityContainer> login = Support.webLogin(game, (code, data) -> answer[0] = code);
        JavaInterface page = Support.loginPage(login.get());
        page.confirmReg(new JSONObject().put("type", "missionStart").put("name", name).put("password", "pw123456").toString());
        page.loginSuccessMessage(new JSONObject().put("operationType", "autoLogin").put("session_id", "s")
                .put("user_name", name).put("enc_pwd", "hash").toString());
        assertEquals(0, answer[0]);
        Intent intent = Support.nextStarted();
        assertEquals(39, intent.getIntExtra("TYPE", 0));
        // The login screen is taken through its lifecycle once its started intent has been
        // captured, and only then is the prompt built from that intent.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
    }

    private static String button(Activity prompt) {
        return ((TextView) Support.view(prompt, "jh_sign_up_btn_ok")).getText().toString();
    }

    @Test
    public void countdownOrButtonEntersTheGameAndShowsTheBulletin() throws Exception {
        WebMainActivity game = Support.startGame().get();
        // Waiting here makes the bulletin's URL available before either prompt finishes, and each
        // prompt's finish is expected to start type 40.
        Support.waitFor("the bulletin", () -> BulletinFragment.getUrl() != null);
        Activity prompt = prompt(game, "newbie1");
        assertEquals("账号：newbie1", ((TextView) Support.view(prompt, "yw_sign_up_tv_name")).getText().toString());
        assertEquals("密码：pw123456", ((TextView) Support.view(prompt, "yw_sign_up_tv_pass")).getText().toString());
        // The label starts at five seconds. After four idle seconds it reads 1, and the fifth
        // second finishes the prompt. The first label has a space before the bracket and the
        // ticking labels do not, so the exact strings matter.
        assertEquals("进入游戏 (5)", button(prompt));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("进入游戏(1)", button(prompt));
        assertFalse(prompt.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(prompt.isFinishing());
        assertEquals(40, Support.nextStarted().getIntExtra("TYPE", 0));

        prompt = prompt(game, "newbie2");
        Support.view(prompt, "jh_sign_up_btn_ok").performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(40, Support.nextStarted().getIntExtra("TYPE", 0));
        // the countdown stops with the button: the tick already posted is its last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Reading 4 after three more idle seconds shows that only one tick ran after the click.
        assertEquals("进入游戏(4)", button(prompt));
    }
}
