/*
 * Drives VolumeControls as a whole. Opening picks the tab for the current state, clears the exited
 * flag, sends one service start and adds the ad view after a delay. Leaving saves open tabs, drops
 * the ad view and receivers and sends another start. The shortcut broadcast is sent only once
 * across openings, and state broadcasts switch the selected tab.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.google.ads.AdView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VolumeControlsTest
{
	@Before
	public void unplugged()
	{
		setPlugged(0);
	}

	@Test
	public void openingTheAppSelectsTheCurrentStateAndPausesTheService() throws Exception
	{
		prefs().edit().putBoolean(Utils.KEY_EXITED, true).commit();
		// USB power and a headset together, so the headset must win and select HDP.
		setPlugged(BatteryManager.BATTERY_PLUGGED_USB);
		audio().setWiredHeadsetOn(true);

		ActivityController<VolumeControls> controller = openApp();
		VolumeControls volumeControls = controller.get();
		TabHost tabHost = volumeControls.getTabHost();

		assertEquals("HDP", tabHost.getCurrentTabTag());
		for (String tag : new String[] {"SPK", "HDP", "CHR"})
		{
			Intent tab = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
			assertEquals(VolumeControlActivity.class.getName(), tab.getComponent().getClassName());
			assertEquals(tag, tab.getStringExtra("TYPE"));
		}
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(shadowOf(tabHost).getSpecByTag("SET")).getContentAsIntent().getComponent().getClassName());
		// Opening sends exactly one service start, with RUN 3.
		assertEquals("3", startedRuns());
		assertFalse(prefs().getBoolean(Utils.KEY_EXITED, true));

		// Runs 500 ms of delayed work, which adds the ad view to adlayout.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		LinearLayout adLayout = (LinearLayout) volumeControls.findViewById(R.id.adlayout);
		assertTrue(adLayout.getChildAt(0) instanceof AdView);

		controller.pause();
		// Two openings and pauses send the install-shortcut broadcast only once in total.
		openApp().pause();
		long shortcuts = shadowOf(app()).getBroadcastIntents().stream()
				.filter(sent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())).count();
		assertEquals(1, shortcuts);
	}

	@Test
	public void leavingTheAppSavesOpenTabsAndResumesTheService() throws Exception
	{
		ActivityController<VolumeControls> controller = openApp();
		VolumeControls volumeControls = controller.get();
		// The delayed ad setup runs first, so the null check below shows the pause removed an
		// existing view.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		VolumeControlActivity charging = (VolumeControlActivity) openTab(volumeControls, "CHR").get();
		bar(charging, 3).setProgress(4);
		// Drains the opening's start, so only the pause's start is counted.
		startedRuns();

		controller.pause();

		// VCHR3 holds the CHR media value; the pause saved the open tab without writeSettings
		// being called.
		assertEquals(4, prefs().getInt("VCHR" + AudioManager.STREAM_MUSIC, -1));
		// Leaving sends exactly one service start, with RUN 4.
		assertEquals("4", startedRuns());
		assertNull(volumeControls.admob_adView);
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
	}

	@Test
	public void aStateChangeSelectsItsTabWhichAppliesItsProfile() throws Exception
	{
		VolumeControls volumeControls = openApp().get();
		VolumeControlActivity headset = (VolumeControlActivity) openTab(volumeControls, "HDP").get();
		// HDP media is set to 2 before plugging in, so the device moving to 2 shows the tab
		// applied HDP.
		bar(headset, 3).setProgress(2);

		setHeadset(true);

		assertEquals("HDP", volumeControls.getTabHost().getCurrentTabTag());
		assertEquals(2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		setHeadset(false);
		assertEquals("SPK", volumeControls.getTabHost().getCurrentTabTag());
		// The sticky AC state is set first, so the power-connected receiver sees charging.
		setPlugged(BatteryManager.BATTERY_PLUGGED_AC);
		deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals("CHR", volumeControls.getTabHost().getCurrentTabTag());
		volumeControls.finish();
	}
}
