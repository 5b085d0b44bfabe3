/*
 * Checks the customer service screen's version line, its three list rows and what each row's
 * button starts. Rows are built through the adapter's getView, and the third row has no hours
 * text, so its time view must be gone. The QQ button is tried while unresolved intents fail, which
 * gives a toast, and then while they succeed, so the view intent is recorded. The phone and mail
 * buttons record a dial and a send-to intent.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import static com.brivovex.h5sdk.Support.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovex.sdk.union.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer service screen's three rows, each button handing its contact to QQ, the dialler or mail. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceJobTest {

    @Test
    public void rowsAndTheirButtons() {
        CustomerServiceActivity screen = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        assertEquals("SDK 版本：" + SDKManager.getInstance().getSdkVersion(),
                ((TextView) view(screen, "yw_float_btn_tv_version")).getText().toString());
        ListView list = view(screen, "yw_float_btn_cs_listview");
        assertEquals(3, list.getAdapter().getCount());
        String[][] rows = {{"客服QQ", "QQ交谈", "(优先推荐:请谨记QQ,提防受骗)"}, {"客服热线", "拨打电话", "(10:00 - 21:00 周一～周五)"},
                {"客服邮箱", "发送邮件", null}};
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView builds a new row, so the views checked belong to
            // that position only.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) child(row, screen, "yw_float_btn_cs_item_name")).getText().toString());
            assertEquals(rows[i][1], ((TextView) child(row, screen, "yw_float_btn_cs_item_btn")).getText().toString());
            TextView time = (TextView) child(row, screen, "yw_float_btn_cs_item_time");
            assertEquals(rows[i][2] == null ? View.GONE : View.VISIBLE, time.getVisibility());
            if (rows[i][2] != null) {
                assertEquals(rows[i][2], time.getText().toString());
            }
        }

        // without QQ installed the QQ button says so
        shadowOf(screen.getApplication()).checkActivities(true);
        button(list, screen, 0).performClick();
        assertEquals("未安装QQ，请检查", ShadowToast.getTextOfLatestToast());
        shadowOf(screen.getApplication()).checkActivities(false);

        button(list, screen, 0).performClick();
        Intent qq = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", qq.getDataString());
        button(list, screen, 1).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-00000000", dial.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is checked as a bit, so other flags set on the intent do not
        // matter.
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        button(list, screen, 2).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:123456789@mail.example", mail.getDataString());
        assertEquals("游戏 - 问题反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        view(screen, "yw_float_btn_account_back").performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Row ids are looked up by name in the screen's package at run time, the same way the test
     * finds its other views.
     */
    private static View child(View row, CustomerServiceActivity screen, String id) {
        return row.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    /** A freshly bound row's button (each binding gets its own NoDoubleClickListener). */
    private static View button(ListView list, CustomerServiceActivity screen, int position) {
        return child(list.getAdapter().getView(position, null, list), screen, "yw_float_btn_cs_item_btn");
    }
}
