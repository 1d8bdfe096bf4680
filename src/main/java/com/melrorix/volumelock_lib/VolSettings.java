/*
 * Holds one profile's volume-lock settings, loaded from and stored to shared preferences under
 * keys prefixed by a caller-supplied header, so several profiles share one file. The per-stream
 * arrays are indexed by position in Utils.STREAM_TYPES, and the first MAX_RINGERSTREAMNO + 1
 * streams also keep a backup volume guarded by a BACKUPVALID flag. readSettings fills the fields,
 * using live AudioManager values for streams with no saved volume, and then restores the backups;
 * writeSettings stores the fields and then writes the backups only if none are stored yet.
 */
package com.melrorix.volumelock_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class VolSettings 
{
	/**
	 * Read from a key with no header prefix, so it is shared by all profiles, and writeSettings
	 * does not store it.
	 */
	boolean m_showToastMessage = false;
	
	int[] m_lockState;
	int m_modeLockState;
	int m_modeType;
	
	int[] m_volumes;
	int[] m_maxVolumes;
	
	/**
	 * Only three entries; the loops over it run up to MAX_RINGERSTREAMNO, so that constant must be
	 * at most 2.
	 */
	int[] m_volBackups;
	
	/**
	 * Per-stream flag stored as an int; readSettings defaults it to 1.
	 */
	int[] m_isEnabled;	
	
	VolSettings()
	{
		m_lockState = new int[Utils.MAX_STREAMS];
		m_volumes   = new int[Utils.MAX_STREAMS];
		m_maxVolumes = new int[Utils.MAX_STREAMS];
		
		m_volBackups = new int[3];
		m_isEnabled = new int[Utils.MAX_STREAMS];
		
		for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++)
		{
			m_volBackups[streamNo]    = Utils.NO_VOLBACKUP;
		}
	}
	
	public void readSettings(Context context, String header, AudioManager am)
	{
		SharedPreferences prefs = context.getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);		   
		
		String strkey = header + Utils.PREF_MODELOCK;
		int tempi = prefs.getInt(strkey, 0);	
		
		m_modeLockState = tempi;
		
		strkey = header + Utils.PREF_PHONEMODE;
		tempi  = prefs.getInt(strkey,  AudioManager.RINGER_MODE_NORMAL);	
		
		// only the three ringer modes are valid; anything else falls back to normal
		if (tempi != AudioManager.RINGER_MODE_NORMAL && tempi != AudioManager.RINGER_MODE_SILENT && tempi != AudioManager.RINGER_MODE_VIBRATE) 
			m_modeType = AudioManager.RINGER_MODE_NORMAL;
		else
			m_modeType = tempi;
		
		Utils.LOG("SETTING", "read " + header + "key:" + strkey + ":mode:" + tempi);

		for (int streamNo = 0; streamNo < Utils.MAX_STREAMS; streamNo++)
		{				
			// Key layout example: with header "A" and stream type s, the lock key is "A"+s, the
			// volume key "VA"+s and the enabled key "EVA"+s.
			strkey = header + Utils.STREAM_TYPES[streamNo];				
			m_lockState[streamNo]    =  prefs.getInt(strkey, 0);

			strkey = "V" + strkey;
			
			// -1 marks a volume that was never saved, and the stream's current live volume is used
			// instead.
			tempi = prefs.getInt(strkey, -1);
			
			if (tempi == -1)
				tempi = am.getStreamVolume(Utils.STREAM_TYPES[streamNo]);
			
			m_volumes[streamNo] = tempi;
			// Always taken from the device, never from preferences.
			m_maxVolumes[streamNo] = am.getStreamMaxVolume(Utils.STREAM_TYPES[streamNo]);
			
			tempi    			=  prefs.getInt("E"+strkey,  1);	//defaults to on
			m_isEnabled[streamNo] = tempi;
		}
		
		m_showToastMessage = prefs.getBoolean(Utils.KEY_SHOWTOASTMESSAGE, false);
		
		// Runs last, so the backups follow the same header as the fields just read.
		restoreVolBackups(context, header);
	}
	
	public void writeSettings(Context context, String header)
	{
		SharedPreferences prefs = context.getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);		   
		SharedPreferences.Editor ed = prefs.edit();
		
		String strkey = header + Utils.PREF_MODELOCK;
		ed.putInt(strkey, m_modeLockState);	
		
		strkey = header + Utils.PREF_PHONEMODE;
		ed.putInt(strkey, m_modeType);	
		Utils.LOG("SETTING", "write " + header + "key:" + strkey + ":mode:" + m_modeType);

		
		for (int streamNo = 0; streamNo < Utils.MAX_STREAMS; streamNo++)
		{			
			strkey = header + Utils.STREAM_TYPES[streamNo];				
			ed.putInt(strkey,  m_lockState[streamNo]);
			
			strkey = "V" + strkey;			
			ed.putInt(strkey,  m_volumes[streamNo]);		
			
			ed.putInt("E" + strkey,  m_isEnabled[streamNo]);
		}	
		
		// commit writes synchronously before the backups are handled.
		ed.commit();	
		
		saveVolBackups(context, header);
	}
	
	public void saveVolBackups(Context context, String header)
	{
		SharedPreferences prefs = context.getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);		   	
		
        String strkey = header + "BACKUPVALID";
		int isValid = prefs.getInt(strkey, 0);
		
		// Backups are written only once: while BACKUPVALID is above zero, later calls leave the
		// stored values unchanged.
		if (isValid <= 0)
		{					
			SharedPreferences.Editor ed = prefs.edit();
			
			ed.putInt(strkey, 1);		
			
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++)
			{
				strkey = header + "BACKUP" + Utils.STREAM_TYPES[streamNo];
				ed.putInt(strkey, m_volBackups[streamNo]);		
			}
			
			ed.commit();		
		}
	}

	public void restoreVolBackups(Context context, String header)
	{
		SharedPreferences prefs = context.getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);		   	
        
        String strkey = header + "BACKUPVALID";
		int isValid = prefs.getInt(strkey, 0);
		
		// With no valid backup stored, every entry is reset to NO_VOLBACKUP rather than left from
		// a previous profile.
		if (isValid <= 0)
		{
			for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++)
			{
				m_volBackups[streamNo] = Utils.NO_VOLBACKUP;
			}
			return;
		}
		
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(strkey, 1);	
		ed.commit();
	
		for (int streamNo = 0; streamNo <= Utils.MAX_RINGERSTREAMNO; streamNo++)
		{
			// Backup keys take the form header + "BACKUP" + stream type, for example "ABACKUP"+s.
			strkey = header + "BACKUP" + Utils.STREAM_TYPES[streamNo];
			m_volBackups[streamNo] = prefs.getInt(strkey, Utils.NO_VOLBACKUP);		
		}	
	}

}
