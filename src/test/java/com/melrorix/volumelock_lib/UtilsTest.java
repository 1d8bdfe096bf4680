/*
 * Checks the order decideUIType follows: wireless power still counts as speaker, AC power means
 * charging, and a wired headset outranks charging.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void theHeadsetOutranksChargingWhichOnlyAcOrUsbPowerMeans()
	{
		setPlugged(BatteryManager.BATTERY_PLUGGED_WIRELESS);
		assertEquals(Utils.UITYPE_SPEAKER, Utils.decideUIType(app(), audio()));
		setPlugged(BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(Utils.UITYPE_CHARGING, Utils.decideUIType(app(), audio()));
		// AC stays plugged here, so the headset result shows it wins over charging.
		audio().setWiredHeadsetOn(true);
		assertEquals(Utils.UITYPE_HEADPHONE, Utils.decideUIType(app(), audio()));
	}
}
