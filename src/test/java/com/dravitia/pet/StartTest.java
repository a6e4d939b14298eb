/*
 * Checks what the host activity does at launch and around it: the splash view, the storage
 * permission request under code 888 and its denial path, the notification prompt, the first load,
 * the exit dialog and the long-pause timeout. Each test launches through Host, answers dialogs by
 * clicking their buttons, and reads results from Robolectric shadows, Cocos2dx's shared
 * preferences and log lines. pausedAt reaches into the activity's pause monitor by reflection, so
 * a pause can be made to look minutes old without waiting.
 */
package com.dravitia.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravitia.heroconquest.R;
import com.lorvanix.gleesdk.Interface;

import org.cocos2dx.lib.ActivityPauseMonitor;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.Arrays;

public class StartTest extends Host {
    static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * The dialog button ids that tests click through getButton.
     */
    static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;

    View splash() {
        // Index 1 of the content frame is taken as the splash; glViewLoadedHidesSplashTellsLuaOnce
        // keeps a reference to it before the engine reports loaded.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String text(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; Cocos2dxPrefsFile is where the host keeps NotificationCheck and
        // OffItems.
        return app.getSharedPreferences("Cocos2dxPrefsFile", 0);
    }

    void notificationsOff() {
        // Setting the notification app-op to ignored for this app's uid and package makes
        // notifications read as disabled, which brings up the prompt once storage is allowed.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_POST_NOTIFICATION,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
    }

    /** The pause monitor's mLastPausedTime, first set back by ago ms. */
    long pausedAt(long ago) throws Exception {
        Field m = Cocos2dxActivity.class.getDeclaredField("mPauseMonitor");
        Field t = ActivityPauseMonitor.class.getDeclaredField("mLastPausedTime");
        m.setAccessible(true);
        t.setAccessible(true);
        Object mon = m.get(activity);
        // Moves the stored time back: for example, ago = 960000 makes a pause look 16 minutes old,
        // while ago = 0 only reads it.
        t.setLong(mon, t.getLong(mon) - ago);
        return t.getLong(mon);
    }

    @Test
    public void startShowsSplashSetsUpSdkLandscape() {
        launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(logs("AppEventsLogger").contains("fb_mobile_activate_app"));
        assertFalse(logs("Bugly").isEmpty());
        assertTrue(splash() instanceof ImageView && splash().getVisibility() == View.VISIBLE);
        // Some permission request is made on launch; the next test pins down its code and
        // contents.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void storageAskedAllowTakesUuidAndLoads() {
        launch();
        PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        assertEquals(888, r.requestCode);
        assertArrayEquals(new String[]{W}, r.requestedPermissions);
        // No UUID is taken until storage is granted.
        assertNull(pet_android.getUUID());
        allow();
        // After Allow, the host's UUID is the one the SDK's Interface reports.
        assertEquals(Interface.getUUID(), pet_android.getUUID());
        waitFor(this::loaded);
    }

    @Test
    public void storageAlreadyGrantedLoadsWithoutAsking() {
        shadowOf(app).grantPermissions(W);
        launch();
        // When storage is already granted, no request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(pet_android.getUUID());
        waitFor(this::loaded);
    }

