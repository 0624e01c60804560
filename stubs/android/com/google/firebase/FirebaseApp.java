// Stand-in for com.google.firebase.FirebaseApp (Firebase, not served): keeps the application
// context that the other Firebase stand-ins use.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app on the first call; later calls return that same app.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Like the real one, this throws while initializeApp has not run.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
