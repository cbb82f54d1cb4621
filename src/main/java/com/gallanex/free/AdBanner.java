/*
 * Finds an AdView by id in the activity's current layout, makes it visible and loads it with a
 * default ad request.
 */
package com.gallanex.free;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdBanner {
    Activity context;
    AdView view;

    public AdBanner(Activity context) {
        this.context = context;
    }

    public void show(int id) {
        view = (AdView) context.findViewById(id);
        view.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
    }
}
