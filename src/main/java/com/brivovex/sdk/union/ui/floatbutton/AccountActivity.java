/*
 * Shows the logged-in account's name with back, reset-password and bind-phone buttons, each
 * handled by one click listener. The static newPass is shared by every instance. setNewPass
 * replaces it, onCreate fills it from the stored account only while it is empty, and the reset
 * button passes it to ResetPassActivity as the "pass" extra.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;

/**
 * The float menu's account screen: the current account, with the password change and the phone
 * binding screens.
 */
public class AccountActivity extends Activity
{
	/** the account's plain password, kept up to date by the password changes */
	private static String newPass;

	private TextView tv_user_name;
	private Button btn_back, btn_reset_pass, btn_bind_phone;

	private Activity mActivity;

	/**
	 * Being static, the value outlives this activity, so the next reset-password screen gets it
	 * even if this screen is recreated.
	 */
	public static void setNewPass(String pass)
	{
		newPass = pass;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView; the framework throws if content is
		// already added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(UIManager.getLayout(this, "yw_activity_account"));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		mActivity = this;

		// Ids are looked up by resource name through UIManager, so the layout must define all
		// four, or findViewById gives null here.
		tv_user_name = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_user_name"));
		btn_back = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_back"));
		btn_reset_pass = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_reset_pass"));
		btn_bind_phone = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_item_bindPhone"));

		tv_user_name.setText("您的账号：" + UserManager.getInstance().getUserInfo().getUserName());
		// A value set through setNewPass wins over storage; when nothing is stored newPass becomes
		// "", so the next onCreate looks again.
		if (TextUtils.isEmpty(newPass))
		{
			// the plain password stored with the newest account
			Bundle stored = UserManager.getInstance().getStoredUSerInfo(this);
			newPass = stored == null ? "" : stored.getString("normalPass");
		}

		btn_back.setOnClickListener(noDoubleClickListener);
		btn_reset_pass.setOnClickListener(noDoubleClickListener);
		btn_bind_phone.setOnClickListener(noDoubleClickListener);
	}

	/**
	 * One listener serves all three buttons by comparing the clicked view's id with each button's
	 * id.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			int id = v.getId();
			if (id == btn_back.getId())
			{
				finish();
			}
			else if (id == btn_reset_pass.getId())
			{
				Intent intent = new Intent(mActivity, ResetPassActivity.class);
				// Sends newPass as it is at click time, which is null when the stored bundle has
				// no "normalPass" key.
				intent.putExtra("pass", newPass);
				startActivity(intent);
			}
			else if (id == btn_bind_phone.getId())
			{
				startActivity(new Intent(mActivity, BindPhoneActivity.class));
			}
		}
	};
}
