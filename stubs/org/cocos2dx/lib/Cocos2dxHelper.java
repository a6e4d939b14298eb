// Stand-in for the cocos2d-x engine's Cocos2dxHelper: key/value settings in the
// "Cocos2dxPrefsFile" SharedPreferences and the writable folder (the app's files dir).
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    private static volatile Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getWriteableDir() {
        return sContext.getFilesDir().getAbsolutePath() + "/";
    }
}
