package com.brivovex.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;

/**
 * The small floating logo over the game. Three panel windows of the activity: the menu
 * FloatButtonView, the hide prompt shown while the logo is dragged, and the logo on top. A tap
 * opens or closes the menu, a drop on the prompt asks FloatWindowHideGif, and once hidden a shake
 * brings the logo back.
 */
public class FloatWindowSmallView {

    /** FloatButtonView's orientations: 1 the logo on the left of the menu, 2 on the right. */
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    /**
     * One widget per process; its fields carry the windows from one activity to the next.
     */
    private static FloatWindowSmallView instance = new FloatWindowSmallView();

    private Activity mActivity;
    private WindowManager windowManager;
    private ImageView logoView;
    private WindowManager.LayoutParams logoParams;
    private FloatButtonView menuView;
    private WindowManager.LayoutParams menuParams;
    private FloatWindowHidePrompt hidePrompt;
    private ShakeListener shakeListener;
    private boolean isHidden;
    private int logoSize;

    private float downX, downY;
    private int startX, startY;
    private boolean isDragging;

    private FloatWindowSmallView() {
    }

    public static FloatWindowSmallView getInstance() {
        return instance;
    }

    public void show(Activity activity) {
        // Removes any earlier windows first, so calling show twice still leaves a single set.
        hide();
        // a screen that is closing (the login container) hands the widget to the game's activity
        Activity game = UnionSDK.getInstance().getInitContext();
        mActivity = activity.isFinishing() && game != null ? game : activity;
        windowManager = mActivity.getWindowManager();
        logoSize = UIManager.dip2px(mActivity, 45);
        isHidden = false;

        // The add order sets the stacking: the menu lowest, then the prompt, then the logo on top.
        menuView = new FloatButtonView(mActivity);
        menuView.setVisibility(View.GONE);
        menuParams = panelParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        windowManager.addView(menuView, menuParams);

        hidePrompt = new FloatWindowHidePrompt(mActivity);
        hidePrompt.setVisibility(View.GONE);
        WindowManager.LayoutParams promptParams = panelParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        // The prompt only marks the drop area; not touchable, so touches reach the logo and the
        // game.
        promptParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager.addView(hidePrompt, promptParams);

        // stays gone until the float widget setting enables it (hideFloatButton)
        logoView = new ImageView(mActivity);
        logoView.setVisibility(View.GONE);
        logoParams = panelParams(logoSize, Gravity.LEFT | Gravity.TOP);
        // panelParams gives WRAP_CONTENT height; the logo needs a square of logoSize.
        logoParams.height = logoSize;
        // With Gravity.TOP, y is measured from the top, so the logo starts at half the screen
        // height.
        logoParams.y = ScreenUtils.getScreenHeight(mActivity) / 2;
        logoView.setOnTouchListener(touchListener);
        windowManager.addView(logoView, logoParams);
        // x is still 0, so the logo starts docked on the left.
        dock();
    }

    /** A panel over the activity's window; the activity's window manager gives it the activity's token. */
    private WindowManager.LayoutParams panelParams(int width, int gravity) {
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        return params;
    }

