/*
 * Receives Firebase Cloud Messaging pushes, logs the sender and the whole message, and passes the
 * notification body with this service as context to NotificationHelp.doNotify.
 */
package com.dravitia.pet;

import android.util.Log;

import com.dravitia.push.NotificationHelp;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


public class MyGcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d("Test", "onMessageReceived:");
        Log.d("Test", "From:"+from);
        String Data = remoteMessage.toString();
        Log.d("Test", "Data:"+Data);
        // Only the body of the notification payload is forwarded; the rest of the message printed
        // above is logged and dropped.
        String message = remoteMessage.getNotification().getBody();
        NotificationHelp.doNotify(this,message);
    }
}
