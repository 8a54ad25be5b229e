// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service an app extends to receive messages; a test delivers one by calling onMessageReceived on the service. As in the library, onBind is final and hands back a binder, so activities can bind to keep the service alive.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private final Binder binder = new Binder();

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }
}
