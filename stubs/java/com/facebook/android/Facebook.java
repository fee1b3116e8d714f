/*
 * Stand-in for the Facebook SDK's Facebook object (the Graph service can't be had here).
 */
package com.facebook.android;

import com.facebook.Session;

public class Facebook {
    public Facebook(String appId) {
    }

    public void setSession(Session session) {
    }
}
