/*
 * Wraps one Play Services interstitial and is also its listener, so load events come back here.
 * After request starts a load, the onLoad flag decides when the ad is shown: setOnLoad covers an
 * ad that has already loaded, and onAdLoaded covers one that loads later.
 */
package com.gallanex.free;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A full-screen ad: request loads it for an ad unit; with setOnLoad(true) it is shown as soon as it
 * has loaded.
 */
public class AdInterstitial extends AdListener {
	InterstitialAd interstitial;
	boolean onLoad;

	public AdInterstitial(Activity context) {
		interstitial = new InterstitialAd(context);
		interstitial.setAdListener(this);
	}

	public void request(String unitId) {
		interstitial.setAdUnitId(unitId);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void setOnLoad(boolean onLoad) {
		this.onLoad = onLoad;
		// This branch handles an ad that loaded before the flag was turned on, because onAdLoaded
		// has already been called for that load.
		if (onLoad && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onAdLoaded() {
		if (onLoad) {
			interstitial.show();
		}
	}
}
