// Stand-in for the library class com.google.firebase.crash.FirebaseCrash (Firebase Crash
// Reporting), which no registry here serves. Only the member that the app calls is present:
// report(Throwable) writes the throwable and its stack trace to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    /** Logs a non-fatal throwable as an error, with its stack trace. A null report is logged too. */
    public static void report(Throwable throwable) {
        if (throwable == null) {
            Log.e(TAG, "report: null throwable");
            return;
        }
        Log.e(TAG, "report: " + throwable, throwable);
    }
}
