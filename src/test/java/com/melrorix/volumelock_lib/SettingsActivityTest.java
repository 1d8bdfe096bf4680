/*
 * Opens the app unplugged, drains the service starts that opening makes, then drives the SET tab.
 * Checking a box is written to the preferences at once, and a reopened tab shows it. The exit
 * button stores the exit flag, starts the home screen and sends one more service start.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	VolumeControls volumeControls;

	@Before
	public void openOnSpeaker() throws InterruptedException
	{
		setPlugged(0);
		volumeControls = openApp().get();
		// Drains the starts made by opening, so the exit test counts only the start that the
		// button sends.
		startedRuns();
	}

	@After
	public void leave()
	{
		volumeControls.finish();
	}

	@Test
	public void bothBoxesAreStoredAndShownOnReopening() throws Exception
	{
		SettingsActivity settings = (SettingsActivity) openTab(volumeControls, "SET").get();
		((CheckBox) settings.findViewById(R.id.cb_hideNotificationIcon)).setChecked(true);
		assertTrue(prefs().getBoolean(Utils.KEY_HIDENOTIFICATION, false));
		// Reads false even with a true default, so the key is stored as false at this point, not
		// merely absent.
		assertFalse(prefs().getBoolean(Utils.KEY_SHOWTOASTMESSAGE, true));
		((CheckBox) settings.findViewById(R.id.cb_hideNotificationText)).setChecked(true);
		assertTrue(prefs().getBoolean(Utils.KEY_SHOWTOASTMESSAGE, false));

		// Replaces the first SET record, so the new activity must read its boxes back from the
		// preferences.
		SettingsActivity reopened = (SettingsActivity) openTab(volumeControls, "SET").get();
		assertTrue(((CheckBox) reopened.findViewById(R.id.cb_hideNotificationIcon)).isChecked());
		assertTrue(((CheckBox) reopened.findViewById(R.id.cb_hideNotificationText)).isChecked());
	}

	@Test
	public void exitStoresTheFlagGoesHomeAndShutsTheServiceDown() throws Exception
	{
		SettingsActivity settings = (SettingsActivity) openTab(volumeControls, "SET").get();

		settings.findViewById(R.id.btn_exit).performClick();

		assertTrue(prefs().getBoolean(Utils.KEY_EXITED, false));
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Exactly one start follows the click, with RUN set to Utils.RUNTYPE_SHUTDOWN.
		assertEquals(String.valueOf(Utils.RUNTYPE_SHUTDOWN), startedRuns());
	}
}
