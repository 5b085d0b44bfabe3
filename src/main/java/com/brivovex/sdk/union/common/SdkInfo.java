/*
 * Singleton for SDK settings read from the host app's manifest meta-data. initSdk stores the first
 * non-null Context in a static field, and the getters without a Context parameter read meta-data
 * through it, so initSdk must run before them. Most values are cached after the first successful
 * read, and screen orientation is held here with LANDSCAPE as the default.
 */
package com.brivovex.sdk.union.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivovex.sdk.union.SDKManager;

public class SdkInfo {
	private static final String XML_yw_APP_KEY = "YW_APPKEY";
	private static final String XML_yw_PAY_SIGN = "YW_PAYSIGN";
	private static final String XML_yw_CHANNEL= "Channel_ID";
	private static final String XML_JH_STATICSTICS_ID = "JH_STATISTICS_ID";
	private static final String XML_yw_DEBUG= "YW_DEBUG";
	private static final String XML_yw_YSDK_STATUS= "SDK_STATUS";
	private static final String XML_yw_JH_SIGN = "APP_SECRECT";
	private static final String XML_Y_APPID = "Y_APPID";
	private static final String XML_tt_aid = "TT_AID";
	private static final String XML_tt_name = "TT_NAME";
	public static final String SDK_VERSION = "sdk_version";
	public static final int WEB = 0;
	public static final int ACTIVITY = 1;
	private static String paySign;
	private static String appKey;
	private static String xmlChannel;
	public static final int SENSOR = 4;
	public static final int LANDSCAPE = 6;
	public static final int PORTRAIT = 7;
	/**
	 * setOrientation stores any int without checking it against SENSOR, LANDSCAPE or PORTRAIT.
	 */
	private static int SCREEN_ORIENTATION = LANDSCAPE;
	private static Context context;
	private static SdkInfo instance = new SdkInfo();
	private String jhSign;
	private static int toutiaoAid;
	private static String toutiaoName;
	
	private int status_id = 0;	
	private SdkInfo(){
		
	}
	
	public static SdkInfo getInstance(){
		return instance;
	}
	
	public void initSdk(Context mContext){
		String simpleName = this.getClass().getSimpleName();
		// A null context is only logged, and later calls keep the first context, so a context can
		// never be swapped.
		if (mContext == null) {
			Log.e(simpleName + ", context is null");
		} else if (context == null) {
			Log.d(simpleName + ", init common sdk info");
			context = mContext;
			Log.d(simpleName + ", version: " + SDKManager.getInstance().getSdkVersion());
		} else {
			Log.d("SdkInfo 只初始化一次, 忽略重复调用");
		}
	}
	
	public String getAppKey(){
		try {
			// The key is cached in a static field shared with getAppKey(Context). String.valueOf
			// turns a missing key into the text "null", which is then cached like a real value.
			if (appKey != null) {
				return appKey;
			}
			if (context != null) {
				appKey = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_yw_APP_KEY));
			} else {
				Log.e("context is null");
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	/**
	 * Uses the given context instead of the one from initSdk, so it works before initSdk; it
	 * shares the same cache.
	 */
	public String getAppKey(Context mContext){
		try {
			if (appKey != null) {
				return appKey;
			}
			if (mContext != null) {
				appKey = String.valueOf(mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_yw_APP_KEY));
			} else {
				Log.e("context is null");
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	public String getYAppid() {
		try {
			// Not cached, so meta-data is read on every call.
			return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_Y_APPID));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int getToutiaoAid() {
		try {
			// 0 means "not loaded", so a stored 0 is read again on each call. A missing key
			// becomes "null", and the NumberFormatException is swallowed so 0 is returned.
			if (toutiaoAid != 0) {
				return toutiaoAid;
			}
			if (context != null) {
				toutiaoAid = Integer.valueOf(String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_tt_aid)));
			} else {
				Log.e("context is null");
				return 0;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return toutiaoAid;
	}
	
	public String getToutiaoName() {
		try {
			// A missing key is cached as the text "null"; a lookup failure returns "" without
			// caching.
			if (toutiaoName != null) {
				return toutiaoName;
			}
			if (context != null) {
				toutiaoName = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_tt_name));
			} else {
				Log.e("context is null");
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return toutiaoName;
	}
	
	public String getJhSign() {
		try {
			// Unlike the other cached values this is an instance field, though with one instance
			// the effect is the same.
			if (jhSign != null) {
				return jhSign;
			}
			if (context != null) {
				jhSign = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_yw_JH_SIGN));
			} else {
				Log.e("context is null");
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return jhSign;
	}
	public String getPaySign(){
		try {			
			// getString returns null for a missing key or a non-string value, so the read is
			// repeated on later calls.
			if(null == paySign){
				paySign = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(XML_yw_PAY_SIGN);
			}
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}
		return paySign;
	}
	
	public static boolean isDebugEnable(Context context){
		boolean debug = false;
		try {			
			// getBoolean returns false when the key is absent.
			debug = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(XML_yw_DEBUG);
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}
		return debug;
	}
	
	public static boolean getDebug(){
		// Always false, whatever YW_DEBUG holds in the manifest.
		return false;
	}
	
	public static int getSDKType(){
		return ACTIVITY;
	}
	
	public void setOrientation(int orientation){
		SCREEN_ORIENTATION = orientation;
	}
	
	public int getOrientation(){
		return SCREEN_ORIENTATION;
	}
	
	
	
	public int getYsdkStatus(Context context){
		// 0 means "not read yet". Any read or parse failure stores 1, so a missing key gives
		// "null", fails to parse and caches 1, while "2" caches 2.
		if(status_id != 0){
			return status_id;
		}
		try {
			String status = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(XML_yw_YSDK_STATUS));
			status_id = Integer.parseInt(status);
			
		} catch (Exception e) {	       
			status_id = 1;	               
			e.printStackTrace();
		}
		
		return status_id;
		}
}
