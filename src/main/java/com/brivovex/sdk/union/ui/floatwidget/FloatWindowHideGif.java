/*
 * Builds in code a dark dialog body with a caption, an image area that cycles through four
 * drawables, and Cancel/Hide buttons, then shows it in an AlertDialog. showDialog sets the static
 * isStart flag and starts a 700 ms self-reposting loop that swaps frames until closeDialog clears
 * the flag and resets the frame index. Cancel, Hide and the back key each close the dialog and
 * call hideFloatWindow on FloatWindowSmallView's instance, passing true only from Hide.
 */
package com.brivovex.sdk.union.ui.floatwidget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovex.sdk.union.ui.NoDoubleClickListener;
import com.brivovex.sdk.union.ui.res.UIManager;

public class FloatWindowHideGif extends LinearLayout{

	private Context mContext;	
	private LinearLayout view;
	private AlertDialog dialog;
	private ImageView iv_gif;	
	/**
	 * Static, so it is shared by every instance; the animation loop stops on its next tick once it
	 * is false.
	 */
	public static boolean isStart;
	/**
	 * Index of the next frame, kept within 0–3.
	 */
	private int number=0;
	/**
	 * Frame order is 03, 02, 03, 01, so frame 03 appears twice per cycle.
	 */
	private int[] image_item; 

	
	 public FloatWindowHideGif(Context context) {  
	        super(context);  
	        this.mContext=context;
	        // The layout is its own dialog content; image_item must be filled before initView so
	        // that frames exist when playback starts.
	        view=this;
	        
			image_item = new int[] {
			        UIManager.getDrawable(mContext, "yw_float_hide_gif_03"),
							UIManager.getDrawable(mContext, "yw_float_hide_gif_02"),
							UIManager.getDrawable(mContext, "yw_float_hide_gif_03"),
							UIManager.getDrawable(mContext, "yw_float_hide_gif_01")
			};
	         
	        initView();  
	 }  
	
	
	public void initView(){

        // Sizes are given in dp and converted; 250 dp at density 2.0 becomes 500 px.
        LayoutParams layoutParams = new LayoutParams(dip2px(mContext, 250),dip2px(mContext, 50));
        LinearLayout titleLayout=new LinearLayout(mContext);
        titleLayout.setLayoutParams(layoutParams);
        
        layoutParams = new LayoutParams(dip2px(mContext, 40),dip2px(mContext, 40));
        layoutParams.rightMargin = dip2px(mContext, 10);
        ImageView imgView = new ImageView(mContext);
        imgView.setImageResource(UIManager.getDrawable(mContext, "yw_title_floatwindow"));
        imgView.setLayoutParams(layoutParams);
	           
	    TextView textView = new TextView(mContext);
	    textView.setTextColor(Color.parseColor("#FFFFFF"));
	    textView.setText("翻一翻可以显示/隐藏哦!");
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
	    titleLayout.setGravity(Gravity.CENTER);
	    titleLayout.addView(textView);
         
	                
        layoutParams =new LayoutParams(dip2px(mContext, 250),dip2px(mContext, 125));
        iv_gif = new ImageView(mContext);
        iv_gif.setImageResource(UIManager.getDrawable(mContext, "yw_float_hide_gif_01"));
		this.iv_gif.setLayoutParams(layoutParams);

		//-----------------------   底部按钮
        layoutParams = new LayoutParams(dip2px(mContext,250),dip2px(mContext, 50));
		// Each button has weight 1 against a weight sum of 2, so the two buttons split the row
		// evenly.
		LayoutParams layoutParamsLL = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);

        LinearLayout buttonLayout = new LinearLayout(mContext);
        buttonLayout.setWeightSum(2);

        Button cancelButton = new Button(mContext);
        Button hideButton = new Button(mContext);
        cancelButton.setText("取消");
        hideButton.setText("隐藏");

        cancelButton.setLayoutParams(layoutParamsLL);
        hideButton.setLayoutParams(layoutParamsLL);
		
		
        buttonLayout.setLayoutParams(layoutParams);
        buttonLayout.addView(cancelButton);
        buttonLayout.addView(hideButton);
         		
        // 50 + 125 + 50 dp for the caption, image and button rows add up to this 225 dp height.
        layoutParams = new LayoutParams(dip2px(mContext, 250),dip2px(mContext, 225));
        view.setLayoutParams(layoutParams);
        view.setGravity(Gravity.CENTER);
        view.setOrientation(VERTICAL);
        view.addView(titleLayout);
        view.addView(iv_gif);
        view.addView(buttonLayout);
        view.setBackgroundColor(Color.parseColor("#424242"));
      
	       
        cancelButton.setOnClickListener(new NoDoubleClickListener() {
            
           	@Override
			public void onNoDoubleClick(View v) {
           	     closeDialog();					
                 FloatWindowSmallView.getInstance().hideFloatWindow(false);        
			}
        });
        
        hideButton.setOnClickListener(new NoDoubleClickListener() {
            
			@Override
			public void onNoDoubleClick(View v) {
						closeDialog();					
                		FloatWindowSmallView.getInstance().hideFloatWindow(true);
			}
        });
				
	}
	
	  
	
	
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			
			// Acts only on the first back press and not on auto-repeats; returning true consumes
			// the key so the dialog is not also cancelled by default.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {					
				    closeDialog();					
	                FloatWindowSmallView.getInstance().hideFloatWindow(false);					
					return true;
			}
			return false;
		}
	};
	
	
	
    @SuppressLint("NewApi")  
    public void showDialog() {
    	// A new dialog is built on each call, with this layout as its body.
    	dialog=new AlertDialog.Builder(mContext).setView(view).create();
    	dialog.setOnKeyListener(keylistener);
    	// Outside touches do not close the dialog, so only the buttons or the back key dismiss it.
    	dialog.setCanceledOnTouchOutside(false);    	
    	dialog.show();
    	
    	// The width is set after show() and overrides the default dialog width with 300 dp.
    	dialog.getWindow().setLayout(dip2px(mContext, 300),WindowManager.LayoutParams.WRAP_CONTENT);
		
    	isStart=true;
		
	    startPlay();
    }  
    
    
   
    public void closeDialog() {  
        // State is reset only when a visible dialog is dismissed.
        if (dialog != null && dialog.isShowing()) {  
        	 dialog.dismiss();
        	 isStart=false;
        	 number=0;
        }  
  
    }  
    
    
    public void startPlay(){
    	
    	if(isStart){
	    	 // Each run shows one frame and calls startPlay again, which posts a new run only
	    	 // while isStart is true; the first swap happens 700 ms after the dialog opens.
	    	 new Handler().postDelayed(new Runnable() {
	                public void run() {
	                	iv_gif.setImageResource(image_item[number]);
	                	number++;
	                	// Indices 0, 1, 2, 3 show 03, 02, 03, 01, and then the index wraps back to
	                	// 0.
	                	if(number>=4){
	                		number=0;
	                	}
	                	startPlay();
	                }
	            }, 700);
    	}
    }
    
    
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 1.5 is 75.5,
        // which becomes 75.
        return (int) (dpValue * scale + 0.5f);
    }
}
