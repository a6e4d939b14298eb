/*
 * Main Cocos2d-x activity that links the Lua game to the Interface SDK, Firebase and Android
 * services. onCreate shows a placeholder GL view under a full-screen launch image and calls
 * initSDK. Once storage permission is granted, _doFirstLoad may prompt about notifications, then
 * InitTask fetches the off-item list and runs UnzipHelper off the UI thread, and onPostExecute
 * swaps in the real engine view. Lua calls the static methods, which all reach the activity
 * through self, so they need onCreate to have run; results go back to Lua on the GL thread. The
 * static roleInfo map is filled by submitRoleInfo and read by sendRoleCreateInfo and pay.
 */
package com.dravitia.pet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.PayCallback;
import com.dravitia.heroconquest.R;
import com.dravitia.image.ImageOpreate;
import com.dravitia.push.NotificationHelp;
import com.dravitia.util.UnzipHelper;
import com.dravitia.webview.GleeWebView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.Interface;
import com.lorvanix.gleesdk.UserInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.ResizeLayout;

public class pet_android extends Cocos2dxActivity {
    /**
     * Set first thing in onCreate; every static bridge method dereferences it, so none may be
     * called before the activity is created.
     */
    public static pet_android self;
    public static Application app;
    /**
     * Null until the first submitRoleInfo call; all values are stored as strings and parsed back
     * where needed.
     */
    public static Map<String, String> roleInfo;
    private ResizeLayout mGameView;
    /**
     * Makes doFirstLoadOnStorePermissionGranted start InitTask only once; mInited does the same
     * for _doFirstLoad.
     */
    private boolean mLoad = false;
    private boolean mInited = false;

