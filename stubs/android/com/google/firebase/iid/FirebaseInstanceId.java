// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): a push token made once per install
// (random UUID) and kept in the app's SharedPreferences. getInstance() takes no Context, so the
// application is read from android.app.ActivityThread.currentApplication() (by reflection; under
// Robolectric the test application).
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {

    /** The SharedPreferences file and key that hold the token. */
    private static final String PREFS_NAME = "com.google.firebase.iid.stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The install's token, made on the first call; null when no application is running. */
    public synchronized String getToken() {
        Application application = currentApplication();
        if (application == null) {
            return null;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
