/*
 * Stand-in for the Google Mobile Ads banner view: the ad service is not served here. It shows no
 * ad; it only logs each request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    /**
     * Ad size and ad unit attributes are not read here.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("Ads", "banner requested");
    }
}
