/*
 * Two separate checks share the Robolectric runner. The first times NoDoubleClickListener's drop
 * window with real sleeps, so it takes over two seconds to run. The second checks what SdkInfo
 * returns after initSdk has read the application meta-data, and that isDebugEnable follows the
 * YW_DEBUG flag in the package info.
 */
package com.brivovex.sdk.union.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivovex.sdk.union.ui.NoDoubleClickListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The click rule every screen rests on, and SdkInfo's reading of the manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void clicksWithinTwoSecondsOfTheLastAcceptedOneAreDropped() throws Exception {
        // Counts only the clicks that onClick lets through to onNoDoubleClick; an atomic counter
        // is used so the anonymous listener can change it.
        AtomicInteger clicks = new AtomicInteger();
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clicks.incrementAndGet();
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        listener.onClick(view);
        Thread.sleep(1200);
        // This click comes 1.2 s after the accepted one, which is still inside the window, so the
        // count stays at 1.
        listener.onClick(view);
        assertEquals(1, clicks.get());
        Thread.sleep(1000); // 2.2 s after the accepted click, 1 s after the dropped one
        // The window runs from the last accepted click, so the dropped click did not restart it,
        // and this one gets through.
        listener.onClick(view);
        assertEquals(2, clicks.get());
    }

    @Test
    public void metaDataIsReadWithItsFallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        // initSdk has to run before the getters. The expected values are whatever the
        // application's meta-data yields, fallbacks included.
        SdkInfo.getInstance().initSdk(context);
        assertEquals("1001", SdkInfo.getInstance().getAppKey());
        assertEquals("paysign-standin", SdkInfo.getInstance().getPaySign());
        assertEquals("h5secret2024", SdkInfo.getInstance().getJhSign());
        assertEquals(4001, SdkInfo.getInstance().getToutiaoAid());
        assertEquals("h5game", SdkInfo.getInstance().getToutiaoName());
        // isDebugEnable reads the meta-data on each call. Setting YW_DEBUG in the shadow package
        // info therefore changes the next answer without another initSdk.
        assertFalse(SdkInfo.isDebugEnable(context));

        Bundle metaData = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("YW_DEBUG", true);
        assertTrue(SdkInfo.isDebugEnable(context));
    }
}
