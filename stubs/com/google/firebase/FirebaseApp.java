// Stand-in for Firebase's FirebaseApp: the Firebase SDK is not served on Maven Central and its
// cloud services are not rebuilt here. Keeps the one app instance the application initializes.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            // Always made here; Firebase returns null when no default options are found.
            instance = new FirebaseApp();
            Log.d("FirebaseApp", "initialized for " + context.getPackageName());
        }
        return instance;
    }
}
