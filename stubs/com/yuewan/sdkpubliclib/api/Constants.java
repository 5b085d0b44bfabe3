// Replacement of the SDK public library's account and pay addresses: paths under COMMON_URL.BASE.
package com.yuewan.sdkpubliclib.api;

public class Constants {

    public static class URL {
        public static final String LOGIN = COMMON_URL.BASE + "/api/login";
        public static final String SIGN_UP = COMMON_URL.BASE + "/api/sign_up";
        public static final String GET_QUICK_SIGN_UP_INFO = COMMON_URL.BASE + "/api/quick_sign_up";
        public static final String SEND_CODE = COMMON_URL.BASE + "/api/sms/send";
        public static final String VALIDATE_SMS_CODE = COMMON_URL.BASE + "/api/sms/validate";
        public static final String RESET_PWD = COMMON_URL.BASE + "/api/reset_pwd";
        public static final String GET_CONFIG = COMMON_URL.BASE + "/api/config";
        public static final String FLOAT_WIDGET_SETTING = COMMON_URL.BASE + "/api/float_widget";
    }

    public static class Pay {
        /** The pay type number is appended. */
        public static final String PAY_URL = COMMON_URL.BASE + "/api/pay/order/";
        public static final String CHECKING_ORDER_URL = COMMON_URL.BASE + "/api/pay/check";
    }
}
