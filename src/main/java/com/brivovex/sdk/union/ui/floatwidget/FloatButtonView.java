/*
 * Builds the strip of shortcut buttons that a floating widget unfolds into, but only after a
 * server setting allows it. The constructor sends an HTTP GET with the app key. A response with
 * ret 1 and float_widget true fixes which of the five slots are shown and calls init(). init()
 * builds icon-and-label buttons inside one horizontal bar and wires their clicks. The context,
 * bar, location buffer and width are static, so the static helpers act on the most recently built
 * bar and need init() to have run first.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.api.Constants;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.floatbutton.AccountActivity;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewActivityManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class FloatButtonView extends LinearLayout {
    /**
     * Static, so every instance and the static helpers share whichever context the last
     * single-argument constructor stored.
     */
    private static Context mContext;
    private int[] image_item;
    /**
     * Holds the bar's laid-out width as read by updateUI(), which is 0 if the bar has not been
     * laid out yet.
     */
    private static int width;
    /**
     * Stays null until a server response enables the widget and init() runs, and getViewWidth(),
     * getViewX() and updateUI() dereference it.
     */
    private static LinearLayout view;
    private static LinearLayout.LayoutParams params_view;
    /**
     * Two-slot buffer reused by getViewX() to receive the bar's on-screen x and y.
     */
    private static int[] location;
    private LinearLayout[] btn_view;
    private ImageView[] iv;
    private TextView[] tv;
    /**
     * The order here fixes each slot's index, its icon in image_item, its isShow flag and its view
     * id (index + 1) that the click switch matches on.
     */
    private String[] text_item = {"个人", "礼包", "活动", "客服", "官网"};
    private static boolean isFloatWidgetEnable;
    private static int float_widget_width;
    /**
     * Null until show() receives an enabled response, so init() must not run before that.
     */
    private Boolean[] isShow;

    public FloatButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor stores the static context and location buffer and starts the server
     * fetch, and the bar appears later, on the network callback.
     */
    public FloatButtonView(Context context) {
        super(context);
        mContext = context;
        location = new int[2];
        show();
    }

    public static void setFloat_widget_width(int float_widget_width) {
        FloatButtonView.float_widget_width = float_widget_width;
    }

    /**
     * Precondition: isShow holds one flag per text_item entry, which show() sets just before
     * calling this.
     */
    @SuppressLint("ResourceAsColor") public void init() {
        //判断是否显示 悬浮窗按钮
        image_item =
                new int[] { UIManager.getDrawable(mContext, "yw_float_item_account"),
                        UIManager.getDrawable(mContext, "yw_float_item_gift"),
                        UIManager.getDrawable(mContext, "yw_float_item_activity"),
                        UIManager.getDrawable(mContext, "yw_float_item_customer_service"),
                        UIManager.getDrawable(mContext, "yw_float_item_home"), };
        // The outer horizontal bar that every visible button is added to and that the static
        // helpers later measure and restyle.
        view = new LinearLayout(mContext);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        Drawable drawable = mContext.getResources()
                .getDrawable(UIManager.getDrawable(mContext, "yw_floatwindow_bg01"));
        view.setBackgroundDrawable(drawable);

        // The bar fills the parent's width and is 45dp tall, matching the 45dp square buttons.
        params_view =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 45));
        view.setLayoutParams(params_view);

        btn_view = new LinearLayout[text_item.length];
        iv = new ImageView[text_item.length];
        tv = new TextView[text_item.length];
        // Hidden slots are skipped, which leaves null entries in btn_view, iv and tv, so
        // btn_OnClick() checks for null before wiring a listener.
        for (int i = 0; i < text_item.length; i++) {
            if (isShow[i]) {
                //Linealayout
                btn_view[i] = new LinearLayout(mContext);
                // Button ids run 1 to 5 (index + 1), so click case 1 is index 0, the personal
                // entry, and the image and text ids use offsets 11 and 21 so that no two views in
                // a slot share an id.
                btn_view[i].setId(i + 1);
                //ImageView
                iv[i] = new ImageView(mContext);
                iv[i].setId(i + 11);
                //TextView
                tv[i] = new TextView(mContext);
                tv[i].setId(i + 21);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(dip2px(mContext, 45), dip2px(mContext, 45));
                btn_view[i].setLayoutParams(params);
                btn_view[i].setGravity(Gravity.CENTER);
                btn_view[i].setOrientation(LinearLayout.VERTICAL);
                btn_view[i].setBackgroundResource(UIManager.getDrawable(mContext, "yw_button_click"));

                LinearLayout.LayoutParams params1 =
                        new LinearLayout.LayoutParams(dip2px(mContext, 18), dip2px(mContext, 18));
                Drawable drawable1 = mContext.getResources().getDrawable(image_item[i]);
                iv[i].setImageDrawable(drawable1);
                iv[i].setScaleType(ImageView.ScaleType.FIT_XY);
                iv[i].setLayoutParams(params1);

                LinearLayout.LayoutParams params2 =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dip2px(mContext, 15));
                tv[i].setText(text_item[i]);
                tv[i].setTextColor(Color.WHITE);
                tv[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                tv[i].setGravity(Gravity.CENTER);
                tv[i].setLayoutParams(params2);

                btn_view[i].addView(iv[i]);
                btn_view[i].addView(tv[i]);

                view.addView(btn_view[i]);
            }
        }

        // Orientation 1 picks the bg01 background with 45dp left and 20dp right padding, and this
        // call needs the bar to exist already.
        updateUI(1);

        addView(view);
        // Measuring with UNSPECIFIED specs gives the bar its natural width before any layout pass,
        // which is what getViewWidth() returns.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        btn_OnClick();
    }

    /**
     * Attaches one listener per built button, and each listener picks its action from the clicked
     * view's id rather than from its position.
     */
    public void btn_OnClick() {
        for (int i = 0; i < text_item.length; i++) {
            if (btn_view[i] != null) {
                // A final copy of the loop index that the anonymous listener can capture.
                final int number = i;
                btn_view[i].setOnClickListener(new NoDoubleClickListener() {

                    @Override public void onNoDoubleClick(View v) {
                        switch (btn_view[number].getId()) {
                            case 1:
                                // 个人
                                Log.i(text_item[number]);
                                // In debug mode a chooser lets the tester open either the web page
                                // (the manager's code 65) or the native AccountActivity.
                                if (SdkInfo.getDebug()) {
                                    new AlertDialog.Builder(mContext).setItems(new String[] { "Web版", "Activity版", },
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (which == 0) {
                                                        WebViewActivityManager.getInstance()
                                                                .startWebViewActivity(mContext.getApplicationContext(), 65,
                                                                        null, new ICallback() {
                                                                            @Override
                                                                            public void onFinished(int resultCode,
                                                                                    JSONObject response) {

                                                                            }
                                                                        });
                                                    } else {
                                                        // The native account screen needs a logged-in user,
                                                        // so a missing user only shows a toast.
                                                        if (UserManager.getInstance().getUserInfo() == null) {
                                                            Toast.makeText(mContext, "无法获取用户信息，请重新登录", Toast.LENGTH_SHORT)
                                                                    .show();
                                                            return;
                                                        } else {
                                                            Intent intent =
                                                                    new Intent(mContext, AccountActivity.class);
                                                            mContext.startActivity(intent);
                                                        }
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else {
                                    // With SDK type 0 the personal page opens through
                                    // WebViewActivityManager with code 65, and any other type
                                    // builds the user-centre URL itself.
                                    if (SdkInfo.getSDKType() == 0) {
                                        WebViewActivityManager.getInstance()
                                                .startWebViewActivity(mContext.getApplicationContext(), 65, null,
                                                        new ICallback() {
                                                            @Override
                                                            public void onFinished(int resultCode, JSONObject response) {

                                                            }
                                                        });
                                    } else {
                                        // The URL below calls getUserInfo() twice for uid and
                                        // token, so a null user must stop here before those calls.
                                        if (UserManager.getInstance().getUserInfo() == null) {
                                            Toast.makeText(mContext, "无法获取用户信息，请重新登录", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Example: uid 42 gives
                                        // URL_USER_CNTER?uid=42&access_token=<token>&app_key=<appKey>.
                                        String userCenterUrl =
                                                COMMON_URL.URL_USER_CNTER + "?uid=" + UserManager.getInstance()
                                                        .getUserInfo()
                                                        .getUid() + "&access_token=" + UserManager.getInstance()
                                                        .getUserInfo()
                                                        .getAccessToken()
                                                        + "&app_key=" + SdkInfo.getInstance().getAppKey();
                                        Intent intent = new Intent(mContext, WebViewActivity.class);
                                        // the full url carries the access token, so only the base is logged
                                        Log.i("个人中心url: " + COMMON_URL.URL_USER_CNTER);
                                        Log.i("启动WebViewActivity.................................................."
                                        );
                                        // WebViewActivity receives the page address under the
                                        // extra key PARAM_URL.
                                        intent.putExtra("PARAM_URL", userCenterUrl);
                                        mContext.startActivity(intent);
                                    }
                                }

                                break;
                            case 2:
                                // 礼包
                                Toast.makeText(getContext(), text_item[number], Toast.LENGTH_SHORT).show();

                                break;
                            case 3:
                                // 活动
                                Toast.makeText(getContext(), text_item[number], Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                // 客服
                                String csUrl =
                                        COMMON_URL.CUSTOMER_SERVICE + "?sdk_version=" + SDKManager.getInstance()
                                                .getSdkVersion() + "&appkey=" + SdkInfo.getInstance().getAppKey();
                                Intent intent = new Intent(mContext, WebViewActivity.class);
                                Log.i("客服中心url: " + csUrl);
                                Log.i("启动WebViewActivity.................................................."
                                );
                                intent.putExtra("PARAM_URL", csUrl);
                                mContext.startActivity(intent);
                                break;
                            case 5:
                                // 官网
                                Toast.makeText(getContext(), text_item[number], Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                // 新游戏
                                Toast.makeText(getContext(), "新游戏", Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Converts dp to pixels with the display density, rounding half up: at density 2.0, 45dp gives
     * 45 * 2 + 0.5 = 90.5, truncated to 90, and at 1.5 it gives 67.5 + 0.5 = 68.
     */
    public static int dip2px(Context context, float dpValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);

    }

    /**
     * Asks the server whether to show the widget, sending the app key as jh_app_id, and the result
     * arrives on the callbacks below.
     */
    public void show() {
        final String appKey = SDKManager.getInstance().getAppKey();
        Log.i("initServerSetting appId: " + appKey);
        OkHttpUtils.get().url(Constants.URL.FLOAT_WIDGET_SETTING).addParams("jh_app_id", appKey).build()
                .execute(new StringCallback() {
                    // A network failure calls show() again at once with no delay or limit, so
                    // requests repeat until one gets a response.
                    @Override public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        show();
                    }

                    @Override public void onResponse(String response, int id) {
                        Log.i("initServerSetting, server response: " + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // A missing ret counts as 0, which takes the disabled branch.
                            if (json.optInt("ret", 0) == 1) {
                                json = json.getJSONObject("content");
                                // Written to the static flag before the check, so
                                // getIsFloatWidgetEnable() reports the last parsed answer.
                                isFloatWidgetEnable = json.optBoolean("float_widget", false);
                                if (isFloatWidgetEnable) {
                                    Log.i("float widget enable");
                                    json.optBoolean("account", false);
                                    json.optBoolean("gift", false);
                                    json.optBoolean("activity", false);
                                    json.optBoolean("home_page", false);
                                    json.optBoolean("new_game", false);
                                    // only the account and customer service buttons are shown
                                    isShow = new Boolean[] { true, false, false, true, false };

                                    // init() runs only on this path, so on every other outcome the
                                    // static bar stays unbuilt.
                                    init();
                                } else {
                                    Log.i("float widget disable");
                                }
                            } else {
                                Log.i("server ret=0, float widget disable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.w("exception, float widget disable");
                        }
                        // Runs after every response that reaches onResponse, whether enabled,
                        // disabled, ret 0 or unparsable, but not after a network error.
                        FloatWindowSmallView.hideFloatButton(true);
                    }
                });
    }

    /**
     * False until a response with ret 1 and float_widget true has been parsed.
     */
    public static boolean getIsFloatWidgetEnable() {
        return isFloatWidgetEnable;
    }

    /**
     * Returns the natural width measured at the end of init(), so init() must have run or view is
     * null.
     */
    public static int getViewWidth() {

        return view.getMeasuredWidth();
    }

    /**
     * The lookup is posted to a Handler on the calling thread's Looper so that it runs after work
     * already queued there. It then hands the bar's screen x and the given orientation to
     * FloatWindowSmallView. The calling thread needs a Looper for new Handler() to work.
     */
    public static void getViewX(final int orientation) {
        new Handler().post(new Runnable() {

            @Override public void run() {
                view.getLocationOnScreen(location);
                FloatWindowSmallView.getInstance().updateParams(location[0], orientation);
            }
        });
    }

    /**
     * Any value other than 1 takes the bg02 branch, which swaps the 45dp and 20dp horizontal
     * paddings to the opposite sides.
     */
    public static void updateUI(int orientation) {
        if (orientation == 1) {
            Drawable drawable = mContext.getResources()
                    .getDrawable(UIManager.getDrawable(mContext, "yw_floatwindow_bg01"));
            view.setBackgroundDrawable(drawable);
            view.setPadding(dip2px(mContext, 45), dip2px(mContext, 2), dip2px(mContext, 20), dip2px(mContext, 2));
        } else {
            Drawable drawable = mContext.getResources()
                    .getDrawable(UIManager.getDrawable(mContext, "yw_floatwindow_bg02"));
            view.setBackgroundDrawable(drawable);
            view.setPadding(dip2px(mContext, 20), dip2px(mContext, 2), dip2px(mContext, 45), dip2px(mContext, 2));
        }
        // getWidth() is 0 until the bar has been laid out, so the call from init() stores 0 here.
        width = view.getWidth();
    }
}
