/*
 * Drives the back-key quit dialog under Robolectric, with the float widget shown first so that its
 * window can be checked. The back key is pressed twice. The first dialog is answered with
 * continue, which must close only the dialog and leave the game running with no channel exit
 * recorded. The second is answered with quit, which must remove the float button window, record
 * the channel exit and finish the game.
 */
package com.brivovex.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.ui.floatwidget.FloatButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Recorder;

/** The back key's quit dialog (35): continue closes it, quit closes the float widget, 27, exitGame, finish. */
@RunWith(RobolectricTestRunner.class)
public class QuitJobTest {

    /**
     * Presses back on the game and asserts that onKeyDown consumed the key. It then returns the
     * ActivityContainer that the key started, so each call yields the dialog of that press.
     */
    private static Activity backKey(WebMainActivity game) {
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        return Support.follow(game, ActivityContainer.class).get();
    }

    @Test
    public void continueClosesTheDialogAndQuitEndsTheGame() {
        WebMainActivity game = Support.startGame().get();
        UnionSDK.getInstance().onShowFloatWidget(game);
        // The window manager shadow lists the windows the game added, so the same list shows the
        // float button before the quit and its absence after it.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(game.getWindowManager());
        assertTrue(windows.getViews().stream().anyMatch(v -> v instanceof FloatButtonView));

        Activity quit = backKey(game);
        assertEquals(View.VISIBLE, Support.view(quit, "yw_quit_prompt_text").getVisibility());
        Support.view(quit, "jh_quit_btn_continue").performClick();
        assertTrue(quit.isFinishing());
        assertFalse(game.isFinishing());
        assertFalse(Recorder.events().contains("channel exitGame"));

        quit = backKey(game);
        Support.view(quit, "jh_quit_btn_quit").performClick();
        assertTrue(quit.isFinishing());
        assertFalse(windows.getViews().stream().anyMatch(v -> v instanceof FloatButtonView));
        assertTrue(Recorder.events().contains("channel exitGame"));
        assertTrue(game.isFinishing());
    }
}
