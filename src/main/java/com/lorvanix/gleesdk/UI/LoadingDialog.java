/*
 * Keeps one lazily built, non-cancellable loading dialog with a spinning icon. Its context is the
 * activity registered with GActivityManager, or Core's context when none is registered. The static
 * showLoadingView and hideLoadingView run their work on that activity's UI thread. Destory only
 * drops the reference, so the next getInstance builds a fresh dialog against whatever activity is
 * registered then.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.R;

public class LoadingDialog {

	private Context mContext;
	private CustomDialog dlg;

	static LoadingDialog mInstance;

	public static LoadingDialog getInstance() {
		if (mInstance == null) {
			mInstance = new LoadingDialog();
		}

		return mInstance;
	}

	public LoadingDialog() {
         mContext = GActivityManager.getInstance().getActivity();
         if( mContext == null)
             mContext = Core.getInstance().getContext();

		init();
	}

	public void init() {
		dlg = new CustomDialog(mContext, R.style.Dialog,
				R.layout.loading, "LoadingDialog");
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		FrameLayout f = (FrameLayout) dlg.findView(R.id.Layout);
		dlg.adpation(f, 170, 100);

	}

	public void show() {
		playAnimation();
		if (dlg != null)
			dlg.show();
	}

	public void playAnimation() {
		// The rotation restarts on each show, and the linear interpolator keeps the spin at a
		// constant speed.
		ImageView loadingIcon = (ImageView) dlg.findView(R.id.loading_juhua);
		Animation rotate = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		loadingIcon.startAnimation(rotate);
	}

	public void dismiss() {
		dlg.dismiss();
	}

	public static void Dismiss() {
		if (mInstance != null)
			mInstance.dismiss();
	}
	
	public boolean isShowing()
	{
		return dlg != null ? dlg.isShowing() : false ;
	}
	
	public static void Destory() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

    public static void showLoadingView() {
        final Activity act = GActivityManager.getInstance().getActivity();

        // With no registered activity, show and hide requests are dropped.
        if(act != null)
        {
            act.runOnUiThread(new Runnable() {
                public void run() {
                    // Not shown over a visible login dialog; this check builds the LoginDialog
                    // singleton if none exists yet.
                    if (!LoadingDialog.getInstance().isShowing() &&
                            !LoginDialog.getInstance().getDialog().isShowing())
                    {
                        LoadingDialog.getInstance().show();
                    }
                }
            });
        }
    }

    public static void hideLoadingView() {
        Activity act = GActivityManager.getInstance().getActivity();

        if(act != null) {
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if (LoadingDialog.getInstance().isShowing()) {
                        LoadingDialog.getInstance().dismiss();
                    }
                }
            });
        }
    }

}
