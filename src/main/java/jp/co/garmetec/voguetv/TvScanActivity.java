/*
 * Runs a TV channel scan through the bound TvService and shows its progress and outcome. onCreate
 * starts and binds the service. Once it is connected, the activity registers its ScanCallback,
 * reads the scan type and starts the scan. Scan events are posted as messages 1–4 to
 * onChannelResultHandler, so views are only changed on the handler's thread. That handler moves
 * the progress bar, lists found channels, chains further scan types in all-areas mode, then saves
 * and shows the result or offers a rescan. Dismissing the result dialog, unless a rescan was
 * chosen, finishes with RESULT_OK, and turning the screen off cancels the scan and finishes.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

public class TvScanActivity extends AppCompatActivity {

    private static final String TAG = "TvScanActivity";
    private ITvService mTvService = null;
    /**
     * Set when the user or screen-off stops the scan; it keeps the all-areas chain from moving on
     * and keeps stopChannelScan from sending a second stop request.
     */
    private boolean isCancel = false;

    private TextView textInfo = null;
    private TextView textPageNo = null;
    private ProgressBar progressBar = null;
    private ListView channelList = null;
    private Button previewButton = null;
    private Dialog channelResultDialog = null;

    /**
     * Scan type read from the service on connect; 0 means all areas, which runs several types one
     * after another.
     */
    private int channelType = 1;
    private int searchMode = 0;
    private int wizardMode = 0;

    /**
     * The callback is registered before startChannelScan so no progress or result events are
     * missed; if either remote call fails, no scan is started at all.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            mTvService = ITvService.Stub.asInterface(service);
            try {
                mTvService.registerTvChannelScanCallback(cb);
                channelType = mTvService.getScanType();
                Log.d(TAG, "channelType = " + channelType);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }

            startChannelScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");

            mTvService = null;
        }
    };

    /**
     * scanType is 0 while chaining types in all-areas mode and 1 for a single type; currentType is
     * the type last passed to the service.
     */
    private int scanType = 0;
    private int currentType = 0;
    /**
     * Set by the rescan dialog's OK button so its dismiss listener does not finish the activity.
     */
    private boolean retry_req = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        wizardMode = intent.getIntExtra("WIZARD_MODE", 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy; the receiver cancels the scan when the screen turns off.
        registerReceiver(mPowerReceiver, intentFilter);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.channel_scan);

        textInfo = (TextView)findViewById(R.id.info);
        textPageNo = (TextView)findViewById(R.id.pageNo);
        // Hidden until startChannelScan fills in the area label.
        textPageNo.setVisibility(View.GONE);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setMax(100);
        channelList = (ListView)findViewById(R.id.listView);
        previewButton = (Button)findViewById(R.id.previewButton);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the scan; because isCancel is then set, the all-areas chain does not start
                // the next type when the result arrives.
                stopChannelScan();
            }
        });

        searchMode = intent.getIntExtra("SearchMode", 0);

        // Starting the service as well as binding keeps it running after this activity unbinds;
        // the binding leads to onServiceConnected, which starts the scan.
        Intent it = new Intent(TvScanActivity.this, TvService.class);
        startService(it);
        bindService(it, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The callback is unregistered before unbinding so the service stops calling into a
        // finished activity.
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

    public void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the scan can only be left by the preview button, a result dialog, a
        // close event or screen-off.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called on connect and again from the rescan dialog, so it resets the list, progress and
     * isCancel each time; it needs mTvService to be set.
     */
    private void startChannelScan() {
        Log.d(TAG, "startChannelScan");
        // scan type: 0 all, 1 JP, 4 SA, 5 EN, 6 CN, 10 DVB-T all, 16-18 DVB-T variants
        switch (channelType) {
            case 0:
                textPageNo.setText(R.string.area_all);
                break;
            case 1:
                textPageNo.setText(R.string.area_jp);
                break;
            case 4:
                textPageNo.setText(R.string.area_sa);
                break;
            case 5:
                textPageNo.setText(R.string.area_en);
                break;
            case 6:
                textPageNo.setText(R.string.area_cn);
                break;
            case 16:
                textPageNo.setText(R.string.area_dvb_t_6);
                break;
            case 17:
                textPageNo.setText(R.string.area_dvb_t_7);
                break;
            case 18:
                textPageNo.setText(R.string.area_dvb_t_8);
                break;
            case 10:
                textPageNo.setText(R.string.area_dvb_t_all);
                break;
        }
        textPageNo.setVisibility(View.VISIBLE);
        // Example: channelType 0 gives currentType 10 and scanType 0, and the handler later chains
        // 5, 1, 4 and 6; channelType 4 gives currentType 4 and scanType 1, a single scan.
        if (channelType == 0) {
            textInfo.setText(R.string.channel_scan_info_1);
            currentType = 10;
            scanType = 0;
        } else {
            textInfo.setText(R.string.channel_scan_info);
            currentType = channelType;
            scanType = 1;
        }

        // A new empty adapter clears channels from an earlier run; the handler casts the list's
        // adapter back to ScanChannelInfoAdapter when adding channels.
        ScanChannelInfoAdapter adapter = new ScanChannelInfoAdapter(this, R.layout.scan_channel_list, new ArrayList<TvChannelInfo>());
        channelList.setAdapter(adapter);
        progressBar.setProgress(0);

        try {
            isCancel = false;
            mTvService.startChannelScan(currentType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void stopChannelScan() {
        Log.d(TAG, "stopChannelScan");
        // Repeated button presses send only one stop request to the service.
        if (!isCancel) {
            isCancel = true;
            try {
                mTvService.stopChannelScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when the finished scan found nothing. OK rescans with the same channelType; Cancel, or
     * any other dismiss, finishes with RESULT_OK.
     */
    private void NoChannel() {

        // Reset so a dismiss by Cancel or screen-off finishes the activity.
        retry_req = false;
        channelResultDialog = new Dialog(this, R.style.dialog_style);
        channelResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        channelResultDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        channelResultDialog.setContentView(R.layout.rescan_check);
        View okButton = channelResultDialog.findViewById(R.id.ResultOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss so the dismiss listener sees it and leaves the activity open
                // for the new scan.
                retry_req = true;
                channelResultDialog.dismiss();
                startChannelScan();
            }
        });

        View cancelButton = channelResultDialog.findViewById(R.id.ResultCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channelResultDialog.dismiss();
            }
        });

        class ChannelScanResultDialogCloseListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared so the screen-off receiver knows no dialog is showing.
                channelResultDialog = null;

                if (retry_req) return;

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        channelResultDialog.setOnDismissListener(new ChannelScanResultDialogCloseListener());

        channelResultDialog.show();
    }

    /**
     * The parameter is the service's channel array and hides the channelList ListView field inside
     * this method.
     */
    private void ShowChannel(TvChannelInfo[] channelList) {
        Log.d(TAG, "ShowChannel");

        channelResultDialog = new Dialog(this, R.style.dialog_style);
        channelResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        channelResultDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        channelResultDialog.setContentView(R.layout.scan_result);
        ListView resultList = (ListView)channelResultDialog.findViewById(R.id.listView);
        ChannelResultAdapter adapter = new ChannelResultAdapter(this, R.layout.channel_result_list, channelList);
        resultList.setAdapter(adapter);

        View okButton = channelResultDialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channelResultDialog.dismiss();
            }
        });

        class ChannelScanResultDialogCloseListener implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared so the screen-off receiver knows no dialog is showing.
                channelResultDialog = null;

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        channelResultDialog.setOnDismissListener(new ChannelScanResultDialogCloseListener());

        channelResultDialog.show();
    }

    /**
     * Wraps each service event in a ChannelResultMessage and posts it with what 1 for progress, 2
     * for a detected channel, 3 for scan end and 4 for close; of the status values only percent is
     * passed on.
     */
    class ScanCallback extends ITvChannelScanCallback.Stub {
        @Override
        public void onTvChannelScanStatus(int percent, int lockNo, int intensity, int ber, double snr, int signalLevel) {
            ChannelResultMessage result = new ChannelResultMessage();
            result.progress = percent;
            Message msg = onChannelResultHandler.obtainMessage(1, result);
            onChannelResultHandler.sendMessage(msg);
        }

        @Override
        public void onTvChannelScanDetect(TvChannelInfo channelInfo) {
            Log.d(TAG, "onChannelScanDetect");

            ChannelResultMessage result = new ChannelResultMessage();
            result.channelInfo = channelInfo;
            Message msg = onChannelResultHandler.obtainMessage(2, result);
            onChannelResultHandler.sendMessage(msg);
        }

        @Override
        public void onTvChannelScanResult(int no) {
            Log.d(TAG, "onChannelScanResult");

            ChannelResultMessage result = new ChannelResultMessage();
            result.result = no;
            Message msg = onChannelResultHandler.obtainMessage(3, result);
            onChannelResultHandler.sendMessage(msg);
        }

        @Override
        public void onTvChannelScanClose() {
            Log.d(TAG, "onTvChannelScanClose");

            ChannelResultMessage result = new ChannelResultMessage();
            Message msg = onChannelResultHandler.obtainMessage(4, result);
            onChannelResultHandler.sendMessage(msg);
        }
    }

    /**
     * Each message sets only the field its code uses: progress for 1, channelInfo for 2, result
     * for 3, none for 4.
     */
    private class ChannelResultMessage {
        public int result;
        public TvChannelInfo channelInfo;
        public int progress;
    }
    private ScanCallback cb = new ScanCallback();

    /**
     * Created with the thread's looper when the activity is constructed, so messages are handled
     * on that thread.
     */
    final Handler onChannelResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            ChannelResultMessage result = (ChannelResultMessage)msg.obj;

            switch (msg.what) {
                case 1: {
                    progressBar.setProgress(result.progress);
                    break;
                }
                case 2: {
                    ScanChannelInfoAdapter adapter = (ScanChannelInfoAdapter)channelList.getAdapter();
                    adapter.add(result.channelInfo);
                    // Scrolls so the newest channel stays in view.
                    channelList.setSelection(adapter.getCount() - 1);
                    break;
                }
                case 3: {
                    // The scan is stopped and saved before the list is read; a null list is
                    // treated as no channels found.
                    boolean nextScan = false;
                    TvChannelInfo[] detectedChannel = null;

                    try {
                        mTvService.stopChannelScan();
                        mTvService.saveChannelScan(1);
                        detectedChannel = mTvService.getChannelList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // in "all" mode, move on to the next scan type when nothing was found
                    if (detectedChannel == null && !isCancel && scanType == 0) {
                        // Example of the all-areas chain: 10 then 5, 1, 4 and 6; with currentType
                        // 6 no branch matches, nextScan stays false and the code falls through to
                        // NoChannel.
                        if (currentType == 10) {
                            textInfo.setText(R.string.channel_scan_info_2);
                            nextScan = true;
                            currentType = 5;
                        } else if (currentType == 5) {
                            textInfo.setText(R.string.channel_scan_info_2);
                            nextScan = true;
                            currentType = 1;
                        } else if (currentType == 1) {
                            textInfo.setText(R.string.channel_scan_info_3);
                            nextScan = true;
                            currentType = 4;
                        } else if (currentType == 4) {
                            textInfo.setText(R.string.channel_scan_info_4);
                            nextScan = true;
                            currentType = 6;
                        }
                    }

                    // The break skips the result screen; the next scan's end message continues the
                    // chain.
                    if (nextScan) {
                        progressBar.setProgress(0);
                        try {
                            mTvService.startChannelScan(currentType);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    progressBar.setProgress(100);
                    // Reached for a single-type scan, a cancelled scan, a scan that found
                    // channels, or the end of the chain.
                    if (detectedChannel == null) {
                        NoChannel();
                    } else {
                        ShowChannel(detectedChannel);
                    }
                    break;
                }
                case 4: {
                    // Finishes without setting a result.
                    finish();
                    break;
                }
            }
        }
    };

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG,"--- ACTION_SCREEN_OFF ---");

                // Dismissing a result dialog runs its listener; otherwise the scan is cancelled.
                // If the stop call fails, the return skips finish.
                if (channelResultDialog != null) {
                    channelResultDialog.dismiss();
                } else {
                    isCancel = true;
                    try {
                        mTvService.stopChannelScan();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                finish();
            }
        }
    };

    Context newBase2 = null;

    /**
     * The locale is chosen before onCreate inflates any layout: DISP_LANG 0, also the default when
     * unset, gives Japanese and any other value gives English.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        int lang = prefs.getInt("DISP_LANG", 0);
        this.newBase2 = newBase;
        super.attachBaseContext(MyContextWrapper.wrap(newBase,
                lang == 0 ? Locale.JAPAN : Locale.ENGLISH));
    }
}
