/*
 * Opens the app unplugged, so SPK is the live tab and CHR and HDP edit stored profiles. Rows 0 to
 * 2 are the ringer rows, row 3 is media and row 4 is alarm, as the live-tab test shows through
 * STREAM_MUSIC and STREAM_ALARM. Edits are written with writeSettings and checked again in a
 * reopened tab.
 */
package com.melrorix.volumelock_lib;

import static com.melrorix.volumelock_lib.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeControlActivityTest
{
	VolumeControls volumeControls;

	@Before
	public void openOnSpeaker()
	{
		setPlugged(0);
		volumeControls = openApp().get();
	}

	@After
	public void leave()
	{
		volumeControls.finish();
	}

	VolumeControlActivity tab(String tag) throws Exception
	{
		return (VolumeControlActivity) openTab(volumeControls, tag).get();
	}

	static void click(VolumeControlActivity tab, int buttonId)
	{
		tab.findViewById(buttonId).performClick();
	}

	static int image(View button)
	{
		// The resource id the button's drawable was created from, which identifies the icon shown.
		return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aStoredProfileIsEditedSavedAndShownAgain() throws Exception
	{
		VolumeControlActivity charging = tab("CHR");
		int deviceMedia = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
		bar(charging, 3).setProgress(5);
		row(charging, 3, R.id.btn_lock).performClick();
		((CheckBox) row(charging, 4, R.id.cb_apply)).setChecked(false);
		click(charging, R.id.btn_mute);
		click(charging, R.id.btn_modelock);
		// Saves the edits of the CHR tab, which is not the live profile while unplugged.
		charging.writeSettings();

		// Saving a stored profile must leave the device's media volume and ringer mode unchanged.
		assertEquals(deviceMedia, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio().getRingerMode());

		VolumeControlActivity reopened = tab("CHR");
		assertEquals(5, bar(reopened, 3).getProgress());
		// Mute is expected to leave ringer row 0 at 0.
		assertEquals(0, bar(reopened, 0).getProgress());
		assertEquals(R.drawable.ico_2, image(row(reopened, 3, R.id.btn_lock)));
		assertFalse(((CheckBox) row(reopened, 4, R.id.cb_apply)).isChecked());
		// An unapplied row has its lock button disabled.
		assertFalse(row(reopened, 4, R.id.btn_lock).isEnabled());
		assertEquals(R.drawable.ico_13, image(reopened.findViewById(R.id.btn_mute)));
		assertEquals(R.drawable.ico_2, image(reopened.findViewById(R.id.btn_modelock)));
		// Shown as progress/maximum: 5 of media's maximum of 15.
		assertEquals("5/15", ((TextView) row(reopened, 3, R.id.stream_volume)).getText().toString());
	}

	@Test
	public void ringerButtonsOfAStoredProfileBackUpAndRestoreTheRingerRows() throws Exception
	{
		VolumeControlActivity headset = tab("HDP");
		// Rows 0, 1 and 2 get 2, 3 and 4, the values the vibrate button should back up.
		for (int streamNo = 0; streamNo <= 2; streamNo++)
			bar(headset, streamNo).setProgress(streamNo + 2);

		click(headset, R.id.btn_vibrate);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, headset.m_settings.m_modeType);
		assertEquals(View.VISIBLE, headset.findViewById(R.id.btn_modelock).getVisibility());
		assertEquals(View.INVISIBLE, row(headset, 0, R.id.btn_lock).getVisibility());
		// While in vibrate the ringer bars stay at 0, even when one is set to 6.
		bar(headset, 1).setProgress(6);
		for (int streamNo = 0; streamNo <= 2; streamNo++)
			assertEquals(0, bar(headset, streamNo).getProgress());

		click(headset, R.id.btn_modelock);
		// Normal restores the backed-up 2, 3 and 4, and the mode lock set just before is stored as
		// 0 after the switch.
		click(headset, R.id.btn_normal);
		for (int streamNo = 0; streamNo <= 2; streamNo++)
			assertEquals(streamNo + 2, bar(headset, streamNo).getProgress());
		assertEquals(View.INVISIBLE, headset.findViewById(R.id.btn_modelock).getVisibility());
		headset.writeSettings();
		assertEquals(0, prefs().getInt("HDP" + Utils.PREF_MODELOCK, -1));

		// In normal mode, moving row 0 to 0 switches the profile to vibrate and zeroes row 2;
		// moving it back to 1 returns to normal.
		bar(headset, 0).setProgress(0);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, headset.m_settings.m_modeType);
		assertEquals(0, bar(headset, 2).getProgress());
		bar(headset, 0).setProgress(1);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, headset.m_settings.m_modeType);
	}

	@Test
	public void normalWithoutBackupsSetsTheRingerRowsToHalfTheirMaximum() throws Exception
	{
		// A stored silent mode and no backups make the normal button fall back to half of each
		// ringer row's maximum of 7.
		prefs().edit().putInt("CHR" + Utils.PREF_PHONEMODE, AudioManager.RINGER_MODE_SILENT).commit();
		VolumeControlActivity charging = tab("CHR");

		click(charging, R.id.btn_normal);

		for (int streamNo = 0; streamNo <= 2; streamNo++)
			assertEquals(7 / 2, bar(charging, streamNo).getProgress());
	}

	@Test
	public void theLiveTabMovesTheDeviceAndFollowsIt() throws Exception
	{
		VolumeControlActivity speaker = tab("SPK");

		// The live tab sets the device's media volume as the bar moves.
		bar(speaker, 3).setProgress(9);
		assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		click(speaker, R.id.btn_vibrate);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		assertEquals(R.drawable.ico_12, image(speaker.findViewById(R.id.btn_vibrate)));

		changeVolumeElsewhere(AudioManager.STREAM_ALARM, 2);
		// An outside alarm change moves row 4's bar, through the same Settings notification the
		// service watches.
		assertEquals(2, bar(speaker, 4).getProgress());
	}
}
