package com.brivovex.sdk.union.ui.iapi;

/**
 * Shows the float widget after a login.
 */
public interface IShowFloatWidget {

	/**
	 * The implementer shows the float widget once a login has succeeded.
	 */
	void onShowFloatWidget();
}
