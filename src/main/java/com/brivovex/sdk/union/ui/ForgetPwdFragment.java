/*
 * Drives the forgot-password screen: the user asks for an SMS code for a phone number, then enters
 * that code and a new password and confirms. The get-code button calls sendSMSCode, which starts
 * countDown to lock the button and sets isSMSCodeSent when the server reports success. The OK
 * button runs validateInput and then checkSMSCode, whose success calls resetPassword, whose
 * success calls autoLogin to leave the screen. The views, the countDownTimer and the sent flag are
 * fields shared by these asynchronous callbacks, and one NoDoubleClickListener instance serves all
 * three buttons.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.util.Validator;

import org.json.JSONObject;

public class ForgetPwdFragment extends BaseFragment {

    private EditText etxTelNum;
    private EditText etxPassword;
    private EditText etxVerifyCode;
    private Button btnGetCode;
    private Button btnOk;
    private Button btnBack;
    /**
     * At most one timer is kept here: countDown cancels the previous one before replacing it, and
     * the back button, a successful reset and onDestroyView cancel it too.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set to true only on a successful send and never set back to false in this class, so once a
     * code has gone out the OK button and Done on the code field stay enabled for the life of this
     * fragment, even after the countdown ends.
     */
    private boolean isSMSCodeSent = false;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Fills the inherited activity field, which the toasts and resource lookups below rely on.
        activity = getActivity();
        // Resources are found by name in the host package at runtime; if a name is absent
        // getIdentifier returns 0 and the inflate or lookup fails.
        View view = inflater.inflate(getResources().getIdentifier(
                "iyw_fragment_forgetpwd", "layout", activity.getPackageName()), container, false);

        String packageName = activity.getPackageName();

        etxTelNum = view.findViewById(getResources().getIdentifier("jh_forgetpwd_edit_text_tel",
                "id", packageName));
        etxPassword = view.findViewById(getResources().getIdentifier("jh_forgetpwd_edit_text_new_password",
                "id", packageName));
        etxVerifyCode = view.findViewById(getResources().getIdentifier("jh_forgetpwd_edit_text_verify_code",
                "id", packageName));
        btnGetCode = view.findViewById(getResources().getIdentifier("jh_forgetpwd_btn_verify_code",
                "id", packageName));
        btnOk = view.findViewById(getResources().getIdentifier("jh_forgetpwd_btn_ok",
                "id", packageName));
        btnBack = view.findViewById(getResources().getIdentifier("jh_forgetpwd_btn_back",
                "id", packageName));

        etxTelNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Validation runs only when focus leaves the field; the toast is a hint and blocks
                // nothing.
                if(!hasFocus) {
                    String tel = etxTelNum.getText().toString();
                    if(!Validator.validatePhoneNum(tel)) {
                        Toast.makeText(activity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        etxVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus) {
                    String smsCode = etxVerifyCode.getText().toString();
                    // An empty field is rejected before Validator is called, and otherwise the
                    // code is checked after trimming.
                    if(smsCode == null || smsCode.isEmpty() || !Validator.validateSMSCode(smsCode.trim())) {
                        Toast.makeText(activity, "验证码不对~", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        etxVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the code field skips the checkSMSCode round trip the OK button uses and
                // calls resetPassword directly, but only after a code was sent and all input is
                // valid.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isSMSCodeSent && validateInput()) {
                        resetPassword();
                    }
                }
                // Returning false leaves the action unconsumed, so the default Done handling still
                // runs.
                return false;
            }
        });

        etxPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               // Done on the password field requests an SMS code when the phone number is valid;
               // every other action returns true and is consumed.
               if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String telNumber = etxTelNum.getText().toString();
                    if (Validator.validatePhoneNum(telNumber)) {
                        sendSMSCode();
                    }
                    return false;
                }
               return true;
            }
        });

        // Because the listener instance is shared, a click on any of these buttons ignores clicks
        // on all three for the next 2 seconds.
        btnBack.setOnClickListener(noDoubleClickListener);
        btnGetCode.setOnClickListener(noDoubleClickListener);
        btnOk.setOnClickListener(noDoubleClickListener);

        return view;
    }

    /*
     * 2.validate the format is correct or not.
     * */
    private boolean validateInput() {
        // Trimmed here and in checkSMSCode, so values with spaces are sent as they validated.
        String telNumber = etxTelNum.getText().toString().trim();
        String password = etxPassword.getText().toString().trim();
        String smsCode = etxVerifyCode.getText().toString().trim();

        // Checks run in order (phone, password length, password characters, code) and stop at the
        // first failure, so only one toast shows.
        if (!Validator.validatePhoneNum(telNumber)) {
            Toast.makeText(activity, "手机号码有误", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Length is tested before the character check so that each failure gets its own message;
        // for example 5 or 21 characters fail here, while 6 to 20 go on to Validator.
        if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(activity, "密码 必须为6-20位", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Validator.validatePassword(password)) {
            Toast.makeText(activity, "密码包含非法字符~", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Validator.validateSMSCode(smsCode)) {
            Toast.makeText(activity, "验证码不对啊~", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /*
     *count down to 45 seconds to resend.
     */
    private void countDown() {

        // The button stays unclickable until onFinish or resetGetSMSCode makes it clickable again.
        btnGetCode.setClickable(false);
        // 45000 ms in 1000 ms ticks, so the label goes roughly from 44 down to 0 seconds; a
        // running countdown is stopped before the new one replaces it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(45 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 44999 ms shows as 44.
                btnGetCode.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                btnGetCode.setClickable(true);
                btnGetCode.setText("重新发送");
            }

        }.start();
    }

    /**
     * Reached only from failure replies in sendSMSCode, which always runs countDown first, so
     * countDownTimer is set by then.
     */
    private void resetGetSMSCode() {
        countDownTimer.cancel();
        btnGetCode.setClickable(true);
        btnGetCode.setText("重新发送");
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            int clickId = v.getId();
            // Back stops the timer and restores the get-code label before handing control to
            // backPress.
            if (clickId == btnBack.getId()) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取验证码");
                /*
                 * return to the previous page.
                 * */
                backPress.onBackPress();
            }
            else if (clickId == btnGetCode.getId()) {

               String telNumber = etxTelNum.getText().toString();
               // Unlike validateInput, the number is not trimmed before it is validated here.
               if (Validator.validatePhoneNum(telNumber)) {
                  sendSMSCode();//ask the server to send an SMS code to this number.
               }
               else {
                  Toast.makeText(activity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
               }
            }
            else if (clickId == btnOk.getId()) {
                // OK needs a code to have been sent earlier in this fragment; otherwise it only
                // shows a prompt.
                if (isSMSCodeSent) {
                    if (validateInput()) {
                        checkSMSCode(); //verify whether smscode is correct .
                    }
                }
                else {
                    Toast.makeText(activity, "请先获取验证码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /*
     * 1.send the SMSCODE request to server.
     * */
    private void sendSMSCode() {

        String telNumber = etxTelNum.getText().toString();
        Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode telNumber: " + telNumber);
        // The button locks right away, before the server replies; failure replies unlock it
        // through resetGetSMSCode.
        countDown();

        UserAction.getInstance().requestSMSCode(telNumber, "reset", new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", sendSMSCode retCode: " + retCode + ", data: " + data);
                // Code 22 marks the code as sent; 21, 170 and 240 unlock the button and show the
                // server's msg or a fallback; any other code leaves the countdown running and the
                // flag unchanged.
                switch (retCode) {
                case 22:
                    Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    isSMSCodeSent = true;
                    break;
                case 21:
                    resetGetSMSCode();
                    Toast.makeText(activity, data.optString("msg", "没有拿到验证码"), Toast.LENGTH_SHORT).show();
                    break;
                case 170:
                    resetGetSMSCode();
                    Toast.makeText(activity, data.optString("msg", "网络出错啦"), Toast.LENGTH_SHORT).show();
                    break;
                case 240:
                    resetGetSMSCode();
                    Toast.makeText(activity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /*
     * 3.request server to verify smscode.
     * */
    private void checkSMSCode() {

        String telNumber = etxTelNum.getText().toString().trim();
        String smsCode = etxVerifyCode.getText().toString().trim();
        Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode, telNumber: " + telNumber);

        // The same trimmed phone and code are sent here as validateInput checked.
        UserAction.getInstance().validateSMSCode(telNumber, smsCode, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", checkSMSCode retCode: " + retCode + ", data: " + data);
                // Only 24 moves on to resetPassword; the other listed codes just show a toast,
                // unknown codes do nothing, and the get-code button is left as it is.
                switch(retCode){
                case 24:
                    // reset password in server.
                    resetPassword();
                    break;
                case 23:
                    Toast.makeText(activity, data.optString("msg", "验证码不对啊~"), Toast.LENGTH_SHORT).show();
                    break;
                case 170:
                    Toast.makeText(activity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
                    break;
                case 240:
                    Toast.makeText(activity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /*
     * 4.to reset password in server. the password is hashed by the UserAction method.
     * */
    private void resetPassword() {

        // The fields are read again at call time, so any edits made while checkSMSCode was pending
        // are what get sent.
        String telNumber = etxTelNum.getText().toString().trim();
        String smsCode = etxVerifyCode.getText().toString().trim();
        String password = etxPassword.getText().toString().trim();
        // The password is hashed once, and this same value is sent to the server and passed to
        // autoLogin.
        String md5Password =  UserAction.getInstance().generatePassword(password);
        Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword telNumber: " + telNumber);
        UserAction.getInstance().resetPassword(telNumber, smsCode, md5Password, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i(ForgetPwdFragment.class.getSimpleName() + ", resetPassword retCode: " + retCode + ", data: " + data);
                switch(retCode){
                case 26:
                    // Only 26 leaves the screen; every other code keeps the user here.
                    autoLogin(telNumber, md5Password);
                    break;
                case 25:
                    Toast.makeText(activity, data.optString("msg", "重置密码粗错啦~"), Toast.LENGTH_SHORT).show();
                    break;
                case 240:
                    Toast.makeText(activity, data.optString("msg", "出错啦~"), Toast.LENGTH_SHORT).show();
                    break;
                case 170:
                    Toast.makeText(activity, data.optString("msg", "网络出错啦~"), Toast.LENGTH_SHORT).show();
                    break;
                default: 
                    break;
                }
            }
        });
    }

    /*
     * reset password to return to login page.
     * */
    private void autoLogin(final String telNumber, final String password) {

        // Shows the success toast, stops the countdown, restores the get-code button and then goes
        // back through backPress; no login request is made here.
        Log.i("after resetPassword, autoLogin. telNumber: " + telNumber);

        Toast.makeText(activity, "修改密码成功，请使用新密码登录", Toast.LENGTH_SHORT).show();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        
        btnGetCode.setClickable(true);
        btnGetCode.setText("获取验证码");
        backPress.onBackPress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops ticks from updating a button whose view has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
