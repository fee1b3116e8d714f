/*
 * Decides from the stored opt-in whether to register or unregister the device for push messages,
 * and keeps the server's token in step through TokenRegTask and TokenDelTask. GCMRegistrar holds
 * the device's current registration id, while the preferences hold the id the server last
 * accepted; reg compares the two so that only changes are sent. Every method is static and reads
 * preferences on each call.
 */
package jp.midator.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

/**
 * Keeps the user's push opt-in and the last registration id accepted by the server in the
 * "midator" preferences file.
 */
public class GcmHelper {

    private static final String PREF_NAME         = "midator";
    private static final String PREF_KEY_RECEIVE  = "gcm";
    private static final String PREF_KEY_REGID    = "id";

    private GcmHelper() {}

    public static boolean isReceive(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as opted in.
        return pref.getBoolean(PREF_KEY_RECEIVE, true);
    }

    public static void setReceive(Context context, boolean val) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_RECEIVE, val);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static void setId(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_KEY_REGID, id);
        editor.commit();
    }

    public static String getId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An empty string means no id is known to be held by the server.
        return pref.getString(PREF_KEY_REGID, "");
    }

    public static String getLang(Context context) {
        String lang;

        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Both "ja" and "jp" give "1"; every other language gives "2", which TokenRegTask sends as
        // the lang field.
        if (language.equals("ja") || language.equals("jp")) {
            lang = "1";
        } else {
            lang = "2";
        }

        return lang;
    }

    public static void init(Context context) {
        if (isReceive(context)) {
            reg(context);
        } else {
            unreg(context);
        }
    }

    public static void reg(Context context) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            final String regId = GCMRegistrar.getRegistrationId(context);
            // An empty id means the device is not registered yet; register only starts the
            // request, and no token is sent to the server here.
            if (regId.length() < 1) {
                GCMRegistrar.register(context, GcmConstants.SENDERID);
            } else {
                String id = getId(context);
                // Example: stored "A", current "B" deletes A and registers B; stored "" only
                // registers B; equal ids send nothing.
                if (regId.equals(id) == false) {
                    if (id.length() > 0) {
                        TokenDelTask task = new TokenDelTask(context);
                        task.execute(id);
                    }

                    TokenRegTask task = new TokenRegTask(context);
                    task.execute(regId);
                }
            }
        }
        catch (UnsupportedOperationException e) {
        }
        catch (IllegalStateException e) {
        }
    }

    public static void unreg(Context context) {
        try {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            final String regId = GCMRegistrar.getRegistrationId(context);
            // With a current id the device unregisters from the library; otherwise any id the
            // server still holds is deleted.
            if (regId.length() > 1) {
                GCMRegistrar.unregister(context);
            } else {
                String id = getId(context);
                if (id.length() > 0) {
                    TokenDelTask task = new TokenDelTask(context);
                    task.execute(id);
                }
            }
        }
        catch (UnsupportedOperationException e) {
        }
        catch (IllegalStateException e) {
        }
    }
}
