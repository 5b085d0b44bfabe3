package com.brivovex.sdk.union.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.ui.iapi.IBackPress;
import com.brivovex.sdk.union.ui.iapi.IFragmentChange;

/**
 * Base of the SDK's screens. The hosting container (ActivityContainer or WebActivityContainer)
 * sets the callback and the extra before each screen is shown; both are static, so they are shared
 * by every screen and the last setCallback / setExtra wins.
 */
public class BaseFragment extends Fragment {

    /**
     * Static like callback, so every screen sees the host of the last attached screen.
     */
    protected static Activity activity;
    protected static ICallback callback;
    private static Bundle extra;

    protected String packageName;
    protected IBackPress backPress;
    protected IFragmentChange fragmentChange;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void setExtra(Bundle data) {
        extra = data;
    }

    /**
     * Returns the stored Bundle itself, so a change made by one screen is seen by the next.
     */
    public static Bundle getExtra() {
        return extra;
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        activity = host;
        packageName = host.getPackageName();
        // The host must implement IBackPress and IFragmentChange, or attach throws
        // ClassCastException.
        backPress = (IBackPress) host;
        fragmentChange = (IFragmentChange) host;
    }
}
