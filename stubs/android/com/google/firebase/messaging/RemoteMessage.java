// Stand-in for Firebase's RemoteMessage (firebase-messaging): a push message, built from the extras
// of the intent that brought it. Its data are the String extras, without Firebase's own keys ("from",
// "collapse_key", "message_type" and those starting with "google." or "gcm.").
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    @SuppressWarnings("deprecation") // Bundle.get: the value's type is checked below
    public RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            if (key.equals("from") || key.equals("collapse_key") || key.equals("message_type")
                    || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object value = extras.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
