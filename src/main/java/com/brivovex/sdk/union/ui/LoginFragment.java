/*
 * Runs the account-and-password login screen. The first time its view is made, it fills the fields
 * from the extra the container set and, unless an account choice is wanted, opens the auto login
 * screen and logs in after a delay. A manual login sends the stored hash as it is while the
 * password field still holds it, and otherwise the hash UserAction.generatePassword makes from the
 * typed text. A successful login stores the account, answers the callback kept in onCreate, closes
 * the activity and shows the float widget. Views and account state are static, so other screens
 * reach them through the static helpers.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.adapter.UserInfoItemAdapter;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.database.PersonService;
import com.brivovex.sdk.union.ui.iapi.IShowFloatWidget;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.util.Validator;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 登录界面 */
public class LoginFragment extends BaseFragment {

    /** The auto login starts this long after the auto login screen shows, so its switch button can stop it. */
    private static final int AUTO_LOGIN_DELAY = 2000;

    /**
     * Static, so updateEditText, closePopupWindow and updateListView can reach the views from
     * other screens; each one points at the view made most recently.
     */
    private static EditText etxUserName;
    private static EditText etxPassword;
    private static Button btnUnfold;
    private static Button btnLogin;
    private static Button btnQuickSignUp;
    private static Button btnForgetPwd;
    private static PopupWindow popupWindow;
    private static ListView listView;
    /**
     * Rows come from PersonService, newest first, and a position in the drop-down indexes this
     * list.
     */
    private static List<Map<String, Object>> userList;
    /** the stored hash and plain password of the account in the fields; the hash is sent as it is while the field holds it */
    private static String storedPass;
    private static String storedNormalPass;
    /** set by the auto login screen's switch button: the pending auto login does not go ahead */
    private static boolean isSwitchingAccounts = false;
    /** the login screen is shown for choosing an account (auto login already offered or a login done): no auto login */
    private static boolean isShowSwitchingAccounts = false;

    /** The extra and the callback are shared by all screens, so the login screen keeps its own. */
    private Bundle loginExtra;
    private ICallback loginCallback;
    /**
     * An instance field, so a new fragment fills its fields again, while a view rebuilt for the
     * same fragment does not.
     */
    private boolean isFilled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied here because a later screen's setExtra or setCallback replaces the shared statics
        // before the login answers.
        loginExtra = getExtra();
        loginCallback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the shared activity to this fragment's host before it is used for the layout and
        // the ids.
        activity = getActivity();
        View view = inflater.inflate(UIManager.getLayout(activity, "iyw_fragment_login"), container, false);
        etxUserName = view.findViewById(UIManager.getID(activity, "jh_login_edit_text_user_name"));
        etxPassword = view.findViewById(UIManager.getID(activity, "jh_login_edit_text_password"));
        btnUnfold = view.findViewById(UIManager.getID(activity, "yw_login_user_unfold"));
        btnLogin = view.findViewById(UIManager.getID(activity, "jh_login_btn_quick_login"));
        btnQuickSignUp = view.findViewById(UIManager.getID(activity, "jh_login_btn_quick_sign_up"));
        btnForgetPwd = view.findViewById(UIManager.getID(activity, "jh_login_text_view_forget_pwd"));
        btnUnfold.setOnClickListener(noDoubleClickListener);
        btnLogin.setOnClickListener(noDoubleClickListener);
        btnQuickSignUp.setOnClickListener(noDoubleClickListener);
        btnForgetPwd.setOnClickListener(noDoubleClickListener);

