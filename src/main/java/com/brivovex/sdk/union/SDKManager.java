/*
 * Keeps the application context given at init and answers the SDK's settings and the device facts.
 * The app key and pay sign come from SdkInfo, which init seeds with that context. The channel id
 * comes from the manifest meta-data, and the device values from AndroidOSInfo and IntenetUtil.
 * init must run before any getter that reads the context, because context stays null until then.
 */
package com.brivovex.sdk.union;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivovex.sdk.union.common.AndroidOSInfo;
import com.brivovex.sdk.union.common.Log;
import com.brivovex.sdk.union.common.SdkInfo;
import com.brivovex.sdk.union.util.IntenetUtil;
import com.yuewan.sdkpubliclib.isdk.ICallback;

import org.json.JSONObject;

/** The SDK's settings and the device facts every request carries. */
public class SDKManager {
    private static final String SDK_VERSION = "1.0";
    private static final String XML_CHANNEL = "Channel_ID";
    /**
     * Created eagerly, so every caller shares this one instance and its context.
     */
    private static final SDKManager instance = new SDKManager();
    private Context context;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        return instance;
    }

    /** keeps the application context, initialises SdkInfo with it and answers 0 */
    public void init(Context mContext, ICallback callback) {
        // Keeping the application context rather than the activity means the singleton never holds
        // on to a screen after it closes.
        context = mContext.getApplicationContext();
        SdkInfo.getInstance().initSdk(context);
        // Answers at once with code 0 and an empty object, so the caller's callback runs
        // synchronously inside init.
        callback.onFinished(0, new JSONObject());
    }

    public String getAppKey() {
        return SdkInfo.getInstance().getAppKey();
    }

    public String getPaySign() {
        return SdkInfo.getInstance().getPaySign();
    }

    /** the manifest's meta-data Channel_ID */
    public String getChannelId() {
        try {
            // Meta-data values that look numeric come back as numbers, so String.valueOf turns any
            // stored type into text.
            return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(XML_CHANNEL));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getChannelId: " + e.getMessage());
            // Answers null only when the game's own package cannot be found.
            return null;
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getDeviceId() {
        return AndroidOSInfo.getAndroidId(context);
    }

    public String getDeviceName() {
        return AndroidOSInfo.getSystemModel();
    }

    public String getIMEI() {
        return AndroidOSInfo.getIMEI(context);
    }

    public String getLocalIpAddress() {
        return IntenetUtil.getLocalIpAddress();
    }

    public String getAndroidSDKLevel() {
        return String.valueOf(AndroidOSInfo.getAndroidSDKInt());
    }

    public String getAndroidVersion() {
        return AndroidOSInfo.getAndroidVersion();
    }
}
