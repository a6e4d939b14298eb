package com.dravitia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UI.AccountDialog;
import com.lorvanix.gleesdk.UI.CustomDialog;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;
import com.lorvanix.gleesdk.UserInfo;
import com.lorvanix.gleesdk.net.Config;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** What the SDK's tests share: Lua's login call, the player's taps on the SDK dialogs. */
abstract class Sdk extends Host {
    static List<String> lua() {
        return logs("Cocos2dxLuaJavaBridge");
    }

    GleeSDKActivity open() {
        pet_android.sdkLogin(false);
        idle();
        return sdkActivity();
    }

    /** Lua's sdkLogin(true). The SDK activity is only created: idling while the "logging in"
     *  spinner turns would run Robolectric's clock past the auto-login's second. */
    GleeSDKActivity autoLogin() {
        pet_android.sdkLogin(true);
        idle();
        return Robolectric.buildActivity(GleeSDKActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
    }

    static CustomDialog acc() {
        return AccountDialog.getInstance().getDialog();
    }

    /** The dialog shown last (TipsDialog, RuleDialog, the user center...). */
    static CustomDialog top() {
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    static void click(CustomDialog d, int id) {
        d.findView(id).performClick();
        idle();
    }

    static String text(CustomDialog d, int id) {
        return ((TextView) d.findView(id)).getText().toString();
    }

    /** A record stored by an earlier run: "uid&Type&name&created&token&session". */
    static void seed(String record) {
        UserInfo.onUserLogin(UserInfo.parse(record));
    }

    /** A MockWebServer that the SDK's requests now go to. */
    static MockWebServer mock() throws IOException {
        MockWebServer mock = new MockWebServer();
        mock.start();
        Config.BASE_URL = "http://127.0.0.1:" + mock.getPort();
        return mock;
    }

    static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The player logs in as a guest from the account dialog. */
    GleeSDKActivity guest() {
        GleeSDKActivity sdk = open();
        click(acc(), R.id.gt_btn);
        loggedIn();
        return sdk;
    }

    /** Waits until Lua has the login and the SDK is done with it (the login event is its last step). */
    static void loggedIn() {
        waitFor(() -> !lua().isEmpty() && logs("AppsFlyer").contains("af_login null"));
    }
}
