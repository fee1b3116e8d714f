/*
 * Stand-in for the Facebook SDK's SessionDefaultAudience (Facebook sign-in can't be had here).
 */
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
