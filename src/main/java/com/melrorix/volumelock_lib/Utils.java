/*
 * Shared constants and small helpers for the volume lock code: preference keys, the stream table
 * that every per-stream array is indexed by, run-type and phone-state codes, and timing values.
 * decideUIType combines the headset check and the power check into one state code. LOG writes
 * output only after init has found the app debuggable.
 */
package com.melrorix.volumelock_lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.util.Log;

public class Utils 
{
	public static final String KEY_HIDENOTIFICATION = "VL_HIDENOTI";
	public static final String KEY_SHOWTOASTMESSAGE = "VL_SSHOWTOAST";
	public static final String KEY_EXITED = "VL_EXITED";
	public static final String PREFS = "VOLOCKPREFS";
	public static final int NOTIFICATION_ID = 9898;
	
	public static final int MAX_STREAMS =6;
	public static final int MAX_RINGERSTREAMNO =2;
	public static final int MAX_UITYPES =3;
	public static final int NO_VOLBACKUP=-1;
	
	public static boolean m_isDebuggable = false;
	/**
	 * Other code depends on this index order. Ring, notification and system sit at indexes 0 to 2,
	 * MAX_RINGERSTREAMNO equals 2, and SettingsContentObserver starts at 3 outside normal ringer
	 * mode. STREAM_TITLEID follows the same order.
	 */
	public static final int STREAM_TYPES[] = {
		AudioManager.STREAM_RING,
		AudioManager.STREAM_NOTIFICATION,
		AudioManager.STREAM_SYSTEM,
		AudioManager.STREAM_MUSIC,
		AudioManager.STREAM_ALARM,
		AudioManager.STREAM_VOICE_CALL
		};
	

	public static void init(Context c)
	{
		// Until this runs, m_isDebuggable is false, so LOG prints nothing.
		m_isDebuggable =  (0 != (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ));
	}

	public static final int STREAM_TITLEID[] = {
		R.string.stream_ringtone,
		R.string.stream_notification,
		R.string.stream_system,
		R.string.stream_media,
		R.string.stream_alarm,
		R.string.stream_in_call
		};
		
	public static final int RUNTYPE_RUN = 0;
	public static final int RUNTYPE_SHUTDOWN = 2;
	public static final int RUNTYPE_PAUSE = 3;
	public static final int RUNTYPE_RESUME = 4;
	
	public static final String PREF_MODELOCK = "MODLOCK";
	public static final String PREF_PHONEMODE = "PMODE";
	
	public static final String UITYPE_SPEAKER = "SPK";
	public static final String UITYPE_HEADPHONE = "HDP";
	public static final String UITYPE_CHARGING = "CHR";
	public static final String UITYPE_SETTINGS = "SET";
	
	public static final int SERVICE_PAUSE_CALL_INT = 10000;
	public static final int SERVICE_PAUSE_INT = 20000;
	public static final int DELAY_DETECT_STATE = 50;
	public static final int DELAY_STREAM = 200;
	
	
	public static boolean isPowerConnected(Context context) 
	{
	    // Get the battery charging state.
	    Intent batIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    // registerReceiver with a null receiver only returns the current sticky battery intent.
	    // The value -1 is used when the plug extra is missing.
	    int pluginState = batIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	
	    // Only AC and USB count, so any other plug value, such as wireless, gives false.
	    boolean isPlugged = pluginState == BatteryManager.BATTERY_PLUGGED_AC || pluginState == BatteryManager.BATTERY_PLUGGED_USB;
	    return isPlugged;
	}
	
	public static void sleepMilli(long aTimeInterval)
	{
		try {
			Thread.sleep(aTimeInterval);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static String decideUIType(Context context,AudioManager am)
	{
		String UIState =Utils.UITYPE_SPEAKER;
		
		sleepMilli(DELAY_DETECT_STATE);
		
		boolean CHRstate = Utils.isPowerConnected(context);
		boolean HDPstate = am.isWiredHeadsetOn();
		
		// A headset takes priority over power. A headset plugged in while charging gives HDP,
		// charging alone gives CHR, and neither leaves SPK.
		if( HDPstate )
		{
			UIState = Utils.UITYPE_HEADPHONE;
		}
		else if( CHRstate && !HDPstate)
		{
			UIState = Utils.UITYPE_CHARGING;
		}
		return UIState;
	}
	
	public static void LOG(String tag,String str)
	{
		// Every message is logged at error level.
		if(m_isDebuggable)
			Log.e(tag,str);
	}
	
}
