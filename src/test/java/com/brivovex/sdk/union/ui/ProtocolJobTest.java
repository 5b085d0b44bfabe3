/*
 * From the native login (33), opens the quick sign-up screen, then its protocol page, then goes
 * back. All three screens appear inside the same ActivityContainer, so the test tells them apart
 * by which views exist.
 */
package com.brivovex.sdk.union.ui;

import static com.brivovex.h5sdk.Support.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The protocol page opens from the sign-up screen and its back button returns there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.FragmentBack.class)
public class ProtocolJobTest {

    @Test
    public void protocolOpensFromSignUpAndGoesBack() {
        WebMainActivity game = Support.startGame().get();
        UnionSDK.getInstance().invokeAction(game, 33, null, (code, data) -> { });
        Activity screen = Support.follow(game, ActivityContainer.class).get();
        view(screen, "jh_login_btn_quick_sign_up").performClick();
        Support.waitFor("the sign-up screen", () -> view(screen, "jh_sign_up_textview_game_protocol") != null);
        // The generated name is kept so the test can check that the sign-up fields survive the
        // round trip.
        String quickName = ((EditText) view(screen, "jh_sign_up_edit_text_user_name")).getText().toString();

        view(screen, "jh_sign_up_textview_game_protocol").performClick();
        Support.waitFor("the protocol page", () -> view(screen, "jh_protocol_btn_back") != null);
        // While the protocol shows, the sign-up screen's views are gone.
        assertNull(view(screen, "jh_sign_up_btn_ok"));

        view(screen, "jh_protocol_btn_back").performClick();
        Support.waitFor("the sign-up screen again", () -> view(screen, "jh_protocol_btn_back") == null);
        assertNotNull(view(screen, "jh_sign_up_btn_ok"));
        assertEquals(quickName, ((EditText) view(screen, "jh_sign_up_edit_text_user_name")).getText().toString());
        // Back on the protocol page returns to sign-up and does not finish the activity.
        assertFalse(screen.isFinishing());
    }
}
