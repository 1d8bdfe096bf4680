/*
 * Runs as a started Android service that keeps a content observer on system settings, plus one
 * broadcast receiver for headset plug and power connect and disconnect, steered by the integer
 * "RUN" extra of each start intent. onStartCommand maps that command, which is forced to shutdown
 * while the shared exit flag is set, to registering the observer, foreground notification and
 * receiver, to a timed pause that resumes by itself, to resume, or to shutdown. The static
 * observer flag and the receiver null check keep registrations from being doubled. Unless shutdown
 * has cleared m_reschedule, onDestroy sets an alarm that starts the service again two seconds
 * later.
 */
package com.melrorix.volumelock_lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class VolService extends Service 
{
	/**
	 * Static, so it is shared by every instance in the process; registerObserver and
	 * unregisterObserver test it so that repeated calls register or unregister only once.
	 */
	public static boolean m_isObserverSet = false;
	/**
	 * True from the first doPause until doResume, so a second pause does not unregister again.
	 */
	public static boolean m_isPaused = false;
	
	SettingsContentObserver m_VolObserver = null;
	BootReceiver m_bootReceiver = null;
	
	/**
	 * Only the shutdown command clears this; while it is true, onDestroy schedules a restart.
	 */
	public boolean m_reschedule = true;

	
	phoneStateReceiver m_headsetReceiver = null;
	
	/**
	 * State chosen by Utils.decideUIType from the current audio state and handed to the observer.
	 */
	public String m_UIState;	

	@Override
	public IBinder onBind(Intent arg0) 
	{			
		return null;
	}
	
	public void onCreate()
	{		
		super.onCreate();
		
		Utils.init(getApplicationContext());
		        
        m_VolObserver = null;
        m_reschedule  = true;
        
        m_isPaused  = false;
        
        // The observer exists from here on but is only registered by the RUN or RESUME command.
        m_VolObserver = new SettingsContentObserver(getApplicationContext(), new Handler());
        
		// Reset because the flag is static and this new instance has no registration of its own
		// yet.
		m_isObserverSet = false;
		
		Utils.LOG("VOLSER", "Service Created");
	}
	
	/**
	 * Static handler that the pause timer posts its resume work to, so that work runs on this
	 * handler's thread and not on the Timer thread.
	 */
	static private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}

	};

	
	 /**
	  * Setting the alarm again with an equal PendingIntent replaces the earlier alarm, and
	  * RTC_WAKEUP lets it fire while the device sleeps.
	  */
	 public void runService() { 
         
	    // schedule a restart of this service in two seconds
	    	Intent myIntent = new Intent(this, VolService.class);
		  
		    PendingIntent pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
		    
		    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		    
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

		    // With the current time at T milliseconds, the alarm is set for T + 2000.
		    calendar.add(Calendar.SECOND, 2);
		    
		    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	    }

	  @Override
	  public void onDestroy() 
	  {
		  Utils.LOG("VOLSER", "Service Destroyed");
		  
		  // The pause timer, the observer and the receiver belong to this instance, so they end
		  // with it; a restarted instance registers its own.
		  if (m_timer != null)
			  m_timer.cancel();
		  unregisterObserver();
		  unRegisterStateReceiver();
		  
		  // The shutdown command clears m_reschedule before stopSelf, so an explicit exit does not
		  // come back.
		  if (m_reschedule)
			  runService();
		  
	    super.onDestroy();
	    
	  }
	  
		@Override
		protected void finalize() throws Throwable 
		{
			super.finalize();
			Utils.LOG("VOLSER", "Service Finalized");
		}

		@Override
		public void onRebind(Intent intent) 
		{
			super.onRebind(intent);
			Utils.LOG("VOLSER", "Service onRebind");
		}

		@Override
		public boolean onUnbind(Intent intent) 
		{
			Utils.LOG("VOLSER", "Service onUnbind");
			return super.onUnbind(intent);
		}

		@Override
		public void unbindService(ServiceConnection conn) 
		{
			super.unbindService(conn);
			Utils.LOG("VOLSER", "Service unbindService");
		}

		@Override
		public void unregisterReceiver(BroadcastReceiver receiver) 
		{
			super.unregisterReceiver(receiver);
			Utils.LOG("VOLSER", "Service unregisterReceiver");
		}

		@Override
		public void onLowMemory() 
		{
			super.onLowMemory();
			Utils.LOG("VOLSER", "Service lowmem");
		}

	  
	   @Override
	 public int onStartCommand(Intent intent, int flags, int startid) 
	  {
	       // START_STICKY unless the service is shutting down
		    int retcode = Service.START_STICKY;

			Utils.LOG("VOLSER", "Service onstartcommand");
			
			super.onStartCommand(intent, flags, startid);

			// After a START_STICKY restart the system may pass a null intent, which is treated as
			// command 0.
			int cmd = (intent != null) ? intent.getIntExtra("RUN", 0) : 0;		

			// MODE_MULTI_PROCESS re-reads the preference file, so an exit flag written by another
			// process is seen, and it overrides whatever command arrived, including the restart
			// alarm.
			boolean isExitFlagged = getApplicationContext().getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS).getBoolean(Utils.KEY_EXITED, false);
			
			if (isExitFlagged)
				cmd = Utils.RUNTYPE_SHUTDOWN;
			
			switch(cmd)
			{
				case Utils.RUNTYPE_RUN:
					Utils.LOG("VOLCOMMAND", "RUN");
					
					// If the observer is already registered, RUN does nothing, so repeated RUN
					// commands add no second notification or receiver.
					if (!m_isObserverSet)
					{
						registerObserver();
						registerNoti();
						registerStateReceiver();
					
						m_VolObserver.readSettings();
						this.changePhoneState(getApplicationContext());
					}
					
					break;
					
				case Utils.RUNTYPE_SHUTDOWN:
					Utils.LOG("VOLCOMMAND", "SHUTDOWN");
					m_reschedule = false;
					unregisterObserver();
					unRegisterStateReceiver();
					stopSelf();
					
					// NOT_STICKY keeps the system from recreating the service after stopSelf.
					retcode = Service.START_NOT_STICKY;
					break;
					
				case Utils.RUNTYPE_PAUSE:
					Utils.LOG("VOLCOMMAND", "PAUSE");
					// Pausing keeps the foreground notification in place.
					doPause();
					break;
					
				case Utils.RUNTYPE_RESUME:
					Utils.LOG("VOLCOMMAND", "RESUME");
					doResume();
					// Each register call is guarded, so calling these after an earlier
					// registration does no harm.
					registerObserver();
					registerNoti();
					registerStateReceiver();
					break;
			}
					
	        return retcode;
	        
	    }
	
	/**
	 * When the hide-notification preference is set, this removes the foreground notification;
	 * otherwise it starts foreground with a notification that opens VolumeControls when tapped.
	 */
	public void registerNoti()
	{
		boolean bRet = getApplicationContext().getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS).getBoolean(Utils.KEY_HIDENOTIFICATION, false);
		        	   
        if (bRet) 
        {
        	Utils.LOG("VOLSER", "unregister NOTI");
        	stopForeground(true);
        } 
        
        else 
        {
        	Notification notification = new Notification(R.drawable.noti_icon, getText(R.string.app_name),
                    System.currentTimeMillis());
            Intent notificationIntent = new Intent(this, VolumeControls.class);
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.working),
                    notificationPendingIntent);
            notification.flags = Notification.FLAG_NO_CLEAR			//won't be cleared by 'clear' button
		                        | Notification.FLAG_ONGOING_EVENT   //top listing area in noti panel
		                        | Notification.FLAG_FOREGROUND_SERVICE;
            
            startForeground(Utils.NOTIFICATION_ID, notification);
            Utils.LOG("VOLSER", "register NOTI");
        }	   		              	   	
	}
	
	  private void changePhoneState(Context context) 
	  {
		  AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);	    	
		  m_UIState = Utils.decideUIType(context, am);
		  m_VolObserver.changedPhoneState(m_UIState);
	  }
	
	/**
	 * One receiver instance is registered for three actions; unregisterReceiver then removes all
	 * three filters in one call.
	 */
	private void registerStateReceiver() 
	{
		if (m_headsetReceiver == null)
		{
			IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			m_headsetReceiver = new phoneStateReceiver();
			
			this.registerReceiver(m_headsetReceiver, receiverFilter);
	        
	        IntentFilter ifilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
	        this.registerReceiver(m_headsetReceiver, ifilter);
	        
	        ifilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
	        this.registerReceiver(m_headsetReceiver, ifilter);
	        
	        // Sets the state at once instead of waiting for the next broadcast.
	        changePhoneState(getApplicationContext());
		}
	}

	  
	private void unRegisterStateReceiver() 
	{
		if (m_headsetReceiver != null)
		{
			unregisterReceiver(m_headsetReceiver);
			m_headsetReceiver = null;
		}
	}

	/**
	 * The intent is not inspected: any of the three broadcasts only makes the service recompute
	 * the phone state.
	 */
	class phoneStateReceiver extends BroadcastReceiver	   	
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{				
			changePhoneState(context);
		}
	}

	/**
	 * Pending auto-resume task, set by doPause and cleared by doResume.
	 */
	TimerTask onPauseTimer;
	private Timer m_timer = null;
	
	/**
	 * Cancels any pending auto-resume, re-reads the settings and clears the pause flag; callers
	 * register the observer and receiver again themselves.
	 */
	void doResume()
	{
		Utils.LOG("VOLSER", "do Resume from Pause");
		
	     if (m_timer != null)
	     {
	          m_timer.cancel();
	          m_timer.purge();
	          m_timer = null;
	     }
	     if (onPauseTimer != null)
	     {
	    	 onPauseTimer.cancel();
	    	 onPauseTimer = null;
	     }

	     m_VolObserver.readSettings();
	     m_isPaused = false;	   
	}

	
	/**
	 * A new pause cancels the running timer, so the pause always lasts SERVICE_PAUSE_INT from the
	 * latest command: with pauses at 0 and at X, resume happens at X + SERVICE_PAUSE_INT.
	 */
	void doPause()
	{
		  if(m_timer != null)
		  {
		       m_timer.cancel();
		       m_timer.purge();
		       m_timer = null;
		       
		       // onPauseTimer is assigned together with m_timer and cleared with it, so it is set
		       // whenever m_timer is.
		       onPauseTimer.cancel();
		       onPauseTimer = null;
		  }	
		     
	     
	      onPauseTimer = new TimerTask(){
	    	  
			  // Re-registers the observer and receiver but not the notification, which pausing
			  // never removes.
			  final private Runnable runnable = new Runnable(){
				  public void run(){    
					  	doResume();
					  	registerObserver();
					  	registerStateReceiver();
					  	
						Utils.LOG("VOLSER", "AutoResume from Pause 2");
			      } 
			  };
			     
			  @Override
			  public void run(){    
			       // run on the handler's thread
			       handler.post(runnable);
			  }
			     
	    };
	    
	   Utils.LOG("VOLSER", "Pause command set");	     
	 		
       // Each pause makes a fresh Timer with its own thread, which runs the task once after the
       // delay.
       m_timer = new Timer();
		// Timer  task scheduled
       m_timer.schedule(onPauseTimer, Utils.SERVICE_PAUSE_INT);					
       
       if (!m_isPaused)
       {
    	   unregisterObserver();
    	   unRegisterStateReceiver();
       
    	   m_isPaused = true;
       }
	}
	
	// called from onStartCommand
	void registerObserver()
	{					
			if (!m_isObserverSet)
			{			
				Utils.LOG("VOLSER", "Service observer registered");

			    getApplicationContext().getContentResolver().registerContentObserver(
			    	    Settings.System.CONTENT_URI, true, 
			    	    m_VolObserver);
			    
			    m_isObserverSet = true;
			}
	}
	
	void unregisterObserver()
	{
			if (m_isObserverSet)
			{			
				Utils.LOG("VOLSER", "Service observer UNregistered");

				getApplicationContext().getContentResolver().unregisterContentObserver(
				    m_VolObserver);
				
				m_isObserverSet = false;
			}			
	}	
}
