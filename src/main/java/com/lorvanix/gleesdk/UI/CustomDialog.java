/*
 * Dialog that inflates a given layout, scales one container to fit narrow screens, and reports
 * show and dismiss to its GleeSDKActivity. adpation records a design size in dp and the container,
 * and calculateSize then shrinks that container and scales its children by one factor. The factor
 * is recomputed on each show and on each configuration change the activity reports under this
 * dialog's tag. show calls Retain on the activity; dismiss calls Release only if the dialog was
 * showing, so repeated dismiss calls do not release twice.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

public class CustomDialog extends Dialog{
	
	private ArrayList<ViewInfo> mArray;
	private View mView;
	private ViewGroup mViewGroup;
	private Context mContext;
	private String mTarget;
	private int mLayout;
	
	private int mDesignWidth;
	private int mDesignHeight;
	/**
	 * Scale factor from the last calculateSize, 1.0 when the design width fits the screen.
	 */
	private float mScale;
	private boolean mIsFinishActivity;
	
	public CustomDialog(Context context) {
		super(context);
    }
	
	public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
	
	public CustomDialog(Context context, int theme, int lay, String tag) {
        super(context, theme);
        mLayout = lay;
        mContext = context;
        mTarget = tag;
        mIsFinishActivity = false;
        init();
    }
	
	public void init(){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(mLayout, null);
        addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(mContext instanceof GleeSDKActivity){
        	final GleeSDKActivity gActivity = (GleeSDKActivity)mContext;
        	if(gActivity != null){
        		// The tag keys this dialog's listener in the activity, so the dialog resizes on
        		// rotation or other configuration changes.
        		gActivity.setConfigChangeLisitener(mTarget, new GleeSDKActivity.ConfigChangeListener() {
					@Override
					public void onChange(Configuration cfg) {
						calculateSize();
					}
        		});
        	}
        }
	}
	
	/**
	 * Needs mViewGroup, so adpation must run before show or any configuration change.
	 */
	private void calculateSize(){
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int viewWidth = dip2px(mContext,mDesignWidth);
		int viewHeight = dip2px(mContext, mDesignHeight);
		int width = metrics.widthPixels;
		mScale = 1.0f;
		// Only shrinks, never enlarges: design 460 dp at density 2 is 920 px, so on a 720 px-wide
		// screen the scale is 720/920, about 0.78, and the container becomes about 720 by 466 px.
		if(width < viewWidth){
			mScale = (float)width / viewWidth;
		}
		ViewGroup.LayoutParams param = mViewGroup.getLayoutParams();
		param.width = (int)(mScale * viewWidth);
		param.height = (int)(mScale * viewHeight);
		mViewGroup.setLayoutParams(param);
		int childCount = mViewGroup.getChildCount();
		for(int i = 0; i < childCount; ++i){
			View v = mViewGroup.getChildAt(i);
			v.setScaleX(mScale);
			v.setScaleY(mScale);
		}
	}
	
	/**
	 * Adds 0.5 before truncating to round to nearest: 298 dp at density 1.5 gives 447.5, which
	 * becomes 447.
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding.
	 */
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
	
	public View findView(int id){
		return mView.findViewById(id);
	}
	
	@Override
	public void show(){
		super.show();
		if((mContext instanceof GleeSDKActivity) && (mContext != null)){
			((GleeSDKActivity)mContext).Retain();
		}
		calculateSize();
		
	}
	
	@Override
	public void dismiss(){
		// Read before super.dismiss, which clears the showing state.
		boolean wasShowing = isShowing();
		super.dismiss();
		if((mContext instanceof GleeSDKActivity) && (mContext != null) && wasShowing){
			((GleeSDKActivity)mContext).Release();
		}
	}
	
	public void setFinishActivity(boolean bFinish){
		mIsFinishActivity = bFinish;
	}
	
	public boolean getFinishActivity(){ return mIsFinishActivity;}
	
	/**
	 * Sizes any view by the mScale left from the last calculateSize.
	 */
	public void calculateSize(View v, int width, int height){
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = (int)(width*mScale);
		params.height = (int)(height*mScale);
		v.setLayoutParams(params);
	}
	
	public void adpation(ViewGroup v, int designW, int designH){
		mDesignWidth = designW;
		mDesignHeight = designH;
		mViewGroup = v;
		calculateSize();
	}
	
	/**
	 * Snapshots the adapted container's direct children with their layout-param sizes; needs
	 * adpation first.
	 */
	public void setInfoData(){
		if(mArray==null){
			mArray = new ArrayList<ViewInfo>();
		}else{
			mArray.clear();
		}
		getViewInfo(mViewGroup, mArray);
	}
	
	public void getViewInfo(ViewGroup vg, ArrayList<ViewInfo> array){
		int count = vg.getChildCount();
		for(int i = 0 ; i < count ; ++i){
			View v = vg.getChildAt(i);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			ViewInfo info = new ViewInfo(v, params.width, params.height);
			array.add(info);
		}
	}
	
	/**
	 * One child view with the width and height from its layout params.
	 */
	class ViewInfo{
		public View view;
		public int width;
		public int height;
		ViewInfo(View v ,int w, int h){
			view = v;
			width = w;
			height = h;
		}
	}
}
