package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmetec.vilib.VIapi;
import java.io.IOException;

public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
    private static final String TAG = "TvLiveActivity";

    private static final int AUDIO_EFFECT_REQUEST = 0;

    static final int MSG_START_LIVE      = 101;  //チャンネル変更開始
    static final int MSG_UPDATE_EVENT    = 102;  //番組変更
    static final int MSG_UPDATE_LOGO     = 103;  //ロゴ更新
    static final int MSG_BCAS_ERROR      = 104;  //BCASエラー
    static final int MSG_UPDATE_AUDIO    = 105;  //音声更新
    static final int MSG_UPDATE_CAPTION  = 107;  //字幕更新
    static final int MSG_SHOW_CAPTION    = 108;  //字幕表示
    static final int MSG_HIDE_CAPTION    = 109;  //字幕非表示
    static final int MSG_HIDE_CHANNEL_INFO = 110;  //チャンネル情報非表示
    static final int MSG_HIDE_MESSAGE    = 111;  //メッセージ非表示
    static final int MSG_SIGNAL_STATUS   = 112;  //電波ステータス
    static final int MSG_SIGNAL_LEVEL    = 113;  //電波レベル
    static final int MSG_CAS_MESSAGE     = 114;  //CASメッセージ
    static final int MSG_PLAYER_ERROR    = 115;
    static final int MSG_SIGNAL_STATUS2  = 116;  //電波ステータス
    static final int MSG_UPDATE_DEBUG    = 600;  //デバッグ表示更新
    static final int MSG_SWITCH_PIP      = 200;  //PIP切り替え
    static final int MSG_EMEGENCY_STOP   = 300;  //緊急停止
    static final int MSG_START_SCAN      = 400;  //スキャン開始
    static final int MSG_FULL_SEG_CHANGE = 501;  //フルセグ⇔ワンセグ切り替え
    static final int MSG_STATION_CHANGE  = 502;  //チャンネル変更
    static final int MSG_CHANNEL_DEBUG   = 900;  //デバッグ用チャンネル変更

    private static final int MAX_SCALE = 100;
    private static final int MIN_SCALE = 80;

    private VIapi vi;

    private ITvService mTvService = null;

    private int currentTuner = -1;
    private int currentType = 1;
    private int currentServiceId = 0;
    private TvChannelInfo currentChannel = null;  //現在のチャンネル
    private TvEventInfo currentTunerEventInfo = null;  //現在の番組情報
    private TvChannelInfo oshiraseChannel = null;  //お知らせ受信チャンネル
    private boolean showTunerChannelInfo = false;
    private boolean showTunerChannelInfoTemp = false;

    private RelativeLayout topLayout = null;
    private SurfaceView surfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private GridLayout channelInfoLayout = null;  //番組情報表示
    private GridLayout channelInfoLayout2 = null;  //番組情報表示
    private ImageView channelIcon = null;  //チャンネルのロゴ
    private ImageView channelIcon2 = null;  //チャンネルのロゴ
    private TextView channelNoText = null;
    private TextView channelNoText2 = null;
    private TextView channelNameText = null;
    private TextView channelNameText2 = null;
    private TextView channelNameText3 = null;
    private LinearLayout channelNameArea = null;
    private LinearLayout channelNameArea3 = null;
    private TextView eventTitleText = null;
    private TextView audioIndexText = null;  //音声情報表示
    private TextView captionIndexText = null;  //字幕情報表示
    private LinearLayout epgClockSeparator = null;
    private DigitalClock epgClock = null;
    private LinearLayout captionLayout = null;  //字幕表示
    private TextView captionText1 = null;  //字幕表示
    private TextView captionText2 = null;  //字幕表示
    private int caption_pos_index = 0;

    private ImageView oneSegIcon = null;

    private boolean oneSegMode = false;

    private GridLayout debugPanel = null;
    private TextView debugOneSegValue = null;
    private TextView currentSignalValue = null;
    private TextView fullToOneCnValue = null;
    private TextView fullToOneSecValue = null;
    private TextView oneToFullCnValue = null;
    private TextView oneToFullSecValue = null;
    private TextView debugStationValue = null;
    private TextView currentService = null;
    private TextView searchMode = null;
    private TextView searchSignal = null;
    private TextView searchDelta = null;
    private TextView searchToHosokuValue = null;
    private TextView hosokutoSearchValue = null;
    private TextView changeServiceCnValue = null;
    private TextView changeServiceSecValue = null;
    private TextView changeServiceCountValue = null;
    private TextView changeAmpValue = null;
    private TextView OffOnValue = null;
    private TextView OffOnSecValue = null;
    private TextView OnOffValue = null;
    private TextView OnOffSecValue = null;
    private boolean debugShow = false;

    private LinearLayout errorLayout = null;  //エラー時のメッセージ表示
    private TextView errorText = null;  //エラー時のメッセージ表示

    private Dialog menu_dialog = null;
    private Dialog dialog = null;
    private int audioNum = 1;
    private int audioIndex = 0;
    private double currentLevel = 0.0;

    private int reboot_count = 0;

    private int last_hdmi_connect = -1;

    /**
     * Bound to the looper of the thread that builds the activity, so every tuner notification
     * below runs there one at a time and may touch the views directly.
     */
    final Handler onTuneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "onTuneResultHandler - Start");
            Log.d(TAG, "msg.what = " + msg.what);
            // Reposts itself every 10 seconds, so once queued it keeps stepping the service until
            // MSG_CHANNEL_DEBUG is removed from the queue.
            if (msg.what == MSG_CHANNEL_DEBUG) {
                ChangeService(1);
                Message tune_msg = onTuneResultHandler.obtainMessage(MSG_CHANNEL_DEBUG, 0, 0);
                onTuneResultHandler.sendMessageDelayed(tune_msg, 10000);
            }
            else if (msg.what == MSG_UPDATE_DEBUG) {
                UpdateDebugInfo();
                // Reposts itself every second while the debug panel is shown; ChangeDebug removes
                // it to stop the loop.
                Message tune_msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_DEBUG);
                onTuneResultHandler.sendMessageDelayed(tune_msg, 1000);
             }
            else if (msg.what == MSG_START_LIVE) {
                // While a channel change task runs, start notifications are ignored so they cannot
                // overwrite the channel being switched to.
                if(changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;
                }
                //チャンネル変更通知
                TvChannelInfo chinfo = (TvChannelInfo) msg.obj;
                // A repeat of the current channel, matched by type and service id, leaves the
                // display as it is.
                if(currentChannel != null) {
                    if(currentChannel.getType() == chinfo.getType() &&
                            currentChannel.getServiceId() == chinfo.getServiceId()) {
                        Log.d(TAG, "onTuneResultHandler - Exit (same channel)");
                        return;  //同じチャンネル
                    }
                }
                // Tuning to the oshirase channel does not replace the current channel.
                if(oshiraseChannel != null) {
                    if(oshiraseChannel.getType() == chinfo.getType() &&
                            oshiraseChannel.getServiceId() == chinfo.getServiceId()) {
                        Log.d(TAG, "onTuneResultHandler - Exit (link channel)");
                        return;  //リンクチャンネル
                    }
                }
                // currentChannel must be set before updateTunerChannelInfo, which draws from it.
                // Event info is cleared so the old programme is not shown on the new channel.
                currentChannel = chinfo;
                currentType = currentChannel.getType();
                currentServiceId = currentChannel.getServiceId();
                currentTunerEventInfo = null;
                updateTunerChannelInfo(currentChannel);
                resetAudio();
                resetCaption();
                hideErrorMessage();
            } else if (msg.what == MSG_UPDATE_EVENT) {
                //番組情報更新
                Log.d(TAG, "+++ Update Event Message +++");
                TvEventInfo event = (TvEventInfo)msg.obj;
                if(currentTunerEventInfo != null) {
                    if (currentTunerEventInfo.getTitle().equals(event.getTitle())) {
                        Log.d(TAG, "onTuneResultHandler - Exit (same event)");
                        return;  //同じ番組
                    }
                    //新番組
                    currentTunerEventInfo = event;
                }
                UpdateEpgDisplay(currentChannel);
            } else if(msg.what == MSG_UPDATE_LOGO) {
                //ロゴ更新
                Log.d(TAG, "+++ Update Logo +++");
                // The logo is redrawn only while channel info is on screen, whether shown steadily
                // or for a while.
                if (showTunerChannelInfo || showTunerChannelInfoTemp) {
                    updateTunerChannelInfo(currentChannel);
                }
            } else if(msg.what == MSG_HIDE_CHANNEL_INFO) {
                Log.d(TAG, "+++ Hide Channel Message +++");
                channelInfoLayout.setVisibility(View.INVISIBLE);
                channelInfoLayout2.setVisibility(View.INVISIBLE);
                // Clears the temporary flag so later logo updates do not redraw the hidden info.
                showTunerChannelInfoTemp = false;
            } else if(msg.what == MSG_SIGNAL_STATUS || msg.what == MSG_SIGNAL_STATUS2) {
                Log.d(TAG, "+++ Signal Status +++");
                if (changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;  //チャンネル変更中
                }
                // The sender packs two values into arg1 as type * 100000 + service_id, so
                // service_id must stay below 100000; arg1 = 100123 gives type 1 and service_id
                // 123.
                int type = msg.arg1 / 100000;
                int service_id = msg.arg1 % 100000;
                Log.d(TAG, "type       = " + type);
                Log.d(TAG, "service_id = " + service_id);
                Log.d(TAG, "status = " + msg.arg2);
                if(currentChannel != null) {
                    Log.d(TAG, "curr type       = " + currentChannel.getType());
                    Log.d(TAG, "curr service_id = " + currentChannel.getServiceId());
                    Log.d(TAG, "curr oneseg_service_id = " + currentChannel.getOneSegServiceId());
                    // A status counts if it matches either the full-seg or the one-seg service of
                    // the current channel; anything else is dropped.
                    if(type == currentChannel.getType() &&
                            (service_id == currentChannel.getServiceId() ||
                             service_id == currentChannel.getOneSegServiceId())) {
                        OnSignalStatus(msg.arg1, msg.arg2);
                    }
                } else {
                    Log.d(TAG, "currentChannel == NULL");
                }
            } else if (msg.what == MSG_SIGNAL_LEVEL) {
                if (changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;  //チャンネル変更中
                }
                int hdmi_connect = vi.getHDMIPortStatus();
                // On the first level message last_hdmi_connect is still -1, so iep_mode is set
                // only when the HDMI port state changes after that.
                if (last_hdmi_connect != -1 && last_hdmi_connect != hdmi_connect) {
                    Log.d(TAG, "*** change : hdmi_connect = " + hdmi_connect);
                    if (hdmi_connect == 0) {
                        do_exec("su -c setprop iep_mode 0");
                    } else {
                        do_exec("su -c setprop iep_mode 1");
                    }
                }
                last_hdmi_connect = hdmi_connect;
                int type = msg.arg1 / 100000;
                int service_id = msg.arg1 % 100000;
                // arg2 packs two tenths values as cn * 10 * 100000 + fps * 10. The integer
                // division runs before the divide by 10.0, so arg2 = 25000300 gives cn 25.0 and
                // fps 30.0.
                double cn = msg.arg2 / 100000 / 10.0;
                double fps = msg.arg2 % 100000 / 10.0;
                currentLevel = cn;
                Log.d(TAG, "--------------------------------");
                Log.d(TAG, "type = " + type);
                Log.d(TAG, "service_id = " + service_id);
                Log.d(TAG, "cn = " + cn);
                Log.d(TAG, "fps = " + fps);
                if(currentChannel != null) {
                    Log.d(TAG, "curr type = " + currentChannel.getType());
                    Log.d(TAG, "curr service_id = " + currentChannel.getServiceId());
                    Log.d(TAG, "curr oneseg_service_id = " + currentChannel.getOneSegServiceId());
                    if(type == currentChannel.getType() &&
                            (service_id == currentChannel.getServiceId() ||
                             service_id == currentChannel.getOneSegServiceId())) {
                        currentChannel.setCurrentCn(cn);
                        UpdateAntenaLevel(cn);
                    }
                }
            } else if (msg.what == MSG_BCAS_ERROR) {
                // The high part of arg1 holds two digits here: tens is the B-CAS service type and
                // units is the channel type. arg1 = 2100456 gives type 21, so bcas_service_type 2,
                // new_type 1, service_id 456.
                int type = msg.arg1 / 100000;
                int bcas_service_type = (type / 10);
                int new_type = (type % 10);
                int service_id = msg.arg1 % 100000;
                int status = msg.arg2;
                if (currentChannel != null &&
                        new_type == currentChannel.getType() &&
                        service_id == currentChannel.getServiceId()) {
                    OnBcasError(bcas_service_type, status, (String) msg.obj);
                }
            } else if (msg.what == MSG_HIDE_MESSAGE) {
                Log.d(TAG, "+++ Hide Message +++");
                errorLayout.setVisibility(View.INVISIBLE);
            } else if (msg.what == MSG_UPDATE_AUDIO) {
                Log.d(TAG, "+++ MSG_UPDATE_AUDIO +++");
                updateAudio(msg.arg1, msg.arg2);
            } else if (msg.what == MSG_UPDATE_CAPTION) {
                Log.d(TAG, "+++ MSG_UPDATE_CAPTION +++");
                updateCaption(msg.arg1, msg.arg2);
            } else if (msg.what == MSG_SHOW_CAPTION) {
                Log.d(TAG, "+++ MSG_SHOW_CAPTION +++");
                Log.d(TAG, "msg_arg1 = " + msg.arg1);
                // arg1 == 1 marks a new caption, so the previous one is cleared first.
                if(msg.arg1 == 1) {
                    hideCaption(true);  //新しい字幕
                    if(oneSegMode) {
                        // In one-seg mode a caption hides after 4 seconds. The pending hide is
                        // dropped first so an older timer cannot hide the new caption early.
                        onTuneResultHandler.removeMessages(MSG_HIDE_CAPTION);
                        Message msg2 = onTuneResultHandler.obtainMessage(MSG_HIDE_CAPTION);
                        onTuneResultHandler.sendMessageDelayed(msg2, 4000);
                    }
                }
                TvCaptionInfo info = (TvCaptionInfo)msg.obj;
                showCaption((TvCaptionInfo)msg.obj);
            } else if (msg.what == MSG_HIDE_CAPTION) {
                Log.d(TAG, "+++ MSG_HIDE_CAPTION +++");
                hideCaption(false);
            } else if (msg.what == MSG_SWITCH_PIP) {
                SwitchPIP();
            } else if (msg.what == MSG_EMEGENCY_STOP) {
                Log.d(TAG, "+++ MSG_EMEGENCY_STOP +++");
                try {
                    // Sends the power key event through su.
                    Runtime.getRuntime().exec(new String[]{"su", "-c", "input keyevent 26"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_START_SCAN) {
                Log.d(TAG, "+++ MSG_START_SCAN +++");
            } else if (msg.what == MSG_FULL_SEG_CHANGE) {
                Log.d(TAG, "+++ MSG_FULL_SEG_CHANGE +++");
                if (changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;  //チャンネル変更中
                }
                // arg1 0 selects full-seg; any other value selects one-seg.
                if (msg.arg1 == 0) {
                    ChangeFullSeg();
                } else {
                    ChangeOneSeg();
                }
            } else if (msg.what == MSG_STATION_CHANGE) {
                Log.d(TAG, "+++ MSG_STATION_CHANGE +++");
                if (changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;  //チャンネル変更中
                }
                int type = msg.arg1;
                int service_id = msg.arg2;
                // Station changes from this message never carry a link id.
                int link_id = 0;
                ChangeStation(type, service_id, link_id);
            }
            Log.d(TAG, "onTuneResultHandler - End");
        }
    };
    private int last_bcas_error = -1;
    private int last_link_service_id = -1;

    private LiveCallback cb = new LiveCallback();

    private boolean noTuner = false;
    private boolean activityStart = false;
    private boolean start_pip = false;
    private boolean stop_pip = false;
    private int start_type = -1;
    private int start_serviceId = -1;
    private int emergency_mode = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            // The callback is registered before StartMedia so no tuner notification is missed.
            mTvService = ITvService.Stub.asInterface(service);
            try {
                mTvService.setMaintenanceMode(0);
                mTvService.registerLiveCallback(cb);
                // The surface is passed here only if surfaceCreated already ran; otherwise it is
                // passed later.
                if(mSurfaceHolder != null) {
                    Log.d(TAG, "set Surface!");
                    mTvService.setSurfaceView(mSurfaceHolder.getSurface());
                }
            } catch (RemoteException e) {
                //  ignore
            }

            StartMedia();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "onServiceDisconnected");
            mTvService = null;

            // サービス切断時は再起動
            do_exec("su -c reboot");
        }
    };

    private int last_antena = -1;

    private TextView[] captionText = new TextView[12];
    private int captionDispNum = 0;
    private int captionNum = 0;
    private int captionIndex = 0;

    private int StopType = 0;
    private boolean oneseg_play = false;
    private ChannelChangeTask changeTask = null;
    private TvChannelInfo nextChangeChannel = null;

    private int debug_mode = 0;

    private Spinner selectIP = null;
    private int mLeftScale = 100;
    private int mBottomScale = 100;

    private Spinner selectEmergency = null;
    private Spinner selectType = null;
    private Spinner selectService = null;
    private Spinner selectTime = null;
    private TvChannelInfo[] emChannels= null;
    private Dialog anntenaDialog;
    private int showChannelType = 0;
    private TvChannelInfo[] checkChannel = null;
    private boolean PIPMode = false;
    private boolean hdmi_status = true;

    private int debug_count = 0;

    Context newBase2 = null;



    /**
     * Toggles the debug panel. It opens only when debug_mode is 1 and the panel is hidden; every
     * other call hides it. Does nothing until the TV service is connected.
     */
    private void ChangeDebug()
    {
        Log.d(TAG, "ChangeDebug");
        if (mTvService == null) {
            Log.d(TAG, "mTvService = null");
            return;
        }
        if(!debugShow && debug_mode == 1) {
            //デバッグ表示切り替え
            Log.d(TAG, "debugShow : false -> true");
            debugShow = true;
            debugPanel.setVisibility(View.VISIBLE);
            Button btn = (Button)findViewById(R.id.fullToOneCnPlus);
            // Focus goes to a panel button so the remote keys work inside the panel.
            btn.requestFocus();
            UpdateDebugInfo();
            // Starts the once-a-second refresh loop handled by MSG_UPDATE_DEBUG.
            Message msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_DEBUG);
            onTuneResultHandler.sendMessageDelayed(msg, 1000);
        } else {
            //デバッグ表示切り替え
            Log.d(TAG, "debugShow : true -> false");
            debugShow = false;
            debugPanel.setVisibility(View.INVISIBLE);
            onTuneResultHandler.removeMessages(MSG_UPDATE_DEBUG);
        }
    }

}
