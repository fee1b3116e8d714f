/*
 * Registers one token with the push backend off the main thread and records it in GcmHelper's
 * stored id. doInBackground posts the app key, secret key, token and a language code from
 * GcmHelper.getLang as a UTF-8 form, and only a body of exactly "1" counts as success; exceptions
 * and other bodies count as failure. onPostExecute stores the token on success and clears the
 * stored id on failure.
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

public class TokenRegTask extends AsyncTask<String, Integer, Boolean> {

    private Context context;
    /**
     * Kept in a field because onPostExecute receives only the boolean result.
     */
    private String registrationId;

    @SuppressWarnings("unused")
    protected TokenRegTask() {
    }

    public TokenRegTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        registrationId = params[0];
        // Computed from the device locale; a Japanese locale sends "1", any other "2".
        String lang = GcmHelper.getLang(context);
        HttpClient httpClient = null;

        try {
            httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(GcmConstants.REG_URL);

            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("akey", GcmConstants.AKEY));
            postParams.add(new BasicNameValuePair("skey", GcmConstants.SKEY));
            postParams.add(new BasicNameValuePair("token", registrationId));
            postParams.add(new BasicNameValuePair("lang", lang));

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
                        // Consuming the entity frees the connection before shutdown.
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
            }
        }
        finally {
            if (httpClient != null) {
                // The client is per task, so shutting it down here closes its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            GcmHelper.setId(context, registrationId);
        } else {
            // Clearing the id makes the next reg see a mismatch and register again without sending
            // a delete first.
            GcmHelper.setId(context, "");
        }
    }
}
