// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase, not served): the data map of
// one push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    /**
     * Every extra of the bundle becomes a data entry, as its string value.
     */
    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                data.put(key, value == null ? null : String.valueOf(value));
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
