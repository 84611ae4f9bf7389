// Stand-in for the library class com.google.android.gcm.GCMBaseIntentService (the old GCM client
// helper), which no registry here serves. Only what the app's GCMIntentService uses is present:
// the constructor taking the sender id, and the four callbacks that onHandleIntent dispatches to.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";

    // The broadcasts that the GCM service sends to the app.
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    // Extras of a REGISTRATION broadcast: exactly one of them is present.
    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String EXTRA_ERROR = "error";
    // A RECEIVE broadcast with this message_type reports dropped messages and carries no message.
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    /** senderIds name the projects that may send to this app; they only name the worker thread. */
    protected GCMBaseIntentService(String... senderIds) {
        super(workerName(senderIds));
    }

    private static String workerName(String... senderIds) {
        StringBuilder name = new StringBuilder("GCMIntentService");
        if (senderIds != null) {
            for (String id : senderIds) {
                name.append('-').append(id);
            }
        }
        return name.toString();
    }

    /** Called when the device has registered; registrationId is the id to send to the server. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called when the device has unregistered; registrationId is the id that was dropped. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Called for each message pushed to the device; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when registering or unregistering failed; errorId names the failure. */
    protected abstract void onError(Context context, String errorId);

    /** Runs on the worker thread and hands each GCM broadcast to the matching callback. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            } else {
                Log.w(TAG, "registration intent without id, unregistered or error extra");
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
                Log.i(TAG, "server deleted pending messages: " + intent.getExtras());
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "ignoring intent with action " + action);
        }
    }
}
