package com.dravitia.core;

/*
 * 登录回调: GleeCore reports every Facebook and Google sign-in here.
 */
public interface LoginCallback {
	void onLoginSuccess(GleeCore.LoginType loginType, String id, String token);

	void onLoginFail(GleeCore.LoginType loginType, String errMsg);

	void onLoginCancel(GleeCore.LoginType loginType);
}
