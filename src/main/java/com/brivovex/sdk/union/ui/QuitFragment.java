/*
 * Shows the exit screen. Continue only finishes the hosting activity. Quit closes the float
 * widget, finishes the activity and reports code 27 through the inherited callback. Tapping the ad
 * image opens webUrl with an ACTION_VIEW intent. imageUrl is static and set through setImageUrl,
 * and it is read only when the view is created: if it is non-empty both the prompt text and the
 * image are hidden, otherwise only the text shows.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovex.sdk.union.UnionSDK;

import org.json.JSONObject;

public class QuitFragment extends BaseFragment {

	private TextView tv_Quit_Text;
	private ImageView iv_AD_Image;
	/**
	 * These static fields are shared by every instance, so the most recently created view's
	 * buttons are what the click handler compares ids against.
	 */
	private static Button btnContinuGame;
	private static Button btnQuitGame;
	private static String webUrl;
	private static String imageUrl;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(getResources().getIdentifier(
				"iyw_fragment_quit", "layout",activity.getPackageName()),
				container, false);

		btnContinuGame = view.findViewById(getResources().getIdentifier("jh_quit_btn_continue",
				"id", activity.getPackageName()));
		btnQuitGame = view.findViewById(getResources().getIdentifier("jh_quit_btn_quit", 
				"id", activity.getPackageName()));
		tv_Quit_Text = view.findViewById(getResources().getIdentifier("yw_quit_prompt_text", 
				"id", activity.getPackageName()));
		iv_AD_Image = view.findViewById(getResources().getIdentifier("yw_quit_ad_image", 
				"id", activity.getPackageName()));

		btnContinuGame.setOnClickListener(noDoubleClickListener);
		btnQuitGame.setOnClickListener(noDoubleClickListener);
		iv_AD_Image.setOnClickListener(noDoubleClickListener);

		// Both branches hide the image, and the choice here only decides whether the prompt text
		// shows.
		if (!TextUtils.isEmpty(imageUrl)) {
			tv_Quit_Text.setVisibility(View.GONE);
			iv_AD_Image.setVisibility(View.GONE);
		}
		else {
			tv_Quit_Text.setVisibility(View.VISIBLE);
			iv_AD_Image.setVisibility(View.GONE);
		}

		return view;
	}

	private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(){

		@Override
		public void onNoDoubleClick(View v) {

			int clickId = v.getId();
			// Clicks are told apart by view id; any other id does nothing.
			if (clickId == btnContinuGame.getId()) {
				activity.finish();
			}
			else if (clickId == btnQuitGame.getId()) {
				// The float widget is closed before the activity finishes and the callback fires.
				UnionSDK.getInstance().onCloseFloatWidget();
				activity.finish();
				// report the quit choice back to the caller
				callback.onFinished(27, new JSONObject());
			}
			else if (clickId == iv_AD_Image.getId()) {
				Uri uri = Uri.parse(webUrl);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        activity.startActivity(intent);
			}
		}
	};

	/**
	 * Stores the URL statically, so it affects only views created after this call.
	 */
	public static void setImageUrl(String imgUrl) {
	    imageUrl = imgUrl;
	}
}
