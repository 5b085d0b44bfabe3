/*
 * Opens the pages that WebViewActivityManager starts from a logged-in game screen and calls the
 * page's JavaScript interface from Java, as page scripts would. It then checks the results through
 * toasts, the stored user info and the web view's history. The helpers open, web, android and
 * visit all find the page's first content child and its Robolectric shadow. A page laid out
 * differently therefore breaks all of them at once. Server answers come later than the calls, so
 * the tests poll with Support.waitFor until the expected toast shows, and each wait names what it
 * waits for.
 */
package com.brivovex.sdk.union.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserManager;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.server.GameServer;

/** WebViewActivity pages opened by WebViewActivityManager and their `android` interface. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    /** Opens the page of the type as WebViewActivityManager does. */
    private static WebViewActivity open(WebMainActivity game, int type, Bundle extra) {
        // Support.follow takes the WebViewActivity that this call started from the game activity
        // and returns a controller for it; get gives the running page.
        WebViewActivityManager.getInstance().startWebViewActivity(game, type, extra, null);
        return Support.follow(game, WebViewActivity.class).get();
    }

    private static WebViewBase web(Activity page) {
        return (WebViewBase) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static JavaInterface android(Activity page) {
        // Reads the object registered under JavaInterface.INTERFACE_NAME from the shadow web view;
        // the cast fails if something else is registered under that name.
        return (JavaInterface) Support.shadowWeb(web(page)).getJavascriptInterface(JavaInterface.INTERFACE_NAME);
    }

    /** The page's own navigation: each address enters the web view's history. */
    private static void visit(Activity page, String... urls) {
        // Robolectric's shadow keeps its own history list, so pushing entries stands for the page
        // navigating and gives back, back2LastPage and getUrl something to walk.
        for (String url : urls) {
            Support.shadowWeb(web(page)).pushEntryToHistory(url);
        }
    }

    @Test
    public void bindPhoneAndPasswordPagesTalkToTheServer() {
        WebMainActivity game = Support.startGame().get();
        Support.logIn(game, "webuser1", "secret1");
        Bundle extra = new Bundle();
        extra.putString("user_name", "webuser1");
        // Type 66 with a user_name extra is expected to load the user centre with that name in the
        // query.
        WebViewActivity page = open(game, 66, extra);
        ShadowWebView shadow = Support.shadowWeb(web(page));
        assertEquals(COMMON_URL.USER_CENTER + "?user_name=webuser1", shadow.getLastLoadedUrl());
        // the loading dialog goes once the page is well on its way
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Progress 80 is reported straight to the page's WebChromeClient, and the loading dialog
        // is expected to be gone by then.
        shadow.getWebChromeClient().onProgressChanged((android.webkit.WebView) web(page).getView(), 80);
        assertFalse(loading.isShowing());

        // the page's code request and binding; a bound phone goes back a page
        visit(page, shadow.getLastLoadedUrl(), COMMON_URL.USER_CENTER + "?step=2");
        android(page).sendSMSCode("13800000001");
        // Toast texts are compared literally, so any change to the wording of a message breaks
        // these waits.
        Support.waitFor("the SMS code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        android(page).bindTel("13800000001", "000000");
        Support.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The right code is read back from the server by phone number, so it is the code that
        // sendSMSCode just had sent.
        android(page).bindTel("13800000001", GameServer.smsCode("13800000001"));
        Support.waitFor("the binding", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(COMMON_URL.USER_CENTER + "?user_name=webuser1", web(page).getUrl());
        // With the web view back on the user centre, the back key is expected to finish the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // the user centre: a wrong current password is refused, the right one changes it and stores the new hash
        page = open(game, 65, null);
        android(page).unionChangePassword("wrong12", "secret2");
        Support.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        android(page).unionChangePassword("secret1", "secret2");
        Support.waitFor("the change", () -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The logged-in user's password is compared with UserAction's hash of the new plain text,
        // while normalPass in the stored user info keeps the plain text itself.
        String hash = UserAction.getInstance().generatePassword("secret2");
        assertEquals(hash, UserManager.getInstance().getUserInfo().getPassword());
        assertEquals("secret2", UserManager.getInstance().getStoredUSerInfo(game).getString("normalPass"));
        // a password the page changed itself is only stored
        android(page).changePassword("secret3");
        assertEquals("secret3", UserManager.getInstance().getStoredUSerInfo(game).getString("normalPass"));
        // on the user centre back closes the page even with history
        visit(page, COMMON_URL.GIFT, COMMON_URL.USER_CENTER);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksAndClosingCalls() {
        WebMainActivity game = Support.startGame().get();
        // Type 68 opens a page with no extras; the three visited entries end on GIFT and leave two
        // steps to go back.
        WebViewActivity page = open(game, 68, null);
        visit(page, COMMON_URL.HOME_PAGE, COMMON_URL.URL_ACTIVITY, COMMON_URL.GIFT);
        // openWebUrl is expected to start another WebViewActivity with the address in PARAM_URL
        // rather than load it in place; peek leaves that intent queued for Support.follow.
        android(page).openWebUrl(COMMON_URL.GIFT);
        Intent next = shadowOf(game).peekNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(COMMON_URL.GIFT, next.getStringExtra(WebViewActivity.PARAM_URL));
        ActivityController<WebViewActivity> third = Support.follow(game, WebViewActivity.class);
        android(third.get()).back2Game();
        // The third page closes itself with back2Game and is then taken through pause, stop and
        // destroy, so only the first page stays live for the next checks.
        third.pause().stop().destroy();
        // openUrl is expected to hand the address, query included, to an ACTION_VIEW intent
        // instead of a new page.
        android(page).openUrl(COMMON_URL.HOME_PAGE + "?a=1");
        next = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(COMMON_URL.HOME_PAGE + "?a=1", next.getDataString());
        // startOpenUrl takes JSON and opens its shareUrl field in the same way.
        android(page).startOpenUrl("{\"shareUrl\":\"" + COMMON_URL.GIFT + "\"}");
        assertEquals(COMMON_URL.GIFT, shadowOf(game).getNextStartedActivity().getDataString());

        // back2LastPage and the back key go back in the page's own history, back2Game and onQuit close the page
        android(page).back2LastPage();
        // From GIFT, back2LastPage steps to URL_ACTIVITY and the back key then to HOME_PAGE; the
        // page stays open while its history still has somewhere to go.
        assertEquals(COMMON_URL.URL_ACTIVITY, web(page).getUrl());
        page.onBackPressed();
        assertEquals(COMMON_URL.HOME_PAGE, web(page).getUrl());
        assertFalse(page.isFinishing());
        android(page).back2Game();
        assertTrue(page.isFinishing());
        // Type 67 opens another page, which onQuit is expected to close.
        page = open(game, 67, null);
        android(page).onQuit();
        assertTrue(page.isFinishing());
    }
}
