/*
 * Keeps the current user in a static field and persists accounts in PersonService's "user" table.
 * storeUserInfo records the user in memory, removes any stored row with the same name and then
 * saves name, password, status, the current time and the plain password. getStoredUSerInfo reads
 * only the first row returned back into a Bundle.
 */
package com.brivovex.sdk.union.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivovex.sdk.union.database.PersonService;

import java.util.List;
import java.util.Map;

public class UserManager {
	private static UserInfo userInfo;
	private static UserManager instance = new UserManager();
	private static UserAction userAction = UserAction.getInstance();
	/**
	 * 用户信息的本地化文件名
	 */
	private static final String USER_INFO_FILE = "jh_user_info";

	private UserManager() {
	}

	public static UserManager getInstance() {
		return instance;
	}

	/**
	 * user must be non-null, since its name is read at once; it also becomes the value getUserInfo
	 * returns.
	 */
	public void storeUserInfo(Context context, UserInfo user, String normalPass) {
		userInfo = user;
		PersonService person = new PersonService(context);
		List<Map<String, Object>> personInfos = person
				.checkUserInfo("user", "name", userInfo.getUserName());
		if (personInfos.size() > 0) {
			person.delete(userInfo.getUserName());
		}
		// A null or empty plain password is stored as an empty string, so the column never
		// receives null.
		if(TextUtils.isEmpty(normalPass)){
			normalPass = "";
		}
		person.save(userInfo.getUserName(), userInfo.getPassword(), userInfo.getStatus(), System.currentTimeMillis(), normalPass);
	}

	/**
	 * 获取存储的用户信息
	 * 
	 * @return
	 */
	public Bundle getStoredUSerInfo(Context context) {
		String userName = null;
		String password = null;
		String time = null;
		String normalPass = null;
		int status = 0;
		PersonService person = new PersonService(context);
		List<Map<String, Object>> personInfos = person.checkUserInfo("user",
				null, null);
		// No stored rows gives null rather than an empty Bundle, so callers must check for null.
		if(personInfos.size() <= 0){
			return null;
		}
		String id = personInfos.get(0).get("id").toString();
		userName = personInfos.get(0).get("name").toString();
		password = personInfos.get(0).get("pass").toString();
		normalPass =  personInfos.get(0).get("normalPass").toString();
		// Integer.valueOf throws NumberFormatException if the stored status is not numeric text.
		status = Integer.valueOf(personInfos.get(0).get("status").toString())	;					
		time = personInfos.get(0).get("time").toString();
		// An empty stored password is put into the Bundle as null.
		if(TextUtils.isEmpty(password)){
			password = null;
		}
		// A stored status of 0 is reported as 17; any other value passes through unchanged.
		if(status == 0){
			status = 17;
		}
		Bundle bundle = new Bundle();
		bundle.putString("user_name", userName);
		bundle.putString("password", password);
		bundle.putString("normalPass", normalPass);
		bundle.putInt("status", status);
		return bundle;
	}
	
	/**
	 * 从本地删除缓存用户信息
	 * 
	 * @param activity
	 * @param username
	 */
	public void deleteUserInfo(final Activity activity, String username) {
		PersonService person = new PersonService(activity);
		person.delete(username);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserInfo getUserInfo() {
		// Holds whatever was last passed to storeUserInfo in this process, and is null before
		// that.
		return userInfo;
	}
	
	public void clearPassword(Activity activity){
		
	}
}
