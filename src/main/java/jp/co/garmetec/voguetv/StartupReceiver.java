/*
 * Starts the TV app after boot and wakes the device into live TV when an emergency broadcast
 * arrives. Both paths read integer settings from the private "MyPref" preferences, defaulting to
 * 0. On boot, modes 0 and 1 start TvService in the foreground and open TvLaunchActivity, and mode
 * 1 also sends a power-key event. On the emergency action, with EMERGENCY_MODE 1 and the screen
 * off, it sends the power key and then opens TvLiveActivity.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class StartupReceiver extends BroadcastReceiver {
	private static final String TAG = "VOGUE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		String action = intent.getAction();
		Log.d(TAG, "action = " + action);

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences pref = context.getSharedPreferences("MyPref",
					Activity.MODE_PRIVATE);
			int boot_mode = pref.getInt("BOOT_MODE", 0);
			Log.d(TAG, "boot_mode = " + boot_mode);

			// Any other BOOT_MODE value leaves the device idle after boot, with no service and no
			// activity started.
			if (boot_mode == 0 || boot_mode == 1) {
				Log.d(TAG, "### START TV SERVICE ###");
				Intent intent_ = new Intent(context, TvService.class);
				context.startForegroundService(intent_);

				// 視聴画面表示
				try {
					Intent intent__ = new Intent(context, TvLaunchActivity.class);
					// A receiver's context is not an activity, so starting an activity from it
					// needs NEW_TASK or the platform throws.
					intent__.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent__);

				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// The power-key event is sent only after the service and activity launch have been
				// requested.
				if (boot_mode == 1) {			
					setScreenOutput(false);					
				}
			}

		} else if (action.equals("jp.co.garmetec.voguetv.EMERGENCY_DETECTED")) {
			Log.d(TAG, "### START TV LIVE (EMERGENCY) ###");
			SharedPreferences pref = context.getSharedPreferences("MyPref", Activity.MODE_PRIVATE);
			int emergency_mode = pref.getInt("EMERGENCY_MODE", 0);	// 0:無効 1:有効
			Log.d(TAG, "emergency_mode = " + emergency_mode);
			if (emergency_mode == 1) {
				PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				Log.d(TAG, "isScreenOn = " + isScreenOn);
				
				// The live screen is opened only when the device was off; if the screen is already
				// on, the broadcast is ignored.
				if (isScreenOn) 
					return;
				
				// The power key is sent first so the device is awake when TvLiveActivity starts.
				setScreenOutput(true);
				try {
					Intent intent_ = new Intent(context, TvLiveActivity.class);
					intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Tags this launch with EMERGENCY = 1 so the started activity can tell it from
					// a normal start.
					intent_.putExtra("EMERGENCY", 1);
					context.startActivity(intent_);

				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// スクリーンの表示・非表示を実現
	public void setScreenOutput(boolean enable)
	{
		Log.d(TAG, "setScreenOutput");
		Log.d(TAG, "enable = " + enable);		
		
		try {
			// Sends key code 26, the Android power key, through a root shell; the enable argument
			// is only logged and does not change the command.
			Runtime.getRuntime().exec(new String[] { "su", "-c", "input keyevent 26" });
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	private String do_exec(String cmd) {  
	  String s = "";  
	  try {
	    // Runs the command and appends each line of its standard output plus a separator; if an
	    // IOException occurs, it returns what was collected so far.
	    Process p = Runtime.getRuntime().exec(cmd);   
	    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));  
	    String line = null;  
	    while ((line = in.readLine()) != null) {  
	      s += line + "/n";  
	    }
	  } catch (IOException e) {
	    e.printStackTrace();
	  }  
	  return s;  
	}  	
}
