/*
 * Fetches an OAuth token for the given account and scope off the main thread, then hands the email
 * and token to GleeCore's singleton. Auth failures go to GleeCore.handleException, and network
 * failures are only logged. Build it with the activity, email and scope, then execute it once.
 */
package com.dravitia.core;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

/*
 * 后台获取 Google 账号的 token, 结果交给 GleeCore
 */
public class GetNameTask extends AsyncTask<Void, Void, Void> {
	private Activity mActivity;
	private String mEmail;
	private String mScope;

	public GetNameTask(Activity activity, String email, String scope) {
		mActivity = activity;
		mEmail = email;
		mScope = scope;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
			GleeCore.getInstance().onGoogleUserInfoGet(mEmail, token);
		} catch (GoogleAuthException e) {
			// Recoverable errors bring up Play services' dialog or consent screen.
			GleeCore.getInstance().handleException(e);
		} catch (IOException e) {
			Log.d("Test", "GetNameTask:" + e.getMessage());
		}
		return null;
	}
}
