/*
 * Is the game's entry point. init records the activity and the TTSDK object, sets the orientation
 * and initialises SDKManager. In that callback it turns the report on when SdkInfo has a non-zero
 * aid, requests the bulletin url, and then either answers the game directly or first runs a
 * channel login. invokeAction sends login to the web or native container, depending on the SDK
 * type, and sends pay to PayManager. onResume and onPause reach the TTSDK object only while
 * ThirdSdkInfo reports it up.
 */
package com.brivovex.sdk.union;

import android.app.Activity;
import android.os.Bundle;

import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.common.ThirdSdkInfo;
import com.brivovex.sdk.union.iapi.TTSDK;
import com.brivovex.sdk.union.pay.PayManager;
import com.brivovex.sdk.union.ui.ActivityContainer;
import com.brivovex.sdk.union.ui.BulletinFragment;
import com.brivovex.sdk.union.ui.WebActivityContainer;
import com.brivovex.sdk.union.ui.floatwidget.FloatWindowSmallView;
import com.yuewan.initsdk.sdk.ThirdPartySDKImpl;
import com.yuewan.sdkpubliclib.isdk.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** The game's entry to the SDK. */
public class UnionSDK {
    /**
     * Created eagerly; the stored activities and ttsdk are shared by every caller.
     */
    private static final UnionSDK instance = new UnionSDK();
    private Activity initContext;
    /**
     * Set only by action 33, so it stays null until a login screen has been opened.
     */
    private Activity loginContext;
    private TTSDK ttsdk;

    private UnionSDK() {
    }

    public static UnionSDK getInstance() {
        return instance;
    }

    /**
     * Initialises the SDK for the game's activity. The callback gets 4112 with the channel's user_name when the
     * store channel signs the player in, else 0.
     */
    public void init(final Activity activity, int orientation, final ICallback callback, TTSDK ttsdk) {
        initContext = activity;
        this.ttsdk = ttsdk;
        SdkInfo.getInstance().setOrientation(orientation);
        SDKManager.getInstance().init(activity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // An aid of 0 leaves the report switched off.
                int aid = SdkInfo.getInstance().getToutiaoAid();
                if (aid != 0) {
                    ThirdSdkInfo.TTinfo.setTT(true);
                    ThirdSdkInfo.TTinfo.setInit(aid, SdkInfo.getInstance().getToutiaoName());
                }
                BulletinFragment.getBulletinUrl(activity);
                // With neither channel flag set, the game gets SDKManager's answer unchanged,
                // which is always code 0 with an empty object.
                if (!ThirdPartySDKImpl.getInstance().isThirPartySDK() && !ThirdPartySDKImpl.getInstance().isYYBSDK()) {
                    callback.onFinished(code, data);
                    return;
                }
                ThirdPartySDKImpl.getInstance().login(activity, new ICallback() {
                    @Override
                    public void onFinished(int result, JSONObject channel) {
                        JSONObject json = new JSONObject();
                        // A refused channel login still finishes init with 0 and an empty object,
                        // so the game carries on with its own login.
                        if (result != 0) {
                            Log.i("channel login at init refused: " + channel);
                            callback.onFinished(0, json);
                            return;
                        }
                        try {
                            // optString puts an empty user_name when the channel's answer has no
                            // msg.
                            json.put("user_name", channel.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a channel login that returned result 0 produces 4112.
                        callback.onFinished(4112, json);
                    }
                });
            }
        });
    }

    /** 33 login, 37 pay, the other types are the container's screens */
    public void invokeAction(Activity activity, int type, Bundle params, ICallback callback) {
        switch (type) {
            case 33:
                loginContext = activity;
                // The SDK type picks the container: the web container for WEB and the native one
                // otherwise.
                if (SdkInfo.getSDKType() == SdkInfo.WEB) {
                    WebActivityContainer.invokeAction(activity, type, params, callback);
                } else {
                    ActivityContainer.invokeAction(activity, type, params, callback);
                }
                break;
            case 37:
                // Every key of the Bundle is copied as it is, and a null params gives PayManager
                // an empty map.
                HashMap<String, Object> payParams = new HashMap<>();
                if (params != null) {
                    for (String key : params.keySet()) {
                        payParams.put(key, params.get(key));
                    }
                }
                PayManager.getInstance().invokePay(activity, payParams, callback, type);
                break;
            default:
                // Every type other than 33 and 37 goes to the native container, whatever the SDK
                // type.
                ActivityContainer.invokeAction(activity, type, params, callback);
                break;
        }
    }

    public void onResume(Activity activity) {
        // The check keeps ttsdk untouched unless the report was started.
        if (ThirdSdkInfo.TTinfo.isTtUp()) {
            ttsdk.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (ThirdSdkInfo.TTinfo.isTtUp()) {
            ttsdk.onPause(activity);
        }
    }

    public TTSDK getTTSDK() {
        return ttsdk;
    }

    public Activity getInitContext() {
        return initContext;
    }

    /** the activity the last login screen was opened from */
    public Activity getLoginContext() {
        return loginContext;
    }

    public void onShowFloatWidget(Activity activity) {
        FloatWindowSmallView.getInstance().show(activity);
    }

    public void onCloseFloatWidget() {
        FloatWindowSmallView.getInstance().hide();
    }
}
