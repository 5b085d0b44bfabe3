/*
 * Walks the quick sign-up path started by action 33. The login screen's quick sign-up button fills
 * the sign-up form with a generated name and password. The form's checks are then tried one at a
 * time. A valid submit signs up, logs in automatically, stores the account and opens the sign-up
 * prompt from the sign-up screen.
 */
package com.brivovex.sdk.union.ui;

import static com.brivovex.h5sdk.Support.clickLater;
import static com.brivovex.h5sdk.Support.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.database.PersonService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Quick sign-up fills the sign-up screen; its checks, then sign-up, auto login and the sign-up prompt (39). */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    @Test
    public void quickSignUpSignsUpLogsInAndShowsThePrompt() throws Exception {
        WebMainActivity game = Support.startGame().get();
        List<String> answers = new ArrayList<>();
        // Each callback is recorded as its code, a space, then its data, and the login JSON is
        // later read back from this format.
        UnionSDK.getInstance().invokeAction(game, 33, null, (code, data) -> answers.add(code + " " + data));
        Activity screen = Support.follow(game, ActivityContainer.class).get();
        view(screen, "jh_login_btn_quick_sign_up").performClick();
        // The sign-up screen appears after the click, so the test polls until its name field
        // exists before reading the generated values.
        Support.waitFor("the sign-up screen", () -> view(screen, "jh_sign_up_edit_text_user_name") != null);
        EditText name = view(screen, "jh_sign_up_edit_text_user_name");
        EditText password = view(screen, "jh_sign_up_edit_text_password");
        String quickName = name.getText().toString();
        String quickPassword = password.getText().toString();
        // The generated name starts with yw and the generated password has eight characters. Both
        // are restored later as the valid input.
        assertTrue(quickName, quickName.startsWith("yw"));
        assertEquals(8, quickPassword.length());
        // the plain password of the extras reaches no log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(quickPassword)));

        CheckBox protocol = view(screen, "jh_sign_up_checkbox_game_protocol");
        // Each refusal changes one thing from the valid state, so the toast shows which check
        // fired. The order is: the unticked protocol box, a three-character name, a hyphen in the
        // name, then a space in the password.
        protocol.setChecked(false);
        view(screen, "jh_sign_up_btn_ok").performClick();
        assertEquals("同意服务协议后才可以注册账号哦", ShadowToast.getTextOfLatestToast());
        protocol.setChecked(true);
        name.setText("abc");
        clickLater(view(screen, "jh_sign_up_btn_ok"));
        assertEquals("账号长度 必须 6~16位", ShadowToast.getTextOfLatestToast());
        name.setText("abc-def");
        clickLater(view(screen, "jh_sign_up_btn_ok"));
        assertEquals("用户名包含特殊字符~", ShadowToast.getTextOfLatestToast());
        name.setText(quickName);
        password.setText("pass word");
        clickLater(view(screen, "jh_sign_up_btn_ok"));
        assertEquals("密码包含非法字符~", ShadowToast.getTextOfLatestToast());

        // sign-up, then the automatic login answers the game and stores the account
        password.setText(quickPassword);
        clickLater(view(screen, "jh_sign_up_btn_ok"));
        Support.waitFor("the login after sign-up", () -> !answers.isEmpty());
        // substring(2) strips the one-digit code and the space written by the callback. The next
        // line confirms that this code is 0.
        JSONObject login = new JSONObject(answers.get(0).substring(2));
        assertTrue(answers.get(0), answers.get(0).startsWith("0 "));
        assertEquals(quickName, login.getString("user_name"));
        assertTrue(screen.isFinishing());
        Map<String, Object> stored = new PersonService(game).checkUserInfo("user", "name", quickName).get(0);
        // The stored row keeps both the password as generatePassword returns it and the plain text
        // that was on the form.
        assertEquals(UserAction.getInstance().generatePassword(quickPassword), stored.get("pass"));
        assertEquals(quickPassword, stored.get("normalPass"));

        // the sign-up prompt (39) shows the new account
        Activity prompt = Support.follow(screen, ActivityContainer.class).get();
        assertEquals("账号：" + quickName, ((TextView) view(prompt, "yw_sign_up_tv_name")).getText().toString());
        assertEquals("密码：" + quickPassword, ((TextView) view(prompt, "yw_sign_up_tv_pass")).getText().toString());
    }
}
