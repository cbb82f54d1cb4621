/*
 * Opens SaveActivity directly, with a known WAV in place of Temp.wav and an effect position in
 * posicionEfecto. The tests check save, share, new, playback, the interstitial and the rate dialog
 * shown on back. save() clicks optSave, sees the lock screen while the background work runs and
 * gone after it, checks the toast and reads the saved WAV back. Analytics and ad results are read
 * from the log lines under the tags Analytics and Ads.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.funnyvoicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveActivityTest extends AppTest {
	/**
	 * Positions in the effects list, passed as posicionEfecto. By these tests, 0 reverses the
	 * sound and 10 lengthens it 2.5 times.
	 */
	private static final int REVERSE = 0;
	private static final int HELIUM = 1;
	private static final int CAVE = 3;
	private static final int DRUNK = 10;

	private SaveActivity openSave(int effect, short[] input) throws Exception {
		// Writes the input where RecordingActivity records, which is where SaveActivity takes its
		// input from.
		writeWav(RecordingActivity.getFilename(), input);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class);
		return Robolectric.buildActivity(SaveActivity.class, intent.putExtra("posicionEfecto", effect)).setup().get();
	}

	private short[] save(SaveActivity activity) throws Exception {
		activity.findViewById(R.id.optSave).performClick();
		// The lock screen is shown while the save runs in an AsyncTask and hidden once its result
		// has run.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lockScreen).getVisibility());
		finishAsyncTasks();
		assertEquals(View.GONE, activity.findViewById(R.id.lockScreen).getVisibility());
		assertEquals("Audio saved in " + activity.mFileEffect, ShadowToast.getTextOfLatestToast());
		return readWav(new File(activity.mFileEffect));
	}

	private static String event(String action, String label) {
		// The exact text the Analytics log shows for a ui_action event with this action and label.
		return "event {category=ui_action, action=" + action + ", label=" + label + ", value=null}";
	}

	@Test
	public void savesTheRecordingReversedThenSharesIt() throws Exception {
		short[] input = tone(RATE / 2);
		SaveActivity activity = openSave(REVERSE, input);
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		assertTrue(logs("Analytics").contains(event("effect_choosed", "0")));
		activity.findViewById(R.id.optShare).performClick();
		// Sharing before any save is refused with a toast.
		assertEquals("You must to SAVE before start sharing...", ShadowToast.getTextOfLatestToast());

		short[] saved = save(activity);
		// The saved name is AUD_ followed by an 8-digit date, an underscore and a 6-digit time.
		assertTrue(activity.mFileEffect.matches(".*/VoiceChanger/AUD_\\d{8}_\\d{6}\\.wav"));
		for (int i = 0; i < input.length; i++) {
			// Sample i of the output must equal sample length - 1 - i of the input.
			assertEquals(input[input.length - 1 - i], saved[i]);
		}
		// Up to 1023 extra samples may follow the reversed input.
		assertTrue(saved.length < input.length + 1024);

		activity.findViewById(R.id.optShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file://" + activity.mFileEffect, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(logs("Analytics").contains(event("button_press", "share_button")));

		activity.findViewById(R.id.optNew).performClick();
		Intent record = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordingActivity.class.getName(), record.getComponent().getClassName());
		assertTrue(logs("Analytics").contains(event("button_press", "new_button")));
	}

	@Test
	public void drunkSavesTheRecordingTwoAndAHalfTimesAsLong() throws Exception {
		short[] input = tone(RATE / 2);
		short[] saved = save(openSave(DRUNK, input));
		// With 22050 input samples the output must hold from 55125 up to 56148 samples.
		assertTrue(saved.length >= input.length * 5 / 2 && saved.length < input.length * 5 / 2 + 1024);
	}

	@Test
	public void playTheEffectThenStopIt() throws Exception {
		// Two seconds of tone keep the effect playing across both clicks.
		SaveActivity activity = openSave(CAVE, tone(2 * RATE));
		ImageButton play = activity.findViewById(R.id.btPlayPause);
		play.performClick();
		assertTrue(activity.mEffects.cIsPlayingSound());
		assertEquals(R.drawable.stop_record, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertFalse(activity.mEffects.cIsPlayingSound());
		// The play icon returns only after the AsyncTasks' results have run on the main thread.
		finishAsyncTasks();
		assertEquals(R.drawable.play_record, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void requestsTheInterstitialAndShowsItOnceLoaded() throws Exception {
		SaveActivity activity = openSave(HELIUM, tone(RATE / 10));
		String unit = activity.getString(R.string.intersticial_garrido);
		List<String> interstitial = new ArrayList<>();
		for (String message : logs("Ads")) {
			if (message.startsWith("interstitial")) {
				interstitial.add(message);
			}
		}
		// The interstitial is requested and then shown once loaded, both for the garrido unit,
		// with no other interstitial messages in between.
		assertEquals(List.of("interstitial requested: " + unit, "interstitial shown: " + unit), interstitial);
	}

	/**
	 * Presses back, clicks the given button of any dialog that opens, and returns that dialog, or
	 * null when none was shown.
	 */
	private static AlertDialog back(SaveActivity activity, int button) {
		ShadowAlertDialog.reset();
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			dialog.getButton(button).performClick();
			// The button's handler may post work, so the main looper is run before any check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	@Test
	public void backAsksForARatingAndRateOpensTheMarketPage() throws Exception {
		SaveActivity activity = openSave(HELIUM, tone(RATE / 10));
		AlertDialog dialog = back(activity, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Rate Voice Changer", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("If you enjoy Voice Changer,"));
		// Rating stores dontshowagain in the rate_app preferences.
		assertTrue(activity.getSharedPreferences("rate_app", 0).getBoolean("dontshowagain", false));
		Intent market = shadowOf(activity).getNextStartedActivity();
		// This is the market page for the package com.funnyvoicechanger.
		assertEquals("market://details?id=com.funnyvoicechanger", market.getDataString());
		assertTrue(logs("Analytics").contains(event("button_press", "rate_button")));
		// Once the app is rated, back opens no dialog.
		assertNull(back(activity, DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void laterAsksAgainAndNoStopsAsking() throws Exception {
		SaveActivity activity = openSave(HELIUM, tone(RATE / 10));
		SharedPreferences prefs = activity.getSharedPreferences("rate_app", 0);
		// The neutral button (later) leaves the flag unset, while the negative one (no) sets it
		// just as rating does.
		back(activity, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prefs.getBoolean("dontshowagain", false));
		back(activity, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertNull(back(activity, DialogInterface.BUTTON_NEGATIVE));
	}
}
