// Stand-in for the library class com.google.android.gms.analytics.Tracker (Google Analytics for
// Android), whose classes no artifact here holds. Only the member that the app calls is present:
// send(Map) writes the hit's parameters to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private static final String TAG = "GATracker";

    /** Logs the hit, its keys in sorted order; a null or empty hit is logged as such. */
    public void send(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            Log.i(TAG, "send: empty hit");
            return;
        }
        Log.i(TAG, "send: " + new TreeMap<String, String>(params));
    }
}