    @Test
    public void storageDeniedExplainsAsksAgainCancelExits() throws Exception {
        launch();
        // A granted answer under request code 1 must not count, because the UUID is still null at
        // the end.
        activity.onRequestPermissionsResult(1, new String[]{W}, new int[]{0});
        // as Android answers a request (which also ends it, so the next one is asked)
        Method m = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        m.setAccessible(true);
        // Storage is denied (-1) while the network permission is granted (0), so the host must
        // check the storage entry rather than the answer as a whole.
        m.invoke(activity, 888, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{W, Manifest.permission.ACCESS_NETWORK_STATE}).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, 0}));
        idle();
        assertEquals(app.getString(R.string.store_permission_tip), text(dialog()));
        // Kept so that identity can prove tapping OK starts a new request.
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        dialog().getButton(OK).performClick();
        idle();
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(888, again.requestCode);
        assertArrayEquals(new String[]{W}, again.requestedPermissions);
        // A second denial shows the tip again, and its cancel button finishes the activity with no
        // UUID taken.
        activity.onRequestPermissionsResult(888, new String[]{W}, new int[]{-1});
        idle();
        dialog().getButton(NO).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(pet_android.getUUID());
    }

    @Test
    public void notificationsOffPromptOkOpensSettingsAndLoads() {
        notificationsOff();
        launch();
        allow();
        // The notification prompt appears only once storage is allowed.
        assertEquals(app.getString(R.string.notification_show_tip), text(dialog()));
        dialog().getButton(OK).performClick();
        idle();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        // OK opens this app's own settings page, and loading then goes on.
        assertEquals("package:" + app.getPackageName(), i.getDataString());
        waitFor(this::loaded);
    }

    @Test
    public void notificationPromptCancelStoresFalseLoadsShownOnce() {
        notificationsOff();
        launch();
        allow();
        AlertDialog d = dialog();
        // A second Allow must not stack a second prompt: the latest dialog is still the same one.
        allow();
        assertSame(d, dialog());
        d.getButton(NO).performClick();
        idle();
        // The default is true, so reading false proves that Cancel stored it.
        assertFalse(prefs().getBoolean("NotificationCheck", true));
        waitFor(this::loaded);
    }

    @Test
    public void notificationCheckFalseSkipsPrompt() {
        // commit writes synchronously, so the value is there before launch reads it.
        prefs().edit().putBoolean("NotificationCheck", false).commit();
        notificationsOff();
        launch();
        allow();
        assertNull(dialog());
        waitFor(this::loaded);
    }

    @Test
    public void firstLoadStoresOffItemsAndPutsEngineUp() {
        launchAndLoad();
        // The first load stores the off items joined with '|'.
        assertEquals("item_a|item_b|item_c", prefs().getString("OffItems", null));
    }

    @Test
    public void glViewLoadedHidesSplashTellsLuaOnce() {
        launchAndLoad();
        View s = splash();
        pet_android.onGLViewLoaded();
        // Called twice: the second call must neither fail nor reach Lua again.
        pet_android.onGLViewLoaded();
        idle();
        assertEquals(View.GONE, s.getVisibility());
        // Exactly one bridge call, so the splash is hidden and Lua is told once.
        assertEquals(Arrays.asList("onLaunchViewGone()"), logs("Cocos2dxLuaJavaBridge"));
    }

    @Test
    public void backOkExitsAndTearsDown() throws Exception {
        launch();
        activity.onBackPressed();
        assertEquals("Pet", shadowOf(dialog()).getTitle().toString());
        assertEquals(app.getString(R.string.exit_dialog_title), text(dialog()));
        dialog().getButton(OK).performClick();
        idle();
        // ago 0 reads without shifting; a positive time shows the exit path recorded a pause.
        assertTrue(pausedAt(0) > 0);
        assertTrue(activity.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // Catches System.exit during destroy: every other check passes, but exit throws, so the
        // test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Destroy reaches System.exit, seen here as the SecurityException.
            assertThrows(SecurityException.class, controller::destroy);
        } finally {
            // Restored in finally so later tests run without the throwing manager.
            System.setSecurityManager(old);
        }
        // One service connection was unbound during teardown.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    // Over 15 minutes paused ends the game; under 15 minutes nothing happens
    @Test
    public void pausedOver15MinutesEnds() throws Exception {
        launch();
        controller.pause();
        // 14 minutes is under the 15-minute limit, so there is no dialog and no finish.
        pausedAt(14 * 60000);
        controller.resume();
        assertNull(dialog());
        assertFalse(activity.isFinishing());
        controller.pause();
        // A fresh pause is shifted 16 minutes back, over the limit, so resume shows a dialog that
        // waits for OK before finishing.
        pausedAt(16 * 60000);
        controller.resume();
        idle();
        // Matched by a fragment of the dialog's message text.
        assertTrue(text(dialog()).contains("沉睡太久"));
        assertTrue(dialog().isShowing());
        assertFalse(activity.isFinishing());
        dialog().getButton(OK).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
