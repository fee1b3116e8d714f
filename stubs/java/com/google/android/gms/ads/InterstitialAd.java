/*
 * Stand-in for Google Mobile Ads' interstitial (the ad service can't be reached here): it is
 * requested but never served, so isLoaded() stays false.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdsStandIn", "interstitial " + adUnitId + " requested, none served");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
