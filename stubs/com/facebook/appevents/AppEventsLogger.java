// Stand-in for the Facebook SDK's AppEventsLogger: writes each app event to the log (tag "AppEventsLogger").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        logPurchase(amount, currency, null);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        log(EVENT_NAME_PURCHASED, amount + " " + currency.getCurrencyCode(), parameters);
    }

    private static void log(String eventName, Object value, Bundle parameters) {
        Log.d(TAG, eventName + (value == null ? "" : " " + value) + (parameters == null ? "" : " " + parameters));
    }
}
