/*
 * Runs VolService against stored profiles and checks what it applies and keeps locked. It also
 * checks its notification and toast, pausing and resuming, the restart alarm after destroy and the
 * stop for good after exit. Profiles are stored as keys such as "VSPK3" for the volume of
 * STREAM_MUSIC in SPK. Every test starts unplugged, so SPK is the profile in use unless a test
 * says otherwise.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VolServiceTest
{
	static final int MEDIA = AudioManager.STREAM_MUSIC;
	static final int ALARM = AudioManager.STREAM_ALARM;
	static final int RING = AudioManager.STREAM_RING;

	@Before
	public void unplugged()
	{
		setPlugged(0);
		// A known ring volume of 5 shows whether the service wrote the profile's ring value or
		// left it alone.
		audio().setStreamVolume(RING, 5, 0);
	}

	/** Stores a stream of a profile: volume, lock and apply flag, under VolSettings' keys. */
	static void store(String header, int stream, int volume, int locked, int enabled)
	{
		// store("SPK", MEDIA, 4, 0, 1) writes VSPK3=4, SPK3=0 and EVSPK3=1; commit makes them
		// readable before the service starts.
		prefs().edit().putInt("V" + header + stream, volume).putInt(header + stream, locked)
				.putInt("EV" + header + stream, enabled).commit();
	}

	static void storeMode(String header, int mode, int locked)
	{
		prefs().edit().putInt(header + Utils.PREF_PHONEMODE, mode).putInt(header + Utils.PREF_MODELOCK, locked).commit();
	}

	static boolean isWatching()
	{
		// Watching counts only if both a Settings.System content observer and a headset-plug
		// receiver are registered.
		return !shadowOf(app().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty()
				&& !shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty();
	}

	static List<ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void runAppliesTheCurrentProfileAndShowsItsNotificationAndToast()
	{
		store("SPK", MEDIA, 4, 0, 1);
		// The apply flag is 0, so the alarm volume must stay at the device's value.
		store("SPK", ALARM, 1, 0, 0);
		store("SPK", RING, 1, 0, 1);
		storeMode("SPK", AudioManager.RINGER_MODE_VIBRATE, 0);
		int deviceAlarm = audio().getStreamVolume(ALARM);
		prefs().edit().putBoolean(Utils.KEY_SHOWTOASTMESSAGE, true).commit();

		VolService service = runService(Utils.RUNTYPE_RUN).get();

		assertTrue(isWatching());
		assertEquals(4, audio().getStreamVolume(MEDIA));
		assertEquals(deviceAlarm, audio().getStreamVolume(ALARM));
		// Ring stays 5 even though it is stored as 1 and applied, because the profile's mode is
		// vibrate.
		assertEquals(5, audio().getStreamVolume(RING));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		assertEquals("Volume Lock: Speaker", ShadowToast.getTextOfLatestToast());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(Utils.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
		// The ongoing flag keeps the foreground notification from being swiped away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void tappingTheNotificationOpensTheApp()
	{
		Notification notification = shadowOf(runService(Utils.RUNTYPE_RUN).get()).getLastForegroundNotification();

		// The saved intent is the one the notification's PendingIntent was built from.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(VolumeControls.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void aHiddenIconStopsTheForegroundNotification()
	{
		prefs().edit().putBoolean(Utils.KEY_HIDENOTIFICATION, true).commit();

		VolService service = runService(Utils.RUNTYPE_RUN).get();

		assertTrue(shadowOf(service).isForegroundStopped());
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void lockedVolumesAndTheLockedModeAreSetBack()
	{
		store("SPK", MEDIA, 4, 1, 1);
		store("SPK", ALARM, 3, 0, 1);
		// VOICE_CALL is locked but not applied, so the change to 5 is expected to stay.
		store("SPK", AudioManager.STREAM_VOICE_CALL, 2, 1, 0);
		storeMode("SPK", AudioManager.RINGER_MODE_NORMAL, 1);
		runService(Utils.RUNTYPE_RUN);

		changeVolumeElsewhere(MEDIA, 10);
		changeVolumeElsewhere(ALARM, 6);
		changeVolumeElsewhere(AudioManager.STREAM_VOICE_CALL, 5);
		// setRingerMode notifies no observer, so the next volume change is what makes the service
		// restore the locked normal mode.
		audio().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		changeVolumeElsewhere(MEDIA, 10);

		assertEquals(4, audio().getStreamVolume(MEDIA));
		// Alarm is unlocked, so its outside change to 6 stays, while locked media goes back to 4.
		assertEquals(6, audio().getStreamVolume(ALARM));
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());
	}

	@Test
	public void lockedRingerRowsAreLeftAloneOutsideNormalMode()
	{
		store("SPK", RING, 2, 1, 1);
		storeMode("SPK", AudioManager.RINGER_MODE_VIBRATE, 0);
		runService(Utils.RUNTYPE_RUN);

		// The ring row is locked but the mode is vibrate, so the outside change to 6 is kept.
		changeVolumeElsewhere(RING, 6);

		assertEquals(6, audio().getStreamVolume(RING));
	}

	@Test
	public void aStateChangeAppliesTheNewStatesProfile()
	{
		// Only HDP has a stored media value, so media becoming 9 proves the headset switch picked
		// that profile.
		store("HDP", MEDIA, 9, 0, 1);
		prefs().edit().putBoolean(Utils.KEY_SHOWTOASTMESSAGE, true).commit();
		runService(Utils.RUNTYPE_RUN);

		setHeadset(true);

		assertEquals(9, audio().getStreamVolume(MEDIA));
		assertEquals("Volume Lock: Headset", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseStopsWatchingAndResumeRereadsTheSettings()
	{
		ServiceController<VolService> service = runService(Utils.RUNTYPE_RUN);

		// Each later command gets a new startId, 2 and then 3, as a real restart would.
		service.withIntent(new Intent().putExtra("RUN", Utils.RUNTYPE_PAUSE)).startCommand(0, 2);
		assertFalse(isWatching());
		// This is stored while paused, so media becoming 2 proves resume reads the settings again.
		store("SPK", MEDIA, 2, 0, 1);
		service.withIntent(new Intent().putExtra("RUN", Utils.RUNTYPE_RESUME)).startCommand(0, 3);

		assertTrue(isWatching());
		assertEquals(2, audio().getStreamVolume(MEDIA));
	}

	@Test
	public void theAutomaticResumeAfterAPauseWatchesAgain()
	{
		ServiceController<VolService> service = runService(Utils.RUNTYPE_RUN);
		service.withIntent(new Intent().putExtra("RUN", Utils.RUNTYPE_PAUSE)).startCommand(0, 2);

		// Runs the automatic-resume Runnable directly instead of waiting for its delay, then idles
		// so its posted work runs.
		service.get().onPauseTimer.run();
		ShadowLooper.idleMainLooper();

		assertTrue(isWatching());
		service.destroy();
	}

	@Test
	public void aDestroyedServiceRestartsTwoSecondsLaterUnlessShutDown()
	{
		ServiceController<VolService> service = runService(Utils.RUNTYPE_RUN);
		// Read before destroy; the check allows ±500 ms around the 2000 ms delay.
		long destroyed = System.currentTimeMillis();
		service.destroy();

		assertFalse(isWatching());
		ScheduledAlarm restart = alarms().get(0);
		assertEquals(2000, restart.triggerAtTime - destroyed, 500);
		assertEquals(VolService.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
		// Starting the service again is expected to cancel the pending restart alarm.
		VolumeControls.volService_Start(app(), Utils.RUNTYPE_RUN);
		assertTrue(alarms().isEmpty());

		// A fresh service, then a shutdown command with startId 2, then destroy: no restart alarm
		// may follow.
		runService(Utils.RUNTYPE_RUN).withIntent(new Intent().putExtra("RUN", Utils.RUNTYPE_SHUTDOWN)).startCommand(0, 2).destroy();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void afterExitEveryCommandStopsTheServiceForGood()
	{
		// With the exited flag set, even a RUN command must stop the service without watching or
		// scheduling a restart.
		prefs().edit().putBoolean(Utils.KEY_EXITED, true).commit();

		ServiceController<VolService> service = runService(Utils.RUNTYPE_RUN);

		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertFalse(isWatching());
		service.destroy();
		assertTrue(alarms().isEmpty());
	}
}
