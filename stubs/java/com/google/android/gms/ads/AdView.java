/*
 * Stand-in for Google Mobile Ads' banner (the ad service can't be reached here): an empty view
 * that layouts can hold. No ad is ever served into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdsStandIn", "banner requested, none served");
    }

    public void destroy() {
    }
}
