/*
 * Keeps audio volumes and the ringer mode at stored values for whichever phone state is current.
 * The constructor loads one VolSettings per state (speaker, headphone, charging).
 * changedPhoneState selects the entry matching a state code, writes its volumes and ringer mode,
 * and may show a toast. onChange then resets any locked stream or locked ringer mode that has
 * drifted from the selected entry. The two paths share m_curSettings, which stays null until
 * changedPhoneState first finds a match.
 */
package com.melrorix.volumelock_lib;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.Toast;

public class SettingsContentObserver extends ContentObserver {

    
    AudioManager m_Am;
    Context m_context;
    
    /**
     * The order here matches the indexes of m_settings, and the array must hold MAX_UITYPES
     * entries. UITYPE_SETTINGS is not in it, so that code never matches.
     */
    String [] m_UITypes = {Utils.UITYPE_SPEAKER,Utils.UITYPE_HEADPHONE,Utils.UITYPE_CHARGING};
    VolSettings [] m_settings;
    VolSettings m_curSettings = null;
    
   
    public SettingsContentObserver(Context c,Handler handler) {
        super(handler);
        m_context = c;
        m_Am = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);
	    readSettings();
   }

    
    public void readSettings()
	{
		m_settings = new VolSettings[Utils.MAX_UITYPES];
		
		for(int i=0;i<Utils.MAX_UITYPES;i++)
		{
			m_settings[i] =  new VolSettings();
			
			m_settings[i].readSettings(m_context,m_UITypes[i], m_Am);
		}
	}
    
    /**
     * getIdentifier returns 0 when no string resource has this name, and in that case the name
     * itself is returned as the text.
     */
    private String getStringResourceByName(Context context,String aString) {
    	  String packageName = context.getPackageName();
    	  int resId = context.getResources().getIdentifier( aString, "string", packageName);
    	  if(resId!=0)
    		  return context.getString(resId);
    	  else
    	  	return aString;
    }
    public void changedPhoneState(String uitype) 
    {
    	Utils.LOG("OBSER", "changedPhoneState :"+uitype);
    	for(int i=0;i<Utils.MAX_UITYPES;i++)
		{
    		// When nothing matches, m_curSettings keeps the entry that was selected before.
    		if(uitype.equals(m_UITypes[i]))
    		{
    			m_curSettings = m_settings[i];
    			Utils.LOG("state set", "UITYPES:"+i+":mode:"+m_curSettings.m_modeType);
    			break;
    		}
    	}
    	
    	applySettings();
    	
    	if(m_curSettings.m_showToastMessage)
    	{
    		Toast t = Toast.makeText(m_context, "", Toast.LENGTH_SHORT);
    		// Charging maps to tab3_name, headphone to tab2_name, and any other code to tab1_name.
    		String strState;
    		if (uitype.equals(Utils.UITYPE_CHARGING))
    		{
    			strState = m_context.getResources().getString(R.string.tab3_name);
    		}
    		else if (uitype.equals(Utils.UITYPE_HEADPHONE))
    		{
    			strState = m_context.getResources().getString(R.string.tab2_name);
    		}
    		else
    		{	
    			strState = m_context.getResources().getString(R.string.tab1_name);
    		}
    		
    		String strFormat = m_context.getResources().getString(R.string.toast_format1);
    		String strAppName = m_context.getResources().getString(R.string.app_name);
    		
    		String msg = String.format(strFormat, strAppName, strState);
    		
    		t.setText(msg);
    		t.show();
    		
    	}
    }
    
    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    private void applySettings()
	 {
		// Outside RINGER_MODE_NORMAL the loop starts at index 3, which skips ring, notification
		// and system in STREAM_TYPES. In vibrate mode, for example, only music, alarm and voice
		// call (indexes 3 to 5) are written.
		int minstream = 0;
		if(m_curSettings.m_modeType != AudioManager.RINGER_MODE_NORMAL)
    		   minstream = 3;
		
		for(int streamNo=minstream;streamNo<Utils.MAX_STREAMS;streamNo++)
		 {
			 int curVal = m_Am.getStreamVolume(Utils.STREAM_TYPES[streamNo]);
			 
			 Utils.LOG("vol Applied", "+"+streamNo+"+++from:"+curVal+":to:"+m_curSettings.m_volumes[streamNo]);
				   
			 if(m_curSettings.m_isEnabled[streamNo] > 0)
			     m_Am.setStreamVolume(Utils.STREAM_TYPES[streamNo], m_curSettings.m_volumes[streamNo], 0);
		 }
		 
		 
		 // The ringer mode is set after the volume writes, so the stored mode is the one left in
		 // place once they finish.
		 m_Am.setRingerMode(m_curSettings.m_modeType);
	}
    @Override
    public void onChange(boolean selfChange) 
    {
         super.onChange(selfChange);
         Utils.LOG("service", "onChange");
         
         int minstream=0;
         if(m_curSettings!=null)
         {
        	   Utils.LOG("service", "onChange2");
        	   
        	   if(m_curSettings.m_modeType != AudioManager.RINGER_MODE_NORMAL)
        		   minstream = 3;
        		   
        	   for(int streamNo=minstream;streamNo<Utils.MAX_STREAMS;streamNo++)
	   		   {
	   				
	   			   if(m_curSettings.m_lockState[streamNo] == 1 )
	   			   {
	   				 if(m_curSettings.m_isEnabled[streamNo] > 0)
	 			     {
	   					 int curVal = m_Am.getStreamVolume(Utils.STREAM_TYPES[streamNo]);
			   			   // A volume is written back only when it differs, so a notification
			   			   // caused by this write finds the values equal and changes nothing more.
			   			   if(curVal != m_curSettings.m_volumes[streamNo])
			   			   {
			   				Utils.LOG("vol locked", "?"+streamNo+"++++from:"+curVal+":to:"+m_curSettings.m_volumes[streamNo]);
			   				m_Am.setStreamVolume(Utils.STREAM_TYPES[streamNo],m_curSettings.m_volumes[streamNo], 0); 
			   			   }
	 			     }
	   			   }
	   		   }
        	   
        	   if(m_curSettings.m_modeLockState == 1)
        	   {
        		   int curMode = m_Am.getRingerMode();
        		   if(curMode != m_curSettings.m_modeType)
        		   {
        			   Utils.LOG("mode locked", "to:"+m_curSettings.m_modeType);
        			   
        			   
        			   m_Am.setRingerMode(m_curSettings.m_modeType);	    				  
        			   // Blocks the calling thread for DELAY_STREAM, which is 200 ms, after a mode
        			   // reset.
        			   Utils.sleepMilli(Utils.DELAY_STREAM);
				    	
        		   }
        	   }
         }
         
         
    }
    
}
