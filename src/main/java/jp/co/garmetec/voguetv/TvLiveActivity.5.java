package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /** AIDL */
    private ITvService mTvService = null;

    /**
     * Channel type of the current channel. Type 1 is the only type with one-seg and full-seg
     * switching and with event menus.
     */
    private int currentType = 1;
    private int currentServiceId = 0;
    private TvChannelInfo currentChannel = null;
    private TvEventInfo currentTunerEventInfo = null;
    private TvChannelInfo oshiraseChannel = null;
    private boolean showTunerChannelInfo = false;
    private boolean showTunerChannelInfoTemp = false;

    /** Layout */
    private RelativeLayout topLayout = null;

    /** SurfaceHolder */
    private SurfaceHolder mSurfaceHolder = null;

    private GridLayout channelInfoLayout = null;
    private GridLayout channelInfoLayout2 = null;

    private ImageView oneSegIcon = null;
    private boolean oneSegMode = false;

    private LinearLayout errorLayout = null;
    private TextView errorText = null;
    private Dialog menu_dialog = null;
    /**
     * -1 means no value. Both are reset to -1 on every channel change.
     */
    private int last_bcas_error = -1;
    private int last_link_service_id = -1;
    private boolean noTuner = false;
    private boolean activityStart = false;

    /**
     * -1 means no start channel was requested. StartMedia consumes these values and resets them.
     */
    private int start_type = -1;
    private int start_serviceId = -1;
    private int StopType = 0;
    private ChannelChangeTask changeTask = null;
    /**
     * The latest channel requested while changeTask was still running.
     */
    private TvChannelInfo nextChangeChannel = null;

    private int debug_mode = 0;
    private boolean PIPMode = false;

    private void showErrorMessage(final int showErrorCode, final int time) {
        int cd;
        Log.d("TvLiveActivity", "showErrorMessage");
        Log.d("TvLiveActivity", "errorCode = " + showErrorCode);
        // In picture-in-picture mode nothing is shown and no timer is scheduled.
        if(PIPMode) return;

        switch (showErrorCode) {
            case 1:
                this.errorText.setText(R.string.error1);
                break;
            case 2:
                this.errorText.setText(R.string.error2);
                break;
            case 3:
                this.errorText.setText(R.string.error3);
                break;
            case 4:
                this.errorText.setText(R.string.error4);
                break;
            case 5:
                this.errorText.setText(R.string.error5);
                break;
            case 6:
            case 7:
            // Codes 6, 7 and any unlisted code leave errorText as it was, but the layout below is
            // still made visible.
            default:
                break;
            case 8:
                this.errorText.setText(R.string.error8);
                break;
            case 9:
                this.errorText.setText(R.string.error9);
                break;
            case 10:
                this.errorText.setText(R.string.error10);
                break;
            case 11:
                this.errorText.setText(R.string.error11);
                break;
            case 12:
                this.errorText.setText(R.string.error12);
                break;
            case 13:
                this.errorText.setText(R.string.error13);
                break;
            // Code 14 shows the same text as code 4.
            case 14:
                this.errorText.setText(R.string.error4);
                break;
            case 15:
                this.errorText.setText(R.string.error15);
                break;
            case 16:
                this.errorText.setText(R.string.error16);
                break;
            case 17:
                this.errorText.setText(R.string.error17);
                break;
            case 18:
                this.errorText.setText(R.string.error18);
                break;
            case 19:
                this.errorText.setText(R.string.error19);
                break;
            case 31:
                this.errorText.setText(R.string.error31);
                break;
            case 32:
                this.errorText.setText(R.string.error32);
                break;
            case 33:
                this.errorText.setText(R.string.error33);
                break;
            case 34:
                this.errorText.setText(R.string.error34);
                break;
            case 35:
                this.errorText.setText(R.string.error35);
                break;
            case 36:
                this.errorText.setText(R.string.error36);
                break;
            case 37:
                this.errorText.setText(R.string.error37);
                break;
            case 38:
                this.errorText.setText(R.string.error38);
                break;
            case 99:
                try {
                    cd = this.mTvService.getLastError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    cd = 0;
                }
                String msg = getResources().getString(R.string.error99);
                // The service's last error is appended in upper-case hex, e.g. 255 gives " EFF".
                // If the call throws, the code shown is " E0".
                String code = String.format(" E%X", cd);
                this.errorText.setText(msg + code);
                break;
        }
        this.errorLayout.setVisibility(View.VISIBLE);
        // Code 99 schedules no message 111, so it stays on screen until hideErrorMessage clears
        // it.
        if (showErrorCode != 99) {
            // Only one timer for message 111 is kept pending, so a newer message restarts the
            // countdown and its delay, in milliseconds, replaces the older one.
            this.onTuneResultHandler.removeMessages(111);
            Message msg2 = this.onTuneResultHandler.obtainMessage(111);
            this.onTuneResultHandler.sendMessageDelayed(msg2, (long) time);
        }
    }

    private void hideErrorMessage() {
        Log.d("TvLiveActivity", "hideErrorMessage");
        // Pending messages 111, 112, 116 and 104 are dropped so none of them fires after the error
        // is hidden.
        this.onTuneResultHandler.removeMessages(111);
        this.onTuneResultHandler.removeMessages(112);
        this.onTuneResultHandler.removeMessages(116);
        this.onTuneResultHandler.removeMessages(104);
        this.errorLayout.setVisibility(View.INVISIBLE);
    }

    private void StartMedia() {
        if (this.mTvService == null || !this.activityStart) {
            return;
        }
        Log.d("TvLiveActivity", "StartMedia");
        try {
            // A requested start channel is matched by service id only, and the type is not
            // compared. The first match wins. If none matches, currentChannel keeps its previous
            // value.
            if (this.start_type != -1 && this.start_serviceId != -1) {
                TvChannelInfo[] channelList = this.mTvService.getChannelList();
                if (channelList != null) {
                    int i = 0;
                    while (true) {
                        if (i >= channelList.length) {
                            break;
                        } else if (channelList[i].getServiceId() == this.start_serviceId) {
                            this.currentChannel = channelList[i];
                            break;
                        } else {
                            ++i;
                        }
                    }
                }
            } else if (this.currentChannel != null) {
                TvChannelInfo lastChannel = this.mTvService.getLastChannel();
                // The remembered channel is kept only if the service has no last channel or it has
                // the same type, frequency and service id. Otherwise it is dropped and chosen
                // again below.
                if (!(lastChannel == null || (this.currentChannel.getType() == lastChannel.getType() && this.currentChannel.getFrequency() == lastChannel.getFrequency() && this.currentChannel.getServiceId() == lastChannel.getServiceId()))) {
                    this.currentChannel = null;
                }
            }
            // The requested start is used once and then cleared, so later restarts fall back to
            // the remembered channel.
            this.start_type = -1;
            this.start_serviceId = -1;
            if (this.currentChannel == null) {
                int firstBoot = this.mTvService.getFirstBoot();
                // -1 means no tuner, 0 means a scan is needed first, and any other value resumes
                // the last channel.
                if (firstBoot == -1) {
                    Log.d("TvLiveActivity", "No Tuner");
                    showErrorMessage(99, 2000);
                    this.noTuner = true;
                    return;
                } else if (firstBoot == 0) {
                    this.mTvService.setMaintenanceMode(2);
                    startScanT();
                    return;
                } else {
                    this.mTvService.setMaintenanceMode(0);
                    TvChannelInfo lastChannel2 = this.mTvService.getLastChannel();
                    this.currentChannel = lastChannel2;
                    if (lastChannel2 == null) {
                        Log.d("TvLiveActivity", "No Channel");
                        showErrorMessage(1, 2000);
                        return;
                    }
                }
            }
        } catch (RemoteException e) {
        }
        this.channelInfoLayout.setVisibility(View.INVISIBLE);
        this.channelInfoLayout2.setVisibility(View.INVISIBLE);
        this.showTunerChannelInfo = false;
        this.showTunerChannelInfoTemp = false;
        this.errorLayout.setVisibility(View.INVISIBLE);
        try {
            long ret;
            // Only type 1 channels can switch between one-seg and full-seg. Every other type
            // always starts with mode argument 0.
            if (this.currentChannel.getType() != 1) {
                ret = this.mTvService.startLive(this.currentChannel.getFrequency(), this.currentChannel.getServiceId(), 0);
                this.oneSegIcon.setVisibility(View.GONE);
                this.oneSegMode = false;
            } else {
                // Debug value 0 selects the mode. 0 is automatic, 1 forces one-seg, and any other
                // value forces full-seg.
                int mode = this.mTvService.getDebugValue(0);
                if (mode == 0) {
                    double cn = this.mTvService.getDebugValue(7);
                    Log.d("TvLiveActivity", "### CHANGE CHANNEL ###");
                    Log.d("TvLiveActivity", "CurrentCN       : " + this.currentChannel.getCurrentCn());
                    Log.d("TvLiveActivity", "checkCn         : " + cn);
                    Log.d("TvLiveActivity", "OneSegServiceId : " + this.currentChannel.getOneSegServiceId());
                    // Automatic mode stays on full-seg when the reception CN is at or above the
                    // threshold in debug value 7, or when the channel has no one-seg service (id
                    // 0).
                    if (this.currentChannel.getCurrentCn() >= cn || this.currentChannel.getOneSegServiceId() == 0) {
                        Log.d("TvLiveActivity", "### FullSeg Auto ###");
                        ret = this.mTvService.startLive(this.currentChannel.getFrequency(), this.currentChannel.getServiceId(), 0);
                        this.oneSegIcon.setVisibility(View.GONE);
                        this.oneSegMode = false;
                    } else {
                        Log.d("TvLiveActivity", "### OneSeg Auto ###");
                        ret = this.mTvService.startLive(this.currentChannel.getFrequency(), this.currentChannel.getServiceId(), 1);
                        this.oneSegIcon.setVisibility(View.VISIBLE);
                        this.oneSegMode = true;
                    }
                } else if (mode != 1 || this.currentChannel.getOneSegServiceId() == 0) {
                    Log.d("TvLiveActivity", "### FullSeg Fix ###");
                    ret = this.mTvService.startLive(this.currentChannel.getFrequency(), this.currentChannel.getServiceId(), 0);
                    this.oneSegIcon.setVisibility(View.GONE);
                    this.oneSegMode = false;
                } else {
                    Log.d("TvLiveActivity", "### OneSeg Fix ###");
                    ret = this.mTvService.startLive(this.currentChannel.getFrequency(), this.currentChannel.getServiceId(), 1);
                    this.oneSegIcon.setVisibility(View.VISIBLE);
                    this.oneSegMode = true;
                }
            }
            // A negative result from startLive is treated like a missing tuner.
            if (ret < 0) {
                Log.d("TvLiveActivity", "No Tuner");
                showErrorMessage(99, 2000);
                this.noTuner = true;
                return;
            }
            // currentType and currentServiceId are updated only after startLive succeeded.
            this.currentType = this.currentChannel.getType();
            this.currentServiceId = this.currentChannel.getServiceId();
            this.currentTunerEventInfo = null;
            this.oshiraseChannel = null;
            resetAudio();
            resetCaption();
            UpdateDebugInfo();
            // The surface is handed over only if surfaceCreated has already supplied a holder.
            if (this.mSurfaceHolder != null) {
                this.mTvService.setSurfaceView(this.mSurfaceHolder.getSurface());
            }
            updateTunerChannelInfo(this.currentChannel);
        } catch (RemoteException e2) {
        }
    }

    private void StopMedia(int type) {
        // StopType is recorded before the task starts, so the task sees the reason for stopping.
        this.StopType = type;
        hideChannelInfo();
        hideCaption(false);
        hideErrorMessage();
        this.oneSegIcon.setVisibility(View.GONE);
        this.oneSegMode = false;
        new AsyncAppTask().execute(new Void[0]);
    }

    /**
     * channelInfo must not be null. Both branches reset the error and link state and update the
     * displayed channel straight away.
     */
    private void setChannel(TvChannelInfo channelInfo) {
        Log.d("TvLiveActivity", "Enter setChannel");
        hideCaption(false);
        // While a change task is running, no second task is started. The request is stored in
        // nextChangeChannel, and later calls overwrite it, so only the latest request is kept.
        if (this.changeTask != null) {
            this.last_bcas_error = -1;
            this.last_link_service_id = -1;
            this.currentChannel = channelInfo;
            this.currentType = this.currentChannel.getType();
            this.currentServiceId = this.currentChannel.getServiceId();
            Log.d("TvLiveActivity", "type      = " + this.currentType);
            Log.d("TvLiveActivity", "serviceId = " + this.currentServiceId);
            updateTunerChannelInfo(this.currentChannel);
            this.currentTunerEventInfo = null;
            this.oshiraseChannel = null;
            this.nextChangeChannel = this.currentChannel;
        } else {
            this.last_bcas_error = -1;
            this.last_link_service_id = -1;
            this.currentChannel = channelInfo;
            this.currentType = this.currentChannel.getType();
            this.currentServiceId = this.currentChannel.getServiceId();
            Log.d("TvLiveActivity", "type      = " + this.currentType);
            Log.d("TvLiveActivity", "serviceId = " + this.currentServiceId);
            this.currentTunerEventInfo = null;
            this.oshiraseChannel = null;
            updateTunerChannelInfo(this.currentChannel);
            this.changeTask = new ChannelChangeTask();
            this.changeTask.execute(new TvChannelInfo[]{this.currentChannel});
        }
        Log.d("TvLiveActivity", "Exit setChannel");
    }

    private void ChangeOneSegFullSeg() {
        Log.d("TvLiveActivity", "Enter ChangeOneSegFullSeg");
        // Only type 1 channels are switched, and never while a channel change is still in
        // progress.
        if (this.currentType != 1) {
            return;
        }
        if (this.changeTask != null) {
            return;
        }
        if (this.mTvService == null) {
            return;
        }
        if (this.currentChannel == null) {
            return;
        }
        try {
            // This cycles mode 0 to 1 to 2 and back to 0, showing message 32, 31 or 38. Any other
            // value is left unchanged and no message is shown.
            int mode = this.mTvService.getDebugValue(0);
            if (mode != 0) {
                if (mode == 1) {
                    this.mTvService.setDebugValue(0, 2);
                    showErrorMessage(31, 2000);
                } else if (mode == 2) {
                    this.mTvService.setDebugValue(0, 0);
                    showErrorMessage(38, 2000);
                }
            } else {
                this.mTvService.setDebugValue(0, 1);
                showErrorMessage(32, 2000);
            }
            // The channel is fetched again and passed through setChannel so the new mode takes
            // effect on the next tune.
            TvChannelInfo channelInfo2 = this.mTvService.getChannelInfo(0, this.currentChannel.getFrequency(), this.currentChannel.getServiceId());
            if (channelInfo2 != null) {
                setChannel(channelInfo2);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("TvLiveActivity", "Exit ChangeOneSegFullSeg");
    }

    private void ChangeStation(int frequency, int serviceId, int reason) {
        Log.d("TvLiveActivity", "Enter ChangeStation");
        Log.d("TvLiveActivity", "freq       = " + frequency);
        Log.d("TvLiveActivity", "service_id = " + serviceId);
        Log.d("TvLiveActivity", "reason     = " + reason);
        hideDialog();
        ChanelChannelNo(0, frequency, serviceId, false);
        // Reason 0 shows message 33, and any other reason shows message 34.
        if (reason == 0) {
            showErrorMessage(33, 2000);
        } else {
            showErrorMessage(34, 2000);
        }
        Log.d("TvLiveActivity", "Exit ChangeStation");
    }

    private void ChangeService(int offset) {
        Log.d("TvLiveActivity", "ChangeService");
        if (this.mTvService == null) {
            return;
        }
        if (this.currentChannel == null) {
            return;
        }
        try {
            // Only offset 1 moves to the next channel. Any other value moves to the previous one.
            // The current one-seg mode is passed so the neighbour is chosen within it.
            if (offset == 1) {
                TvChannelInfo channelInfo = this.mTvService.nextChannelInfo(this.currentChannel, this.oneSegMode);
                if (channelInfo == null) {
                    Log.d("TvLiveActivity", "No Channel");
                    showErrorMessage(1, 2000);
                } else {
                    setChannel(channelInfo);
                }
            } else {
                TvChannelInfo channelInfo2 = this.mTvService.prevChannelInfo(this.currentChannel, this.oneSegMode);
                if (channelInfo2 == null) {
                    Log.d("TvLiveActivity", "No Channel");
                    showErrorMessage(1, 2000);
                } else {
                    setChannel(channelInfo2);
                }
            }
        } catch (RemoteException remoteException) {
        }
    }

    private void showMenu() {
        updateTunerChannelInfo(this.currentChannel);
        this.topLayout.getWidth();
        this.topLayout.getHeight();
        this.menu_dialog = new Dialog(this, R.style.dialog_style);
        // Feature 1 is Window.FEATURE_NO_TITLE.
        this.menu_dialog.requestWindowFeature(1);
        // Clears FLAG_DIM_BEHIND (2), so the video behind the menu is not darkened.
        this.menu_dialog.getWindow().setFlags(0, 2);
        this.menu_dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        this.menu_dialog.setContentView(R.layout.live_menu);
        try {
            // Production mode 0 hides the settings button and relabels the scan button.
            if (this.mTvService.getProductionMode() == 0) {
                this.menu_dialog.findViewById(R.id.menuSettingBtn).setVisibility(View.GONE);
                ((Button) this.menu_dialog.findViewById(R.id.menuScanBtn)).setText(R.string.title_scan);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.menu_dialog.findViewById(R.id.menuChannelListBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showChannelList();
            }
        });
        // Event list and event info are offered only for type 1 channels.
        if (this.currentChannel == null || this.currentChannel.getType() != 1) {
            this.menu_dialog.findViewById(R.id.menuEventListBtn).setVisibility(View.GONE);
        } else {
            this.menu_dialog.findViewById(R.id.menuEventListBtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvLiveActivity.this.menu_dialog.dismiss();
                    TvLiveActivity.this.showEpg();
                }
            });
        }
        if (this.currentChannel == null || this.currentChannel.getType() != 1) {
            this.menu_dialog.findViewById(R.id.menuEventInfoBtn).setVisibility(View.GONE);
        } else {
            this.menu_dialog.findViewById(R.id.menuEventInfoBtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvLiveActivity.this.menu_dialog.dismiss();
                    TvLiveActivity.this.showEventInfo();
                }
            });
        }
        this.menu_dialog.findViewById(R.id.menuManualScanBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showAnntenaLevel();
            }
        });
        this.menu_dialog.findViewById(R.id.menuSettingBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.ShowSelectArea();
            }
        });
        this.menu_dialog.findViewById(R.id.menuLangBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.StopMedia(12);
            }
        });
        this.menu_dialog.findViewById(R.id.menuBcasBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.ShowBcas();
            }
        });
        // The emergency button is enabled only when the service reports scan type 1. It stays
        // disabled if the service is not bound or the call fails.
        this.menu_dialog.findViewById(R.id.menuEmergencyBtn).setEnabled(false);
        if (this.mTvService != null) {
            try {
                if (this.mTvService.getScanType() == 1) {
                    this.menu_dialog.findViewById(R.id.menuEmergencyBtn).setEnabled(true);
                }
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
        this.menu_dialog.findViewById(R.id.menuEmergencyBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showEmergency();
            }
        });
        this.menu_dialog.findViewById(R.id.menuOutputBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showOutput();
            }
        });
        this.menu_dialog.findViewById(R.id.menuScanBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.ShowScan();
            }
        });
        this.menu_dialog.findViewById(R.id.menuLanBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showLan();
            }
        });
        this.menu_dialog.findViewById(R.id.menuAppBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showUpdate();
            }
        });
        this.menu_dialog.findViewById(R.id.menuInitBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showReset();
            }
        });
        // INVISIBLE rather than GONE keeps the debug button's space in the layout.
        if (this.debug_mode == 0) {
            this.menu_dialog.findViewById(R.id.menuDebugBtn).setVisibility(View.INVISIBLE);
        } else {
            this.menu_dialog.findViewById(R.id.menuDebugBtn).setVisibility(View.VISIBLE);
        }
        this.menu_dialog.findViewById(R.id.menuDebugBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.showDebug();
            }
        });
        // menu_dialog is null exactly when no menu is open.
        this.menu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.menu_dialog = null;
            }
        });
        this.menu_dialog.show();
    }
}
