package jp.co.garmetec.voguetv;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmetec.vilib.VIapi;

// Holds the background channel-change task, the stop-handling task that opens the next screen,
// and the live-event callback that forwards tuner events to onTuneResultHandler.
public class TvLiveActivity extends AppCompatActivity
        implements SurfaceHolder.Callback{

    private VIapi vi;
    private ITvService mTvService = null;
    private TvChannelInfo currentChannel = null;
    private SurfaceHolder mSurfaceHolder = null;
    private ImageView oneSegIcon = null;
    private boolean oneSegMode = false;
    private double currentLevel = 0.0;
    private boolean activityStart = false;
    private int emergency_mode = 0;
    private int StopType = 0;

    private boolean oneseg_play = false;

    /**
     * Non-null while a channel change is in flight. onPostExecute clears it when nothing is
     * queued.
     */
    private ChannelChangeTask changeTask = null;
    /**
     * Holds the latest channel requested during a running change. A newer request overwrites an
     * older one, so the older one is never tuned.
     */
    private TvChannelInfo nextChangeChannel = null;

    class ChannelChangeTask extends AsyncTask<TvChannelInfo,String,String> {

        @Override
        protected String doInBackground(TvChannelInfo... params) {
            Log.d("TvLiveActivity", "### CHANGE CHANNEL ###");

            // With no service nothing is tuned, but onPostExecute still runs, refreshes the icon
            // and starts any queued channel.
            if (mTvService == null)	{
                return "";
            }
            try {
                currentLevel = 0.0;

                // Channels whose type is not 1 always tune full-seg. For type 1, debug value 0
                // picks the mode: 0 chooses by CN, 1 prefers one-seg, and any other value forces
                // full-seg.
                if (params[0].getType() != 1) {
                    mTvService.setChannel(params[0].getFrequency() ,params[0].getServiceId(), params[0].getAffilicationId());
                    oneseg_play = false;
                } else {
                    int oneseg_auto = mTvService.getDebugValue(0);
                    if (oneseg_auto == 0) {
                        double checkCn = mTvService.getDebugValue(7);
                        Log.d("TvLiveActivity", "### CHANGE CHANNEL ###");
                        Log.d("TvLiveActivity", "CurrentCN : " + params[0].getCurrentCn());
                        Log.d("TvLiveActivity", "checkCn   : " + checkCn);
                        // Full-seg is kept when the channel's current CN is at or above the
                        // threshold from debug value 7, or when the channel has no one-seg service
                        // (id 0).
                        if (params[0].getCurrentCn() >= checkCn || params[0].getOneSegServiceId() == 0) {
                            Log.d("TvLiveActivity", "### FullSeg Auto ###");
                            mTvService.setChannel(params[0].getFrequency(), params[0].getServiceId(), params[0].getAffilicationId());
                            oneseg_play = false;
                        } else {
                            Log.d("TvLiveActivity", "### OneSeg Auto ###");
                            mTvService.changeOneSeg(params[0].getFrequency(), params[0].getServiceId(), params[0].getAffilicationId());
                            oneseg_play = true;
                        }
                    } else if (oneseg_auto == 1) {
                        // One-seg is only possible when the channel has a one-seg service;
                        // otherwise it falls back to full-seg.
                        if (params[0].getOneSegServiceId() != 0) {
                            Log.d("TvLiveActivity", "### OneSeg Fix ###");
                            mTvService.changeOneSeg(params[0].getFrequency(), params[0].getServiceId(), params[0].getAffilicationId());
                            oneseg_play = true;
                        } else {
                            Log.d("TvLiveActivity", "### FullSeg Fix ###");
                            mTvService.setChannel(params[0].getFrequency(), params[0].getServiceId(), params[0].getAffilicationId());
                            oneseg_play = false;
                        }
                    } else {
                        Log.d("TvLiveActivity", "### FullSeg Fix ###");
                        mTvService.setChannel(params[0].getFrequency(), params[0].getServiceId(), params[0].getAffilicationId());
                        oneseg_play = false;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return "";
        }

       protected void onPostExecute(String result){
            super.onPostExecute(result);
            // oneseg_play was written in doInBackground, and AsyncTask makes that write visible
            // here. If the service was null or a RemoteException was thrown, it keeps its value
            // from the previous change.
            if(oneseg_play) {
                oneSegIcon.setVisibility(View.VISIBLE);
                oneSegMode = true;
            } else {
                oneSegIcon.setVisibility(View.GONE);
                oneSegMode = false;
            }
            UpdateDebugInfo();
            // Requests made while a change is running wait in nextChangeChannel, and the latest
            // one starts here once the previous change has finished. This keeps at most one
            // ChannelChangeTask working against the service at a time.
            if(nextChangeChannel != null) {
                changeTask = new ChannelChangeTask();
                changeTask.execute(nextChangeChannel);
                nextChangeChannel = null;
            } else {
                changeTask = null;
            }
       }
    }

    class AsyncAppTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... param) {

            // Live playback is stopped off the UI thread before onPostExecute opens the next
            // screen. The surface is only detached when a holder has been set.
            if(mTvService != null) {
                try {
                    mTvService.stopLive();
                    if( mSurfaceHolder != null) {
                        mTvService.setSurfaceView(null);
                    }
                } catch(RemoteException e) {}
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result){
            Log.d("TvLiveActivity","+++ AsyncAppTask Comp +++ : StopType = " + StopType);

            // StopType chooses what follows the stop. 1 and unlisted values do nothing further,
            // and every path resets it to 0 at the end.
            if(StopType != 1) {
                if(StopType == 6) {
                    // Media restarts only while the activity is marked as started.
                    if(activityStart == true) {
                        StartMedia();
                    }
                }  else if (StopType == 7) {
                    int hdmi_connect = vi.getHDMIPortStatus();
                    Log.d("TvLiveActivity","hdmi_connect = "+ hdmi_connect);

                    try {
                        // An HDMI status of 1 opens TvEventActivity, and any other value opens
                        // TvSimpleEventActivity.
                        if(hdmi_connect == 1) {
                            Intent intent = new Intent(TvLiveActivity.this, TvEventActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(TvLiveActivity.this, TvSimpleEventActivity.class);
                            startActivity(intent);
                        }
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (StopType == 8) {
                    currentChannel = null;
                    try {
                        Intent intent = new Intent(TvLiveActivity.this, TvSetupMenuActivity.class);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (StopType == 9) {
                    int scan_type = 0;
                    try {
                        // If either call throws, scan_type stays 0 and TvScanActivity opens. Only
                        // -1 leads to area selection.
                        mTvService.setMaintenanceMode(1);
                        scan_type = mTvService.getScanType();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    currentChannel = null;
                    try {
                        if(scan_type == -1) {
                            Intent intent = new Intent(TvLiveActivity.this, TvSelectAreaActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(TvLiveActivity.this, TvScanActivity.class);
                            startActivity(intent);
                        }
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }  else if (StopType == 10) {
                    try {
                        mTvService.setMaintenanceMode(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(TvLiveActivity.this, TvManualChannelScanActivity.class);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (StopType == 11) {
                    try {
                        mTvService.setMaintenanceMode(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    int productionMode = 0;
                    try {
                        productionMode = mTvService.getProductionMode();
                        Log.d("TvLiveActivity","productionMode = " + productionMode);
                    } catch (RemoteException e) {}

                    // A failed read leaves productionMode at 0, which takes the scan path with
                    // scan type 1.
                    if(productionMode == 0) {
                        try {
                            mTvService.setScanType(1);
                        } catch (RemoteException e) {}
                        try {
                            Intent intent = new Intent(TvLiveActivity.this, TvScanActivity.class);
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Intent intent = new Intent(TvLiveActivity.this, TvSelectAreaActivity.class);
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (StopType == 12) {
                    try {
                        mTvService.setMaintenanceMode(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    try {
                        Intent intent = new Intent(TvLiveActivity.this, TvSelectLanguageActivity.class);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (StopType == 13) {
                    try {
                        // Mode 3 is set here without opening another screen.
                        mTvService.setMaintenanceMode(3);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (StopType == 14) {
                    try {
                        mTvService.setMaintenanceMode(1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    try {
                        Intent intent = new Intent(TvLiveActivity.this, TvUpdateActivity.class);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (StopType == 15) {
                    requestRecordPermission();
                }
            }
            StopType = 0;
        }
    }

    /**
     * These callbacks may arrive on a binder thread, so each one only posts a message to
     * onTuneResultHandler and leaves view work to the handler.
     */
    class LiveCallback extends ITvLiveCallback.Stub {

        @Override
        public void onStartLive(TvChannelInfo channelInfo) throws RemoteException {
            Log.d("TvLiveActivity","onStartLive");

            Message msg = onTuneResultHandler.obtainMessage(101,channelInfo);
            onTuneResultHandler.sendMessage(msg);

        }

        @Override
        public void onUpdateEpg(TvEventInfo eventInfo) throws RemoteException {
            Log.d("TvLiveActivity","onUpdateEpg");

            Message msg = onTuneResultHandler.obtainMessage(102,eventInfo);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onUpdateLogo() throws RemoteException {

            Message msg = onTuneResultHandler.obtainMessage(103);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onAudioCount(int mode, int num, int index) throws RemoteException {
            Log.d("TvLiveActivity","onAudioCount");
            Log.d("TvLiveActivity","mode  = " + mode);
            Log.d("TvLiveActivity","num   = " + num);
            Log.d("TvLiveActivity","index = " + index);

            Message msg = onTuneResultHandler.obtainMessage(105,num,index);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onCaptionCount(int num, int index) throws RemoteException {
            Log.d("TvLiveActivity","onCaptionCount");
            Log.d("TvLiveActivity","num   = " + num);
            Log.d("TvLiveActivity","index = " + index);

            Message msg = onTuneResultHandler.obtainMessage(107,num,index);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onCaption(TvCaptionInfo captionInfo) throws RemoteException {
            Log.d("TvLiveActivity","onCaption");
            Log.d("TvLiveActivity","caption = " + captionInfo.getCaption());

            if(captionInfo.getCaption().equals("")) {
                // An empty caption clears the display after a delay
                Message msg = onTuneResultHandler.obtainMessage(109);
                onTuneResultHandler.sendMessageDelayed(msg,5000);
            } else {
                Message msg = onTuneResultHandler.obtainMessage(108,captionInfo);
                // A pending clear from an earlier empty caption is cancelled so the new text is
                // not wiped. arg1 = 1 tells the handler a clear was cancelled, and 0 that none was
                // pending. removeMessages drops every queued 109, repeats included.
                if(onTuneResultHandler.hasMessages(109)) {
                    onTuneResultHandler.removeMessages(109);
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                onTuneResultHandler.sendMessage(msg);
            }
        }

        @Override
        public void onBcasError(int type, int bcas_code, int payment_number, int normal, String message) throws RemoteException {

            // arg1 packs three values as payment_number * 1000000 + type * 100000 + bcas_code. For
            // example, 2, 3 and 45 give 2300045. The split only holds while bcas_code is below
            // 100000 and type is below 10.
            Message msg = onTuneResultHandler.obtainMessage(104,payment_number * 1000000 + type * 100000 + bcas_code,normal,message);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onSignalStatus(int type, int service_id, int status) throws RemoteException {
            Log.d("TvLiveActivity","OnSignalStatus");
            Log.d("TvLiveActivity","type       = " + type);
            Log.d("TvLiveActivity","service_id = " + service_id);
            Log.d("TvLiveActivity","status     = " + status);

            // Same decimal packing: type 2 and service_id 1024 give 201024. service_id must stay
            // below 100000 for the handler to split it back.
            Message msg = onTuneResultHandler.obtainMessage(112,type * 100000 + service_id,status);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onSignalLevel(int type, int level, int bitrate_type, int bitrate_level) throws RemoteException {

            // Each arg is packed as type * 100000 + value. For example, type 1 and level 35 give
            // 100035. level and bitrate_level must stay below 100000.
            Message msg = onTuneResultHandler.obtainMessage(113,type * 100000 + level,bitrate_type * 100000 + bitrate_level);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onEmergencyFlag(int flag) throws RemoteException {
            if (mTvService == null) {
                return;
            }

            if (emergency_mode == 1) {
                try {
                    Log.d("TvLiveActivity","emergency_flag = " + flag);
                    if(flag == 0) {
                        // Any earlier timer is dropped first, so at most one 300 message is
                        // pending.
                        onTuneResultHandler.removeMessages(300);
                        int emergency_time = 0;

                        emergency_time = mTvService.getEmergencyTime();
                        Log.d("TvLiveActivity","emergency_time = " + emergency_time);
                        // An emergency time of 0 schedules no timer. For example, 3 minutes gives
                        // a delay of 180000 ms.
                        if(emergency_time != 0) {
                            // emergency_time is in minutes
                            Message msg = onTuneResultHandler.obtainMessage(300);
                            onTuneResultHandler.sendMessageDelayed(msg,emergency_time * 60 * 1000);
                        }
                        // Only the first flag of 0 while emergency_mode is 1 is acted on, and
                        // later flags are ignored until the mode is set to 1 again. If
                        // getEmergencyTime throws, the mode stays 1 and the next flag of 0 tries
                        // again.
                        emergency_mode = 0;
                    }
                } catch (RemoteException e) {}
            }
        }

        @Override
        public void onStartScan(int type) throws RemoteException {
            Log.d("TvLiveActivity","onStartScan");
            Log.d("TvLiveActivity","type = " + type);

                Message msg = onTuneResultHandler.obtainMessage(400,type,0);
                onTuneResultHandler.sendMessage(msg);

        }

        @Override
        public void onFullSegChange(int oneseg) throws RemoteException {
            Log.d("TvLiveActivity","onFullSegChange");
            Log.d("TvLiveActivity","oneseg = " + oneseg);

            Message msg = onTuneResultHandler.obtainMessage(501,oneseg,0);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void OnStationChange(int freq, int service_id, int reason) throws RemoteException {
            Log.d("TvLiveActivity","OnStationChange");
            Log.d("TvLiveActivity","freq = " + freq);
            Log.d("TvLiveActivity","service_id = " + service_id);
            Log.d("TvLiveActivity","reason     = "+ reason);

            Message msg = onTuneResultHandler.obtainMessage(502,freq,service_id);
            onTuneResultHandler.sendMessage(msg);
        }
    }
}
