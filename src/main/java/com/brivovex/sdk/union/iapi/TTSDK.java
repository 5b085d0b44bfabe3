package com.brivovex.sdk.union.iapi;

import android.app.Activity;
import android.content.Context;

import com.brivovex.sdk.union.SDKManager;

/** The Toutiao report the game hands to UnionSDK.init. */
public abstract class TTSDK {

    public abstract void init(String appName, String channelId, int jh_tt_aid, Activity activity);

    public abstract void onPause(Context context);

    public abstract void onResume(Context context);

    public abstract void setUserUniqueID(String user_id);

    public abstract void clearUserUniqueId();

    public abstract void login(String login, boolean loginResult);

    public abstract void createRole(String role);

    public abstract void updateRole(int level);

    public abstract void register(String type, boolean registerResult);

    public abstract void purchase(String order_id, String currency, String product_id, int product_count,
                                  String product_name, String product_type, boolean paid, int amount);

    /** starts the report with the app name and aid of the manifest on this channel */
    public void initToutiao(Activity activity, int aid, String name) {
        // getChannelId needs SDKManager.init to have run first. The channel id given to init can
        // be null or the text "null".
        init(name, SDKManager.getInstance().getChannelId(), aid, activity);
    }
}
