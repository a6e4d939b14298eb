// Stand-in for the Play Store app's billing v3 service. It sells nothing until setSelling(true);
// then getBuyIntent's BUY_INTENT carries the purchase screen's result as its Intent's extras, and
// the item stays owned until consumePurchase is called with its token.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    private final Context mContext;
    // purchaseToken -> {purchase data, signature}
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private boolean mSelling;
    private int mRequests;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    public synchronized void setSelling(boolean selling) {
        mSelling = selling;
    }

    public synchronized String addOwned(String sku, String developerPayload) {
        Map<String, Object> p = new LinkedHashMap<>();
        String token = UUID.randomUUID().toString();
        p.put("orderId", "GPA." + UUID.randomUUID());
        p.put("packageName", mContext.getPackageName());
        p.put("productId", sku);
        p.put("purchaseTime", System.currentTimeMillis());
        p.put("developerPayload", developerPayload);
        p.put("purchaseToken", token);
        String data = new JSONObject(p).toString();
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            // The signature here is a Base64 SHA-256 digest of the data, not the RSA signature
            // Google Play makes with the app's key.
            mOwned.put(token, new String[] {data, Base64.encodeToString(sha, Base64.NO_WRAP)});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (!mSelling) {
            b.putInt("RESPONSE_CODE", 1);
            return b;
        }
        // Every buy makes a new owned item, even for an sku that is already owned, where Play
        // answers 7.
        String[] p = mOwned.get(addOwned(sku, developerPayload));
        Intent result = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", p[0])
                .putExtra("INAPP_DATA_SIGNATURE", p[1]);
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, ++mRequests, result, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (String[] p : mOwned.values()) {
            data.add(p[0]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        // Only the data list is returned; Play also returns INAPP_PURCHASE_ITEM_LIST and
        // INAPP_DATA_SIGNATURE_LIST.
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }
}
