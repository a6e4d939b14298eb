/*
 * Application subclass that starts Bugly crash reporting with debug mode off when the process
 * starts, before any activity is created.
 */
package com.dravitia.pet;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class PetApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        /* 第三个参数为SDK调试模式开关 */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }
}
