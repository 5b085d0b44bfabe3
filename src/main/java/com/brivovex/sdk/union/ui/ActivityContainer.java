/*
 * Host activity for the SDK's account screens: login, quit, phone binding, screenshot prompt,
 * bulletin and start-switch. invokeAction records the caller's callback for the requested type in
 * a static field and launches this activity with that type. onCreate then shows the matching
 * fragment, and onFragmentChange swaps fragments in the main frame while handing them the stored
 * callbacks. Fragments, callbacks and flags are static, so they outlive each activity instance and
 * are seen by the next one. isLoginUIShowed blocks a second login launch until Back, destroy or
 * setLoginUIStatus clears it.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.iapi.IBackPress;
import com.brivovex.sdk.union.ui.iapi.IFragmentChange;
import com.brivovex.sdk.union.ui.iapi.IShowFloatWidget;
import com.brivovex.sdk.union.ui.res.UIManager;

import org.json.JSONObject;

public class ActivityContainer extends Activity implements IFragmentChange, IBackPress, IShowFloatWidget {

    private static final String ACTION_PARAMS = "ACTION_PARAMS";

    private Activity mActivity;

    /**
     * Kept statically so onBackPressed can test which screen is visible; each onFragmentChange
     * branch replaces its reference with a new instance.
     */
    private static AutoLoginFragment autoLoginFragment;
    private static Fragment loginFragment;
    private static SignUpFragment sigupFragment;
    private static BindPhoneFragment bindPhoneFragment;
    private static ForgetPwdFragment forgetFragment;
    private static QuitFragment quitFragment;
    private static StartSwitchFragment startSwitchFragment;
    private static SignUpPromptFragment screenShotsFragment;
    private static BulletinFragment bulletinFragment;
    private static FragmentTransaction fragmentTransaction;
    private static FragmentManager fragmentManager;

    /**
     * Set by invokeAction and read when a fragment is created, so they must be stored before the
     * activity shows its screen.
     */
    private static ICallback loginCallback;
    private static ICallback signUpCallback;
    private static ICallback destroyCallback;
    private static ICallback payCallback;
    private static ICallback buyCallback;
    private static ICallback forgetPwdCallback;
    private static ICallback quitCallback;
    private static ICallback startSwiCallback;

    private static int myType;
    private static int autoLoginInterval = 60*24*7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime, so a layout with this name must exist in the
        // app's package.
        int identifier = getResources().getIdentifier("iyw_activity_container",
                "layout", getPackageName());
        setContentView(identifier);

        setRequestedOrientation(SdkInfo.getInstance().getOrientation());

        mActivity = this;
        getWindow().setGravity(Gravity.CENTER);
        // Without extras the activity stays empty, since no screen is chosen.
        Bundle data = getIntent().getExtras();
        if (data == null) {
            return;
        }
        // Codes 33, 35, 38, 39, 40 and 41 pick a screen. Anything else shows no fragment,
        // including the default 48 and codes 34, 36 and 37 that invokeAction accepts.
        int type = data.getInt("TYPE", 48);
        switch (type) {
            case 33:
                if(isFirstTimeShowed){
                    isFirstTimeShowed = false;
                }
                onFragmentChange(FragmentID.LOGIN_FRAGMENT, getLoginExtra());
                // Set only after the login fragment is requested, so invokeAction ignores further
                // type 33 launches until the flag is cleared.
                isLoginUIShowed = true;
                break;
            case 35:
                onFragmentChange(FragmentID.QUIT_FRAGMENT, null);
                break;
            case 38:
                onFragmentChange(FragmentID.BIND_PHONE_FRAGMENT, null);
                break;
            case 39:
                onFragmentChange(FragmentID.SCREEN_SHOTS_FRAGMENT,null);
                break;
            case 40:
                onFragmentChange(FragmentID.BULLETIN_FRAGMENT,null);
                break;
            case 41:
                onFragmentChange(FragmentID.START_SWI_FRAGMENT,null);
                break;
            default:
                break;
        }
        if((type == 38 || type == 40)){
            myType = type;
        }else{
            myType = type;
        }
    }

    private Bundle getLoginExtra() {
        return UserManager.getInstance().getStoredUSerInfo(this);
    }

    /**
     * Only types 33, 34, 35, 36, 37 and 41 store a callback, and a later call with the same type
     * overwrites the earlier one. For type 33 while the login screen is up, the method returns
     * before starting anything, so the new callback is dropped and the old one kept.
     */
    public static void invokeAction(Activity context, int type,
                                    Bundle params, ICallback callback) {

        switch (type) {
            case 33:
                if(isLoginUIShowed) return;
                loginCallback = callback;
                break;
            case 34:
                signUpCallback = callback;
                break;
            case 35:
                quitCallback = callback;
                break;
            case 36:
                destroyCallback = callback;
                break;
            case 37:
                payCallback = callback;
                break;
            case 41:
                startSwiCallback = callback;
                break;
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setClass(context, ActivityContainer.class);
        intent.putExtra("TYPE", type);
        // The Bundle travels under ACTION_PARAMS, but onCreate reads only TYPE.
        intent.putExtra(ACTION_PARAMS, params);
        context.startActivity(intent);
    }

    /**
     * Stores the value in a static field shared by all instances; the default is 60*24*7, that is
     * 10080.
     */
    public static void setAutoLoginInterVal(int interval){
        autoLoginInterval = interval;
        switch (autoLoginInterval){
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onFragmentChange(int type, Bundle data) {
        // Each call opens a fresh transaction. Every branch replaces whatever is in the main
        // frame, pushes the change on the back stack and commits, so Back returns to the previous
        // screen unless onBackPressed intercepts it.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case FragmentID.LOGIN_FRAGMENT:
                Log.d("change to LoginFragment");
                loginFragment = new LoginFragment();
                // Callback and extra are static setters on the fragment class, so it does not
                // matter whether they run before or after construction, as the other branches
                // show.
                LoginFragment.setCallback(loginCallback);
                LoginFragment.setExtra(data);
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), loginFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.SIGN_UP_FRAGMENT:
                Log.d("change to SignUpFragment");
                SignUpFragment.setCallback(signUpCallback);
                SignUpFragment.setExtra(data);
                sigupFragment = new SignUpFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), sigupFragment);
                // Sign up, forget and quit push named back-stack entries; the other screens push
                // unnamed ones.
                fragmentTransaction.addToBackStack("sign_up");
                fragmentTransaction.commit();
                break;
            case FragmentID.FORGET_PWD_FRAGMENT:
                Log.d("change to ForgetPwdFragment");
                ForgetPwdFragment.setExtra(data);
                ForgetPwdFragment.setCallback(forgetPwdCallback);
                forgetFragment = new ForgetPwdFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), forgetFragment);
                fragmentTransaction.addToBackStack("forget");
                fragmentTransaction.commit();
                break;
            case FragmentID.QUIT_FRAGMENT:
                Log.d("change to QuitFragment");
                QuitFragment.setCallback(quitCallback);
                quitFragment = new QuitFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), quitFragment);
                fragmentTransaction.addToBackStack("quit");
                fragmentTransaction.commit();
                break;
            case FragmentID.PROTOCOL_FRAGMENT:
                Log.d("change to ProtocolFragment");
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"),
                        new ProtocolFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.BIND_PHONE_FRAGMENT:
                Log.d("change to BindPhoneFragment");
                bindPhoneFragment = new BindPhoneFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), bindPhoneFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.AUTOLOGIN_FRAGMENT:
                Log.d("change to AutoLoginFragment");
                autoLoginFragment = new AutoLoginFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), autoLoginFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.SCREEN_SHOTS_FRAGMENT:
                Log.d("change to ScreenShotsFragment");
                screenShotsFragment = new SignUpPromptFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), screenShotsFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.BULLETIN_FRAGMENT:
                Log.d("change to BindPhoneFragment");
                bulletinFragment = new BulletinFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), bulletinFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case FragmentID.START_SWI_FRAGMENT:
                StartSwitchFragment.setCallback(startSwiCallback);
                startSwitchFragment = new StartSwitchFragment();
                fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), startSwitchFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the decor view's bounds are consumed without calling super, so
        // Activity's default handling, which can finish a window set to close on outside touch,
        // never sees them. For a view 600 wide, x of 0 or 600 is outside and x of 300 is passed
        // on.
        int width = getWindow().getDecorView().getWidth();
        int height = getWindow().getDecorView().getHeight();

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (!(x > 0 && y > 0 && x < width && y < height)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @SuppressLint("NewApi")
	@Override
    public void onBackPressed() {
        Log.e("ActivityContainer onBackPressed.......................");
        // Cleared first so a login can be requested again, whichever branch runs.
        isLoginUIShowed = false;
        Log.e("loginFragment != null && loginFragment.isVisible() = " + (loginFragment != null && loginFragment.isVisible()));
        Log.e("quitFragment != null && quitFragment.isVisible() = " + (quitFragment != null && quitFragment.isVisible()));
        Log.e("bindPhoneFragment != null && bindPhoneFragment.isVisible() = " + (bindPhoneFragment != null && bindPhoneFragment.isVisible()));
        // On these top-level screens Back closes the whole activity. Only a visible login screen
        // with a stored callback reports cancel code 2.
        if ((loginFragment != null && loginFragment.isVisible())
                || (quitFragment != null && quitFragment.isVisible())
                || (bindPhoneFragment != null && bindPhoneFragment.isVisible())
                || (startSwitchFragment != null && startSwitchFragment.isVisible())
                || (bulletinFragment != null && bulletinFragment.isVisible())) {
            Log.e("loginCallback != null = " + (loginCallback != null && loginFragment.isVisible() ? true : false));
            if (loginCallback != null && loginFragment.isVisible()) {
                loginCallback.onFinished(2, null);
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
                LoginFragment.setIsShowSwitchingAccounts(false);
            }
            finish();
        } else if (autoLoginFragment != null && autoLoginFragment.isVisible() && !AutoLoginFragment.getIsClickSA()) {
            // back is ignored while the auto login screen is showing
        } else {
            // Reached for screens not listed above, and for the auto-login screen once account
            // switching was clicked; the default handling pops the fragment back stack.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoginUIShowed = false;
        // The start-switch callback gets 1 with an empty JSON only if setIsStartSwitch(true) was
        // called. The flag is cleared first, so it fires once per setting.
        if(startSwiCallback != null && isStartSwitch){
            isStartSwitch = false;
            startSwiCallback.onFinished(1, new JSONObject());
        }
    }

    @Override
    public void onBackPress() {
        // Entry point for fragments through IBackPress; it shares onBackPressed's handling.
        isLoginUIShowed = false;
        onBackPressed();
    }

    public static ICallback getLoginCallback() {
        return loginCallback;
    }


    @Override
    public void onShowFloatWidget() {
        UnionSDK.getInstance().onShowFloatWidget(this);
    }

    /**
     * Set from outside through setIsStartSwitch and consumed by onDestroy.
     */
    private static boolean isStartSwitch = false;

    public static void setIsStartSwitch(boolean isStartSwitch) {
        ActivityContainer.isStartSwitch = isStartSwitch;
    }

    /**
     * Cleared the first time a login screen is created.
     */
    private static boolean isFirstTimeShowed = true;

    private static boolean isLoginUIShowed = false;

    public static boolean isLoginUIShowed() {
        return isLoginUIShowed;
    }

    public static void setLoginUIStatus(boolean flag) {
        isLoginUIShowed = flag;
    }
}
