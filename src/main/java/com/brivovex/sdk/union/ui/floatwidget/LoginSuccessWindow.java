package com.brivovex.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.ui.res.UIManager;

/**
 * The welcome bar shown for a moment after a login; the caller puts it in a PopupWindow. It greets
 * the account UserManager holds, so the account is stored before this is built.
 */
public class LoginSuccessWindow extends LinearLayout {

    public LoginSuccessWindow(Activity activity) {
        super(activity);
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        TextView textView = new TextView(activity);
        // Without an account the greeting shows no name instead of failing.
        textView.setText("欢迎回来，" + (userInfo == null ? "" : userInfo.getUserName()));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setGravity(Gravity.CENTER);
        // ARGB: CC makes the dark grey about 80 percent opaque.
        setBackgroundColor(Color.parseColor("#CC333333"));
        int padding = UIManager.dip2px(activity, 12);
        // The sides get twice the padding: 24 dp left and right, 12 dp top and bottom.
        setPadding(padding * 2, padding, padding * 2, padding);
        addView(textView);
    }
}
