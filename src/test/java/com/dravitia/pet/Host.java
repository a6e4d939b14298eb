package com.dravitia.pet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.dravitia.core.GleeCore;
import com.dravitia.core.GooglePayUtil;
import com.dravitia.heroconquest.R;
import com.facebook.AccessToken;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.UI.GActivityManager;
import com.lorvanix.gleesdk.UI.GleeSDKActivity;
import com.lorvanix.gleesdk.net.Config;
import com.lorvanix.standin.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the phone's part (the stand-in account server and CDN, the billing
 * stand-in bound as the Play Store would, the player's taps) and a fresh SDK for each test, since
 * Robolectric keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    protected Application app;
    protected AccountServer server;
    protected InAppBillingService billing;
    protected ActivityController<pet_android> controller;
    protected pet_android activity;

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (Object[] f : new Object[][]{{Core.class, "Ins"}, {GleeCore.class, "Ins"}, {GooglePayUtil.class, "ins"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        pet_android.roleInfo = null;
        GActivityManager.getInstance().DestoryManager();
        GActivityManager.Destroy();
        AccessToken.setCurrentAccessToken(null);
        billing = new InAppBillingService(app);
        server = AccountServer.start(port(), app.getString(R.string.serverkey));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** The stand-in server's port: any free one. */
    protected int port() {
        return 0;
    }

    @After
    public void tearDownHost() {
        server.stop();
    }

    /** Launches pet_android as Android does (create, start, resume), billing bound. */
    protected pet_android launch() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        controller = Robolectric.buildActivity(pet_android.class).create().start().resume();
        activity = controller.get();
        Config.BASE_URL = "http://127.0.0.1:" + server.getPort();
        idle();
        return activity;
    }

    /** The player taps Allow on the storage request. */
    protected void allow() {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(Core.CODE_FOR_MULTIPLE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Launch, Allow, and wait for the first load to put the engine view up. */
    protected pet_android launchAndLoad() {
        launch();
        allow();
        waitFor(this::loaded);
        return activity;
    }

    /** The first load is done: the engine view is up. */
    protected boolean loaded() {
        return activity.getWindow().getDecorView().findViewWithTag("Cocos2dxGLSurfaceView") != null;
    }

    /** Opens the SDK activity that pet_android (or the SDK) last asked for. */
    protected GleeSDKActivity sdkActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(GleeSDKActivity.class, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background work run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The messages logged under a tag: "Cocos2dxLuaJavaBridge" gives what Lua got, as
     * "function(argument)"; also FirebaseAnalytics, AppsFlyer, AppEventsLogger...
     */
    protected static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }
}
