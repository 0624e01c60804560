// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not served). The token is made
// once per install (a random UUID) and kept in the app's SharedPreferences; when it is first made,
// the app's FirebaseInstanceIdService is told, as Firebase does.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    static final String PREFS_NAME = "stand_in_firebase_iid";
    static final String TOKEN_KEY = "stand_in_token";
    static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * Needs FirebaseApp.initializeApp to have run, as the real one does.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(TOKEN_KEY, token).apply();
            context.startService(new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
        }
        return token;
    }
}
