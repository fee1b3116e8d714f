/*
 * Stand-in for the Google Cloud Messaging client's base service (Google's push service can't be
 * reached here): dispatches a registration to onRegistered, an unregistration to onUnregistered,
 * an error to onError and a received message, its extras as sent, to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (error != null) {
                onError(context, error);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else {
                String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        }
    }
}
