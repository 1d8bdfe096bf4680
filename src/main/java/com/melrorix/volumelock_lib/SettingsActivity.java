/*
 * Settings screen with two checkboxes bound to boolean flags in the shared VOLOCKPREFS
 * preferences, plus an exit button. On create it loads both flags into fields, sets the boxes from
 * them, and only then attaches the listeners. Each later toggle updates its field and rewrites
 * both flags. Exit stores KEY_EXITED, sends the user to the home screen, and calls
 * volService_Start with RUNTYPE_SHUTDOWN.
 */
package com.melrorix.volumelock_lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingsActivity extends Activity
{	
	boolean m_bHideNotification = false;
	boolean m_bShowToastMessage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings_activity);
	    
	    readConfigs();
	    CheckBox cb = (CheckBox)findViewById(R.id.cb_hideNotificationIcon);
	    // The checked state is set before the listener is attached, so loading the stored value
	    // does not trigger a write.
	    cb.setChecked(m_bHideNotification);
	    cb.setOnCheckedChangeListener(onHideNotificationListener);   
	    
	    CheckBox cb1 = (CheckBox)findViewById(R.id.cb_hideNotificationText);
	    cb1.setChecked(m_bShowToastMessage);
	    cb1.setOnCheckedChangeListener(onShowToastListener);  
	    
	    Button btn = (Button)findViewById(R.id.btn_exit);
	    btn.setOnClickListener(onClickExit);
	}
	
	View.OnClickListener onClickExit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 // MODE_MULTI_PROCESS lets other processes that open these preferences see the change,
			 // and commit writes synchronously before the home intent goes out.
			 SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.PREFS, MODE_MULTI_PROCESS);
	    	 SharedPreferences.Editor ed=prefs.edit();    	 
	    	 ed.putBoolean(Utils.KEY_EXITED,true);    	
	    	 ed.commit(); 
	    	 Intent intent = new Intent(Intent.ACTION_MAIN);
		     intent.addCategory(Intent.CATEGORY_HOME);
		     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     startActivity(intent);
		     // The shutdown call comes after the exit flag is committed, so the flag is already
		     // stored when the call runs.
		     VolumeControls.volService_Start(getApplicationContext(), Utils.RUNTYPE_SHUTDOWN);
		} };
	private void readConfigs()
	{
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.PREFS, MODE_MULTI_PROCESS);
		
		m_bHideNotification = prefs.getBoolean(Utils.KEY_HIDENOTIFICATION, false);
		m_bShowToastMessage = prefs.getBoolean(Utils.KEY_SHOWTOASTMESSAGE, false);
	}
	
	/**
	 * Writes both flags together, so the flag that was not toggled is rewritten with its current
	 * field value.
	 */
	private void writeConfigs()
	{
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.PREFS, MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed=prefs.edit();  
		
		ed.putBoolean(Utils.KEY_HIDENOTIFICATION,m_bHideNotification);
		ed.putBoolean(Utils.KEY_SHOWTOASTMESSAGE,m_bShowToastMessage);
		ed.commit();
	}
	
	CompoundButton.OnCheckedChangeListener onHideNotificationListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			m_bHideNotification = isChecked;
			writeConfigs();
		}
	};
	
	CompoundButton.OnCheckedChangeListener onShowToastListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			m_bShowToastMessage = isChecked;
			writeConfigs();
		}
	};
	
	
}
