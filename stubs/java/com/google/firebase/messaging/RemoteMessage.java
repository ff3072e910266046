/*
 * Stand-in for Firebase's RemoteMessage (Firebase Cloud Messaging is not rebuilt here): a push
 * message with its data as a map.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
