/*
 * Tests each sign-in path of the SDK's account screens end to end: guest, stored-account
 * auto-login, Facebook and Google, cancelled sign-ins, the stored account list, the agree toggle,
 * server failures and request signing. Each test launches the game activity, then seeds records or
 * opens the account views through the Sdk base class. It then checks what Lua was told, what the
 * analytics tags logged, which toasts appeared and whether the SDK activity finished.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravitia.core.GleeCore;
import com.facebook.AccessToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UI.CustomDialog;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;
import com.lorvanix.gleesdk.UI.LoadingDialog;
import com.lorvanix.gleesdk.UI.LoginDialog;
import com.lorvanix.gleesdk.UserInfo;
import com.lorvanix.gleesdk.net.Config;
import com.lorvanix.standin.AccountServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class LoginTest extends Sdk {
    /**
     * A stored guest record with fields joined by '&'; its second and third fields are the login
     * type and the name shown while auto-login waits.
     */
    static final String GUEST7 = "7&Guest&Guest7&2020-01-01 00:00:00&t&s";

    @Test
    public void guestLogin() {
        launch();
        GleeSDKActivity sdk = open();
        acc().findView(R.id.gt_btn).performClick();
        // The loading dialog is up as soon as the tap is handled, before the server has answered.
        assertTrue(LoadingDialog.getInstance().isShowing());
        loggedIn();
        UserInfo u = UserInfo.getLastRecord();
        assertEquals("Guest10001", u.name);
        assertEquals(Arrays.asList("onSdkLoginSuccess(10001&" + u.token + "&" + u.sessionId + "&Guest&gcm://"
                + FirebaseInstanceId.getInstance().getToken() + ")"), lua());
        assertTrue(logs("AppsFlyer").contains("af_complete_registration {af_registration_method=Guest}"));
        assertTrue(logs("AppEventsLogger").contains("fb_mobile_login"));
        assertTrue(logs("AppEventsLogger").stream().anyMatch(s -> s.startsWith("fb_mobile_complete_registration") && s.contains("Guest")));
        assertTrue(logs("FirebaseAnalytics").contains("completed_registration null"));
        // The SDK activity closes itself once the login has reached Lua.
        assertTrue(sdk.isFinishing());
    }

    @Test
    public void autoLoginRunsStoredAccount() {
        launch();
        seed(GUEST7);
        autoLogin();
        assertEquals("Guest7", text(LoginDialog.getInstance().getDialog(), R.id.loading_name));
        // Auto-login waits about a second before calling the server; this delay is what lets
        // changeAccountCancelsAutoLogin stop it in time.
        later(1000);
        loggedIn();
        assertTrue(lua().get(0).startsWith("onSdkLoginSuccess(10001&"));
        // A second auto-login while already logged in does not sign in again: it toasts the
        // already-logged-in text and closes the SDK activity.
        GleeSDKActivity again = autoLogin();
        assertEquals(app.getString(R.string.areadyLogin), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void facebookLogin() {
        launch();
        // A token set beforehand shows that tapping Facebook clears it before starting a fresh
        // login screen.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "fb0", new Date(Long.MAX_VALUE)));
        GleeSDKActivity sdk = open();
        click(acc(), R.id.fb_btn);
        assertNull(AccessToken.getCurrentAccessToken());
        Intent fb = shadowOf(sdk).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.LOGIN", fb.getAction());
        // The Facebook screen's result is played back with the user id and token the app reads;
        // the stored name becomes "Facebook_" plus that id.
        shadowOf(sdk).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb1").putExtra("access_token", "tok"));
        loggedIn();
        assertEquals("Facebook_fb1", UserInfo.getLastRecord().name);
        assertTrue(lua().get(0).matches("onSdkLoginSuccess\\(10001&\\w+&\\w+&Facebook&gcm://.+\\)"));
        assertTrue(sdk.isFinishing());
    }

    /** A cancelled sign-in of an auto-login: the account view is back and Lua heard nothing. */
    private static void backAtAccounts() {
        // Lets the cancel's posted work run before the views are checked.
        idle();
        assertTrue(acc().isShowing());
        assertFalse(LoginDialog.getInstance().getDialog().isShowing());
        assertTrue(lua().isEmpty());
    }

    // Cancelling the Facebook screen of an auto-login goes back to the account view
    @Test
    public void facebookCancelBackToAccounts() {
        launch();
        seed("8&Facebook&Facebook_x&2020-01-01 00:00:00&t&s");
        GleeSDKActivity sdk = autoLogin();
        later(1000);
        Intent fb = shadowOf(sdk).getNextStartedActivityForResult().intent;
        // The cancel arrives as RESULT_CANCELED with no data.
        shadowOf(sdk).receiveResult(fb, Activity.RESULT_CANCELED, null);
        backAtAccounts();
    }

    // The stored Google record's auto-login runs Play Games sign-in.
    @Test
    public void googleLogin() {
        launch();
        // With a Google account on the device, Play Games sign-in goes through with no resolution;
        // googleSignInNeedsResolution leaves it out.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
        seed("9&Google&Google_me&2020-01-01 00:00:00&t&s");
        GleeSDKActivity sdk = autoLogin();
        later(1000);
        loggedIn();
        assertTrue(lua().get(0).matches("onSdkLoginSuccess\\(10001&\\w+&\\w+&Google&gcm://.+\\)"));
        assertEquals("Google_megmailcom", UserInfo.getLastRecord().name);
        assertTrue(sdk.isFinishing());
        // After a Google login, an achievement unlock reaches the Games client, seen under its
        // "Games" log tag.
        GleeCore.getInstance().achievementUnlock("ach1");
        assertEquals(Arrays.asList("unlock ach1"), logs("Games"));
    }

    // No Google account on the device
    @Test
    public void googleSignInNeedsResolution() {
        launch();
        seed("9&Google&Google_me&2020-01-01 00:00:00&t&s");
        GleeSDKActivity sdk = autoLogin();
        later(1000);
        // Without a device account, sign-in asks for a resolution under request code 9001; a
        // cancelled result for that code returns to the account view.
        assertEquals(9001, shadowOf(sdk).getLastIntentSenderRequest().requestCode);
        sdk.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        backAtAccounts();
    }

    @Test
    public void storedAccounts() {
        launch();
        seed(GUEST7);
        // A name that itself contains '&', with an empty last field, still shows whole, and being
        // seeded last it is the selected account.
        seed("8&Facebook&Tom & Jerry&2020-01-01 00:00:00&t&");
        open();
        CustomDialog d = acc();
        assertEquals("Tom & Jerry", text(d, R.id.login_name));
        assertTrue(d.findView(R.id.login_btn).isEnabled());
        click(d, R.id.account_btn);
        ListView list = (ListView) d.findView(R.id.listView);
        assertEquals(View.VISIBLE, d.findView(R.id.list_layout).getVisibility());
        // Position 1 is the guest record because the list runs newest first.
        View guest = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.icon_guest, shadowOf(((ImageView) guest.findViewById(R.id.List_Icon)).getDrawable()).getCreatedFromResId());
        list.performItemClick(guest, 1, 1);
        assertEquals("Guest7", text(d, R.id.login_name));
        guest.findViewById(R.id.btn_delaccount).performClick();
        // Deleting asks for confirmation in a tip dialog on top, and Tip_del_bt confirms. Removing
        // the selected guest leaves no account selected, so login turns disabled and the stored
        // type list keeps only Facebook.
        click(top(), R.id.Tip_del_bt);
        assertFalse(d.findView(R.id.login_btn).isEnabled());
        assertEquals(1, list.getAdapter().getCount());
        SharedPreferences p = app.getSharedPreferences("UserInfoPrefsFile", 0);
        assertEquals("Facebook", p.getString("KeyForLoginTypes", null));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delaccount).performClick();
        click(top(), R.id.Tip_del_bt);
        // Deleting the last record leaves the type list as an empty string rather than removing
        // the key.
        assertEquals("", p.getString("KeyForLoginTypes", null));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void logout() {
        launch();
        // sdkLogout reaches Lua as onSdkLogout() only after the main looper runs.
        pet_android.sdkLogout();
        idle();
        assertEquals(Arrays.asList("onSdkLogout()"), lua());
    }

    // UserInfo: one record a type, the newest last
    @Test
    public void loginMovesItsTypeLast() {
        launch();
        seed(GUEST7);
        seed("8&Facebook&Facebook_x&2020-01-01 00:00:00&t&s");
        seed("10&Guest&Guest10&2020-01-01 00:00:00&t&s");
        // The second Guest record replaces the first and moves Guest behind Facebook. getUserList
        // gives the newest, Guest10, first and holds just two records.
        assertEquals("Facebook&Guest", app.getSharedPreferences("UserInfoPrefsFile", 0).getString("KeyForLoginTypes", null));
        List<UserInfo> l = new ArrayList<>();
        UserInfo.getUserList(l);
        assertEquals("Guest10", l.get(0).name);
        assertEquals(2, l.size());
    }

    // AccountDialog: the agree toggle gates the login buttons; login also needs an account
    @Test
    public void agreeToggle() {
        launch();
        open();
        CustomDialog d = acc();
        // fb and gt start enabled, while login is disabled since no account is stored. Toggling
        // agree off disables all three; toggling it back restores only fb and gt.
        View login = d.findView(R.id.login_btn), fb = d.findView(R.id.fb_btn), gt = d.findView(R.id.gt_btn);
        assertTrue(fb.isEnabled() && gt.isEnabled());
        assertFalse(login.isEnabled());
        click(d, R.id.agree_btn);
        assertFalse(login.isEnabled() || fb.isEnabled() || gt.isEnabled());
        click(d, R.id.agree_btn);
        assertTrue(fb.isEnabled() && gt.isEnabled());
        assertFalse(login.isEnabled());
    }

    // LoginDialog: change account within the second cancels the auto-login
    @Test
    public void changeAccountCancelsAutoLogin() throws Exception {
        launch();
        MockWebServer mock = mock();
        seed(GUEST7);
        autoLogin();
        click(LoginDialog.getInstance().getDialog(), R.id.change_ac_bt);
        assertTrue(acc().isShowing());
        assertFalse(LoginDialog.getInstance().getDialog().isShowing());
        later(1500);
        // No request reaches the mock server even after the delay has passed, so the
        // change-account tap stopped the sign-in call itself.
        assertNull(mock.takeRequest(500, TimeUnit.MILLISECONDS));
        assertTrue(lua().isEmpty());
        mock.shutdown();
    }

    // HttpClient: failures reach the player as toasts, never as a login
    @Test
    public void serverFailures() throws Exception {
        launch();
        MockWebServer mock = mock();
        // Queued answers, in order: a JSON array where an object is expected, an HTTP 500, and an
        // error body with a message.
        mock.enqueue(new MockResponse().setBody("[1,2]"));
        mock.enqueue(new MockResponse().setResponseCode(500));
        mock.enqueue(new MockResponse().setBody("{\"ResponseStatus\":{\"ErrorCode\":\"Denied\",\"Message\":\"No entry\"}}"));
        seed(GUEST7);
        autoLogin();
        later(1000);
        waitFor(() -> acc().isShowing());
        assertFalse(LoginDialog.getInstance().getDialog().isShowing());
        click(acc(), R.id.gt_btn);
        // The 500 is only logged with its code; neither it nor the malformed body before it has
        // shown a toast.
        waitFor(() -> logs("GleeSDK").contains("httpcode:500"));
        assertEquals(0, ShadowToast.shownToastCount());
        click(acc(), R.id.gt_btn);
        waitFor(() -> "No entry".equals(ShadowToast.getTextOfLatestToast()));
        // An unresolvable host with the proxy cleared makes the call fail before reaching any
        // server, so the mock still counts three requests.
        Config.BASE_URL = "http://nohost.invalid";
        System.clearProperty("http.proxyHost");
        click(acc(), R.id.gt_btn);
        waitFor(() -> app.getString(R.string.unkhnownhostexception_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, mock.getRequestCount());
        assertTrue(lua().isEmpty());
        mock.shutdown();
    }

    // HttpRequest: signed with v=2 and md5(values in key order + serverkey); the server checks it
    @Test
    public void signedRequest() throws Exception {
        launch();
        MockWebServer mock = mock();
        // A 500 answer is enough because only the outgoing form body is checked.
        mock.enqueue(new MockResponse().setResponseCode(500));
        open();
        click(acc(), R.id.gt_btn);
        Map<String, String> form = new TreeMap<>();
        // The urlencoded form goes into a TreeMap so the values come out in key order, the order
        // the signature uses.
        for (String kv : mock.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().split("&")) {
            String[] p = kv.split("=", 2);
            form.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
        }
        String sign = form.remove("Sign");
        assertEquals("2", form.get("v"));
        StringBuilder sb = new StringBuilder();
        form.values().forEach(sb::append);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + app.getString(R.string.serverkey)).getBytes("UTF-8"));
        // %032x of the positive BigInteger gives the zero-padded 32-character lowercase hex, the
        // same shape as Util.md5.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
        mock.shutdown();
        // A server started with another key rejects the signature, and its error message reaches
        // the player as a toast.
        AccountServer other = AccountServer.start(0, "another-key");
        Config.BASE_URL = "http://127.0.0.1:" + other.getPort();
        click(acc(), R.id.gt_btn);
        waitFor(() -> "Sign is missing or wrong".equals(ShadowToast.getTextOfLatestToast()));
        other.stop();
    }
}
