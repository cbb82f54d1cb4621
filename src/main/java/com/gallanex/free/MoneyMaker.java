/*
 * Shows one AdBanner on the given activity, choosing at random between two layout slots.
 */
package com.gallanex.free;

import android.app.Activity;
import android.util.Log;

import com.funnyvoicechanger.R;

import java.util.Random;

public class MoneyMaker {

	public static void showBanner(Activity act) {
		Random r = new Random();
		// n runs from 1 to 20, so 13 of the 20 values (65%) take the first slot and 7 (35%) the
		// second.
		int n    = r.nextInt(20)+1;
		AdBanner banner = new AdBanner(act);
		if(n>7) {
			Log.d("AD", "PARTNER_A");
			banner.show(R.id.adGarrido);
		} else { 
			Log.d("AD", "PARTNER_B");
			banner.show(R.id.adLeandro);
		}
	}

}
