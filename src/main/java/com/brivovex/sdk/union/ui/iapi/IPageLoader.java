package com.brivovex.sdk.union.ui.iapi;

/**
 * Page loading of a WebViewBase, for its host.
 */
public interface IPageLoader {

	/**
	 * Called each time the web view finishes loading a page.
	 */
	void onPageFinished();

	/**
	 * newProgress is the value the WebChromeClient reports, from 0 to 100.
	 */
	void onProgressChanged(int newProgress);
}