    public void hide() {
        // A null window manager means nothing is shown, so hide before show, or twice, does
        // nothing.
        if (windowManager == null) {
            return;
        }
        if (shakeListener != null) {
            shakeListener.stop();
            shakeListener = null;
        }
        // Each removal is tried on its own, so one failure is logged and the other views are still
        // removed.
        for (View view : new View[] { logoView, hidePrompt, menuView }) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                Log.w("FloatWindowSmallView remove: " + e.getMessage());
            }
        }
        // The null fields mark the widget as gone; hideFloatButton, updateParams and
        // hideFloatWindow check them.
        windowManager = null;
        logoView = null;
        menuView = null;
        hidePrompt = null;
    }

    /**
     * Closes (true) or opens (false) the menu beside the logo. The logo shows only while the float
     * widget setting enables it and the user has not hidden it.
     */
    public static void hideFloatButton(boolean isHide) {
        final FloatWindowSmallView self = instance;
        // Does nothing while the widget is not shown.
        if (self.menuView == null) {
            return;
        }
        boolean isEnable = FloatButtonView.getIsFloatWidgetEnable();
        // The logo's visibility is worked out again on every call, so closing the menu also
        // applies the setting and isHidden.
        self.logoView.setVisibility(isEnable && !self.isHidden ? View.VISIBLE : View.GONE);
        if (isHide || !isEnable) {
            self.menuView.setVisibility(View.GONE);
            return;
        }
        final int orientation = self.isOnLeft() ? LEFT : RIGHT;
        FloatButtonView.updateUI(orientation);
        // On the right the menu's right edge meets the logo's: logo x 945, logoSize 135, menu 600
        // wide gives menu x 480.
        self.menuParams.x = orientation == LEFT ? self.logoParams.x
                : self.logoParams.x + self.logoSize - FloatButtonView.getViewWidth();
        self.menuParams.y = self.logoParams.y;
        self.windowManager.updateViewLayout(self.menuView, self.menuParams);
        self.menuView.setVisibility(View.VISIBLE);
        // The menu's real position is known only after layout; the listener removes itself, so it
        // runs once per opening.
        self.menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                self.menuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // the logo goes over the menu's gap where the menu really lies
                FloatButtonView.getViewX(orientation);
            }
        });
    }

    /** x is the menu's left edge on screen; the logo goes over the menu's gap on the orientation's side. */
    public void updateParams(int x, int orientation) {
        if (logoView == null) {
            return;
        }
        // The reverse of hideFloatButton's placement: menu x 480, width 600, logoSize 135 put the
        // logo back at 945.
        logoParams.x = orientation == LEFT ? x : x + FloatButtonView.getViewWidth() - logoSize;
        setLogo(orientation);
    }

    /** The answer of FloatWindowHideGif: true hides the logo until a shake, false puts it back at the side. */
    public void hideFloatWindow(boolean isHide) {
        if (logoView == null) {
            return;
        }
        // Kept so later hideFloatButton calls keep the logo gone until the shake.
        isHidden = isHide;
        // Always closes the menu; with isHidden set this also hides the logo, and with it cleared
        // the logo shows again if enabled.
        hideFloatButton(true);
        if (isHide) {
            // Only one shake listener at a time; hiding again keeps the running one.
            if (shakeListener == null) {
                // The application context outlives the activity the widget sits on.
                shakeListener = ShakeListener.newInstance(mActivity.getApplicationContext());
                shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                    @Override
                    public void onShake() {
                        hideFloatWindow(false);
                    }
                });
                shakeListener.start();
            }
        } else {
            if (shakeListener != null) {
                shakeListener.stop();
                shakeListener = null;
            }
            dock();
        }
    }

    private boolean isOnLeft() {
        // Compares the logo's centre with the screen's middle: with width 1080 and logoSize 135, x
        // up to 472 counts as left.
        return logoParams.x + logoSize / 2 < ScreenUtils.getScreenWidth(mActivity) / 2;
    }

    /** Moves the logo to the nearer side of the screen. */
    private void dock() {
        boolean left = isOnLeft();
        // On the right, the logo's right edge touches the screen's.
        logoParams.x = left ? 0 : ScreenUtils.getScreenWidth(mActivity) - logoSize;
        setLogo(left ? LEFT : RIGHT);
    }

    private void setLogo(int orientation) {
        logoView.setImageResource(UIManager.getDrawable(mActivity,
                orientation == LEFT ? "yw_float_logo_left" : "yw_float_logo_right"));
        windowManager.updateViewLayout(logoView, logoParams);
    }

    private boolean isOnPrompt(MotionEvent event) {
        // Raw coordinates are on the screen; the event's own x and y are relative to the logo,
        // which moves during the drag.
        return event.getRawY() > hidePrompt.getViewY() - hidePrompt.getViewHeight()
                && event.getRawX() > hidePrompt.getViewX()
                && event.getRawX() < hidePrompt.getViewX() + hidePrompt.getViewWidth();
    }

    private final NoDoubleClickListener tapListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // A visible menu is closed, otherwise it is opened.
            hideFloatButton(menuView.getVisibility() == View.VISIBLE);
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = logoParams.x;
                    startY = logoParams.y;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // A move shorter than the touch slop on both axes still counts as a tap.
                    int touchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                    if (!isDragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        break;
                    }
                    if (!isDragging) {
                        isDragging = true;
                        // Runs once per gesture, on the first move past the slop.
                        hideFloatButton(true);
                        hidePrompt.setVisibility(View.VISIBLE);
                    }
                    // Start position plus finger offset, so the logo keeps the point where it was
                    // grabbed.
                    logoParams.x = startX + dx;
                    logoParams.y = startY + dy;
                    windowManager.updateViewLayout(logoView, logoParams);
                    hidePrompt.updateView(isOnPrompt(event));
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isDragging) {
                        // onTouch consumes every event, so the view's own click never fires; a tap
                        // is passed on here by hand.
                        tapListener.onClick(v);
                        break;
                    }
                    boolean onPrompt = isOnPrompt(event);
                    // The highlight is cleared before hiding, so the next drag starts with a plain
                    // prompt.
                    hidePrompt.updateView(false);
                    hidePrompt.setVisibility(View.GONE);
                    if (onPrompt) {
                        new FloatWindowHideGif(mActivity).showDialog();
                    } else {
                        dock();
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so touches on the logo never reach the game below.
            return true;
        }
    };
}
