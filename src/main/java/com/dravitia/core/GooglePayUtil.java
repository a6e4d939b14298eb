/*
 * Talks to the Play Store in-app billing service, API version 3 with item type inapp, through a
 * bound IInAppBillingService held in mService. bindGoogleService starts the bind, and once billing
 * support is confirmed it consumes the items the user already owns. purchaseRequest gets a buy
 * intent from the service and launches it from the activity. onActivityResult, fed by GleeCore,
 * consumes the bought item and passes the purchase JSON and signature to GleeCore's pay callback.
 * Each consumption runs on its own background thread.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class GooglePayUtil {
	/**
	 * Request code for the buy flow; it must not clash with GleeCore's codes, since GleeCore
	 * forwards results here after its own checks.
	 */
	private static final int CODE_REQUEST_GPV3 = 1229;
	/**
	 * Null until the bind succeeds and inapp billing v3 is supported, and null again after a
	 * disconnect; purchaseRequest and QueryPurchasedItems check it before any call.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	private static GooglePayUtil ins = null;
	private Context mCtx;
	private final static String developerPayload = "Example Studio Payload";

	private GooglePayUtil() {
		// Takes the context GleeCore holds at the first getInstance call, which GleeCore.init
		// makes right after setting it; mCtx is never reassigned afterwards.
		mCtx = GleeCore.getInstance().mCtx;
	}

	public static GooglePayUtil getInstance() {
		if (null == ins) {
			ins = new GooglePayUtil();
		}
		return ins;
	}

	/**
	 * Maps product indexes 1 to 7 to store product ids, for example 3 to the third id below; any
	 * other value yields an empty id, which purchaseRequest passes on unchanged.
	 */
	private static String getPid(int pid){
		String s="";
		switch (pid) {
			case 1:
				s="com.pocketfantasy.u60";
				break;
			case 2:
				s="com.pocketfantasy.u300";
				break;
			case 3:
				s="com.pocketfantasy.u600";
				break;
			case 4:
				s="com.pocketfantasy.u1200";
				break;
			case 5:
				s="com.pocketfantasy.u3000";
				break;
			case 6:
				s="com.pocketfantasy.u6000";
				break;
			case 7:
				s="com.pocketfantasy.mcard";
				break;
			default:
				break;
		}
		return s;
	}

	/**************************************************************************************** Google Get Service ****************************************************************************************/
	public void bindGoogleService() {

		// Dropping mService makes later purchase and query calls show the connection-failure toast
		// instead of calling the service.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				Toast.makeText(mCtx, R.string.googleserviceconnectfail,Toast.LENGTH_LONG).show();
				Log.d("Nova-BindService","# Bind Google Servcie Failed # mService is NULL");
			}

			@Override
			public void onServiceConnected(ComponentName name,IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// A return of 0 means inapp billing v3 is supported; owned items are then
					// consumed at once through a first query with no continuation token.
					if (mService.isBillingSupported(3, mCtx.getPackageName(),"inapp") == 0) {
						Log.d("Nova-BindService", "# Google Service bind OK. #");
						QueryPurchasedItems(null);
					} else {
						// Unsupported billing leaves mService null, so purchases fail the same way
						// as with an unbound service.
						mService = null;
						Log.d("Nova-BindService","# Bind Google Servcie Failed. # mService is NULL");
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		// Targets the Play Store package with the billing bind action; the connection arrives
		// asynchronously in mServiceConn.
		Intent intent = new Intent();
		intent.setAction("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mCtx.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	/**************************************************************************************** Google Get Service End ****************************************************************************************/


	public void onDestroy(){
		// Unbinds only if a bind was attempted.
		if (mServiceConn != null) {
			mCtx.unbindService(mServiceConn);
		}
	}

	/**************************************************************************************** Request PID ****************************************************************************************/
	public void purchaseRequest(int pid) {
		// Converts the product index through getPid before calling the string overload.
		purchaseRequest(getPid(pid));
	}

	private String getGooglePid(String pid) {
		// Returns the id unchanged.
		return pid;
	}

	public void purchaseRequest(String pid) {
		pid = getGooglePid(pid);
		try {
			if (mService == null) {
				Log.d("Nova-PayRequest","# Bind Google Servcie Failed. # mService is NULL");
				Toast.makeText(mCtx, R.string.googleserviceconnectfail,Toast.LENGTH_LONG).show();
			} else {
				Log.d("Nova-PayRequest", mCtx.getPackageName());
				Log.d("Nova-PayRequest", pid);
				// A response code of 0 in the bundle means the buy intent is ready; any other code
				// is shown to the user after the payfailanderrcode text.
				Bundle buyIntentBundle = mService.getBuyIntent(3,mCtx.getPackageName(), pid, "inapp",developerPayload);
				int code = buyIntentBundle.getInt("RESPONSE_CODE");
				if (code == 0) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// mCtx must be an Activity to launch the buy flow; the result comes back
					// through GleeCore.onActivityResult with CODE_REQUEST_GPV3.
					try {
						((Activity) mCtx).startIntentSenderForResult(
								pendingIntent.getIntentSender(),CODE_REQUEST_GPV3, new Intent(),
								0, 0, 0);
						Log.d("Nova-PayRequest","# Purchase request send successfully. #");
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
				} else {// not zero is fail
					Toast.makeText(mCtx,mCtx.getResources().getString(R.string.payfailanderrcode)+code, Toast.LENGTH_LONG).show();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**************************************************************************************** Request PID END ****************************************************************************************/

	/**************************************************************************************** OnActivityResult ****************************************************************************************/
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == CODE_REQUEST_GPV3){
			try {
				JSONObject jo = null;
				Log.d("Nova-PayResult", data.getExtras().toString());
				// A missing RESPONSE_CODE counts as 0, so success needs resultCode RESULT_OK
				// together with a zero or absent code.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				if (resultCode == Activity.RESULT_OK && responseCode == 0) {
					Log.d("Nova-PayResult", "# Purchase Succeed #");
					// The item is consumed before the callback runs, so it can be bought again; a
					// parse error or a null data intent lands in the catch below and skips the
					// callback.
					jo = new JSONObject(purchaseData);
					String purchaseToken = jo.getString("purchaseToken");
					ConsumingPurchase(purchaseToken);

					JSONObject retdata = new JSONObject();
					retdata.put("purchaseData", purchaseData);
					retdata.put("dataSignature", dataSignature);
					// The callback set by the last GleeCore.requestPay receives a JSON object
					// holding the raw purchase data and its signature.
					GleeCore.getInstance().mPayCallback.onPaySuccess(retdata.toString());

				}
				// User Canceled
				else {
					// Every non-success result, not only a user cancel, shows the cancel toast.
					Log.d("Nova-PayResult", "# Purchase Canceled #");
					Toast.makeText(mCtx, R.string.paycancel, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Nova-PayResult", "errorMsg : " + e.getMessage());
			}
		}
	}

	public void ConsumingPurchase(final String purchaseToken) {
		// Runs the blocking remote consume call off the calling thread, one new thread per token;
		// the outcome is only logged.
		new Thread() {
			public void run() {
				try {
					int response = mService.consumePurchase(3, mCtx.getPackageName(), purchaseToken);
					if (response == 0) {
						Log.d("Nova-ConsumeItem", "# Consume purchased item SUCCEED #");
					} else {
						Log.d("Nova-ConsumeItem", "# Consume purchased item FAILED#");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pass null for the first page; the service returns a continuation token when more purchases
	 * remain.
	 */
	public void QueryPurchasedItems(String Token) {
		try {
			if (mService == null) {
				Log.d("Nova-QueryItems", "# Bind Google Servcie Failed # mService is NULL");
				Toast.makeText(mCtx, R.string.googleserviceconnectfail,Toast.LENGTH_SHORT).show();
			}
			else {
				Bundle ownedItems = mService.getPurchases(3,mCtx.getPackageName(), "inapp", Token);
				int response = ownedItems.getInt("RESPONSE_CODE");

				Log.d("NOVA", ownedItems.toString());

				if (response == 0) {
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					// Example: a page listing three purchases starts three consume threads and
					// then logs Queried 3.
					if (purchaseDataList.size() > 0) {
						int i = 0;
						String purchaseToken = "";
						for (; i < purchaseDataList.size(); i++) {
							JSONObject jo = new JSONObject(purchaseDataList.get(i));
							purchaseToken = jo.getString("purchaseToken");
							ConsumingPurchase(purchaseToken);
						}
						Log.d("Nova-QueryItem", "# Queried " + i + " Items consumed successfully #");
					}

					String continuationToken= ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					if(continuationToken != null){
						// Recurses once per further page until the service returns no continuation
						// token.
						QueryPurchasedItems(continuationToken);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/****************************************************************************************OnActivityResult end****************************************************************************************/
}
