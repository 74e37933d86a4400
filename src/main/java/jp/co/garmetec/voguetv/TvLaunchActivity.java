/*
 * Launches the TV app. It starts and binds the TV service, then asks it for the production mode
 * and first-boot flag. On a first boot it runs a setup wizard of language, optional area and
 * channel scan screens; otherwise it opens live view directly. Each screen is started for a result
 * under its own request code, and onActivityResult picks the next screen from that code and the
 * result. The EMERGENCY value from the launching intent is passed to the live screen once.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.garmetec.vilib.VIapi;

public class TvLaunchActivity extends Activity {

	private final String TAG = "TvLaunchActivity";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose the
	 * next screen.
	 */
	static final int WIZARD_SELECT_LANGUAGE = 1;
	static final int WIZARD_SELECT_AREA     = 2;
	static final int WIZARD_CHANNEL_SCAN    = 3;
	static final int TV_LIVE                = 4;

	private ProgressBar progressBar = null;

	private ITvService mTvService = null;

	/**
	 * Read from the service on connect and again after the language step; 0 skips area selection
	 * and also decides where a cancelled scan returns to.
	 */
	private int productionMode = 0;
	/**
	 * Taken from the EMERGENCY extra of the launching or new intent, defaulting to 0, and handed
	 * to the live screen.
	 */
	private int emergency_mode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		// スクリーンをOnのままにする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.launch);
		progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
		new VIapi(this);
		
		emergency_mode = getIntent().getIntExtra("EMERGENCY", 0);
		Log.d(TAG, "emergency_mode = " + emergency_mode);
		
		Intent serviceIntent = new Intent(this, TvService.class);
		startService(serviceIntent);
		// The service is started as well as bound, so unbindService in onDestroy does not by
		// itself stop it.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent");

	    super.onNewIntent(intent);

	    emergency_mode = intent.getIntExtra("EMERGENCY", 0);
	    Log.d(TAG, "emergency_mode = " + emergency_mode);

		Intent serviceIntent = new Intent(this, TvService.class);
		startService(serviceIntent);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

	}


	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");

		// Cleared before unbinding so no later callback in this activity uses the old proxy.
		mTvService = null;

		unbindService(serviceConnection);

		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	private void startSelectLanguage() {
		Log.d(TAG, "startSelectLanguage");
		
		try {
			Intent intent = new Intent(this, TvSelectLanguageActivity.class);
			intent.putExtra("WIZARD_MODE", 1);
			startActivityForResult(intent, WIZARD_SELECT_LANGUAGE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startSelectArea() {
		Log.d(TAG, "startSelectArea");
		
		try {
			Intent intent = new Intent(this, TvSelectAreaActivity.class);
			intent.putExtra("WIZARD_MODE", 1);
			startActivityForResult(intent, WIZARD_SELECT_AREA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startChannelScan() {
		Log.d(TAG, "startChannelScan");

		try {
			Intent intent = new Intent(this, TvScanActivity.class);
			intent.putExtra("WIZARD_MODE", 1);
			startActivityForResult(intent, WIZARD_CHANNEL_SCAN);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void startLivePreview() {
		Log.v(TAG, "startLivePreview");

		try {
			Intent intent = new Intent(this, TvLiveActivity.class);
	    	intent.putExtra("EMERGENCY", emergency_mode);
			startActivityForResult(intent, TV_LIVE);
			// Reset only after the start succeeds, so the live screen gets the value once. For
			// example, with EMERGENCY 2 the first live start receives 2, and a restart after
			// TV_LIVE returns receives 0 unless a new intent sets it again.
			emergency_mode = 0;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		Log.d(TAG, "requestCode = " + requestCode);
		Log.d(TAG, "resultCode  = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WIZARD_SELECT_LANGUAGE:
			// 工場検査の有無チェック
			try {
				productionMode = mTvService.getProductionMode();
				Log.d(TAG, "productionMode = " + productionMode);
		    } catch (RemoteException e) {
		    }
			if( productionMode == 0 ) {
				// 地域選択を飛ばして、選局動作を開始する。
				try {
					mTvService.setScanType(1);
			    } catch (RemoteException e) {
			    }
				startChannelScan();
			} else {
				startSelectArea();
			}
			break;
		case WIZARD_SELECT_AREA:
			// RESULT_OK moves on to the scan; any other result, such as backing out, goes back to
			// language selection.
			if (resultCode == RESULT_OK) {
				startChannelScan();
			} else {
				startSelectLanguage();
			}
			break;
		case WIZARD_CHANNEL_SCAN:
			if (resultCode == RESULT_OK) {
				startLivePreview();
			} else {
				// A scan that did not finish with RESULT_OK returns to the screen before it:
				// language when area was skipped, area otherwise.
				if( productionMode == 0 ) {
					startSelectLanguage();
				} else {
					startSelectArea();
				}
			}
			break;
		case TV_LIVE:
			// The live screen is restarted whatever result it returns, so this activity keeps
			// cycling into live view.
			startLivePreview();
			break;
		default:
			break;
		}

	}
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// Wraps the binder in the AIDL proxy used for all later service calls.
			mTvService = ITvService.Stub.asInterface(service);

			// Hidden once the service is connected, before any screen is chosen.
			progressBar.setVisibility(View.INVISIBLE);
			
		    try {
		    	productionMode = mTvService.getProductionMode();
		    	Log.d(TAG, "productionMode = " + productionMode);

		    	// Any nonzero value counts as already set up and opens live view.
		    	int firstBoot = mTvService.getFirstBoot();
		    	Log.d(TAG, "firstBoot = " + firstBoot);

		    	// 初回起動時は初期設定ウィザードから始める
		    	if (firstBoot == 0) {
					startSelectLanguage();
				} else {
					startLivePreview();
				} 

		    } catch (RemoteException e) {
		    }

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			mTvService = null;
		}
	};
}