    /**
     * Reset in doInBackground just before unzipping and used only to time that step.
     */
    private volatile long time = System.currentTimeMillis();
    private String mLogSdkUid;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ImageView mLauncherView;
    private Handler mLauncherLogicHandler;
    /**
     * Posted to the main thread by onGLViewLoaded; it tells Lua the launch image is gone and hides
     * it, and nulling the view makes any later post a no-op.
     */
    private Runnable mOnLaunchFinish = new Runnable() {
        @Override
        public void run() {
            if(mLauncherView!=null) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onLaunchViewGone", "");
                    }
                });
                Log.d("Test", "mLauncherView.setVisibility(View.GONE);");
                mLauncherView.setVisibility(View.GONE);
                mLauncherView = null;
            }
        }

    };
    private String mUUID;
    private SharedPreferences mSharedPreferences = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        self = this;
        app = getApplication();
        super.onCreate(savedInstanceState);
        // Built on the UI thread, so runnables posted to it, such as mOnLaunchFinish, may touch
        // views.
        mLauncherLogicHandler=new Handler();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//隐藏导航栏
            attrs.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            attrs.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            attrs.systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(attrs);
        }
        // The layout first holds a GLSurfaceView whose renderer draws nothing; onPostExecute
        // removes it and builds the real engine view in the same layout.
        mGameView =new ResizeLayout(this);
        mGameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GLSurfaceView glSurfaceView = new GLSurfaceView(this){
            @Override
            protected void onDetachedFromWindow() {
                Log.d("Test", "------------------onDetachedFromWindow---------------------");
                super.onDetachedFromWindow();
            }
        };
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {}
            @Override
            public void onDrawFrame(GL10 gl) {}
        });
        mGameView.addView(glSurfaceView, 0, 0);
        setContentView(mGameView);
        // The launch image is added above the game layout as its own full-screen view and stays
        // until mOnLaunchFinish hides it.
        mLauncherView=createLauncherView();
        addContentView(mLauncherView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Loading continues only from the onGranted callback registered here; if the permission is
        // refused, the app exits.
        initSDK();
        NotificationHelp.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to Interface; super is not called.
        Interface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Below KitKat this always reports true. Otherwise it uses reflection to read the
     * OP_POST_NOTIFICATION constant and call checkOpNoThrow(op, uid, package), returning true only
     * for MODE_ALLOWED. Any reflection exception is printed and gives false, which _doFirstLoad
     * treats as notifications being off.
     */
    private boolean isNotificationEnabled(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }

        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object passed to get is ignored.
            int value = (Integer)opPostNotificationValue.get(Integer.class);
            return ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers an event hook for the SDK, then calls Interface.init with the storage permission
     * mapped to its tip string; onGranted records the UUID and starts the first load, and
     * onRefused closes the app.
     */
    private void initSDK()
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Interface.addInnerEventAttach(new Core.EventAttachInterface() {
            @Override
            public void onEvent(Core.InnerEvent event, HashMap<String,String> params) {
                switch (event)
                {
                    // Only REGISTER is acted on; every other SDK event falls through the switch
                    // and is ignored.
                    case REGISTER:
                        mFirebaseAnalytics.logEvent("completed_registration", null);
                        break;
                }
            }
        });
        HashMap<String,String> map = new HashMap<>();
        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,getString(R.string.store_permission_tip));

        Interface.init(this, map, new Core.PermissionListener() {
            @Override
            public void onGranted() {
                // Until this runs, getUUID, getDeviceUID and getImei all return null.
                mUUID =Interface.getUUID();
                _doFirstLoad();
            }

            @Override
            public void onRefused() {
                exit();
            }
        });
    }

    /**
     * FIT_XY stretches the loading image to fill the screen, ignoring its aspect ratio.
     */
    public ImageView createLauncherView(){
        ImageView view =new ImageView(this);
        view.setImageResource(R.drawable.img_loading);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly; OK leads to exit(), and
        // Cancel just dismisses the dialog.
        Log.d("Test", "Token：" + FirebaseInstanceId.getInstance().getToken());
        Log.d("Test","OnBackPressed");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(com.lorvanix.gleesdk.R.string.app_name);
        dialog.setIcon(R.drawable.icon);
        dialog.setMessage(R.string.exit_dialog_title);
        dialog.setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        dialog.setNegativeButton(R.string.cancel_btn_text,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Reached from each branch of _doFirstLoad; the mLoad flag keeps any second call from starting
     * another InitTask.
     */
    private void doFirstLoadOnStorePermissionGranted(){
        Log.d("Test", "doFirstLoadOnStorePermissionGranted");
        if(!mLoad)
        {
            Log.d("Test", "doFirstLoadOnStorePermissionGranted1");
            // Each call makes a new cached thread pool just for this task rather than using
            // AsyncTask's shared executor.
            new InitTask().executeOnExecutor(Executors.newCachedThreadPool(),(Void)null);
            mLoad = true;
        }
    }

    private boolean needNotificationCheck(){
        // Defaults to true; the dialog's Cancel button stores false, so later launches skip the
        // prompt.
        return Cocos2dxHelper.getBoolForKey("NotificationCheck",true);
    }

    /**
     * If the check is enabled and notifications are off, a dialog is shown: OK starts loading and
     * opens this app's system settings page, and Cancel saves the opt-out and starts loading.
     * Otherwise loading starts at once.
     */
    private void _doFirstLoad(){
        if(!mInited) {
            if (needNotificationCheck() && !isNotificationEnabled(this)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(com.lorvanix.gleesdk.R.string.app_name);
                dialog.setIcon(R.drawable.icon);
                dialog.setMessage(R.string.notification_show_tip);
                dialog.setPositiveButton(R.string.ok_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Loading is started before the settings page opens, so InitTask runs
                        // while the user is away.
                        doFirstLoadOnStorePermissionGranted();
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(localIntent);
                    }
                });
                dialog.setNegativeButton(R.string.cancel_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Cocos2dxHelper.setBoolForKey("NotificationCheck",false);
                        doFirstLoadOnStorePermissionGranted();
                    }
                });
                dialog.show();
            } else {
                doFirstLoadOnStorePermissionGranted();
            }
            // Set as soon as the dialog is shown, not after a button is pressed, so a repeat call
            // never shows a second dialog.
            mInited = true;
        }
    }
    @Override
    protected void onResume()
    {
        Log.d("Test", "----------onResume---------");
        super.onResume();
        Interface.onResume();
    }
    @Override
    protected void onStart()
    {
        Log.d("Test", "----------onStart---------");
        super.onStart();
        Interface.onStart();
    }
    @Override
    protected void onStop()
    {
        Log.d("Test", "----------onStop---------");
        super.onStop();
        Interface.onStop();
    }
    @Override
    protected void onPause()
    {
        Log.d("Test", "----------onPause---------");
        super.onPause();
        Interface.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("Test", "----------onDestroy---------");
        super.onDestroy();
        Interface.onDestroy();
        // Ending the process after SDK teardown means static state such as self and roleInfo is
        // not carried into a new activity.
        System.exit(0);
    }

    /**
     * doInBackground downloads a JSON object keyed by channel ID. For channel 12 and
     * {"12":["a","b"]} it stores "a|b" under OffItems, and it stores "" if the key is missing. A
     * network or parse failure is printed and leaves OffItems untouched. It then runs
     * UnzipHelper.init and sleeps before onPostExecute runs on the UI thread.
     */
    @SuppressLint("NewApi")
    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            OkHttpClient client;
            client=new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url("http://cdn.game.example/version_english/version_english_Andriod/offitems.json").build();
            try {
                Response response = client.newCall(request).execute();
                Log.d("Test", response.toString());
                JSONObject o = JSON.parseObject(response.body().string());
                String key = String.valueOf(getChannelID());
                Log.d("Test", "Key:" +key);
                if(o.containsKey(key))
                {
                    JSONArray arr = o.getJSONArray(key);
                    StringBuilder sb = new StringBuilder();
                    for(int i=0;i<arr.size();i++) {
                        sb.append(arr.getString(i));
                        sb.append("|");
                    }
                    // Drops the trailing separator; an empty array leaves the builder empty, so ""
                    // is stored.
                    if(sb.length()>0)
                    {
                        sb.deleteCharAt(sb.length()-1);
                    }
                    Log.d("Test", "OffItems:" + sb.toString());
                    Cocos2dxHelper.setStringForKey("OffItems", sb.toString());
                }
                else
                {
                    Cocos2dxHelper.setStringForKey("OffItems","");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The timing starts after the download, so the network time is not counted.
            time = System.currentTimeMillis();

            UnzipHelper.init(pet_android.this);

            long delta = System.currentTimeMillis() - time;
            try {
                // If unzipping took under 2000 ms, the thread sleeps a full 2000 ms, not the
                // remainder: 500 ms of unzipping gives about 2500 ms in total, while 2500 ms gives
                // no sleep.
                Thread.sleep(delta < 2000 ? 2000 : 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clears the placeholder GLSurfaceView and passes the now-empty layout to the
            // inherited Cocos2dxActivity init, then sets up the web view.
            mGameView.removeAllViews();
            init(mGameView);
            GleeWebView.init(pet_android.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the image helper and the SDK, whatever the request code.
        ImageOpreate.getInstance().ActivityResult(requestCode,resultCode,data);
        Interface.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Reports low memory when the system flag is set or when available memory is below the system
     * threshold.
     */
    @SuppressLint("NewApi")
    public static boolean isLowMemory() {
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        ActivityManager am=(ActivityManager)self.getSystemService(ACTIVITY_SERVICE);
        am.getMemoryInfo(memoryInfo);
        Log.d("Test", "totalMem:"+memoryInfo.totalMem+" availMem:"+memoryInfo.availMem);
        return memoryInfo.lowMemory||memoryInfo.availMem<memoryInfo.threshold;
    }

    public static String getCDNVersionUrl() {
        return self.getResources().getString(R.string.CDNVersion);
    }
    public static String getCDNVersionUrl2() {
        return "";
    }
    public static String getLogUrl() { return "";}
    public static String getErrLogUrl(){return self.getResources().getString(R.string.ErrorLogUrl);}
    public static String getAccountUrl() {return self.getResources().getString(R.string.AccountUrl);}
    public static String getServerKey(){return self.getResources().getString(R.string.serverkey);}
    /**
     * Integer.parseInt throws NumberFormatException if the platform_id or channel_id resource is
     * not numeric; getChannelID is also the JSON key used by InitTask.
     */
    public static int getPlatformID() {return Integer.parseInt(self.getResources().getString(R.string.platform_id));}
    public static int getChannelID() {return Integer.parseInt(self.getResources().getString(R.string.channel_id));}
    public static int getSdkChannelID() {return 0;}
    public static String getChannelName() {return self.getResources().getString(R.string.ChannelName);}
    public static String getAppName(){return self.getResources().getString(com.lorvanix.gleesdk.R.string.app_name);}
    public static String getUUID(){return self.mUUID;}

    /**
     * Called from Lua; the SDK login runs on the UI thread, and its result goes back to Lua on the
     * GL thread in doSdkLogin.
     */
    public static void sdkLogin(final boolean auto)
    {
        Log.d("Test","Auto:"+auto);
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.doSdkLogin(auto);
            }
        });
    }
    private void doSdkLogin(boolean autoLoginEnable)
    {
        Interface.login(autoLoginEnable, new Core.LoginListener() {
            @Override
            public void onLogin(UserInfo user) {
                mLogSdkUid =user.userId;
                StringBuilder sb = new StringBuilder();
                // Sends uid&token&sessionId&loginTypeName&pushToken to Lua; with no push token the
                // last field is empty, as in "42&tok&sess&X&".
                sb.append(mLogSdkUid).append("&").append(user.token).append("&").append(user.sessionId).append("&").append(user.loginType.name()).append("&").append(getPushToken());
                final String loginInfo = sb.toString();
                Log.d("Test", "LoginInfo:" + mLogSdkUid);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Test", "onSdkLoginSuccess");
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkLoginSuccess",loginInfo);
                    }
                });
            }
        });
    }

    /**
     * Only tells Lua through onSdkLogout, hopping from the UI thread to the GL thread; no SDK call
     * is made here.
     */
    public static void sdkLogout()
    {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSdkLogout","");
                    }
                });
           }
        });
    }
    /**
     * Requires roleInfo to exist already, as set up by submitRoleInfo, and only replaces the
     * stored name.
     */
    public static void sendRoleCreateInfo(String role_name)
    {
        roleInfo.put("Role_Name",role_name);
    }
    public static void recordCustomEvent(String event_name)
    {
        Interface.logEvent(event_name, null);
    }

    /**
     * A call counts as a login when no role is stored or the role ID differs; the map is then
     * rebuilt and the server entry is reported. It counts as a level-up only for the same role
     * with a higher grade than stored, so a newly stored role never triggers one.
     */
    public static void submitRoleInfo(int role_id, String role_name, int role_grade, int role_coin, int role_vip, String role_guild, String server_name, int region_id, String create_time, float amount, int lev_get_item_time, int coin) {
        boolean isLogin = (roleInfo==null|| Integer.parseInt(roleInfo.get("Role_Id"))!=role_id);
        boolean isLevUp = (!isLogin && Integer.parseInt(roleInfo.get("Role_Grade")) < role_grade);

        if(isLogin)
        {
            roleInfo = new HashMap<>();
            roleInfo.put("Role_Id",String.valueOf(role_id));
            Interface.enterGameServer(String.valueOf(region_id));
        }

        roleInfo.put("Role_Name",role_name);
        roleInfo.put("Role_Grade",String.valueOf(role_grade));
        roleInfo.put("Role_Balance",String.valueOf(role_coin));
        roleInfo.put("Role_Vip",String.valueOf(role_vip));
        roleInfo.put("Server_Name",server_name);
        roleInfo.put("Server_Id",String.valueOf(region_id));
        roleInfo.put("Charge_Toal",String.valueOf(amount));

        // Only milestone grades are reported: a stored 9 moving to 10 logs level_10 and Lv.10,
        // while 8 moving to 12 logs nothing because 12 is not a milestone.
        if(isLevUp&&(role_grade==3||role_grade==10||role_grade==20||role_grade==30||role_grade==40||role_grade==50||role_grade==60||role_grade==70||role_grade==80)) {
            self.mFirebaseAnalytics.logEvent("level_" + role_grade, null);
            Interface.logEvent("Lv."+role_grade,null);
        }
    }

    /**
     * The charge total is read on the calling thread before anything else, so submitRoleInfo must
     * have stored Charge_Toal first. Request logging and the SDK payment then run on the UI
     * thread.
     */
    public static void pay(String orderId, final int count, final String pid, final float price, final String extInfo, int getCoin, int exCoin) {
        final float pre = Float.parseFloat(roleInfo.get("Charge_Toal"));
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Interface.logRequestPay(pid,price,count,"USD");
                self.mFirebaseAnalytics.logEvent("initiated_checkout",null);
                Interface.pay(pid, extInfo, new PayCallback() {
                @Override
                public void onPaySuccess(String data) {
                    // The bucket uses the stored total plus price once, whatever the count. For
                    // example, 95 + 9.99 = 104.99 gives purchase_101_300, and a total of exactly
                    // 10 gives purchase_0_10.
                    float curCharge = pre+price;
                    if(curCharge>1000)
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_1000Up",null);
                    }
                    else if(curCharge>500)
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_501_1000",null);
                    }
                    else if(curCharge>300)
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_301_500",null);
                    }
                    else if(curCharge>100)
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_101_300",null);
                    }
                    else if(curCharge>50)
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_51_100",null);
                    }
                    else if(curCharge>10)
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_11_50",null);
                    }
                    else
                    {
                        self.mFirebaseAnalytics.logEvent("purchase_0_10",null);
                    }
                    Interface.logPurchased(pid,price*count,price,count,"USD");
                    // Reads roleInfo when the callback fires, so the VIP level and grade reflect
                    // the latest submitRoleInfo before payment success.
                    if(Integer.parseInt(roleInfo.get("Role_Vip"))==0)
                    {
                        String lv = roleInfo.get("Role_Grade");
                        HashMap<String,String> b = new HashMap<>();
                        b.put("Level",lv);
                        b.put("Price",String.valueOf(price));
                        Interface.logEvent("FirstRecharge",b);
                    }
                }
            });
            }
        });
    }

    /**
     * Runs on the UI thread, calls onPause directly and then finishes; onDestroy then ends the
     * process.
     */
    public static void exit()
    {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This forwards Interface.onPause before finish starts the normal lifecycle
                // teardown.
                self.onPause();
                self.finish();
            }
        });
    }

    /**
     * Both this and getImei return the SDK UUID, which is null until the storage permission is
     * granted.
     */
    public static String getDeviceUID() { return getUUID(); }
    public static String getOsVersion() { return "android-"+ Build.VERSION.RELEASE;}
    public static String getDeviceName() { return Build.MANUFACTURER+"-"+Build.PRODUCT;}
    /**
     * Returns the active network's type name, or "" when there is no connectivity service or
     * active network.
     */
    public static String getNetType() {
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) self.getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                netType = networkInfo.getTypeName();
            }
        }
        return netType;
    }
    public static String getImei() { return getUUID(); }
    public static String getVersionName() {
        String versionName="";
        try {
            versionName=self.getPackageManager().getPackageInfo(self.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Called from the game side; the runnable is posted to the main-thread handler because hiding
     * the launch image must happen on the UI thread.
     */
    public static void onGLViewLoaded(){
        Log.d("Test","onGLViewLoaded");
        self.mLauncherLogicHandler.post(self.mOnLaunchFinish);
    }
    public static void recordEvent(String arg1,String arg2,float arg3){
        Log.d("Test","RecordEvent:"+arg1+" "+arg2+" "+arg3);
    }
    public static String getPushToken(){
        String token=FirebaseInstanceId.getInstance().getToken();
        if (token!=null ){
            return String.format("gcm://%s",token);
        }
        return "";
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile, and 0 for no active network or any other type.
     */
    public static int getNetStatus(){
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager)self.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = 2;
            }
            else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        }
        return netType;
    }

    /**
     * Format is type|flag|label; the type UserCenter matches the only case handled by
     * onSdkEntranceClick.
     */
    public static String getSdkEntranceInfo()
    {
        return "UserCenter|false|" +self.getResources().getString(R.string.gleesdk_user_center);
    }

    public static void onSdkEntranceClick(final String tp)
    {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any entrance type other than UserCenter is ignored.
                switch (tp)
                {
                    case "UserCenter":
                        Interface.showUserCenter();
                        break;
                }
            }
        });
    }

    /**
     * Opens and decodes the file on the UI thread before passing the bitmap to the SDK's Facebook
     * share.
     */
    public static void shareImage(final String path)
    {
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only opening and closing the file is caught; the decoded bitmap goes straight to
                // the share call.
                try (FileInputStream fis = new FileInputStream(path)) {
                    // decodeStream returns null if the file cannot be decoded, and that null is
                    // still passed to the share call.
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    Interface.doFacebookShare(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
