/*
 * Static facade for the host game, in which each method forwards to the Core singleton, or to
 * GleeCore for sharing. init must be called first with an Activity, and the host Activity's
 * lifecycle, activity-result and permission-result callbacks must be forwarded here.
 */
package com.lorvanix.gleesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dravitia.core.GleeCore;
import com.dravitia.core.PayCallback;

import java.util.HashMap;

public class Interface {

    /**
     * Must come before every other call: it sets the context, the server URL and the GleeCore
     * callback that the other methods use.
     */
    public static void init(Context ctx, HashMap<String,String> permissions, Core.PermissionListener listener) {
        Core.getInstance().init(ctx, permissions,listener);
    }

    /**
     * Opens the SDK login UI; the listener is called only after the server accepts a login.
     */
    public static void login(boolean autoLoginEnable, Core.LoginListener listener) {
        Core.getInstance().login(autoLoginEnable, listener);
    }

    public static void showUserCenter() {
        Core.getInstance().showUserCenter();
    }

    /**
     * A successful call sets the role whose ServerId pay needs.
     */
    public static void enterGameServer(String serverCode) {
        Core.getInstance().enterGameServer(serverCode);
    }

    /**
     * The game gets its callback only after the purchase has been verified by the server, and
     * exInfo is sent along with that check. enterGameServer must have succeeded first.
     */
    public static void pay(String pid, String exInfo, PayCallback clk) {
        Core.getInstance().pay(pid, exInfo, clk);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Core.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forward the Activity's permission results here. Only request code Core.CODE_FOR_MULTIPLE is handled.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Core.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static void onDestroy() {
        Core.getInstance().onDestroy();
    }

    public static void onPause() {
        Core.getInstance().onPause();
    }

    /**
     * The first call also runs the one-time permission check set up in init.
     */
    public static void onResume() {
        Core.getInstance().onResume();
    }

    public static void onStart() {
        Core.getInstance().onStart();
    }

    public static void onStop() {
        Core.getInstance().onStop();
    }

    public static String getUUID() {
        return Core.getInstance().getUUID();
    }

    public static void addInnerEventAttach(Core.EventAttachInterface f) {
        Core.getInstance().addEventAttach(f);
    }

    public static void logEvent(String key, HashMap<String, String> params) {
        Core.getInstance().logCustomEvent(key, params);
    }

    public static void logRequestPay(String id,double price,int count,String currency){
        Core.getInstance().logRequestPay(id,price,count,currency);
    }

    public static void logPurchased(String id,double revenue,double price,int count,String currency){
        Core.getInstance().logPurchased(id,revenue,price,count,currency);
    }

    public static void doFacebookShare(Bitmap image){
        GleeCore.getInstance().doFacebookShare(image);
    }



}
