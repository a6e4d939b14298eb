/*
 * Builds one shared dialog whose two buttons call Ctrl's Facebook and Google login handlers. It
 * takes its context from GActivityManager when constructed and inflates bind_dialog through
 * CustomDialog. It is shown and dismissed through instance or static helpers.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.R;

public class BindDialog {
	
	private CustomDialog dlg;
	private Context mContext;
	
	public BindDialog(){
		// Set before init, which builds the dialog with this context.
		mContext = GActivityManager.getInstance().getActivity();
		init();
	}
	
	static BindDialog mInstance;
	public static BindDialog getInstance(){
		if(mInstance == null){
			mInstance = new BindDialog();
		}
		return mInstance;
	}
	
	public void init(){
		dlg = new CustomDialog(mContext, R.style.Dialog, R.layout.bind_dialog, "BindDialog");
		FrameLayout f = (FrameLayout)dlg.findView(R.id.Layout);
		// Design size is 480 by 200 dp, scaled down on narrower screens.
		dlg.adpation(f, 480, 200);
		
		int [] btIdArray = new int [] {
				R.id.Bind_fb_bt,
				R.id.Bind_gp_bt,
		};
		for(int i= 0 ; i< btIdArray.length; ++i){
			View bt = dlg.findView(btIdArray[i]);
			if(bt != null){
				bt.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int id = v.getId();
						if(id == R.id.Bind_fb_bt){
							Ctrl.onFacebookLoginBtnClick();
						}else if(id == R.id.Bind_gp_bt){
							Ctrl.onGoogleLoginBtnClick();
						}
					}
				});
			}
		}
	}
	
	public void show(){
		if(dlg != null){
			dlg.show();
		}
	}
	
	public CustomDialog getDialog(){
		return dlg;
	}
	
	public void dismiss(){
		dlg.dismiss();
	}
	
	/**
	 * Does nothing if no instance exists.
	 */
	public static void Dismiss(){
		if(mInstance != null){
			mInstance.dismiss();
		}
	}

	/**
	 * Drops the reference without dismissing; GActivityManager.Destroy dismisses every dialog
	 * before clearing them.
	 */
	public static void Destory(){
		if(mInstance != null){
			mInstance = null;
		}
	}
}
