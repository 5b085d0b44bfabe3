/*
 * Builds the bottom drop zone that tells the user to drag an item there to hide it. A bar as wide
 * as the screen holds a 130x80dp vertical box with an icon above a label. The constructor builds
 * and measures that box at once, so its size can be read before layout. The getters give the box's
 * screen X and the screen height as Y, and updateView switches the highlight on or off.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovex.sdk.union.ui.res.UIManager;

public class FloatWindowHidePrompt extends LinearLayout {
	private static Context mContext;

	/**
	 * This field and imageView are static, so each new instance replaces them and updateView on
	 * any instance changes the views built last.
	 */
	private static TextView textView;
	private static ImageView imageView;
	private LinearLayout layout;
	private int[] location;
	private static boolean touch;
	private Vibrator vibrator;

	public FloatWindowHidePrompt(Context ctx) {
		super(ctx);
		mContext = ctx;
		location = new int[2];
		initView();
	}
	
	@SuppressLint("NewApi")
	public void initView() {
		/*
		 * 最外层线性布局，宽度为屏幕宽度，方便定位(gravity)
		 */
		LayoutParams outerParams = new LayoutParams(ScreenUtils.getScreenWidth(mContext), LayoutParams.WRAP_CONTENT);
		LinearLayout linearlayout = new LinearLayout(mContext);
		linearlayout.setBackgroundResource(UIManager.getDrawable(mContext, "yw_float_hide_prompt_bg")); //设置背景
		linearlayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);	//设置在底部
		linearlayout.setLayoutParams(outerParams);
		/*
		 * 线性子布局
		 */
		LayoutParams innerParams = new LayoutParams(dip2px(mContext, 130f), dip2px(mContext, 80f));
		layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(innerParams);
		layout.setGravity(Gravity.CENTER);

		/*
		 * 文字和图片控件
		 */
		LayoutParams textlayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams imagelayout = new LayoutParams(dip2px(mContext, 50f), dip2px(mContext, 50f));
		imageView = new ImageView(mContext);
		imageView.setImageResource(UIManager.getDrawable(mContext, "yw_float_hide_prompt_01"));
		imageView.setLayoutParams(imagelayout);
		
		textView = new TextView(mContext);
		textView.setText("拖到此处隐藏");
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textlayout);
        
        layout.addView(imageView);
        layout.addView(textView);
        linearlayout.addView(layout);
		addView(linearlayout);
		
		 // Measuring with UNSPECIFIED specs gives the box its natural size right away, so
		 // getViewWidth and getViewHeight work before the view is laid out.
		 int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		 int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		 layout.measure(widthSpec, heightSpec);
		 
		 vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}


	public int getViewWidth() {
		return layout.getMeasuredWidth();
	}

	public int getViewHeight() {
		return layout.getMeasuredHeight();
	}
	

	@SuppressLint("NewApi")
	public float getViewX() {
		// Fills the two-element array made in the constructor; index 0 is the X on screen.
		layout.getLocationOnScreen(location);
		return location[0];
	}

	@SuppressLint("NewApi")
	public float getViewY() {
		// Gives the screen's bottom edge, not the top of the box.
		return ScreenUtils.getScreenHeight(mContext);
	}

	public void updateView(boolean isNear) {
		// Not near shows white text and the first icon; near shows orange text and the second
		// icon.
		if (isNear == false) {
			textView.setTextColor(Color.parseColor("#FFFFFF"));
			imageView.setImageResource(UIManager.getDrawable(mContext, "yw_float_hide_prompt_01"));
		} else {
			textView.setTextColor(Color.parseColor("#FD8700"));
			imageView.setImageResource(UIManager.getDrawable(mContext, "yw_float_hide_prompt_02"));
		}
	}
	
    public int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds to the nearest pixel: 50dp at density 2.75 is
        // 137.5, plus 0.5 gives 138.
        return (int) (dpValue * scale + 0.5f);  
    }
}
