/*
 * Exercises the SDK dialogs reached from the game: the user agreement from the account dialog, and
 * the user center opened through onSdkEntranceClick, both before and after a guest login,
 * including its account info and Facebook binding. center starts the SDK activity from the Intent
 * the host launched and sets it up fully, after which top reads the center dialog. Results come
 * from dialog views, toasts, shared preferences and UserInfo's last record.
 */
package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorvanix.gleesdk.R;
import com.lorvanix.gleesdk.UI.CustomDialog;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;
import com.lorvanix.gleesdk.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class UserCenterTest extends Sdk {
    ActivityController<GleeSDKActivity> center() {
        // The host starts GleeSDKActivity; building it from that Intent and calling setup runs
        // create, start and resume, which shows the requested dialog.
        pet_android.onSdkEntranceClick("UserCenter");
        idle();
        return Robolectric.buildActivity(GleeSDKActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void agreement() {
        launch();
        open();
        click(acc(), R.id.rule_btn);
        CustomDialog rule = top();
        WebView web = (WebView) rule.findView(R.id.web_rule);
        // The rule page loads asynchronously, so wait until the web view has received data.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>User Agreement</h1>"));
        click(rule, R.id.rule_back_bt);
        assertFalse(rule.isShowing());
        assertTrue(acc().isShowing());
    }

    @Test
    public void userCenter() throws Exception {
        launch();
        // The entrance info is its fields joined by '|'.
        assertEquals("UserCenter|false|User Center", pet_android.getSdkEntranceInfo());
        ActivityController<GleeSDKActivity> first = center();
        // Without a login, the center only toasts and finishes.
        assertEquals(app.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
        assertTrue(first.get().isFinishing());
        guest();
        TimeZone tz = TimeZone.getDefault();
        // A fixed zone makes the shown creation time predictable, and finally restores the
        // default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            GleeSDKActivity sdk = center().get();
            CustomDialog uc = top();
            // Destroying the earlier, finished activity must not close the new center dialog.
            first.destroy();
            assertTrue(uc.isShowing());
            assertEquals("Guest10001", text(uc, R.id.user_name));
            assertEquals(R.drawable.icon_guest, shadowOf(((ImageView) uc.findView(R.id.image_Icon)).getDrawable()).getCreatedFromResId());
            click(uc, R.id.userInfo_btn);
            CustomDialog info = top();
            assertEquals("Guest10001", text(info, R.id.Info_user_name));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            local.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            // The stored time is read as UTC and shown in the default zone: for example, 00:00:00
            // UTC shows as 08:00:00.
            assertEquals(local.format(utc.parse(UserInfo.getLastRecord().createTime)), text(info, R.id.Info_time));
            info.onBackPressed();
            uc.onBackPressed();
            // Backing out of both dialogs finishes the SDK activity.
            assertTrue(sdk.isFinishing());
        } finally {
            TimeZone.setDefault(tz);
        }
    }

    // A guest binds Facebook; its stored Guest record is replaced
    @Test
    public void bindFacebook() {
        launch();
        guest();
        GleeSDKActivity sdk = center().get();
        CustomDialog uc = top();
        click(uc, R.id.gust_btn);
        Intent fb = shadowOf(sdk).getNextStartedActivityForResult().intent;
        // The Facebook login result carries the user id and token as extras.
        shadowOf(sdk).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb1").putExtra("access_token", "tok"));
        waitFor(() -> "Facebook_fb1".equals(text(uc, R.id.user_name)));
        assertFalse(uc.findView(R.id.gust_btn).isEnabled());
        SharedPreferences p = app.getSharedPreferences("UserInfoPrefsFile", 0);
        assertEquals("Facebook", p.getString("KeyForLoginTypes", null));
        // The Guest record is removed, while the user id stays 10001.
        assertNull(p.getString("Guest", null));
        assertEquals("10001", UserInfo.getLastRecord().userId);
        // Lua still holds a single login, because binding is not reported as a new one.
        assertEquals(1, lua().size());
    }
}
