/*
 * One eager, shared instance keeps the uid and user name last set for a newly signed-up account.
 */
package com.brivovex.sdk.union.entity;

/** The account just signed up (SignUpFragment). */
public class UserInfo {
    private static final UserInfo instance = new UserInfo();
    private String uid;
    private String userName;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        return instance;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
