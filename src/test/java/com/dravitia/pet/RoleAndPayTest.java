/*
 * Drives a signed-in game session through the static pet_android calls that Lua makes, and checks
 * results only through captured log lines, toasts and the billing stub's owned items. Each test
 * starts with enter, which launches the host, logs in as a guest, submits a role and waits for the
 * SDK's server-entry log. Purchases go through pay, which plays the store's purchase screen by
 * hand. waitFor then polls the logs until the asynchronous verify-and-consume steps report. count
 * and owned turn logs and store state into numbers, so a test can require an event exactly once.
 */
package com.dravitia.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.vending.billing.InAppBillingService;
import com.dravitia.heroconquest.R;
import com.lorvanix.gleesdk.Interface;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class RoleAndPayTest extends Sdk {

    /** A guest logs in, then Lua submits role 1 (region 7) and the server lets it in. */
    private void enter(int vip, float total) {
        launch();
        guest();
        role(1, 2, vip, total);
        // Server entry is asynchronous; waiting for exactly one success line also catches a
        // duplicate entry.
        waitFor(() -> entered() == 1);
    }

    private static void role(int id, int grade, int vip, float total) {
        // Only the id, grade, VIP and running total vary between calls: a repeat of the same id is
        // a level update and a new id is a fresh entry, as levelUpsAndNewRole checks.
        pet_android.submitRoleInfo(id, "Hero", grade, 100, vip, "Guild", "S7", 7, "2020-01-01", total, 0, 0);
    }

    private static long entered() {
        return count("GleeSDK", "enterGameServer success");
    }

    private static long count(String tag, String prefix) {
        // Counting by prefix rather than whole line lets a test require an event exactly once
        // while ignoring its varying parameters.
        return logs(tag).stream().filter(s -> s.startsWith(prefix)).count();
    }

    /** Lua pays; the store's purchase screen answers with the given result. */
    private void pay(float price, int count, int result) {
        // Precondition: billing.setSelling(true), since a refused buy starts no screen for the
        // lines below to find.
        pet_android.pay("o1", count, "com.pocketfantasy.u60", price, "ext", 60, 0);
        idle();
        // The started Intent is the stub's purchase screen, whose extras already hold
        // RESPONSE_CODE, the purchase data and its signature; handing the same Intent back as the
        // result data passes them to the app with the chosen result code.
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(buy, result, buy);
    }

    private static List<String> owned(InAppBillingService store) {
        // The stub ignores the package name and continuation token and lists every item bought and
        // not yet consumed.
        return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    @Test
    public void roleEntersServerRenamesAndLogsEvents() {
        enter(0, 0f);
        // No toast means neither the login nor the server entry reported an error.
        assertNull(ShadowToast.getLatestToast());
        pet_android.sendRoleCreateInfo("Bob");
        assertEquals("Bob", pet_android.roleInfo.get("Role_Name"));
        pet_android.recordCustomEvent("tutorial_done");
        assertTrue(logs("AppEventsLogger").contains("tutorial_done"));
        // The AppsFlyer stub logs the event name and its value map, so a null map reads "null".
        assertTrue(logs("AppsFlyer").contains("tutorial_done null"));
        pet_android.recordEvent("shop", "open", 1f);
        assertTrue(logs("Test").contains("RecordEvent:shop open 1.0"));
    }

    @Test
    public void payBuysConsumesVerifiesAndLogs() {
        enter(0, 0f);
        billing.setSelling(true);
        // A unit price of 2.5 times count 2 gives af_revenue=5.0. With an earlier total of 0 the
        // bucket is 0 + 2.5, hence purchase_0_10, and VIP 0 makes this the first recharge.
        pay(2.5f, 2, Activity.RESULT_OK);
        assertTrue(logs("FirebaseAnalytics").contains("initiated_checkout null"));
        assertEquals(1, count("AppsFlyer", "af_initiated_checkout"));
        waitFor(() -> logs("FirebaseAnalytics").contains("purchase_0_10 null"));
        assertTrue(logs("AppsFlyer").stream().anyMatch(s -> s.startsWith("af_purchase") && s.contains("af_revenue=5.0")));
        assertEquals(1, count("AppsFlyer", "FirstRecharge {"));
        assertEquals(1, count("AppEventsLogger", "FirstRecharge Bundle"));
        // Consumption comes after verification, so an empty owned list proves the app consumed the
        // bought item.
        waitFor(() -> owned(billing).isEmpty());
        Interface.logPurchased("p", 2, 1, 2, "EUR");
        assertTrue(logs("AppEventsLogger").stream().anyMatch(s -> s.startsWith("fb_mobile_purchase") && s.contains("fb_currency=EUR")));
    }

    // Bucket = earlier total + one unit price; FirstRecharge only at VIP 0
    @Test
    public void purchaseBucketsAndFirstRecharge() {
        enter(0, 45f);
        billing.setSelling(true);
        // 45 + 9.99 = 54.99 falls in 51_100.
        pay(9.99f, 3, Activity.RESULT_OK);
        waitFor(() -> logs("FirebaseAnalytics").contains("purchase_51_100 null"));
        assertEquals(1, count("AppsFlyer", "FirstRecharge"));
        // The same role now reports VIP 2 and a total of 40, so there must be no second
        // FirstRecharge.
        role(1, 2, 2, 40f);
        // 40 + 10 = 50 lands in 11_50; had the count been multiplied in, 40 + 20 = 60 would have
        // given 51_100.
        pay(10f, 2, Activity.RESULT_OK);
        waitFor(() -> logs("FirebaseAnalytics").contains("purchase_11_50 null"));
        assertEquals(1, count("AppsFlyer", "FirstRecharge"));
        // Each verified purchase logs af_purchase once.
        assertEquals(2, count("AppsFlyer", "af_purchase"));
    }

    // Level events for the same role at milestones only; a new role id is a login
    @Test
    public void levelUpsAndNewRole() {
        enter(0, 0f);
        // Grade 3 on the already-entered role 1 logs level_3 to Firebase and Lv.3 to the Facebook
        // logger.
        role(1, 3, 0, 0f);
        assertTrue(logs("FirebaseAnalytics").contains("level_3 null"));
        assertTrue(logs("AppEventsLogger").contains("Lv.3"));
        // Neither grade 5 for role 1 nor the new role 2 at grade 10 adds a level event, as the
        // counts below show; role 2 instead triggers a second server entry.
        role(1, 5, 0, 0f);
        role(2, 10, 0, 0f);
        waitFor(() -> entered() == 2);
        assertEquals(1, count("FirebaseAnalytics", "level_"));
        assertEquals(1, count("AppEventsLogger", "Lv."));
    }

    // A cancelled purchase and an unpaid store each toast, nothing is verified
    @Test
    public void payCancelledOrRefused() {
        enter(0, 0f);
        billing.setSelling(true);
        // The stub records the item as owned as soon as the buy intent is made, so this cancelled
        // purchase leaves one unconsumed item.
        pay(1f, 1, Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.paycancel), ShadowToast.getTextOfLatestToast());
        billing.setSelling(false);
        // With selling off, the stub answers RESPONSE_CODE 1 and no purchase screen starts, so the
        // toast ends in that code.
        pet_android.pay("o2", 1, "com.pocketfantasy.u60", 1f, "ext", 60, 0);
        idle();
        assertEquals(app.getString(R.string.payfailanderrcode) + 1, ShadowToast.getTextOfLatestToast());
        // Only the cancelled purchase's item is owned: the refused one added none, and nothing was
        // consumed.
        assertEquals(1, owned(billing).size());
        assertEquals(0, count("AppsFlyer", "af_purchase"));
    }

    // No billing service
    @Test
    public void payWithoutBillingService() {
        // Binding to the billing service's action now fails, so pay can only toast the connection
        // error.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        enter(0, 0f);
        pet_android.pay("o1", 1, "com.pocketfantasy.u60", 1f, "ext", 60, 0);
        idle();
        assertEquals(app.getString(R.string.googleserviceconnectfail), ShadowToast.getTextOfLatestToast());
    }

    // Items already owned are consumed when billing binds
    @Test
    public void ownedItemsConsumedOnBind() {
        // Two items are owned before launch; launching binds billing, which must consume both.
        billing.addOwned("com.pocketfantasy.u60", "p");
        billing.addOwned("com.pocketfantasy.u300", "p");
        launch();
        waitFor(() -> owned(billing).isEmpty());
    }

    @Test
    public void shareImageOpensShareDialog() throws Exception {
        launch();
        File png = File.createTempFile("shot", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG, so the share path can decode a Bitmap from the file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pet_android.shareImage(png.getPath());
        idle();
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.SHARE", share.getAction());
        // The photos travel as decoded Bitmaps, one per shared image.
        List<Bitmap> photos = share.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertNotNull(photos.get(0));
    }
}
