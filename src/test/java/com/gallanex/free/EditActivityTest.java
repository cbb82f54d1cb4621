/*
 * Reaches EditActivity the way the app does: it records, replaces Temp.wav with a known tone,
 * presses Save and starts the activity from the intent RecordingActivity fired. The tests then
 * check the 19-entry effects list, that OK is refused until the effect has been played, that play
 * toggles mEffects, and that back lets the engine go.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.funnyvoicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class EditActivityTest extends AppTest {

	/** Records, puts the input in place of the recording and opens the effects with Save. */
	private EditActivity openEffects(short[] input) throws Exception {
		RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		recording.findViewById(R.id.btRecord).performClick();
		// The file is written after the click that stops recording, so the test's input replaces
		// whatever the recorder finished.
		writeWav(RecordingActivity.getFilename(), input);
		recording.findViewById(R.id.btSave).performClick();
		return Robolectric.buildActivity(EditActivity.class, shadowOf(recording).getNextStartedActivity()).setup().get();
	}

	@Test
	public void anEffectIsPlayedAndStoppedBeforeOkOpensTheSaveScreen() throws Exception {
		EditActivity activity = openEffects(tone(2 * RATE));
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		ListView list = activity.findViewById(R.id.listEffects);
		assertEquals(19, list.getAdapter().getCount());
		// Row 8 is Old Radio, the same position that comes back in the save intent.
		View row = list.getAdapter().getView(8, null, list);
		assertEquals("Old Radio", ((TextView) row.findViewById(R.id.effectName)).getText());
		ImageView icon = row.findViewById(R.id.imageEffect);
		assertEquals(R.drawable.efecto_oldradio, shadowOf(icon.getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.btOkEffect).performClick();
		assertEquals("Please, play this effect first...", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.btPlayEffect).performClick();
		assertTrue(activity.mEffects.cIsPlayingSound());
		row.findViewById(R.id.btPlayEffect).performClick();
		assertFalse(activity.mEffects.cIsPlayingSound());
		// Lets the AsyncTasks begun by play and stop finish and post their results before OK is
		// pressed again.
		finishAsyncTasks();

		row.findViewById(R.id.btOkEffect).performClick();
		Intent save = shadowOf(activity).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
		// posicionEfecto carries the list position, 8, to SaveActivity.
		assertEquals(8, save.getIntExtra("posicionEfecto", -1));
	}

	@Test
	public void backStopsTheEngineAndGoesToTheRecordingScreen() throws Exception {
		// A tenth of a second of tone is enough here, since nothing is played.
		EditActivity activity = openEffects(tone(RATE / 10));
		activity.onBackPressed();
		assertNull(activity.mEffects);
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecordingActivity.class.getName(), back.getComponent().getClassName());
	}
}
