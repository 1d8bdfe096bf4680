/*
 * Runs a four-tab volume screen: three tabs host VolumeControlActivity with the speaker, headphone
 * or charging type, and the fourth hosts SettingsActivity. While the screen is up, a timer keeps
 * sending a pause request to VolService. A receiver for headset-plug and power broadcasts switches
 * to the tab that Utils.decideUIType picks and tells that tab to restore its settings. Leaving the
 * screen always ends in finish, which saves the started tabs' settings, drops the receiver, stops
 * the timer, sends a resume request and tears down the banner ad that onResume creates.
 */
package com.melrorix.volumelock_lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeControls extends TabActivity 
{
	public static final String Bstr1 = "293";
	public static final String Bstr2 = "05";

	AudioManager m_Am;
	phoneStateReceiver m_headsetReceiver = null;
	public String m_UIState;
	TabHost      m_tabHost;
	
	/**
	 * True only while phoneStateReceiver is switching tabs and restoring settings, and reset to
	 * false at the end of each onReceive.
	 */
	boolean m_isChangeFromObserver = false;
	
	
	/**
	 * When false, createAdView builds nothing, so no banner is shown.
	 */
	private boolean AD_ENABLED = true;
	
	public AdView admob_adView = null;
	public AdRequest admob_adRequest;
	public LinearLayout m_adLayout = null;
	
	public final String KEY_APP_SHORTCUT_CREATED = "K_ASC";	
	
	/**
	 * Set by volService_Pause and cleared by volService_Resume; null means no pause requests are
	 * being repeated.
	 */
	Timer m_pauseTimer = null;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);
      
      Utils.init(getApplicationContext());
      
      createShortCut();
      
      m_Am = (AudioManager)getSystemService(AUDIO_SERVICE);
      
      // Pause requests start before the tabs exist and keep repeating until finish calls
      // volService_Resume.
      volService_Pause();
      
      setContentView(R.layout.volumetabhost);

      m_tabHost = getTabHost();
      
      m_UIState = Utils.decideUIType(VolumeControls.this, m_Am);
 
      // Create an Intent to launch an Activity for the tab
      Intent myIntent = new Intent(this, VolumeControlActivity.class);
      // Each tab's tag equals its TYPE extra. The receiver and writeSettings look tabs up by these
      // tags, and the receiver's setCurrentTab indices 0 to 2 depend on this add order.
      myIntent.putExtra("TYPE", Utils.UITYPE_SPEAKER);
      
      // Initialize a TabSpec for each tab and add it to the TabHost
      m_tabHost.addTab(m_tabHost.newTabSpec(Utils.UITYPE_SPEAKER).setIndicator(getString(R.string.tab1_name),getResources().getDrawable(R.drawable.tab_4)).setContent(myIntent));
      
          
      Intent myIntent1 = new Intent(this, VolumeControlActivity.class);
      myIntent1.putExtra("TYPE", Utils.UITYPE_HEADPHONE);
 
      m_tabHost.addTab(m_tabHost.newTabSpec(Utils.UITYPE_HEADPHONE).setIndicator(getString(R.string.tab2_name),getResources().getDrawable(R.drawable.tab_3)).setContent(myIntent1));
       
          
      Intent myIntent2 = new Intent(this, VolumeControlActivity.class);
      myIntent2.putExtra("TYPE", Utils.UITYPE_CHARGING);
 
      m_tabHost.addTab(m_tabHost.newTabSpec(Utils.UITYPE_CHARGING).setIndicator(getString(R.string.tab3_name),getResources().getDrawable(R.drawable.tab_2)).setContent(myIntent2));
            
          
      Intent myIntent3 = new Intent(this, SettingsActivity.class);
 
      m_tabHost.addTab(m_tabHost.newTabSpec(Utils.UITYPE_SETTINGS).setIndicator(getString(R.string.tab4_name),getResources().getDrawable(R.drawable.tab_1)).setContent(myIntent3));
      
      registerStateReceiver();
      
      // Called directly with a null intent so the tab matching the current headset or charging
      // state is selected at start; onReceive reads the state from Utils and never touches the
      // intent.
      m_headsetReceiver.onReceive(VolumeControls.this, null);
    }
    
    public void createShortCut()
    {
    	Context context = getApplicationContext();
    	
		// The flag lives in the shared preferences, so the install-shortcut broadcast goes out
		// only while the flag is unset; the "duplicate" extra set to false also asks the launcher
		// not to add a second icon.
		final SharedPreferences settings = context.getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);
    	
        boolean bret = settings.getBoolean(KEY_APP_SHORTCUT_CREATED, false);
        if (!bret) {
        	
            Intent shortcutIntent = new Intent();
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut relaunches this same class and clears any activities stacked above it.
            shortcutIntent.setClassName(context, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.icon);
            final Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);
 
            SharedPreferences.Editor ed = settings.edit();
            ed.putBoolean(KEY_APP_SHORTCUT_CREATED, true);
            ed.commit();
        }  		
    }

    
	/**
	 * Cancels any alarm-scheduled start of VolService matching this PendingIntent (request code 0;
	 * extras are not compared), then starts the service directly with RUN set to runtype, such as
	 * Utils.RUNTYPE_PAUSE or Utils.RUNTYPE_RESUME.
	 */
	public static void volService_Start(Context context, int runtype)
	{
		Intent myIntent = new Intent(context, VolService.class);
	    PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent, 0);
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
	    alarmManager.cancel(pendingIntent);
		Intent intent = new Intent(context, VolService.class);
		intent.putExtra("RUN", runtype);
		
		context.startService(intent);
	}
    
    TimerTask mPauseTimerTask = new TimerTask() 
    {
		
		@Override
		public void run() 
		{
			volService_Start(getApplicationContext(), Utils.RUNTYPE_PAUSE);
		}
    };
    
    /**
     * Sends one pause request at once (delay 0) and another every Utils.SERVICE_PAUSE_CALL_INT
     * milliseconds. A TimerTask can be scheduled only once, so this may run at most once per
     * instance, as onCreate does.
     */
    private void volService_Pause()
    {
		m_pauseTimer = new Timer();
		m_pauseTimer.scheduleAtFixedRate(mPauseTimerTask, 0, Utils.SERVICE_PAUSE_CALL_INT);	
    }
    
    /**
     * The timer is cancelled before the resume request is sent, so no further scheduled pause
     * request follows it.
     */
    private void volService_Resume()
	{
		if (m_pauseTimer != null)
		{
			m_pauseTimer.cancel();
			m_pauseTimer.purge();
			m_pauseTimer = null;
		}
		volService_Start(getApplicationContext(), Utils.RUNTYPE_RESUME);
	}
        
    private void createAdView(LinearLayout adLayout)
    { 
        // The null check on admob_adView makes repeated calls do nothing until destroyAds clears
        // the field.
        if (AD_ENABLED) {
	        if (admob_adView == null)
	        {
	       	 	String bstr1 = "YOUR_";
	       	 	String bstr2 = "ADMOB_";
	       	 	String temp = "32ab834";
	       	 
	       	 	String g1 = "PUBLISHER_";
	       	 	bstr1 = bstr1+bstr2;
	       	 	String bstr3 = "38947a";
	       	 	new StringBuilder(String.valueOf(temp)).append(bstr3).toString();
	       	 	bstr1 = (new StringBuilder(String.valueOf(bstr1))).append(g1).toString();
	       	 	bstr1 += "ID";
	       	 	// The banner is built with the id assembled in bstr1. Every listener callback is
	       	 	// empty, so load failures are ignored.
	       	 	admob_adView = new AdView(this, AdSize.BANNER, bstr1);
	       	 	admob_adRequest = new AdRequest();
	       	 	
	            admob_adView.setAdListener(new AdListener() {
	                   @Override
	                   public void onDismissScreen(Ad arg0) {
	                   }
	
	                   @Override
	                   public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	                   }
	
	                   @Override
	                   public void onLeaveApplication(Ad arg0) {
	                   }
	
	                   @Override
	                   public void onPresentScreen(Ad arg0) {}
	
	                   @Override
	                   public void onReceiveAd(Ad arg0) {
	                   }
	            });
	            admob_adView.loadAd(admob_adRequest);
	            
	            adLayout.addView(admob_adView);
	        }      	
        }
   }
    
    /**
     * Clearing both fields lets createAdView build a fresh banner on a later call.
     */
    public void destroyAds()
    {
    	if (admob_adView != null) {
    		admob_adView.stopLoading();
    		admob_adView.removeAllViews();
    		admob_adView.destroy();
    		admob_adView = null;
    		admob_adRequest = null;
    	}    		
    }
          
    
    private void writeSettings()
    {
    	// getActivity returns null for a tab whose activity was never started, so only tabs that
    	// were shown write their settings.
    	VolumeControlActivity vca = (VolumeControlActivity) getLocalActivityManager().getActivity(Utils.UITYPE_SPEAKER);
    	if (vca != null)
    		vca.writeSettings();
    	
    	vca = (VolumeControlActivity) getLocalActivityManager().getActivity(Utils.UITYPE_HEADPHONE);
    	if (vca != null)
    		vca.writeSettings();
    	
    	vca = (VolumeControlActivity) getLocalActivityManager().getActivity(Utils.UITYPE_CHARGING);
    	if (vca != null)
    		vca.writeSettings();
    }
    

    /**
     * One receiver instance is registered under three filters. The null check stops a second
     * registration when onResume calls this after onCreate. Headset plug is a sticky broadcast, so
     * registering also delivers the current headset state.
     */
    private void registerStateReceiver()
    {
    	if (m_headsetReceiver == null) {
    		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            m_headsetReceiver = new phoneStateReceiver();
            registerReceiver(m_headsetReceiver, receiverFilter);
            
            IntentFilter receiverFilter1 = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            registerReceiver(m_headsetReceiver, receiverFilter1);
            
            IntentFilter receiverFilter2 = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(m_headsetReceiver, receiverFilter2);
    	}
 
    }
    
    private void unRegisterReceiver()
    {
    	// A single unregisterReceiver call removes all three filter registrations of this
    	// receiver.
    	if (m_headsetReceiver != null) {
    		unregisterReceiver(m_headsetReceiver);
    		m_headsetReceiver = null;
    	}
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();

		// The ad layout is looked up only once, and the ad is created 500 ms later through a
		// handler on the UI thread.
		if (m_adLayout == null) {
			m_adLayout = (LinearLayout) findViewById(R.id.adlayout);
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
			     public void run() {
			    		createAdView(m_adLayout);
			     }
			}, 500);		
		}
		
	    
    	registerStateReceiver();
    	
    	final SharedPreferences settings = getApplicationContext().getSharedPreferences(Utils.PREFS, Context.MODE_MULTI_PROCESS);
		// Any exited flag left in the preferences is cleared each time this screen comes to the
		// foreground.
		boolean isExitFlagged = settings.getBoolean(Utils.KEY_EXITED, false);
		if (isExitFlagged) {
			SharedPreferences.Editor ed = settings.edit();
			ed.putBoolean(Utils.KEY_EXITED, false);
			ed.commit();
		}
	}
	
	@Override
	protected void onPause() 
	{
		// Leaving the screen for any reason finishes it, so the cleanup in finish always runs. The
		// isFinishing check prevents a second finish when finish itself caused this pause.
		if (!this.isFinishing()) {
			finish();
		}
		super.onPause();
	}
	
	@Override
	public void finish()
	{
		// Settings are saved first, while the tab activities still exist, before super.finish
		// tears them down.
		writeSettings();
		unRegisterReceiver();
		volService_Resume();
		
		Utils.LOG("VOL thost", "thost finish");
		destroyAds();
		super.finish();
	}
	
	
	 public void onDestroy() 
	 {
		 super.onDestroy();

	 }
	 
	 
	 @Override
	 protected void finalize() throws Throwable {
		  super.finalize();
		  Utils.LOG("VOL thost", "thost Finalized");
	 }
	 
	 
	 class phoneStateReceiver extends BroadcastReceiver 
     {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	m_isChangeFromObserver = true;

        	// Headset or power state changed: switch to the matching tab
        	m_UIState = Utils.decideUIType(context, m_Am);
        	
        	// The indices 0, 1 and 2 follow the order in which onCreate added the tabs. A state
        	// matching none of the three types leaves the current tab and settings unchanged.
        	if (m_UIState.equals(Utils.UITYPE_SPEAKER))
        	{
        		m_tabHost.setCurrentTab(0);
        		VolumeControlActivity vca = (VolumeControlActivity) getLocalActivityManager().getActivity(Utils.UITYPE_SPEAKER);
        		if (vca != null)
        			vca.event_restoreSettings();
        	}
        	if (m_UIState.equals(Utils.UITYPE_HEADPHONE))
        	{
        		m_tabHost.setCurrentTab(1);
        		VolumeControlActivity vca = (VolumeControlActivity) getLocalActivityManager().getActivity(Utils.UITYPE_HEADPHONE);
        		if (vca != null)
        			vca.event_restoreSettings();
        	}
        	if (m_UIState.equals(Utils.UITYPE_CHARGING))
        	{
        		m_tabHost.setCurrentTab(2);
        		VolumeControlActivity vca = (VolumeControlActivity) getLocalActivityManager().getActivity(Utils.UITYPE_CHARGING);
        		if (vca != null)
        			vca.event_restoreSettings();
        	}
        	m_isChangeFromObserver = false;
        }
     };

}
