/*
 * Binds a phone number to the logged-in account in two server calls through UserAction, both
 * answered by ICallback. Get-code sends the number with TYPE_BIND for an SMS code. Bind sends the
 * user name, number and code, and closes the screen on retCode 32. Every click except back first
 * needs a valid number.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.util.Validator;

import org.json.JSONObject;

/**
 * Binds a phone number to the current account: an SMS code is asked for the number, then the
 * number and the code go to the server.
 */
public class BindPhoneActivity extends Activity
{
	private EditText etx_tel, etx_code;
	private Button btn_back, btn_get_code, btn_ok;

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(UIManager.getLayout(this, "yw_activity_account_bind_phone"));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		mActivity = this;

		etx_tel = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_bind_phone_number"));
		etx_code = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_bind_phone_code"));
		btn_back = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_back"));
		btn_get_code = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_bind_phone_get_code"));
		btn_ok = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_bind_phone_send"));

		btn_back.setOnClickListener(noDoubleClickListener);
		btn_get_code.setOnClickListener(noDoubleClickListener);
		btn_ok.setOnClickListener(noDoubleClickListener);
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onNoDoubleClick(View v)
		{
			int id = v.getId();
			// The number is read and trimmed on every click, back included, before the id is
			// dispatched.
			String tel = etx_tel.getText().toString().trim();
			if (id == btn_back.getId())
			{
				finish();
			}
			else if (!Validator.validatePhoneNum(tel))
			{
				// Validation comes after the back test but before the other ids, so back always
				// works while get-code and bind both refuse a bad number.
				Toast.makeText(mActivity, "手机号码是11位数字", Toast.LENGTH_SHORT).show();
			}
			else if (id == btn_get_code.getId())
			{
				// The request is asynchronous; the result only arrives in onFinished, which shows
				// a toast and changes no state.
				UserAction.getInstance().requestSMSCode(tel, UserAction.PARAMS.TYPE_BIND, new ICallback()
				{
					@Override
					public void onFinished(int retCode, JSONObject data)
					{
						Log.i("BindPhoneActivity requestSMSCode retCode: " + retCode + ", data: " + data);
						// 22 is the only code shown as sent; any other shows the server's msg.
						if (retCode == 22)
						{
							Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
						}
						else
						{
							// optString returns the fallback text when data has no "msg" key.
							Toast.makeText(mActivity, data.optString("msg", "没有拿到验证码"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			else if (id == btn_ok.getId())
			{
				// The code is checked locally first; a bad code returns with a toast and no
				// request is made.
				String code = etx_code.getText().toString().trim();
				if (!Validator.validateSMSCode(code))
				{
					Toast.makeText(mActivity, "验证码不对啊~", Toast.LENGTH_SHORT).show();
					return;
				}
				// The account bound is the one UserManager holds at the moment of the click.
				String userName = UserManager.getInstance().getUserInfo().getUserName();
				UserAction.getInstance().bindTel(userName, tel, code, new ICallback()
				{
					@Override
					public void onFinished(int retCode, JSONObject data)
					{
						Log.i("BindPhoneActivity bindTel retCode: " + retCode + ", data: " + data);
						// bindTel always puts "msg", empty when the server gave none
						String msg = data.optString("msg");
						// A non-empty server msg always wins; only an empty one falls back by
						// code, e.g. retCode 32 with msg "" shows the success text.
						Toast.makeText(mActivity, !msg.isEmpty() ? msg : retCode == 32 ? "绑定成功" : "绑定失败", Toast.LENGTH_SHORT).show();
						// Only 32 closes the screen; on any other code the user stays and can
						// retry.
						if (retCode == 32)
						{
							finish();
						}
					}
				});
			}
		}
	};
}
