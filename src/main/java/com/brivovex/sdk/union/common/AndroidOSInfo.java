/*
 * Static helpers that report device and OS details: Build fields, the screen-size class, telephony
 * identifiers and an operator name. They also check for MIUI and Flyme builds. The Flyme check
 * reads system properties by reflection through getSystemProperty, which returns null when
 * reflection fails. The telephony getters need a Context that can return the telephony service.
 */
package com.brivovex.sdk.union.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidOSInfo {

	
	// MIUI 系统的特征属性
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	
	/**
	 * 获取系统SDK版本号
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getAndroidSDKInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取当前系统版本
	 * 
	 * @return String
	 */

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取当前系统机型
	 * 
	 * @return String
	 */

	public static String getSystemModel() {
		return Build.MODEL;
	}

	/**
	 * 手机注册品牌
	 * 
	 * @return
	 */
	public static String getDeviceBrand() {
		return Build.BRAND;
	}
	
	@SuppressLint("NewApi")
	public static boolean isMIUI() {
		// Manufacturer or brand must equal "Xiaomi" exactly, case included. Otherwise any of the
		// three MIUI properties being present counts, and any exception while reading them yields
		// false.
		String manufacturer = Build.MANUFACTURER;
	 	String brand = Build.BRAND;
	 	if (manufacturer.equals("Xiaomi")
	 		|| brand.equals("Xiaomi")) {
            return true;
        } else {
            try {
                BuildProperties prop = BuildProperties.newInstance();
                if (prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                        || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                        || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
	}
	
	
	
	
	/**
     * 魅族手机标志
     * 用于判断是否是 魅族 手机。<br>
     * 判断 "ro.build.display.id" 这个的字符串中是否包含 "flyme" 字样。
     * @return 包含该属性的系统，会返回true。不包含该属性的系统，会返回false。
     */
    public static boolean isMeizuFlymeOS() {
        final String OS_KEY = "ro.build.display.id";
        // getSystemProperty returns the "" default when the property is missing and null when
        // reflection fails; TextUtils.isEmpty turns both into false.
        String osName = getSystemProperty(OS_KEY, "");
        if (TextUtils.isEmpty(osName)) {
            return false;
        } else if (osName.contains("flyme") || osName.toLowerCase().contains("flyme")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * SystemProperties.get is static, so passing the Class object as the invoke receiver is
     * ignored. Each reflective failure is logged and turned into null, not the default value.
     */
    private static String getSystemProperty(String property, String defaultValues) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            return (String) mtd.invoke(clz, property, defaultValues);
        } catch (ClassNotFoundException e) {
        	Log.i("SystemUtil=================>"+e.getMessage());
            return null;
        } catch (NoSuchMethodException e) {
            Log.i("SystemUtil=================>"+e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            Log.i("SystemUtil=================>"+e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            Log.i("SystemUtil=================>"+e.getMessage());
            return null;
        } catch (InvocationTargetException e) {
            Log.i("SystemUtil=================>"+e.getMessage());
            return null;
        }
            
    }
    
    
    /**
     * 功能描述：设备信息<br>
     * 
     * @return String
     */
    @SuppressLint("NewApi")
    public static String getDeviceInfo() {
        // Builds one labelled line per Build field, joined by newlines, with no trailing newline.
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + Build.BOARD);
        sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);
        sb.append("\n系统定制商：" + Build.BRAND);
        sb.append("\ncpu指令集：" + Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + Build.CPU_ABI2);
        sb.append("\n设置参数：" + Build.DEVICE);
        sb.append("\n显示屏参数：" + Build.DISPLAY);
        sb.append("\n无线电固件版本：" + Build.getRadioVersion());
        sb.append("\n硬件识别码：" + Build.FINGERPRINT);
        sb.append("\n硬件名称：" + Build.HARDWARE);
        sb.append("\nHOST：" + Build.HOST);
        sb.append("\n修订版本列表：" + Build.ID);
        sb.append("\n硬件制造商：" + Build.MANUFACTURER);
        sb.append("\n版本：" + Build.MODEL);
        sb.append("\n硬件序列号：" + Build.SERIAL);
        sb.append("\n手机制造商：" + Build.PRODUCT);
        sb.append("\n描述Build的标签：" + Build.TAGS);
        sb.append("\nTIME：" + Build.TIME);
        sb.append("\nbuilder类型：" + Build.TYPE);
        sb.append("\nUSER：" + Build.USER);
        return sb.toString();
    }  

	/**
	 * 判断是否是平板设备
	 * 
	 * @return
	 */
	public static boolean isPad(Context context) {
		// Masks out the size bits of screenLayout and counts LARGE or above as a tablet, so XLARGE
		// gives true and NORMAL gives false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	
	// 获取Imei
	public static String getIMEI(Context context) {
		// A null TelephonyManager gives null. getDeviceId needs the phone-state permission and can
		// throw SecurityException without it.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			return tm.getDeviceId();		
		}		
		return null;
	}
	
	// 获取AndroidId
	public static String getAndroidId(Context context) {
		// Reads ANDROID_ID through Settings.System and returns it as a string.
		return  Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
	}
	
	// 获取SIM卡标识ICCID
	public static String getIccid(Context context) {
		// Unlike getIMEI, this does not check the TelephonyManager for null.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}
	
	// 获取SIM卡用户标识IMSI
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	// 获得运营商名称
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code is matched by prefix to three carrier names; any other code, or a null
		// one, gives "未知".
		String name = tm.getNetworkOperator();
		if (name != null) {
			if (name.startsWith("46000") || name.startsWith("46002")) {
				return "中国移动";
			} else if (name.startsWith("46001")) {
				return "中国联通";
			} else if (name.startsWith("46003")) {
				return "中国电信";
			}
		}
		return "未知";
	}
}
