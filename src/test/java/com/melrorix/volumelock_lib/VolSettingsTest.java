/*
 * Checks that readSettings fills an unstored CHR profile from the device. The mode falls back to
 * normal when the stored value is 7, the alarm row takes the device volume and is applied and
 * unlocked, and no volume backup is set. Index 4 is the row of STREAM_ALARM, whose Android value
 * is 4.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.assertEquals;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolSettingsTest
{
	@Test
	public void anUnstoredProfileTakesTheDevicesVolumesAppliedInNormalMode()
	{
		audio().setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		// 7 is not one of AudioManager's ringer modes, so the result shows the fallback.
		prefs().edit().putInt("CHR" + Utils.PREF_PHONEMODE, 7).commit();
		VolSettings settings = new VolSettings();

		settings.readSettings(app(), "CHR", audio());

		assertEquals(AudioManager.RINGER_MODE_NORMAL, settings.m_modeType);
		assertEquals(3, settings.m_volumes[4]);
		assertEquals(1, settings.m_isEnabled[4]);
		assertEquals(0, settings.m_lockState[4]);
		// No backup exists until a ringer button stores one.
		assertEquals(Utils.NO_VOLBACKUP, settings.m_volBackups[0]);
	}
}
