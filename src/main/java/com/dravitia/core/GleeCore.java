/*
 * Wraps Facebook login, sharing and analytics, Google Play Games sign-in, an account-picker based
 * Google sign-in and Google Play billing behind one process-wide singleton that a host activity
 * drives. init must run first. It creates the Facebook callback manager, the share dialog, the
 * event logger and the Games client, and it starts the billing bind through GooglePayUtil. The
 * host forwards its lifecycle calls and its onActivityResult results here. Each result goes to the
 * Facebook callback manager, then to the Google branches by request code, then to GooglePayUtil.
 * Login outcomes go to the LoginCallback given to init, and mLoginType records which flow is
 * active.
 */
package com.dravitia.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;

/*
 * main Activity中实现onCreate,onDestroy,onResume,onPause.onActivityResult。
 * 实现LoginCallback 并传入GleeCore::init(...)
 */
public class GleeCore implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * onActivityResult tells the account-picker and recovery flows apart by these codes, so they
	 * must differ from RC_SIGN_IN and from the billing request code in GooglePayUtil.
	 */
	final static int REQUEST_CODE_PICK_ACCOUNT = 1000;
	final static int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	final static int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	/**
	 * Facebook is set by onFacebookLoginBtnClick, Google by googleLoginV1 and GoogleV2 by
	 * googleLoginV2; onStart, onStop and clearGoogleLoginRecord only test for GoogleV2.
	 */
	public enum LoginType {
		Facebook, Google, GoogleV2
	}

	/**
	 * Both fields start as the context passed to init, which must be an Activity because init
	 * casts it; setActivity later replaces only mAct.
	 */
	protected Context mCtx;// 主 Activity
	protected Activity mAct;// 主 Activity
	protected LoginCallback mLoginCallback;// 登录回调
	protected PayCallback mPayCallback;
	protected LoginType mLoginType;

	private static GleeCore Ins = null;
	private CallbackManager mFbCallbackManager;
	private ShareDialog mShareDialog;
	private String mEmail; // Chosen Google account name
	private AppEventsLogger mFbLogger;

	// Google GlobalConfig
	private GoogleApiClient mGoogleApiClient;
	/**
	 * onConnectionFailed reads these flags. mResolvingConnectionFailure blocks a second resolution
	 * while one is pending. mAutoStartSignInflow lets the first failure start the flow without a
	 * click. mSignInClicked marks a failure that follows a user-started login.
	 */
	private boolean mResolvingConnectionFailure = false;
	private boolean mAutoStartSignInflow = true;
	private boolean mSignInClicked = false;
	private static int RC_SIGN_IN = 9001;

	/**
	 * Player seen at the last onConnected; null means no success has been reported since
	 * construction or the last clearGoogleLoginRecord, so the next connection reports one.
	 */
	private Player mPlayer;

	public static GleeCore getInstance() {
		if (null == Ins) {
			Ins = new GleeCore();
		}
		return Ins;
	}

	private GleeCore() {
	}

	/**
	 * Must run before any other instance method, since the objects used later are all created
	 * here; a second call registers the Facebook callbacks again on a new callback manager and
	 * builds a new Games client.
	 */
	public void init(final Context ctx, LoginCallback lck) {
		mCtx = ctx;
		mAct = (Activity) mCtx;
		mLoginCallback = lck;

		// Facebook login init
		FacebookSdk.sdkInitialize(mCtx.getApplicationContext());
		// The SDK is initialized on the line above before this or any other Facebook object is
		// created.
		mFbCallbackManager = CallbackManager.Factory.create();

		mShareDialog = new ShareDialog(mAct);
		mShareDialog.registerCallback(mFbCallbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.d("Test", result.toString());
					}

					@Override
					public void onCancel() {
						Toast.makeText(mAct, "Share cancel", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onError(FacebookException error) {
						Log.d("Test", "Share error:" + error.toString());
						Toast.makeText(mAct, R.string.facebook_share_error,
								Toast.LENGTH_LONG).show();
					}
				});

		// Results of logInWithReadPermissions reach these methods only after onActivityResult
		// hands them to mFbCallbackManager.
		LoginManager.getInstance().registerCallback(mFbCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d("Test", "onSuccess");
						AccessToken token = loginResult.getAccessToken();
						// Making the new token current lets a later onFacebookLoginBtnClick(true)
						// report it without showing the login screen.
						AccessToken.setCurrentAccessToken(token);
						mLoginCallback.onLoginSuccess(mLoginType,
								token.getUserId(), token.getToken());
					}

					@Override
					public void onCancel() {
						Log.d("Test", "LoginCancel");
						mLoginCallback.onLoginCancel(mLoginType);
					}

					@Override
					public void onError(FacebookException exception) {
						Log.d("Test", "onError");
						// On an authorization failure with a token still cached, the user is
						// logged out first, so the auto-login path cannot reuse that token; every
						// error is then reported to the callback as a cancel.
						if (exception instanceof FacebookAuthorizationException) {
							AccessToken at = AccessToken.getCurrentAccessToken();
							if (null != at) {
								LoginManager.getInstance().logOut();
							}
						}
						Toast.makeText(mAct, "LoginError:"+exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						mLoginCallback.onLoginCancel(mLoginType);
					}
				});
		mFbLogger = AppEventsLogger.newLogger(ctx);
		// Logs the app-activation event once per init call.
		mFbLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);

		// Google init
		GooglePayUtil.getInstance().bindGoogleService();
		// The client is built but not connected; connecting starts only from googleLoginV2, from
		// onStart once the type is GoogleV2, or after a sign-in resolution.
		mGoogleApiClient=new GoogleApiClient.Builder(ctx)
				.useDefaultAccount()
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.build();
	}

	// 调用中需要在resume等接口前调用setActivity()
	public void setActivity(Activity act) {
		// Only mAct changes; mCtx, the share dialog and GooglePayUtil keep the activity given to
		// init.
		mAct = act;
	}

	public void onDestroy() {
		// Unbinds the billing service; the Games client is disconnected in onStop, not here.
		GooglePayUtil.getInstance().onDestroy();
	}
	public void onResume() {
	}

	public void onPause() {
	}
	public void onStart() {
		// Connects only after a GoogleV2 sign-in has set the type, so a Facebook-only session
		// never touches the Games client.
		if (mLoginType == LoginType.GoogleV2) {
			mGoogleApiClient.connect();
		}
	}
	public void onStop() {
		if (mLoginType == LoginType.GoogleV2) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	}


	/**********************************************************************************************************************************
	 * Facebook Logger
	 *********************************************************************************************************************************/
	public void fbLoggerPurchase(float price,String currency){
		// Currency.getInstance throws IllegalArgumentException when the code is not an ISO 4217
		// currency code such as USD.
		mFbLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
	}
	public void fbLoggerPurchase(float price,String currency,Bundle param){
		mFbLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency),param);
	}
	/**
	 * Each of these overloads forwards straight to the logger created in init, so none may run
	 * before init.
	 */
	public void fbLoggerEvent(String eventName,double valueToSum,Bundle param){
		mFbLogger.logEvent(eventName, valueToSum, param);
	}
	public void fbLoggerEvent(String eventName,double valueToSum){
		mFbLogger.logEvent(eventName, valueToSum);
	}
	public void fbLoggerEvent(String eventName,Bundle param){
		mFbLogger.logEvent(eventName, param);
	}
	public void fbLoggerEvent(String eventName){
		mFbLogger.logEvent(eventName);
	}

	protected void setLoginType(LoginType type) {
		mLoginType = type;
	}

	/**********************************************************************************************************************************
	 * Login
	 *********************************************************************************************************************************/
	/********************************************************** Facebook *******************************************************************/
	public void onFacebookLoginBtnClick(boolean auto) {
		setLoginType(LoginType.Facebook);
		AccessToken token = AccessToken.getCurrentAccessToken();
		// With auto true and an unexpired cached token, success is reported at once with that
		// token's user id and token string; otherwise, including whenever auto is false, the
		// Facebook login screen opens asking for user_friends.
		if (auto && null != token && !token.isExpired()) {
			Log.d("Test", "auto login");
			mLoginCallback.onLoginSuccess(mLoginType, token.getUserId(),
					token.getToken());
		} else {
			Log.d("Test", "logInWithPermission");
			Collection<String> s = new ArrayList<String>();
			 s.add("user_friends");
			LoginManager.getInstance().logInWithReadPermissions(mAct, s);
		}
	}

	/********************************************************* Gooogle Plus *******************************************************************/
	// 登录入口
	public void onGoogleLoginBtnClick() {
		// Example: on a first click mLoginType is not yet GoogleV2, so clearGoogleLoginRecord
		// takes its else branch and removes the stored account name; googleLoginV2 then sets
		// GoogleV2 and connects.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearGoogleLoginRecord();
				googleLoginV2();
			}
		});
	}

	public void doFacebookShare(Bitmap image) {
		// The outcome arrives in the share callback registered in init, again by way of
		// onActivityResult.
		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(image)
				.build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
		mShareDialog.show(content);
	}
	/**********************************************************************************************************************************
	 * Google v2 api
	 *********************************************************************************************************************************/
	// 登录请求
	private void googleLoginV2() {
		setLoginType(LoginType.GoogleV2);
		// mSignInClicked lets onConnectionFailed start resolution even after mAutoStartSignInflow
		// has been cleared; success arrives in onConnected.
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	/**********************************************************************************************************************************
	 * Google oauth2 v2 api
	 *********************************************************************************************************************************/
	// 登录请求
	private void googleLoginV1(Activity act) {
		setLoginType(LoginType.Google);
		// A name stored earlier by onGoogleUserInfoGet lets getGoogleAccount skip the account
		// picker.
		mEmail = mAct.getSharedPreferences("GoogleAccountName",Activity.MODE_PRIVATE).getString("Name", null);
		int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCtx);
		if (statusCode == ConnectionResult.SUCCESS) {
			getGoogleAccount(act);
		} else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
			// Request code 0 matches none of the branches in onActivityResult, so nothing follows
			// up when this dialog closes.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,mAct, 0);
			dialog.show();
		} else {
			Toast.makeText(mAct, "Unrecoverable Play Services error",Toast.LENGTH_SHORT).show();
		}
	}

	/**********************************************************
	 * Google Plus
	 **/
	public void clearGoogleLoginRecord() {
		// Ending a Games session signs out, disconnects if connected and clears mPlayer, so the
		// next onConnected reports success again. For any other login type, the stored account
		// name is removed on the UI thread instead, which forces the picker next time.
		if (mLoginType == LoginType.GoogleV2) {
			mSignInClicked = false;
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Games.signOut(mGoogleApiClient);
				mGoogleApiClient.disconnect();
			}
			mPlayer = null;
		}
		else {
			mAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAct.getSharedPreferences("GoogleAccountName", Activity.MODE_PRIVATE).edit().remove("Name").commit();
				}
			});
		}
	}

	/**********************************************************
	 * Facebook
	 **/
	public void clearFacebookLoginRecord() {
		// Logout clears the current access token, so a later onFacebookLoginBtnClick(true) shows
		// the login screen.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
			}
		});
	}

	// 获取google账号登录名
	private void getGoogleAccount(Activity act) {
		// With no account chosen, the picker opens and its result comes back through
		// onActivityResult with REQUEST_CODE_PICK_ACCOUNT, which calls this again with mEmail set.
		// With an account, GetNameTask starts only when a network is connected.
		if (mEmail == null) {
			String[] accountTypes = new String[] { "com.google" };
			Intent intent = AccountPicker.newChooseAccountIntent(null, null,
					accountTypes, false, null, null, null, null);
			act.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
		} else {
			if (isDeviceOnline()) {
				new GetNameTask(mAct, mEmail, SCOPE).execute();
			} else {
				Toast.makeText(mAct, "No network connection available",Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Test", "----------------onActivityResult--------------resultCode:" + resultCode);
		// Every result reaches the Facebook manager first, whatever its request code, because
		// Facebook login and share results come back through here.
		mFbCallbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
			// Receiving a result from the AccountPicker
			if (resultCode == Activity.RESULT_OK) {
				// Once mEmail is set, the call below takes the GetNameTask branch.
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				// With the account name acquired, go get the auth token.
				getGoogleAccount(mAct);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// The account picker dialog closed without selecting an account.
				// Notify users that they must pick an account to proceed.
				Toast.makeText(mAct, "You must pick an account",Toast.LENGTH_SHORT).show();
				mLoginCallback.onLoginCancel(null);
			}
		} else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
			requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
			&& resultCode == Activity.RESULT_OK) {
			// Receiving a result that follows a GoogleAuthException, try auth again
			handleAuthorizeResult(resultCode, data);
			// Returning here skips the billing forward below; no other branch does.
			return;
		} else if (requestCode == RC_SIGN_IN) {
			// Both flags are reset before reconnecting. A further connection failure then starts
			// no new resolution, because onConnectionFailed already cleared the auto-start flag.
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) {
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			} else {
				BaseGameUtils.showActivityResultError(mAct,requestCode,resultCode, R.string.signin_other_error);
				mLoginCallback.onLoginCancel(mLoginType);
			}
		}

		// Billing results carry GooglePayUtil's own request code, which none of the branches above
		// match.
		GooglePayUtil.getInstance().onActivityResult(requestCode, resultCode,data);
	}

	private void handleAuthorizeResult(int resultCode, Intent data) {
		// Null data ends the retry; with RESULT_OK the name task runs again with the same account
		// and scope.
		if (data == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			Log.i("Test", "Retrying");
			new GetNameTask(mAct, mEmail, SCOPE).execute();
		}
	}

	/**********************************************************************************************************************************
	 * Pay
	 *********************************************************************************************************************************/
	public void requestPay(int pid,PayCallback clk){
		// The callback stays in mPayCallback until GooglePayUtil reports a successful purchase; a
		// later request replaces it.
		mPayCallback=clk;
		GooglePayUtil.getInstance().purchaseRequest(pid);
	}

	public void requestPay(String pid,PayCallback clk){
		mPayCallback=clk;
		GooglePayUtil.getInstance().purchaseRequest(pid);
	}
	/**********************************************************************************************************************************
	 * Google GetNameTask 回调函数成功
	 *********************************************************************************************************************************/
	protected void onGoogleUserInfoGet(final String id, final String token) {
		// Saves the id under Name in the GoogleAccountName preferences, which googleLoginV1 reads
		// back into mEmail, then reports success with a null login type.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = mAct.getSharedPreferences("GoogleAccountName", Activity.MODE_PRIVATE);
				sp.edit().putString("Name", id).commit();
				getInstance().mLoginCallback.onLoginSuccess(null, id, token);
			}
		});
	}

	/**********************************************************************************************************************************
	 * Google
	 *********************************************************************************************************************************/
	private boolean isDeviceOnline() {
		// True only when an active network exists and is connected; no active network counts as
		// offline.
		ConnectivityManager connMgr =(ConnectivityManager) mAct.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public void handleException(final Exception e) {
		// Only two exception kinds get a UI response: a Play services availability problem shows
		// the matching error dialog, and a recoverable auth problem launches its resolution
		// intent. Both use a request code that onActivityResult sends to handleAuthorizeResult on
		// RESULT_OK. Any other exception is ignored.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (e instanceof GooglePlayServicesAvailabilityException) {
					int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, mAct, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					dialog.show();
				} else if (e instanceof UserRecoverableAuthException) {
					Intent intent = ((UserRecoverableAuthException) e).getIntent();
					mAct.startActivityForResult(intent,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				}
			}
		});

	}

	/**********************************************************************************************************************************
	 * Util
	 *********************************************************************************************************************************/
	static void  showToast(final String s){
		// Uses the activity current at call time, so setActivity changes where later toasts
		// appear; the method is static but still needs init first.
		final Activity act=GleeCore.getInstance().mAct;
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, s, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**********************************************************************************************************************************
	 * Play Games
	 *********************************************************************************************************************************/
	private boolean isSignedIn() {
		// Games calls are made only while the client is connected.
		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (mResolvingConnectionFailure) {
			// already resolving
			return;
		}
		// if the sign-in button was clicked or if auto sign-in is enabled,
		// launch the sign-in flow
		if (mSignInClicked || mAutoStartSignInflow) {
			// Clearing both flags before resolving means this path runs at most once per click,
			// and auto start applies only to the first failure after construction.
			mAutoStartSignInflow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// Attempt to resolve the connection failure using BaseGameUtils.
			// The R.string.signin_other_error value should reference a generic
			// error string in your strings.xml file, such as "There was
			// an issue with sign in, please try again later."
			if (!BaseGameUtils.resolveConnectionFailure(mAct, mGoogleApiClient,
					connectionResult, RC_SIGN_IN,mAct.getString(R.string.signin_other_error))) {
				// When resolution cannot start, the guard is released so that a later click can
				// try again.
				mResolvingConnectionFailure = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once after any suspension; onConnected then stays silent because mPlayer
		// is still set.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("Test", "---------OnConnected-------------");
		// The account name, not the player id, is reported below as the user id, together with an
		// empty token string.
		String email = Games.getCurrentAccountName(mGoogleApiClient);
		Log.d("Test", "the email is " + email);
		Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
		String id = p.getPlayerId();
		// Example: the first connection after a click finds mPlayer null and reports success; a
		// reconnect from onConnectionSuspended or onStart finds mPlayer set and reports nothing.
		if (mPlayer == null) {
			Log.d("Test", "NewPlayerID:" + id);
			getInstance().mLoginCallback.onLoginSuccess(mLoginType, email,"");
		}
		mPlayer = p;
	}

	public void achievementUnlock(String achievementId) {
		// Unlock requests are dropped silently while not signed in.
		if (isSignedIn()) {
			Games.Achievements.unlock(mGoogleApiClient, achievementId);
		}
	}
}
