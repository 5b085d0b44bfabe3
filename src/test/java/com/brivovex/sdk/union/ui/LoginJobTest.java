/*
 * Checks native login (action 33) with stored accounts and with a typed one. player01 is signed up
 * on GameServer and stored. ghost01 is stored after it with the same hash, so it is the newest
 * stored account and has no account on the server. The test cancels the auto login, deletes
 * ghost01 from the drop-down, and logs in with the stored hash. It then opens the login again to
 * check the typed-field messages and a login with the plain password. codes and answers fill in
 * step, so index 0 belongs to the first login and index 1 to the second.
 */
package com.brivovex.sdk.union.ui;

import static com.brivovex.h5sdk.Support.clickLater;
import static com.brivovex.h5sdk.Support.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.database.PersonService;
import com.brivovex.sdk.union.ui.floatwidget.FloatButtonView;
import com.brivovex.sdk.union.ui.res.UIManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Native login (33) with the stored account (auto login, switch, drop-down) and a typed one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.FragmentBack.class)
public class LoginJobTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();

    /**
     * Invokes login and opens the ActivityContainer that it starts.
     */
    private ActivityController<ActivityContainer> open(WebMainActivity game) {
        UnionSDK.getInstance().invokeAction(game, 33, null, (code, data) -> {
            codes.add(code);
            answers.add(data);
        });
        return Support.follow(game, ActivityContainer.class);
    }

    @Test
    public void storedAndTypedAccountsLogIn() throws Exception {
        WebMainActivity game = Support.startGame().get();
        String hash = UserAction.getInstance().generatePassword("secret1");
        Support.signUp("player01", hash);
        UserInfo stored = new UserInfo();
        stored.setUserName("player01");
        stored.setPassword(hash);
        // The same UserInfo is reused. Only its name changes, so ghost01 keeps player01's hash.
        // The sleep between the two stores makes ghost01 the newest.
        UserManager.getInstance().storeUserInfo(game, stored, "");
        Thread.sleep(5);
        stored.setUserName("ghost01");
        UserManager.getInstance().storeUserInfo(game, stored, "");

        // the newest stored account is logged in automatically unless the user switches account
        ActivityController<ActivityContainer> container = open(game);
        Activity screen = container.get();
        // The auto-login screen names the newest stored account.
        assertEquals("正在登录\nghost01", ((TextView) view(screen, "yw_auto_login_text")).getText().toString());
        view(screen, "yw_auto_login_btn_as").performClick();
        // After switching account, three seconds pass without any callback, so the auto login has
        // been cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(answers.isEmpty());
        EditText name = view(screen, "jh_login_edit_text_user_name");
        EditText password = view(screen, "jh_login_edit_text_password");
        assertEquals("ghost01", name.getText().toString());

        // the drop-down lists the stored accounts; deleting the one in the fields brings the next one in
        view(screen, "yw_login_user_unfold").performClick();
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the account in the fields, ghost01. Clearing it deletes its row, closes the
        // popup, and fills in player01 with its stored hash.
        list.getAdapter().getView(0, null, list).findViewById(UIManager.getID(screen, "yw_login_unfold_clear"))
                .performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, new PersonService(game).checkUserInfo("user", null, null).size());
        assertEquals("player01", name.getText().toString());
        // The password field holds the stored hash, not a plain password.
        assertEquals(hash, password.getText().toString());

        // the stored hash logs in: callback 0, the account stored, the float widget on the game
        clickLater(view(screen, "jh_login_btn_quick_login"));
        Support.waitFor("the login", () -> answers.size() == 1);
        assertEquals(0, (int) codes.get(0));
        assertEquals("player01", answers.get(0).getString("user_name"));
        assertFalse(answers.get(0).getString("session_id").isEmpty());
        assertEquals(16, UserManager.getInstance().getStoredUSerInfo(game).getInt("status"));
        assertTrue(screen.isFinishing());
        assertTrue(((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews().stream()
                .anyMatch(v -> v instanceof FloatButtonView));
        container.pause().stop().destroy();

        // typed: empty fields and a wrong password give their messages, the right one logs in
        screen = open(game).get();
        name = view(screen, "jh_login_edit_text_user_name");
        password = view(screen, "jh_login_edit_text_password");
        // A second login screen starts with the last account that logged in already filled in.
        assertEquals("player01", name.getText().toString());
        name.setText("");
        // An empty name is refused at once, so a plain performClick is enough.
        view(screen, "jh_login_btn_quick_login").performClick();
        assertEquals("用户名是空滴~", ShadowToast.getTextOfLatestToast());
        name.setText("player01");
        // A password made only of a space is treated as empty.
        password.setText(" ");
        clickLater(view(screen, "jh_login_btn_quick_login"));
        assertEquals("密码还木有填~", ShadowToast.getTextOfLatestToast());
        password.setText("wrong12");
        clickLater(view(screen, "jh_login_btn_quick_login"));
        Support.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("secret1");
        clickLater(view(screen, "jh_login_btn_quick_login"));
        Support.waitFor("the login", () -> answers.size() == 2);
        assertEquals(0, (int) codes.get(1));
        assertEquals("player01", answers.get(1).getString("user_name"));
        // A typed login stores the plain password as normalPass.
        assertEquals("secret1", UserManager.getInstance().getStoredUSerInfo(game).getString("normalPass"));
    }
}
