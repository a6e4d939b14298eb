// Stand-in for the Tapjoy SDK: only logs what it is told (tag "Tapjoy"); with no ad network here,
// connect always reports onConnectFailure.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.d("Tapjoy", "connect " + sdkKey + " " + flags);
        listener.onConnectFailure();
        return false;
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.d("Tapjoy", "setDebugEnabled " + enabled);
    }

    public static void onActivityStart(Activity activity) {
        Log.d("Tapjoy", "onActivityStart " + activity.getClass().getSimpleName());
    }

    public static void onActivityStop(Activity activity) {
        Log.d("Tapjoy", "onActivityStop " + activity.getClass().getSimpleName());
    }
}
