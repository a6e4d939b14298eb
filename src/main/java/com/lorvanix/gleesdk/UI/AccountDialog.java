/*
 * Builds one shared login dialog. It shows the last saved account and a drop-down list of stored
 * accounts, which can be picked or deleted. It also offers other sign-in buttons and an
 * agree-to-rules toggle. The instance takes its context from GActivityManager when created, then
 * inflates the layout through CustomDialog, wires the buttons and binds an adapter to mList.
 * mUserInfo is the selected account: it drives the icon-and-name row and, together with mIsAgree,
 * whether the login button is enabled.
 */
package com.lorvanix.gleesdk.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Ctrl;
import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UserInfo;

import java.util.LinkedList;
import java.util.List;

public class AccountDialog {
	
	protected CustomDialog dlg;
	private Context mContext;
	
	/**
	 * Backing list shared with CustomAdapter; updateList refills this same object in place, so the
	 * adapter never needs a new reference.
	 */
	private List<UserInfo> mList;
	/**
	 * Row chosen for deletion, kept here because the confirmation callback runs after the click
	 * handler has returned.
	 */
	private int mCurIndex;
	
	/**
	 * Value the next account-button press passes to showList, which stores the opposite of what it
	 * was given.
	 */
	private boolean mShowList = false;
	/**
	 * Reset to true on every show and flipped by the agree button; all three sign-in buttons need
	 * it true to be enabled.
	 */
	private boolean mIsAgree = true;
	
	/**
	 * Account the login button submits; null when nothing is saved or the selected account was
	 * deleted.
	 */
	private UserInfo mUserInfo;
	
	private CustomAdapter mCustomAdapter;
	
	public AccountDialog(){
		init();
	}
	
	static AccountDialog mInstance;
	/**
	 * Builds the dialog lazily on first use; after Destory the next call builds a fresh one
	 * against the current activity.
	 */
	public static AccountDialog getInstance(){
		if(mInstance == null){
			mInstance = new AccountDialog();
		}
		return mInstance;
	}
	
	public void init(){
		// The context must be read first, because the dialog is built with it and the listeners
		// and list look up views inside that dialog.
		mContext = GActivityManager.getInstance().getActivity();
		initDialog();
		addClickLisitener();
		initList();
	}
	
	protected void initDialog(){
		dlg = new CustomDialog(mContext, R.style.Dialog, R.layout.login_dialog, "AccountDialog");
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		adaptation();
	}
	
