/*
 * Stand-in for the Google Cloud Messaging client (Google's push service can't be reached here).
 * In place of the device's push service, register makes a registration id and hands it to the
 * app's GCMIntentService as a registration intent, the way the push service answers; unregister
 * hands the service the unregistration. The id is kept once the service has it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device this stand-in runs on can receive pushes. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare the permission that guards its push messages. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = serviceIntent(context, ACTION_REGISTRATION);
        if (senderIds.length == 0) {
            intent.putExtra(EXTRA_ERROR, "SERVICE_NOT_AVAILABLE");
        } else {
            intent.putExtra(EXTRA_REGISTRATION_ID, "stand-in-" + UUID.randomUUID());
        }
        context.startService(intent);
    }

    public static void unregister(Context context) {
        Intent intent = serviceIntent(context, ACTION_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, getRegistrationId(context));
        setRegistrationId(context, "");
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static Intent serviceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
