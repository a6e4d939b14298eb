/*
 * Shows a confirmation tip whose picture depends on a type code, with cancel and confirm buttons.
 * show(type, listener) stores the listener, picks the image, then displays the dialog. A confirm
 * press reports to the listener through onAgreement with an empty string and then closes.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.R;

public class TipsDialog {

	private Context mContext;
	private CustomDialog dlg;	
	
	private Ctrl.CallBackLisitener mLisitener;
	
	private static TipsDialog mInstance;
	
	public static TipsDialog getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new TipsDialog();			
		}
		
		return mInstance;
	}	
	
	public TipsDialog()
	{
		this.mContext = GActivityManager.getInstance().getActivity();
		
		init();
	}
	
	private void init()
	{
		dlg = new CustomDialog(mContext,R.style.Dialog,R.layout.tips_dialog,"TipsDialog");		
		FrameLayout f = (FrameLayout) dlg.findView(R.id.Layout);
		dlg.adpation(f, 480, 200);
		
		int btIdArray[] = {R.id.Tip_cancel_bt,R.id.Tip_del_bt};
		// One click handler serves both buttons and tells them apart by view id.
		for(int i = 0 ; i < btIdArray.length ; i ++ )
		{
			View bt = dlg.findView(btIdArray[i]);
			if( bt != null)
			{
				bt.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	
		        		int id = v.getId();
		        		if( id == R.id.Tip_cancel_bt) {
		        			TipsDialog.this.dismiss();
		        		}else if( id == R.id.Tip_del_bt ){
		        			// With no listener set, the confirm button does nothing and the dialog
		        			// stays open.
		        			if( mLisitener != null )
		        			{
		        				mLisitener.onAgreement("");
		        				TipsDialog.this.dismiss();
		        			}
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
	
	public void dismiss() {
		dlg.dismiss();		
	}
	
	public void show(int type, Ctrl.CallBackLisitener lisitener )
	{
		mLisitener = lisitener;
		update(type);
		show();
	}

	public void update(int type) {

		ImageView tip = (ImageView)dlg.findView(R.id.Image_tips);
		if( tip != null) {
			// Type 1 selects the first tip image; any other value, such as 0 or 2, selects the
			// second.
			if (type == 1)
				tip.setImageResource(R.drawable.wenzi_tishi1);
			else
				tip.setImageResource(R.drawable.wenzi_tishi2);
		}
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
}