        // Filled once: a view made again on the way back from another screen gets its old text
        // back from the saved view state, which matches storedPass.
        if (!isFilled) {
            isFilled = true;
            fillFields(loginExtra);
            // Within this call, a non-null storedPass means loginExtra was non-null, because
            // fillFields clears storedPass for a null extra; autoLogin then sets the flag, so this
            // runs once until setIsShowSwitchingAccounts(false).
            if (!isShowSwitchingAccounts && storedPass != null) {
                autoLogin(loginExtra.getString("user_name"), storedPass);
            }
        }
        return view;
    }

    private static void fillFields(Bundle account) {
        // A null account empties both fields and both stored passwords.
        storedPass = account == null ? null : account.getString("password");
        storedNormalPass = account == null ? null : account.getString("normalPass");
        etxUserName.setText(account == null ? null : account.getString("user_name"));
        etxPassword.setText(storedPass);
    }

    /** Shows the auto login screen with the stored account and logs in unless the user switches account. */
    private void autoLogin(final String userName, final String password) {
        // The first flag blocks any further auto login, and clearing the second keeps an earlier
        // switch press from cancelling this one.
        isShowSwitchingAccounts = true;
        isSwitchingAccounts = false;
        AutoLoginFragment.setUserName(userName);
        final Handler handler = new Handler();
        // Posting puts the screen change after onCreateView returns, rather than while this view
        // is still being built.
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragmentChange.onFragmentChange(FragmentID.AUTOLOGIN_FRAGMENT, null);
                // The delay starts only once the auto login screen is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSwitchingAccounts) {
                            // storedNormalPass is read when the timer fires, so a fillFields call
                            // during the delay changes which plain password gets stored.
                            login(userName, password, storedNormalPass, true);
                        }
                    }
                }, AUTO_LOGIN_DELAY);
            }
        });
    }

    private void login(final String userName, final String password, final String normalPass, final boolean isAuto) {
        Log.d("login user_name: " + userName + ", auto: " + isAuto);
        UserAction.getInstance().login(userName, password, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                Log.i("login onFinished, retCode: " + retCode + ", json: " + data);
                // An auto login that answers after a switch press is dropped, whatever its result.
                if (isAuto && isSwitchingAccounts) {
                    return;
                }
                if (retCode == 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(userName);
                    userInfo.setPassword(password);
                    // This object is built fresh for every successful login and passed straight to
                    // UserManager for storing.
                    userInfo.setStatus(16);
                    userInfo.setAccessToken(data.optString("session_id"));
                    UserManager.getInstance().storeUserInfo(activity, userInfo, normalPass);
                    // After a successful login, the login screen will not start an auto login
                    // again when it is shown later.
                    isShowSwitchingAccounts = true;
                    loginCallback.onFinished(0, data);
                    // closed first, so the float widget goes on the game's activity
                    activity.finish();
                    ((IShowFloatWidget) activity).onShowFloatWidget();
                } else {
                    // If the server's answer has no msg, the fixed fallback text is shown.
                    Toast.makeText(activity, data.optString("msg", "登录失败"), Toast.LENGTH_SHORT).show();
                    if (isAuto) {
                        // Only a failed auto login, not a manual one, goes on to
                        // AutoLoginFragment.switchingAccounts.
                        AutoLoginFragment.switchingAccounts();
                    }
                }
            }
        });
    }

    private void onLoginClick() {
        // The user name is trimmed but the password is not, so inner and outer spaces are sent,
        // while a password made only of spaces is refused.
        String userName = etxUserName.getText().toString().trim();
        String password = etxPassword.getText().toString();
        if (userName.isEmpty()) {
            Toast.makeText(activity, "用户名是空滴~", Toast.LENGTH_SHORT).show();
        } else if (password.trim().isEmpty()) {
            Toast.makeText(activity, "密码还木有填~", Toast.LENGTH_SHORT).show();
        } else if (password.equals(storedPass)) {
            login(userName, storedPass, storedNormalPass, false);
        } else if (!Validator.validatePassword(password)) {
            Toast.makeText(activity, "密码包含非法字符~", Toast.LENGTH_SHORT).show();
        } else {
            // Typed text is hashed for the server and kept as the plain password that UserManager
            // stores.
            login(userName, UserAction.getInstance().generatePassword(password), password, false);
        }
    }

    private void quickSignUp() {
        UserAction.getInstance().getQuickSignUpInfo(new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                // Only retCode 10 opens the sign-up screen, passing it the proposed name and
                // password; any other code shows a toast.
                if (retCode == 10) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_name", data.optString("user_name"));
                    bundle.putString("password", data.optString("password"));
                    fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, bundle);
                } else {
                    Toast.makeText(activity, data.optString("msg", "木有加载粗来"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showPopupWindow() {
        listView = new ListView(activity);
        updateListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userList as it was the last time updateListView ran.
                Map<String, Object> user = userList.get(position);
                Bundle account = new Bundle();
                account.putString("user_name", String.valueOf(user.get("name")));
                account.putString("password", String.valueOf(user.get("pass")));
                account.putString("normalPass", String.valueOf(user.get("normalPass")));
                fillFields(account);
                closePopupWindow();
            }
        });
        // The list is as wide as the user name field and focusable, and the background drawable
        // lets touches outside it dismiss it.
        popupWindow = new PopupWindow(listView, etxUserName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(UIManager.getStyle(activity, "yw_login_popwin_anim_style"));
        popupWindow.showAsDropDown(etxUserName);
    }

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Click ids are compared with the static buttons, so they must belong to the view made
            // most recently.
            int id = v.getId();
            if (id == btnLogin.getId()) {
                onLoginClick();
            } else if (id == btnQuickSignUp.getId()) {
                quickSignUp();
            } else if (id == btnForgetPwd.getId()) {
                fragmentChange.onFragmentChange(FragmentID.FORGET_PWD_FRAGMENT, null);
            } else if (id == btnUnfold.getId()) {
                showPopupWindow();
            }
        }
    };

    public static void closePopupWindow() {
        // Does nothing when no popup was ever made or when it is already hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** After a stored account is deleted: if the fields hold it, they take the newest account left. */
    public static void updateEditText(String deletedName) {
        // Only a field holding exactly the deleted name, after trimming, is refilled; if
        // getStoredUSerInfo answers null, fillFields empties both fields.
        if (etxUserName != null && TextUtils.equals(etxUserName.getText().toString().trim(), deletedName)) {
            fillFields(UserManager.getInstance().getStoredUSerInfo(activity));
        }
    }

    /** Reads the stored accounts again and gives the drop-down a new adapter over them. */
    public static void updateListView() {
        // A null column reads every row; the adapter's static data is updated even when no
        // drop-down exists yet.
        userList = new PersonService(activity).checkUserInfo("user", null, null);
        UserInfoItemAdapter.updateData(userList);
        if (listView != null) {
            // A new adapter is set on each call, so the open list shows the rows just read.
            listView.setAdapter(new UserInfoItemAdapter(activity, userList));
        }
    }

    public static void setIsShowSwitchingAccounts(boolean isShow) {
        isShowSwitchingAccounts = isShow;
    }

    public static void setIsSwitchingAccounts(boolean isSwitching) {
        isSwitchingAccounts = isSwitching;
    }
}
