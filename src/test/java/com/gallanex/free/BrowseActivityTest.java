/*
 * Saves one second of tone as a WAV file in the VoiceChanger folder and registers a 1000 ms
 * duration for it with the shadow MediaPlayer. The test then checks BrowseActivity's list, the
 * play button's icon through playback and its end, and the share chooser.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.funnyvoicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class BrowseActivityTest extends AppTest {

	/**
	 * Returns the resource id that the button's drawable was created from, as Robolectric records
	 * it.
	 */
	private static int image(View button) {
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsTheSavedFilesAndPlaysAndSharesOne() throws Exception {
		// Creating the Temp folder gives the list a second entry, named Temp, whose row must be
		// invisible.
		new File(RecordingActivity.getFilename()).getParentFile().mkdirs();
		File saved = new File(Environment.getExternalStorageDirectory(), "VoiceChanger/AUD_20261216_101500.wav");
		writeWav(saved.getPath(), tone(RATE));
		// Without registered media info the shadow MediaPlayer cannot play this path; 1000 ms
		// becomes its duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		ListView list = activity.findViewById(R.id.fileList);
		ListAdapter adapter = list.getAdapter();
		// There are two rows: the Temp folder and the saved file.
		assertEquals(2, adapter.getCount());
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, list);
			String name = ((TextView) view.findViewById(R.id.filename)).getText().toString();
			if (name.equals("Temp")) {
				assertEquals(View.INVISIBLE, view.getVisibility());
			} else {
				assertEquals(saved.getName(), name);
				row = view;
			}
		}

		View play = row.findViewById(R.id.btPlayRecord);
		play.performClick();
		assertEquals(R.drawable.pause_record, image(play));
		assertTrue(activity.mp.isPlaying());
		// Advancing the main looper past the 1000 ms duration completes playback, so the button
		// turns back to play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(R.drawable.play_record, image(play));

		row.findViewById(R.id.btShareRecord).performClick();
		// Sharing goes through a chooser, which carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("file://" + saved.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}
}
