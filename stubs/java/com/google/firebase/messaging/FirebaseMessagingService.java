/*
 * Stand-in for Firebase's FirebaseMessagingService (Firebase Cloud Messaging is not rebuilt here):
 * an Android Service whose hooks the push host calls, empty as base-class hooks are.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
