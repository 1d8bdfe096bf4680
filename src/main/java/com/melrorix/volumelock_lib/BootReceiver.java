/*
 * On every broadcast it receives, logs a start line and calls VolumeControls.volService_Start with
 * RUNTYPE_RUN, passing on the receiving context.
 */
package com.melrorix.volumelock_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver 
{	
	  @Override
	  public void onReceive(Context context, Intent arg1) 
	  {	      	 
		   Utils.LOG("Autostart", "**********Volume Lock ContRol started************");
		   VolumeControls.volService_Start(context, Utils.RUNTYPE_RUN);
	  }
}
