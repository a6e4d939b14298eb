/*
 * Displays agreement content in a WebView inside a dialog, reloading it through
 * Ctrl.loadAgreementContent on every show. The singleton is built lazily against the activity
 * registered with GActivityManager, and its back button only dismisses it.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.R;

public class RuleDialog {

	private Context mContext;
	private CustomDialog dlg;
	private WebView mWebView;
	public String mHtmlFile;

	static RuleDialog mInstance;

	public static RuleDialog getInstance() {
		if (mInstance == null)
			mInstance = new RuleDialog();

		return mInstance;
	}

	public RuleDialog() {
		this.mContext = GActivityManager.getInstance().getActivity();

		init();
	}

	public void init() {
		dlg = new CustomDialog(mContext, R.style.Dialog, R.layout.rule_dialog,"RuleDialog");
		FrameLayout f = (FrameLayout)dlg.findView(R.id.Layout);
		dlg.adpation(f,350,300);
		
		mWebView = (WebView) dlg.findView(R.id.web_rule);
		
		// JavaScript is on, pages are scaled to fit the view width, and zoom buttons are hidden.
		if( mWebView != null )
		{
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
	        webSettings.setDisplayZoomControls(false);
		}
		
		Button backBt = (Button)dlg.findView(R.id.rule_back_bt);
		if( backBt != null ){
			backBt.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v) {
	            	RuleDialog.this.dismiss();
	            }
	        });
		}

	}

	public void show() {
		// Reloaded on each show, so the view reflects whatever Ctrl supplies at that moment.
		update();
		if (dlg != null)
			dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

	public void update() {
		Ctrl.loadAgreementContent(mWebView);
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
