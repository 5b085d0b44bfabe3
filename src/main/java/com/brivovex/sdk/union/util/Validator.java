/*
 * Checks user-entered account strings for the login and registration flows. validatUserNameType
 * tries phone number, email, custom name and one-click name in that order and returns the first
 * matching constant, or INVALID_NAME. The remaining methods are independent predicates for user
 * names, passwords, SMS codes, Chinese characters and whitespace.
 */
package com.brivovex.sdk.union.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import com.brivovex.sdk.union.common.Log;

import java.lang.Character.UnicodeBlock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    private static final String TAG = "YOUYUN";

    private static final String emailRegex = "^([a-zA-Z0-9]*[-_\\.]?[a-zA-Z0-9]+)*+@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})$";
    private static final Pattern phoneNumPattern = Pattern.compile("^((13[0-9])|(15[^4, 0-9])|(18[0,5-9]))[0-9]{8}$");
    private static final Pattern emailPattern = Pattern.compile(emailRegex);

    /**
     * 6 to 12 letters or digits; the two lookaheads reject all-digit and all-letter strings, so
     * "abc123" matches while "abcdef" and "123456" do not.
     */
    private static final String regexCustomName = "^(?!\\d+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
    private static final Pattern customPattern = Pattern.compile(regexCustomName);
    
    /**
     * Return values of validatUserNameType.
     */
    public static final int INVALID_NAME = -1;
    public static final int PHONE_NUMBER = 1;
    public static final int EMAIL = 2;
    public static final int CUSTOM_NAME = 3;
    public static final int ONE_CLICK = 4;
    
    /**
     * Order decides overlaps: an 11-digit string starting with 1 is a phone number, and a 10-digit
     * number falls through to ONE_CLICK because the custom name must begin with a letter. A null
     * name passes the first three checks as false and then throws NullPointerException in
     * validateOneClickName.
     */
    public static int validatUserNameType(String username) {
        if (validatePhoneNum(username)) {
            return PHONE_NUMBER;
        } else if (validateEmail(username)) {
            return EMAIL;
        } else if (validateCustomUserName(username)) {
            return CUSTOM_NAME;
        } else if (validateOneClickName(username)) {
        	return ONE_CLICK;
        }
        return INVALID_NAME;
    }
    
    public static boolean validateOneClickName(String name) {
    	// Exactly 10 characters that Long.parseLong accepts; a leading sign counts, so
    	// "-123456789" also passes.
    	if (name.length() != 10) {
    		return false;
    	}
    	try {
    		Long.parseLong(name);
    		return true;
    	} catch (Exception e) {
			e.printStackTrace();
			Log.d("validateOneClickName: " + name + ", is not a valid one_click_user name");
    		return false;
    	}
    }

    public static boolean validateUserName(String userName) {
        // Pattern.matches needs the whole string to be 6 to 16 letters, digits or underscores.
        String regexZN = "[0-9a-zA-Z_]{6,16}";
        return Pattern.matches(regexZN, userName);
    }

    /**
     * Rejects null, any space and any character in the common CJK range; an empty string is
     * accepted.
     */
    public static boolean validatePassword(String password) {
        if (password == null) {
            return false;
        }

        if (password.contains(" ")) {
            return false;
        }
        return !isContainChinese(password);
    }

    @SuppressLint("NewApi")
    public static boolean isChineseByBlock(char c) {
        Character.UnicodeBlock ub = UnicodeBlock.of(c);
        return (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
    }

    public static boolean isContainChinese(String str) {
        // Covers only U+4E00 to U+9FA5, a narrower set than the blocks in isChineseByBlock.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isChinesePunctuation(char c) {
        Character.UnicodeBlock ub = UnicodeBlock.of(c);
        return (ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_FORMS || ub == UnicodeBlock.VERTICAL_FORMS);
    }

    public static boolean validateEmail(String email) {
        if (email == null) {
            return false;
        }

        // Cheap pre-check so strings without '@' skip the full email pattern.
        if (!Pattern.matches(".*@.*", email)) { // 不包含@的，肯定不为邮箱
            return false;
        }

        boolean r = emailPattern.matcher(email).matches();
        Log.d("validateEmail: " + email + ", is " + r);
        return r;
    }

    public static boolean validatePhoneNum(String mobile){
        if (mobile == null || mobile.length() != 11) {
            return false;
        }
        try {
            // The first character must be the digit 1; a non-digit makes valueOf throw and is
            // caught as false.
            int begin = Integer.valueOf(mobile.substring(0, 1));
            Log.d("begin: " + begin);
            if (begin != 1) {
                return false;
            }
            // Confirms that all 11 characters parse as a long.
            Long.parseLong(mobile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("validatePhoneNum: " + mobile + ", is not number");
            return false;
        }
    }

    /**
     * 校验验证码
     * <p>
     * 6位数字
     *
     * @param verifyCode 短信验证码
     * @return 验证通过返回true
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean validateSMSCode(String verifyCode) {
        // Whitespace-only codes are rejected before the pattern runs.
        if (verifyCode == null || verifyCode.isEmpty() || verifyCode.trim().isEmpty()) {
            return false;
        }

        // Exactly six ASCII digits, so " 123456" or "12345" fail.
        Pattern pattern = Pattern.compile("^([0-9]{6})$");
        Matcher matcher = pattern.matcher(verifyCode);
        return matcher.matches();
    }

    public static boolean validateCustomUserName(String userName) {
        if (userName == null) {
            return false;
        }
        int length = userName.length();
        if (length < 6 || length > 12) {
            return false;
        }
        // The first character must be a letter, so "a12345" can pass while "1abcde" stops here;
        // customPattern then enforces the rest.
        String firstChar = userName.substring(0,1);
        if (!Pattern.matches("[a-zA-Z]", firstChar)) {
            return false;
        }
        return customPattern.matcher(userName).matches();
    }
    
    public static boolean isNotContainSpace(String str) {
        // At least one character and no whitespace anywhere; an empty string gives false and null
        // throws from matcher.
        String regex = "^[^\\s]+$";
        return Pattern.compile(regex).matcher(str).matches();
    }
}
