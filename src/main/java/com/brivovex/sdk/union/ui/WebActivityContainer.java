/*
 * Hosts SDK screens, chiefly the web login page, in a dialog-sized window whose size comes from
 * the screen size and the configured orientation. Callers start it through invokeAction, which
 * puts a type code in the intent; onCreate reads the type and passes the matching fragment id to
 * onFragmentChange, which builds and commits the fragment. The login callback, the fragment
 * references and the isLoginUIShowed flag are static, so they are shared by every instance and
 * outlive a single activity. That flag blocks a second login launch until a back press, onDestroy
 * or setLoginUIStatus clears it. Lifecycle calls and activity results are forwarded to
 * ThirdPartySDKImpl, and file-chooser results go to any pending upload callbacks.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.yuewan.initsdk.sdk.ThirdPartySDKImpl;
import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.jsbrdige.JsWebviewBase;
import com.brivovex.sdk.union.ui.iapi.IBackPress;
import com.brivovex.sdk.union.ui.iapi.IFragmentChange;
import com.brivovex.sdk.union.ui.iapi.IShowFloatWidget;
import com.brivovex.sdk.union.ui.res.UIManager;

/**
 * 承载网页登录界面的activity
 * */
public class WebActivityContainer extends Activity implements IFragmentChange, IBackPress, IShowFloatWidget{
	/**
	 * Static fragment references let onBackPressed check which screen is visible; each keeps the
	 * last assigned fragment across activity instances.
	 */
	private static FragmentTransaction fragmentTransaction;
	private static FragmentManager fragmentManager;
	private static WebLoginFragment loginFragment;
	private static AutoLoginFragment autoLoginFragment;
	private static QuitFragment quitFragment;
	private static ForgetPwdFragment forgetFragment;
	private static SignUpFragment sigupFragment;
	private static BindPhoneFragment bindPhoneFragment;
	private static BulletinFragment bulletinFragment;
    private static SignUpPromptFragment screenShotsFragment;
	private static StartSwitchFragment startSwitchFragment;
	private static boolean isFirstTimeShowed = true;
	/**
	 * While true, invokeAction ignores further type 33 launches; cleared by back presses,
	 * onDestroy and setLoginUIStatus(false).
	 */
	private static boolean isLoginUIShowed = false;
	/**
	 * Window size in pixels computed in onCreate and handed to the login fragment through
	 * setHAndW.
	 */
	private int height;
	private int width;
	
	private Activity mActivity;
	
	private final static String ACTION_PARAMS = "ACTION_PARAMS";
	
	/**
	 * Holds the callback from the latest accepted type 33 invokeAction; WebLoginFragment reads it
	 * back, and a back press on the login page fires it with code 2.
	 */
	private static ICallback loginCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window w=getWindow();
        w.setGravity(Gravity.CENTER);
        // Window features must be requested before setContentView, otherwise the platform throws.
        w.requestFeature(Window.FEATURE_NO_TITLE); 
		
		// The layout is found by resource name at runtime, so that name must exist in the packaged
		// resources or inflation fails.
		setContentView(getResources().getIdentifier("iyw_activity_web_container", "layout", getPackageName()));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		mActivity = this;
		
		Window window = this.getWindow();
		// Removing the decor padding lets the content fill the width and height set just below.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		
		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		int mScreenWidth = d.getWidth();
		int mScreenHeight = d.getHeight();
		// Portrait uses 1/2.5 of the height and 1/1.3 of the width; any other orientation uses
		// 1/1.3 and 1/1.8. Example: a 1080x1920 portrait screen gives 1920/2.5 = 768 high and
		// 1080/1.3 = 830 wide after the int cast; a 1920x1080 landscape screen gives 830 high and
		// 1066 wide.
		if (SdkInfo.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			height = lp.height = (int) (mScreenHeight / 2.5);
			width = lp.width = (int) (mScreenWidth / 1.3);
		}else{
			height = lp.height = (int) (mScreenHeight / 1.3);
			width = lp.width = (int) (mScreenWidth / 1.8);
		}
		
		window.setAttributes(lp);
		
