/*
 * Contract for a host that loads script by URL, handles URL messages, reacts to payment
 * completion, and holds single-Uri and Uri-array ValueCallbacks.
 */
package com.brivovex.sdk.union.ui.iapi;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

public interface ILogin {
	
	public void loadJs(String url);
	 
	public void payFinish();
	
	public void handleMessage(String url);
	
	public void setUploadMessageAboveL(ValueCallback<Uri[]> uploadMessageAboveL);
	
	public void setUploadMessage(ValueCallback<Uri> uploadMessage);
	
	public ValueCallback<Uri[]> getUploadMessageAboveL();
	
	public ValueCallback<Uri> getUploadMessage();
	
	
}
