/*
 * Drives the float widget that appears after a login, with a shadow accelerometer registered
 * before the game starts. The test finds three windows the game added: the menu, the hide prompt
 * and the logo image. It feeds the logo synthetic touch events, idling the main looper after each
 * so that posted work runs. A tap opens the menu. Drags close it, show the hide prompt and snap
 * the logo to a side. A drop on the prompt asks through a dialog, and two opposite accelerometer
 * readings bring a hidden logo back.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** After a login the small float window shows; its menu, drag, hide prompt, hide dialog and shake. */
@RunWith(RobolectricTestRunner.class)
public class FloatWidgetJobTest {

    /**
     * Down time and event time are both now. The looper is drained after dispatch so that any work
     * the view posts has run before the next assertion.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the logo to x, y and drops it there unless told to hold it. */
    private static void drag(View logo, float x, float y, boolean drop) {
        // Coordinates come from the window's layout params, so each drag starts wherever the
        // previous one left the logo. The first move of 40 pixels on each axis comes before the
        // jump to the target.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) logo.getLayoutParams();
        touch(logo, MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(logo, MotionEvent.ACTION_MOVE, p.x + 40, p.y + 40);
        touch(logo, MotionEvent.ACTION_MOVE, x, y);
        if (drop) {
            touch(logo, MotionEvent.ACTION_UP, x, y);
        }
    }

    private static void clickDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText can also match labels, so only the first Button with the text is
        // clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
    }

    @Test
    public void floatWindowMenuDragHideAndShake() {
        // the device has an accelerometer
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before the game starts and before the login that shows the
        // widget.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        WebMainActivity game = Support.startGame().get();
        Support.logIn(game, "floater1", "secret1");

        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        FloatButtonView menu = (FloatButtonView) windows.stream().filter(v -> v instanceof FloatButtonView).findFirst().get();
        FloatWindowHidePrompt prompt = (FloatWindowHidePrompt) windows.stream()
                .filter(v -> v instanceof FloatWindowHidePrompt).findFirst().get();
        ImageView logo = (ImageView) windows.stream().filter(v -> v instanceof ImageView).findFirst().get();
        // The logo shows only after the float widget setting arrives, so the test polls for it.
        Support.waitFor("the float widget setting", () -> logo.getVisibility() == View.VISIBLE);
        int width = ScreenUtils.getScreenWidth(game);
        int height = ScreenUtils.getScreenHeight(game);

        // a tap opens the menu: the account and customer service pages
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) logo.getLayoutParams();
        // A down and an up at the same point, five pixels into the logo's position, count as a tap
        // and open the menu.
        touch(logo, MotionEvent.ACTION_DOWN, at.x + 5, at.y + 5);
        touch(logo, MotionEvent.ACTION_UP, at.x + 5, at.y + 5);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu items are found by the numeric ids 1 and 4. The URLs show that 1 opens the user
        // center with the access token and 4 opens customer service with the SDK version.
        menu.findViewById(1).performClick();
        String url = shadowOf(game).getNextStartedActivity().getStringExtra(WebViewActivity.PARAM_URL);
        assertTrue(url, url.startsWith(COMMON_URL.URL_USER_CNTER + "?")
                && url.contains("access_token=" + UserManager.getInstance().getUserInfo().getAccessToken()));
        menu.findViewById(4).performClick();
        url = shadowOf(game).getNextStartedActivity().getStringExtra(WebViewActivity.PARAM_URL);
        assertTrue(url, url.startsWith(COMMON_URL.CUSTOMER_SERVICE + "?sdk_version="));

        // a drag closes the menu and shows the hide prompt; dropped elsewhere the logo goes to the nearer side
        drag(logo, width - 30, height / 3f, false);
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Lifting at width minus 30 hides the prompt and snaps the logo to the right side. For
        // example, with a 480-pixel screen and a 60-pixel logo, x becomes 420.
        touch(logo, MotionEvent.ACTION_UP, width - 30, height / 3f);
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(width - logo.getLayoutParams().width, ((WindowManager.LayoutParams) logo.getLayoutParams()).x);

        // dropped on the prompt it asks first: cancel keeps it, hide hides it until a shake
        drag(logo, width / 2f, height - 5, true);
        // A drop at mid-width, five pixels above the bottom, lands on the hide prompt and opens
        // the dialog.
        clickDialog("取消");
        assertEquals(View.VISIBLE, logo.getVisibility());
        drag(logo, width / 2f, height - 5, true);
        clickDialog("隐藏");
        assertEquals(View.GONE, logo.getVisibility());
        // Two z readings of opposite sign in a row are enough here to show the hidden logo again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, -9}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9}).build());
        assertEquals(View.VISIBLE, logo.getVisibility());
    }
}
