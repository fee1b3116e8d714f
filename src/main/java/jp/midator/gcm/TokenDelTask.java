/*
 * Asks the push backend, off the main thread, to delete one registration token, then records the
 * outcome in GcmHelper's stored id. doInBackground posts the app key, secret key and token as a
 * UTF-8 form and treats a body of exactly "1" as success; any exception or other body counts as
 * failure. onPostExecute clears the stored id on success, or keeps the token so the next reg or
 * unreg deletes it again.
 */
package jp.midator.gcm;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TokenDelTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Kept for onPostExecute, which runs on the main thread.
     */
    private Context context;
    private String registrationId;

    @SuppressWarnings("unused")
    protected TokenDelTask() {
    }

    public TokenDelTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stored in a field because onPostExecute receives only the result; only the first
        // parameter is used.
        registrationId = params[0];

        HttpClient httpClient = null;

        try {
            httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(GcmConstants.DEL_URL);

            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("akey", GcmConstants.AKEY));
            postParams.add(new BasicNameValuePair("skey", GcmConstants.SKEY));
            postParams.add(new BasicNameValuePair("token", registrationId));

            try {
                post.setEntity(new UrlEncodedFormEntity(postParams, "utf-8"));
                HttpResponse res = httpClient.execute(post);

                HttpEntity entity = null;
                try {
                    entity = res.getEntity();
                    String response = EntityUtils.toString(entity);
                    return "1".equals(response);
                } finally {
                    if (entity != null) {
                        // Consuming the entity releases the connection before the client is shut
                        // down.
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
            }
        }
        finally {
            if (httpClient != null) {
                // A new client is created per task, so its connections are closed on every run.
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Reached when sending or reading the reply throws.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            GcmHelper.setId(context, "");
        } else {
            GcmHelper.setId(context, registrationId);
        }
    }
}
