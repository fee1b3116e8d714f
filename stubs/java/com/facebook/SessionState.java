/*
 * Stand-in for the Facebook SDK's SessionState (Facebook sign-in can't be had here).
 */
package com.facebook;

public enum SessionState {
    OPENED_TOKEN_UPDATED, CLOSED
}
