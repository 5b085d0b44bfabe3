package com.brivovex.sdk.union.account;

import org.json.JSONException;
import org.json.JSONObject;

/** The account signed in on this device. */
public class UserInfo {
    private String userName;
    private String password;
    /**
     * LoginFragment sets 16 after a successful server login.
     */
    private int status;
    private String uid;
    private String accessToken;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** the account name the server knows, for the server's password change */
    public String getRealUserName() {
        // Reads the same field as getUserName. No separate account name is kept.
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** what the game's login callback receives: the user name and the session the server gave */
    public static JSONObject makeLoginResponse(String userName, String content) {
        JSONObject json = new JSONObject();
        try {
            // Android's put with a null value removes the key, so a null userName or content
            // leaves that key out.
            json.put("user_name", userName);
            json.put("session_id", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
