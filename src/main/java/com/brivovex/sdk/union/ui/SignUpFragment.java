/*
 * Collects a user name and password, validates them, registers the account and then logs in with
 * the same credentials. Clicks go through a no-double-click listener: back hands control to
 * backPress, the protocol text switches fragments, and OK runs validation and signUp only while
 * the agreement box is checked. On sign-up code 10, signUp stores the uid, saves a screenshot,
 * passes the credentials to SignUpPromptFragment and calls autoLogin. On success, autoLogin stores
 * the user, finishes the activity, reports to the login callback and shows a success banner. A
 * progress dialog keeps OK unclickable from signUp until closeDialog.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.entity.UserInfo;
import com.brivovex.sdk.union.ui.floatwidget.LoginSuccessWindow;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.util.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册界面 */
public class SignUpFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, TextWatcher {

    private EditText etxPassword;            // 密码编辑
    private EditText etxUserName;            //用户名编辑
    private CheckBox cbxProtocol;            //游戏协议选项
    private TextView txvProtocol;            //查看游戏协议
    private Button btnOk;                    //确定按钮
    private Button btnBack;                        //返回按钮
    /**
     * Starts true, so sign-up is allowed until the box is unchecked; onCheckedChanged keeps it in
     * step with the box.
     */
    private boolean isAgreeProtocol = true;        //是否同意协议
    /**
     * Refreshed from the name field on every edit in afterTextChanged; signUp, saveScreenshot and
     * bindPhone read this field rather than the view, so the name is never trimmed.
     */
    private String userName;                        // userName
    /**
     * signUp overwrites this with the trimmed field text before hashing, so the prompt screen
     * receives the trimmed value.
     */
    private String password;                        // password
    /**
     * Output of UserAction.generatePassword; this, not the raw password, is what signUp and
     * autoLogin send.
     */
    private String md5Password;                    // md5 password
    /**
     * Static, so one value is shared by every instance; afterTextChanged sets it to true and
     * nothing here resets it.
     */
    private static boolean isTextChange;
    /**
     * Spinner shown for the whole sign-up and login round trip; closeDialog cancels it and makes
     * OK clickable again.
     */
    private ProgressDialog dialog;

    /**
     * Result of saveScreenshot after a successful sign-up; screenShots reads it to decide whether
     * to run action 39.
     */
    private boolean isScreenShots = false;        //是否截图

    @SuppressLint("NewApi") @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // Layout and view ids are looked up by name through getIdentifier, so these resource names
        // must exist in the host package.
        View view = inflater.inflate(getResources().getIdentifier("iyw_fragment_sign_up", "layout", activity.getPackageName()), container, false);
        String packageName = activity.getPackageName();

        etxUserName = view.findViewById(getResources().getIdentifier("jh_sign_up_edit_text_user_name", "id", packageName));
        etxPassword = view.findViewById(getResources().getIdentifier("jh_sign_up_edit_text_password", "id", packageName));
        cbxProtocol = view.findViewById(getResources().getIdentifier("jh_sign_up_checkbox_game_protocol", "id", packageName));
        txvProtocol = view.findViewById(getResources().getIdentifier("jh_sign_up_textview_game_protocol", "id", packageName));
        btnOk = view.findViewById(getResources().getIdentifier("jh_sign_up_btn_ok", "id", packageName));
        btnBack = view.findViewById(getResources().getIdentifier("jh_sign_up_btn_back", "id", packageName));

        etxUserName.addTextChangedListener(this);
        etxPassword.addTextChangedListener(this);
        cbxProtocol.setOnCheckedChangeListener(this);
        txvProtocol.setOnClickListener(noDoubleClickListener);
        btnOk.setOnClickListener(noDoubleClickListener);
        btnBack.setOnClickListener(noDoubleClickListener);

        Bundle extra = getExtra();
        Log.i(getClass().getSimpleName() + ", user_name: " + extra.getString("user_name"));
        // The text watchers are already attached, so these setText calls fire afterTextChanged and
        // copy the prefilled values into userName and password even if nothing is typed.
        etxUserName.setText(extra.getString("user_name"));
        etxPassword.setText(extra.getString("password"));

