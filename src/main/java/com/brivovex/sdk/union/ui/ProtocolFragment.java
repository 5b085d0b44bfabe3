/*
 * Shows the protocol page from a layout looked up by name in the host package, and returns through
 * the inherited backPress when back is tapped, ignoring repeat taps within 2 seconds.
 */
package com.brivovex.sdk.union.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class ProtocolFragment extends BaseFragment {

    private Button mBack;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(getResources().getIdentifier("iyw_fragment_protocol", "layout", activity.getPackageName()), container, false);

        mBack = view.findViewById(getResources().getIdentifier("jh_protocol_btn_back", "id", activity.getPackageName()));
        mBack.setOnClickListener(new NoDoubleClickListener() {
            
            @Override
            public void onNoDoubleClick(View v) {

                // The listener is attached only to mBack, so this check always matches.
                if (v.getId() == mBack.getId()) {
                    backPress.onBackPress();
                }
            }
        });
        return view;
    }
}
