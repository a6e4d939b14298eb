/*
 * Holds the GleeSDKActivity that every SDK dialog uses as its context, and tears them all down.
 * finish runs that teardown only when the activity's getRef is below one. The static Destroy
 * dismisses every dialog first, then tears down unconditionally and drops the manager itself.
 */
package com.lorvanix.gleesdk.UI;

public class GActivityManager {
	private GleeSDKActivity mActivity;
	private boolean mIsStart = false;
	
	public boolean isStart() {
		return mIsStart;
	}

	public void setStart(boolean start) {
		mIsStart = start;
	}

	static GActivityManager mInstance;
	public static GActivityManager getInstance(){
		if(mInstance == null){
			mInstance = new GActivityManager();
		}
		return mInstance;
	}
	
	public void init(GleeSDKActivity ac){
		mActivity = ac;
	}
	
	public GleeSDKActivity getActivity(){
		return mActivity;
	}
	
	public void finish(){
		if(mActivity != null){
			if(mActivity.getRef() < 1){
				DestoryManager();
			}
		}
	}

	public void DestoryManager(){
		// Dialog Destory
		AccountDialog.Destory();
		// Dialog singletons are cleared before the activity finishes, so later getInstance calls
		// build dialogs against a new activity.
		BindDialog.Destory();
		LoginDialog.Destory();
		LoadingDialog.Destory();
		RuleDialog.Destory();
		TipsDialog.Destory();
		UserCenterDialog.Destory();
		UserInfoDialog.Destory();
		if(mActivity != null){
			mActivity.finish();
			mActivity = null;
		}
	}
	
	public static void Destroy(){

		if(mInstance != null){
			// Dialog Dismiss
			AccountDialog.Dismiss();
			BindDialog.Dismiss();
			LoginDialog.Dismiss();
			LoadingDialog.Dismiss();
			RuleDialog.Dismiss();
			TipsDialog.Dismiss();
			UserCenterDialog.Dismiss();
			UserInfoDialog.Dismiss();
			mInstance.DestoryManager();
		}
		mInstance = null;
	}
	
	public static boolean isRuning(){
		// True only while both the manager and its activity exist.
		return (mInstance != null && mInstance.mActivity != null);
	}
	
	public static void finishActivity(){
		getInstance().finish();
	}
}
