/*
 * Stand-in for the Facebook SDK's Facebook object (the Graph service can't be had here).
 */
package com.facebook.android;

import com.facebook.Session;

public class Facebook {
    private final String appId;
    private Session session;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
