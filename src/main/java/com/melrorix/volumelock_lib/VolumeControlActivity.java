/*
 * Shows and edits six audio stream volumes and the ringer mode, either live on the device or as a
 * stored profile named by the intent's "TYPE" extra. decideMyType compares the parent activity's
 * m_UIState with that name; when they match, the get/set helpers talk to AudioManager, otherwise
 * they read and write the seek bars and VolSettings. onCreate builds the rows and calls
 * init_restoreSettings. The parent then calls event_restoreSettings to push a profile onto the
 * device and writeSettings to persist it. The m_passProgressChange flag marks UI updates made by
 * code so the listeners skip them, and a ContentObserver registered between onResume and onPause
 * refreshes the live view when system settings change.
 */
package com.melrorix.volumelock_lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The parent activity must be a VolumeControls, because decideMyType casts getParent() to it each
 * time it runs.
 */
public class VolumeControlActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Acts just like a normal Activity class but has the extra functionality to
	 * manage volumes.
	 */
	// Contains streams affected by the Ringer Mode
	static final int[] RINGER_STREAMS = { 0, 1, 2 };

	AudioManager m_Am = null;
	/**
	 * Per-profile state: volumes, maximum volumes, lock and enabled flags, ringer mode, mode lock
	 * and volume backups; this activity keeps it and writeSettings persists it.
	 */
	VolSettings m_settings = new VolSettings();
	String m_Header = null;
	/**
	 * Starts as TYPE_NOTMINE until onCreate calls decideMyType. TYPE_EVENT is set only briefly
	 * inside event_restoreSettings.
	 */
	public int m_isMyType = 1;
	private final int TYPE_MINE = 0;
	private final int TYPE_NOTMINE = 1;
	private final int TYPE_EVENT = 2;

	// SeekBar
	SeekBar[] m_SeekBar;
	/**
	 * Each of the four row arrays has Utils.MAX_STREAMS slots, indexed by row number, which is
	 * also the index into Utils.STREAM_TYPES.
	 */
	TextView[] m_VolumeText;
	ImageButton[] m_btnLock;
	CheckBox[] m_cbEnabled;
	// top layout
	private ImageButton m_btnNormal;
	private ImageButton m_btnMute;
	private ImageButton m_btnVibrate;
	ImageButton m_btnModeLock;

	/**
	 * While true, onProgressChanged and onChangeEnabled skip their logic so that setProgress and
	 * setChecked calls made by code don't write to the device or the settings.
	 */
	private boolean m_passProgressChange;
	/**
	 * Null whenever no observer is registered; unregisterVolumeObserver resets it so the next
	 * register creates a fresh one.
	 */
	private VolumeObserver m_VolumeObserver;

	/**
	 * Recomputed often, because the parent's UI state can change while this activity stays alive.
	 */
	public void decideMyType() {
		VolumeControls vc = (VolumeControls) getParent();
		if (vc.m_UIState.equals(m_Header)) {
			m_isMyType = TYPE_MINE;
		} else {
			m_isMyType = TYPE_NOTMINE;
		}
	}

	/**
	 * Tiles the back drawable over windowLayout, using setBackgroundDrawable below API 16 and
	 * setBackground from API 16.
	 */
	@TargetApi(16)
	private void setBackgroundTile() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.windowLayout);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.back);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// set background to linear layout
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			ll.setBackgroundDrawable(bitmapDrawable);
		} else {
			ll.setBackground(bitmapDrawable);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// A missing extra falls back to the speaker profile name, so m_Header is never null after
		// this.
		m_Header = getIntent().getStringExtra("TYPE");
		if (m_Header == null) {
			m_Header = Utils.UITYPE_SPEAKER;
		}
		// Must run before setupStreamUI and the click listeners, which branch on m_isMyType.
		decideMyType();

		// All four arrays must exist before setupStreamUI fills them by row index.
		// init_restoreSettings runs last because it reads the seek bars.
		m_SeekBar = new SeekBar[Utils.MAX_STREAMS];
		m_VolumeText = new TextView[Utils.MAX_STREAMS];
		m_btnLock = new ImageButton[Utils.MAX_STREAMS];
		m_cbEnabled = new CheckBox[Utils.MAX_STREAMS];

		setContentView(R.layout.volumecontrol_activity);
		setBackgroundTile();

		// volume streams
		setupStreamUI(0, R.id.stream_layout1);
		setupStreamUI(1, R.id.stream_layout2);
		setupStreamUI(2, R.id.stream_layout3);
		setupStreamUI(3, R.id.stream_layout4);
		setupStreamUI(4, R.id.stream_layout5);
		setupStreamUI(5, R.id.stream_layout6);

		// top layout
		LinearLayout ll = (LinearLayout) findViewById(R.id.master_layout);
		m_btnNormal = (ImageButton) ll.findViewById(R.id.btn_normal);
		m_btnMute = (ImageButton) ll.findViewById(R.id.btn_mute);
		m_btnVibrate = (ImageButton) ll.findViewById(R.id.btn_vibrate);
		m_btnNormal.setOnClickListener(onClickNormal);
		m_btnMute.setOnClickListener(onClickMute);
		m_btnVibrate.setOnClickListener(onClickVibrate);
		m_btnModeLock = (ImageButton) findViewById(R.id.btn_modelock);
		m_btnModeLock.setOnClickListener(onClickModeLock);

		init_restoreSettings();
	}

	/**
	 * Blocks the calling thread for Utils.DELAY_STREAM via Utils.sleepMilli.
	 */
	private void delayForChange() {
		Utils.sleepMilli(Utils.DELAY_STREAM);
	}

	/**
	 * For a stored profile, the saved volumes are loaded into the seek bars through
	 * setStreamVolume, which sets progress when the profile is not live. showVolumes then reads
	 * them back from the seek bars. A live profile just shows the device values.
	 */
	public void init_restoreSettings() {
		decideMyType();
		m_settings.readSettings(getApplicationContext(), m_Header, m_Am);
		if (m_isMyType == TYPE_NOTMINE) {
			Utils.LOG("VOL init", m_Header + m_settings.m_modeType
					+ m_settings.m_volumes[0]);
			m_passProgressChange = true;
			for (int streamNo = 0; streamNo < Utils.MAX_STREAMS; streamNo++) {
				setStreamVolume(streamNo, m_settings.m_volumes[streamNo]);
			}
		}
		showVolumes();

		m_passProgressChange = false;

		decideMyType();
	}

	/**
	 * Runs only when this profile has become the live one. It takes the seek bar values as the
	 * profile and applies them and the ringer mode to AudioManager. The observer is off during the
	 * writes so onChange doesn't echo them back.
	 */
	public void event_restoreSettings() {
		decideMyType();
		if (m_isMyType == TYPE_MINE) {
			unregisterVolumeObserver();
			Utils.LOG("VOL event", m_Header + m_settings.m_modeType
					+ m_settings.m_volumes[0]);
			m_passProgressChange = true;

			// AudioManager.STREAM_MUSIC is 3, so outside normal mode rows 0 to 2 are skipped and
			// only rows 3 and up are applied before the mode is set.
			int minstream = 0;
			if (m_settings.m_modeType != AudioManager.RINGER_MODE_NORMAL) {
				minstream = AudioManager.STREAM_MUSIC;
			}

			for (int streamNo = minstream; streamNo < Utils.MAX_STREAMS; streamNo++) {
				m_settings.m_volumes[streamNo] = m_SeekBar[streamNo]
						.getProgress();
				Utils.LOG(
						"VOL event ",
						m_Header
								+ ":"
								+ streamNo
								+ ":"
								+ m_settings.m_volumes[streamNo]);
				m_Am.setStreamVolume(Utils.STREAM_TYPES[streamNo],
						m_settings.m_volumes[streamNo], 0);
				Utils.LOG(
						"VOL event2 ",
						m_Header
								+ ":"
								+ streamNo
								+ ":"
								+ m_Am.getStreamVolume(Utils.STREAM_TYPES[streamNo]));
			}
			// Set after the volumes. The silent or vibrate modes can then take effect without
			// later volume writes to rows 0 to 2.
			m_Am.setRingerMode(m_settings.m_modeType);

			delayForChange();

			// decideMyType below replaces this value before the method returns.
			m_isMyType = TYPE_EVENT;

			m_passProgressChange = false;

			registerVolumeObserver();
			decideMyType();

			showVolumes();
		}
	}

	public void event_getCurrentVolumes() {
		decideMyType();
		if (m_isMyType == TYPE_MINE) {
			showVolumes();
		}
	}

	/**
	 * Copies the seek bar positions into the settings and persists them under m_Header. The mode
	 * lock is cleared in normal mode, matching showRingerStreamLocks, which hides that button
	 * then.
	 */
	public void writeSettings() {
		for (int streamNo = 0; streamNo < Utils.MAX_STREAMS; streamNo++) {
			m_settings.m_volumes[streamNo] = m_SeekBar[streamNo].getProgress();
		}
		if (m_settings.m_modeType == AudioManager.RINGER_MODE_NORMAL) {
			m_settings.m_modeLockState = 0;
		}
		m_settings.writeSettings(getApplicationContext(), m_Header);
	}

	/**
	 * Watches Settings.System, including descendant URIs, and mirrors outside volume changes into
	 * the UI while this profile is live.
	 */
	public class VolumeObserver extends ContentObserver {

		public VolumeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			decideMyType();
			// Changes made while code is updating the UI, or while another profile is live, are
			// ignored.
			if (m_passProgressChange == true || m_isMyType != TYPE_MINE) {
				return;
			}

			for (int streamNo = 0; streamNo < Utils.MAX_STREAMS; streamNo++) {
				m_settings.m_volumes[streamNo] = getStreamVolume(streamNo);
				Utils.LOG("VOL Obser event", m_Header + ":" + streamNo + ":"
						+ m_settings.m_volumes[streamNo]);
			}

			// Suppression keeps the setProgress calls inside showVolumes from being applied back
			// to AudioManager.
			m_passProgressChange = true;
			showVolumes();
			m_passProgressChange = false;
		}

	}

	/**
	 * Called from onResume and after event_restoreSettings. It reuses the existing observer if one
	 * is set, else builds one on a Handler for the current thread.
	 */
	public void registerVolumeObserver() {
		if (m_VolumeObserver == null) {
			m_VolumeObserver = new VolumeObserver(new Handler());
		}
		this.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, m_VolumeObserver);
	}

	public void unregisterVolumeObserver() {
		if (m_VolumeObserver != null) {
			this.getContentResolver().unregisterContentObserver(
					m_VolumeObserver);
			m_VolumeObserver = null;
		}
	}

	@Override
	protected void onResume() {
		Utils.LOG("VOL Activity Resume", m_Header);
		super.onResume();

		registerVolumeObserver();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

	}

	@Override
	protected void onPause() {
		Utils.LOG("VOL Activity Pause", m_Header);
		super.onPause();
		// Pairs with the registration in onResume, so the observer is only active while the
		// activity is in the foreground.
		unregisterVolumeObserver();
	}

	@Override
	public void finish() {
		Utils.LOG("VOL Activity", "Activity finish");
		super.finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Utils.LOG("VOL Activity", "Activity Finalized");
	}

	/**
	 * tf is true for normal mode: the lock buttons of rows 0 to 2 show, and the mode lock is
	 * hidden and its state reset to 0. Otherwise the row locks are made invisible and the mode
	 * lock is shown.
	 */
	public void showRingerStreamLocks(boolean tf) {
		int vis = tf ? View.VISIBLE : View.INVISIBLE;

		int modevis = 0;
		if (tf) {
			modevis = View.INVISIBLE;
			m_settings.m_modeLockState = 0;
		} else {
			modevis = View.VISIBLE;
		}
		m_btnModeLock.setVisibility(modevis);

		for (int i = 0; i < RINGER_STREAMS.length; i++) {
			m_btnLock[i].setVisibility(vis);
		}
	}
	
	/**
	 * Takes the mode from the device or from the stored profile, highlights one of the three mode
	 * icons and records the mode in m_settings.m_modeType. Any other mode value leaves icons and
	 * locks unchanged.
	 */
	public void showRingerMode() {

		int mode = getRingerMode();
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			m_btnNormal.setImageResource(R.drawable.ico_5);
			m_btnMute.setImageResource(R.drawable.ico_13);
			m_btnVibrate.setImageResource(R.drawable.ico_3);
			m_settings.m_modeType = AudioManager.RINGER_MODE_SILENT;
			showRingerStreamLocks(false);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			m_btnNormal.setImageResource(R.drawable.ico_5);
			m_btnMute.setImageResource(R.drawable.ico_4);
			m_btnVibrate.setImageResource(R.drawable.ico_12);
			m_settings.m_modeType = AudioManager.RINGER_MODE_VIBRATE;
			showRingerStreamLocks(false);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			m_btnNormal.setImageResource(R.drawable.ico_14);
			m_btnMute.setImageResource(R.drawable.ico_4);
			m_btnVibrate.setImageResource(R.drawable.ico_3);
			m_settings.m_modeType = AudioManager.RINGER_MODE_NORMAL;
			showRingerStreamLocks(true);
			break;
		default:
			break;
		}
		
		// States other than 0 and 1 leave the mode lock icon as it is.
		if (m_settings.m_modeLockState == 1) {
			showLockButton(m_btnModeLock, true);
		} else if (m_settings.m_modeLockState == 0) {
			showLockButton(m_btnModeLock, false);
		}
	}

	/**
	 * Refreshes the mode buttons and then every row, from the device or the seek bars depending on
	 * m_isMyType. Maximum volumes come from the cache filled by setupStreamUI.
	 */
	public void showVolumes() {
		showRingerMode();

		for (int streamNo = 0; streamNo < Utils.MAX_STREAMS; streamNo++) {
			int maxVolume = getStreamMaxVolume(streamNo);
			int curVolume = getStreamVolume(streamNo);
			showVolume(streamNo, curVolume, maxVolume);
		}
	}

	/**
	 * Updates one row: the text as "cur/max", the seek bar position, the lock icon and the enabled
	 * checkbox. Null checks on text and seek bar guard rows that haven't been bound.
	 */
	public void showVolume(int streamNo, int curVolume, int maxVolume) {
		if (m_VolumeText[streamNo] != null) {
			showVolumeText(m_VolumeText[streamNo], curVolume, maxVolume);
		}
		if (m_SeekBar[streamNo] != null) {
			// Resets the flag to false afterwards, not to its previous value.
			m_passProgressChange = true;
			m_SeekBar[streamNo].setProgress(curVolume);
			m_passProgressChange = false;
		}
		if (m_settings.m_lockState[streamNo] == 1) {
			showLockButton(m_btnLock[streamNo], true);
		} else {
			showLockButton(m_btnLock[streamNo], false);
		}
		showEnabledCB(streamNo);
	}

	/**
	 * A stream that is not enabled (0) also has its lock button disabled; any non-zero value
	 * counts as enabled.
	 */
	public void showEnabledCB(int streamNo) {
		if (m_settings.m_isEnabled[streamNo] == 0) {
			m_cbEnabled[streamNo].setChecked(false);
			m_btnLock[streamNo].setEnabled(false);
		} else {
			m_cbEnabled[streamNo].setChecked(true);
			m_btnLock[streamNo].setEnabled(true);
		}
	}

	@SuppressLint("DefaultLocale")
	private void showVolumeText(TextView tv, int cur, int max) {
		String str = String.format("%d/%d", cur, max);
		tv.setText(str);
	}

	/**
	 * ico_2 marks locked and ico_1 unlocked, for both row locks and the mode lock.
	 */
	void showLockButton(ImageButton btn, boolean tf) {
		if (tf) {
			btn.setImageResource(R.drawable.ico_2);
		} else {
			btn.setImageResource(R.drawable.ico_1);
		}
	}

	/**
	 * Toggles the lock of the row stored in the button's tag between 0 and 1. Other values are
	 * left unchanged.
	 */
	View.OnClickListener onClickLock = new View.OnClickListener() {
		public void onClick(View v) {
			ImageButton btn = (ImageButton) v;
			int streamNo = ((Integer) v.getTag()).intValue();
			int state = m_settings.m_lockState[streamNo];
			if (state == 1) {
				state = 0;
				showLockButton(btn, false);
				m_settings.m_lockState[streamNo] = state;
			} else if (state == 0) {
				state = 1;
				showLockButton(btn, true);
				m_settings.m_lockState[streamNo] = state;
			}
		}
	};

	/**
	 * Stores 1 or 0 for the tagged row and keeps its lock button's enabled state in step with the
	 * checkbox.
	 */
	CompoundButton.OnCheckedChangeListener onChangeEnabled = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!m_passProgressChange) {
				int streamNo = (Integer) buttonView.getTag();
				m_settings.m_isEnabled[streamNo] = isChecked ? 1 : 0;
				if (m_settings.m_isEnabled[streamNo] == 0) {
					m_cbEnabled[streamNo].setChecked(false);
					m_btnLock[streamNo].setEnabled(false);
				} else {
					m_cbEnabled[streamNo].setChecked(true);
					m_btnLock[streamNo].setEnabled(true);
				}
			}
		}
	};

	/**
	 * A stored profile gets its saved ringer-row backups back. A row with no backup is set to half
	 * its maximum, rounded down by integer division (maximum 7 gives 3). A live profile only
	 * changes the device mode.
	 */
	View.OnClickListener onClickNormal = new View.OnClickListener() {
		public void onClick(View v) {
			setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			showRingerMode();
			if (m_isMyType == TYPE_MINE)
				return;
			m_settings.restoreVolBackups(getApplicationContext(), m_Header);
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++) {
				if (m_settings.m_volBackups[streamNo] != Utils.NO_VOLBACKUP) {
					setStreamVolume(streamNo, m_settings.m_volBackups[streamNo]);
				} else {
					setStreamVolume(streamNo,
							getStreamMaxVolume(streamNo) / 2);
				}
			}
		}
	};
	/**
	 * For a stored profile, rows 0 to Utils.MAX_RINGERSTREAMNO are saved as backups and persisted
	 * before being zeroed. onClickNormal can then restore them.
	 */
	View.OnClickListener onClickMute = new View.OnClickListener() {
		public void onClick(View v) {
			decideMyType();
			setRingerMode(AudioManager.RINGER_MODE_SILENT);
			showRingerMode();
			if (m_isMyType == TYPE_MINE)
				return;
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++) {
				m_settings.m_volBackups[streamNo] = getStreamVolume(streamNo);
			}
			m_settings.saveVolBackups(getApplicationContext(), m_Header);
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++) {
				setStreamVolume(streamNo, 0);
			}
		}
	};

	/**
	 * Same backup-then-zero sequence as mute, but stores vibrate as the mode.
	 */
	View.OnClickListener onClickVibrate = new View.OnClickListener() {
		public void onClick(View v) {
			decideMyType();
			setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			showRingerMode();
			if (m_isMyType == TYPE_MINE)
				return;
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++) {
				m_settings.m_volBackups[streamNo] = getStreamVolume(streamNo);
			}
			m_settings.saveVolBackups(getApplicationContext(), m_Header);
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++) {
				setStreamVolume(streamNo, 0);
			}
		}
	};
	/**
	 * Toggles the ringer mode lock between 0 and 1; it is only visible outside normal mode.
	 */
	View.OnClickListener onClickModeLock = new View.OnClickListener() {
		public void onClick(View v) {
			ImageButton btn = (ImageButton) v;
			int state = m_settings.m_modeLockState;
			if (state == 1) {
				state = 0;
				showLockButton(btn, false);
				m_settings.m_modeLockState = state;
			} else if (state == 0) {
				state = 1;
				showLockButton(btn, true);
				m_settings.m_modeLockState = state;
			}

		}
	};

	/**
	 * Binds one row layout to its index: title, volume text, seek bar, lock and checkbox. Each
	 * view is tagged with the index so the shared listeners can find the row.
	 */
	private void setupStreamUI(int streamNo, int rsrc) {
		LinearLayout ll = (LinearLayout) findViewById(rsrc);
		TextView tv = (TextView) ll.findViewById(R.id.stream_title);
		tv.setText(Utils.STREAM_TITLEID[streamNo]);

		// Cached here, so getStreamMaxVolume is only valid after this row has been set up.
		int maxVolume = m_Am.getStreamMaxVolume(Utils.STREAM_TYPES[streamNo]);
		m_settings.m_maxVolumes[streamNo] = maxVolume;

		m_VolumeText[streamNo] = (TextView) ll
				.findViewById(R.id.stream_volume);

		m_SeekBar[streamNo] = (SeekBar) ll.findViewById(R.id.seekBar1);
		m_SeekBar[streamNo].setMax(maxVolume);
		m_SeekBar[streamNo].setOnSeekBarChangeListener(this);
		m_SeekBar[streamNo].setTag(Integer.valueOf(streamNo));

		m_btnLock[streamNo] = (ImageButton) ll.findViewById(R.id.btn_lock);
		m_btnLock[streamNo].setTag(Integer.valueOf(streamNo));
		m_btnLock[streamNo].setOnClickListener(onClickLock);

		m_cbEnabled[streamNo] = (CheckBox) ll.findViewById(R.id.cb_apply);
		m_cbEnabled[streamNo].setTag(Integer.valueOf(streamNo));
		m_cbEnabled[streamNo].setOnCheckedChangeListener(onChangeEnabled);
	}

	/**
	 * A live profile changes the device mode, while a stored profile only changes
	 * m_settings.m_modeType.
	 */
	void setRingerMode(int mode) {
		if (m_isMyType == TYPE_MINE) {
			m_Am.setRingerMode(mode);
		} else {
			m_settings.m_modeType = mode;
		}
	}

	int getRingerMode() {
		int ret;
		if (m_isMyType == TYPE_MINE) {
			ret = m_Am.getRingerMode();
		} else {
			ret = m_settings.m_modeType;
		}
		return ret;
	}

	int getStreamMaxVolume(int streamNo) {
		int vol = m_settings.m_maxVolumes[streamNo];
		return vol;
	}

	/**
	 * For a live profile the volume goes to the device with FLAG_PLAY_SOUND. For a stored profile
	 * it moves the seek bar, which calls onProgressChanged.
	 */
	void setStreamVolume(int streamNo, int vol) {
		if (m_isMyType == TYPE_MINE) {
			m_Am.setStreamVolume(Utils.STREAM_TYPES[streamNo], vol,
					AudioManager.FLAG_PLAY_SOUND);
		} else {
			m_SeekBar[streamNo].setProgress(vol);
		}
	}

	/**
	 * Mirrors setStreamVolume: the device volume when live, otherwise the seek bar position.
	 */
	int getStreamVolume(int streamNo) {
		int vol;
		if (m_isMyType == TYPE_MINE) {
			vol = m_Am.getStreamVolume(Utils.STREAM_TYPES[streamNo]);
		} else {
			vol = m_SeekBar[streamNo].getProgress();
		}
		return vol;
	}

	/**
	 * Handles both user drags and code-driven progress changes. When suppressed, only the row
	 * display is refreshed.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int streamNo = (Integer) seekBar.getTag();
		int maxVolume = getStreamMaxVolume(streamNo);
		int curVolume = progress;

		if (!m_passProgressChange) {
			// streams 1 and 2 stay at zero unless the ringer mode is normal
			if (m_settings.m_modeType != AudioManager.RINGER_MODE_NORMAL) {
				// The check runs against m_settings.m_modeType for live and stored profiles alike.
				// showVolume moves the bar back to 0 and the method returns early, so nothing is
				// written.
				if (streamNo > 0 && streamNo <= Utils.MAX_RINGERSTREAMNO) {
					curVolume = 0;
					showVolume(streamNo, curVolume, maxVolume);
					return;
				}
			}
			// A stored profile only keeps the new value in its seek bar, to be read later by
			// writeSettings or event_restoreSettings.
			if (m_isMyType == TYPE_MINE) {
				m_Am.setStreamVolume(Utils.STREAM_TYPES[streamNo], curVolume,
						AudioManager.FLAG_PLAY_SOUND);
			}

			// stream 0 drives the stored ringer mode
			if (streamNo == 0 && m_isMyType == TYPE_NOTMINE) {
				// In normal mode, dragging row 0 to 0 switches the stored mode to vibrate and
				// zeroes rows 1 and 2. In any other mode, raising row 0 above 0 switches back to
				// normal.
				if (m_settings.m_modeType == AudioManager.RINGER_MODE_NORMAL) {
					if (curVolume == 0) {
						setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						int max = getStreamMaxVolume(1);
						showVolume(1, 0, max);
						max = getStreamMaxVolume(2);
						showVolume(2, 0, max);
						showRingerMode();
					}
				} else {
					if (curVolume > 0) {
						setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						showRingerMode();
					}
				}
			}
		}
		// Updates this row's text, lock and checkbox. The bar already holds curVolume, so
		// setProgress sees no change.
		showVolume(streamNo, curVolume, maxVolume);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
