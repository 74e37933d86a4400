/*
 * Shows a start-scan screen that keeps the display on. Its button opens TvScanActivity with
 * ChannelType 1 and closes this screen, and a screen-off broadcast also closes it. The display
 * language comes from the DISP_LANG preference.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Locale;

public class TvStartScanActivity extends Activity {
	private static final String TAG = "TvStartScanActivity";

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
			Log.d(TAG, "onReceive");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            	Log.d(TAG, "--- ACTION_SCREEN_OFF ---");
            	finish();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mPowerReceiver, filter); 

    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.start_scan);
        Button startScan = (Button)this.findViewById(R.id.startScan);
		startScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//選択チャンネルタイプを渡す。
				Intent intent = new Intent(TvStartScanActivity.this, TvScanActivity.class);
				intent.putExtra("ChannelType", 1);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so leaving the scan does not
				// return here.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
        // Unregistered before super.onDestroy, pairing the registration in onCreate.
        this.unregisterReceiver(mPowerReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	/**
	 * Holds the unwrapped base context; resources come from the wrapped one.
	 */
	Context newBase2 = null;
    @Override
    protected void attachBaseContext(Context newBase)
    {        
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
		final int disp_lang = pref.getInt("DISP_LANG", 0);
        newBase2 = newBase;

		// 0, the default when unset, selects Japanese; any other value selects English, and
		// wrapping before super applies it to this activity's resources.
		final Locale locale = (disp_lang == 0) ? Locale.JAPAN : Locale.ENGLISH;
		final Context wrapContext = MyContextWrapper.wrap(newBase, locale);

        super.attachBaseContext(wrapContext);
    }
}
