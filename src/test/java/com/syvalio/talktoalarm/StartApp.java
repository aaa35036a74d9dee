/*
 * Launches whichever activity the manifest names for the launcher, drives it through setup under
 * Robolectric, and prints the screen's class and every visible text. This gives a quick look at
 * the first screen without a device.
 */
package com.syvalio.talktoalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, with Robolectric as its host, and prints the screen that
 * shows and its texts. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so this follows the manifest rather than a fixed
		// screen.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
	}

	static void printTexts(View view) {
		// isShown skips views that are hidden or sit under a hidden parent, so only on-screen text
		// is printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// Recurses depth-first through each child, printing texts in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
