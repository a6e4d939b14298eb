/*
 * Singleton that connects a host Activity to Tapjoy, AppsFlyer and the GleeCore login, payment and
 * event-logging layer, and keeps the session state they share. init must run first: it stores the
 * context, points Config.BASE_URL at the account server and registers this object with GleeCore as
 * its LoginCallback. When a provider login finishes, onLoginSuccess sends the id and token to
 * NetUtil with this object as the HttpCallback, and onSuccess either binds the account to a Guest
 * user or logs the user in. enterGameServer fills mCurRole, which pay then reads. mCurUser,
 * mCurRole and mPermissions are shared across all of these calls.
 */
package com.lorvanix.gleesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dravitia.core.GleeCore;
import com.dravitia.core.LoginCallback;
import com.dravitia.core.PayCallback;
import com.lorvanix.gleesdk.UI.GActivityManager;
import com.lorvanix.gleesdk.net.Config;
import com.lorvanix.gleesdk.net.HttpCallback;
import com.lorvanix.gleesdk.utils.NetUtil;
import com.lorvanix.gleesdk.utils.Util;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Core implements LoginCallback, HttpCallback {

    /**
     * Created on the first getInstance call, so Interface, Ctrl and the network callbacks all
     * reach the same session state.
     */
    private static  Core Ins;

    /**
     * Request code sent with every permission request and checked in onRequestPermissionsResult;
     * results that carry any other code are ignored.
     */
    public static final int CODE_FOR_MULTIPLE = 888;


    /**
     * Filled on the first getUUID call and returned unchanged after that.
     */
    private String mUUID;
    /**
     * Becomes true after the first onResume, even if the permission request is still open, so the
     * permission check runs once per instance.
     */
    private boolean mInited = false;

    /**
     * Null until a login succeeds. While it holds a Guest user, later provider logins are treated
     * as account binds (see isBindAction).
     */
    private UserInfo mCurUser;
    /**
     * Set only when enterGameServer succeeds; pay reads its ServerId, so a server must have been
     * entered before paying.
     */
    private RoleInfo mCurRole;

    /**
     * Must be an Activity: init, onStart, onStop, toast, runOnUiThread and the permission requests
     * all cast it.
     */
    private Context mCtx;
    private Context mAppCtx;

    private static final String LogTAG ="GleeSDK";
    private LoginListener mLoginListener;
    private PermissionListener mPermissionListener;

    /**
     * Fixed at Release; only Debug adds the user's details to the "already logged in" toast in
     * showLoginDialog.
     */
    public  static final DevelopModel DEVELOP_MODE = DevelopModel.Release;

    /**
     * Notified in the order they were added, by logLogin and logRegister, always with null params.
     */
    private List<EventAttachInterface> mEventAttachs = new ArrayList<>();

    /**
     * Maps a permission name to the message shown if it is denied; the keys are also the set that
     * getRequestPermission checks.
     */
    private HashMap<String,String> mPermissions = new HashMap<>();


    public static Core getInstance() {
        if(Ins == null){
            Ins = new Core();
        }
        return Ins;
    }

    private Core() {
    }


    /**
     * Order matters: Config.BASE_URL is set before any NetUtil request can run, and GleeCore is
     * initialised last with this object as its login callback. Permission entries are added to the
     * existing map, so a second init merges them with the earlier ones rather than replacing them.
     */
    public void init(Context ctx, HashMap<String,String> permissions, PermissionListener listener) {
        mCtx = ctx;
        mAppCtx = mCtx.getApplicationContext();

        Config.BASE_URL =ctx.getResources().getString(R.string.AccountUrl);
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");
        // Connects with Tapjoy logging disabled; both connect callbacks only write a debug log
        // line.
        Tapjoy.connect(ctx.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags,
                new TJConnectListener() {

                    @Override
                    public void onConnectSuccess() {
                        Log.d("Test", "Tapjoy onConnectSuccess");

                    }

                    @Override
                    public void onConnectFailure() {
                        Log.d("Test", "Tapjoy onConnectFailure");

                    }
                });

        Tapjoy.setDebugEnabled(false);

        AppsFlyerLib.getInstance().startTracking(((Activity)mCtx).getApplication(),mCtx.getString(R.string.af_dev_key));

        // A null or empty map leaves mPermissions empty, so the first onResume reports onGranted
        // at once.
        if(permissions != null && !permissions.isEmpty()){
            for(Map.Entry<String,String> e : permissions.entrySet()){
                mPermissions.put(e.getKey(),e.getValue());
            }
        }
        mPermissionListener = listener;

        GleeCore.getInstance().init(ctx, this);

    }

    /**
     * Listeners are not de-duplicated; adding the same one twice delivers each event twice.
     */
    public void addEventAttach(EventAttachInterface f) {
        mEventAttachs.add(f);
    }


    /**
     * Sends the same event to both loggers. With params, every pair is copied into a Bundle for
     * GleeCore and into a map for AppsFlyer; with null or empty params only the key is sent and
     * AppsFlyer gets a null map.
     */
    public void logCustomEvent(String key, HashMap<String, String> params) {
        if (params != null && !params.isEmpty()) {
            Bundle b = new Bundle();
            HashMap<String,Object> map = new HashMap<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                b.putString(e.getKey(), e.getValue());
                map.put(e.getKey(),e.getValue());
            }
            GleeCore.getInstance().fbLoggerEvent(key, b);
            AppsFlyerLib.getInstance().trackEvent(mCtx.getApplicationContext(),key,map);
        } else {
            GleeCore.getInstance().fbLoggerEvent(key);
            AppsFlyerLib.getInstance().trackEvent(mAppCtx,key,null);
        }
    }

    public void logLogin() {
        GleeCore.getInstance().fbLoggerEvent("fb_mobile_login");
        AppsFlyerLib.getInstance().trackEvent(mAppCtx,"af_login",null);

        for (EventAttachInterface f : mEventAttachs) {
            f.onEvent(InnerEvent.LOGIN,null);
        }
    }

   /**
    * The registration method is the enum constant's name, so LoginType.Guest is sent as "Guest" to
    * both loggers.
    */
   public void logRegister(LoginType type) {

        Map<String ,Object > m = new HashMap<>();
        m.put("af_registration_method", type.name());
        AppsFlyerLib.getInstance().trackEvent(mAppCtx,"af_complete_registration",m);

        Bundle b =new Bundle();
        b.putString("fb_registration_method", type.name());
        GleeCore.getInstance().fbLoggerEvent("fb_mobile_complete_registration", b);

        for (EventAttachInterface f : mEventAttachs) {
            f.onEvent(InnerEvent.REGISTER,null);
        }
    }


    /**
     * The price goes into the AppsFlyer map but is passed to the GleeCore logger as the event's
     * value, next to a Bundle of id, count and currency.
     */
    public void logRequestPay(String id,double price,int count,String currency){
        Map<String , Object> m = new HashMap<>();
        m.put("af_price", price);
        m.put("af_content_id", id);
        m.put("af_quantity", count);
        m.put("af_currency",currency);
        AppsFlyerLib.getInstance().trackEvent(mAppCtx, "af_initiated_checkout", m);

        Bundle b =new Bundle();
        b.putString("fb_content_id", id);
        b.putInt("fb_num_items", count);
        b.putString("fb_currency",currency);
        GleeCore.getInstance().fbLoggerEvent("fb_mobile_initiated_checkout",price,b);
    }

    /**
     * Revenue is sent only to AppsFlyer; GleeCore gets price as its value. For example, revenue
     * 9.98, price 4.99 and count 2 give af_revenue 9.98 and af_price 4.99, while the GleeCore
     * event's value is 4.99.
     */
    public void logPurchased(String id,double revenue,double price,int count,String currency){
        Map<String , Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue",revenue);
        eventValue.put("af_price", price);
        eventValue.put("af_quantity", count);
        eventValue.put("af_content_id", id);
        eventValue.put("af_currency",currency);
        AppsFlyerLib.getInstance().trackEvent(mAppCtx, "af_purchase", eventValue);

        Bundle fb =new Bundle();
        fb.putString("fb_content_id", id);
        fb.putInt("fb_num_items", count);
        fb.putString("fb_currency",currency);
        GleeCore.getInstance().fbLoggerEvent("fb_mobile_purchase",price,fb);

    }

    public Context getContext() {
        return mCtx;
    }


    /**
     * Opens the SDK UI activity with b's entries as intent extras, but does nothing while
     * GActivityManager reports that one is already running.
     */
    public void startActivity(Bundle b) {
        if (!GActivityManager.isRuning()) {
            Intent in = new Intent();
            in.putExtras(b);
            in.setClassName(mCtx, "com.lorvanix.gleesdk.UI.GleeSDKActivity");
            mCtx.startActivity(in);
        }
    }

    /**
     * The listener is stored for onLogin, which calls it after the server confirms a login.
     */
    public void login(boolean autoLoginEanble, LoginListener listener) {
        mLoginListener = listener;

        Bundle b = new Bundle();
        b.putString("ActivityType", "Login");
        b.putBoolean("AutoLoginEnable", autoLoginEanble);

        startActivity(b);

    }


    /**
     * Without a saved user record, or with auto-login off, the current user is cleared and the
     * account choice view opens. If the saved record's userId matches the current user, the
     * activity is closed and an "already logged in" toast is shown. Otherwise the saved user is
     * logged in again through showLoginingView.
     */
    public void showLoginDialog(boolean autoLoginEnanble) {
        UserInfo user = UserInfo.getLastRecord();
        if (user == null || !autoLoginEnanble) {
            mCurUser = null;
            Ctrl.showLoginView();
        } else {
            if(mCurUser != null && user.userId.compareTo(mCurUser.userId) == 0){
                GActivityManager.finishActivity();
                String tip = mAppCtx.getString(R.string.areadyLogin);
                if(DEVELOP_MODE == DevelopModel.Debug){
                    tip += mCurUser.getString();
                }
                toast(tip);
            }else if( autoLoginEnanble){
                Ctrl.showLoginingView(user);
            }else{
                mCurUser = null;
                Ctrl.showLoginView();
            }
        }
    }

    /**
     * Collects every permission whose result is not granted. If any are denied, a dialog shows
     * their messages from mPermissions, joined with no separator. OK requests only the denied ones
     * again with the same code, so the result comes back here; Cancel calls onRefused. If none are
     * denied, onGranted is called. For example, camera granted and storage denied shows only the
     * storage message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_MULTIPLE) {
            ArrayList<String> arr = new ArrayList<>();
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    arr.add(permissions[i]);
                }
            }
            if (!arr.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String s : arr) {
                    sb.append(mPermissions.get(s));
                }

                AlertDialog dialog = new AlertDialog.Builder(mCtx)
                        .setMessage(sb.toString())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) mCtx, arr.toArray(new String[arr.size()]), CODE_FOR_MULTIPLE);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mPermissionListener.onRefused();
                            }
                        }).create();
                dialog.show();

            }else{
                mPermissionListener.onGranted();
            }
        }

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GleeCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void showUserCenter() {
        Bundle b = new Bundle();
        b.putString("ActivityType", "UserCenter");
        startActivity(b);
    }

    /**
     * With no logged-in user, the SDK activity is closed and a "please log in" toast is shown
     * instead of the user center.
     */
    public void showUserCenterDialog() {
        if (mCurUser != null) {
            Ctrl.showUserCenter(mCurUser);
        } else {
            GActivityManager.finishActivity();
            toast(mAppCtx.getString(R.string.login_please));
        }
    }


    /**
     * On success the response replaces mCurRole; on failure the previous role is kept and the
     * error message is shown as a toast.
     */
    public void enterGameServer(final String serverCode) {
        NetUtil.enterGameServer(mCurUser, serverCode, new HttpCallback() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                log("enterGameServer success,serverCode:" + serverCode);
                mCurRole = RoleInfo.parse(responseBody);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                onHttpRequestFail(errorCode, errorMsg);
            }
        });
    }


    /**
     * Two steps: GleeCore makes the purchase, then its data is checked by the server together with
     * the current user, the role's ServerId and exInfo. clk.onPaySuccess gets the original
     * purchase data only after the check succeeds; a failed check only logs and toasts, so clk is
     * not called.
     */
    public void pay(int pid, final String exInfo, final PayCallback clk) {
        GleeCore.getInstance().requestPay(pid, new PayCallback() {
            @Override
            public void onPaySuccess(final String data) {
                NetUtil.payVerify(mCurUser, data, mCurRole.ServerId, exInfo, new HttpCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                        log("onPayVerifySuccess:" + responseBody.toJSONString());
                        clk.onPaySuccess(data);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        onHttpRequestFail(errorCode, errorMsg);
                    }
                });

            }
        });
    }


    /**
     * Same flow as the int overload, but with a string product id; Interface.pay uses this one.
     */
    public void pay(String pid, final String exInfo, final PayCallback clk) {
        GleeCore.getInstance().requestPay(pid, new PayCallback() {
            @Override
            public void onPaySuccess(final String data) {
                NetUtil.payVerify(mCurUser, data, mCurRole.ServerId, exInfo, new HttpCallback() {
                    @Override
                    public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
                        log("onPayVerifySuccess:" + responseBody.toJSONString());
                        clk.onPaySuccess(data);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        onHttpRequestFail(errorCode, errorMsg);
                    }
                });

            }
        });
    }


    public void onDestroy() {
        GleeCore.getInstance().onDestroy();
    }

    public void onPause() {
        GleeCore.getInstance().onPause();
    }

    /**
     * Tapjoy's session tracking needs the host Activity at start and stop, so mCtx is cast here.
     */
    public void onStart() {
        Tapjoy.onActivityStart((Activity)mCtx);
        GleeCore.getInstance().onStart();
    }


    public void onStop() {
        Tapjoy.onActivityStop((Activity)mCtx);
        GleeCore.getInstance().onStop();
    }

    /**
     * Returns the mPermissions keys that are not yet granted, or an empty array if all are granted
     * or the map is empty.
     */
    private String[] getRequestPermission() {
        ArrayList<String> arr = new ArrayList<>();
        for(String p : mPermissions.keySet()){
            int ret = ContextCompat.checkSelfPermission(mCtx,p);
            if(ret != PackageManager.PERMISSION_GRANTED){
                arr.add(p);
            }
        }
        return  arr.toArray(new String[arr.size()]);
    }
    /**
     * On the first call only, either asks for the missing permissions (the answer arrives in
     * onRequestPermissionsResult) or reports onGranted at once. GleeCore's onResume runs on every
     * call.
     */
    public void onResume() {
        if(!mInited ){
            String[] arr = getRequestPermission();
            if(arr.length > 0){
                ActivityCompat.requestPermissions((Activity)mCtx,arr,CODE_FOR_MULTIPLE);
            }else{
                mPermissionListener.onGranted();
            }
            mInited = true;
        }
        GleeCore.getInstance().onResume();
    }


    @Override
    public void onLoginSuccess(GleeCore.LoginType loginType, String id, String token) {
        log("onLoginSuccess" + loginType.name() + ":id:" + id);
        if (isBindAction()) {
            switch (loginType) {
                case Facebook:
                    NetUtil.bindFacebook(mCurUser,id,token,this);
                    break;
                case GoogleV2:
                    NetUtil.bindGoogle(mCurUser,id,token,this);
                    break;
                default:
                    break;
            }
        } else {
            switch (loginType) {
                case Facebook:
                    NetUtil.authFacebook(id,token,this);
                    break;
                case GoogleV2:
                    NetUtil.authGoogle(id,token,this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLoginFail(GleeCore.LoginType loginType, String errMsg) {
        log("Login fail of" + loginType.name() + ",errMsg:" + errMsg);

        toast(errMsg);
        Ctrl.onLoginFail();
    }

    @Override
    public void onLoginCancel(GleeCore.LoginType loginType) {
        log("login cancel of" + loginType.name());
        Ctrl.onLoginFail();
    }


    /**
     * The bound account replaces the Guest user, so isBindAction is false from now on.
     */
    private void onBind(UserInfo user) {
        UserInfo.onUserBind(user);
        mCurUser = user;
        Ctrl.onBindSuccess();
    }

    /**
     * Order: save the record, set the current user, notify the host, close the SDK UI, then log
     * the events. For example, a createTime 12 s before now gives an offset of 12000, so a
     * registration event is logged before the login event; Math.abs also counts a createTime
     * slightly in the future.
     */
    private void onLogin(UserInfo user) {
        UserInfo.onUserLogin(user);
        mCurUser = user;
        mLoginListener.onLogin(mCurUser);

        Ctrl.onLoginSuccess();
        // an account created within the last 30 seconds counts as a new registration
        long offset = System.currentTimeMillis() - Util.timeStringToLong(user.createTime);
        if (Math.abs(offset) < 30000) {
            logRegister(user.loginType);
        }
        logLogin();
    }

    /**
     * True only while a Guest user is logged in; both onLoginSuccess and onSuccess check it, each
     * at the time it runs.
     */
    private boolean isBindAction() {
        return mCurUser != null && mCurUser.loginType == LoginType.Guest;
    }


    /**
     * Receives the guest, Facebook and Google auth replies and both bind replies; all of them are
     * parsed as a UserInfo.
     */
    @Override
    public void onSuccess(com.alibaba.fastjson.JSONObject responseBody) {
        UserInfo userInfo = UserInfo.parse(responseBody);
        if (isBindAction()) {
            onBind(userInfo);
        } else {
            onLogin(userInfo);
        }
    }

    @Override
    public void onFail(String errorCode, String errorMsg) {
        Ctrl.onLoginFail();
        onHttpRequestFail(errorCode, errorMsg);
    }

    /**
     * The error code is only logged; the message is shown as a toast only when it is non-empty.
     */
    public void onHttpRequestFail(String errorCode, String errorMsg) {
        log(errorCode);
        if (errorMsg != null && !errorMsg.isEmpty()) {
            toast(errorMsg);
        }
    }

    public UserInfo getCurUserInfo() {
        return mCurUser;
    }


    public enum LoginType {
        Facebook,
        Google,
        Guest,
    }

    public enum InnerEvent {
        LOGIN,
        REGISTER,
    }

    public interface LoginListener {
        void onLogin(UserInfo user);
    }

    public interface PermissionListener {
        void onGranted();

        void onRefused();
    }

    public enum DevelopModel {
        Debug,
        Release,
    }

    /**
     * Core's own calls always pass null params.
     */
    public interface EventAttachInterface {
        void onEvent(InnerEvent event, HashMap<String, String> params);
    }

    public void runOnUiThread(Runnable r){
        ((Activity)mCtx).runOnUiThread(r);
    }


    /**
     * Posts to the Activity's UI thread, so it can be called from network callbacks.
     */
    public void toast(final String msg) {

        ((Activity) mCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mCtx, msg, Toast.LENGTH_LONG).show();
            }
        });
    }



    public void log(final String log) {
        Log.println(Log.DEBUG, LogTAG, log);
    }

    public void log(final String log, int prio) {

        Log.println(prio, LogTAG, log);

    }


    /**
     * The preference file is private to the app and is opened from the application context.
     */
    public SharedPreferences getSharedPreferencesByKey(String key) {
        return mAppCtx.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public String getResource(int id) {
        return mAppCtx.getResources().getString(id);
    }

    /**
     * The high 64 bits are the hash of ANDROID_ID, with null treated as empty. The low bits come
     * from two hashes: one of Build.SERIAL and one of a digit string in which each Build field
     * adds its length mod 10. For example, a 12-character MODEL adds the digit 2.
     */
    private void _generateUUID() {
        String androidID = Settings.Secure.getString(mAppCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null) {
            androidID = "";
        }
        String serial = android.os.Build.SERIAL;
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        UUID uuid = new UUID(androidID.hashCode(), (m_szDevIDShort.hashCode() << 32) | serial.hashCode());
        mUUID = uuid.toString();
    }

    /**
     * The inputs come from the device's build and settings, so repeated calls in one run return
     * the cached value.
     */
    public String getUUID() {
        if (mUUID == null || mUUID.isEmpty()) {
            _generateUUID();
        }
        return mUUID;

    }

    /**
     * Writes to an app-private file, replacing any earlier content. Errors are printed, not
     * thrown, so the caller cannot tell whether the write worked.
     */
    public void writeToFile(String name, byte[] content) {
        FileOutputStream of = null;
        try {
            of = mCtx.openFileOutput(name, Context.MODE_PRIVATE);
            of.write(content);
            of.flush();
            of.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                of.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }



}
