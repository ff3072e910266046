package com.syvitia.sdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push service of the SDK. Each FCM message's data goes to the handler that the subclass gives.
 */
public abstract class IGGFCMMessagingService extends FirebaseMessagingService {
    protected abstract IGGPushMessageHandler getIGGPushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        getIGGPushMessageHandler().handle(remoteMessage.getData());
    }
}
