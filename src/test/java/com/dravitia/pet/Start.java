package com.dravitia.pet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.dravitia.heroconquest.R;
import com.lorvanix.standin.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of a run, as a phone would do it: starts the stand-in account server and CDN,
 * binds the billing stand-in, launches pet_android, taps Allow on the storage request and waits
 * for the first load. Run by the README's start command alone (not a test).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Robolectric has created PetApplication from the manifest.
        Application app = RuntimeEnvironment.getApplication();
        AccountServer server = AccountServer.start(Uri.parse(app.getString(R.string.AccountUrl)).getPort(), app.getString(R.string.serverkey));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService(app));

        pet_android activity = Robolectric.buildActivity(pet_android.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println("Allow tapped for " + java.util.Arrays.toString(asked));
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(888, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        long deadline = System.currentTimeMillis() + 30000;
        while (activity.getWindow().getDecorView().findViewWithTag("Cocos2dxGLSurfaceView") == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Engine view up: " + (activity.getWindow().getDecorView().findViewWithTag("Cocos2dxGLSurfaceView") != null));
        server.stop();
    }
}
