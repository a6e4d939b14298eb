package com.dravitia.webview;

import android.app.Activity;

/**
 * Keeps the host activity for the game's web pages once the engine view is up.
 */
public class GleeWebView {
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
