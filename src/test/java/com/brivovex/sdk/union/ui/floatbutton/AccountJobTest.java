/*
 * Covers two flows reached from the account screen of a logged-in player. The password test reuses
 * the intent that the account screen starts, so each attempt gets a new ResetPassActivity with
 * empty fields. Local refusals are read from the latest toast straight after the click. The
 * server's refusal and the final change are polled for. The phone test binds a number with the
 * code the server issued for it.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import static com.brivovex.h5sdk.Support.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServer;

/** The account screen, changing the password with each of its checks, and binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /** Types the passwords on a fresh password screen and sends them; returns the screen. */
    private static ResetPassActivity send(Intent intent, String old, String pass, String again) {
        ResetPassActivity screen = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
        ((EditText) view(screen, "yw_float_btn_account_reset_pass_old_pass")).setText(old);
        ((EditText) view(screen, "yw_float_btn_account_reset_pass_new_pass")).setText(pass);
        ((EditText) view(screen, "yw_float_btn_account_reset_pass_new_pass_two")).setText(again);
        view(screen, "yw_float_btn_account_reset_pass_send").performClick();
        return screen;
    }

    @Test
    public void passwordChangeChecksThenChanges() {
        WebMainActivity game = Support.startGame().get();
        // The login password contains '!', and it later passes every check as the old password, so
        // only the spaced entries below are refused for their characters.
        Support.logIn(game, "account1", "pass!word1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("您的账号：account1", ((TextView) view(account, "yw_float_btn_account_user_name")).getText().toString());
        view(account, "yw_float_btn_account_reset_pass").performClick();
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(ResetPassActivity.class.getName(), intent.getComponent().getClassName());

        // Each row holds the old password, the new one, the repeat and the expected toast, and
        // each differs from a valid entry in one way. The rows cover an empty old password, a
        // three-character new one, new equal to old, mismatched repeats, then a space in the old
        // and in the new password. The toast is read at once, so these refusals come before any
        // answer from the server.
        String[][] refused = {{"", "secret2", "secret2", "密码不能为空"}, {"secret1", "abc", "abc", "密码 长度 必须为6-20位"},
                {"secret1", "secret1", "secret1", "新密码和旧密码不能相同"}, {"secret1", "secret2", "secret3", "输入的两次密码不一致"},
                {"secret 1", "secret2", "secret2", "旧密码有误或包含非法字符~"}, {"secret1", "secret 2", "secret 2", "新密码有误或包含非法字符~"}};
        for (String[] r : refused) {
            send(intent, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but wrong old password passes the local checks and is refused by the
        // server, so the test polls for that toast.
        send(intent, "secret9", "secret2", "secret2");
        Support.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ResetPassActivity screen = send(intent, "pass!word1", "secret2", "secret2");
        Support.waitFor("the change", () -> screen.isFinishing());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The finished screen returns result code 26, and the user info now holds the new password
        // as generatePassword renders it.
        assertEquals(26, shadowOf(screen).getResultCode());
        assertEquals(UserAction.getInstance().generatePassword("secret2"), UserManager.getInstance().getUserInfo().getPassword());
        // the account screen hands the new password on
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        view(account, "yw_float_btn_account_reset_pass").performClick();
        assertEquals("secret2", shadowOf(account).getNextStartedActivity().getStringExtra("pass"));
    }

    @Test
    public void bindPhoneWithTheServersCode() throws InterruptedException {
        WebMainActivity game = Support.startGame().get();
        Support.logIn(game, "account2", "secret1");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        view(account, "yw_float_btn_account_item_bindPhone").performClick();
        BindPhoneActivity screen = Support.follow(account, BindPhoneActivity.class).get();
        EditText tel = view(screen, "yw_float_btn_account_bind_phone_number");
        EditText code = view(screen, "yw_float_btn_account_bind_phone_code");

        // A seven-digit number fails the eleven-digit rule, so its toast is read at once. The
        // request for the full number and the final binding are awaited.
        tel.setText("1380000");
        view(screen, "yw_float_btn_account_bind_phone_get_code").performClick();
        assertEquals("手机号码是11位数字", ShadowToast.getTextOfLatestToast());
        tel.setText("13800000002");
        Support.clickLater(view(screen, "yw_float_btn_account_bind_phone_get_code"));
        Support.waitFor("the code", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A code with letters is refused without waiting. The accepted code is read from the
        // server's record for this number.
        code.setText("12ab");
        Support.clickLater(view(screen, "yw_float_btn_account_bind_phone_send"));
        assertEquals("验证码不对啊~", ShadowToast.getTextOfLatestToast());
        code.setText(GameServer.smsCode("13800000002"));
        Support.clickLater(view(screen, "yw_float_btn_account_bind_phone_send"));
        Support.waitFor("the binding", () -> screen.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }
}
