/*
 * Checks the two notification paths: a Firebase message event started at whatever service the
 * manifest resolves, and local notifications scheduled as alarms through NotificationHelp and
 * later cancelled. Alarm intents are fired by starting their target service directly, so a test
 * can replay an intent after a cancel.
 */
package com.dravitia.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dravitia.push.NotificationHelp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class NotificationTest extends Host {
    /** Starts (with a copy of the intent, as Android does) the service the manifest resolves it to. */
    private void start(Intent intent) throws Exception {
        // Resolving through the manifest means a missing or wrong service declaration fails here
        // rather than passing unnoticed.
        ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
        Class<? extends Service> cls = Class.forName(r.serviceInfo.name).asSubclass(Service.class);
        Robolectric.buildService(cls, new Intent(intent)).create().startCommand(0, 1);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> posted() {
        return shadowOf(nm()).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Intent nextAlarm() {
        return shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void pushPostsNotificationOpeningGame() throws Exception {
        start(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "123").putExtra("body", "Your pet is hungry"));
        Notification n = posted().get(0);
        assertEquals(app.getString(com.lorvanix.gleesdk.R.string.app_name), shadowOf(n).getContentTitle());
        assertEquals("Your pet is hungry", shadowOf(n).getContentText());
        // The notification's channel must exist, and its tap intent must name pet_android as the
        // component to open.
        assertNotNull(nm().getNotificationChannel(n.getChannelId()));
        assertEquals(pet_android.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        start(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "123").putExtra("body", "Come back"));
        // Both tap intents are sent; the test only requires that neither send throws, as a
        // cancelled intent would.
        n.contentIntent.send();
        posted().get(1).contentIntent.send();
    }

    @Test
    public void localNotificationAlarmsFireAndCancel() throws Exception {
        launch();
        NotificationHelp.localNotification("Feed me", 60);
        NotificationHelp.localNotification("Play with me", 120);
        // Two schedules give two alarms; the next one is the first scheduled, with delay 60, so
        // starting it posts "Feed me" alone.
        assertEquals(2, alarms().getScheduledAlarms().size());
        start(nextAlarm());
        assertEquals(1, posted().size());
        assertEquals("Feed me", shadowOf(posted().get(0)).getContentText());
        NotificationHelp.cancelLocalNotification();
        // One cancel clears both alarms.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    // Notif drops a stale alarm's message after a cancel, posts once one is scheduled since
    @Test
    public void staleAlarmAfterCancel() throws Exception {
        launch();
        NotificationHelp.localNotification("Old", 60);
        // The alarm intent is kept before the cancel so a late firing can be replayed.
        Intent stale = nextAlarm();
        NotificationHelp.cancelLocalNotification();
        start(stale);
        assertTrue(posted().isEmpty());
        NotificationHelp.localNotification("New", 60);
        start(stale);
        // After a new schedule the same stale intent posts, carrying its own "Old" text rather
        // than the new message.
        assertEquals("Old", shadowOf(posted().get(0)).getContentText());
    }
}