        return view;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast: empty name,
     * empty password, name length 6 to 16, password length 6 to 20, then the Validator character
     * rules. For example, "abc" fails at the name length check before its characters are looked
     * at, and six spaces count as empty because emptiness is tested on the trimmed text while
     * lengths use the raw text.
     */
    @SuppressLint("NewApi") private boolean validateInput() {
        Log.i("validateInput");
        String userName = etxUserName.getText().toString();
        String password = etxPassword.getText().toString();

        if (userName == null || userName.trim().isEmpty()) {
            Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password == null || password.trim().isEmpty()) {
            Toast.makeText(activity, "密码还木有填~",  Toast.LENGTH_SHORT).show();
            return false;
        }

        if (userName.length() < 6 || userName.length() > 16) {
            Toast.makeText(activity, "账号长度 必须 6~16位",  Toast.LENGTH_SHORT).show();
            return false;
        }

        if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(activity, "密码长度 必须6~20位",  Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Validator.validateUserName(userName)) {
            Toast.makeText(activity, "用户名包含特殊字符~",  Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!Validator.validatePassword(password)) {
            Toast.makeText(activity, "密码包含非法字符~",  Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void signUp() {
        // The dialog is not cancelable and OK is made unclickable, so a second request can't start
        // until closeDialog runs.
        dialog = ProgressDialog.show(activity, null, "正在注册中，请稍候……", true, false);
        btnOk.setClickable(false);
        password = etxPassword.getText().toString().trim();
        md5Password = UserAction.getInstance().generatePassword(password);
        Log.d("user_name: " + userName);
        UserAction.getInstance().signUp(userName, md5Password, new ICallback() {

            @Override
            public void onFinished(int retCode, JSONObject json) {
                Log.i("sign up onFinished, retCode: " + retCode + ", json: " + json);
                // Code 10 means success for sign-up; a missing uid only prints a stack trace and
                // registration carries on.
                if (retCode == 10) {
                    UserInfo userInfo = UserInfo.getInstance();
                    try {
                        userInfo.setUid(json.getString("uid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userInfo.setUserName(userName);
                    // Runs before autoLogin finishes the activity, because the capture draws this
                    // activity's decor view.
                    isScreenShots = saveScreenshot();
                    // Hands over the trimmed plain password, not the hash, so the prompt screen
                    // can display it.
                    SignUpPromptFragment.signUpInfo(userName,password);
                    autoLogin(userName, md5Password);

                } else {
                    // Uses the server's "msg" text when present, otherwise a generic toast, then
                    // reports code 1 with an empty object to the login callback. The dialog is
                    // closed here because autoLogin is not reached on this path.
                    String errorMsg = null;
                    try {
                        errorMsg = json.get("msg").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "注册失败", Toast.LENGTH_SHORT).show();
                    }
                    ActivityContainer.getLoginCallback().onFinished(1, new JSONObject());
                    closeDialog();
                }


            }
        });
    }

    /**
     * Logs in with the hashed password, where code 0 means success, unlike the 10 used for
     * sign-up. On success it builds an account record with status 16 and stores it along with the
     * trimmed text of the password field. On failure it shows a toast and reports code 1.
     * closeDialog runs after either branch.
     */
    private void autoLogin(final String userName, final String md5Password) {
        UserAction.getInstance().login(userName, md5Password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject jsonObject) {
                Log.i("autoLogin, retCode=" + retCode + ", json=" + jsonObject);
                if (retCode == 0) {

                    com.brivovex.sdk.union.account.UserInfo userInfo = new com.brivovex.sdk.union.account.UserInfo();
                    userInfo.setUserName(userName);
                    userInfo.setPassword(md5Password);
                    userInfo.setStatus(16);

                    UserManager.getInstance().storeUserInfo(activity, userInfo, etxPassword.getText().toString().trim());

                    // The activity is finished before the callback and banner; the banner attaches
                    // to the SDK init context's window, not to this activity.
                    activity.finish();
                    ActivityContainer.getLoginCallback().onFinished(0, jsonObject);
                    loginSuccessWindow();
                    // Runs action 39 only if saveScreenshot returned true.
                    screenShots();

                } else {
                    Toast.makeText(activity, "注册完成，自动登录失败", Toast.LENGTH_SHORT).show();
                    com.brivovex.sdk.union.account.UserInfo userInfo = new com.brivovex.sdk.union.account.UserInfo();
                    userInfo.setUserName(userName);
                    userInfo.setStatus(18);
                    ActivityContainer.getLoginCallback().onFinished(1, new JSONObject());
                }

                closeDialog();
            }
        });
    }

    /**
     * Asks whether the account has a bound phone: code 34 opens action 38, code 35 only logs, and
     * any other code is ignored.
     */
    private void bindPhone() {
        UserAction.getInstance().checkBoundPhone(userName, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                if (code == 34) {
                    ActivityContainer.invokeAction(activity, 38, null, null);
                    Log.i("需要绑定手机");
                } else if (code == 35) {
                    Log.i("已绑定了手机");
                }
            }
        });
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * One watcher serves both fields, so it re-reads both views instead of using the Editable
     * passed in.
     */
    @Override public void afterTextChanged(Editable s) {
        isTextChange = true;
        userName = etxUserName.getText().toString();
        password = etxPassword.getText().toString();
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isAgreeProtocol = isChecked;
    }

    private void showProtocol() {
        fragmentChange.onFragmentChange(FragmentID.PROTOCOL_FRAGMENT, null);
    }

    /**
     * Back returns at once. The protocol and OK checks are separate ifs but match different ids,
     * so at most one runs. A refusal toast uses the SDK init context rather than this activity.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {

            int id = view.getId();
            if (id == btnBack.getId()) {
                backPress.onBackPress();
                return;
            }

            if (id == txvProtocol.getId()) {
                showProtocol();
            }

            if (id == btnOk.getId()) {
                if (isAgreeProtocol) {
                    if (validateInput() &&
                            Validator.validateUserName(etxUserName.getText().toString()) &&
                            Validator.validatePassword(etxPassword.getText().toString())) {
                        signUp();
                    }
                } else {
                    Toast.makeText(UnionSDK.getInstance().getInitContext(), "同意服务协议后才可以注册账号哦", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Looks for an anchor view in order: the init context's content view, then its root view, then
     * the login context's content view, then its root view. If every lookup is null, or styling or
     * showing throws, a plain "登录成功" toast is shown instead. Otherwise the popup appears at top
     * centre and is dismissed 4000 ms later.
     */
    @SuppressLint("NewApi") public void loginSuccessWindow() {
        final LoginSuccessWindow loginSuccessWindow = new LoginSuccessWindow(UnionSDK.getInstance().getInitContext());
        final PopupWindow hideWindow = new PopupWindow(loginSuccessWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Color 0 is fully transparent, so only the LoginSuccessWindow view shows.
        hideWindow.setBackgroundDrawable(new ColorDrawable(0));
        hideWindow.update();
        hideWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        hideWindow.setTouchable(true);
        View contentView = UnionSDK.getInstance().getInitContext().getWindow().getDecorView()
                .findViewById(android.R.id.content);

        if (contentView == null) {
            Log.i("Login RootView one is NULL");
            contentView = UnionSDK.getInstance().getInitContext().getWindow()
                    .getDecorView().getRootView();
        }

        if (contentView == null) {
            Log.i("Login RootView two is NULL");
            contentView = UnionSDK.getInstance().getLoginContext().getWindow()
                    .getDecorView().findViewById(android.R.id.content);
        }

        if (contentView == null) {
            Log.i("Login RootView three is NULL");
            contentView = UnionSDK.getInstance().getLoginContext().getWindow()
                    .getDecorView().getRootView();
        }

        if (contentView == null) {
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            hideWindow.setAnimationStyle(UIManager.getStyle(
                    UnionSDK.getInstance().getInitContext(),
                    "yw_login_popwin_anim_style"));
            hideWindow.showAtLocation(contentView, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                    0, 0);
            // new Handler() binds to the Looper of the thread running this method, so the dismiss
            // is posted there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    hideWindow.dismiss();

                }
            }, 4000);

        } catch (Exception ex) {
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
            Log.w("SigUpFragment.java SigUpFragment Load Fail\n"
                    + ex.getMessage());
        }
    }

    private void closeDialog() {
        // OK is made clickable again only while the dialog is still showing; if the dialog is
        // already gone, the button is left as it is.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            btnOk.setClickable(true);
        }
    }

    private void screenShots() {
        if (isScreenShots) {
            ActivityContainer.invokeAction(activity, 39, null, null);
        }

    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap of the same size and writes it as a PNG under
     * DCIM/Camera on external storage. The directory is created if it is missing, and a media scan
     * broadcast then makes the image appear in the gallery. Returns true only when compress
     * succeeds; file and IO errors print a stack trace and return false.
     */
    private boolean saveScreenshot() {

        String dirPath = Environment.getExternalStorageDirectory()+ "/DCIM/Camera/";

        //获取当前activity的decorView
        View decorView = activity.getWindow().getDecorView();

        //构建一个和当前屏幕view大小相同的位图
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(),decorView.getHeight(), Bitmap.Config.ARGB_8888);

        //把decorView绘制到创建的bitmap上
        Canvas canvas = new Canvas(bitmap);
        decorView.draw(canvas);

        //保存图片的文件名
        File file = new File(dirPath, userName + ".png");
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            //以PNG格式压缩界面截图，压缩后的数据存放到fos输出流中
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)) {
                fos.flush();
                fos.close();
                // 通知图库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                activity.sendBroadcast(intent);
                return true;
            } else {
                return false;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Also runs after the close in the success path; closing an already closed
                // FileOutputStream has no further effect.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
