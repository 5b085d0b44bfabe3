/*
 * Shows the credentials passed to signUpInfo and counts down from 5 on the OK button. When the
 * count reaches zero or OK is clicked, it finishes the activity and shows the bulletin. isFinish
 * makes that happen once. signUpInfo must be called before the view is created, and onDestroyView
 * cancels pending ticks.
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

import com.brivovex.sdk.union.ui.res.UIManager;

/**注册展示界面*/
public class SignUpPromptFragment extends BaseFragment{

    private Button btn_ok;
    /**
     * Guards finish-and-bulletin so a click and the countdown can't both run it.
     */
    private boolean isFinish=false;
    private TextView tv_name;
    private TextView tv_pass;
    /**
     * Static, so these are set before any instance exists; if signUpInfo was never called, string
     * concatenation shows "null".
     */
    private static String my_name;
    private static String my_pass;
    /**
     * First tick after 1000 ms shows 4; the fifth tick reaches 0 and finishes.
     */
    private int countdown=5;
    private Handler handler = new Handler();

    @SuppressLint("NewApi") @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getResources().getIdentifier("yw_fragment_sign_up_prompt", "layout", activity.getPackageName()), container, false);
        btn_ok = view.findViewById(getResources().getIdentifier("jh_sign_up_btn_ok","id", activity.getPackageName()));
        btn_ok.setOnClickListener(noDoubleClickListener);
        tv_name = view.findViewById(UIManager.getID(activity, "yw_sign_up_tv_name"));
        tv_pass = view.findViewById(UIManager.getID(activity, "yw_sign_up_tv_pass"));
        tv_name.setText("账号："+my_name);
        tv_pass.setText("密码："+my_pass);
        btn_ok.setText("进入游戏 ("+countdown+")");
        update();
        return view;
    }
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if(view.getId() == btn_ok.getId()){
                if(!isFinish) {

                    isFinish = true;
                    activity.finish();

                    BulletinFragment.showBulletin(activity);

                }
            }
        }
    };
    public static void signUpInfo(String my_name, String my_pass){
        SignUpPromptFragment.my_name = my_name;
        SignUpPromptFragment.my_pass = my_pass;
    }

    /**
     * Each tick decrements and relabels, then reschedules itself unless finished. After a click
     * sets isFinish, the next tick updates the text once and stops.
     */
    private void update(){

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown--;
                btn_ok.setText("进入游戏("+countdown+")");

                if(countdown <= 0 && !isFinish) {
                    isFinish = true;
                    activity.finish();
                    BulletinFragment.showBulletin(activity);
                } else if (!isFinish) {
                    update();
                }

            }
        }, 1000);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending tick so it can't touch btn_ok or finish the activity after the view is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
