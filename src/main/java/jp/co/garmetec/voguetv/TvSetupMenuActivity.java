/*
 * Runs the TV setup menu: it starts and binds TvService, and each menu button either starts
 * another setup activity or opens a small dialog over this screen. Most dialogs read a setting
 * from the service, show its label, focus the matching button, and write the chosen value back
 * before dismissing. While bound, the service is put in maintenance mode 1, and onDestroy sets it
 * back to 0 before unbinding. Every dialog is stored in the one dialog field, which the screen-off
 * receiver dismisses before finishing the activity. Boot and emergency modes are also mirrored
 * into the MyPref preferences, overscan goes through a platform class loaded by reflection, and
 * the UI locale comes from the DISP_LANG preference.
 */
package jp.co.garmetec.voguetv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.Locale;

public class TvSetupMenuActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "SetupMenuActivity";
    /**
     * Top of the overscan range and the value applied each time the display dialog opens; the seek
     * bar covers 90 to 100 as progress 0 to 10.
     */
    private static final int MAX_SCALE = 100;
    private static final int MIN_SCALE = 80;
    /**
     * Null until onServiceConnected and again after a disconnect or onDestroy; the dialog openers
     * that use it return early while it is null.
     */
    private ITvService mTvService = null;
    /**
     * The dialog currently shown. Each opener overwrites it, and most dismiss listeners set it
     * back to null, so it may still refer to a closed emergency, B-CAS or LNA dialog.
     */
    private Dialog dialog = null;

    /**
     * Kept invisible except while the display dialog is open, when showOutput shows it and the
     * dismiss listener hides it again.
     */
    private RelativeLayout topLayout = null;
    /**
     * These spinners are taken from the emergency dialog's views each time it opens, and its OK
     * handler reads their positions.
     */
    private Spinner selectEmergency = null;
    private Spinner selectType = null;
    private Spinner selectService = null;
    private Spinner selectTime = null;
    /**
     * Channel list from the last UpdateType call, in the same order as the service spinner's
     * items, so a spinner position indexes it directly.
     */
    private TvChannelInfo[] emChannels = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only acts while this activity
     * exists.
     */
    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "--- ACTION_SCREEN_OFF ---");
                // Closes the open dialog before finish so its window does not outlive the
                // activity; finishing then leads to onDestroy, which takes the service out of
                // maintenance mode.
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // Wraps the binder in the ITvService interface; the dialog openers can run only from
            // this point on.
            mTvService = ITvService.Stub.asInterface(service);
            try {
                // Paired with setMaintenanceMode(0) in onDestroy, so the mode stays 1 only while
                // this menu is bound.
                mTvService.setMaintenanceMode(1);
                // The emergency button is enabled only when the scan type is 1. onCreate leaves it
                // disabled until this answer arrives, and on a RemoteException it stays as it was.
                if (mTvService.getScanType() == 1) {
                    ((Button) findViewById(R.id.menuEmergencyBtn)).setEnabled(true);
                } else {
                    ((Button) findViewById(R.id.menuEmergencyBtn)).setEnabled(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Later button presses that need the service return without opening a dialog until a
            // new connection arrives.
            mTvService = null;
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mPowerReceiver, filter);
        // Keeps the display on while the setup menu is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.setup_menu);
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        // Hidden here; only the display dialog makes it visible.
        topLayout.setVisibility(View.INVISIBLE);
        // チャンネルスキャン
        ((Button) findViewById(R.id.menuChannelScanBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startChannelScan();
            }
        });
        // チャンネル設定
        ((Button) findViewById(R.id.menuChannelSetupBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startChannelEdit();
            }
        });
        // 音声切替
        ((Button) findViewById(R.id.menuAudioBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showAudioDialog();
            }
        });
        // 字幕切替
        ((Button) findViewById(R.id.menuCaptionBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showCaptionDialog();
            }
        });
        // 手動スキャン
        ((Button) findViewById(R.id.menuManualScanBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                startManualScan();
            }
        });
        // 自動起動
        ((Button) findViewById(R.id.menuAutoStartBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showStartDialog();
            }
        });
        // 緊急速報
        ((Button) findViewById(R.id.menuEmergencyBtn)).setEnabled(false);
        ((Button) findViewById(R.id.menuEmergencyBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showEmergency();
            }
        });
        // B-CAS
        ((Button) findViewById(R.id.menuBcasBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showBcas();
            }
        });
        // DISPLAY
        ((Button) findViewById(R.id.menuOutputBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showOutput();
            }
        });
        // 言語
        ((Button) findViewById(R.id.menuLangBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showLang();
            }
        });
        // デバッグ
        ((Button) findViewById(R.id.menuDebugBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showDebug();
            }
        });
        // 1SEG
        ((Button) findViewById(R.id.menuOneSegBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showOneSeg();
            }
        });
        // STATION
        ((Button) findViewById(R.id.menuStationBtn)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showStation();
            }
        });

        // The same intent is used for startService and bindService; the connection callback
        // arrives later on the main thread and sets mTvService.
        Intent intent = new Intent(this, TvService.class);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mTvService != null) {
            try {
                mTvService.setMaintenanceMode(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mTvService = null;
        }
        // Called even when the service has disconnected, since the binding made in onCreate is
        // still registered.
        unbindService(serviceConnection);
        unregisterReceiver(mPowerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // On the first resume the connection callback has normally not run yet, so the check is
        // left to onServiceConnected.
        if (mTvService != null) {
            try {
                if (mTvService.getScanType() == 1) {
                    ((Button) findViewById(R.id.menuEmergencyBtn)).setEnabled(true);
                } else {
                    ((Button) findViewById(R.id.menuEmergencyBtn)).setEnabled(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    //緊急速報
    private void showEmergency() {
        if(mTvService == null) return;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.emergency_select_dialog);

        int  emergencyMode = 0;
        selectEmergency = (Spinner) dialog.findViewById(R.id.selectEmergency);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.enable_list, R.layout.spin_item);
        selectEmergency.setAdapter(adapter);

        selectService = (Spinner) dialog.findViewById(R.id.selectFreq);

        try {
            emergencyMode = mTvService.getEmergencyMode();
            Log.d(TAG, "emergencyMode = " + emergencyMode);
            // Only 0 maps to position 0; any other stored mode, such as 2, selects position 1.
            if(emergencyMode == 0)
                selectEmergency.setSelection(0);
            else
                selectEmergency.setSelection(1);

            TvChannelInfo channelInfo = null;
            channelInfo = mTvService.GetEmergencyChannel();
            // With no stored channel, service id -1 is passed, which no channel is expected to
            // carry, so the first channel is preselected.
            if(channelInfo == null) {
                // the type spinner is not part of this layout
                if (selectType != null)
                    selectType.setSelection(0);
                UpdateType(1,-1);
            }
            else {
                channelInfo.getType();
                // The type argument is fixed at 1 and UpdateType only logs it; the service id
                // alone decides the selection.
                UpdateType(1,channelInfo.getServiceId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Filled from a resource array; the existing comment below explains how stored minutes map
        // to its positions.
        selectTime = (Spinner) dialog.findViewById(R.id.selectTime);
        selectTime.setAdapter(ArrayAdapter.createFromResource(this, R.array.time_list, R.layout.spin_item));
        try {
            int time = mTvService.getEmergencyTime();
            Log.d(TAG,"emergencyTime= " + time);
            // The stored time is in minutes: 5, 10 and 20 are positions 1 to 3, anything else is
            // position 0 (off).
            selectTime.setSelection(time == 5 ? 1 : time == 10 ? 2 : time == 20 ? 3 : 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        Button btn = (Button) dialog.findViewById(R.id.resultOk);
        btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Spinner positions are written back as values: emergency mode becomes 0 or 1 even
                // if the service had reported another non-zero value. The time position is sent
                // as minutes (1 is 5, 2 is 10, 3 is 20, else 0). The service position picks its
                // entry from emChannels, which UpdateType filled in the same order as the adapter;
                // with no channel none is picked and the stored one stays.
                int selEmergency = selectEmergency.getSelectedItemPosition();
                int selService = selectService.getSelectedItemPosition();
                int selTime = selectTime.getSelectedItemPosition();
                try {
                    mTvService.setEmergencyMode(selEmergency);
                    // The service spinner reports -1 when UpdateType gave it no items, so no
                    // channel is written in that case.
                    if (selService >= 0)
                        mTvService.SetEmergencyChannel(emChannels[selService].getType(),emChannels[selService].getServiceId());
                    mTvService.setEmergencyTime(selTime == 1 ? 5 : selTime == 2 ? 10 : selTime == 3 ? 20 : 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The chosen mode is also saved under EMERGENCY_MODE in MyPref, synchronously with
                // commit, even when the remote calls above failed.
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("EMERGENCY_MODE", selEmergency);
                editor.commit();
                dialog.dismiss();
            }
        });

        // This listener leaves the dialog field set, unlike most other dialogs in this class.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
            }
        });

        dialog.show();
    }

    /**
     * Reloads the channel list, fills the service spinner with the channel names and selects the
     * entry whose service id matches. Requires mTvService and selectService to be set first, as
     * showEmergency does.
     */
    private void UpdateType(int type, int service_id)
    {
        Log.d(TAG,"UpdateType");
        Log.d(TAG,"type = " + type);
        Log.d(TAG,"service_id = " + service_id);

        ArrayAdapter<String> adapterService = new ArrayAdapter<String>(this, R.layout.spin_item);
        try {
            // Replaces emChannels on every call, so the array and the new adapter stay in the same
            // order.
            emChannels = mTvService.getChannelList();
            // null when no channel is enabled: the spinner stays empty
            if (emChannels == null) emChannels = new TvChannelInfo[0];
            int select = 0;
            for (int i = 0; i < emChannels.length; i++) {
                // A later match overwrites an earlier one, so the last match wins: with ids 101,
                // 102, 101 and service_id 101, select ends at 2; with no match it stays 0.
                if(emChannels[i].getServiceId() == service_id)
                    select = i;
                adapterService.add(emChannels[i].getChannelName());
            }
            selectService.setAdapter(adapterService);
            selectService.setSelection(select);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; showDebug requires it before opening its dialog.
     */
    private boolean isRecordPermissionGranted() {
        Log.d(TAG, "isRecordPermissionGranted");
        return ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back in onRequestPermissionsResult under request code AUDIO_EFFECT_REQUEST.
     */
    private void requestRecordPermission() {
        Log.d(TAG, "requestRecordPermission");
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, AUDIO_EFFECT_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // Results for other request codes go to the base class unchanged.
        if (requestCode != AUDIO_EFFECT_REQUEST) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length == 1) {
            int result = grantResults[0];
        }
    }

    // 音声切替
    private void showAudioDialog() {
        Log.v(TAG, "showAudioDialog");
        if(mTvService == null) return;
        int audioDef = 0;

        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.audio_select);

        try {
            audioDef = mTvService.getAudioDef();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        Button btn1 = (Button) dialog.findViewById(R.id.amp1Btn);
        Button btn2 = (Button) dialog.findViewById(R.id.amp2Btn);
        Button btn3 = (Button) dialog.findViewById(R.id.amp3Btn);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        // Values other than 0 to 2 leave the label as the layout sets it and move focus to no
        // button.
        switch (audioDef){
            case 0:
                currentValue.setText(R.string.audio_type_1);
                btn1.requestFocus();
                break;
            case 1:
                currentValue.setText(R.string.audio_type_2);
                btn2.requestFocus();
                break;
            case 2:
                currentValue.setText(R.string.audio_type_3);
                btn3.requestFocus();
                break;
        }

        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setAudioDef(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setAudioDef(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp3Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setAudioDef(2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    // DISPLAY
    private void showOutput() {
        Log.v(TAG, "showOutput");
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.output_select);
        mLeftScale = MAX_SCALE;
        setOverScanProperty();
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        //囲み度合いの初期値
        seekBar.setMax(10);
        // Progress is the scale minus 90; the reset value 100 gives 10, the right end of the bar.
        seekBar.setProgress(mLeftScale - 90);
        //囲み度のスケールを設定
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //囲み度設定
                mLeftScale = progress + 90;
                setOverScanProperty();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                topLayout.setVisibility(View.INVISIBLE);
                dialog = null;
            }
        });
        dialog.show();
        // The background layout is shown only after the dialog, and its dismiss listener hides it
        // again.
        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the platform display class by name and creates a new instance on every call. If that
     * fails, the exception is printed and nothing is applied. Otherwise setOverScan is called
     * twice with the current scale, the calls differing only in their second argument.
     */
    private void setOverScanProperty()
    {
        Object displayOutputManager = null;
        try {
            Class clazz = Class.forName("android.os.RkDisplayOutputManager");
            displayOutputManager = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (displayOutputManager == null) return;
        ReflectUtils.invokeMethod(displayOutputManager, "setOverScan", new Class[]{int.class, int.class, int.class}, new Object[]{0, 0, mLeftScale});
        ReflectUtils.invokeMethod(displayOutputManager, "setOverScan", new Class[]{int.class, int.class, int.class}, new Object[]{0, 1, mLeftScale});
    }

    // 言語
    private void showLang() {
        Log.v(TAG, "showLang");
        final Intent intent;
        try {
            intent = new Intent(TvSetupMenuActivity.this, TvSelectLanguageActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // デバッグ
    private void showDebug() {
        Log.v(TAG, "showDebug");
        if(mTvService == null) return;
        int debugMode = 0;
        if(!isRecordPermissionGranted()){
            Log.v(TAG, "isRecordPermissionGranted is false");
            requestRecordPermission();
            return;
        }
        Log.v(TAG, "isRecordPermissionGranted is true");
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.debug_select);
        try {
            debugMode = mTvService.getOutputDebugRaw();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        Button btn1 = (Button) dialog.findViewById(R.id.amp1Btn);
        Button btn2 = (Button) dialog.findViewById(R.id.amp2Btn);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        switch (debugMode){
            case 0:
                currentValue.setText(R.string.caption_type_1);
                btn1.requestFocus();
                break;
            case 1:
                currentValue.setText(R.string.caption_type_2);
                btn2.requestFocus();
                break;
        }

        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    int mode = mTvService.getOutputDebugRaw();
                    // The mode is read again at click time and written only if it differs from the
                    // chosen value.
                    if(mode != 0)
                        mTvService.setOutputDebugRaw(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    int mode = mTvService.getOutputDebugRaw();
                    if(mode != 1)
                        mTvService.setOutputDebugRaw(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    //1SEG
    private void showOneSeg() {
        if(mTvService == null) return;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.oneseg_select);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        try {
            int mode = mTvService.getDebugValue(0);
            Log.v(TAG, "oneseg = " + mode);
            switch (mode){
                case 0:
                    currentValue.setText(R.string.oneseg_type_auto);
                    dialog.findViewById(R.id.output1Btn).requestFocus();
                    break;
                case 1:
                    currentValue.setText(R.string.oneseg_type_oneseg);
                    dialog.findViewById(R.id.output2Btn).requestFocus();
                    break;
                case 2:
                    currentValue.setText(R.string.oneseg_type_full);
                    dialog.findViewById(R.id.output3Btn).requestFocus();
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        dialog.findViewById(R.id.output1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setDebugValue(0, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.output2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setDebugValue(0, 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.output3Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setDebugValue(0, 2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Same pattern as showOneSeg for debug value 100, with two choices, 0 and 1.
     */
    private void showStation() {
        if(mTvService == null) return;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.station_select);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        try {
            int mode = mTvService.getDebugValue(100);
            Log.v(TAG, "curr_station = " + mode);
            switch (mode){
                case 0:
                    currentValue.setText(R.string.station_type_auto);
                    dialog.findViewById(R.id.amp1Btn).requestFocus();
                    break;
                case 1:
                    currentValue.setText(R.string.station_type_none);
                    dialog.findViewById(R.id.amp2Btn).requestFocus();
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setDebugValue(100, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setDebugValue(100, 1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Each of the four buttons runs a settings command through su to set user_rotation to 0, 1, 2
     * or 3. exec only starts the process; its exit status and output are not waited for or read.
     * An IOException is printed if su cannot be started.
     */
    private void showRotateDialog() {
        Log.v(TAG, "showRotateDialog");
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rotate_select);
        dialog.findViewById(R.id.rotate1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    String command = "settings put system user_rotation 0";
                    Runtime.getRuntime().exec(new String[] {"su", "-c", command});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rotate2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    String command = "settings put system user_rotation 1";
                    Runtime.getRuntime().exec(new String[] {"su", "-c", command});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rotate3Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    String command = "settings put system user_rotation 2";
                    Runtime.getRuntime().exec(new String[] {"su", "-c", command});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rotate4Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    String command = "settings put system user_rotation 3";
                    Runtime.getRuntime().exec(new String[] {"su", "-c", command});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Caption choice, 0 or 1, read from and written to the service; a failed read returns before
     * showing the dialog.
     */
    private void showCaptionDialog() {
        Log.v(TAG, "showCaptionDialog");
        if(mTvService == null) return;
        int captionDef = 0;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.caption_select);

        try {
            captionDef = mTvService.getCaptionDef();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        Button btn1 = (Button) dialog.findViewById(R.id.amp1Btn);
        Button btn2 = (Button) dialog.findViewById(R.id.amp2Btn);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        switch (captionDef){
            case 0:
                currentValue.setText(R.string.caption_type_1);
                btn1.requestFocus();
                break;
            case 1:
                currentValue.setText(R.string.caption_type_2);
                btn2.requestFocus();
                break;
        }

        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setCaptionDef(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setCaptionDef(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    // 自動起動
    private void showStartDialog() {
        Log.v(TAG, "showStartDialog");
        if(mTvService == null) return;
        int curr_startup = 0;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.start_select);

        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        curr_startup = pref.getInt("BOOT_MODE", 0);
        Button btn1 = (Button) dialog.findViewById(R.id.amp1Btn);
        Button btn2 = (Button) dialog.findViewById(R.id.amp2Btn);
        Button btn3 = (Button) dialog.findViewById(R.id.amp3Btn);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        switch (curr_startup){
            case 0:
                currentValue.setText(R.string.start_type_1);
                btn1.requestFocus();
                break;
            case 1:
                currentValue.setText(R.string.start_type_2);
                btn2.requestFocus();
                break;
            case 2:
                currentValue.setText(R.string.start_type_3);
                btn3.requestFocus();
                break;
        }

        //起動時モードの選択
        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("BOOT_MODE", 0);
                editor.commit();
                try {
                    mTvService.setBootMode(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("BOOT_MODE", 1);
                editor.commit();
                try {
                    mTvService.setBootMode(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp3Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("BOOT_MODE", 2);
                editor.commit();
                try {
                    mTvService.setBootMode(2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }
    /**
     * LNB choice, 0 or 1, read from and written to the service; a failed read returns before
     * showing the dialog.
     */
    private void showAntena() {
        Log.v(TAG, "showAntena");
        if(mTvService == null) return;
        int curr_lnb = 0;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.antena_select);

        try {
            curr_lnb = mTvService.getLnb();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Button btn1 = (Button) dialog.findViewById(R.id.antena1Btn);
        Button btn2 = (Button) dialog.findViewById(R.id.antena2Btn);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        switch (curr_lnb){
            case 0:
                currentValue.setText(R.string.bs_lnb_off);
                btn1.requestFocus();
                break;
            case 1:
                currentValue.setText(R.string.bs_lnb_on);
                btn2.requestFocus();
                break;
        }

        dialog.findViewById(R.id.antena1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setLnb(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.antena2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setLnb(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Chooses the next screen from the production mode. A failed read leaves it at 0, which takes
     * the normal path: scan type 1, which also enables the emergency button on return, then the
     * scan screen. Any other value opens area selection instead.
     */
    private void startChannelScan() {
        Log.d(TAG, "startChannelScan");
        if(mTvService == null) return;
        int productionMode = 0;
        try {
            productionMode = mTvService.getProductionMode();
            Log.d(TAG, "productionMode = " + productionMode);
        } catch (RemoteException e) {
        }

        if (productionMode == 0) {
            try {
                mTvService.setScanType(1);
            } catch (RemoteException e) {
            }
            final Intent intent;
            try {
                intent = new Intent(TvSetupMenuActivity.this, TvScanActivity.class);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            final Intent intent;
            try {
                intent = new Intent(TvSetupMenuActivity.this, TvSelectAreaActivity.class);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // チャンネル設定
    private void startChannelEdit() {
        final Intent intent;
        try {
            intent = new Intent(TvSetupMenuActivity.this, TvChannelEditActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 手動スキャン
    private void startManualScan() {
        Log.v(TAG, "startManualScan");
        final Intent intent;
        try {
            intent = new Intent(TvSetupMenuActivity.this, TvManualChannelScanActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the card id, starting with a dash placeholder and updated by a handler that polls the
     * service. The first poll is sent at once, before the dialog is shown.
     */
    private void showBcas() {
        Log.v(TAG, "showBcas");
        if(mTvService == null) return;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bcas_dialog);
        final TextView bcasText = (TextView) dialog.findViewById(R.id.bcas);
        bcasText.setText("---- ---- ---- ---- ----");

        // polls the card id once a second while the dialog is open
        final Handler onBcasHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String bcasId = "";
                try {
                    bcasId = mTvService.getBcasId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // An empty id is shown as the same placeholder used before the first answer.
                if(bcasId.isEmpty())
                    bcasId = "---- ---- ---- ---- ----";
                bcasText.setText(bcasId);
                // Reschedules itself every 1000 ms; only removeMessages in the dismiss listener
                // ends the loop.
                sendEmptyMessageDelayed(1, 1000);
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
                onBcasHandler.removeMessages(1);
            }
        });
        onBcasHandler.sendEmptyMessage(1);
        dialog.show();
    }

    /**
     * LNA choice, 0 or 1, read from and written to the service, labelled with the caption strings.
     * Its dismiss listener leaves the dialog field set.
     */
    private void showLna() {
        if(mTvService == null) return;
        int curr_lna = 0;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lna_select);
        try {
            curr_lna = mTvService.getLna();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        Button btn1 = (Button) dialog.findViewById(R.id.amp1Btn);
        Button btn2 = (Button) dialog.findViewById(R.id.amp2Btn);

        TextView currentValue = (TextView) dialog.findViewById(R.id.current_value);
        switch (curr_lna){
            case 0:
                currentValue.setText(R.string.caption_type_1);
                btn1.requestFocus();
                break;
            case 1:
                currentValue.setText(R.string.caption_type_2);
                btn2.requestFocus();
                break;
        }

        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setLna(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    mTvService.setLna(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dia) {
            }
        });
        dialog.show();
    }

    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int AUDIO_EFFECT_REQUEST = 0;
    /**
     * Current overscan scale, 90 to 100 once the seek bar moves, sent by setOverScanProperty.
     */
    private int mLeftScale = MAX_SCALE;
    private int  mBottomScale = MAX_SCALE;
    /**
     * The context passed to attachBaseContext before it is wrapped for the locale.
     */
    Context baseContext = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
        int language = pref.getInt("DISP_LANG", 0);
        baseContext = newBase;
        Locale locale = Locale.JAPAN;
        if(language != 0) locale = Locale.ENGLISH;
        super.attachBaseContext(MyContextWrapper.wrap(newBase, locale));
    }
}
