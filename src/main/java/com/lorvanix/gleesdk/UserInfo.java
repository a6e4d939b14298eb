/*
 * Represents one account and keeps at most one saved account per login type in a preferences file.
 * Each account is stored under its LoginType name as the &-joined string from toString.
 * KEY_FOR_LOGIN_TYPES holds the stored type names joined by &, oldest first. onUserLogin and
 * onUserBind move a type to the end of that order, removeUser drops it, getLastRecord reads the
 * last one and getUserList reads all of them, newest first.
 */
package com.lorvanix.gleesdk;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class UserInfo {
	private final static String PREFS_NAME = "UserInfoPrefsFile";	
	private final static String KEY_FOR_LOGIN_TYPES = "KeyForLoginTypes";//"login types,each type as item"
	private final static String SEPERATOR = "&";
	public String userId;
	public Core.LoginType loginType;
	public String name;
	public String createTime;
	public String token;
	public String sessionId;

	private UserInfo() {
	}

	/**
	 * Reverses toString(): userId and type are the first two "&"-separated fields, createTime,
	 * token and sessionId the last three, and the name is all between, so it may hold "&". Empty
	 * fields are kept. Fewer than five fields throw, and a second field that is not a LoginType
	 * constant name makes valueOf throw.
	 */
	public static UserInfo parse(String info) {
		// Example: "u1&Guest&a&b&t&k&s" splits into 7 fields, giving name "a&b", createTime "t",
		// token "k" and sessionId "s".
		String[] s = info.split(SEPERATOR, -1);
		Log.e("LgoinInfo:","fields:" + s.length);
		UserInfo u = new UserInfo();
		u.userId = s[0];
		u.loginType = Core.LoginType.valueOf(s[1]);
		u.name = TextUtils.join(SEPERATOR, Arrays.copyOfRange(s, 2, s.length - 3));
		u.createTime = s[s.length - 3];
		u.token = s[s.length - 2];
		u.sessionId = s[s.length - 1];
		return u;
	}

	public static UserInfo parse(JSONObject o) {
		Log.d("Test","UserId:" + o.getString("UserId"));
		UserInfo u = new UserInfo();
		u.userId = o.getString("UserId");
		String s = o.getString("Provider");
		// Only these three provider strings are mapped; any other value leaves loginType null.
		if( s.equals("visitor")) {
			u.loginType = Core.LoginType.Guest;
		}else if( s.equals("googlev2")){
			u.loginType = Core.LoginType.Google;
		}else if( s.equals("facebookv2")){
			u.loginType = Core.LoginType.Facebook;
		}
		u.name = o.getString("DisplayName");
		u.createTime = o.getString("CreatedAtUtc");
		u.token = o.getString("Token");
		u.sessionId = o.getString("SessionId");

		return u;
	}

	@Override
	public String toString() {
		// Field order here is the order parse(String) reads back.
		return userId + SEPERATOR + loginType.toString() + SEPERATOR
				+ name + SEPERATOR + createTime + SEPERATOR + token + SEPERATOR + sessionId;
	}

	public String getString() {
		return "UID:" + userId + "\nLoginType:" + loginType.toString() + "\nUserName:"
				+ name + "\nCreateTime:" + createTime + "\nToken:"
				+ token + "\nSessionId:"
				+ sessionId;
	}
	
	public static UserInfo getLastRecord(){
		UserInfo info = null;
		SharedPreferences settings = Core.getInstance().getSharedPreferencesByKey(PREFS_NAME);
		String key = settings.getString(KEY_FOR_LOGIN_TYPES, null);
		if (null != key && !key.isEmpty()) {
			final String[] types = key.split(SEPERATOR);
			// The last type in the order is the most recently used one.
			String type = types[types.length - 1];
			String userInfo = settings.getString(type, "");
			// A missing record is logged and the method returns null.
			if(userInfo.isEmpty()){
				Core.getInstance().log("cannot find userInfo for login type:" + type, Log.ERROR);
			}else{
				info = parse(userInfo);
			}
		}
		return info;
	}
	
	public static void onUserLogin(UserInfo user){
		SharedPreferences settings = Core.getInstance().getSharedPreferencesByKey(PREFS_NAME);
		String key = settings.getString(KEY_FOR_LOGIN_TYPES, null);
		StringBuilder sb = new StringBuilder();
		
		String loginType = user.loginType.name();
		if (null != key && !key.isEmpty()) {
			// Rebuilds the order without this type and then appends it, moving it to the end: with
			// "Guest&Facebook", a Guest login gives "Facebook&Guest".
			final String[] types = key.split(SEPERATOR);
			for(final String tp : types){
				if(!tp.equals(loginType)){
					sb.append(tp);
					sb.append(SEPERATOR);
				}
			}
		}
		sb.append(loginType);
		settings.edit().putString(KEY_FOR_LOGIN_TYPES, sb.toString()).putString(user.loginType.name(), user.toString()).commit();
	}
	
	public static void onUserBind(UserInfo user){
		// The Guest record is replaced by the bound account: with "Guest&Google", binding Facebook
		// gives "Google&Facebook", and the Guest entry is removed.
		String removeLoginType = Core.LoginType.Guest.name();
		String bindLoginType = user.loginType.name();
		SharedPreferences settings = Core.getInstance().getSharedPreferencesByKey(PREFS_NAME);
		SharedPreferences.Editor edit = settings.edit();
		edit.remove(removeLoginType);
		String key = settings.getString(KEY_FOR_LOGIN_TYPES, null);
		StringBuilder sb = new StringBuilder();
		if (null != key && !key.isEmpty()) {
			final String[] types = key.split(SEPERATOR);
			for(final String tp : types){
				if(	!tp.equals(removeLoginType) && !tp.equals(bindLoginType)){
					sb.append(tp);
					sb.append(SEPERATOR);
				}
			}
		}
		sb.append(bindLoginType);
		edit.putString(bindLoginType, user.toString());
		// The Guest removal, the new record and the new order are committed together.
		edit.putString(KEY_FOR_LOGIN_TYPES, sb.toString()).commit();
	}
	
	public static void removeUser(UserInfo user){
		String removeLoginType = user.loginType.name();
		SharedPreferences settings = Core.getInstance().getSharedPreferencesByKey(PREFS_NAME);
		SharedPreferences.Editor edit = settings.edit();
		edit.remove(removeLoginType);
		String key = settings.getString(KEY_FOR_LOGIN_TYPES, null);
		if (null != key && !key.isEmpty()) {
			final String[] types = key.split(SEPERATOR);
			StringBuilder sb = new StringBuilder();
			for(final String tp : types){
				if(!tp.equals(removeLoginType)){
					sb.append(tp);
					sb.append(SEPERATOR);
				}
			}
			// Drops the trailing separator; removing the only type leaves an empty string, which
			// the readers treat as no records.
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length() - 1);
			}
			edit.putString(KEY_FOR_LOGIN_TYPES, sb.toString()).commit();
		}
	}
	
	public static void getUserList(List<UserInfo> list){
		// Clears the caller's list, then walks the order backwards, so the newest type comes
		// first.
		list.clear();
		SharedPreferences settings = Core.getInstance().getSharedPreferencesByKey(PREFS_NAME);
		String key = settings.getString(KEY_FOR_LOGIN_TYPES, null);
		if (null != key && !key.isEmpty()) {
			final String[] types = key.split(SEPERATOR);
			final int length = types.length;
			for(int i = length - 1; i >= 0; --i){
				String info = settings.getString(types[i], "");
				Log.e("Info","" + types[i]);
				list.add(UserInfo.parse(info));
			}
		}
	}
}
