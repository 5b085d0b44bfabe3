package com.brivovex.sdk.union.ui.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

/** FloatDialogService's menu shows the entries FLOAT_WIDGET_SETTING switches on; each opens its page. Switched off, the widget stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class FloatDialogJobTest {

    /** Creates the float view; returns the newest float widget window. */
    private static View widget(WebMainActivity game) {
        // Each call adds another window. reduce keeps the last match in the list, which is the
        // newest.
        FloatDialogService.getInstance(game).createFloatView();
        return WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(v -> v.findViewById(UIManager.getID(game, "jh_widget_image_btn_float")) != null)
                .reduce((older, newer) -> newer).get();
    }

    @Test
    public void switchedOnEntriesOpenTheirPagesAndSwitchedOffStaysHidden() throws InterruptedException {
        WebMainActivity game = Support.startGame().get();
        View widget = widget(game);
        View newGame = widget.findViewById(UIManager.getID(game, "jh_widget_content_layout_new_game"));
        View gift = widget.findViewById(UIManager.getID(game, "jh_widget_content_layout_gift"));
        // until the server answers only the account entry shows; the stand-in switches all on but the new game
        assertEquals(View.GONE, gift.getVisibility());
        // Gift turning visible marks the setting's arrival.
        Support.waitFor("the float widget setting", () -> gift.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, newGame.getVisibility());

        // Tapping the float button opens the content layout with its entries.
        widget.findViewById(UIManager.getID(game, "jh_widget_image_btn_float")).performClick();
        assertEquals(View.VISIBLE, widget.findViewById(UIManager.getID(game, "jh_widget_content_layout")).getVisibility());
        String[][] entries = {{"account", COMMON_URL.USER_CENTER}, {"gift", COMMON_URL.GIFT},
                {"activity", COMMON_URL.URL_ACTIVITY}, {"website", COMMON_URL.HOME_PAGE}};
        for (String[] entry : entries) {
            // the entries share one NoDoubleClickListener
            Support.clickLater(widget.findViewById(UIManager.getID(game, "jh_widget_content_layout_" + entry[0])));
            assertEquals(entry[1], shadowOf(game.getApplication()).getNextStartedActivity()
                    .getStringExtra(WebViewActivity.PARAM_URL));
        }

        // switched off by the server, the widget stays hidden when the game comes back
        GameServer.setFloatWidget(false);
        View off = widget(game);
        Support.waitFor("the switch-off", () -> off.getVisibility() == View.INVISIBLE);
        // Stop then resume must not show the widget again.
        FloatDialogService.getInstance(game).onStop();
        FloatDialogService.getInstance(game).onResume();
        assertEquals(View.INVISIBLE, off.getVisibility());
    }
}
