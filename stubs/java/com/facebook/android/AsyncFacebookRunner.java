/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (the Graph service can't be had here):
 * every request fails with an IOException, reported to its listener.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, Bundle parameters, String httpMethod,
            RequestListener listener, Object state) {
        listener.onIOException(new IOException("The Facebook Graph service is not reachable"), state);
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
