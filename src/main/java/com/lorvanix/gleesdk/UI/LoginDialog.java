/*
 * Shows a non-cancellable "logging in" dialog with the user's name and a change-account button,
 * then finishes the login on its own after a delay. show(user, listener) posts a Runnable to the
 * hosting GleeSDKActivity's Handler. After 1000 ms that Runnable hides the change-account controls
 * and calls listener.onLogin. Pressing change-account first removes the Runnable, so onLogin does
 * not fire, then opens AccountDialog when a user is set and dismisses. The context must be a
 * GleeSDKActivity, since both paths cast it to reach the Handler.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UserInfo;

public class LoginDialog {

	private Context mContext;
	private CustomDialog dlg;
	private UserInfo mUserInfo;
	private LoginListener mListener;

	/**
	 * Held so the change-account click can cancel the pending auto-login.
	 */
	private Runnable mToLogin;
	

	static LoginDialog mInstance;

	public interface LoginListener {
		public void onLogin(UserInfo user);
	}

	public static LoginDialog getInstance() {
		if (mInstance == null)
			mInstance = new LoginDialog();

		return mInstance;
	}

	public LoginDialog() {
		mContext = GActivityManager.getInstance().getActivity();
		init();
	}

	public void init() {
		dlg = new CustomDialog(mContext, R.style.Dialog,R.layout.loading_dialog, "LoginDialog");
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		adaptation();
		
		View bt = dlg.findView(R.id.change_ac_bt);
		if( bt != null)
		{
			bt.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	((GleeSDKActivity)mContext).getHandle().removeCallbacks(mToLogin);
	            	if(mUserInfo != null)
		            	AccountDialog.getInstance().show();
	            	dismiss();
	            }
	        });
		}

	}
	
	public void adaptation()
	{
		FrameLayout f = (FrameLayout) dlg.findView(R.id.Layout);
		dlg.adpation(f, 400, 200);		
	}


	public void show() {
		playAnimation();
		if (dlg != null)
			dlg.show();
	}

	public void playAnimation() {
		ImageView loadingIcon = (ImageView) dlg.findView(R.id.LoadingIcon);
		Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		loadingIcon.startAnimation(rotate);
	}
	
	public void setChangeAccountVisible(boolean visilbe)
	{
		Button changeBt = (Button)dlg.findView(R.id.change_ac_bt);
		if( changeBt != null)
		{
			changeBt.setVisibility(visilbe ? View.VISIBLE : View.GONE);
		}
		
		ImageView changeImage = (ImageView)dlg.findView(R.id.ChangeAccount_Iamge);
		if( changeImage != null)
		{
			changeImage.setVisibility(visilbe ? View.VISIBLE : View.GONE);
		}
	}

	public CustomDialog getDialog()
	{
		return dlg;
	}
	
	public void show(UserInfo user,LoginListener listener)
	{
		mUserInfo = user;
		mListener = listener;
		// Made visible on every show because the auto-login step hides these controls again.
		setChangeAccountVisible(true);

		update();
		show();
		
		mToLogin = new Runnable(){
               @Override
               public void run() {
            	   setChangeAccountVisible(false);
				   mListener.onLogin(mUserInfo);
               }
          };
		
		Handler h = ((GleeSDKActivity)mContext).getHandle();
		// For example, a show at time t fires onLogin at about t + 1000 ms unless change-account
		// is pressed first.
		h.postDelayed(mToLogin, 1000);			
	}
	
	public void setToLogin(boolean b)
	{
	}

	public void dismiss() {
		dlg.dismiss();
	}

	/**
	 * A null user clears the name label instead of leaving the previous user's name.
	 */
	public void update() {
		TextView userName = (TextView) dlg.findView(R.id.loading_name);
		if (userName != null) {
			if (mUserInfo != null)
				userName.setText(mUserInfo.name);
			else
				userName.setText("");
		}
	}

	public static void Adaptation() {
		if( mInstance != null )
		{
			mInstance.adaptation();
		}
	}
	
	public static void Dismiss() {
		if (mInstance != null)
			mInstance.dismiss();
	}

	/**
	 * Forwards the flag to CustomDialog and has no effect before the singleton exists.
	 */
	public static void setActivityFinish(boolean bFinish)
	{
		if(mInstance != null)
			mInstance.getDialog().setFinishActivity(bFinish);
	}

	public static void Destory() {
		if (mInstance != null) {
			mInstance = null;
		}	
	}
	
}
