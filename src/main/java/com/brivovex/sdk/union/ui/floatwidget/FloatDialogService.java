/*
 * Puts a draggable floating button in its own window above the app, with a panel of shortcut
 * entries that opens beside it. One eagerly created instance holds the window manager, the layout
 * params and the inflated views. getInstance must run first to store the activity and window
 * manager. createFloatView then adds the window, wires the touch and click handlers, and applies
 * the default settings followed by the server settings. Dragging moves the window, and release
 * snaps it to the nearer edge and flips the panel to the inner side. onResume and onStop show and
 * hide the window, and a server reply can disable it so later show calls do nothing.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.api.Constants;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.SDKManager;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.webview.WebViewActivityManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

public class FloatDialogService {

    private static final String TAG = FloatDialogService.class.getSimpleName();
    /**
     * Static like the layout, so every caller of the shared instance sees the same panel and
     * open/closed flag.
     */
    private static LinearLayout detailView;
    private static boolean isDetailShowed = false;
    /**
     * Created at class load with the no-argument constructor, so it posts to the looper of the
     * thread that loaded the class.
     */
    private static Handler autoHideFloatHandler = new Handler();

    private static Activity mActivity;
    private static WindowManager mWindowManager = null;
    private WindowManager.LayoutParams wmParams;
    private static RelativeLayout mFloatLayout;
    private ImageButton mFloatView;

    private int screenHeight;
    private int screenWidth;

    private LinearLayout layoutAccount;
    private LinearLayout layoutWebsite;
    private LinearLayout layoutGift;
    private LinearLayout layoutActivity;
    private LinearLayout layoutNewGame;

    private static String userCenterUrl = COMMON_URL.USER_CENTER;
    private static String activityUrl = COMMON_URL.URL_ACTIVITY;
    private static String giftUrl = COMMON_URL.GIFT;
    private static String homePageUrl = COMMON_URL.HOME_PAGE;

    private boolean isAutoHideFinished = true;
    // set when the server switches the widget off; showFloatView then keeps it hidden
    private boolean isDisabled = false;

    /**
     * Built eagerly, so getInstance only refreshes the stored activity and never creates a second
     * instance.
     */
    private static FloatDialogService instance = new FloatDialogService();

    /**
     * The activity must be non-null; each call replaces the stored activity, while the window
     * manager is taken from the application once and then reused.
     */
    public static FloatDialogService getInstance(Activity activity) {
        mActivity = activity;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mActivity.getApplication().getSystemService(Context.WINDOW_SERVICE);
        }
        return instance;
    }

    public void onResume() {
        // Screen size is read again on every resume so that edge snapping uses the current
        // dimensions, for example after rotation.
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        showFloatView();
    }

    public void onStop() {
        hideFloatView();
    }

    public void createFloatView() {

        wmParams = new WindowManager.LayoutParams();
        // A recreated widget starts enabled until the server reply decides otherwise.
        isDisabled = false;
        Log.i("mWindowManager--->" + mWindowManager);
        // 设置LayoutParams(全局变量）相关参数
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        wmParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so key input stays with the activity; not touch-modal, so touches outside
        // the widget's bounds reach the windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        Display display = mWindowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        wmParams.gravity = Gravity.START | Gravity.TOP;

        wmParams.x = 0;
        // Starts at the left edge, half-way down; on a 1920-pixel-high screen y is 960.
        wmParams.y = screenHeight / 2;

        Log.i("screenWidth: " + screenWidth + ", screenHeight: " + screenHeight);

        LayoutInflater inflater = LayoutInflater.from(mActivity.getApplication());
        // 获取浮动窗口视图所在布局
        mFloatLayout = (RelativeLayout) inflater.inflate(mActivity.getResources().getIdentifier("jh_float_widget",
                "layout", mActivity.getPackageName()), null);
        mFloatLayout.setVisibility(View.VISIBLE);

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is added before any child lookup; getIdentifier returns 0 for a missing
        // resource name, and the inflate call then fails.
        mWindowManager.addView(mFloatLayout, wmParams);

        mFloatView = mFloatLayout.findViewById(
                mActivity.getResources().getIdentifier("jh_widget_image_btn_float", "id", mActivity.getPackageName()));

        detailView = mFloatLayout.findViewById(
                mActivity.getResources().getIdentifier("jh_widget_content_layout", "id", mActivity.getPackageName()));

        layoutAccount = detailView.findViewById(mActivity.getResources().getIdentifier(
                "jh_widget_content_layout_account", "id", mActivity.getPackageName()));
        layoutGift = detailView.findViewById(mActivity.getResources().getIdentifier(
                "jh_widget_content_layout_gift", "id", mActivity.getPackageName()));
        layoutActivity = detailView.findViewById(mActivity.getResources().getIdentifier(
                "jh_widget_content_layout_activity", "id", mActivity.getPackageName()));
        layoutWebsite = detailView.findViewById(mActivity.getResources().getIdentifier(
                "jh_widget_content_layout_website", "id", mActivity.getPackageName()));
        layoutNewGame = detailView.findViewById(mActivity.getResources().getIdentifier(
                "jh_widget_content_layout_new_game", "id", mActivity.getPackageName()));


        // All five entries share one listener, which branches on the clicked view's id.
        layoutAccount.setOnClickListener(noDoubleClickListener);
        layoutActivity.setOnClickListener(noDoubleClickListener);
        layoutGift.setOnClickListener(noDoubleClickListener);
        layoutWebsite.setOnClickListener(noDoubleClickListener);
        layoutNewGame.setOnClickListener(noDoubleClickListener);

        // 设置监听浮动窗口的触摸移动
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        mFloatView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While the panel is open, drags are ignored; returning false still lets the click
                // listener close the panel.
                if (isDetailShowed) {
                    return false;
                }

                // Restores the opacity that the auto-hide timer lowered.
                setFloatViewNormal();

                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                Rect frame = new Rect();
                // frame.top is taken as the status bar height so that the raw screen y matches the
                // window's coordinate origin.
                mFloatView.getWindowVisibleDisplayFrame(frame);
                int statusBarHeight = frame.top;
                x = event.getRawX();
                y = event.getRawY() - statusBarHeight;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取相对View的坐标，即以此View左上角为原点
                        mTouchX = event.getX();
                        mTouchY = event.getY();
                        // The press point is kept so that release can tell a tap from a drag.
                        mStartX = x;
                        mStartY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        updateViewPosition();

                        break;
                    case MotionEvent.ACTION_UP:
                        // Left edge = x - mTouchX; on a 1080-wide screen, with raw x 700 and
                        // mTouchX 40, the edge is 660 > 540, so the widget snaps right and x
                        // becomes 40 + 1080, giving wmParams.x = 1080.
                        if (x - mTouchX <= screenWidth / 2) {
                            // This makes x - mTouchX equal 0, so updateViewPosition puts the
                            // window flush left.
                            x = mTouchX;
                            Log.d("图标icon吸附在左边");
                            // The button is pinned left and the panel placed to its right, so the
                            // panel opens toward the screen centre.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mFloatView.getLayoutParams().width, mFloatView.getLayoutParams().height);
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                            RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(detailView.getLayoutParams().width, detailView.getLayoutParams().height);
                            detailParams.addRule(RelativeLayout.RIGHT_OF, mFloatView.getId());

                            mFloatView.setLayoutParams(params);
                            detailView.setLayoutParams(detailParams);

                        } else {
                            Log.d("图标icon吸附在右边");
                            x = mTouchX + screenWidth;
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mFloatView.getLayoutParams().width, mFloatView.getLayoutParams().height);
                            // The mirror case: the button is pinned right and the panel sits to
                            // its left.
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                            RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(detailView.getLayoutParams().width, detailView.getLayoutParams().height);
                            detailParams.addRule(RelativeLayout.LEFT_OF, mFloatView.getId());
                            mFloatView.setLayoutParams(params);
                            detailView.setLayoutParams(detailParams);
                        }

                        updateViewPosition();

                        // Offsets are cleared only after the snapped position has been applied.
                        mTouchX = mTouchY = 0;

                        // A release less than 5 pixels right of and below the press point counts
                        // as a tap and is passed to the shared entry listener with the button as
                        // the view.
                        if (x - mStartX < 5 && y - mStartY < 5) {
                            noDoubleClickListener.onClick(v);
                        }
                        break;

                }
                // Always false, so the button's own click listener still receives the gesture.
                return false;
            }
        });

        // A tap toggles the panel; NoDoubleClickListener sits between the click and this method.
        mFloatView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Log.d(TAG + " " + mFloatLayout.getLayoutParams().width);
                if (!isDetailShowed) {
                    showDetailView();
                } else {
                    hideDetailView();
                }

            }
        });

        // 设置默认式样
        initDefaultSetting();
        // 运行中设置
        initServerSetting();
    }

    private void setFloatViewNormal() {
        Log.i("setFloatViewNormal");
        // Alphas are on the 0–255 scale: 220 for the panel and 240 for the button.
        detailView.getBackground().setAlpha(220);
        mFloatView.getBackground().setAlpha(240);
    }

    private void autoHideFloatView() {
        Log.i("autoHideFloatView");
        // The flag keeps a second timer from being queued while one is pending.
        if (isAutoHideFinished) {
            isAutoHideFinished = false;
            autoHideFloatHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideDetailView();
                    // After 4000 ms the panel closes and the button dims to 140/255 until the next
                    // touch restores it.
                    mFloatView.getBackground().setAlpha(140);
                    isAutoHideFinished = true;
                }
            }, 1000 * 4);

        }
    }

    /**
     * Shared between the touch listener and updateViewPosition: the current finger point, the
     * offset inside the button and the press point.
     */
    private float x, y;
    private float mTouchX, mTouchY;
    private float mStartX, mStartY;

    /**
     * The window's top-left corner is the finger's point minus its offset inside the button, so
     * the button stays under the finger; for example, x=300 and mTouchX=40 give wmParams.x=260.
     */
    private void updateViewPosition() {
        wmParams.x = (int) (x - mTouchX);
        wmParams.y = (int) (y - mTouchY);
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
    }

    /**
     * Until the server replies, only the account entry is visible.
     */
    private void initDefaultSetting() {
        layoutAccount.setVisibility(View.VISIBLE);
        layoutWebsite.setVisibility(View.GONE);
        layoutGift.setVisibility(View.GONE);
        layoutActivity.setVisibility(View.GONE);
        layoutNewGame.setVisibility(View.GONE);

        //默认背景透明
        setFloatViewNormal();
        //默认四秒后隐藏
        autoHideFloatView();
    }

    private void initServerSetting() {

        // The init result is only logged; the float-widget request below does not wait for it.
        SDKManager.getInstance().init(UnionSDK.getInstance().getInitContext(), new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                Log.i(FloatDialogService.class.getSimpleName() + ", initServerSetting, retCode: " + resultCode +
                        ", data: " + data);
            }
        });
        // The app key is sent as the jh_app_id query parameter.
        final String appId = SDKManager.getInstance().getAppKey();
        Log.i("initServerSetting appId: " + appId);
        OkHttpUtils.get()
                .url(Constants.URL.FLOAT_WIDGET_SETTING)
                .addParams("jh_app_id", appId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.i("initServerSetting, server response: " + response);
                        try {
                            JSONObject respJson = new JSONObject(response);
                            // A missing "ret" counts as 0, and only 1 enables the widget.
                            int retCode = respJson.optInt("ret", 0);
                            if (retCode == 1) {
                                // A missing "content" makes getJSONObject throw, which reaches the
                                // catch block and disables the widget.
                                JSONObject content = respJson.getJSONObject("content");
                                // Each missing flag defaults to false;
                                // {"float_widget":true,"gift":true} leaves only the gift entry
                                // visible.
                                boolean float_widget_on = content.optBoolean("float_widget", false);
                                if (float_widget_on) {
                                    Log.i("float widget enable");

                                    boolean account = content.optBoolean("account", false);
                                    boolean gift = content.optBoolean("gift", false);
                                    boolean activity = content.optBoolean("activity", false);
                                    boolean home_page = content.optBoolean("home_page", false);
                                    boolean new_game = content.optBoolean("new_game", false);
                                    setDetailView(account, gift, activity, home_page, new_game);
                                } else {
                                    Log.i("float widget disable");
                                    disableFloatView();
                                }

                            } else {
                                Log.i("server ret=0, float widget disable");
                                disableFloatView();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.w("exception, float widget disable");
                            // A bad response body disables the widget in the same way as a refusal
                            // from the server.
                            disableFloatView();
                        }
                    }
                });
    }
    /**
     * Each flag maps one-to-one to an entry; home_page controls the website entry.
     */
    private void setDetailView(boolean account, boolean gift, boolean activity, boolean home_page,
                               boolean new_game) {

        if (account) {
            layoutAccount.setVisibility(View.VISIBLE);
        } else {
            layoutAccount.setVisibility(View.GONE);
        }
        if (gift) {
            layoutGift.setVisibility(View.VISIBLE);
        } else {
            layoutGift.setVisibility(View.GONE);
        }
        if (activity) {
            layoutActivity.setVisibility(View.VISIBLE);
        } else {
            layoutActivity.setVisibility(View.GONE);
        }
        if (home_page) {
            layoutWebsite.setVisibility(View.VISIBLE);
        } else {
            layoutWebsite.setVisibility(View.GONE);
        }
        if (new_game) {
            layoutNewGame.setVisibility(View.VISIBLE);
        } else {
            layoutNewGame.setVisibility(View.GONE);
        }

    }

    private void disableFloatView() {
        // The flag is set before hiding, so later showFloatView calls do nothing.
        isDisabled = true;
        hideFloatView();
    }

    public void showDetailView() {
        try {
            Log.i("showDetailView");
            if (detailView != null) {
                // The window grows to the button plus the panel; its height uses the button's
                // width. A 400-pixel panel beside a 100-pixel button gives 500×100.
                wmParams.width = detailView.getWidth() + mFloatView.getWidth();
                wmParams.height = mFloatView.getWidth();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);

                isDetailShowed = true;
                detailView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideDetailView() {
        try {
            Log.i(TAG + " hideDetailView");
            if (detailView != null) {
                // The window shrinks back to the button alone, using the button's width for both
                // sides.
                wmParams.width = mFloatView.getWidth();
                wmParams.height = mFloatView.getWidth();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);


                detailView.setVisibility(View.INVISIBLE);
                // It ends GONE, so the closed panel takes no layout space.
                detailView.setVisibility(View.GONE);
                isDetailShowed = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDestroy() {
        destroyFloatView();
    }

    /**
     * Closes the panel first so the window returns to button size; the window stays added, only
     * invisible.
     */
    public void hideFloatView() {
        Log.d("hideFloatView....");
        if (mFloatLayout != null) {
            Log.d("hideFloatView");
            hideDetailView();
            mFloatLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showFloatView() {
        Log.d("showFloatView....");
        // Does nothing before createFloatView has run or once the server has disabled the widget.
        if (mFloatLayout != null && !isDisabled) {
            Log.d("showFloatView");
            mFloatLayout.setVisibility(View.VISIBLE);
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void destroyFloatView() {
        try {
            Log.d("destroyFloatView...");
            if (mFloatLayout != null) {
                Log.d("destroyFloatView");
                // The layout reference is kept after removal; any exception from removeView is
                // caught and printed.
                mWindowManager.removeView(mFloatLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built at construction time, before createFloatView assigns the layout fields; it reads them
     * only when a click arrives.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int viewId = v.getId();
            String url = COMMON_URL.HOME_PAGE;
            // 48 means no web view to open
            int webViewType = 48;
            // Unmatched ids, such as the new-game entry or the button itself, keep type 48.
            if (viewId == layoutAccount.getId()) {
                Log.i("open user center");
                webViewType = 65;
                url = userCenterUrl;
            } else if (viewId == layoutActivity.getId()) {
                webViewType = 67;
                url = activityUrl;
            } else if (viewId == layoutGift.getId()) {
                webViewType = 69;
                url = giftUrl;
            } else if (viewId == layoutWebsite.getId()) {
                webViewType = 68;
                url = homePageUrl;
            }
            if (webViewType != 48) {
                Log.i("float button call webview");
                // Uses the application context rather than the stored activity; the completion
                // callback ignores its result.
                WebViewActivityManager.getInstance().startWebViewActivity(mActivity.getApplicationContext(), webViewType, null,
                        new ICallback() {
                            @Override
                            public void onFinished(int resultCode, JSONObject data) {

                            }
                        });
            }
        }
    };

}
