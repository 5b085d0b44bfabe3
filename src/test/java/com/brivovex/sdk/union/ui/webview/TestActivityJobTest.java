/*
 * Starts TestActivity through Robolectric with an address in its PARAM_URL extra and checks that
 * the web view shown as the first child of its content view last loaded exactly that address.
 */
package com.brivovex.sdk.union.ui.webview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.brivovex.h5sdk.Support;
import com.yuewan.sdkpubliclib.api.COMMON_URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TestActivity shows the address it is given. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityJobTest {

    @Test
    public void loadsTheGivenAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra(TestActivity.PARAM_URL, COMMON_URL.GIFT);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // The cast expects the WebViewBase to be the first child of the content view; any other
        // layout fails here with a ClassCastException instead of at the assertion.
        WebViewBase web = (WebViewBase) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(COMMON_URL.GIFT, Support.shadowWeb(web).getLastLoadedUrl());
    }
}
