/*
 * Checks the launch path, which the "welcomeScreenShown" preference decides. On the first launch,
 * WelcomeScreen1 stays open and sets the flag, then leads through WelcomeScreen2 to the alarm
 * list. On later launches, WelcomeScreen1 starts the list at once and finishes.
 */
package com.syvalio.talktoalarm;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch: the intro on the first launch, the alarm list straight away on later ones.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
	/**
	 * Robolectric gives each test a fresh application, so preferences start empty and the first
	 * test sees a first launch.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	private Intent launcherIntent() {
		return mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
	}

	@Test
	public void firstLaunchShowsTheIntroThenTheAlarmList() {
		Intent launch = launcherIntent();
		assertEquals(WelcomeScreen1.class.getName(), launch.getComponent().getClassName());
		WelcomeScreen1 first = Robolectric.buildActivity(WelcomeScreen1.class, launch).setup().get();
		assertFalse(first.isFinishing());
		// The intro sets the flag while it is showing, so the next launch can skip it.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("welcomeScreenShown", false));

		first.findViewById(R.id.btnfirst).performClick();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(WelcomeScreen2.class.getName(), next.getComponent().getClassName());

		WelcomeScreen2 second = Robolectric.buildActivity(WelcomeScreen2.class, next).setup().get();
		second.findViewById(R.id.btnsecond).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// The second intro finishes after starting the list, so Back from the list does not return
		// to it.
		assertTrue(second.isFinishing());
	}

	@Test
	public void laterLaunchGoesStraightToTheAlarmList() {
		// commit writes synchronously, so the flag is in place before the launch reads it.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("welcomeScreenShown", true).commit();

		WelcomeScreen1 first = Robolectric.buildActivity(WelcomeScreen1.class, launcherIntent()).setup().get();

		assertEquals(MainActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}
}
