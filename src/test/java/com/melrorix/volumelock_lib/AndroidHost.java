/*
 * Test helpers that act as the device and Android around the app under Robolectric. They give
 * access to the application, its AudioManager and the preferences file the app code reads. They
 * fake battery, headset and volume events, then idle the main looper so receivers and observers
 * run before a test asserts. They also open VolumeControls and its tabs, find stream-row views,
 * start VolService with a RUN extra and collect later service starts. Tests call setPlugged before
 * opening the app or starting the service, so the battery state is already in place.
 */
package com.melrorix.volumelock_lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What a device and Android would do around the app's code, under Robolectric. */
final class AndroidHost
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static AudioManager audio()
	{
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	static SharedPreferences prefs()
	{
		// Uses the Utils.PREFS file, so tests seed and check the same stored settings the app code
		// uses.
		return app().getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);
	}

	/** The sticky battery broadcast a device always holds; 0 is unplugged. */
	static void setPlugged(int plugged)
	{
		// The intent stays sticky until it is replaced, so any later registration for
		// ACTION_BATTERY_CHANGED receives the latest plug value.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/** Plugs or unplugs the headset and delivers the broadcast. */
	static void setHeadset(boolean on)
	{
		// The headset state is set before the broadcast, so a receiver that reads it on delivery
		// sees the new value.
		audio().setWiredHeadsetOn(on);
		deliver(new Intent(Intent.ACTION_HEADSET_PLUG));
	}

	static void deliver(Intent intent)
	{
		app().sendBroadcast(intent);
		// Runs the queued receiver calls now, so their effects are visible as soon as deliver
		// returns.
		ShadowLooper.idleMainLooper();
	}

	/** A volume set elsewhere, with the Settings.System change the device would notify. */
	static void changeVolumeElsewhere(int stream, int volume)
	{
		audio().setStreamVolume(stream, volume, 0);
		// The volume_music URI is notified whatever stream changed, so observers registered on
		// Settings.System.CONTENT_URI are the ones expected to react.
		app().getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
		ShadowLooper.idleMainLooper();
	}

	static ActivityController<VolumeControls> openApp()
	{
		// setup drives create, start, postCreate, resume and visible, so the tabs exist on return.
		return Robolectric.buildActivity(VolumeControls.class).setup();
	}

	/**
	 * Runs a tab as the real TabHost would: its activity built from the tab's intent, VolumeControls
	 * as its parent, and kept by the LocalActivityManager under the tab's tag.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> openTab(VolumeControls volumeControls, String tag) throws Exception
	{
		Intent intent = shadowOf(shadowOf(volumeControls.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> tab = Robolectric.buildActivity(type, intent);
		// The parent is set before setup, so the tab's lifecycle callbacks already see
		// VolumeControls through getParent.
		shadowOf(tab.get()).setParent(volumeControls);
		tab.setup();
		// Builds the record LocalActivityManager keeps for each tab and stores it under the tag. A
		// second openTab with the same tag replaces the first, so the manager then hands out the
		// newest activity.
		Object record = ReflectionHelpers.callConstructor(Class.forName("android.app.LocalActivityManager$LocalActivityRecord"),
				ClassParameter.from(String.class, tag), ClassParameter.from(Intent.class, intent));
		ReflectionHelpers.setField(record, "activity", tab.get());
		Map<String, Object> activities = ReflectionHelpers.getField(volumeControls.getLocalActivityManager(), "mActivities");
		activities.put(tag, record);
		return tab;
	}

	/** A view of a tab's stream row. */
	static View row(VolumeControlActivity tab, int streamNo, int viewId)
	{
		// streamNo 0 to 5 selects stream_layout1 to stream_layout6; any other value throws
		// ArrayIndexOutOfBoundsException.
		int[] rows = {R.id.stream_layout1, R.id.stream_layout2, R.id.stream_layout3, R.id.stream_layout4, R.id.stream_layout5, R.id.stream_layout6};
		return tab.findViewById(rows[streamNo]).findViewById(viewId);
	}

	static SeekBar bar(VolumeControlActivity tab, int streamNo)
	{
		return (SeekBar) row(tab, streamNo, R.id.seekBar1);
	}

	static ServiceController<VolService> runService(int runtype)
	{
		ServiceController<VolService> service = Robolectric.buildService(VolService.class, new Intent().putExtra("RUN", runtype)).create();
		// flags 0 and startId 1; the controller keeps the RUN intent, and later commands replace
		// it through withIntent.
		service.startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		return service;
	}

	/** The RUN extra of every service start recorded so far, oldest first; waits for one that a timer sends. */
	static String startedRuns() throws InterruptedException
	{
		StringBuilder runs = new StringBuilder();
		// Waits up to 100 × 20 ms, about 2 s, for a first start, then drains the whole queue. A
		// missing extra appears as -1. Starts RUN 3 and then RUN 4 give "34". Because the queue is
		// drained, the next call sees only newer starts, and it returns "" after the wait if none
		// arrive.
		for (int tries = 0; tries < 100 && shadowOf(app()).peekNextStartedService() == null; tries++)
			Thread.sleep(20);
		Intent started;
		while ((started = shadowOf(app()).getNextStartedService()) != null)
			runs.append(started.getIntExtra("RUN", -1));
		return runs.toString();
	}
}