		Bundle extras = this.getIntent().getExtras();
		// With no extras the window is sized but no fragment is added.
		if (extras == null) {
			return;
		}
		
		// 48 is the fallback when TYPE is absent; no case matches it, so nothing is shown.
		int type = extras.getInt("TYPE", 48);
		
		switch (type) {
		case 33:{
			if(isFirstTimeShowed){
				isFirstTimeShowed = false;
			}
			// The stored user info becomes the login fragment's extras. isLoginUIShowed is set
			// only after the transaction has been committed.
			onFragmentChange(FragmentID.LOGIN_FRAGMENT, getLoginExtra());
			isLoginUIShowed = true;
			break;
		}
		case 35:{
			onFragmentChange(FragmentID.QUIT_FRAGMENT, null);
			break;
		}
		case 38:{
			onFragmentChange(FragmentID.BIND_PHONE_FRAGMENT, null);
			break;
		}
		case 39:{
			onFragmentChange(FragmentID.SCREEN_SHOTS_FRAGMENT, null);
			break;
		}
		case 40:{
			onFragmentChange(FragmentID.BULLETIN_FRAGMENT, null);
			break;
		}
		case 41:{
			onFragmentChange(FragmentID.START_SWI_FRAGMENT, null);
			break;
		}

		default:
			break;
		}
		
	}
	
    /**
     * 取出登陆界面所需要的数据
     * */
    private Bundle getLoginExtra() {
        return UserManager.getInstance().getStoredUSerInfo(this);
    }
	
	/**
	 * 提供一个接口，用于弹出不同种类的Activity
	 * @param activity 启动他的Activity
	 * @param actionType 需要弹出的Activity类型
	 * @param extra 数据
	 */
	public static void invokeAction(Activity activity, int actionType, Bundle extra, ICallback callback) {
	    // Only type 33 is deduplicated. While the login UI is showing, the call returns without
	    // starting anything and the new callback is dropped. Otherwise the callback is stored so
	    // the fragment can pick it up.
	    if(actionType == 33) {
            if(isLoginUIShowed) {//防止登录在多次显示
                return;
            } else {
                loginCallback = callback;
            }
        }
		// Every accepted call starts a new activity instance; onCreate reads the action type from
		// the TYPE extra.
		Intent i = new Intent();
		i.setClass(activity, WebActivityContainer.class);
		i.putExtra("TYPE", actionType);
		i.putExtra(ACTION_PARAMS, extra);
		activity.startActivity(i);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onFragmentChange(int actionType, Bundle extra) {
		// Each call uses a fresh transaction; the new fragment replaces whatever is in the main
		// frame and is pushed on the back stack.
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (actionType) {
			case FragmentID.LOGIN_FRAGMENT:{
				Log.d("change to LoginFragment");
				WebLoginFragment fragment = new WebLoginFragment();
				loginFragment = fragment;
				fragment.setHAndW(height, width);
				// The callback and extras go through static setters before the fragment attaches;
				// the fragment's onCreateView reads them back.
				WebLoginFragment.setCallback(loginCallback);
				if(extra == null) {
					// A null extra is replaced with an empty bundle so that the login URL can
					// always be added.
					extra = new Bundle();
				}
				extra.putString(WebLoginFragment.PARAM_URL, COMMON_URL.LOGIN_WEB);
				WebLoginFragment.setExtra(extra);
				fragmentTransaction.replace(UIManager.getID(this, "jh_container_layout_main_frame"), fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				
				
				break;	
			}
		}
		
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Events outside the decor bounds are consumed here and never reach super, so the default
	    // outside-touch handling does not see them; a point at exactly 0 on either axis counts as
	    // outside.
	    int decorWidth = getWindow().getDecorView().getWidth();
	    int decorHeight = getWindow().getDecorView().getHeight();
	    int x = (int) event.getX();
	    int y = (int) event.getY();
	    if(x > 0 && y > 0 && x < decorWidth && y < decorHeight){
	        return super.onTouchEvent(event);
	    }
	    
	    return true;
	}
	@SuppressLint("NewApi")
    @Override
	public void onBackPressed() {
		/**
        * 1.登录时主动取消登录回调
        * 2.登录界面按下返回键时，直接退出主界面
        * 3.其他界面按下返回键时返回上一个
        */
        Log.e("WebActivityContainer onBackPressed.......................");
        // Cleared first so that invokeAction can show login again after any back press.
        isLoginUIShowed = false;
        Log.e("loginFragment != null && loginFragment.isVisible() = "+(loginFragment != null && loginFragment.isVisible()));
        Log.e("quitFragment != null && quitFragment.isVisible() = "+(quitFragment != null && quitFragment.isVisible()));
        Log.e("bindPhoneFragment != null && bindPhoneFragment.isVisible() = "+(bindPhoneFragment != null && bindPhoneFragment.isVisible()));
        // The login, quit, bind-phone and start-switch screens have no earlier page, so back
        // finishes the whole activity.
        if((loginFragment != null && loginFragment.isVisible())||(quitFragment != null && quitFragment.isVisible())
                ||(bindPhoneFragment != null && bindPhoneFragment.isVisible())||(startSwitchFragment != null && startSwitchFragment.isVisible())) {
            Log.e("loginCallback != null = " + (loginCallback != null && loginFragment.isVisible()));
            // When the login page is the visible one, the caller is told with code 2 that login
            // was cancelled, and the switching-accounts flag is reset before finishing.
            if(loginCallback != null && loginFragment.isVisible()) {
                loginCallback.onFinished(2, null);
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
				LoginFragment.setIsShowSwitchingAccounts(false);
            }
            finish();
		} else if (autoLoginFragment != null && autoLoginFragment.isVisible() && !AutoLoginFragment.getIsClickSA()) {
			return;
        } else {
            super.onBackPressed();
        }
	}
	
	@Override
	public void onBackPress() {
		// Lets a fragment route a back request through the same logic as the hardware key.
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
	 * 判断登录界面的状态是否显示
	 * @return true 显示了登录界面
	 */
	public static boolean isLoginUIShowed() {
		return isLoginUIShowed;
	}
	
	public static void setLoginUIStatus(boolean flag) {
		isLoginUIShowed = flag;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset here so that login can be launched again even if the activity ended without a back
        // press.
        isLoginUIShowed = false;
        ThirdPartySDKImpl.getInstance().onDestroy(this);
    }
	@Override
    protected void onPause() {
        super.onPause();
        ThirdPartySDKImpl.getInstance().onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        ThirdPartySDKImpl.getInstance().onResume(this);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPartySDKImpl.getInstance().onNewIntent(mActivity, intent);
    }
    @Override
    protected void onStop() {
        super.onStop();
        ThirdPartySDKImpl.getInstance().onStop(this);
    }
	@Override
    protected void onRestart() {
        super.onRestart();
        ThirdPartySDKImpl.getInstance().onRestart(this);

    }

    /****
     * 以下为处理ActivityResult的逻辑
     *
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending web file-chooser callbacks. The array form takes several URIs and the single form
     * takes one. Each is set to null after delivery so that a result is sent only once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        // Ignores other request codes, and returns early when no array callback is waiting.
        if (requestCode != JsWebviewBase.FILE_CHOOSER_REQUEST
                || uploadMessageAboveL == null)
            return;
        // results stays null on a cancel or a missing intent, which tells the page that no file
        // was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = null;
                // Multi-select results arrive as clip data, which is read only on API 16 and
                // above.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string overrides the clip data list: if both are present, only the single
                // data URI is delivered.
                if (dataString != null)
                    results = new Uri[] { Uri.parse(dataString) };
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is passed to ThirdPartySDKImpl first, whatever its request code.
        ThirdPartySDKImpl.getInstance().onActivityResult(mActivity, requestCode, resultCode, intent);
        if (requestCode == JsWebviewBase.FILE_CHOOSER_REQUEST){
            if (null == uploadMessage
                    && null == uploadMessageAboveL)
                return;
            // The single-URI result is null unless the result is OK and an intent came back; only
            // the single-callback branch uses it.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            // The array callback takes priority, and onActivityResultAboveL repeats its own
            // request-code and null checks.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }

    }
}
