/*
 * Shows a window-sized screen where the signed-in user changes their password. onCreate sizes the
 * window by orientation, reads an optional "pass" extra, looks up the views and wires the buttons.
 * The send button checks the three fields and, only when every check passes, calls
 * unionChangePassword. That method converts both passwords with generatePassword and sends them
 * through UserAction.unionResetPassword. On result code 26 it stores the new password, gives it to
 * AccountActivity, and finishes with result 26 carrying it.
 */
package com.brivovex.sdk.union.ui.floatbutton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserAction;
import com.brivovex.sdk.union.account.UserInfo;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;
import com.brivovex.sdk.union.util.Validator;

import org.json.JSONObject;

public class ResetPassActivity extends Activity 
{

	private Button btn_back;
	private Button btn_send;
	private TextView tv_user_name;
	private EditText etx_old_pass, etx_new_pass;
	private EditText etx_new_pass_two;

	private Activity mActivity;
	private String oldPass = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// requestFeature must come before setContentView; calling it after the content is set
		// throws an AndroidRuntimeException.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(UIManager.getLayout(this, "yw_activity_account_reset_pass"));
		setRequestedOrientation(SdkInfo.getInstance().getOrientation());
		
		//适配大小
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams p = window.getAttributes();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// In portrait the window spans the full width (MATCH_PARENT) and two thirds of the
		// height; in other orientations it spans two thirds of the width and the full height.
		// Example: a 1080x1920 portrait screen gives a 1280 px tall window.
		if(SdkInfo.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
		{			
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = (int) (screenHeight / 1.5);
		}
		else
		{
			p.width = (int) (screenWidth / 1.5);
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
		}
		window.setAttributes(p);
		
		mActivity = this;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) 
		{
			oldPass = bundle.get("pass").toString();
		}
		initView();
		initData();
		initOnClick();
	}

	public void initView() 
	{
		tv_user_name = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_reset_pass_user_name"));
		btn_back = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_back"));
		btn_send = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_reset_pass_send"));
		
		etx_old_pass = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_reset_pass_old_pass"));
		etx_new_pass = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_reset_pass_new_pass"));
		etx_new_pass_two = findViewById(UIManager.getID(mActivity, "yw_float_btn_account_reset_pass_new_pass_two"));
	}

	public void initData() 
	{
		// Shows the display user name, while the reset request sends getRealUserName instead.
		tv_user_name.setText("您的账号：" + UserManager.getInstance().getUserInfo().getUserName());
	}

	public void initOnClick() 
	{
		btn_send.setOnClickListener(new NoDoubleClickListener() 
		{
			// The checks run in order and stop at the first failure, each with its own toast. Both
			// the old and new fields must be non-empty and 6 to 20 characters long. The new
			// password must differ from the old one, and the confirmation must equal it.
			// validateInput runs last. Example: old "abc123" with new and confirmation "abc1234"
			// pass the first four checks.
			@Override
			public void onNoDoubleClick(View v) 
			{
				//确认密码
				if(TextUtils.isEmpty(etx_old_pass.getText()) || TextUtils.isEmpty(etx_new_pass.getText()))
				{
					Toast.makeText(mActivity, "密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(etx_old_pass.getText().length() < 6 || etx_new_pass.getText().length() < 6 
						|| etx_old_pass.getText().length() > 20 || etx_new_pass.getText().length() > 20)
				{
					Toast.makeText(mActivity, "密码 长度 必须为6-20位", Toast.LENGTH_SHORT).show();
				} 
				else if(TextUtils.equals(etx_old_pass.getText(), etx_new_pass.getText()))
				{
					Toast.makeText(mActivity, "新密码和旧密码不能相同", Toast.LENGTH_SHORT).show();
				}
				else if(!TextUtils.equals(etx_new_pass.getText(), etx_new_pass_two.getText()))
				{
					Toast.makeText(mActivity, "输入的两次密码不一致", Toast.LENGTH_SHORT).show();
				}
				else if(etx_old_pass.getText().length() >= 6 && etx_new_pass.getText().length() >= 6 && validateInput())
				{
					// The plain text of both fields is passed here; the conversion happens inside
					// unionChangePassword.
					unionChangePassword(etx_old_pass.getText().toString(), etx_new_pass.getText().toString());
				}
			}
		});
		
		btn_back.setOnClickListener(new NoDoubleClickListener() 
		{
			@Override
			public void onNoDoubleClick(View v) 
			{
				finish();
			}
		});
	}

	/**
	 * The annotation exposes this method to scripts only when an instance is added to a WebView as
	 * a JavaScript interface. Here the send button also calls it directly.
	 */
	@JavascriptInterface
	public void unionChangePassword(String currentPassword, final String newPassword)
	{
		Log.i("unionChangePassword");
		final UserInfo userInfo = UserManager.getInstance().getUserInfo();
		Log.i("userInfo: " + userInfo);
	    // The request carries only the converted passwords. The plain newPassword is still kept
	    // for storeUserInfo and the result intent.
	    currentPassword = UserAction.getInstance().generatePassword(currentPassword);
		final String md5NewPassword = UserAction.getInstance().generatePassword(newPassword);
	    UserAction.getInstance().unionResetPassword(userInfo.getRealUserName(), currentPassword, md5NewPassword, new ICallback()
	    {
	      @Override
	      public void onFinished(int retCode, JSONObject data)
	      {
	    	Log.i("unionChangePassword, retCode: " + retCode + ", data: " + data);
	        // Only codes 26, 25, 240 and 170 are handled; any other code leaves the screen open
	        // with no message. Each toast shows the response's "msg" when present and otherwise
	        // its fallback text.
	        switch (retCode)
	        {
	          case 26:
	            Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码成功"), Toast.LENGTH_LONG).show();
	            //更新下本地store数据
	            final UserInfo userInfo = UserManager.getInstance().getUserInfo();
	            userInfo.setPassword(md5NewPassword);
	            // The user info holds the converted password, while storeUserInfo also receives
	            // the plain new password as its third argument.
	            UserManager.getInstance().storeUserInfo(UnionSDK.getInstance().getInitContext(), userInfo, newPassword);
	            AccountActivity.setNewPass(newPassword);
	            
	            Intent intent = new Intent();
				intent.putExtra("new", newPassword);
				// setResult must run before finish for the caller's onActivityResult to see code
				// 26 and the "new" extra.
				setResult(26, intent);
				
	            finish();
	            break;
	          case 25:
	            Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "修改密码失败"), Toast.LENGTH_LONG).show();
	            break;
	          case 240:
	        	Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "粗错鸟~"), Toast.LENGTH_LONG).show();
	        	break;
	          case 170:
	            //网络错误
	        	Toast.makeText(UnionSDK.getInstance().getInitContext(), data.optString("msg", "网络出错了啊.."), Toast.LENGTH_LONG).show();
	            break;
	        }
	      }
	    });
	}
	
	@SuppressLint("NewApi")
	private boolean validateInput() 
	{
		String oldPassword = etx_old_pass.getText().toString();
		String newPassword = etx_new_pass.getText().toString();
		
		// The trim check catches whitespace-only input such as six spaces, which passes the
		// non-empty and length checks in the click handler.
		if(oldPassword == null || oldPassword.trim().isEmpty() || newPassword == null || newPassword.trim().isEmpty()) 
		{
			Toast.makeText(mActivity, "密码不能为空~", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The old password is validated first, so an invalid old password returns before the new
		// one is checked.
		if(!Validator.validatePassword(oldPassword)) 
		{
			Toast.makeText(mActivity, "旧密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
			return false;
		}

		if(!Validator.validatePassword(newPassword)) 
		{
			Toast.makeText(mActivity, "新密码有误或包含非法字符~", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
}
