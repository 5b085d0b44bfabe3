/*
 * Robolectric test of the launcher's first start. It seeds six saved accounts into the user table,
 * starts the game page, and takes the registJSInitial payload from the last script run in the web
 * view. It then checks the app id, channel, OS and account fields of that payload. Last, it sends
 * one page message through the bridge to show the handlers were registered.
 */
package com.brivovex.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.brivovex.sdk.union.database.DBOpenHelper;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts, asks URL_INTERFACE for the game page, loads it and sends registJSInitial. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsGamePageAndSendsInitialDataWithLastFiveAccounts() throws Exception {
        SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The six rows get rising time values 1001 to 1006. The initial data lists five accounts
        // newest first, so player1, the oldest, must be dropped.
        for (int i = 1; i <= 6; i++) {
            ContentValues values = new ContentValues();
            values.put("name", "player" + i);
            values.put("pass", "hash" + i);
            values.put("time", String.valueOf(1000 + i));
            db.insert("user", null, values);
        }
        db.close();

        WebMainActivity activity = Support.startGame().get();
        JsWebviewBase web = Support.gameView(activity);

        String script = Support.shadowWeb(web).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._dispatch(\"registJSInitial\",";
        int start = script.indexOf(prefix);
        assertTrue(script, start >= 0);
        // The payload sits between the dispatch prefix and the next ,"java_ argument as a JSON
        // string literal. Wrapping it in brackets lets JSONArray unquote it before it is parsed as
        // an object.
        String quoted = script.substring(start + prefix.length(), script.indexOf(",\"java_", start));
        JSONObject data = new JSONObject(new JSONArray("[" + quoted + "]").getString(0));

        assertEquals("1001", data.getString("jh_app_id"));
        assertEquals("2001", data.getString("jh_channel"));
        assertEquals("android", data.getJSONObject("attributeReportParams").getString("os"));
        assertTrue(data.getBoolean("isfirst"));
        JSONArray users = data.getJSONArray("user_info");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            names.add(users.getJSONObject(i).getString("username"));
        }
        assertEquals(List.of("player6", "player5", "player4", "player3", "player2"), names);

        // the handlers are registered: a page message reaches registFunFailFunction and is answered
        web.send("registFunFailFunction", "{}", "page_1");
        // The answer is posted to the main looper, so the looper must be idled before the last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Support.shadowWeb(web).getLastEvaluatedJavascript()
                .contains("_answer(\"page_1\",\"true\")"));
    }
}
