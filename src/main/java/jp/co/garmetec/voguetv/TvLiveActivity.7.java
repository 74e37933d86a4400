package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmetec.vilib.VIapi;

public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private VIapi vi;
    private ITvService mTvService = null;
    private Dialog dialog = null;

    private TvChannelInfo currentChannel = null;

    private Spinner selectType = null;
    private double currentLevel = 0.0;
    private Spinner selectService = null;
    private TvChannelInfo[] emChannels = null;

    private void showStartDialog() {
        Log.v("TvLiveActivity", "showStartDialog");

        if (mTvService == null) {
            return;
        }
        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.start_select);

        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final int start_mode = pref.getInt("BOOT_MODE", 0);
        Button amp1Btn = (Button)dialog.findViewById(R.id.amp1Btn);
        Button amp2Btn = (Button)dialog.findViewById(R.id.amp2Btn);
        Button amp3Btn = (Button)dialog.findViewById(R.id.amp3Btn);
        TextView current_value = (TextView)dialog.findViewById(R.id.current_value);
        // BOOT_MODE values outside 0 to 2 leave the current-value text unchanged and request focus
        // on no button.
        switch (start_mode) {
        case 0:
            current_value.setText(R.string.start_type_1);
            amp1Btn.requestFocus();
            break;
        case 1:
            current_value.setText(R.string.start_type_2);
            amp2Btn.requestFocus();
            break;
        case 2:
            current_value.setText(R.string.start_type_3);
            amp3Btn.requestFocus();
            break;
        }

        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The preference is committed before the service call, so the stored mode is kept
                // even if setBootMode fails. The other two buttons follow the same order.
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
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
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
        dialog.findViewById(R.id.amp3Btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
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
        // Clearing the field on dismiss marks that no dialog is open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.dialog = null;
            }
        });
        dialog.show();
    }

    private void showOutput() {
        Log.v("TvLiveActivity", "showOutput");

        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, Window.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.output_select);
        // Each time the dialog opens, the scale is reset to 100 and applied at once, so the bar
        // always starts at its maximum.
        mLeftScale = 100;
        setOverScanProperty();

        SeekBar seekbar = (SeekBar)dialog.findViewById(R.id.seekBar);
        // The bar covers offsets 0 to 10 above 90, so mLeftScale stays within 90 to 100. For
        // example, progress 3 gives 93.
        seekbar.setMax(10);
        seekbar.setProgress(mLeftScale - 90);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            public void onStartTrackingTouch(SeekBar arg0) {

            }

            // Overscan is applied live while dragging. It does not wait for OK, and it is not
            // undone on dismiss.
            public void onProgressChanged(SeekBar arg0, int pos, boolean fromUser) {
                mLeftScale = pos + 90;
                setOverScanProperty();

            }
        });
        final Spinner outputType = (Spinner)dialog.findViewById(R.id.outputType);
        outputType.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.video_list, R.layout.spin_item));
        // Any TV mode other than 0 is shown as the second entry, and OK only ever writes 0 or 1.
        if (vi.getTVMode() == 0) {
            outputType.setSelection(0);
        }
        else {
            outputType.setSelection(1);
        }
        dialog.findViewById(R.id.resultOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((int)outputType.getSelectedItemPosition() == 0) {
                    vi.setTVMode(0);
                }
                else {
                    vi.setTVMode(1);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.dialog = null;
            }
        });
        dialog.show();
    }

    private int mLeftScale = 100;

    // Applies mLeftScale as overscan on both outputs through the Rockchip display manager, when present.
    private void setOverScanProperty() {
        Object mRkDisplayOutputManager = null;
        try {
            Class clazz = Class.forName("android.os.RkDisplayOutputManager");
            mRkDisplayOutputManager = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the display manager class is not present, this does nothing. Only the stack trace
        // is printed.
        if (mRkDisplayOutputManager == null) {
            return;
        }
        // Both calls pass the same scale and differ only in the second argument, 0 then 1.
        ReflectUtils.invokeMethod(mRkDisplayOutputManager, "setOverScan", new Class[]{int.class, int.class, int.class},
                new Object[]{0, 0, mLeftScale });
        ReflectUtils.invokeMethod(mRkDisplayOutputManager, "setOverScan", new Class[]{int.class, int.class, int.class},
                new Object[]{0, 1, mLeftScale });
    }

    private Spinner selectEmergency = null;
    private Spinner selectTime = null;

    private void showEmergency() {
        if (mTvService == null) {
            return;
        }
        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, Window.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.emergency_select_dialog);

        selectEmergency = (Spinner)dialog.findViewById(R.id.selectEmergency);
        selectEmergency.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.enable_list, R.layout.spin_item));
        selectService = (Spinner)dialog.findViewById(R.id.selectFreq);
        try {
            int emergency_mode = mTvService.getEmergencyMode();
            Log.d("TvLiveActivity", "emergencyMode = " + emergency_mode);
            if (emergency_mode == 0) {
                selectEmergency.setSelection(0);
            }
            else {
                selectEmergency.setSelection(1);
            }
            TvChannelInfo channel = mTvService.GetEmergencyChannel();
            if (channel == null) {
                // A null emergency channel is passed as service id -1, which matches no channel,
                // so the service list falls back to its first entry.
                selectType.setSelection(0);
                UpdateType(1, -1);
            } else {
                UpdateType(1, channel.getServiceId());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        selectTime = (Spinner)dialog.findViewById(R.id.selectTime);
        selectTime.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.time_list, R.layout.spin_item));
        try {
            int emergency_time = mTvService.getEmergencyTime();
            Log.d("TvLiveActivity", "emergencyTime= " + emergency_time);
            // Only 5, 10 and 20 have their own entries. Any other stored time shows as position 0,
            // and saving then writes 0.
            if (emergency_time == 5) {
                selectTime.setSelection(1);
            } else if (emergency_time == 10) {
                selectTime.setSelection(2);
            } else if (emergency_time == 20) {
                selectTime.setSelection(3);
            } else {
                selectTime.setSelection(0);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        dialog.findViewById(R.id.resultOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int emergency_mode = selectEmergency.getSelectedItemPosition();
                // Despite its name, this holds a list position into emChannels, not a service id.
                int service_id = selectService.getSelectedItemPosition();
                int time_mode = selectTime.getSelectedItemPosition();
                try {
                    // Emergency mode is saved as the spinner position. A nonzero mode read from
                    // the service was shown as position 1, so saving writes it back as 1.
                    mTvService.setEmergencyMode(emergency_mode);
                    mTvService.SetEmergencyChannel(emChannels[service_id].getType(),
                            emChannels[service_id].getServiceId());
                    // This is the reverse of the mapping used when the dialog opened: position 1
                    // is 5, 2 is 10, 3 is 20, and anything else is 0.
                    if (time_mode == 1)
                        mTvService.setEmergencyTime(5);
                    else if (time_mode == 2)
                        mTvService.setEmergencyTime(10);
                    else if (time_mode == 3)
                        mTvService.setEmergencyTime(20);
                    else
                        mTvService.setEmergencyTime(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("EMERGENCY_MODE", emergency_mode);
                editor.commit();

                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    private void UpdateType(int type, int service_id) {
        Log.d("TvLiveActivity", "UpdateType");
        Log.d("TvLiveActivity", "type = " + type);
        Log.d("TvLiveActivity", "service_id = " + service_id);
        ArrayAdapter adapter = new ArrayAdapter(TvLiveActivity.this, R.layout.spin_item);
        try {
            int service_id_select = 0;
            emChannels = mTvService.getChannelList();
            // If several channels share the service id, the last match wins. With no match, the
            // selection stays at index 0.
            for (int index = 0; index < emChannels.length; index++) {
                if (emChannels[index].getServiceId() == service_id) {
                    service_id_select = index;
                }
                adapter.add(emChannels[index].getChannelName());
            }
            // The adapter is filled in the same order as emChannels, so a spinner position is also
            // an index into emChannels. The OK handler of the emergency dialog depends on this.
            selectService.setAdapter(adapter);
            selectService.setSelection(service_id_select);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void ShowBcas() {
        if (mTvService == null) {
            return;
        }
        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, Window.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.bcas_dialog);

        final TextView bcasText = (TextView)dialog.findViewById(R.id.bcas);
        bcasText.setText("---- ---- ---- ---- ----");
        // This polls the service once a second while the dialog is shown. The first poll runs
        // before show().
        final Handler onBcasHandler = new Handler() {
            public void handleMessage(Message msg) {
                String bcas = "";
                try {
                    bcas = mTvService.getBcasId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // A RemoteException leaves bcas empty, so a failed read shows the same placeholder
                // as an unset id.
                if (bcas.isEmpty()) {
                    bcas = "---- ---- ---- ---- ----";
                }
                bcasText.setText(bcas);
                this.sendEmptyMessageDelayed(1, 1000);
            }
        };
        // Removing the pending message 1 stops the one-second loop. Otherwise it would keep
        // rescheduling itself after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onBcasHandler.removeMessages(1);
            }
        });
        onBcasHandler.sendEmptyMessage(1);
        dialog.show();

    }

    private void startManualScan() {
        Log.v("TvLiveActivity", "startManualScan");
        StopMedia(10);
    }

    /*アンテナレベル*/
    private Dialog anntenaDialog = null;
    private void showAnntenaLevel() {
        Log.d("TvLiveActivity", "showAnntenaLevel");
        if (currentChannel == null) {
            return;
        }
        // This dialog is kept in its own field, so opening it does not replace or clear `dialog`.
        anntenaDialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        anntenaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        anntenaDialog.getWindow().setFlags(0, Window.FLAG_DIM_BEHIND);
        anntenaDialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        anntenaDialog.setContentView(R.layout.anntena_dialog);

        TextView channelText = (TextView)anntenaDialog.findViewById(R.id.reserveChannel);
        // For type 1 the channel number is divided by 10 before padding. For example, 271 is shown
        // as "027".
        if (currentChannel.getType() == 1) {
            channelText.setText(String.format("%03d", (currentChannel.getChannelNo() / 10)));
        }
        else {
            channelText.setText(String.format("%03d", (currentChannel.getChannelNo())));
        }
        TextView channelName = (TextView)anntenaDialog.findViewById(R.id.reserveChannelName);
        channelName.setText(currentChannel.getChannelName());
        TextView freqText = (TextView)anntenaDialog.findViewById(R.id.frequencyValue);
        freqText.setText(String.format("%05d", currentChannel.getFrequency()));
        try {
            // The search widgets are hidden unless the scan type is 1. The update handler fills
            // them only in that same case.
            if (mTvService.getScanType() != 1) {
                ((TextView)anntenaDialog.findViewById(R.id.koho)).setVisibility(View.GONE);
                ((LinearLayout)anntenaDialog.findViewById(R.id.scanList)).setVisibility(View.GONE);
                ((TextView)anntenaDialog.findViewById(R.id.searchChannel)).setVisibility(View.GONE);
                ((LinearLayout)anntenaDialog.findViewById(R.id.searchList)).setVisibility(View.GONE);

                ((TextView)anntenaDialog.findViewById(R.id.searchFrequencyValue)).setVisibility(View.GONE);
                ((TextView)anntenaDialog.findViewById(R.id.searchDecibelFloat)).setVisibility(View.GONE);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        final Handler onAnntenaUpdateHandler = new Handler() {
            public void handleMessage(Message msg) {
                try{
                    // Returning here skips the reschedule at the end, so the loop ends once the
                    // dialog field has been cleared by dismiss.
                    if (anntenaDialog == null) {
                        return;
                    }
                    ImageView anntenaIcon = (ImageView)anntenaDialog.findViewById(R.id.anntenaIcon);
                    // Each threshold is strict, so a level of exactly 25 shows signal_3 and a
                    // level of exactly 8 shows signal_0.
                    if (currentLevel > 25) {
                        anntenaIcon.setImageResource(R.drawable.signal_4);
                    } else if (currentLevel > 18) {
                        anntenaIcon.setImageResource(R.drawable.signal_3);
                    } else if (currentLevel > 10) {
                        anntenaIcon.setImageResource(R.drawable.signal_2);
                    } else if (currentLevel > 8) {
                        anntenaIcon.setImageResource(R.drawable.signal_1);
                    } else {
                        anntenaIcon.setImageResource(R.drawable.signal_0);
                    }
                    TextView decibelText = (TextView)anntenaDialog.findViewById(R.id.decibelFloat);
                    decibelText.setText(String.format("%.1f", currentLevel));
                    if (mTvService.getScanType() == 1) {
                        TvChannelInfo ch = null;
                        int service_id = 0;
                        // A sub channel of 0 uses the current service id directly. Otherwise the
                        // channel is looked up by frequency and sub channel, and the id stays 0 if
                        // that lookup returns null.
                        if (currentChannel.getSubChannelNo() == 0) {
                            service_id = currentChannel.getServiceId();
                        } else {
                            ch = mTvService.getChannelInfo(0, currentChannel.getFrequency(), currentChannel.getSubChannelNo());
                            if (ch != null)
                                service_id = ch.getServiceId();
                        }
                        // This local array shadows the field emChannels, so refreshing this list
                        // leaves the emergency dialog's list untouched.
                        TvChannelInfo[] emChannels = mTvService.getAffiliationChannelList(service_id);
                        // A null list is replaced with an empty array so the adapter always gets
                        // an array.
                        if (emChannels == null) {
                            emChannels = new TvChannelInfo[0];
                        }
                        ListView listView = (ListView) anntenaDialog.findViewById(R.id.listView);
                        listView.setSelector(new PaintDrawable(Color.rgb(255, 128, 0)));
                        ChannelKohoAdapter adapter = new ChannelKohoAdapter(TvLiveActivity.this, R.layout.channel_koho, emChannels);
                        listView.setAdapter(adapter);
                        TextView searchFrequency = (TextView) anntenaDialog.findViewById(R.id.searchFrequencyValue);
                        TextView searchDecibelFloat = (TextView) anntenaDialog.findViewById(R.id.searchDecibelFloat);
                        int frequency = mTvService.getDebugValue(102);
                        // A value of 0 clears both search fields instead of showing zeros.
                        if (frequency == 0) {
                            searchFrequency.setText("");
                            searchDecibelFloat.setText("");
                        } else {
                            searchFrequency.setText(String.format("%d", frequency));
                            // Key 104 is shown in tenths. For example, 253 is shown as "25.3".
                            searchDecibelFloat.setText(String.format("%.1f", (double) mTvService.getDebugValue(104) / 10));
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The handler reschedules itself after both success and RemoteException, so one
                // failed read does not stop the updates.
                this.sendMessageDelayed(this.obtainMessage(1), 1000);
            }
        };
        // The first update comes after 100 ms, and later ones come every 1000 ms.
        onAnntenaUpdateHandler.sendMessageDelayed(onAnntenaUpdateHandler.obtainMessage(1), 100);

        anntenaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // Besides removing the pending update, clearing anntenaDialog makes any message
                // already being handled return early.
                onAnntenaUpdateHandler.removeMessages(1);
                anntenaDialog = null;
            }
        });
        anntenaDialog.show();

    }

}
