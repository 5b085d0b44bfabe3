/*
 * Declares the account operations the login screens call: login, sign-up and quick sign-up data,
 * SMS code request and check, password reset, phone binding, logout, switch and quit.
 */
package com.brivovex.sdk.union.iapi;

import com.yuewan.sdkpubliclib.isdk.ICallback;

/** The account actions against the SDK server (UserAction). */
public interface IUserAction {

    void login(String username, String password, ICallback callback);

    void signUp(String username, String password, ICallback callback);

    void getQuickSignUpInfo(ICallback callback);

    void requestSMSCode(String phoneNumber, String type, ICallback callback);

    void validateSMSCode(String phoneNumber, String smsCode, ICallback callback);

    void resetPassword(String phoneNumber, String smsCode, String newPassword, ICallback callback);

    /**
     * logout and switchAccount take no callback, so their results are not reported back.
     */
    void logout();

    void switchAccount();

    void quitSignUp(ICallback callback);

    void bindTel(String username, String telNum, String code, ICallback callback);
}
