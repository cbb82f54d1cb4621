/*
 * Drives the house ad from start to end through the local server. Each test sets the JSON that
 * adJson answers with, starts RecordingActivity, lets the fetch finish and takes the latest alert
 * dialog. The tests check the title, message, icon and button label. They check that Yes stores
 * dontshowagain_<id> and opens the url, and that force overrides that flag. They check that block
 * removes No and cancelling, and that a 404 or broken JSON shows no dialog.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.funnyvoicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExternalAdJSONTest extends AppTest {

	private String ad(boolean force, boolean block) {
		// The icon path ends in .png, so the server sends the drawable file for it; force and
		// block are inserted as JSON booleans.
		return "{\"id\":\"7\",\"package\":\"com.other.app\",\"force\":" + force + ",\"block\":" + block
				+ ",\"title\":\"Try this\",\"message\":\"Our other app\",\"url\":\"" + url("/app")
				+ "\",\"icon\":\"" + url("/icon.png") + "\",\"language\":\"en\",\"str_yes\":\"Get it\",\"str_no\":\"No\"}";
	}

	/** Starts the app and returns the ad dialog it shows, or null. */
	private AlertDialog startApp() throws InterruptedException {
		// The reset keeps a dialog from an earlier start from being taken for this one.
		ShadowAlertDialog.reset();
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		finishAsyncTasks();
		// This click stops the recording that the activity starts on creation, as in
		// RecordingActivityTest.
		activity.findViewById(R.id.btRecord).performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsTheAdWithItsIconAndYesOpensItsUrlOnce() throws Exception {
		adJson = ad(false, false);
		AlertDialog dialog = startApp();
		assertEquals("Try this", shadowOf(dialog).getTitle());
		assertEquals("Our other app", shadowOf(dialog).getMessage());
		assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With id 7, Yes stores dontshowagain_7 in the ad_json preferences.
		assertTrue(dialog.getContext().getSharedPreferences("ad_json", 0).getBoolean("dontshowagain_7", false));
		// The url is opened from the application context, so the started activity is read from the
		// application's shadow.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url("/app"), open.getDataString());

		// Same id and not forced: the stored flag keeps the ad away. Once force is true, it shows
		// again.
		assertNull(startApp());
		adJson = ad(true, false);
		assertNotNull(startApp());
	}

	@Test
	public void aBlockingAdHasNoNoButtonAndCannotBeCancelled() throws Exception {
		adJson = ad(false, true);
		AlertDialog dialog = startApp();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void noAnswerOrBadJsonShowsNothing() throws Exception {
		// adJson is still null here, so the server answers 404.
		assertNull(startApp());
		// The JSON is cut off after a key, so parsing fails.
		adJson = "{\"id\":\"7\", \"title\":";
		assertNull(startApp());
	}
}
