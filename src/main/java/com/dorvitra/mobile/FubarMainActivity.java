package com.dorvitra.mobile;

import com.google.android.gms.analytics.Tracker;

/**
 * Holder of the app's single analytics tracker. The callers only use the static
 * getGaTracker(), several of them without a null check, so it always returns the same non-null
 * tracker. Nothing casts the Application to this class, so it is a plain class.
 */
public final class FubarMainActivity {

    private static Tracker sTracker;

    private FubarMainActivity() {
    }

    public static synchronized Tracker getGaTracker() {
        if (sTracker == null) {
            sTracker = new Tracker();
        }
        return sTracker;
    }
}
