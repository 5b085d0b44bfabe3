package com.brivovex.h5sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.res.UIManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.server.GameServer;

/** Shared steps of the tests: the server stand-in, waiting for answers, and the started game. */
public final class Support {

    private Support() {
    }

    /** Idles the main looper until the condition holds (server answers arrive on OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    public static ShadowWebView shadowWeb(com.tencent.smtt.sdk.WebView view) {
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** Starts the server stand-in and the launcher, and waits until the game page has loaded. */
    public static ActivityController<WebMainActivity> startGame() {
        GameServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<WebMainActivity> controller = Robolectric.buildActivity(WebMainActivity.class).setup();
        WebMainActivity activity = controller.get();
        JsWebviewBase web = activity.findViewById(UIManager.getID(activity, "yw_webview"));
        ShadowWebView shadow = shadowWeb(web);
        waitFor("the game page", () -> shadow.getLastLoadedUrl() != null
                && shadow.getLastLoadedUrl().endsWith("/h5/game.html"));
        shadow.getWebViewClient().onPageFinished((android.webkit.WebView) web.getView(), shadow.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static JsWebviewBase gameView(WebMainActivity activity) {
        return activity.findViewById(UIManager.getID(activity, "yw_webview"));
    }
}
