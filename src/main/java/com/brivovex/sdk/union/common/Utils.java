/*
 * Shows centred short toasts through one shared Toast built on the application context, and can
 * end the app by killing its own process.
 */
package com.brivovex.sdk.union.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Utils {
	public static Toast mToast;

	public static void show(Context mContext, String text) {
		// Reusing one Toast means a new call replaces the text shown instead of queuing another
		// toast.
		if (mToast == null) {
			mToast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}	
	
	/**
	 * 功能描述:杀进程退出应用<br>
	 */
	public static void closeApp() {
		int pid = android.os.Process.myPid();
		if (pid != 0) {
			android.os.Process.killProcess(pid);
		}
	}
}
