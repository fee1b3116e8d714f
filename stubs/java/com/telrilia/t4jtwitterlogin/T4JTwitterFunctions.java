/*
 * Stand-in for the T4J Twitter login library's functions (Twitter sign-in can't be had here):
 * hands the tweet to twitter4j with the consumer key and the kept token pair, off the UI thread,
 * and reports the outcome on the UI thread.
 */
package com.telrilia.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class T4JTwitterFunctions {

    public interface TwitterPostResponse {
        void OnResult(Boolean result);
    }

    public static void postToTwitter(final Context context, final Activity activity,
            final String consumerKey, final String consumerSecret, final String text,
            final TwitterPostResponse response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean posted;
                try {
                    ConfigurationBuilder conf = new ConfigurationBuilder()
                            .setOAuthConsumerKey(consumerKey)
                            .setOAuthConsumerSecret(consumerSecret)
                            .setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(context))
                            .setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(context));
                    new TwitterFactory(conf.build()).getInstance().updateStatus(text);
                    posted = true;
                } catch (TwitterException e) {
                    Log.e("T4J", "tweet failed", e);
                    posted = false;
                }
                final boolean result = posted;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        response.OnResult(result);
                    }
                });
            }
        }).start();
    }
}
