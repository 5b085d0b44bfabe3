/*
 * BulletinFragment.showBulletin starts a screen only after the GET_CONFIG answer has given it a
 * board. The test calls it first on a plain activity before the SDK has started, then starts the
 * game, waits for getUrl, and opens the ActivityContainer that the call starts. The fragment's
 * WebView must hold the board HTML, and back must finish the screen.
 */
package com.brivovex.sdk.union.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bulletin (40) shows GET_CONFIG's bulletin_board, fetched when UnionSDK starts; back closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.FragmentBack.class)
public class BulletinJobTest {

    @Test
    public void bulletinShowsTheBoardOnceItIsKnown() {
        // before the SDK has asked GET_CONFIG there is no bulletin to show
        Activity early = Robolectric.buildActivity(Activity.class).setup().get();
        BulletinFragment.showBulletin(early);
        // With no board known yet, showBulletin starts nothing.
        assertNull(shadowOf(early).getNextStartedActivity());

        WebMainActivity game = Support.startGame().get();
        Support.waitFor("GET_CONFIG's answer", () -> BulletinFragment.getUrl() != null);
        BulletinFragment.showBulletin(game);
        Activity screen = Robolectric.buildActivity(ActivityContainer.class, Support.nextStarted()).setup().get();
        // The bulletin fragment sits in jh_container_layout_main_frame, and its view's first child
        // is the WebView.
        ViewGroup content = (ViewGroup) screen.getFragmentManager()
                .findFragmentById(UIManager.getID(screen, "jh_container_layout_main_frame")).getView();
        // The board is loaded as data with a base URL, not by address.
        assertEquals("<h3>Bulletin</h3><p>Welcome to the game.</p>",
                Support.shadowWeb((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