	public void initList(){
		mList = new LinkedList<UserInfo>();
		ListView listView = (ListView)dlg.findView(R.id.listView);
		mCustomAdapter = new CustomAdapter(mContext, mList);
		listView.setAdapter(mCustomAdapter);
		// Picking a row makes that account current and refreshes the header row; the list closes
		// on every click, even one past the end of the list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id){
				if(mList.size() > 0){
					if(idx < mList.size()){
						mUserInfo = mList.get(idx);
						update();
					}
				}
				showList(false);
			}
		});
	}
	
	public void addClickLisitener(){
		if(dlg != null){
			int [] btIdArray = new int[]{
					R.id.account_btn,
					R.id.login_btn,
					R.id.rule_btn,
					R.id.agree_btn,
					R.id.fb_btn,
					R.id.gt_btn
			};
			for(int i= 0; i < btIdArray.length;++i){
				View bt = dlg.findView(btIdArray[i]);
				if(bt != null){
					bt.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							int id = v.getId();
							if(id == R.id.account_btn){
								// show account;
								showList(mShowList);
							}else if(id == R.id.login_btn){
								// Login does nothing without a selected account; otherwise the
								// account goes to Ctrl and the dialog closes.
								if(mUserInfo != null){
									Ctrl.onLoginEnterBtnClick(mUserInfo);
									dismiss();
								}
							}else if(id == R.id.agree_btn){
								// agree rule
								agreeRule(mIsAgree = !mIsAgree);
							}else if(id == R.id.rule_btn){
								Ctrl.showAgreementView();
							}else if(id == R.id.fb_btn){
								Ctrl.onFacebookLoginBtnClick();
							}else if(id == R.id.gt_btn){
								Ctrl.onGuestLoginBtnClick();
							}
						}
					});
				}
			}
		}
	}
	
	public void show(){
		// Each show reloads the last saved account and hides the list, so a selection from an
		// earlier showing does not carry over.
		mUserInfo = UserInfo.getLastRecord();
		showList(false);
		update();
		// agreeRule runs after update so the buttons reflect both the reset agreement and the
		// account just loaded.
		mIsAgree = true;
		agreeRule(mIsAgree);
		if(dlg != null){
			dlg.show();
		}
	}
	
	public void showList(boolean bshow){
		RelativeLayout listLayout = (RelativeLayout)dlg.findView(R.id.list_layout);
		if(listLayout != null){
			listLayout.setVisibility((bshow ? View.VISIBLE : View.GONE));
		}
		if(bshow){
			updateList();
		}
		// Trace: show calls showList(false), so this becomes true; the next account press passes
		// true and opens the list, leaving false for the press after it, which closes the list.
		mShowList = !bshow;
	}
	
	public void updateList(){
		// Records arrive newest login type first, matching the account getLastRecord picks.
		UserInfo.getUserList(mList);
		mCustomAdapter.notifyDataSetChanged();
	}
	
	public void adaptation(){
		FrameLayout f = (FrameLayout)dlg.findView(R.id.Layout);
		// Design size is 460 by 298 dp; CustomDialog shrinks the layout only when the screen is
		// narrower than that.
		dlg.adpation(f, 460, 298);
	}
	
	/**
	 * The Facebook and guest buttons follow b alone; the login button also needs a selected
	 * account.
	 */
	public void agreeRule(boolean b){
		if(dlg != null){
			int [] btIdArray = new int[]{
					R.id.login_btn,
					R.id.fb_btn,
					R.id.gt_btn
			};
			for(int i= 0; i < btIdArray.length;++i){
				View bt = dlg.findView(btIdArray[i]);
				if(btIdArray[i] == R.id.login_btn){
					bt.setEnabled(b && (mUserInfo != null));
				}else{
					bt.setEnabled(b);
				}
			}
		}
	}
	
	public void dismiss(){
		dlg.dismiss();
	}
	
	public void update(){
		final ImageView icon = (ImageView)dlg.findView(R.id.login_icon);
		final TextView name = (TextView)dlg.findView(R.id.login_name);
		// With no account the icon and name are hidden, and the login button stays disabled
		// whatever mIsAgree holds.
		int visible = View.GONE;
		if(mUserInfo != null){
			visible = View.VISIBLE;
			if(icon != null){
				icon.setImageResource(getIconByType(mUserInfo.loginType));
			}
			if(name != null){
				name.setText(mUserInfo.name);
			}
		}
		if(icon != null){
			icon.setVisibility(visible);
		}
		if(name != null){
			name.setVisibility(visible);
		}
		
		Button loginBt = (Button)dlg.findView(R.id.login_btn);
		if(loginBt != null){
			loginBt.setEnabled(visible == View.VISIBLE && mIsAgree);
		}
	}
	
	public int getIconByType(Core.LoginType type){
		// Facebook and Google have their own icons; any other type, null included, gets the guest
		// icon.
		return (type == Core.LoginType.Facebook ? R.drawable.icon_fb 
				: ( type == Core.LoginType.Google ? R.drawable.icon_gp : R.drawable.icon_guest));
	}
	
	
	/**
	 * Carries a row position into the delete listener built in getView; its own onClick does
	 * nothing.
	 */
	private class onCustomListen implements View.OnClickListener{
		int position;
		public onCustomListen(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * Each static helper acts only if an instance exists, so before getInstance or after Destory
	 * it does nothing.
	 */
	public static void Adaptation(){
		if(mInstance != null){
			mInstance.adaptation();
		}
	}
	
	public static void Dismiss(){
		if(mInstance != null){
			mInstance.dismiss();
		}
	}
	
	public static void Destory(){
		if(mInstance != null){
			// Only drops the reference; the dialog is not dismissed here.
			mInstance = null;
		}
	}
	
	public static void updateAccountList(){
		if(mInstance != null){
			mInstance.updateList();
		}
	}
	
	public CustomDialog getDialog(){
		return dlg;
	}
	
	public static void setActivityFinish(boolean bFinish){
		if(mInstance != null){
			mInstance.getDialog().setFinishActivity(bFinish);
		}
	}
	
	/**
	 * Wraps the same list that AccountDialog refills, so notifyDataSetChanged is enough to redraw
	 * after updateList.
	 */
	public class CustomAdapter extends BaseAdapter{
		List<UserInfo> list;
		LayoutInflater inflater ;

		public CustomAdapter(Context context,List<UserInfo> list) {	  
			this.list= list;  
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {	 
			return list.size();
		}

		@Override
		public Object getItem(int position) {	  
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item, null);
			}else{
				view = convertView;
			}

			if(view != null){
				// del account
				Button btn = (Button)view.findViewById(R.id.btn_delaccount);
				// A new listener is set each time the row is bound, so a recycled row deletes the
				// entry at its current position.
				btn.setOnClickListener(new onCustomListen(position)
				{
					@Override
					public void onClick(View arg0)
					{
						mCurIndex = this.position;
						TipsDialog.getInstance().show(2, new Ctrl.CallBackLisitener(){
							@Override
							public void onAgreement(String html) {
								// The index is checked again because the list may have changed
								// between the button press and the confirmation.
								if(!list.isEmpty() && mCurIndex < list.size()){
									UserInfo info = list.get(mCurIndex);							
									if(info != null){
										UserInfo.removeUser(info);
										// Deleting the selected account clears the selection, and
										// update then hides the row and disables login.
										if(mUserInfo != null && info.userId.compareTo(mUserInfo.userId) == 0){
											mUserInfo = null;
											update();
										}
										// The stored record goes first, then the in-memory row,
										// keeping the list in step with the preferences.
										list.remove(mCurIndex);
										mCustomAdapter.notifyDataSetChanged();	
									}
							}
							}
							});
					}
				});

				// update icon
				ImageView icon = (ImageView)view.findViewById(R.id.List_Icon);
				if(icon != null){
					icon.setImageResource(getIconByType(list.get(position).loginType));
				}

				// update name
				TextView name = (TextView)view.findViewById(R.id.List_Name);
				if(name != null){
					name.setText(list.get(position).name);
				}
			}
			return view;

		}

	}
}
