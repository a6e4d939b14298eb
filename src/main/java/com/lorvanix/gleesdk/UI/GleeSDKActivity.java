/*
 * Hosts the SDK's dialog screens. On creation it registers itself with GleeCore and
 * GActivityManager, then asks Core for the login dialog or the user center, chosen by the
 * launching intent. It owns a main-thread Handler that dialogs post delayed work to. It also
 * relays configuration changes to listeners registered by key, keeps a retain/release counter and
 * forwards activity results to Core.
 */
package com.lorvanix.gleesdk.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.dravitia.core.GleeCore;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.R;

import java.util.HashMap;
import java.util.Map;

public class GleeSDKActivity extends Activity {

    /**
     * Created in onCreate on the main thread; LoginDialog posts its delayed auto-login step here.
     */
    Handler mHandler;
    /**
     * Keyed by a caller-chosen name, so registering again under the same key replaces the earlier
     * listener.
     */
    Map<String, ConfigChangeListener> mLisitener;

    int mRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glee_sdk);
        mHandler = new Handler();
        mLisitener = new HashMap<>();
        mRef = 0;
        GleeCore.getInstance().setActivity(this);
        // Must run before a dialog is requested below, because the dialog singletons take their
        // context from GActivityManager when first built.
        GActivityManager.getInstance().init(this);

        // The intent must carry extras with an "ActivityType" string, or this line throws; "Login"
        // opens the login dialog and any other value opens the user center.
        if( 0 == getIntent().getExtras().getString("ActivityType").compareTo("Login"))
            Core.getInstance().showLoginDialog(getIntent().getExtras().getBoolean("AutoLoginEnable"));
        else
            Core.getInstance().showUserCenterDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!mLisitener.isEmpty()) {
            // Null entries are skipped because the map accepts null values.
            for (ConfigChangeListener l : mLisitener.values()) {
                if (l != null) {
                    l.onChange(newConfig);
                }
            }
        }
    }


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        finish();
        GActivityManager.Destroy();
		return super.dispatchTouchEvent(ev);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
        // A newer instance may already be registered; its dialogs are left to it.
        if (GActivityManager.getInstance().getActivity() == this)
            GActivityManager.Destroy();
	}

	public Handler getHandle() {
		return mHandler;		
	}
	
	public interface ConfigChangeListener {
        void onChange(Configuration newConfig);
    }

    public void setConfigChangeLisitener(String key,ConfigChangeListener l)
    {
        mLisitener.put(key,l);
    }

    public void removeConfigLisitener(String key){
        mLisitener.remove(key);
    }

    public void Retain()
    {
        mRef++;
    }

    public void Release()
    {
        // Every Release also asks GActivityManager to finish the activity, whatever the count
        // becomes.
        mRef--;
        GActivityManager.finishActivity();
    }

    public int getRef()
    {
        return mRef;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       Core.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}
