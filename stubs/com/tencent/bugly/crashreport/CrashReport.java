// Stand-in for Tencent Bugly's CrashReport: only logs the setup (tag "Bugly").
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.d("Bugly", "initCrashReport " + appId + " debug=" + debug);
    }
}
