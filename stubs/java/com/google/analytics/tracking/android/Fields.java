/*
 * Stand-in for Google Analytics v3's Fields: the names of the hit parameters that are set.
 */
package com.google.analytics.tracking.android;

public class Fields {
    public static final String SCREEN_NAME = "&cd";
}
