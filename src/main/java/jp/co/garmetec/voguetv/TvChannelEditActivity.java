/*
 * Screen for editing the remote-control number and the enable flag of every channel. It binds to
 * ITvService, fills the list once the connection arrives and refreshes it on later resumes.
 * Tapping a row opens a dialog. On OK, the shown TvChannelInfo objects are changed in memory with
 * the same remote-number clearing and enable spreading that the database update applies, and the
 * change is then sent to the service. Turning the screen off closes any dialog and finishes the
 * activity. The display language comes from the DISP_LANG preference.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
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
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

public class TvChannelEditActivity extends Activity
{
	private final String TAG = "TvChannelEditActivity";

	/**
	 * This is null until onServiceConnected runs and again after a disconnect; showChannel and the
	 * OK handler call through it.
	 */
	private ITvService mTunerService = null;
	private ListView recordList = null;
	/**
	 * Set only by the list's selection listener and reset by showChannel; showEdit does nothing
	 * while this is null.
	 */
	private TvChannelInfo selectedRecordInfo = null;
	/**
	 * The dismiss listener clears this, so the screen-off receiver only dismisses a dialog that is
	 * still showing.
	 */
	private Dialog dialog = null;
	private Dialog format_dialog = null;

	private ServiceConnection  serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mTunerService = ITvService.Stub.asInterface(service);
			// Binding is asynchronous, so the first fill of the list happens here, not in
			// onCreate.
			showChannel(1);
		}
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mTunerService = null;
		}
	};

    /**
     * When the screen turns off, the open dialogs are dismissed before finish() so that no dialog
     * window outlives the activity.
     */
    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "--- ACTION_SCREEN_OFF ---");
                if (dialog != null) {
                	dialog.dismiss();
                }
                if (format_dialog != null) {
                	format_dialog.dismiss();
                }
                finish();
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		IntentFilter powerFilter = new IntentFilter();
        powerFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy; both calls must stay paired or the
        // platform reports a leaked receiver.
        registerReceiver(mPowerReceiver, powerFilter);
        
        // スクリーンセーバー機能OFF
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        setContentView(R.layout.channel_edit_activity);
        
		recordList = (ListView)findViewById(R.id.record_listview);
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				TvChannelInfo cInfo = (TvChannelInfo)recordList.getItemAtPosition(position);
				showEdit(cInfo);
			}
		});


		recordList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid)
			{
				Log.d(TAG, "onItemSelected");
				ListView lstview = (ListView)parent;
				selectedRecordInfo = (TvChannelInfo)lstview.getSelectedItem();
			}
			public void onNothingSelected(AdapterView<?> parent)
			{
				Log.d(TAG, "onNothingSelected");
				selectedRecordInfo = null;
			}
		});

		Intent serviceIntent = new Intent("jp.co.garmetec.voguetv.ACTION_BIND");
		// The platform refuses implicit service intents, so setPackage limits this bind action to
		// this app's own package.
		serviceIntent.setPackage("jp.co.garmetec.voguetv");
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy()
	{
		mTunerService = null;
		// Unbinding must pair with the bindService in onCreate; mTunerService is cleared first so
		// that no later call uses the released binder.
		unbindService(serviceConnection);
		unregisterReceiver(mPowerReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		
		// On the first resume the bind has usually not connected yet, so this refresh only runs
		// when returning to an already-connected screen.
		if (mTunerService != null) {
			showChannel(1);
		}
	}
	
	@Override
	protected void onPause()
	{
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	private void showChannel(int type)
	{
		Log.d(TAG, "showChannel");
		// The adapter and selection are cleared first, so a null result or a RemoteException
		// leaves an empty list instead of stale rows.
		recordList.setAdapter(null);
		selectedRecordInfo = null;
		
		try {
			TvChannelInfo[] chInfoArray = mTunerService.getAllChannelList();
			if (chInfoArray != null) {
				ChannelEditInfoAdapter chEditInfoAdapter = new ChannelEditInfoAdapter(
						this, R.layout.channel_edit_list_item, chInfoArray);
				recordList.setAdapter(chEditInfoAdapter);
				recordList.setSelection(0);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		return super.onKeyDown(keyCode, event);
	}

	private void showEdit(final TvChannelInfo editChannelInfo)
	{
		Log.d(TAG, "showEdit");
		if (selectedRecordInfo == null)
			return;
		
		dialog = new Dialog(this, R.style.dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.channel_edit_dialog);
		
		TextView channel_no = (TextView)dialog.findViewById(R.id.channel_no);
		TextView channel_name = (TextView)dialog.findViewById(R.id.channel_name);
		final Spinner remokonSpinner = (Spinner)dialog.findViewById(R.id.Spinner01);
		ArrayAdapter<CharSequence> remokonAdapter = ArrayAdapter.createFromResource(
				this, R.array.remokon_no_list, R.layout.spin_item);
		remokonSpinner.setAdapter( remokonAdapter );
		
		final Spinner enableSpinner = (Spinner)dialog.findViewById(R.id.Spinner02);
		ArrayAdapter<CharSequence> enableAdapter = ArrayAdapter.createFromResource(
				this, R.array.enable_list, R.layout.spin_item);
		enableSpinner.setAdapter( enableAdapter );
		
		channel_no.setText(DateFormatUtil.formatChannelNo(editChannelInfo.getType(), editChannelInfo.getChannelNo()));
		channel_name.setText(editChannelInfo.getChannelName());
		// The spinner positions equal the stored values: remote number 3 selects item 3, position
		// 0 means no number, and the enable position is the flag itself.
		remokonSpinner.setSelection(editChannelInfo.getRemokonNo());
		enableSpinner.setSelection(editChannelInfo.getEnable());
		
		dialog.findViewById(R.id.resultOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// Other rows are cleared before the new number is assigned; in the reverse order,
				// the loop would also wipe the number just given to this channel.
				if (remokonSpinner.getSelectedItemPosition() != 0) {
					clearRemokonNo(remokonSpinner.getSelectedItemPosition());
				}
				editChannelInfo.setRemokonNo(remokonSpinner.getSelectedItemPosition());
				editChannelInfo.setEnable(enableSpinner.getSelectedItemPosition());
				updateEnable(editChannelInfo);
		    	try{
	                mTunerService.updateChannelInfo(editChannelInfo);
		    	} catch(RemoteException ex) {
		    		ex.printStackTrace();
		    	}
		    	dialog.dismiss();
		    	// The changed row objects are redrawn in place without asking the service for the
		    	// list again.
		    	recordList.invalidateViews();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            	TvChannelEditActivity.this.dialog = null;
            }
        });

		dialog.show();
		
		return;
	}

	/**
	 * Sets to 0 the remote number of every listed channel that holds removonNo, so the number
	 * shows on only the channel being edited.
	 */
	private void clearRemokonNo(int removonNo) {
		for (int i = 0; i < recordList.getCount(); i++) {
			TvChannelInfo cInfo = (TvChannelInfo)recordList.getItemAtPosition(i);
			if (cInfo.getRemokonNo() == removonNo) {
				cInfo.setRemokonNo(0);
			}
		}
	}
	
	/**
	 * Spreads the edited enable flag through the list. For a parent, it goes to rows whose
	 * sub_channel_no is its service id. For a sub-channel, it goes to the parent and to every
	 * sibling with the same sub_channel_no.
	 */
	private void updateEnable(TvChannelInfo rInfo) {
		// 親単発
		if (rInfo.getSubChannelNo() == 0) {
			for (int i = 0; i < recordList.getCount(); i++) {
				TvChannelInfo cInfo = (TvChannelInfo)recordList.getItemAtPosition(i);
				if (cInfo.getSubChannelNo() == rInfo.getServiceId()) {
					cInfo.setEnable(rInfo.getEnable());
				}
			}
		} else {
			for (int i = 0; i < recordList.getCount(); i++) {
				TvChannelInfo cInfo = (TvChannelInfo)recordList.getItemAtPosition(i);
				if (cInfo.getServiceId() == rInfo.getSubChannelNo()) {
					cInfo.setEnable(rInfo.getEnable());
				} else if (cInfo.getSubChannelNo() == rInfo.getSubChannelNo()) {
					cInfo.setEnable(rInfo.getEnable());
				}
			}
		}
	}

    Context newBase = null;
	@Override
	protected void attachBaseContext(Context base){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(base);
		int lng = pref.getInt("DISP_LANG", 0);
		
		newBase = base;
		// DISP_LANG 0, the default, wraps the context in the Japanese locale, and any other value
		// gives English.
		super.attachBaseContext(MyContextWrapper.wrap(base, (lng == 0) ? Locale.JAPAN : Locale.ENGLISH));
	}
}
