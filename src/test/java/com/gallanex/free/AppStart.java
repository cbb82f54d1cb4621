/*
 * Runs as a plain program: main hands the single test to JUnitCore, prints each failure's trace
 * and exits with 0 on success or 1 otherwise. The test silences the microphone, asks the package
 * manager for the launch intent and builds that activity through to its resumed state. It then
 * prints the app label, the activity's class name, and the visible view tree under the content
 * view, one line per view.
 */
package com.gallanex.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: a live microphone (silence in real time), then
 * the activity that the manifest names MAIN/LAUNCHER, and what is on its screen printed.
 * Run by `mvn -q test-compile exec:exec@run-app`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// With an empty array every microphone read gives zeros at real-time pace, so recording
		// that the launched activity starts has input.
		AppTest.feedMicrophone(new short[0]);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(context.getString(context.getApplicationInfo().labelRes) + ": " + launcher.getSimpleName());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			// The id is printed by its resource entry name, for example "#btRecord".
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Robolectric records the resource each drawable was created from; its entry name is
			// printed in brackets.
			int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			line += " [" + view.getResources().getResourceEntryName(image) + "]";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of the tree is indented two more spaces.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
