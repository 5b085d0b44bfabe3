/*
 * Opens the start switch (41) twice for a logged-in player and follows each started
 * ActivityContainer. Continue must finish the screen without any callback and keep the access
 * token. Switch must clear the token at once but deliver callback code 1 only while the screen
 * goes through pause, stop and destroy. The still-empty list between the click and the teardown
 * proves that timing.
 */
package com.brivovex.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game's start switch (41): continue closes it quietly; switch drops the token and answers 1 on close. */
@RunWith(RobolectricTestRunner.class)
public class StartSwitchJobTest {

    /**
     * Every opening appends to the same codes list, so a callback from either screen shows in the
     * later checks.
     */
    private static ActivityController<ActivityContainer> open(WebMainActivity game, List<Integer> codes) {
        UnionSDK.getInstance().invokeAction(game, 41, null, (code, data) -> codes.add(code));
        return Support.follow(game, ActivityContainer.class);
    }

    @Test
    public void continueClosesQuietlySwitchDropsTheTokenAndAnswersOneOnClose() {
        WebMainActivity game = Support.startGame().get();
        Support.logIn(game, "switcher1", "pw123456");
        List<Integer> codes = new ArrayList<>();

        ActivityController<ActivityContainer> screen = open(game, codes);
        Support.view(screen.get(), "jh_start_switch_btn_continue").performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(codes.isEmpty());
        assertNotNull(UserManager.getInstance().getUserInfo().getAccessToken());

        screen = open(game, codes);
        Support.view(screen.get(), "jh_start_switch_btn_switch").performClick();
        assertTrue(screen.get().isFinishing());
        assertNull(UserManager.getInstance().getUserInfo().getAccessToken());
        // Just after the click the token is already gone, but nothing has been answered yet.
        assertTrue(codes.isEmpty());
        screen.pause().stop().destroy();
        assertEquals(List.of(1), codes);
    }
}
