/*
 * Shows a user center with a login-type icon, the user's name, a guest-bind button and a user-info
 * button, and routes both buttons to Ctrl. show(user) stores the user and refreshes the views
 * before displaying. Update re-reads the current user from Core and refreshes on the activity's UI
 * thread, so it may be called from another thread.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UserInfo;

public class UserCenterDialog {

	private Context mContext;
	private CustomDialog dlg;	
	private UserInfo mUserInfo;
	
	
	
	private static UserCenterDialog mInstance;
	
	public static UserCenterDialog getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new UserCenterDialog();
			
		}
		
		return mInstance;
	}	
	
	public UserCenterDialog()
	{
		this.mContext = GActivityManager.getInstance().getActivity();
		
		init();
	}
	
	private void init()
	{
		
		dlg = new CustomDialog(mContext,R.style.Dialog,R.layout.user_center,"UserCenterDialog");
		
		FrameLayout f = (FrameLayout) dlg.findView(R.id.Layout);
		dlg.adpation(f, 460, 298);
		
		
		int btIdArray[] = {R.id.gust_btn,R.id.userInfo_btn};
		for(int i = 0 ; i < btIdArray.length ; i ++ )
		{
			View bt = dlg.findView(btIdArray[i]);
			if( bt != null)
			{
				bt.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		        		int id = v.getId();
		        		if( id == R.id.gust_btn) {
		        			Ctrl.onGuestBindBtnClick();
		        		}else if( id == R.id.userInfo_btn ){
		        			// Passes the user stored at click time, which is null if none has been
		        			// set.
		        			Ctrl.onUserInfoBtnClick(mUserInfo);
		        		}
		        	
					}
		        });
			}
		}
	}
	
	public void show() {
		if (dlg != null)
			dlg.show();
	}
	
	public void show(UserInfo user) {
		setUserInfo(user);
		update();
		show();
	}
	
	public void dismiss() {
		dlg.dismiss();
		
	}
	
	public void setUserInfo(UserInfo info)
	{
		mUserInfo = info;
	}

	public void update() {
	
		ImageView icon = (ImageView)dlg.findView(R.id.image_Icon);
		TextView name = (TextView)dlg.findView(R.id.user_name);
		
		int vi = View.GONE;
		// With no user, the icon and name are hidden and the guest button keeps its previous
		// enabled state.
		if( mUserInfo != null) {
			vi = View.VISIBLE;
			if( icon != null )
			{
				icon.setImageResource(getResourceId(mUserInfo.loginType));
			}
			
			if( name != null ) {
				name.setText(mUserInfo.name);
			}
			
			View bt = dlg.findView(R.id.gust_btn);
			if( bt != null){
				// Only guest accounts get an enabled bind button; Facebook or Google users see it
				// disabled.
				bt.setEnabled(mUserInfo.loginType == Core.LoginType.Guest? true : false);
			}
			
		}	
		
		if( icon != null)
			icon.setVisibility(vi);
		
		if( name != null )
			name.setVisibility(vi);	
		
	}
	
	public int getResourceId(Core.LoginType type)
	{
		// Facebook and Google map to their own icons; any other value, including Guest and null,
		// falls back to the guest icon.
		return type == Core.LoginType.Facebook ? R.drawable.icon_fb : type == Core.LoginType.Google ? R.drawable.icon_gp : R.drawable.icon_guest;
	}
	
	public static void Destory() {
		if( mInstance != null )
		{
			mInstance = null;
		}		
	}	
	
	public static void Dismiss()
	{
		if( mInstance != null )
			mInstance.dismiss();
	}

	public void Update()
	{
		// mContext must be an Activity, or this cast throws.
		Activity act = (Activity)mContext;
		act.runOnUiThread(new Runnable()
		{
			public void run() {

				setUserInfo(Core.getInstance().getCurUserInfo());
				update();
			}
		});
	}
}
