/*
 * Stand-in for the Facebook SDK's Session (Facebook sign-in can't be had here): no session is
 * ever open, so getActiveSession() answers null.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private Session() {
    }

    public static Session getActiveSession() {
        return null;
    }

    public boolean isOpened() {
        return false;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    /**
     * Empty here, while the SDK's Session starts a request for the added publish permissions.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }
}
