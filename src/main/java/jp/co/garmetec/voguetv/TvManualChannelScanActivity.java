/*
 * Lets the user pick a broadcast area and a frequency in it, run a manual channel scan on the
 * bound TvService, and watch signal readings and found channels. The choice is kept as spinner
 * positions, and selectType, UpdateSelectedScan and startChannelScan each turn a position into a
 * frequency with the same per-area formulas, so they must change together. The service reports
 * through SaganoCallback on a binder thread, which posts messages to onChannelResultHandler so the
 * views are updated on the main thread. A scan needs a connected service and a live surface, and
 * isScanning decides what the start button, the back key and screen-off do.
 */
package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class TvManualChannelScanActivity extends AppCompatActivity implements SurfaceHolder.Callback {
	private static final String TAG = "ManualChannelScanActivity";
	private ITvService mTvService = null;
	/**
	 * True from a successful startManualScan call until stopChannelScan; read by the start button,
	 * the back key and the screen-off receiver.
	 */
	private boolean isScanning = false;
	/**
	 * Type code sent with the last started scan; onChannelResultHandler also stamps it on each
	 * detected channel, so it must not change while a scan runs.
	 */
	private int channelType = 0;
	/**
	 * Peak signal and power values reported during the current scan, shown after the latest
	 * reading; startChannelScan resets them to these starting values.
	 */
	private double max_cn = 0.0;
	private int max_dbm = -100;
	private SurfaceView surfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * The holder whose surface was handed to startManualScan; null when no scan owns the surface,
	 * which lets surfaceDestroyed skip the service call.
	 */
	private SurfaceHolder mScanSurfaceHolder = null;
	private TextView textSpace = null;
	private TextView textFreq = null;
	private TextView editFrequency = null;
	private TextView textCnValue = null;
	private TextView textPowerValue = null;
	private TextView textLock = null;
	private ListView channelList = null;
	private Button selectScanButton = null;
	private Button startScanButton = null;
	/**
	 * Positions in the area and frequency spinners, not frequencies; changed only by the dialog's
	 * OK button, and both 0 at start, meaning the first area and its first entry.
	 */
	private int selectedSpaceValue = 0;
	private int selectedFreqValue = 0;

	/**
	 * On screen off, closes any open selection dialog, stops a running scan and finishes the
	 * activity rather than leaving it in the background.
	 */
	private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d(TAG, "--- ACTION_SCREEN_OFF ---");
				if( null != dialog ) {
					dialog.dismiss();
				}
				if( isScanning ) {
					stopChannelScan();
				}
				finish();
			}
		}
	};

	/**
	 * Registers cb as soon as the service connects; until then mTvService is null. A
	 * RemoteException here leaves the callback unregistered and is ignored.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			mTvService = ITvService.Stub.asInterface(service);
			try {
				mTvService.registerTvChannelScanCallback(cb);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			mTvService = null;
		}
	};

	private Dialog dialog = null;
	private Spinner selectSpace = null;
	private Spinner selectFreq = null;
	private int shownSpaceValue = 0;	// the area whose list selectFreq holds

	/**
	 * Starts at -1 and is set back to -1 whenever a scan stops.
	 */
	private int currentTuner = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered here and unregistered in onDestroy, so it is active for the activity's whole
		// life.
		registerReceiver(mPowerReceiver, filter);

		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.manual_channel_scan);

		surfaceView = (SurfaceView)findViewById(R.id.surface_view);
		// surfaceCreated and surfaceDestroyed keep mSurfaceHolder in step with this view;
		// startChannelScan does nothing until it is set.
		surfaceView.getHolder().addCallback(this);

		textSpace = (TextView)findViewById(R.id.spaceValue);
		textFreq  = (TextView)findViewById(R.id.freqValue);

		selectedSpaceValue = 0;
		selectedFreqValue  = 0;
		// Must run after textSpace and textFreq are found, as it writes them; with both positions
		// 0 it shows the first area and 473000 + 0 * 6000 + 143 = 473143.
		UpdateSelectedScan();

		textCnValue    = (TextView)findViewById(R.id.cnValue);
		textPowerValue = (TextView)findViewById(R.id.dbmValue);
		textLock       = (TextView)findViewById(R.id.lock);

		channelList = (ListView)findViewById(R.id.listView);

		selectScanButton = (Button)findViewById(R.id.selectScanButton);
		selectScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.d(TAG, "selectScanButton - onClick");
				selectScan();
			}
		});

		startScanButton  = (Button)findViewById(R.id.startScanButton);
		startScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.d(TAG, "startScanButton - onClick");
				// One button both starts and stops, switching on isScanning.
				if( isScanning ) {
					stopChannelScan();
				}
				else {
					startChannelScan();
				}
			}
		});

		Intent intent = new Intent(this, TvService.class);
		// Started as well as bound, so the service keeps running past this binding; mTvService is
		// only set later in onServiceConnected.
		startService(intent);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// The callback is unregistered before unbinding, while mTvService is still usable.
		if (mTvService != null) {
			try {
				mTvService.unregisterTvChannelScanCallback(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mTvService = null;
		}
		unbindService(serviceConnection);
		unregisterReceiver(mPowerReceiver);
		super.onDestroy();
	}

	/**
	 * Builds a fresh dialog each time, preset to the saved positions; closing it any way but OK
	 * leaves the saved choice as it was.
	 */
	private void selectScan() {
		dialog = new Dialog(this, R.style.dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.freq_select_dialog);

		selectSpace = (Spinner)dialog.findViewById(R.id.selectSpace);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spin_item);
		adapter2.add(getString(R.string.area_jp));
		adapter2.add(getString(R.string.area_sa));
		adapter2.add(getString(R.string.area_dvb_t_6));
		adapter2.add(getString(R.string.area_dvb_t_7));
		adapter2.add(getString(R.string.area_dvb_t_8));
		adapter2.add(getString(R.string.area_dvb_t_7_v));
		adapter2.add(getString(R.string.area_dvb_t2_6));
		adapter2.add(getString(R.string.area_dvb_t2_7));
		adapter2.add(getString(R.string.area_dvb_t2_8));
		adapter2.add(getString(R.string.area_dvb_t2_7_v));
		adapter2.add(getString(R.string.area_en));
		adapter2.add(getString(R.string.area_cn));
		selectSpace.setAdapter(adapter2);
		// Spinner positions line up with the area codes tested in selectType and
		// UpdateSelectedScan: position 0 is area_jp and 11 is area_cn.
		selectSpace.setSelection(selectedSpaceValue);

		selectFreq = (Spinner)dialog.findViewById(R.id.selectFreq);
		selectType(selectedSpaceValue);

		// The selected area and frequency are only saved when OK is pressed. Comparing with the area
		// whose list is shown avoids rebuilding the list when the spinner reports its first
		// selection. On a change the list shows its first frequency, because the lists differ in
		// length; the saved position stays until OK.
		selectSpace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
				if( shownSpaceValue != i ) {
					// selectType presets the new list to selectedFreqValue, so setting it to 0 for
					// the call is what makes the list open at its first entry.
					int saved = selectedFreqValue;
					selectedFreqValue = 0;
					selectType(i);
					selectedFreqValue = saved;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		View resultOk = dialog.findViewById(R.id.resultOk);
		resultOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Only here do the spinner positions become the saved choice; the frequency
				// position is taken from whatever list the area spinner last loaded.
				selectedSpaceValue = selectSpace.getSelectedItemPosition();
				selectedFreqValue  = selectFreq.getSelectedItemPosition();
				Log.d(TAG, "selectedSpaceValue = " + selectedSpaceValue);
				Log.d(TAG, "selectedFreqValue  = " + selectedFreqValue);
				UpdateSelectedScan();
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the field so the screen-off receiver only dismisses a dialog that is
				// still showing.
				TvManualChannelScanActivity.this.dialog = null;
			}
		});

		dialog.show();
	}

	/**
	 * Fills selectFreq with the frequencies of one area. Each entry's position is what later gets
	 * saved, and the other two methods rebuild the frequency from it, e.g. area 3 position 2 gives
	 * 473500 + 2 * 7000 = 487500. An area code outside 0 to 11 gives an empty list.
	 */
	private void selectType(int type)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spin_item);
		int idx = 0;
		// Areas 0 and 1 also show the channel number; area 0 adds 143 to each step, so channel 13
		// reads 13ch 473143.
		if (type == 0) {
			for (idx = 13; idx <= 62; idx++) {
				adapter.add(String.format("%dch %d", idx, 473000 + (idx - 13) * 6000 + 143));
			}
		}
		else if (type == 1) {
			for (idx = 13; idx <= 62; idx++) {
				adapter.add(String.format("%dch %d", idx, 473000 + (idx - 13) * 6000));
			}
		}
		else if (type == 2 || type == 6) {
			for (idx = 21; idx <= 85; idx++) {
				adapter.add(String.format("%d", 473000 + (idx - 21) * 6000));
			}
		}
		else if (type == 3 || type == 7) {
			for (idx = 21; idx <= 76; idx++) {
				adapter.add(String.format("%d", 473500 + (idx - 21) * 7000));
			}
		}
		else if (type == 4 || type == 8) {
			for (idx = 21; idx <= 69; idx++) {
				adapter.add(String.format("%d", 474000 + (idx - 21) * 8000));
			}
		}
		else if (type == 5 || type == 9) {
			for (idx = 5; idx <= 12; idx++) {
				adapter.add(String.format("%d", 177500 + (idx - 5) * 7000));
			}
		}
		else if (type == 10) {
			// Area 10 joins four bands into one list of 3 + 2 + 7 + 70 = 82 entries, so a position
			// maps to a band by range rather than by one formula.
			for (idx = 2; idx <= 4; idx++) {
				adapter.add(String.format("%d", 57000 + (idx - 2) * 6000));
			}
			for (idx = 5; idx <= 6; idx++) {
				adapter.add(String.format("%d", 79000 + (idx - 5) * 6000));
			}
			for (idx = 7; idx <= 13; idx++) {
				adapter.add(String.format("%d", 177000 + (idx - 7) * 6000));
			}
			for (idx = 14; idx <= 83; idx++) {
				adapter.add(String.format("%d", 473000 + (idx - 14) * 6000));
			}
		}
		else if (type == 11) {
			for (idx = 0; idx <= 60; idx++) {
				adapter.add(String.format("%d", 474000 + idx * 8000));
			}
		}
		selectFreq.setAdapter(adapter);
		selectFreq.setSelection(selectedFreqValue);
		// Records which area's list is now shown so the area listener can ignore a selection of
		// the same area.
		shownSpaceValue = type;
	}

	/**
	 * Shows the saved area and its frequency; the formulas mirror selectType, so the shown value
	 * matches the label picked in the dialog.
	 */
	private void UpdateSelectedScan() {
		int freq = selectedFreqValue;
		if( selectedSpaceValue == 0 ) {
			textSpace.setText(R.string.area_jp);
			freq = 473000 + freq * 6000 + 143;
		}
		else if( selectedSpaceValue == 1 ) {
			textSpace.setText(R.string.area_sa);
			freq = 473000 + freq * 6000;
		}
		else if (selectedSpaceValue == 2 || selectedSpaceValue == 6) {
			if (selectedSpaceValue == 2) {
				textSpace.setText(R.string.area_dvb_t_6);
			}
			else {
				textSpace.setText(R.string.area_dvb_t2_6);
			}
			freq = 473000 + freq * 6000;
		}
		else if (selectedSpaceValue == 3 || selectedSpaceValue == 7) {
			if (selectedSpaceValue == 3) {
				textSpace.setText(R.string.area_dvb_t_7);
			}
			else {
				textSpace.setText(R.string.area_dvb_t2_7);
			}
			freq = 473500 + freq * 7000;
		}
		else if (selectedSpaceValue == 4 || selectedSpaceValue == 8) {
			if (selectedSpaceValue == 4) {
				textSpace.setText(R.string.area_dvb_t_8);
			}
			else {
				textSpace.setText(R.string.area_dvb_t2_8);
			}
			freq = 474000 + freq * 8000;
		}
		else if (selectedSpaceValue == 5 || selectedSpaceValue == 9) {
			if (selectedSpaceValue == 5) {
				textSpace.setText(R.string.area_dvb_t_7_v);
			}
			else {
				textSpace.setText(R.string.area_dvb_t2_7_v);
			}
			freq = 177500 + freq * 7000;
		}
		else if (selectedSpaceValue == 10) {
			textSpace.setText(R.string.area_en);
			// The thresholds 3, 5 and 12 are the running totals of the band sizes from selectType:
			// position 4 falls in the second band, giving 79000 + (4 - 3) * 6000 = 85000.
			if (selectedFreqValue < 3)		{freq =  57000 + selectedFreqValue * 6000;}
			else if (selectedFreqValue < 5)	{freq =  79000 + (selectedFreqValue - 3) * 6000;}
			else if (selectedFreqValue < 12){freq = 177000 + (selectedFreqValue - 5) * 6000;}
			else 							{freq = 473000 + (selectedFreqValue - 12) * 6000;}
		}
		else if (selectedSpaceValue == 11) {
			textSpace.setText(R.string.area_cn);
			freq = 474000 + selectedFreqValue * 8000;
		}
		else {
			// An unknown area leaves textSpace unchanged and shows 0.
			freq = 0;
		}
		textFreq.setText(String.valueOf(freq));
	}

	private void startChannelScan() {
		Log.d(TAG, "startChannelScan");
		// Without a live surface there is nothing to hand the service, so the click is ignored.
		if (mSurfaceHolder == null) {
			return;
		}

		// A new empty list on each start drops the previous scan's results; onChannelResultHandler
		// relies on this adapter being a ChannelInfoAdapter2.
		channelList.setAdapter(new ChannelInfoAdapter2(this, R.layout.channel_list_scan, new ArrayList<TvChannelInfo>()));

		Log.d(TAG, "selectedSpaceValue = " + selectedSpaceValue);
		Log.d(TAG, "selectedFreqValue  = " + selectedFreqValue);
		try {
			int freq = selectedFreqValue;
			int position = selectedSpaceValue;
			Log.d(TAG, "position = " + position);
			// Same frequency formulas as UpdateSelectedScan, plus the channel type sent to the
			// service.
			if( position == 0 ) {
				channelType = 1;
				freq = 473000 + freq * 6000 + 143; 
			}
			else if( position == 1 ) {
				channelType = 4;
				freq = 473000 + freq * 6000;
			}
			else if (position == 2 || position == 6) {
				if (position == 2) {
					channelType = 16; // DVB-T6MHz
				}
				else if (position == 6) {
					channelType = 56; // DVB-T2-6MHz
				}
				freq = 473000 + freq * 6000;
			}
			else if (position == 3 || position == 7) {
				if (position == 3) {
					channelType = 17; // DVB-T7MHz
				}
				else if (position == 7) {
					channelType = 57; // DVB-T2-7MHz
				}
				freq = 473500 + freq * 7000;
			}
			else if (position == 4 || position == 8) {
				if (position == 4) {
					channelType = 18; // DVB-T8MHz
				}
				else if (position == 8) {
					channelType = 58; // DVB-T2-8MHz
				}
				freq = 474000 + freq * 8000;
			}
			else if (position == 5 || position == 9) {
				if (position == 5) {
					channelType = 11; // DVB-T7MHz-V
				}
				else if (position == 9) {
					channelType = 51; // DVB-T2-7MHz-V
				}
				freq = 177500 + freq * 7000;
			}
			else if (position == 10) {
				channelType = 5;
				if (selectedFreqValue < 3)	{freq =  57000 + selectedFreqValue * 6000;}
				else if (selectedFreqValue < 5)	{freq =  79000 + (selectedFreqValue - 3) * 6000;}
				else if (selectedFreqValue < 12){freq = 177000 + (selectedFreqValue - 5) * 6000;}
				else 							{freq = 473000 + (selectedFreqValue - 12) * 6000;}
			}
			else if (position == 11) {
				channelType = 6;
				freq = 474000 + selectedFreqValue * 8000;
			}
			else {
				freq = 0;
			}
			textCnValue.setText("");
			textPowerValue.setText("");
			textLock.setText("");
			// Resets the peaks so readings from an earlier scan don't carry over.
			max_cn  = 0.0;
			max_dbm = -100;
			Log.d(TAG, "channelType  = " + channelType);
			Log.d(TAG, "freq         = " + freq);
			// Remembered so surfaceDestroyed knows the scan is using this surface.
			mScanSurfaceHolder = mSurfaceHolder;
			// If this throws, the flag and button changes below are skipped and the activity stays
			// idle.
			mTvService.startManualScan(channelType, freq, mScanSurfaceHolder.getSurface());
			// isScanning set to true means a scan is running. The start button then acts as stop,
			// and the back key and area selection are blocked.
			isScanning = true;
			startScanButton.setText(R.string.stop);
			selectScanButton.setEnabled(false);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void stopChannelScan() {
		Log.d(TAG, "stopChannelScan");
		try {
			// The flag and buttons are reset before the remote call, so the screen returns to idle
			// even if stopManualScan throws.
			isScanning = false;
			startScanButton.setText(R.string.start);
			selectScanButton.setEnabled(true);
			mTvService.stopManualScan();
			mScanSurfaceHolder = null;
			currentTuner = -1;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
		Log.d(TAG, "format = " + format);
		Log.d(TAG, "width  = " + width);
		Log.d(TAG, "height = " + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");
		mSurfaceHolder = null;
		// Only a surface in use by a scan needs the service told; otherwise dropping the holder is
		// enough.
		if( mScanSurfaceHolder == null ) { return; }
		mScanSurfaceHolder = null;
		if (mTvService != null) {
			try {
				mTvService.setSurfaceView(null);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Runs on a binder thread, so each event is packed into a ChannelResultMessage and posted to
	 * onChannelResultHandler: status readings as what 1, detected channels as what 2.
	 */
	class SaganoCallback extends ITvChannelScanCallback.Stub
	{
		@Override
		public void onTvChannelScanStatus(int status, int err, int count, int lock, double signal_level, int db_level) {
			Log.d(TAG, "onChannelScanNotify");
			ChannelResultMessage result = new ChannelResultMessage();
			result.lock   = lock;
			result.signal = signal_level;
			result.power  = db_level;
			Message msg = onChannelResultHandler.obtainMessage(1, result);
			onChannelResultHandler.sendMessage(msg);
		}
		@Override
		public void onTvChannelScanClose() {
		}
		@Override
		public void onTvChannelScanResult(int status) {
		}
		@Override
		public void onTvChannelScanDetect(TvChannelInfo channelInfo) {
			Log.d(TAG, "onChannelScanDetect");
			ChannelResultMessage result = new ChannelResultMessage();
			result.frequency   = channelInfo.getFrequency();
			result.channelNo   = channelInfo.getChannelNo();
			result.channelName = channelInfo.getChannelName();
			result.signal = channelInfo.getMaxCn();
			result.power  = channelInfo.getMaxPower();
			Message msg = onChannelResultHandler.obtainMessage(2, result);
			onChannelResultHandler.sendMessage(msg);
		}
	}
	
	private SaganoCallback cb = new SaganoCallback();

	/**
	 * One type serves both messages: status fills lock, signal and power; detect fills frequency,
	 * channel number, name, signal and power.
	 */
	private class ChannelResultMessage {
		public int    frequency;
		public int    channelNo;
		public String channelName;
		public int    lock;
		public double signal;
		public int    power;
	}

	/**
	 * Built while the activity is constructed, so it handles messages on the main thread where the
	 * views may be changed.
	 */
	final Handler onChannelResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ChannelResultMessage result = (ChannelResultMessage)msg.obj;
			switch(msg.what) {
				case 1: // onChannelScanNotify
					// Peaks are kept across readings; e.g. signals 12.3 then 10.1 show 10.1 /
					// 12.3.
					if (max_cn < result.signal) {
						max_cn = result.signal;
					}
					textCnValue.setText(String.format("%.1f / %.1f", result.signal, max_cn));
					if (max_dbm < result.power) {
						max_dbm = result.power;
					}
					textPowerValue.setText(String.format("%d / %d", result.power, max_dbm));
					if (result.lock == 1) {
						textLock.setText("Lock");
					}
					else {
						textLock.setText("");
					}
					break;
				case 2: // onChannelScanDetect
					{
						// The channel is stamped with the type of the running scan, not one
						// reported by the service.
						TvChannelInfo channelInfo = new TvChannelInfo();
						channelInfo.setType(channelType);
						channelInfo.setFrequency(result.frequency);
						channelInfo.setChannelNo(result.channelNo);
						channelInfo.setChannelName(result.channelName);
						channelInfo.setMaxCn(result.signal);
						channelInfo.setMaxPower(result.power);
						ChannelInfoAdapter2 adapter = (ChannelInfoAdapter2)channelList.getAdapter();
						adapter.add(channelInfo);
						// Scrolls to the newest channel.
						channelList.setSelection(adapter.getCount() - 1);
					}
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		Log.d(TAG, "keyCode = " + keyCode);
		switch (keyCode) {
		// Back is always consumed and finishes only when idle, so the default back handling never
		// runs.
		case KeyEvent.KEYCODE_BACK:
			if( !isScanning ) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	Context newBase2 = null;
	@Override
	protected void attachBaseContext(Context newBase) {
		// DISP_LANG 0, also the default when unset, selects Japanese and any other value English;
		// the wrapped context becomes the activity's base context.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
		int mLang = pref.getInt("DISP_LANG", 0);
		newBase2 = newBase;
		super.attachBaseContext(MyContextWrapper.wrap(newBase, mLang == 0 ? Locale.JAPAN : Locale.ENGLISH));
	}
}
