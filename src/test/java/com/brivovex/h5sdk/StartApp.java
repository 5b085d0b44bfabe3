/*
 * Prints what a started game did and saves a picture of it. After startGame, it reads the bridge's
 * private handlers map by reflection and lists the handler names in sorted order. It then shows
 * the registJSInitial dispatch from the last script and draws the window's decor view into a PNG
 * under target/screenshots.
 */
package com.brivovex.h5sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README (not part of the test run): starts the server stand-in and the launcher
 * under Robolectric, waits for the game page and prints what the app did, then writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebMainActivity activity = Support.startGame().get();
        JsWebviewBase web = Support.gameView(activity);

        // handlers is a private field, so setAccessible is required. If the field is renamed, this
        // line throws NoSuchFieldException.
        Field field = JsWebviewBase.class.getDeclaredField("handlers");
        field.setAccessible(true);
        System.out.println("Game page loaded: " + Support.shadowWeb(web).getLastLoadedUrl());
        System.out.println("Bridge handlers registered: " + new TreeSet<>(((Map<?, ?>) field.get(web)).keySet()));
        String script = Support.shadowWeb(web).getLastEvaluatedJavascript();
        // The substring starts at the first dispatch call, which drops any text the script runs
        // before it.
        System.out.println("registJSInitial sent: " + script.substring(script.indexOf("WebViewJavascriptBridge._dispatch(")));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode on the
        // class makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // mkdirs creates the folder if it is missing, and an existing start.png is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
