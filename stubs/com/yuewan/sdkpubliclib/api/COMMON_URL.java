// Replacement of the SDK public library's address table: every address is a path under one base address, the system property sdk.server.base (default: the server stand-in on loopback).
package com.yuewan.sdkpubliclib.api;

public class COMMON_URL {
    public static final String BASE = System.getProperty("sdk.server.base", "http://127.0.0.1:18080");

    public static final String URL_INTERFACE = BASE + "/api/interface";
    public static final String TT_LOG = BASE + "/api/tt_log";
    public static final String THIRD_SDK_MAP = BASE + "/api/third_sdk_map";
    public static final String UNION_REST_PASSWORD = BASE + "/api/union_reset_password";
    public static final String BIND_TEL = BASE + "/api/bind_tel";
    public static final String CHECK_BOUND_PHONE = BASE + "/api/check_bound_phone";

    // pages
    public static final String URL_USER_CNTER = BASE + "/page/user_center";
    public static final String USER_CENTER = URL_USER_CNTER;
    public static final String CUSTOMER_SERVICE = BASE + "/page/customer_service";
    public static final String URL_ACTIVITY = BASE + "/page/activity";
    public static final String GIFT = BASE + "/page/gift";
    public static final String HOME_PAGE = BASE + "/page/home";
    public static final String LOGIN_WEB = BASE + "/page/login";
    public static final String URL_PAY = BASE + "/page/pay";
}
