// Stand-in for the AppsFlyer tracker: only logs what it is told (tag "AppsFlyer").
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
        Log.d("AppsFlyer", "startTracking " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d("AppsFlyer", eventName + " " + values);
    }
}
