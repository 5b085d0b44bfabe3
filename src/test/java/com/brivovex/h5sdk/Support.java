package com.brivovex.h5sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.WebActivityContainer;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.yuewan.sdkpubliclib.isdk.ICallback;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import standin.server.GameServer;

/** Shared steps of the tests: the server stand-in, waiting for answers, and the started game. */
public final class Support {

    private Support() {
    }

    /** Idles the main looper until the condition holds (server answers arrive on OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 s. Each round idles the main looper so posted callbacks run, then sleeps
        // 20 ms so other threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // This restores the interrupt flag. The loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    public static ShadowWebView shadowWeb(com.tencent.smtt.sdk.WebView view) {
        // The wrapper's getView is the android.webkit.WebView that Robolectric shadows.
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** Starts the server stand-in and the launcher, and waits until the game page has loaded. */
    public static ActivityController<WebMainActivity> startGame() {
        GameServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before setup so the launch already has it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<WebMainActivity> controller = Robolectric.buildActivity(WebMainActivity.class).setup();
        WebMainActivity activity = controller.get();
        JsWebviewBase web = activity.findViewById(UIManager.getID(activity, "yw_webview"));
        ShadowWebView shadow = shadowWeb(web);
        // The launcher first asks the server for the page address, so the load comes late and has
        // to be polled for.
        waitFor("the game page", () -> shadow.getLastLoadedUrl() != null
                && shadow.getLastLoadedUrl().endsWith("/h5/game.html"));
        // Robolectric never finishes a page load by itself, so onPageFinished is called by hand.
        // That is what sends registJSInitial.
        shadow.getWebViewClient().onPageFinished((android.webkit.WebView) web.getView(), shadow.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static JsWebviewBase gameView(WebMainActivity activity) {
        return activity.findViewById(UIManager.getID(activity, "yw_webview"));
    }

    /** Follows the Intent the activity last started into a started activity of the given class. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static <T extends View> T view(Activity screen, String id) {
        return screen.findViewById(UIManager.getID(screen, id));
    }

    /** Clicks a view whose NoDoubleClickListener took a click less than 2 s ago (it counts wall-clock time). */
    public static void clickLater(View view) throws InterruptedException {
        // This sleeps past the listener's minimum delay plus a 50 ms margin, since the listener
        // compares wall-clock times.
        Thread.sleep(NoDoubleClickListener.MIN_CLICK_DELAY_TIME + 50);
        view.performClick();
    }

    /** Signs an account up on the server stand-in (password as the client sends it) and waits for the answer. */
    public static void signUp(String name, String password) {
        int[] code = {0};
        UserAction.getInstance().signUp(name, password, (c, data) -> code[0] = c);
        // This returns only once the callback gives code 10; any other code ends in the time-out
        // failure.
        waitFor("the sign-up of " + name, () -> code[0] == 10);
    }

    /** Signs an account up, then logs it in on the native login screen (33) as a player does; the screen closes and shows the float widget. */
    public static void logIn(Activity game, String name, String plainPassword) {
        // The server gets the generated password, while the screen gets the plain one, as a player
        // types it.
        signUp(name, UserAction.getInstance().generatePassword(plainPassword));
        // The code starts at -1 so that a 0 from the callback can be told apart.
        int[] code = {-1};
        UnionSDK.getInstance().invokeAction(game, 33, null, (c, data) -> code[0] = c);
        ActivityController<ActivityContainer> screen = follow(game, ActivityContainer.class);
        ((EditText) view(screen.get(), "jh_login_edit_text_user_name")).setText(name);
        ((EditText) view(screen.get(), "jh_login_edit_text_password")).setText(plainPassword);
        view(screen.get(), "jh_login_btn_quick_login").performClick();
        waitFor("the login of " + name, () -> code[0] == 0);
        screen.pause().stop().destroy();
    }

    /** Waits until an activity is started (from any activity of the app) and returns its Intent. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Reading from the application shadow counts starts from any activity.
        // getNextStartedActivity also removes the Intent it returns.
        waitFor("a started activity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the web login as its caller does (WebActivityContainer.invokeAction 33). */
    public static ActivityController<WebActivityContainer> webLogin(Activity game, ICallback callback) {
        WebActivityContainer.invokeAction(game, 33, null, callback);
        return follow(game, WebActivityContainer.class);
    }

    /** The `android` object of the web login's page. */
    public static JavaInterface loginPage(Activity login) {
        return (JavaInterface) shadowWeb(view(login, "yw_login_webview")).getJavascriptInterface("android");
    }

    /** Keeps what a web view posts: Robolectric's own shadow records only the addresses it loads. */
    @Implements(android.webkit.WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postedUrl;
        public String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Only the address and the UTF-8 body are kept; nothing is actually loaded.
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** Robolectric's Activity.onBackPressed only finishes; the framework's pops the fragment back stack first. */
    @Implements(Activity.class)
    public static class FragmentBack extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected void onBackPressed() {
            // Popping with saved state would throw, so in that case it just finishes. Otherwise it
            // finishes only when nothing was popped.
            if (real.getFragmentManager().isStateSaved() || !real.getFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
        }
    }
}
