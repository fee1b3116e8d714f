/*
 * Holds the push sender id, the app and secret keys sent with each token request, and the
 * endpoints for registering and deleting tokens.
 */
package jp.midator.gcm;

public interface GcmConstants {
    public static final String SENDERID = "YOUR_GCM_SENDER_ID";
    public static final String AKEY     = "YOUR_APP_KEY";
    public static final String SKEY     = "YOUR_SECRET_KEY";
    public static final String REG_URL  = "https://token.push-backend.example/midator/v2/reg";
    public static final String DEL_URL  = "https://token.push-backend.example/midator/v2/del";
}
