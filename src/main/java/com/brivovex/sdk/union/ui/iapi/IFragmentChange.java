package com.brivovex.sdk.union.ui.iapi;

import android.os.Bundle;

/**
 * Lets a fragment ask its container to show another screen.
 */
public interface IFragmentChange {

	/**
	 * actionType chooses the screen, and extra carries what that screen needs.
	 */
	void onFragmentChange(int actionType, Bundle extra);
}
