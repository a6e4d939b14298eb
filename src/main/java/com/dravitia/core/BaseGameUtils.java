package com.dravitia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/*
 * Play Games 登录失败的处理
 */
public class BaseGameUtils {

	/*
	 * Starts the result's resolution (e.g. the sign-in screen) and returns true. Without one, shows
	 * Play services' error dialog, or the given message, and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The intent was cancelled before it was sent: try to connect again.
				client.connect();
				return false;
			}
		}
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, requestCode);
		if (dialog == null) {
			dialog = makeSimpleDialog(activity, fallbackErrorMessage);
		}
		dialog.show();
		return false;
	}

	/*
	 * Shows the error for a sign-in result that was not RESULT_OK.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		makeSimpleDialog(activity, activity.getString(errorDescription)).show();
	}

	private static Dialog makeSimpleDialog(Activity activity, String text) {
		return new AlertDialog.Builder(activity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
