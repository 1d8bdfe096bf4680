/*
 * Checks that a boot-completed broadcast aimed at this package starts VolService with RUN set to
 * Utils.RUNTYPE_RUN.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest
{
	@Test
	public void bootCompletedStartsTheServiceWithRun()
	{
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));

		// Takes the oldest recorded start; this fails with a NullPointerException if the broadcast
		// started nothing.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(VolService.class.getName(), started.getComponent().getClassName());
		assertEquals(Utils.RUNTYPE_RUN, started.getIntExtra("RUN", -1));
	}
}
