/*
 * Drives the pay flow end to end. The game invokes action 37 with order parameters, and
 * WebViewActivity loads URL_PAY. The page's JavaInterface.invokePay asks GameServer for an order,
 * which leads to LianlianWebviewActivity loading the prepay page. Resuming the pay page and
 * advancing the main looper by one second runs the order check, whose outcome reaches the callback
 * as "code data". The helpers depend on each other in order: openPayPage sets payPage, and order
 * and backFromPrepay use it.
 */
package com.brivovex.sdk.union.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.brivovex.h5sdk.Support;
import com.brivovex.h5sdk.WebMainActivity;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.ui.webview.JavaInterface;
import com.brivovex.sdk.union.ui.webview.LianlianWebviewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.tencent.smtt.sdk.WebView;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.GameServer;

/** The game pays through UnionSDK (37): pay page, order from PAY_URL, prepay page, result, back key. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    /**
     * Callback results as "code data" strings, in the order they arrive.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * The pay page of the current flow. openPayPage sets it, and the later helpers and id read it.
     */
    private ActivityController<WebViewActivity> payPage;

    @Test
    public void payGetsUnpaidResultAndBackAsksBeforeCancelling() throws Exception {
        ActivityController<LianlianWebviewActivity> prepay = order("600");
        String tradeNo = JavaInterface.getTransactionId();
        // The prepay address is COMMON_URL.BASE plus the trade number that JavaInterface recorded
        // for this order.
        assertEquals(COMMON_URL.BASE + "/page/prepay?jh_trade_no=" + tradeNo,
                Support.shadowWeb(view(prepay.get())).getLastLoadedUrl());
        // The fee string "600" reads back as 6.0 from getTotalFee, so the fee is divided by 100.
        assertEquals(6f, JavaInterface.getTotalFee(), 0f);

        backFromPrepay();
        // Without markPaid, the check reports 33 with 支付取消 (payment cancelled).
        assertEquals("33 {\"msg\":\"支付取消\"}", results.get(0));

        // Back does not finish the pay page at once. It posts a confirmation dialog, which the
        // looper idle then shows, and it adds no result yet.
        payPage.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, results.size());
        // Closing the dialog reports 34 with null data and finishes the pay page.
        dialog.findViewById(id("jh_dialog_pay_quit_btn_close")).performClick();
        assertEquals("34 null", results.get(1));
        assertTrue(payPage.get().isFinishing());
    }

    @Test
    public void paidOnlyAfterOwnMarkPaidAndRefusedOrderFails() throws Exception {
        order("100");
        // markPaid succeeds for the order just created, and only after that does the check report
        // 32 with 支付成功 (payment succeeded).
        assertTrue(GameServer.markPaid(JavaInterface.getTransactionId()));
        backFromPrepay();
        assertEquals("32 {\"msg\":\"支付成功\"}", results.get(0));
        assertTrue(payPage.get().isFinishing());

        results.clear();
        // A fee of 0 is refused by the order request with 33 and 订单金额错误 (wrong order amount), and
        // no prepay page is started.
        openPayPage("0");
        Support.waitFor("the refusal", () -> !results.isEmpty());
        assertEquals("33 {\"msg\":\"订单金额错误\"}", results.get(0));
        assertNull(shadowOf(payPage.get()).getNextStartedActivity());
    }

    @Test
    public void prepayAddressOfAnotherSchemeGoesToItsApp() {
        // A prepay address whose scheme is not a web one is not loaded. It is handed to
        // ACTION_VIEW, and the activity finishes.
        Intent intent = new Intent().putExtra(LianlianWebviewActivity.PARAM_URL, "weixin://wap/pay?prepay_id=1");
        ActivityController<LianlianWebviewActivity> prepay =
                Robolectric.buildActivity(LianlianWebviewActivity.class, intent).setup();
        Intent started = shadowOf(prepay.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://wap/pay?prepay_id=1", started.getDataString());
        assertTrue(prepay.get().isFinishing());
    }

    /** The game asks to pay, the pay page starts; the page's android.invokePay asks for the order. */
    private void openPayPage(String fee) {
        WebMainActivity game = Support.startGame().get();
        Bundle params = new Bundle();
        // cp_trade_no is built from the fee, so each order in a test gets its own game trade
        // number.
        params.putString("cp_trade_no", "cp" + fee);
        params.putString("total_fee", fee);
        params.putString("product", "gems");
        UnionSDK.getInstance().invokeAction(game, 37, params,
                (code, data) -> results.add(code + " " + data));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The pay page is started with URL_PAY plus a query string.
        assertTrue(intent.getStringExtra(WebViewActivity.PARAM_URL).startsWith(COMMON_URL.URL_PAY + "?"));
        payPage = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        JavaInterface page = (JavaInterface) Support.shadowWeb(view(payPage.get()))
                .getJavascriptInterface(JavaInterface.INTERFACE_NAME);
        // The page reads the game's order parameters back as JSON through getPayParams.
        assertTrue(page.getPayParams().contains("\"total_fee\":\"" + fee + "\""));
        page.invokePay(2, "{}");
    }

    /** Opens the pay page and follows the order into the prepay page. */
    private ActivityController<LianlianWebviewActivity> order(String fee) {
        openPayPage(fee);
        // The order request finishes asynchronously. peek leaves the intent in place for the next
        // line to take.
        Support.waitFor("the prepay page", () -> shadowOf(payPage.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(payPage.get()).getNextStartedActivity();
        // Pausing the pay page stands for it going behind the prepay page, so that the later
        // resume starts the check.
        payPage.pause();
        return Robolectric.buildActivity(LianlianWebviewActivity.class, intent).setup();
    }

    /** Back on the pay page, the order is checked a second later. */
    private void backFromPrepay() {
        payPage.resume();
        // The check is posted one second after the resume, so the looper is advanced by that much
        // before waiting for its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Support.waitFor("the pay result", () -> !results.isEmpty());
    }

    private static WebView view(Activity activity) {
        // The WebView is taken as the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private int id(String name) {
        // Resolves a view id by its resource name within the pay page's package.
        return payPage.get().getResources().getIdentifier(name, "id", payPage.get().getPackageName());
    }
}
