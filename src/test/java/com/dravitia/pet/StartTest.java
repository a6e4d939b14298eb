package com.dravitia.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;

import org.junit.Test;

public class StartTest extends Host {
    @Test
    public void j1StartShowsSplashSetsUpSdkLandscape() {
        launch();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(logs("AppEventsLogger").contains("fb_mobile_activate_app"));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void j4FirstLoadStoresOffItemsAndPutsEngineUp() {
        launchAndLoad();
        assertEquals("item_a|item_b|item_c", app.getSharedPreferences("Cocos2dxPrefsFile", 0).getString("OffItems", null));
    }
}
