package com.brivovex.sdk.union.ui.iapi;

/**
 * The container's back key, for its fragments.
 */
public interface IBackPress {

	/**
	 * Called when the container gets the back key.
	 */
	void onBackPress();
}
