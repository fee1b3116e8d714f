/*
 * Stand-in for the T4J Twitter login library's login activity (Twitter sign-in can't be had
 * here): it signs in without a web page, keeping a token pair that it makes in the app's
 * preferences, and answers 1; it answers 2 when the consumer key is missing.
 */
package com.telrilia.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.UUID;

public class T4JTwitterLoginActivity extends Activity {
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 2;
    private static final String PREF_ACCESS_TOKEN = "t4j_access_token";
    private static final String PREF_ACCESS_TOKEN_SECRET = "t4j_access_token_secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String consumerKey = getIntent().getStringExtra("twitter_consumer_key");
        String consumerSecret = getIntent().getStringExtra("twitter_consumer_secret");
        if (consumerKey == null || consumerKey.length() == 0 || consumerSecret == null) {
            setResult(RESULT_FAILURE);
        } else {
            prefs(this).edit()
                    .putString(PREF_ACCESS_TOKEN, UUID.randomUUID().toString())
                    .putString(PREF_ACCESS_TOKEN_SECRET, UUID.randomUUID().toString())
                    .commit();
            setResult(RESULT_SUCCESS);
        }
        finish();
    }

    public static boolean isConnected(Context context) {
        return getAccessToken(context) != null;
    }

    public static void logOutOfTwitter(Context context) {
        prefs(context).edit().remove(PREF_ACCESS_TOKEN).remove(PREF_ACCESS_TOKEN_SECRET).commit();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString(PREF_ACCESS_TOKEN, null);
    }

    public static String getAccessTokenSecret(Context context) {
        return prefs(context).getString(PREF_ACCESS_TOKEN_SECRET, null);
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
