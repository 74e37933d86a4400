/*
 * Lets the user pick Japanese or English, stores the choice as the int "DISP_LANG" in default
 * shared preferences, and applies it by wrapping the base context in the matching locale. onCreate
 * starts and binds TvService, and mTvService holds its binder until disconnect or onDestroy.
 * Outside wizard mode, a changed language asks the bound service to reboot; otherwise the activity
 * returns RESULT_OK and finishes. Typing 5, 8, 1, 4 in order opens a dialog that sets production
 * mode through the service.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Locale;

public class TvSelectLanguageActivity extends Activity {
	private final String TAG = "TvSelectLanguageActivity";

	private int wizardMode = 0; // 0:通常、1:Wizard
	private ITvService mTvService = null;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			mTvService = ITvService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			mTvService = null;
		}
	};
	/**
	 * Number of keys of the 5-8-1-4 sequence matched so far, from 0 to 3.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.select_language);
		wizardMode = getIntent().getIntExtra("WIZARD_MODE", 0);

		Button button;
		button = (Button) findViewById(R.id.selectLanguageJp);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLang(0);
			}
		});
		button = (Button) findViewById(R.id.selectLanguageEn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLang(1);
			}
		});

		Intent intent = new Intent(this, TvService.class);
		startService(intent);
		// The service is started as well as bound, so the unbind in onDestroy alone does not
		// destroy it.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		mTvService = null;
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private void selectLang(int lang) {
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The old value is read before it is overwritten so a change can be detected; 0 is the
		// default.
		int lastLang = setting.getInt("DISP_LANG", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("DISP_LANG", lang);
		// commit writes synchronously, so the new value is stored before any reboot request.
		editor.commit();

		// Example: with wizardMode 0, DISP_LANG 0 and English chosen (1), reboot is requested and
		// the activity stays open; choosing 0 again finishes with RESULT_OK. If the service is
		// unbound, nothing happens.
		if (wizardMode == 0 && lastLang != lang) {
			try {
				if (mTvService != null) {
					mTvService.reboot();
				}
			} catch (RemoteException e) {
			}
		} else {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		Log.d(TAG, "onKeyDown");

		// Hidden key sequence 5-8-1-4 opens the mode selection dialog
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:		// BACK
			// In wizard mode BACK is consumed, so the screen cannot be left without choosing.
			count = 0;
			if(wizardMode == 1) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_5:
			// A repeated 5 keeps count at 1; a 5 later in the sequence restarts it at 0.
			if (count == 0) {
				++count;
			}
			else if (count == 1) {
			}
			else {
				count = 0;
			}
			// Sequence digits are always consumed, whether or not they match.
			return true;
		case KeyEvent.KEYCODE_8:
			if (count == 1) {
				++count;
			}
			else if (count == 2) {
			}
			else {
				count = 0;
			}
			return true;
		case KeyEvent.KEYCODE_1:
			if (count == 2) {
				++count;
			}
			else if (count == 3) {
			}
			else {
				count = 0;
			}
			return true;
		case KeyEvent.KEYCODE_4:
			if (count == 3) {
				SelectMode();
			}
			// Reset whether or not the sequence completed.
			count = 0;
			return true;
		default:
			count = 0;
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void SelectMode() {
		Log.d(TAG, "SelectMode");

		// Without a bound service the dialog is not shown.
		if (mTvService == null) {
			return;
		}

		final Dialog dialog = new Dialog(this, R.style.dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mode_select);
		dialog.findViewById(R.id.selectMode1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	try {
					mTvService.setProductionMode(0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.selectMode2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	try {
					mTvService.setProductionMode(1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	Context baseContext = null;

	@Override
	protected void attachBaseContext(Context newBase) {
		// attachBaseContext runs before onCreate, so the preference is read from newBase; 0
		// selects Japan, any other value English.
		int lang = PreferenceManager.getDefaultSharedPreferences(newBase).getInt("DISP_LANG", 0);
		baseContext = newBase;
		super.attachBaseContext(MyContextWrapper.wrap(newBase, lang == 0 ? Locale.JAPAN : Locale.ENGLISH));
	}
}
