// Stand-in for the library class com.google.firebase.iid.FirebaseInstanceIdService, which the
// firebase-iid artifacts here (19.x, 20.x) no longer hold; FirebaseInstanceId itself comes from the
// real artifact. Only what the app's subclass uses is present: onTokenRefresh(), which this
// service calls when it is started with the instance-id event.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseInstanceIdService extends Service {

    private static final String TAG = "FirebaseInstanceIdSvc";

    // The action the service is started with when the instance-id token changes.
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called on a worker thread when the token has changed; read it from FirebaseInstanceId. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String action = intent == null ? null : intent.getAction();
        if (!ACTION_INSTANCE_ID_EVENT.equals(action)) {
            Log.w(TAG, "ignoring intent with action " + action);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The subclass may block (it reads the token), so the callback runs off the main thread.
        new Thread("FirebaseInstanceIdService") {
            @Override
            public void run() {
                try {
                    onTokenRefresh();
                } catch (RuntimeException e) {
                    Log.e(TAG, "onTokenRefresh failed", e);
                } finally {
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
