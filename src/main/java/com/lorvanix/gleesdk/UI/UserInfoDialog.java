/*
 * Shows a user's name and creation time, formatted through Util.timeStringUTC2Local, in a dialog
 * built lazily against the activity registered with GActivityManager.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UserInfo;
import com.lorvanix.gleesdk.utils.Util;

public class UserInfoDialog {

	private Context mContext;
	private CustomDialog dlg;

	static UserInfoDialog mInstance;

	public static UserInfoDialog getInstance() {
		if (mInstance == null)
			mInstance = new UserInfoDialog();

		return mInstance;
	}

	public UserInfoDialog() {
		this.mContext = GActivityManager.getInstance().getActivity();
		init();
	}

	public void init() {
		dlg = new CustomDialog(mContext, R.style.Dialog,R.layout.userinfo_dialog, "UserInfoDialog");		
		FrameLayout f = (FrameLayout) dlg.findView(R.id.Layout);
		dlg.adpation(f, 480, 200);

	}

	public void show() {
		if (dlg != null)
			dlg.show();
	}

	public void show(UserInfo user) {
		update(user);
		show();
	}

	/**
	 * user must not be null; each label found is overwritten, so no data from a previous user
	 * remains.
	 */
	public void update(UserInfo user) {
		TextView name = (TextView) dlg.findView(R.id.Info_user_name);
		TextView time = (TextView) dlg.findView(R.id.Info_time);

		if (name != null) {
			name.setText(user.name);
		}
		
		if( time != null ){
			time.setText(Util.timeStringUTC2Local(user.createTime));
		}
	}

	public void dismiss() {
		dlg.dismiss();
	}


	public static void Destory() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	public static void Dismiss() {
		if (mInstance != null)
			mInstance.dismiss();
	}
}
