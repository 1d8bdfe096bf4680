package com.melrorix.volumelock_lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest
{
	@Test
	public void bootCompletedStartsTheServiceWithRun()
	{
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(VolService.class.getName(), started.getComponent().getClassName());
		assertEquals(Utils.RUNTYPE_RUN, started.getIntExtra("RUN", -1));
	}
}
