/*
 * Presents a prompt to bind a phone number, with a confirm button and a back button, and both
 * close the host activity. Confirm opens the binding flow: a debug build offers a chooser between
 * the web page and the native activity, and otherwise the SDK type picks between the web page and
 * a user-center URL in WebViewActivity. saveBindPhone and readBindPhone share a private
 * preferences file keyed by the current user name, so both need the activity set and a logged-in
 * user.
 */
package com.brivovex.sdk.union.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yuewan.sdkpubliclib.api.COMMON_URL;
import com.yuewan.sdkpubliclib.isdk.ICallback;
import com.brivovex.sdk.union.account.UserManager;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.ui.floatbutton.BindPhoneActivity;
import com.brivovex.sdk.union.ui.webview.WebViewActivity;
import com.brivovex.sdk.union.ui.webview.WebViewActivityManager;

import org.json.JSONObject;

public class BindPhoneFragment extends BaseFragment {
    Button btn_ok, btn_back;

    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(){
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            // Back closes the prompt and stores state 1 for this user; readBindPhone then returns
            // 1 instead of its default 0.
            if (id == btn_back.getId()){
                activity.finish();
                BulletinFragment.showBulletin(activity);

                saveBindPhone(1);
            }else if (id == btn_ok.getId()){

                BulletinFragment.showBulletin(activity);

                // In debug the activity is finished only after the user picks an entry, so it
                // stays alive as the dialog's context until then.
                if (SdkInfo.getDebug()){
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{"Web版", "Activity版"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Entry 0 is the web version, started with request code 66 and
                                    // the user name in the bundle; its result callback ignores the
                                    // result.
                                    if (which == 0){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("user_name", UserManager.getInstance().getUserInfo().getUserName());
                                        WebViewActivityManager.getInstance().startWebViewActivity(
                                                activity,
                                                66,
                                                bundle,
                                                new ICallback() {
                                                    @Override
                                                    public void onFinished(int resultCode, JSONObject data) {

                                                    }
                                                });
                                    }else {
                                        Intent intent = new Intent(activity, BindPhoneActivity.class);
                                        activity.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            }).show();
                }else {
                    // Outside debug the activity is finished before the next screen starts, yet
                    // the same activity object is still used as the launch context below.
                    activity.finish();

                    if (SdkInfo.getSDKType() == SdkInfo.WEB){
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name", UserManager.getInstance().getUserInfo().getUserName());
                        WebViewActivityManager.getInstance().startWebViewActivity(
                                activity,
                                66,
                                bundle,
                                new ICallback() {
                                    @Override
                                    public void onFinished(int resultCode, JSONObject data) {

                                    }
                                });
                    }else {
                        // Builds the user-center address by appending uid, access token and app
                        // key as query parameters, then hands it to WebViewActivity under the
                        // extra PARAM_URL.
                        String url = COMMON_URL.URL_USER_CNTER + "?uid=" + UserManager.getInstance().getUserInfo().getUid()
                                + "&access_token=" + UserManager.getInstance().getUserInfo().getAccessToken()
                                + "&app_key=" + SdkInfo.getInstance().getAppKey();
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        Log.i("个人中心url: "+url);
                        Log.i("启动WebViewActivity..................................................");
                        intent.putExtra("PARAM_URL", url);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getResources().getIdentifier("yw_fragment_bind_phone", "layout", activity.getPackageName()), container, false);

        // Views are found by resource name at run time, so these ids must exist in the host
        // package; getIdentifier gives 0 for an unknown name.
        btn_ok = root.findViewById(getResources().getIdentifier("yw_bind_phone_btn_ok", "id", activity.getPackageName()));
        btn_back = root.findViewById(getResources().getIdentifier("yw_bind_phone_btn_back", "id", activity.getPackageName()));
        btn_ok.setOnClickListener(noDoubleClickListener);
        btn_back.setOnClickListener(noDoubleClickListener);

        return root;
    }

    /**
     * The current user name is the key; commit writes synchronously and blocks until the file is
     * written.
     */
    public static void saveBindPhone(int state){
        SharedPreferences sp = activity.getSharedPreferences("BindPhone", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(UserManager.getInstance().getUserInfo().getUserName(), state);
        e.commit();

    }

    /**
     * Returns 0 when nothing has been saved for the current user name.
     */
    public static int readBindPhone(){
        SharedPreferences sp = activity.getSharedPreferences("BindPhone", Context.MODE_PRIVATE);
        return sp.getInt(UserManager.getInstance().getUserInfo().getUserName(), 0);
    }
}
