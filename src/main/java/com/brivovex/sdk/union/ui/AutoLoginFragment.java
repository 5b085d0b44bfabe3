/*
 * Shows an in-progress login screen with a user name set beforehand and one button that leaves it
 * to switch accounts. All state is static, so setUserName must run before the view is created, and
 * the static methods act on the button of the most recently created view.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class AutoLoginFragment extends BaseFragment {
    private static Button btn_as;
    private TextView tv_text;
    private static boolean isClickSA = false;
    public static boolean isClickbtn = false;

    private static String name ;

    /**
     * Pressing the button records that account switching was chosen, backs out of the activity and
     * tells the login screen to switch accounts; getIsClickSA lets other code read that choice.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(){
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == btn_as.getId()) {
                isClickSA = true;
                activity.onBackPressed();
                LoginFragment.setIsSwitchingAccounts(true);
            }

        }
    };

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getResources().getIdentifier("yw_fragment_auto_login", "layout", activity.getPackageName()), container, false);
        btn_as = root.findViewById(getResources().getIdentifier("yw_auto_login_btn_as", "id", activity.getPackageName()));
        tv_text = root.findViewById(getResources().getIdentifier("yw_auto_login_text", "id", activity.getPackageName()));
        btn_as.setOnClickListener(noDoubleClickListener);
        // Each newly created view starts with no switch recorded.
        isClickSA = false;

        // A press requested earlier through isClickSABtn is used once: the flag is cleared before
        // performClick, so the next view does not press the button again.
        if(isClickbtn){
            isClickbtn = false;
            btn_as.performClick();
        }
        tv_text.setText("正在登录\n"+ name);
        return root;
    }

    @SuppressLint("NewApi")
    public static void switchingAccounts(){
        AutoLoginFragment.btn_as.performClick();
    }

    public static void setUserName(String username){
        name = username;
    }

    /**
     * Making the button focusable takes effect at once, while clearing focusability waits 1700 ms
     * on a Handler for the calling thread's looper.
     */
    public static void isClick(final Boolean isClick){
        if(isClick){
            btn_as.setFocusable(isClick);
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    btn_as.setFocusable(isClick);
                }
            },1700);
        }
    }



    public static Boolean getIsClickSA(){
        return AutoLoginFragment.isClickSA;
    }

    public static void setIsClickSA(Boolean b){
        isClickSA = b;
    }

    public static void isClickSABtn(){
        isClickbtn = true;
    }
}
