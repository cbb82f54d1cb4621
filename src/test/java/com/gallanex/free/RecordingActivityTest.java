/*
 * Follows RecordingActivity through one session. Recording into VoiceChanger/Temp/Temp.wav starts
 * with the activity, and btRecord stops it and shows the actions. After that, btRecord plays and
 * stops the file, btRepeat records again, and btSave opens EditActivity and finishes. The second
 * test checks that exactly one of the two banners is visible and that the ad request and the
 * analytics start were logged.
 */
package com.gallanex.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.funnyvoicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

public class RecordingActivityTest extends AppTest {

	@Test
	public void recordsTheMicrophoneIntoTempWavThenPlaysRepeatsAndSaves() throws Exception {
		// RATE / 4 is 11025 samples, a quarter of a second.
		short[] tone = tone(RATE / 4);
		feedMicrophone(tone);
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		File temp = new File(RecordingActivity.getFilename());
		assertTrue(temp.getPath().endsWith("/VoiceChanger/Temp/Temp.wav"));
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		// Waits until the file holds the header plus the whole tone, 44 + 11025 * 2 = 22094 bytes,
		// so the stop below keeps all of it.
		waitFor(() -> temp.length() >= 44 + tone.length * 2);

		View actions = activity.findViewById(R.id.vwActions);
		assertEquals(View.GONE, actions.getVisibility());
		activity.findViewById(R.id.btRecord).performClick();
		assertEquals(View.VISIBLE, actions.getVisibility());
		short[] recorded = readWav(temp);
		// Only the first tone.length samples are compared, since silence recorded after the tone
		// follows them.
		assertArrayEquals(tone, Arrays.copyOf(recorded, tone.length));

		// No player can open the file: a toast says so.
		activity.findViewById(R.id.btRecord).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We are unable to play this sound"));
		// A 250 ms duration lets the next click play the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getPath()), new ShadowMediaPlayer.MediaInfo(250, 0));
		activity.findViewById(R.id.btRecord).performClick();
		assertTrue(activity.mp.isPlaying());
		activity.findViewById(R.id.btRecord).performClick();
		assertFalse(activity.mp.isPlaying());

		activity.findViewById(R.id.btRepeat).performClick();
		assertEquals(View.GONE, actions.getVisibility());
		assertTrue(activity.recording);
		// Waits for some audio after the header before stopping the new recording.
		waitFor(() -> temp.length() > 44);
		activity.findViewById(R.id.btRecord).performClick();
		assertEquals(0, readWav(temp)[0]);

		activity.findViewById(R.id.btSave).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsOneOfTheTwoBannersAndRequestsAnAd() {
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		int garrido = activity.findViewById(R.id.adGarrido).getVisibility();
		int leandro = activity.findViewById(R.id.adLeandro).getVisibility();
		// XOR: exactly one of the two banner views is visible.
		assertTrue(garrido == View.VISIBLE ^ leandro == View.VISIBLE);
		assertTrue(logs("Ads").contains("banner requested"));
		assertTrue(logs("Analytics").contains("start RecordingActivity"));
		// Stops the recording that started with the activity.
		activity.findViewById(R.id.btRecord).performClick();
	}
}
