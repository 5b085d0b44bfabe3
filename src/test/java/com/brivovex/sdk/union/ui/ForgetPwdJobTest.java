/*
 * Resets a forgotten password from the native login (33) and then logs in with the new one.
 * player14 is signed up and has a phone bound first, because the reset asks for a bound number.
 * The screen's checks are then triggered in the order it reaches them. Local checks toast at once.
 * Server answers are awaited through toast().
 */
package com.brivovex.sdk.union.ui;

import static com.brivovex.h5sdk.Support.clickLater;
import static com.brivovex.h5sdk.Support.view;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServer;

/** Forgotten password: SMS code, its check, the reset, then a login with the new password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.FragmentBack.class)
public class ForgetPwdJobTest {

    private static void toast(String text) {
        // Waits until the latest toast has exactly this text, because server answers arrive later.
        Support.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetBySmsCodeThenLoginWithTheNewPassword() throws Exception {
        WebMainActivity game = Support.startGame().get();
        String tel = "13812345678";
        Support.signUp("player14", UserAction.getInstance().generatePassword("oldpass1"));
        int[] bound = {0};
        // Requesting a code and then binding with the code GameServer sent ends with 32 once the
        // phone is bound.
        UserAction.getInstance().requestSMSCode(tel, "bind", (code, data) ->
                UserAction.getInstance().bindTel("player14", tel, GameServer.smsCode(tel), (c, d) -> bound[0] = c));
        Support.waitFor("the bound phone", () -> bound[0] == 32);

        List<String> answers = new ArrayList<>();
        UnionSDK.getInstance().invokeAction(game, 33, null, (code, data) -> answers.add(code + " " + data));
        Activity screen = Support.follow(game, ActivityContainer.class).get();
        view(screen, "jh_login_text_view_forget_pwd").performClick();
        Support.waitFor("the reset screen", () -> view(screen, "jh_forgetpwd_btn_ok") != null);
        EditText telField = view(screen, "jh_forgetpwd_edit_text_tel");
        EditText password = view(screen, "jh_forgetpwd_edit_text_new_password");
        EditText code = view(screen, "jh_forgetpwd_edit_text_verify_code");
        View getCode = view(screen, "jh_forgetpwd_btn_verify_code");
        View ok = view(screen, "jh_forgetpwd_btn_ok");

        // Seven digits fail the 11-digit rule before any request is made.
        telField.setText("1381234");
        getCode.performClick();
        assertEquals("手机号码是11位数字", ShadowToast.getTextOfLatestToast());
        // Ok before any code has been requested is refused locally.
        clickLater(ok);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        // A well-formed number that no account has bound is refused by the server.
        telField.setText("13900000000");
        clickLater(getCode);
        toast("该手机号未绑定账号");
        telField.setText(tel);
        clickLater(getCode);
        toast("验证码发送成功");
        // The code that was sent is read from GameServer so that it can be typed in.
        String sent = GameServer.smsCode(tel);

        // "new1" has 4 characters, below the 6-20 range, and is refused even though the code is
        // right.
        password.setText("new1");
        code.setText(sent);
        clickLater(ok);
        assertEquals("密码 必须为6-20位", ShadowToast.getTextOfLatestToast());
        password.setText("newpass1");
        // A 5-digit code is refused locally before it is sent.
        code.setText("12345");
        clickLater(ok);
        assertEquals("验证码不对啊~", ShadowToast.getTextOfLatestToast());
        // Picks a 6-digit code that always differs from the one sent, so that the server gives
        // 验证码错误 (wrong verification code).
        code.setText(sent.equals("000000") ? "111111" : "000000");
        clickLater(ok);
        toast("验证码错误");
        code.setText(sent);
        clickLater(ok);
        toast("修改密码成功，请使用新密码登录");

        // back on the login screen, the new password logs in
        Support.waitFor("the login screen", () -> view(screen, "jh_login_btn_quick_login") != null);
        ((EditText) view(screen, "jh_login_edit_text_user_name")).setText("player14");
        ((EditText) view(screen, "jh_login_edit_text_password")).setText("newpass1");
        // The new password is typed in plain, and a successful login answers the callback with
        // code 0.
        view(screen, "jh_login_btn_quick_login").performClick();
        Support.waitFor("the login", () -> !answers.isEmpty());
        assertEquals("0 ", answers.get(0).substring(0, 2));
    }
}
