/*
 * Drops repeated clicks: onNoDoubleClick runs only when more than 2000 ms have passed since the
 * last accepted click on this same listener instance.
 */
package com.brivovex.sdk.union.ui;

import android.view.View;

import java.util.Calendar;

/**
 * to handle double click
 * */

public abstract class NoDoubleClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY_TIME = 2000;
	private long lastClickTime = 0;
	
	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Since lastClickTime starts at 0, the first click passes; with clicks at t and t+1500 ms
		// the second is dropped, and one at t+2001 ms passes.
		if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}
	
	public abstract void onNoDoubleClick(View v);
}
