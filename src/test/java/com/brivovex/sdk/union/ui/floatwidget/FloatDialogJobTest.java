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

/** J21: FloatDialogService's menu shows the entries FLOAT_WIDGET_SETTING switches on; each opens its page. */
@RunWith(RobolectricTestRunner.class)
public class FloatDialogJobTest {

    @Test
    public void switchedOnEntriesOpenTheirPages() throws InterruptedException {
        WebMainActivity game = Support.startGame().get();
        FloatDialogService.getInstance(game).createFloatView();
        View widget = WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(v -> v.findViewById(UIManager.getID(game, "jh_widget_image_btn_float")) != null).findFirst().get();
        View newGame = widget.findViewById(UIManager.getID(game, "jh_widget_content_layout_new_game"));
        View gift = widget.findViewById(UIManager.getID(game, "jh_widget_content_layout_gift"));
        // until the server answers only the account entry shows; the stand-in switches all on but the new game
        assertEquals(View.GONE, gift.getVisibility());
        Support.waitFor("the float widget setting", () -> gift.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, newGame.getVisibility());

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
    }
}
