/*
 * Service that posts the "message" extra of each start intent as a notification and then stops
 * itself.
 */
package com.dravitia.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by NotificationHelp.NotifDelay's alarms (action LORVANIX_LOCAL_NOTIFICATION): posts the
 * "message" extra through NotificationHelp.Notif.
 */
public class LocalNotificationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            NotificationHelp.Notif(this, intent.getStringExtra("message"));
        }
        // Stopping by startId spares a later start that is still pending; not sticky, since a
        // restart would bring no intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
