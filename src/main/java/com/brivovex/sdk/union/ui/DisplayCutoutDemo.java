/*
 * Puts an activity's window into full screen, laying content into the cutout area on Android P and
 * later, and offers static checks for a screen notch. openFullScreenModel requests a window
 * feature, so it must run before the content view is set, while openFullScreenModelResume can be
 * called again later. The other three checks query a device-specific system feature or load
 * classes by reflection, and the reflective ones return false when the class is missing or the
 * call fails.
 */
package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayCutoutDemo {
    private Activity mAc;

    public DisplayCutoutDemo(Activity activity) {
        this.mAc = activity;
    }

    public void openFullScreenModel() {
        // 隐藏标题栏
        mAc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openFullScreenModelResume();
    }

    // 回到前台时重新全屏：窗口已显示，不能再 requestWindowFeature
    public void openFullScreenModelResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mAc.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            mAc.getWindow().setAttributes(lp);
        }
        // 隐藏手机底部虚拟按键
        int uiOptions = mAc.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        mAc.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    // 系统 API (Android P 起) 报告的刘海：视图所在窗口的 insets 里有 display cutout
    public static boolean hasNotchNormal(View view) {
        // Below API 28 there is no cutout API, so the method reports no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // getRootWindowInsets is null until the view is attached, so a call made earlier returns
        // false.
        WindowInsets insets = view.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    // The name is matched ignoring case, and only the first match is invoked; its
                    // Boolean result with that flag argument becomes the answer.
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        ret = (Boolean) method.invoke(FtFeature, 0x00000020);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is invoked statically with no arguments; a missing class or method ends
            // in the catch and leaves the result false.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
