/*
 * Shows a two-button screen that either resumes the game or starts an account switch, and closes
 * the hosting activity either way. onCreateView inflates the layout by resource name and wires
 * both buttons to one click listener. The listener tells the buttons apart by view id. The switch
 * path hides the floating widget, clears the stored user's access token and sets the switch flag
 * on ActivityContainer before finishing.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivovex.sdk.union.UnionSDK;
import com.brivovex.sdk.union.account.UserManager;

public class StartSwitchFragment extends BaseFragment{

	private static Button btnStartSwitch;
	private static Button btnContinuGame;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				getResources().getIdentifier("iyw_fragment_start_switch", "layout", activity.getPackageName()),
				container, false);
		
		btnContinuGame = view.findViewById(getResources()
				.getIdentifier("jh_start_switch_btn_continue", "id", activity.getPackageName()));
		btnStartSwitch = view.findViewById(getResources()
				.getIdentifier("jh_start_switch_btn_switch", "id", activity.getPackageName()));
		
		btnContinuGame.setOnClickListener(noDoubleClickListener);
		btnStartSwitch.setOnClickListener(noDoubleClickListener);

		
		return view;
	}
	
	/**
	 * Ids are compared against the static button fields assigned in onCreateView, so clicks depend
	 * on that view having been created.
	 */
	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			int id = v.getId();
			if (id == btnContinuGame.getId()) {
				ActivityContainer.setIsStartSwitch(false);
				activity.finish();
			} else if (id == btnStartSwitch.getId()) {
				UnionSDK. getInstance().onCloseFloatWidget();
				if( UserManager.getInstance().getUserInfo() != null){
    				UserManager.getInstance().getUserInfo().setAccessToken(null);
    			}
				ActivityContainer.setIsStartSwitch(true);
				activity.finish();
			}
		}
	};
}
