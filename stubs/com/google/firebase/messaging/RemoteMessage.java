// Stand-in for Firebase Cloud Messaging's RemoteMessage, made from a Bundle of extras: getFrom()
// reads extra "from", getNotification().getBody() reads extra "body".
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle mExtras;

    public RemoteMessage(Bundle extras) {
        mExtras = extras;
    }

    public String getFrom() {
        return mExtras.getString("from");
    }

    public Notification getNotification() {
        return new Notification(mExtras.getString("body"));
    }

    @Override
    public String toString() {
        return "RemoteMessage" + mExtras;
    }

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {
            return mBody;
        }
    }
}
