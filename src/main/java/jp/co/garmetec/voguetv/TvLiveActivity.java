/*
 * Runs the full-screen live broadcast screen: it starts and binds TvService, gives it the video
 * surface, has it tune a channel, and draws channel banners, captions, signal level, error texts
 * and settings dialogs over the picture. Service events arrive through LiveCallback, which packs
 * their numbers into Message fields and posts them to onTuneResultHandler, so view and state
 * changes happen on the main thread. Channel changes go through setChannel, which runs one
 * ChannelChangeTask at a time and keeps only the latest waiting request; while a task runs, the
 * handler drops start-live, signal and switch events. Leaving playback goes through StopMedia,
 * whose AsyncAppTask stops the service off the main thread and then restarts playback or opens
 * another screen, chosen by StopType. StartMedia acts only once onResume has set activityStart and
 * the service is connected, so both places call it.
 */
package jp.co.garmetec.voguetv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.garmetec.vilib.VIapi;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen live TV view. It hands its surface to ITvService, maps remote and keyboard keys to
 * tuning, menus and volume, and shows its dialogs through one shared field.
 */
// Holds the background channel-change task, the stop-handling task that opens the next screen,
// and the live-event callback that forwards tuner events to onTuneResultHandler.
public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
    private static final String TAG = "TvLiveActivity";

    private static final int AUDIO_EFFECT_REQUEST = 0;

    /**
     * Message codes dispatched by onTuneResultHandler. Some are posted by LiveCallback for service
     * events; others are posted by the activity itself as delayed timers, such as hiding the
     * banner, the message and captions, the debug refresh, the PIP switch and the emergency stop.
     */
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

    /**
     * Helper object used for the HDMI port status, LAN settings and TV output mode; it is created
     * in onCreate, so handler branches that read it rely on onCreate having run.
     */
    private VIapi vi;

    // TvService
    /** AIDL */
    // service
    private ITvService mTvService = null;

    private int currentTuner = -1;
    // Tuner
    // channel
    private int currentType = 1;
    /**
     * Copy of currentChannel's service id, paired with currentType, so list dialogs can compare a
     * picked entry cheaply; StartMedia, setChannel and the start-live branch update both.
     */
    private int currentServiceId = 0;
    //current channel information
    private TvChannelInfo currentChannel = null;  //現在のチャンネル
    /**
     * Cached event of the current channel; null means UpdateEpgDisplay must ask the service again,
     * which is why each channel change sets it back to null.
     */
    private TvEventInfo currentTunerEventInfo = null;  //現在の番組情報
    /**
     * Channel whose start-live reports are ignored just like those of the current channel;
     * StartMedia and setChannel reset it to null.
     */
    private TvChannelInfo oshiraseChannel = null;  //お知らせ受信チャンネル
    /**
     * True while the banner is pinned by the F4 toggle; a pinned banner has no hide timer.
     */
    private boolean showTunerChannelInfo = false;
    /**
     * True while the banner is shown for a few seconds after a change; the timed hide message
     * clears it.
     */
    private boolean showTunerChannelInfoTemp = false;

    /** Layout */
    private RelativeLayout topLayout = null;
    private SurfaceView surfaceView = null;
    // Surface
    /** SurfaceHolder */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Two banner layouts: the first is used when topLayout measures exactly 1920x1080, the second
     * at any other size; they are always hidden together.
     */
    private GridLayout channelInfoLayout = null;  //番組情報表示
    private GridLayout channelInfoLayout2 = null;  //番組情報表示
    /**
     * Signal icons of the two banners, always set together by UpdateAntenaLevel.
     */
    private ImageView channelIcon = null;  //チャンネルのロゴ
    private ImageView channelIcon2 = null;  //チャンネルのロゴ
    private TextView channelNoText = null;
    private TextView channelNoText2 = null;
    /**
     * channelNameText and channelNameText2 serve type 1 channels; channelNameText3 inside
     * channelNameArea3 serves every other type.
     */
    private TextView channelNameText = null;
    private TextView channelNameText2 = null;
    private TextView channelNameText3 = null;
    private LinearLayout channelNameArea = null;
    private LinearLayout channelNameArea3 = null;
    private TextView eventTitleText = null;
    private TextView audioIndexText = null;  //音声情報表示
    private TextView captionIndexText = null;  //字幕情報表示
    /**
     * The separator and clock are shown only for type 1 channels, by updateTunerChannelInfo.
     */
    private LinearLayout epgClockSeparator = null;
    private DigitalClock epgClock = null;
    // ワンセグ字幕
    private LinearLayout captionLayout = null;  //字幕表示
    /**
     * The two one-seg caption lines inside captionLayout, filled by showCaption in one-seg mode.
     */
    private TextView captionText1 = null;  //字幕表示
    private TextView captionText2 = null;  //字幕表示
    private int caption_pos_index = 0;

    /**
     * Visible while one-seg playback is active, kept in step with oneSegMode by every path that
     * changes segment.
     */
    private ImageView oneSegIcon = null;

    // fullseg / oneseg
    private boolean oneSegMode = false;

    /**
     * Debug panel fields, filled by UpdateDebugInfo and refreshed once a second while debugShow is
     * true.
     */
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
    /**
     * True while the debug panel is shown; onPause, onResume and onDestroy use it to stop or
     * restart the refresh timer.
     */
    private boolean debugShow = false;

    /**
     * Message area shown by showErrorMessage and hidden by its MSG_HIDE_MESSAGE timer or by
     * hideErrorMessage.
     */
    private LinearLayout errorLayout = null;  //エラー時のメッセージ表示
    private TextView errorText = null;  //エラー時のメッセージ表示

    /**
     * The menu is tracked apart from dialog, so a dialog opened from the menu does not overwrite
     * it; its dismiss listener sets it back to null.
     */
    private Dialog menu_dialog = null;
    // dialog
    private Dialog dialog = null;
    // 副音声
    private int audioNum = 1;
    /**
     * audioNum is the track count the service reports and audioIndex the selected track, starting
     * at 0; resetAudio restores 1 and 0 on each channel start.
     */
    private int audioIndex = 0;
    // signal level
    private double currentLevel = 0.0;

    private int reboot_count = 0;

    /**
     * HDMI port state from the last check, used to notice a change; onCreate stores the first
     * reading, so the -1 start value never reaches the handler.
     */
    private int last_hdmi_connect = -1;

    /**
     * Main-thread dispatcher for the codes above. The no-argument Handler constructor binds it to
     * the looper of the thread that builds the activity, the main thread, so handleMessage always
     * runs there while LiveCallback methods only post to it. Several branches return early while
     * changeTask is non-null, so reports about the channel being left are dropped during a change.
     */
    final Handler onTuneResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "onTuneResultHandler - Start");
            Log.d(TAG, "msg.what = " + msg.what);
            // Re-posts itself every 10 seconds, so once delivered it keeps stepping to the next
            // channel.
            if (msg.what == MSG_CHANNEL_DEBUG) {
                ChangeService(1);
                Message tune_msg = onTuneResultHandler.obtainMessage(MSG_CHANNEL_DEBUG, 0, 0);
                onTuneResultHandler.sendMessageDelayed(tune_msg, 10000);
            }
            else if (msg.what == MSG_UPDATE_DEBUG) {
                UpdateDebugInfo();
                Message tune_msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_DEBUG);
                onTuneResultHandler.sendMessageDelayed(tune_msg, 1000);
             }
            else if (msg.what == MSG_START_LIVE) {
                // A change started by the activity is still being tuned, so the service's start
                // report is ignored until the task finishes.
                if(changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;
                }
                //チャンネル変更通知
                TvChannelInfo chinfo = (TvChannelInfo) msg.obj;
                // Only a different type or service id counts as a new channel; the frequency is
                // not compared.
                if(currentChannel != null) {
                    if(currentChannel.getType() == chinfo.getType() &&
                            currentChannel.getServiceId() == chinfo.getServiceId()) {
                        Log.d(TAG, "onTuneResultHandler - Exit (same channel)");
                        return;  //同じチャンネル
                    }
                }
                if(oshiraseChannel != null) {
                    if(oshiraseChannel.getType() == chinfo.getType() &&
                            oshiraseChannel.getServiceId() == chinfo.getServiceId()) {
                        Log.d(TAG, "onTuneResultHandler - Exit (link channel)");
                        return;  //リンクチャンネル
                    }
                }
                // Adopts the channel the service started on its own, then drops the cached event
                // and resets audio, caption and message display so nothing from the previous
                // channel stays on screen.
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
                // With an event already cached, the same title means nothing changed. With no
                // cached event the incoming one is not stored here, and UpdateEpgDisplay asks the
                // service instead.
                TvEventInfo event = (TvEventInfo)msg.obj;
                if(currentTunerEventInfo != null) {
                    if (currentTunerEventInfo.getTitle().equals(event.getTitle())) {
                        Log.d(TAG, "onTuneResultHandler - Exit (same event)");
                        return;  //同じ番組
                    }
                    //新番組
                    currentTunerEventInfo = event;
                }
                // Passes currentChannel, so with no channel UpdateEpgDisplay returns without
                // drawing.
                UpdateEpgDisplay(currentChannel);
            } else if(msg.what == MSG_UPDATE_LOGO) {
                //ロゴ更新
                Log.d(TAG, "+++ Update Logo +++");
                // The logo is only redrawn while a banner is on screen.
                if (showTunerChannelInfo || showTunerChannelInfoTemp) {
                    updateTunerChannelInfo(currentChannel);
                }
            } else if(msg.what == MSG_HIDE_CHANNEL_INFO) {
                Log.d(TAG, "+++ Hide Channel Message +++");
                // Fired six seconds after tempShowTunerChannelInfo; switchTunerChannelInfo and
                // hideChannelInfo cancel it, so a pinned banner stays up.
                channelInfoLayout.setVisibility(View.INVISIBLE);
                channelInfoLayout2.setVisibility(View.INVISIBLE);
                showTunerChannelInfoTemp = false;
            } else if(msg.what == MSG_SIGNAL_STATUS || msg.what == MSG_SIGNAL_STATUS2) {
                Log.d(TAG, "+++ Signal Status +++");
                if (changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;  //チャンネル変更中
                }
                // arg1 packs type * 100000 + service id, so 101024 gives type 1 and service id
                // 1024; the split holds while the service id stays below 100000.
                int type = msg.arg1 / 100000;
                int service_id = msg.arg1 % 100000;
                Log.d(TAG, "type       = " + type);
                Log.d(TAG, "service_id = " + service_id);
                Log.d(TAG, "status = " + msg.arg2);
                if(currentChannel != null) {
                    Log.d(TAG, "curr type       = " + currentChannel.getType());
                    Log.d(TAG, "curr service_id = " + currentChannel.getServiceId());
                    Log.d(TAG, "curr oneseg_service_id = " + currentChannel.getOneSegServiceId());
                    // The status is acted on only when it is for this channel's full-seg or
                    // one-seg service; any other service's report is dropped.
                    if(type == currentChannel.getType() &&
                            (service_id == currentChannel.getServiceId() ||
                             service_id == currentChannel.getOneSegServiceId())) {
                        // Delayed re-sends from OnSignalStatus return through this branch too, so
                        // they are dropped once the channel changes or a change starts.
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
                // The HDMI port is polled with each signal report, and the iep_mode property is
                // rewritten only when the port state differs from the last reading.
                int hdmi_connect = vi.getHDMIPortStatus();
                if (last_hdmi_connect != -1 && last_hdmi_connect != hdmi_connect) {
                    Log.d(TAG, "*** change : hdmi_connect = " + hdmi_connect);
                    if (hdmi_connect == 0) {
                        do_exec("su -c setprop iep_mode 0");
                    } else {
                        do_exec("su -c setprop iep_mode 1");
                    }
                }
                last_hdmi_connect = hdmi_connect;
                // arg1 holds the callback's type and level packed as type * 100000 + level; the
                // level part is what gets compared with the service ids below.
                int type = msg.arg1 / 100000;
                int service_id = msg.arg1 % 100000;
                // msg.arg2 / 100000 is integer division before dividing by 10.0, so arg2 =
                // 25300300 gives cn = 253 / 10.0 = 25.3 and fps = 300 / 10.0 = 30.0.
                double cn = msg.arg2 / 100000 / 10.0;
                double fps = msg.arg2 % 100000 / 10.0;
                // currentLevel is stored for every report, before the channel check, and the
                // antenna dialog reads it; only the channel's stored cn and the banner icon wait
                // for a match.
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
                        // The cn stored on the channel is what StartMedia and ChannelChangeTask
                        // later compare with the one-seg threshold.
                        currentChannel.setCurrentCn(cn);
                        UpdateAntenaLevel(cn);
                    }
                }
            } else if (msg.what == MSG_BCAS_ERROR) {
                // LiveCallback.onBcasError packs payment_number * 1000000 + type * 100000 +
                // bcas_code into arg1. For 2, 1 and 123 that is 2100123: arg1 / 100000 = 21, 21 /
                // 10 = 2 becomes bcas_service_type, 21 % 10 = 1 becomes new_type, and arg1 %
                // 100000 = 123 is the part compared with the current service id.
                int type = msg.arg1 / 100000;
                int bcas_service_type = (type / 10);
                int new_type = (type % 10);
                int service_id = msg.arg1 % 100000;
                int status = msg.arg2;
                if (currentChannel != null &&
                        new_type == currentChannel.getType() &&
                        service_id == currentChannel.getServiceId()) {
                    // OnBcasError gets the payment_number part as its error number, the normal
                    // flag as signal_level and the message text.
                    OnBcasError(bcas_service_type, status, (String) msg.obj);
                }
            } else if (msg.what == MSG_HIDE_MESSAGE) {
                Log.d(TAG, "+++ Hide Message +++");
                // End of the auto-hide timer started by showErrorMessage.
                errorLayout.setVisibility(View.INVISIBLE);
            } else if (msg.what == MSG_UPDATE_AUDIO) {
                Log.d(TAG, "+++ MSG_UPDATE_AUDIO +++");
                // arg1 is the track count and arg2 the selected index, both from onAudioCount.
                updateAudio(msg.arg1, msg.arg2);
            } else if (msg.what == MSG_UPDATE_CAPTION) {
                Log.d(TAG, "+++ MSG_UPDATE_CAPTION +++");
                updateCaption(msg.arg1, msg.arg2);
            } else if (msg.what == MSG_SHOW_CAPTION) {
                Log.d(TAG, "+++ MSG_SHOW_CAPTION +++");
                Log.d(TAG, "msg_arg1 = " + msg.arg1);
                // arg1 is 1 when onCaption found a timed hide still pending: older full-seg
                // captions are cleared while the one-seg lines stay, and in one-seg mode a fresh
                // four-second hide is scheduled so the lines clear if no further caption comes.
                if(msg.arg1 == 1) {
                    hideCaption(true);  //新しい字幕
                    if(oneSegMode) {
                        onTuneResultHandler.removeMessages(MSG_HIDE_CAPTION);
                        Message msg2 = onTuneResultHandler.obtainMessage(MSG_HIDE_CAPTION);
                        onTuneResultHandler.sendMessageDelayed(msg2, 4000);
                    }
                }
                // Draws the caption for either value of arg1; with 0, full-seg captions stack into
                // the next free pool view until a hide frees the pool.
                showCaption((TvCaptionInfo)msg.obj);
            } else if (msg.what == MSG_HIDE_CAPTION) {
                Log.d(TAG, "+++ MSG_HIDE_CAPTION +++");
                // Clears both caption displays and drops queued show messages.
                hideCaption(false);
            } else if (msg.what == MSG_SWITCH_PIP) {
                SwitchPIP();
            } else if (msg.what == MSG_EMEGENCY_STOP) {
                Log.d(TAG, "+++ MSG_EMEGENCY_STOP +++");
                try {
                    // Injects a key event through a root shell once the emergency display time
                    // runs out; posted by onNewIntent and onEmergencyFlag and removed by any key
                    // press in onKeyDown.
                    Runtime.getRuntime().exec(new String[]{"su", "-c", "input keyevent 26"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_START_SCAN) {
                // Only logged; no scan is started from here.
                Log.d(TAG, "+++ MSG_START_SCAN +++");
            } else if (msg.what == MSG_FULL_SEG_CHANGE) {
                Log.d(TAG, "+++ MSG_FULL_SEG_CHANGE +++");
                if (changeTask != null) {
                    Log.d(TAG, "onTuneResultHandler - Exit (changeTask != null)");
                    return;  //チャンネル変更中
                }
                // arg1 is the oneseg value from onFullSegChange: 0 switches to full-seg, any other
                // value to one-seg.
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
                // arg1 and arg2 carry the frequency and service id from OnStationChange; the
                // callback's reason is not put in the message, so ChangeStation always receives 0
                // from here.
                int freq = msg.arg1;
                int service_id = msg.arg2;
                int link_id = 0;
                ChangeStation(freq, service_id, link_id);
            }
            Log.d(TAG, "onTuneResultHandler - End");
        }
    };
    private int last_bcas_error = -1;
    private int last_link_service_id = -1;

    /**
     * Single callback instance, registered with the service in onServiceConnected.
     */
    private LiveCallback cb = new LiveCallback();

    private boolean noTuner = false;
    /**
     * True between onResume and onPause; StartMedia refuses to run without it, and a pause-time
     * stop restarts playback only if it has been set again.
     */
    private boolean activityStart = false;
    /**
     * Intent extras read in onCreate and onNewIntent: PIP asks onResume to enter
     * picture-in-picture three seconds later, PIP_CLOSE makes onResume finish the activity.
     */
    private boolean start_pip = false;
    private boolean stop_pip = false;
    /**
     * Channel requested by the intent, -1 meaning none; StartMedia consumes the request and resets
     * both values to -1.
     */
    private int start_type = -1;
    private int start_serviceId = -1;
    // 緊急速報
    private int emergency_mode = 0;

    /**
     * Connection to TvService. On connect it leaves maintenance mode 0, registers cb and hands
     * over the surface if surfaceCreated has already run; otherwise surfaceChanged does it later.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            // asInterface yields a proxy or the local object; every later call through it can
            // throw RemoteException.
            mTvService = ITvService.Stub.asInterface(service);
            try {
                mTvService.setMaintenanceMode(0);
                mTvService.registerLiveCallback(cb);
                if(mSurfaceHolder != null) {
                    Log.d(TAG, "set Surface!");
                    mTvService.setSurfaceView(mSurfaceHolder.getSurface());
                }
            } catch (RemoteException e) {
                //  ignore
            }

            // The connection can come before the window's first layout pass; StartMedia waits for
            // it, as the banner is chosen by topLayout's laid-out size.
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    StartMedia();
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "onServiceDisconnected");
            // Nulling the reference makes the guards in StartMedia, the dialogs and the callbacks
            // skip service calls.
            mTvService = null;

            // サービス切断時は再起動
            do_exec("su -c reboot");
        }
    };

    /**
     * Last antenna bucket, 0 to 4, drawn by UpdateAntenaLevel; -1 makes the first call set an
     * image whatever the level.
     */
    private int last_antena = -1;

    /**
     * Pool of twelve caption views added to topLayout by initCaption; captionDispNum counts how
     * many are in use, and captions past the twelfth are dropped until hideCaption resets the
     * count.
     */
    private TextView[] captionText = new TextView[12];
    private int captionDispNum = 0;
    // 字幕
    private int captionNum = 0;
    /**
     * captionNum is the count of caption languages the service reports and captionIndex the
     * selected one, where 0 shows no caption label.
     */
    private int captionIndex = 0;

    /**
     * Pending action for AsyncAppTask, set by StopMedia; while it is non-zero onKeyDown ignores
     * every key except DEL, until the task's onPostExecute resets it to 0.
     */
    private int StopType = 0;
    /**
     * Written by ChannelChangeTask.doInBackground and read in its onPostExecute, which AsyncTask
     * runs on the main thread after the background step completes.
     */
    private boolean oneseg_play = false;
    /**
     * Running channel change task or null. Only one runs at a time; nextChangeChannel holds the
     * latest channel asked for meanwhile, replacing any earlier one.
     */
    private ChannelChangeTask changeTask = null;
    private TvChannelInfo nextChangeChannel = null;

    /**
     * Set to 1 by eleven DEL presses in a row; it enables the debug panel and the menu's debug
     * entry, and nothing here sets it back to 0.
     */
    private int debug_mode = 0;

    private Spinner selectIP = null;
    /**
     * Overscan percentage sent by setOverScanProperty; showOutput resets it to 100 and its seek
     * bar moves it between 90 and 100.
     */
    private int mLeftScale = 100;
    private int mBottomScale = 100;

    private Spinner selectEmergency = null;
    private Spinner selectType = null;
    private Spinner selectService = null;
    private Spinner selectTime = null;
    /**
     * Channel list behind selectService's entries in the emergency dialog, in the same order, so a
     * spinner position indexes it directly.
     */
    private TvChannelInfo[] emChannels= null;
    /*アンテナレベル*/
    private Dialog anntenaDialog;
    private int showChannelType = 0;
    /**
     * Channel list fetched by showChannelInput for type 1 channels; only its null check is read.
     */
    private TvChannelInfo[] checkChannel = null;
    /**
     * True while in picture-in-picture; SwitchPIP sets it early and onPictureInPictureModeChanged
     * keeps it in step. While true, showErrorMessage and updateTunerChannelInfo keep overlays
     * hidden.
     */
    private boolean PIPMode = false;
    /**
     * Last HDMI output state requested with the TAB key; starts true and flips on each press.
     */
    private boolean hdmi_status = true;

    /**
     * Consecutive DEL presses; any other key resets it to 0.
     */
    private int debug_count = 0;

    Context newBase2 = null;



    /**
     * Toggles the debug panel. It opens only when it is hidden and debug_mode is 1; in every other
     * case the else branch runs and hides it. Opening focuses the first plus button, draws the
     * values at once and starts the one-second refresh.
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
            btn.requestFocus();
            UpdateDebugInfo();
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

    // Reads the tuner's debug values from the service and shows them in the debug panel.
    private void UpdateDebugInfo() {
        if (mTvService == null)
            return;
        int ret;
        try {
            // Debug value 0 is the segment mode StartMedia and ChannelChangeTask use: 0 automatic,
            // 1 one-seg when available, 2 full-seg; any other value leaves the previous label.
            ret = mTvService.getDebugValue(0);
            switch (ret) {
                case 0:
                    debugOneSegValue.setText("自動切換");
                    break;
                case 1:
                    debugOneSegValue.setText("ワンセグ固定");
                    break;
                case 2:
                    debugOneSegValue.setText("フルセグ固定");
                    break;
                default:
                    break;
            }
            // The numbered values below are shown as plain integers; the same indices are stepped
            // by the panel's plus and minus buttons set up in onCreate.
            ret = mTvService.getDebugValue(5);
            String strFullToOneCn = String.format("%d", ret);
            fullToOneCnValue.setText(strFullToOneCn);

            ret = mTvService.getDebugValue(6);
            String strFullToOneSec = String.format("%d", ret);
            fullToOneSecValue.setText(strFullToOneSec);

            ret = mTvService.getDebugValue(7);
            String strOneToFullCn = String.format("%d", ret);
            oneToFullCnValue.setText(strOneToFullCn);

            ret = mTvService.getDebugValue(8);
            String strOneToFullSec = String.format("%d", ret);
            oneToFullSecValue.setText(strOneToFullSec);

            ret = mTvService.getDebugValue(9);
            String strFullRelockSec = String.format("%d", ret);
            OffOnValue.setText(strFullRelockSec);

            ret = mTvService.getDebugValue(10);
            String strFullRelockCycle = String.format("%d", ret);
            OffOnSecValue.setText(strFullRelockCycle);

            ret = mTvService.getDebugValue(11);
            String strOnffRelockSec = String.format("%d", ret);
            OnOffValue.setText(strOnffRelockSec);

            ret = mTvService.getDebugValue(12);
            String strOnoffRelockCycle = String.format("%d", ret);
            OnOffSecValue.setText(strOnoffRelockCycle);


            // Value 100 picks one of two labels for 0 or 1; any other value leaves the field
            // unchanged.
            ret = mTvService.getDebugValue(100);
            switch (ret) {
                case 0:
                    debugStationValue.setText("自動切換");
                    break;
                case 1:
                    debugStationValue.setText("切換なし");
                    break;
                default:
                    break;
            }
            // The affiliation id in parentheses is -999 for channels reached by ChangeStation,
            // since ChanelChannelNo sets it when user_channel_select is false.
            if (currentChannel == null)
                currentService.setText("");
            else {
                String strServiceInfo = "";
                strServiceInfo += DateFormatUtil.formatChannelNo(currentType, currentChannel.getChannelNo());
                strServiceInfo += " ";
                strServiceInfo += currentChannel.getChannelName();
                strServiceInfo += " ";
                strServiceInfo += String.format("(%d)", currentChannel.getAffilicationId());
                currentService.setText(strServiceInfo);
            }

            ret = mTvService.getDebugValue(110);
            String strChToSearchCy = String.format("%d", ret);
            searchToHosokuValue.setText(strChToSearchCy);

            ret = mTvService.getDebugValue(111);
            String strSearchToChSec = String.format("%d", ret);
            hosokutoSearchValue.setText(strSearchToChSec);

            ret = mTvService.getDebugValue(112);
            String strSearchTime = String.format("%d", ret);
            changeServiceCnValue.setText(strSearchTime);

            ret = mTvService.getDebugValue(113);
            String strChangeServiceCy = String.format("%d", ret);
            changeServiceSecValue.setText(strChangeServiceCy);

            ret = mTvService.getDebugValue(114);
            String strChangeServiceSec = String.format("%d", ret);
            changeServiceCountValue.setText(strChangeServiceSec);

            // Value 13 shows OFF for 0 and ON for anything else.
            ret = mTvService.getDebugValue(13);
            if (ret == 0)
                changeAmpValue.setText("OFF");
            else
                changeAmpValue.setText("ON");
            // The live signal values come last; UpdateDebugInfo2 returns early with no current
            // channel, leaving those fields as they were.
            UpdateDebugInfo2();
        } catch (RemoteException e) {
            // A failed call stops the refresh part-way; fields already written keep their new
            // values.
            e.printStackTrace();
        }
    }

    // Shows the signal state of the current channel and of the channel found by the search.
    private void UpdateDebugInfo2() {
        if (mTvService == null)
            return;
        if (currentChannel == null)
            return;
        try {
            // The line reads frequency, lock state, power and a raw value, for example "557 , Lock
            // , 25.3 , 0".
            String strDebugInfo = String.format("%d , ", currentChannel.getFrequency());

            int ret = mTvService.getDebugValue(1);
            switch (ret) {
                case 1:
                    strDebugInfo += "Lock , ";
                    break;
                case 0:
                    strDebugInfo += "Lost , ";
                    break;
                default:
                    break;
            }

            ret = mTvService.getDebugValue(2);
            // Value 2 is in tenths: 253 becomes 25.3.
            double current_power = ((double) ret) / 10.0;
            strDebugInfo += String.format("%.1f , ", current_power);

            ret = mTvService.getDebugValue(3);
            strDebugInfo += String.format("%d", ret);

            currentSignalValue.setText(strDebugInfo);

            ret = mTvService.getDebugValue(101);
            switch (ret) {
                case 0:
                    searchMode.setText("検索モード");
                    break;
                case 1:
                    searchMode.setText("捕捉モード");
                    break;
                default:
                    break;
            }

            // A non-zero value 102 means a search result exists and is printed first; its power,
            // value 104, is also in tenths. searchDelta is search power minus current power, for
            // example 27.0 - 25.3 = 1.7.
            ret = mTvService.getDebugValue(102);
            if (ret != 0) {
                strDebugInfo = "";
                if (mTvService.getDebugValue(115) == 0)
                    strDebugInfo += "[優先] ";
                else
                    strDebugInfo += "[－－] ";
                strDebugInfo += String.format("%d , ", ret);

                ret = mTvService.getDebugValue(103);
                switch (ret) {
                    case 1:
                        strDebugInfo += "Lock , ";
                        break;
                    case 0:
                        strDebugInfo += "Lost , ";
                        break;
                    default:
                        break;
                }

                ret = mTvService.getDebugValue(104);
                double search_power = ((double) ret) / 10.0;
                strDebugInfo += String.format("%.1f , ", search_power);

                ret = mTvService.getDebugValue(105);
                strDebugInfo += String.format("%d", ret);
                searchDelta.setText(String.format("%.1f", search_power - current_power));
            } else {
                strDebugInfo = "";
                searchDelta.setText(strDebugInfo);
            }
            searchSignal.setText(strDebugInfo);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on one signal status of the current channel. Statuses 1 and 3 show a message and
     * re-post themselves after four seconds, so they repeat until another status or
     * hideErrorMessage removes them; 2 cancels a pending MSG_SIGNAL_STATUS2; 4 shows a message and
     * two seconds later posts status 13; 12 steps to the next channel. Every call first drops a
     * pending MSG_SIGNAL_STATUS repeat.
     */
    private void OnSignalStatus(int informationId, int changeSignalInformation) {
        Log.d("TvLiveActivity","OnSignalStatus : msg1 = " + informationId);
        Log.d("TvLiveActivity","OnSignalStatus : msg2 = " + changeSignalInformation);
        onTuneResultHandler.removeMessages(MSG_SIGNAL_STATUS);
        if( changeSignalInformation == 1 )
        {
            showErrorMessage(4, 2000);
            Message msg = onTuneResultHandler.obtainMessage(MSG_SIGNAL_STATUS, informationId, changeSignalInformation);
            onTuneResultHandler.sendMessageDelayed(msg,4000);
        }else if( changeSignalInformation == 2 )
        {
            Log.d("TvLiveActivity","+++ SERVICE DETECT +++");
            onTuneResultHandler.removeMessages(MSG_SIGNAL_STATUS2);
        }else if( changeSignalInformation == 3 )
        {
            Log.d("TvLiveActivity","+++ SERVICE LOST +++");
            showErrorMessage(14, 2000);
            Message msg = onTuneResultHandler.obtainMessage(MSG_SIGNAL_STATUS2, informationId, changeSignalInformation);
            onTuneResultHandler.sendMessageDelayed(msg,4000);
        }else if( changeSignalInformation == 4 )
        {
            Log.d("TvLiveActivity","+++ OTHER SERVICE DETECT +++");
            showErrorMessage(35, 2000);
            Message msg = onTuneResultHandler.obtainMessage(MSG_SIGNAL_STATUS2, informationId, 13);
            onTuneResultHandler.sendMessageDelayed(msg,2000);
        }else if( changeSignalInformation == 12 )
        {
            ChangeService(1);
        }else if( changeSignalInformation == 13 )
        {
            // Status 13 is what the status-4 branch posts; the scan type is set to the current
            // channel's type before TvScanActivity opens in SearchMode 1.
            onTuneResultHandler.removeMessages(MSG_SIGNAL_STATUS2);
            try {
                mTvService.setScanType(currentType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                Intent intent = new Intent(TvLiveActivity.this, TvScanActivity.class);
                intent.putExtra("SearchMode", 1);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else if( changeSignalInformation == 4 )
        {

            showErrorMessage(15, 2000);
            Message msg = onTuneResultHandler.obtainMessage(MSG_SIGNAL_STATUS2, informationId, changeSignalInformation);
            onTuneResultHandler.sendMessageDelayed(msg,4000);
        }
    }

    /**
     * Shows a two-second message for a BCAS error of the current channel: error number 2 selects
     * message 3, any other number message 2, and the number is kept in last_bcas_error.
     */
    private void OnBcasError(int error_no, int signal_level, String strText)
    {
        Log.d("TvLiveActivity", "OnBcasError");
        Log.d("TvLiveActivity", "error_no = " + error_no);
        if (error_no == 1) {
            last_bcas_error = error_no;
            showErrorMessage(2, 2000);
        } else if (error_no == 2) {
            last_bcas_error = error_no;
            showErrorMessage(3, 2000);
        } else {
            last_bcas_error = error_no;
            showErrorMessage(2, 2000);
        }
    }

    /**
     * Dismisses each dialog held in a field and clears that field; dialogs held only in locals,
     * such as those of showLan and showReset, stay open. Called from onPause and ChangeStation.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (menu_dialog != null) {
            menu_dialog.dismiss();
            menu_dialog = null;
        }

        if (anntenaDialog != null) {
            anntenaDialog.dismiss();
            anntenaDialog = null;
        }
    }

    /**
     * Builds the views, starts and binds TvService, and sets the iep_mode property from the HDMI
     * port state. topLayout must be found before initCaption, which adds caption views to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("TvLiveActivity", "onCreate");
        super.onCreate(savedInstanceState);
        //キースクリーンを起動させない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_tv);

        topLayout = findViewById(R.id.topLayout);

        surfaceView = findViewById(R.id.surface_view);
        // Registering this callback lets surfaceCreated store the holder that the service later
        // draws into.
        surfaceView.getHolder().addCallback(this);

        channelInfoLayout = findViewById(R.id.presentChannelInfo_Jpn);
        channelInfoLayout2 = findViewById(R.id.presentChannelInfo_Jpn_2);
        channelIcon = findViewById(R.id.channelIcon);
        channelIcon2 = findViewById(R.id.channelIcon_2);
        channelNoText = findViewById(R.id.presentChannel_Jpn);
        channelNoText2 = findViewById(R.id.presentChannel_Jpn_2);
        channelNameText = findViewById(R.id.presentChannelName_Jpn);
        channelNameText2 = findViewById(R.id.presentChannelName_Jpn_2);
        channelNameText3 = findViewById(R.id.presentChannelName);
        channelNameArea = findViewById(R.id.ChannelNameArea_Jpn);
        channelNameArea3 = findViewById(R.id.ChannelNameArea);
        eventTitleText = findViewById(R.id.presentTitle_Jpn);
        audioIndexText = findViewById(R.id.audioIndex_Jpn);
        captionIndexText = findViewById(R.id.captionIndex_Jpn);
        epgClockSeparator = findViewById(R.id.epgClockSeparator);
        epgClock = findViewById(R.id.epgClock);

        // initCaption adds views to topLayout, so it has to run after topLayout is found.
        initCaption();

        debugPanel = findViewById(R.id.debugPanel);
        debugPanel.setVisibility(View.INVISIBLE);
        debugOneSegValue = findViewById(R.id.debugOneSegValue);
        currentSignalValue = findViewById(R.id.currentSignalValue);
        fullToOneCnValue = findViewById(R.id.fullToOneCnValue);
        fullToOneSecValue = findViewById(R.id.fullToOneSecValue);
        oneToFullCnValue = findViewById(R.id.oneToFullCnValue);
        oneToFullSecValue = findViewById(R.id.oneToFullSecValue);
        debugStationValue = findViewById(R.id.debugStationValue);
        currentService = findViewById(R.id.currentService);
        searchMode = findViewById(R.id.searchMode);

        searchSignal = findViewById(R.id.searchSignal);
        searchDelta = findViewById(R.id.searchDelta);

        searchToHosokuValue = findViewById(R.id.searchToHosokuValue);
        hosokutoSearchValue = findViewById(R.id.hosokutoSearchValue);
        changeServiceCnValue = findViewById(R.id.changeServiceCnValue);
        changeServiceSecValue = findViewById(R.id.changeServiceSecValue);
        changeServiceCountValue = findViewById(R.id.changeServiceCountValue);
        changeAmpValue = findViewById(R.id.changeAmpValue);

        OffOnValue = findViewById(R.id.changeOffOnValue);
        OffOnSecValue = findViewById(R.id.changeOffOnSecValue);
        OnOffValue = findViewById(R.id.changeOnOffValue);
        OnOffSecValue = findViewById(R.id.changeOnOffSecValue);

        oneSegIcon = findViewById(R.id.oneSegIcon);
        oneSegIcon.setVisibility(View.GONE);
        oneSegMode = false;

        // Each plus/minus pair below reads a value from the service, steps it by one inside a
        // fixed range, writes it back and shows it. Ranges: 5, 7 and 112 are 0..40; 110 and 111
        // are -40..40; 6, 8, 10, 12 and 113 are 0..180; 114 is 1..10; 9 and 11 are -100..0. A plus
        // press on a value at or above its top writes it back unchanged.
        final Button fullToOneCnPlus = findViewById(R.id.fullToOneCnPlus);
        fullToOneCnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reading from the service on each press, not from the text field, keeps the shown
                // number in step with the service even when the refresh timer is stopped.
                try {
                    int val = mTvService.getDebugValue(5);
                    if (val < 40) {
                        val++;
                    }

                    mTvService.setDebugValue(5, val);

                    fullToOneCnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button fullToOneCnMinus = findViewById(R.id.fullToOneCnMinus);
        fullToOneCnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(5);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(5, val);

                    fullToOneCnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button fullToOneSecPlus = findViewById(R.id.fullToOneSecPlus);
        fullToOneSecPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(6);
                    if (val < 180) {
                        val++;
                    }

                    mTvService.setDebugValue(6, val);

                    fullToOneSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button fullToOneSecMinus = findViewById(R.id.fullToOneSecMinus);
        fullToOneSecMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(6);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(6, val);

                    fullToOneSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button oneToFullCnPlus = findViewById(R.id.oneToFullCnPlus);
        oneToFullCnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(7);
                    if (val < 40) {
                        val++;
                    }

                    mTvService.setDebugValue(7, val);

                    oneToFullCnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button oneToFullCnMinus = findViewById(R.id.oneToFullCnMinus);
        oneToFullCnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(7);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(7, val);

                    oneToFullCnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button oneToFullSecPlus = findViewById(R.id.oneToFullSecPlus);
        oneToFullSecPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(8);
                    if (val < 180) {
                        val++;
                    }

                    mTvService.setDebugValue(8, val);

                    oneToFullSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button oneToFullSecMinus = findViewById(R.id.oneToFullSecMinus);
        oneToFullSecMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(8);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(8, val);

                    oneToFullSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button searchToHosokuPlus = findViewById(R.id.searchToHosokuPlus);
        searchToHosokuPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(110);
                    if (val < 40) {
                        val++;
                    }

                    mTvService.setDebugValue(110, val);

                    searchToHosokuValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button searchToHosokuMinus = findViewById(R.id.searchToHosokuMinus);
        searchToHosokuMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(110);
                    if (val > -40) {
                        val--;
                    }

                    mTvService.setDebugValue(110, val);

                    searchToHosokuValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button hosokutoSearchPlus = findViewById(R.id.hosokutoSearchPlus);
        hosokutoSearchPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(111);
                    if (val < 40) {
                        val++;
                    }

                    mTvService.setDebugValue(111, val);

                    hosokutoSearchValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button hosokutoSearchMinus = findViewById(R.id.hosokutoSearchMinus);
        hosokutoSearchMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(111);
                    if (val > -40) {
                        val--;
                    }

                    mTvService.setDebugValue(111, val);

                    hosokutoSearchValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeServiceCnPlus = findViewById(R.id.changeServiceCnPlus);
        changeServiceCnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(112);
                    if (val < 40) {
                        val++;
                    }

                    mTvService.setDebugValue(112, val);

                    changeServiceCnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeServiceCnMinus = findViewById(R.id.changeServiceCnMinus);
        changeServiceCnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(112);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(112, val);

                    changeServiceCnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeServiceSecPlus = findViewById(R.id.changeServiceSecPlus);
        changeServiceSecPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(113);
                    if (val < 180) {
                        val++;
                    }

                    mTvService.setDebugValue(113, val);

                    changeServiceSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeServiceSecMinus = findViewById(R.id.changeServiceSecMinus);
        changeServiceSecMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(113);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(113, val);

                    changeServiceSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeServiceCountPlus = findViewById(R.id.changeServiceCountPlus);
        changeServiceCountPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(114);
                    if (val < 10) {
                        val++;
                    }

                    mTvService.setDebugValue(114, val);

                    changeServiceCountValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // The lower bound here is 1, so this value cannot be stepped down to 0.
        final Button changeServiceCountMinus = findViewById(R.id.changeServiceCountMinus);
        changeServiceCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(114);
                    if (val > 1) {
                        val--;
                    }

                    mTvService.setDebugValue(114, val);

                    changeServiceCountValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button debugSave = findViewById(R.id.debugSave);
        debugSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Asks the service to save the current debug values.
                    mTvService.saveDebug();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // For values 9 and 11 the range tops out at 0: plus stops at 0 and minus at -100.
        final Button changeOffOnPlus = findViewById(R.id.changeOffOnPlus);
        changeOffOnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(9);
                    if (val < 0) {
                        val++;
                    }

                    mTvService.setDebugValue(9, val);

                    OffOnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOffOnMinus = findViewById(R.id.changeOffOnMinus);
        changeOffOnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(9);
                    if (val > -100) {
                        val--;
                    }

                    mTvService.setDebugValue(9, val);

                    OffOnValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOffOnSecPlus = findViewById(R.id.changeOffOnSecPlus);
        changeOffOnSecPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(10);
                    if (val < 180) {
                        val++;
                    }

                    mTvService.setDebugValue(10, val);

                    OffOnSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOffOnSecMinus = findViewById(R.id.changeOffOnSecMinus);
        changeOffOnSecMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(10);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(10, val);

                    OffOnSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOnOffPlus = findViewById(R.id.changeOnOffPlus);
        changeOnOffPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(11);
                    if (val < 0) {
                        val++;
                    }

                    mTvService.setDebugValue(11, val);

                    OnOffValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOnOffMinus = findViewById(R.id.changeOnOffMinus);
        changeOnOffMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(11);
                    if (val > -100) {
                        val--;
                    }

                    mTvService.setDebugValue(11, val);

                    OnOffValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOnOffSecPlus = findViewById(R.id.changeOnOffSecPlus);
        changeOnOffSecPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(12);
                    if (val < 180) {
                        val++;
                    }

                    mTvService.setDebugValue(12, val);

                    OnOffSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOnOffSecMinus = findViewById(R.id.changeOnOffSecMinus);
        changeOnOffSecMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(12);
                    if (val > 0) {
                        val--;
                    }

                    mTvService.setDebugValue(12, val);

                    OnOffSecValue.setText(String.format("%d", val));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        errorLayout = findViewById(R.id.errorLayout);
        errorLayout.setVisibility(View.INVISIBLE);

        errorText = findViewById(R.id.errorText);

        // PIP and PIP_CLOSE are acted on in onResume, ChannelType and ServiceId in StartMedia; -1
        // means no channel was requested.
        Intent intent = getIntent();
        start_pip = intent.getBooleanExtra("PIP", false);
        stop_pip = intent.getBooleanExtra("PIP_CLOSE", false);
        start_type = intent.getIntExtra("ChannelType", -1);
        start_serviceId = intent.getIntExtra("ServiceId", -1);

        Log.d("TvLiveActivity", "start_pip = " + start_pip);
        Log.d("TvLiveActivity", "stop_pip = " + stop_pip);
        Log.d("TvLiveActivity", "type = " + start_type);
        Log.d("TvLiveActivity", "serviceId = " + start_serviceId);

        // Starts with both banners hidden and no hide timer pending.
        hideChannelInfo();

        // Starting the service before binding keeps it running on its own, so unbindService in
        // onDestroy does not stop it; BIND_AUTO_CREATE creates it when needed.
        Intent tvIntent = new Intent(this, TvService.class);
        startService(tvIntent);
        bindService(tvIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        vi = new VIapi(this);

        int hdmi_connect;
        // The first HDMI reading sets iep_mode and seeds last_hdmi_connect, so the signal-level
        // branch reacts only to later changes.
        hdmi_connect = vi.getHDMIPortStatus();

        Log.d("TvLiveActivity", "change : hdmi_connect = " + hdmi_connect);

        if(hdmi_connect == 0) {
            do_exec("su -c setprop iep_mode 0");
        } else {
            do_exec("su -c setprop iep_mode 1");
        }

        last_hdmi_connect = hdmi_connect;
    }

    /**
     * Stops the debug timer and drops the service and surface references before unbinding, so late
     * handler messages and surfaceDestroyed see null and skip service calls.
     */
    @Override
    protected void onDestroy() {
        Log.d("TvLiveActivity", "onDestroy");

        if(debugShow) {
            onTuneResultHandler.removeMessages(MSG_UPDATE_DEBUG);
        }

        mSurfaceHolder = null;
        mTvService = null;

        unbindService(serviceConnection);

        activityStart = false;
        super.onDestroy();
    }

    // コマンドを実行し、標準出力を返す
    public static String do_exec(String command) {
        String result = "";
        try {
            // Runtime.exec(String) splits the command on whitespace and starts the program
            // directly, not through a shell. Standard output is read line by line and the process
            // awaited; on IOException or interruption the text read so far is returned.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    process.waitFor();
                    return result;
                }
                result = result + line + "/n";
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles a new intent for the running activity. It replaces the start extras that onResume
     * and StartMedia use next, and with EMERGENCY 1 and a connected service swaps the requested
     * channel for the service's emergency channel. When the emergency flag is 0 and a time is set,
     * the stop is scheduled; the time is in minutes, so 5 gives 5 * 60000 = 300000 ms.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("TvLiveActivity", "onNewIntent");
        super.onNewIntent(intent);

        // PIP
        start_pip = intent.getBooleanExtra("PIP", false);
        stop_pip = intent.getBooleanExtra("PIP_CLOSE", false);
        start_type = intent.getIntExtra("ChannelType", -1);
        start_serviceId = intent.getIntExtra("ServiceId", -1);
        Log.d("TvLiveActivity", "start_pip = " + start_pip);
        Log.d("TvLiveActivity", "stop_pip = " + stop_pip);
        Log.d("TvLiveActivity", "type = " + start_type);
        Log.d("TvLiveActivity", "serviceId = " + start_serviceId);

        // 緊急速報
        emergency_mode = intent.getIntExtra("EMERGENCY", 0);
        Log.d("TvLiveActivity", "emergency_mode = " + emergency_mode);
        if(emergency_mode == 1) {
            if(mTvService != null) {
                try {
                    TvChannelInfo info = mTvService.GetEmergencyChannel();
                    if(info != null) {
                        start_type = info.getType();
                        start_serviceId = info.getServiceId();
                        Log.d("TvLiveActivity", "EMERGENCY : type = " + start_type);
                        Log.d("TvLiveActivity", "EMERGENCY : serviceId = " + start_serviceId);
                    }
                    // 緊急速報タイマー設定
                    int emergencyFlag = mTvService.getEmergencyFlag();
                    Log.d("TvLiveActivity", "emergencyFlag = " + emergencyFlag);

                    if(emergencyFlag == 0) {
                        int emergency_time = mTvService.getEmergencyTime();
                        Log.d("TvLiveActivity", "emergency_time = " + emergency_time);

                        if(emergency_time != 0) {
                            final Message message = onTuneResultHandler.obtainMessage(MSG_EMEGENCY_STOP);
                            onTuneResultHandler.sendMessageDelayed(message, emergency_time * 60000);
                        }
                    }

                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * PIP_CLOSE finishes the activity instead of starting playback; PIP schedules the switch three
     * seconds later. activityStart is set before StartMedia because StartMedia returns without it;
     * if the service is not connected yet, onServiceConnected starts playback instead.
     */
    @Override
    protected void onResume() {
        Log.d("TvLiveActivity", "onResume");
        super.onResume();

        Log.d("TvLiveActivity", "start_pip = " + start_pip);
        Log.d("TvLiveActivity", "stop_pip  = " + stop_pip);

        if(stop_pip) {
            finish();
            stop_pip = false;
        } else {
            if(start_pip) {
                final Message message = onTuneResultHandler.obtainMessage(MSG_SWITCH_PIP);
                onTuneResultHandler.sendMessageDelayed(message, 3000);
                start_pip = false;
            }

            activityStart = true;
            StartMedia();
        }

        // Restarts the debug refresh that onPause stopped.
        if(debugShow) {
            UpdateDebugInfo();
            final Message message = onTuneResultHandler.obtainMessage(MSG_UPDATE_DEBUG);
            onTuneResultHandler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    protected void onStart() {
        Log.d("TvLiveActivity", "onStart");
        super.onStart();
    }

    /**
     * Closes dialogs and hands the stop to StopMedia(6); when the stop task finishes it restarts
     * playback only if onResume has set activityStart again in the meantime.
     */
    @Override
    public void onPause() {
        Log.d("TvLiveActivity", "onPause");

        super.onPause();

        if(debugShow) {
            onTuneResultHandler.removeMessages(MSG_UPDATE_DEBUG);
        }

        if (isInPictureInPictureMode()) {
            Log.d("TvLiveActivity", "### PIP ###");
        }
        else {
            Log.d("TvLiveActivity", "### Not PIP ###");
        }


        hideDialog();


        // Cleared before StopMedia so the stop task does not restart playback while the activity
        // stays paused.
        activityStart = false;

        StopMedia(6);
    }

    @Override
    protected void onStop() {
        Log.d("TvLiveActivity", "onStop");
        super.onStop();
    }

    /**
     * F4 toggle: shows the banner pinned, with no hide timer, or hides it. The layout is chosen by
     * topLayout's size: exactly 1920x1080 uses channelInfoLayout, any other size
     * channelInfoLayout2. A temporarily shown banner counts as shown, so the key hides it.
     */
    private void switchTunerChannelInfo() {
        onTuneResultHandler.removeMessages(MSG_HIDE_CHANNEL_INFO);
        if (!showTunerChannelInfo && !showTunerChannelInfoTemp) {
            int width = topLayout.getWidth();
            int height = topLayout.getHeight();
            Log.d("TvLiveActivity", "width = " + width);
            Log.d("TvLiveActivity", "height = " + height);

            if(width == 1920 && height == 1080) {
                channelInfoLayout.setVisibility(View.VISIBLE);
            } else {
                channelInfoLayout2.setVisibility(View.VISIBLE);
            }

            showTunerChannelInfo = true;
            showTunerChannelInfoTemp = false;
        } else {
            channelInfoLayout.setVisibility(View.INVISIBLE);
            channelInfoLayout2.setVisibility(View.INVISIBLE);
            showTunerChannelInfo = false;
            showTunerChannelInfoTemp = false;
        }
    }

    /**
     * Hides both banners, cancels the hide timer and clears both banner flags.
     */
    private void hideChannelInfo() {
        onTuneResultHandler.removeMessages(MSG_HIDE_CHANNEL_INFO);
        channelInfoLayout.setVisibility(View.INVISIBLE);
        channelInfoLayout2.setVisibility(View.INVISIBLE);
        showTunerChannelInfo = false;
        showTunerChannelInfoTemp = false;
    }

    /**
     * Fills both banners from a channel and shows them for six seconds; in PIP mode or with no
     * channel it hides them instead. Type 1 channels show the name area, clock and current event
     * title; other types show only channelNameText3.
     */
    private void updateTunerChannelInfo(TvChannelInfo tvChannelInfo) {
        Log.d("TvLiveActivity", "updateTunerChannelInfo");

        // PIP
        if(PIPMode) {
            // チャンネル情報を非表示
            hideChannelInfo();
            return;
        }

        if(tvChannelInfo == null) {
            hideChannelInfo();
            return ;
        }

        // The icon uses the cn stored on the channel, which the signal-level branch keeps current.
        UpdateAntenaLevel(tvChannelInfo.getCurrentCn());

        int channel_no = tvChannelInfo.getChannelNo();
        String ch_disp = DateFormatUtil.formatChannelNo(currentType, channel_no);
        channelNoText.setText(ch_disp);
        channelNoText2.setText(ch_disp);

        if(tvChannelInfo.getType() == 1) {
            channelNameArea.setVisibility(View.VISIBLE);
            epgClockSeparator.setVisibility(View.VISIBLE);
            epgClock.setVisibility(View.VISIBLE);
            channelNameArea3.setVisibility(View.GONE);
            channelNameText.setText(tvChannelInfo.getChannelName());
            channelNameText2.setText(tvChannelInfo.getChannelName());
            // 番組情報
            UpdateEpgDisplay(tvChannelInfo);
        } else {
            channelNameArea3.setVisibility(View.VISIBLE);
            channelNameArea.setVisibility(View.GONE);
            epgClockSeparator.setVisibility(View.GONE);
            epgClock.setVisibility(View.GONE);
            channelNameText3.setText(tvChannelInfo.getChannelName());
        }
        tempShowTunerChannelInfo();
    }

    /**
     * Maps a cn value to one of five icons: above 25 gives 4, above 18 gives 3, above 10 gives 2,
     * above 8 gives 1, else 0; 18.0 gives 2, as the tests are strict. Images reload only when the
     * bucket changes, but both icons are made visible on every call.
     */
    private void UpdateAntenaLevel(double current_cn) {
        // アンテナレベル
        if(current_cn > 25) {
            if(last_antena != 4) {
                last_antena = 4;
                channelIcon.setImageResource(R.drawable.signal_4);
                channelIcon2.setImageResource(R.drawable.signal_4);
            }
        }
        else if(current_cn > 18) {
            if(last_antena != 3) {
                last_antena = 3;
                channelIcon.setImageResource(R.drawable.signal_3);
                channelIcon2.setImageResource(R.drawable.signal_3);
            }
        }
        else if(current_cn > 10) {
            if(last_antena != 2) {
                last_antena = 2;
                channelIcon.setImageResource(R.drawable.signal_2);
                channelIcon2.setImageResource(R.drawable.signal_2);
            }
        }
        else if(current_cn > 8) {
            if(last_antena != 1) {
                last_antena = 1;
                channelIcon.setImageResource(R.drawable.signal_1);
                channelIcon2.setImageResource(R.drawable.signal_1);
            }
        }
        else if(last_antena != 0) {
            last_antena = 0;
            channelIcon.setImageResource(R.drawable.signal_0);
            channelIcon2.setImageResource(R.drawable.signal_0);
        }
        channelIcon.setVisibility(View.VISIBLE);
        channelIcon2.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the banner for six seconds unless it is pinned, in which case nothing happens. Each
     * call restarts the timer, so quick repeated changes keep the banner up.
     */
    private void tempShowTunerChannelInfo() {
        if (!showTunerChannelInfo) {
            // 解像度
            int width = topLayout.getWidth();
            int height = topLayout.getHeight();
            Log.d("TvLiveActivity", "width = " + width);
            Log.d("TvLiveActivity", "height = " + height);

            if(width == 1920 && height == 1080) {
                channelInfoLayout.setVisibility(View.VISIBLE);
            } else {
                channelInfoLayout2.setVisibility(View.VISIBLE);
            }

            showTunerChannelInfoTemp = true;
            onTuneResultHandler.removeMessages(MSG_HIDE_CHANNEL_INFO);
            final Message message = onTuneResultHandler.obtainMessage(MSG_HIDE_CHANNEL_INFO);
            onTuneResultHandler.sendMessageDelayed(message, 6000);
        }
    }

    /**
     * Shows the current event title, asking the service only when no event is cached; the answer,
     * null included, becomes the cache. With no service or no channel it returns and leaves the
     * old title.
     */
    private void UpdateEpgDisplay(TvChannelInfo info) {
        Log.d("TvLiveActivity", "UpdateEpgDisplay");

        TvEventInfo tvEventInfo;
        if (mTvService == null)
            return;

        if(info == null)
            return;

        if (currentTunerEventInfo == null) {
            try {
                currentTunerEventInfo = mTvService.getCurrentEventInfo(info.getType(), info.getServiceId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        tvEventInfo = currentTunerEventInfo;
        if (tvEventInfo == null) {
            eventTitleText.setText("");
        } else {
            eventTitleText.setText(tvEventInfo.getTitle());
        }
    }

     /**
      * Back to one track with the first selected, so selectAudio does nothing until onAudioCount
      * reports more.
      */
     private void resetAudio() {
        audioNum = 1;
        audioIndex = 0;
        updateAudioStatus();
     }

     /**
      * Only indices 0, 1 and 2 have labels; any other index leaves the previous text.
      */
     private void updateAudioStatus() {
        switch (audioIndex) {
            case 0:
                audioIndexText.setText(R.string.pre_info_onsei1);
                break;
            case 1:
                audioIndexText.setText(R.string.pre_info_onsei2);
                break;
            case 2:
                audioIndexText.setText(R.string.pre_info_onsei3);
                break;
        }
     }

     /**
      * Stores the count and index reported by onAudioCount and relabels the banner.
      */
     private void updateAudio(int audio_num, int audio_index) {
         Log.d("TvLiveActivity", "updateAudio");
         Log.d("TvLiveActivity", "num   = " + audio_num);
         Log.d("TvLiveActivity", "index = " + audio_index);

        audioNum = audio_num;
        audioIndex = audio_index;
        updateAudioStatus();
     }

     /**
      * Steps to the next audio track and tells the service. The index wraps to 0 when it reaches
      * audioNum, so with 3 tracks it goes 0, 1, 2, 0; with one track nothing happens. The banner
      * is shown briefly with the new label.
      */
     private void selectAudio() {
        Log.d("TvLiveActivity", "selectAudio");

        if (mTvService == null)
            return;

        // 副音声の切替
        if(audioNum == 1) {
            return;
        }

        audioIndex++;
        if(audioNum <= audioIndex) {
            audioIndex = 0;
        }
        updateAudioStatus();

        try {
            mTvService.setAudioDef(audioIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        tempShowTunerChannelInfo();
     }

    /**
     * Creates the twelve full-seg caption views, hidden and unable to take focus, and adds them to
     * topLayout; then hides the one-seg caption lines and clears the caption state.
     */
    private void initCaption() {
        for(int i=0; i<12; i++) {
            captionText[i] = new TextView(this);
            captionText[i].setFocusable(false);
            captionText[i].setFocusableInTouchMode(false);
            captionText[i].setBackgroundResource(R.color.caption_bg);
            captionText[i].setVisibility(View.INVISIBLE); // 非表示
            topLayout.addView(captionText[i]);
        }

        // ワンセグモード
        captionLayout = findViewById(R.id.presentJimaku);
        captionText1 = findViewById(R.id.presentJimakuText1);
        captionText2 = findViewById(R.id.presentJimakuText2);
        captionLayout.setVisibility(View.GONE);
        captionText1.setVisibility(View.GONE);
        captionText2.setVisibility(View.GONE);

        captionDispNum = 0;
        resetCaption();
    }

    /**
     * Clears captions and returns to no caption languages, so selectCaption does nothing until
     * onCaptionCount reports some.
     */
    private void resetCaption() {
        hideCaption(false);

        captionNum = 0;
        captionIndex = 0;
        updateCaptionStatus();
    }

    /**
     * Index 0 clears the label and 1 shows the first caption label; other indices leave the old
     * text.
     */
    private void updateCaptionStatus() {
        switch (captionIndex) {
            case 0:
                captionIndexText.setText("");
                break;
            case 1:
                captionIndexText.setText(R.string.pre_info_jimaku1);
                break;
        }
    }

    /**
     * A count of 0 also clears any captions on screen.
     */
    private void updateCaption(int caption_num, int caption_index) {
        captionNum = caption_num;
        captionIndex = caption_index;

        if(caption_num == 0) {
            hideCaption(false);
        }

        updateCaptionStatus();
    }

    /**
     * Steps the caption selection and tells the service. Unlike audio, the index wraps only after
     * passing captionNum, so with one language it goes 0, 1, 0, where 0 clears the label. Captions
     * on screen are cleared first.
     */
    private void selectCaption() {
        if (mTvService == null)
            return;

        if(captionNum == 0) {
            return;
        }

        hideCaption(false);

        captionIndex++;
        if(captionNum < captionIndex) {
            captionIndex = 0;
        }
        updateCaptionStatus();

        try {
            mTvService.setCaptionDef(captionIndex);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        tempShowTunerChannelInfo();
    }

    /**
     * Draws one caption. In one-seg mode it fills two fixed lines, scrolling once both are used.
     * In full-seg mode it takes the next free pool view and places it at the caption's position
     * scaled from a 1920x1080 grid to topLayout's size; with all twelve in use the caption is
     * dropped.
     */
    private void showCaption(TvCaptionInfo info) {
        Log.d("TvLiveActivity", "showCaption");

        if (currentChannel == null) {
            return;
        }

        String caption;
        caption = info.getCaption();

        // ワンセグモード分岐
        if(oneSegMode) {
            // 表示
            captionLayout.setVisibility(View.VISIBLE);

            // ワンセグ字幕挙動
            //  1行目に表示
            //  2行目に表示
            //  1行目更新、2行目更新
            switch(caption_pos_index) {
                case 0:
                    // 1行目に表示
                    captionText1.setVisibility(View.VISIBLE);
                    captionText1.setText(caption);
                    caption_pos_index = 1;
                    break;
                case 1:
                    // 2行目に表示
                    captionText2.setVisibility(View.VISIBLE);
                    captionText2.setText(caption);
                    caption_pos_index = 2;
                    break;
                case 2:
                    // 1行、2行更新
                    captionText1.setText(captionText2.getText());
                    captionText2.setText(caption);
                    break;
            }
        } else {
            // フルセグモード

            if(captionDispNum == 12) {
                return;
            }

            // フルセグの表示サイズに合わせる
            int width = topLayout.getWidth();
            int height = topLayout.getHeight();
            // Scaling multiplies before dividing in int arithmetic: on a 1280x720 layout, font
            // size 36 becomes 36 * 720 / 1080 = 24 and x 960 becomes 960 * 1280 / 1920 = 640.
            int fontSize = info.getFontSize() * height / 1080;
            int color = info.getColor();
            int posX = info.getX() * width / 1920;
            int posY = info.getY() * height / 1080;
            Log.d("TvLiveActivity", "fontSize = " + fontSize);
            Log.d("TvLiveActivity", "color    = " + color);
            Log.d("TvLiveActivity", "posX     = " + posX);
            Log.d("TvLiveActivity", "posY     = " + posY);
            Log.d("TvLiveActivity", "caption  = " + caption);

            // Colors 0 to 7 pick matching resources; any other value uses the color of 7.
            switch(color){
                case 0:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg0));
                    break;
                case 1:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg1));
                    break;
                case 2:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg2));
                    break;
                case 3:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg3));
                    break;
                case 4:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg4));
                    break;
                case 5:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg5));
                    break;
                case 6:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg6));
                    break;
                case 7:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg7));
                    break;
                default:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg7));
                    break;
            }
            captionText[captionDispNum].setText(caption);
            captionText[captionDispNum].setTextSize(fontSize);
            // Horizontal padding is a seventh of the font size, 24 / 7 = 3 for the example above.
            captionText[captionDispNum].setPadding(fontSize / 7, 0, fontSize / 7, 0);
            captionText[captionDispNum].setTypeface(Typeface.MONOSPACE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.WRAP_CONTENT  // height
            );
            // Left and top margins place the view inside the RelativeLayout topLayout.
            params.setMargins(posX, posY, 0, 0); // left, top, right, bottom

            captionText[captionDispNum].setLayoutParams(params);
            captionText[captionDispNum].setVisibility(View.VISIBLE);

            captionDispNum++;
        }
    }

    private void hideCaption(boolean caption_switch) {
        Log.d("TvLiveActivity", "hideCaption");

        if(!caption_switch)
            onTuneResultHandler.removeMessages(MSG_SHOW_CAPTION);
        onTuneResultHandler.removeMessages(MSG_HIDE_CAPTION);

        for(int i=0; i<12; i++) {
            captionText[i].setVisibility(View.INVISIBLE);
        }

        if(!caption_switch) {
            captionLayout.setVisibility(View.GONE);
            captionText1.setVisibility(View.GONE);
            captionText2.setVisibility(View.GONE);
            captionText1.setText("");
            captionText2.setText("");
            caption_pos_index = 0;
        }

        captionDispNum = 0;
    }

    /**
     * Shows a localized message for a code and hides it after time milliseconds, except code 99,
     * which stays until another message's timer or hideErrorMessage hides it. Code 14 reuses the
     * text of code 4; codes 6, 7 and unknown codes keep the previous text but still show the
     * layout. Nothing is shown in PIP mode.
     */
    private void showErrorMessage(final int showErrorCode, final int time) {
        int cd;
        Log.d("TvLiveActivity", "showErrorMessage");
        Log.d("TvLiveActivity", "errorCode = " + showErrorCode);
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
                // Code 99 appends the service's last error in hexadecimal, so 255 gives " EFF"; a
                // failed call shows E0.
                try {
                    cd = this.mTvService.getLastError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    cd = 0;
                }
                String msg = getResources().getString(R.string.error99);
                String code = String.format(" E%X", cd);
                this.errorText.setText(msg + code);
                break;
        }
        this.errorLayout.setVisibility(View.VISIBLE);
        if (showErrorCode != 99) {
            this.onTuneResultHandler.removeMessages(MSG_HIDE_MESSAGE);
            Message msg2 = this.onTuneResultHandler.obtainMessage(MSG_HIDE_MESSAGE);
            this.onTuneResultHandler.sendMessageDelayed(msg2, (long) time);
        }
    }

    /**
     * Hides the message and cancels its timer together with queued signal-status repeats and BCAS
     * messages, so nothing about the previous channel reappears.
     */
    private void hideErrorMessage() {
        Log.d("TvLiveActivity", "hideErrorMessage");
        this.onTuneResultHandler.removeMessages(MSG_HIDE_MESSAGE);
        this.onTuneResultHandler.removeMessages(MSG_SIGNAL_STATUS);
        this.onTuneResultHandler.removeMessages(MSG_SIGNAL_STATUS2);
        this.onTuneResultHandler.removeMessages(MSG_BCAS_ERROR);
        this.errorLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts live playback once the service is connected and the activity resumed. It picks a
     * channel (the intent's request, then the kept current channel if it still matches the
     * service's last channel, then the service's last channel), handles the no-tuner and
     * first-boot cases, chooses full-seg or one-seg for type 1 channels, then resets per-channel
     * state and shows the banner.
     */
    private void StartMedia() {
        if (this.mTvService == null || !this.activityStart) {
            return;
        }
        Log.d("TvLiveActivity", "StartMedia");
        try {
            // The intent's channel is looked up by service id alone; when nothing matches,
            // currentChannel keeps its old value.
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
                // The kept channel survives only if it equals the service's last channel in type,
                // frequency and service id, or if the service reports no last channel.
                TvChannelInfo lastChannel = this.mTvService.getLastChannel();
                if (!(lastChannel == null || (this.currentChannel.getType() == lastChannel.getType() && this.currentChannel.getFrequency() == lastChannel.getFrequency() && this.currentChannel.getServiceId() == lastChannel.getServiceId()))) {
                    this.currentChannel = null;
                }
            }
            // The request is consumed here so a later resume does not tune it again.
            this.start_type = -1;
            this.start_serviceId = -1;
            if (this.currentChannel == null) {
                // getFirstBoot -1 is treated as no tuner (message 99, playback abandoned), 0 sets
                // maintenance mode 2 and opens area selection, anything else uses the service's
                // last channel.
                int firstBoot = this.mTvService.getFirstBoot();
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
                    TvChannelInfo lastChannel = this.mTvService.getLastChannel();
                    this.currentChannel = lastChannel;
                    if (lastChannel == null) {
                        Log.d("TvLiveActivity", "No Channel");
                        showErrorMessage(1, 2000);
                        return;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        // Old banners and messages are cleared before tuning so none remain from before.
        this.channelInfoLayout.setVisibility(View.INVISIBLE);
        this.channelInfoLayout2.setVisibility(View.INVISIBLE);
        this.showTunerChannelInfo = false;
        this.showTunerChannelInfoTemp = false;
        this.errorLayout.setVisibility(View.INVISIBLE);
        try {
            long ret;
            // The third startLive argument is 0 for full-seg and 1 for one-seg. For type 1 the
            // mode is debug value 0: mode 0 compares the stored cn with the threshold in debug
            // value 7, so cn 12 against 15 with a one-seg service plays one-seg; mode 1 plays
            // one-seg when the channel has a one-seg service; any other mode plays full-seg.
            if (this.currentChannel.getType() != 1) {
                ret = this.mTvService.startLive(this.currentChannel.getFrequency(), this.currentChannel.getServiceId(), 0);
                this.oneSegIcon.setVisibility(View.GONE);
                this.oneSegMode = false;
            } else {
                int mode = this.mTvService.getDebugValue(0);
                if (mode == 0) {
                    double cn = this.mTvService.getDebugValue(7);
                    Log.d("TvLiveActivity", "### CHANGE CHANNEL ###");
                    Log.d("TvLiveActivity", "CurrentCN       : " + this.currentChannel.getCurrentCn());
                    Log.d("TvLiveActivity", "checkCn         : " + cn);
                    Log.d("TvLiveActivity", "OneSegServiceId : " + this.currentChannel.getOneSegServiceId());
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
            // A negative result is handled like a missing tuner and no further setup is done.
            if (ret < 0) {
                Log.d("TvLiveActivity", "No Tuner");
                showErrorMessage(99, 2000);
                this.noTuner = true;
                return;
            }
            // These are set only after a successful start, so a failed start leaves the previous
            // values.
            this.currentType = this.currentChannel.getType();
            this.currentServiceId = this.currentChannel.getServiceId();
            this.currentTunerEventInfo = null;
            this.oshiraseChannel = null;
            resetAudio();
            resetCaption();
            UpdateDebugInfo();
            // Hands the surface over when one exists; otherwise surfaceChanged does it once the
            // surface is created.
            if (this.mSurfaceHolder != null) {
                this.mTvService.setSurfaceView(this.mSurfaceHolder.getSurface());
            }
            updateTunerChannelInfo(this.currentChannel);
        } catch (RemoteException e2) {
        }
    }

    /**
     * Begins leaving live playback: records why in StopType, hides all overlays and runs
     * AsyncAppTask, which stops the service off the main thread and then acts on StopType. Keys
     * are ignored until it finishes.
     */
    private void StopMedia(int type) {
        this.StopType = type;
        hideChannelInfo();
        hideCaption(false);
        hideErrorMessage();
        this.oneSegIcon.setVisibility(View.GONE);
        this.oneSegMode = false;
        new AsyncAppTask().execute(new Void[0]);
    }

    /**
     * Changes to a channel. The current channel, its cached state and the banner change at once;
     * the tuning itself runs in a ChannelChangeTask. If one is already running the channel waits
     * in nextChangeChannel, so quick presses across five channels tune only the first and the
     * last.
     */
    private void setChannel(TvChannelInfo channelInfo) {
        Log.d("TvLiveActivity", "Enter setChannel");
        hideCaption(false);
        if (this.changeTask != null) {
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
            // The running task's onPostExecute tunes this channel next; a later setChannel before
            // then replaces it.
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
            // A fresh task each time, as an AsyncTask instance can be executed only once.
            this.changeTask = new ChannelChangeTask();
            this.changeTask.execute(new TvChannelInfo[]{this.currentChannel});
        }
        Log.d("TvLiveActivity", "Exit setChannel");
    }

    /**
     * Cycles the segment mode in debug value 0 from 0 to 1 to 2 and back to 0, showing messages
     * 32, 31 and 38 in that order, then re-tunes the current channel through setChannel so
     * ChannelChangeTask applies the new mode. Only for type 1 and not during a change.
     */
    private void ChangeOneSegFullSeg() {
        Log.d("TvLiveActivity", "Enter ChangeOneSegFullSeg");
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
            // Re-reads the channel by frequency and service id so the task gets fresh channel
            // info.
            TvChannelInfo channelInfo = this.mTvService.getChannelInfo(0, this.currentChannel.getFrequency(), this.currentChannel.getServiceId());
            if (channelInfo != null) {
                setChannel(channelInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("TvLiveActivity", "Exit ChangeOneSegFullSeg");
    }

    /**
     * Tunes a channel the service moved to, by frequency and service id, with user_channel_select
     * false so its affiliation id becomes -999, then shows message 33 for reason 0 and 34
     * otherwise. Open dialogs are closed first.
     */
    private void ChangeStation(int frequency, int serviceId, int reason) {
        Log.d("TvLiveActivity", "Enter ChangeStation");
        Log.d("TvLiveActivity", "freq       = " + frequency);
        Log.d("TvLiveActivity", "service_id = " + serviceId);
        Log.d("TvLiveActivity", "reason     = " + reason);
        hideDialog();
        ChanelChannelNo(0, frequency, serviceId, false);
        if (reason == 0) {
            showErrorMessage(33, 2000);
        } else {
            showErrorMessage(34, 2000);
        }
        Log.d("TvLiveActivity", "Exit ChangeStation");
    }

    /**
     * Steps to the next channel for offset 1 and the previous one for any other value, letting the
     * service choose within the current segment mode. With no neighbor, message 1 is shown; remote
     * failures are ignored.
     */
    private void ChangeService(int offset) {
        Log.d("TvLiveActivity", "ChangeService");
        if (this.mTvService == null) {
            return;
        }
        if (this.currentChannel == null) {
            return;
        }
        try {
            if (offset == 1) {
                TvChannelInfo channelInfo = this.mTvService.nextChannelInfo(this.currentChannel, this.oneSegMode);
                if (channelInfo == null) {
                    Log.d("TvLiveActivity", "No Channel");
                    showErrorMessage(1, 2000);
                } else {
                    setChannel(channelInfo);
                }
            } else {
                TvChannelInfo channelInfo = this.mTvService.prevChannelInfo(this.currentChannel, this.oneSegMode);
                if (channelInfo == null) {
                    Log.d("TvLiveActivity", "No Channel");
                    showErrorMessage(1, 2000);
                } else {
                    setChannel(channelInfo);
                }
            }
        } catch (RemoteException remoteException) {
        }
    }

    /**
     * Builds the menu. Production mode 0 hides the settings entry and relabels the scan entry; the
     * event entries appear only for type 1 channels; the emergency entry is enabled only for scan
     * type 1; the debug entry is visible only in debug mode. Each entry dismisses the menu before
     * acting, and dismissing clears menu_dialog.
     */
    private void showMenu() {
        // Shows the banner behind the menu first.
        updateTunerChannelInfo(this.currentChannel);
        this.topLayout.getWidth();
        this.topLayout.getHeight();
        this.menu_dialog = new Dialog(this, R.style.dialog_style);
        this.menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.menu_dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.menu_dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        this.menu_dialog.setContentView(R.layout.live_menu);
        try {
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
                // The language entry leaves playback with StopType 12, which opens the language
                // screen.
                TvLiveActivity.this.StopMedia(12);
            }
        });
        this.menu_dialog.findViewById(R.id.menuBcasBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TvLiveActivity.this.menu_dialog.dismiss();
                TvLiveActivity.this.ShowBcas();
            }
        });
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
        this.menu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.menu_dialog = null;
            }
        });
        this.menu_dialog.show();
    }

    /**
     * Leaves playback for the update screen when write-storage permission is granted (StopType
     * 14); otherwise StopType 15 requests the permission instead.
     */
    private void showUpdate() {
        Log.v("TvLiveActivity", "showUpdate");
        if(!isRecordPermissionGranted())
        {
            Log.v("TvLiveActivity", "isRecordPermissionGranted is false");
            // update from USB
            StopMedia(15);
        }
        else
        {
            // update from local storage
            StopMedia(14);
        }
    }

    /**
     * Checks a numeric field against an upper bound: empty text passes only when empty is true. A
     * failing field takes focus. The text must parse as an int, as Integer.parseInt throws
     * otherwise.
     */
    private boolean checkNum(TextView item, int max, boolean empty)
    {
        String txt = item.getText().toString();
        if (txt.length() == 0)
        {
            if (empty) {
                return true;
            } else {
                item.requestFocus();
                return false;
            }
        }
        else if (max < Integer.parseInt(txt))
        {
            item.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * LAN settings dialog. Spinner position 0 means DHCP and disables every address field;
     * position 1 means static and fills them from vi.getLANstaticip. OK applies the choice through
     * vi, checking static values with checkNum first; the first bad field keeps the dialog open.
     * The dialog lives only in a local, so hideDialog does not close it.
     */
    private void showLan() {
        Log.v("TvLiveActivity", "showLan");

        final Dialog dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        win.setFlags(
                0,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        );
        win.setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.lan_dialog);

        final TextView ipAddr1	= (TextView) dialog.findViewById(R.id.ipAddr1);
        final TextView ipAddr2	= (TextView) dialog.findViewById(R.id.ipAddr2);
        final TextView ipAddr3	= (TextView) dialog.findViewById(R.id.ipAddr3);
        final TextView ipAddr4	= (TextView) dialog.findViewById(R.id.ipAddr4);
        final TextView ipPrefix	= (TextView) dialog.findViewById(R.id.ipPrefix);
        final TextView gwAddr1	= (TextView) dialog.findViewById(R.id.gwAddr1);
        final TextView gwAddr2	= (TextView) dialog.findViewById(R.id.gwAddr2);
        final TextView gwAddr3	= (TextView) dialog.findViewById(R.id.gwAddr3);
        final TextView gwAddr4	= (TextView) dialog.findViewById(R.id.gwAddr4);
        final TextView dns1Addr1	= (TextView) dialog.findViewById(R.id.dns1Addr1);
        final TextView dns1Addr2	= (TextView) dialog.findViewById(R.id.dns1Addr2);
        final TextView dns1Addr3	= (TextView) dialog.findViewById(R.id.dns1Addr3);
        final TextView dns1Addr4	= (TextView) dialog.findViewById(R.id.dns1Addr4);
        final TextView dns2Addr1	= (TextView) dialog.findViewById(R.id.dns2Addr1);
        final TextView dns2Addr2	= (TextView) dialog.findViewById(R.id.dns2Addr2);
        final TextView dns2Addr3	= (TextView) dialog.findViewById(R.id.dns2Addr3);
        final TextView dns2Addr4	= (TextView) dialog.findViewById(R.id.dns2Addr4);
        selectIP  = (Spinner) dialog.findViewById(R.id.selectIP);

        ArrayAdapter<CharSequence> ipAdapter = ArrayAdapter.createFromResource(this, R.array.ip_list, R.layout.spin_item);
        selectIP.setAdapter(ipAdapter);
        OnItemSelectedListener dialogListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Position 0 is DHCP, matching the selection made from vi.getLANmode below.
                if (arg2 == 0)
                {
                    ipAddr1.setEnabled(false);
                    ipAddr2.setEnabled(false);
                    ipAddr3.setEnabled(false);
                    ipAddr4.setEnabled(false);
                    ipPrefix.setEnabled(false);
                    gwAddr1.setEnabled(false);
                    gwAddr2.setEnabled(false);
                    gwAddr3.setEnabled(false);
                    gwAddr4.setEnabled(false);
                    dns1Addr1.setEnabled(false);
                    dns1Addr2.setEnabled(false);
                    dns1Addr3.setEnabled(false);
                    dns1Addr4.setEnabled(false);
                    dns2Addr1.setEnabled(false);
                    dns2Addr2.setEnabled(false);
                    dns2Addr3.setEnabled(false);
                    dns2Addr4.setEnabled(false);
                }
                else
                {
                    ipAddr1.setEnabled(true);
                    ipAddr2.setEnabled(true);
                    ipAddr3.setEnabled(true);
                    ipAddr4.setEnabled(true);
                    ipPrefix.setEnabled(true);
                    gwAddr1.setEnabled(true);
                    gwAddr2.setEnabled(true);
                    gwAddr3.setEnabled(true);
                    gwAddr4.setEnabled(true);
                    dns1Addr1.setEnabled(true);
                    dns1Addr2.setEnabled(true);
                    dns1Addr3.setEnabled(true);
                    dns1Addr4.setEnabled(true);
                    dns2Addr1.setEnabled(true);
                    dns2Addr2.setEnabled(true);
                    dns2Addr3.setEnabled(true);
                    dns2Addr4.setEnabled(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        selectIP.setOnItemSelectedListener(dialogListener);

        Log.d("TvLiveActivity", "getLANmode = " + vi.getLANmode());
        if (vi.getLANmode().equals("DHCP"))
        {
            selectIP.setSelection(0);
            ipAddr1.setEnabled(false);
            ipAddr2.setEnabled(false);
            ipAddr3.setEnabled(false);
            ipAddr4.setEnabled(false);
            ipPrefix.setEnabled(false);
            gwAddr1.setEnabled(false);
            gwAddr2.setEnabled(false);
            gwAddr3.setEnabled(false);
            gwAddr4.setEnabled(false);
            dns1Addr1.setEnabled(false);
            dns1Addr2.setEnabled(false);
            dns1Addr3.setEnabled(false);
            dns1Addr4.setEnabled(false);
            dns2Addr1.setEnabled(false);
            dns2Addr2.setEnabled(false);
            dns2Addr3.setEnabled(false);
            dns2Addr4.setEnabled(false);
        }
        else
        {
            selectIP.setSelection(1);
            ipAddr1.setEnabled(true);
            ipAddr2.setEnabled(true);
            ipAddr3.setEnabled(true);
            ipAddr4.setEnabled(true);
            ipPrefix.setEnabled(true);
            gwAddr1.setEnabled(true);
            gwAddr2.setEnabled(true);
            gwAddr3.setEnabled(true);
            gwAddr4.setEnabled(true);
            dns1Addr1.setEnabled(true);
            dns1Addr2.setEnabled(true);
            dns1Addr3.setEnabled(true);
            dns1Addr4.setEnabled(true);
            dns2Addr1.setEnabled(true);
            dns2Addr2.setEnabled(true);
            dns2Addr3.setEnabled(true);
            dns2Addr4.setEnabled(true);

            // The list holds address, prefix, gateway, first DNS and second DNS in that order, the
            // same order OK writes back; an address that does not split into four parts leaves its
            // fields blank.
            ArrayList<String> static_val = vi.getLANstaticip();
            Log.d("TvLiveActivity", "getLANstaticip = " + static_val);
            if (static_val != null)
            {
                Log.d("TvLiveActivity", "IP = " + static_val.get(0));
                Log.d("TvLiveActivity", "tmp3 = " + static_val.get(0));
                // split takes a regular expression, so the dot is escaped; "a.b.c.d" gives four
                // parts.
                String[] octets = static_val.get(0).split("\\.");
                Log.d("TvLiveActivity", "tmp2.len = " + octets.length);
                if (octets.length == 4)
                {
                    Log.d("TvLiveActivity", "tmp2 = " + octets[0]);
                    Log.d("TvLiveActivity", "tmp2 = " + octets[1]);
                    Log.d("TvLiveActivity", "tmp2 = " + octets[2]);
                    Log.d("TvLiveActivity", "tmp2 = " + octets[3]);
                    ipAddr1.setText(octets[0]);
                    ipAddr2.setText(octets[1]);
                    ipAddr3.setText(octets[2]);
                    ipAddr4.setText(octets[3]);
                }
                ipPrefix.setText(static_val.get(1).toString());
                octets =  static_val.get(2).split("\\.");
                if (octets.length == 4)
                {
                    gwAddr1.setText(octets[0]);
                    gwAddr2.setText(octets[1]);
                    gwAddr3.setText(octets[2]);
                    gwAddr4.setText(octets[3]);
                }
                octets =  static_val.get(3).split("\\.");
                if (octets.length == 4)
                {
                    dns1Addr1.setText(octets[0]);
                    dns1Addr2.setText(octets[1]);
                    dns1Addr3.setText(octets[2]);
                    dns1Addr4.setText(octets[3]);
                }
                octets =  static_val.get(4).split("\\.");
                if (octets.length == 4)
                {
                    dns2Addr1.setText(octets[0]);
                    dns2Addr2.setText(octets[1]);
                    dns2Addr3.setText(octets[2]);
                    dns2Addr4.setText(octets[3]);
                }
            }
        }


        View.OnClickListener dialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectIP.getSelectedItemPosition() == 0)
                {
                    vi.setLANdynamicip();
                }
                else
                {
                    // Address and prefix are required, the prefix at most 32; gateway and DNS
                    // octets may be empty.
                    if (!checkNum(ipAddr1, 255, false)) return;
                    if (!checkNum(ipAddr2, 255, false)) return;
                    if (!checkNum(ipAddr3, 255, false)) return;
                    if (!checkNum(ipAddr4, 255, false)) return;
                    if (!checkNum(ipPrefix, 32, false)) return;
                    if (!checkNum(gwAddr1, 255, true)) return;
                    if (!checkNum(gwAddr2, 255, true)) return;
                    if (!checkNum(gwAddr3, 255, true)) return;
                    if (!checkNum(gwAddr4, 255, true)) return;
                    if (!checkNum(dns1Addr1, 255, true)) return;
                    if (!checkNum(dns1Addr2, 255, true)) return;
                    if (!checkNum(dns1Addr3, 255, true)) return;
                    if (!checkNum(dns1Addr4, 255, true)) return;
                    if (!checkNum(dns2Addr1, 255, true)) return;
                    if (!checkNum(dns2Addr2, 255, true)) return;
                    if (!checkNum(dns2Addr3, 255, true)) return;
                    if (!checkNum(dns2Addr4, 255, true)) return;

                    ArrayList<String> static_val = new ArrayList<String>();
                    static_val.add(ipAddr1.getText() + "." + ipAddr2.getText() + "." + ipAddr3.getText() + "." + ipAddr4.getText());
                    static_val.add(ipPrefix.getText().toString());
                    // A gateway or DNS with any empty octet is sent as an empty string.
                    if ((gwAddr1.length() == 0) || (gwAddr2.length() == 0) || (gwAddr3.length() == 0) || (gwAddr4.length() == 0))
                    {
                        static_val.add("");
                    }
                    else
                    {
                        static_val.add(gwAddr1.getText() + "." +  gwAddr2.getText() + "." + gwAddr3.getText() + "." + gwAddr4.getText());
                    }
                    if ((dns1Addr1.length() == 0) || (dns1Addr2.length() == 0) || (dns1Addr3.length() == 0) || (dns1Addr4.length() == 0))
                    {
                        static_val.add("");
                    }
                    else
                    {
                        static_val.add(dns1Addr1.getText() + "." +  dns1Addr2.getText() + "." + dns1Addr3.getText() + "." + dns1Addr4.getText());
                    }
                    if ((dns2Addr1.length() == 0) || (dns2Addr2.length() == 0) || (dns2Addr3.length() == 0) || (dns2Addr4.length() == 0))
                    {
                        static_val.add("");
                    }
                    else
                    {
                        static_val.add(dns2Addr1.getText() + "." +  dns2Addr2.getText() + "." + dns2Addr3.getText() + "." + dns2Addr4.getText());
                    }

                    Log.d("TvLiveActivity", "tmp[0] = " + static_val.get(0));
                    Log.d("TvLiveActivity", "tmp[1] = " + static_val.get(1));
                    Log.d("TvLiveActivity", "tmp[2] = " + static_val.get(2));
                    Log.d("TvLiveActivity", "tmp[3] = " + static_val.get(3));
                    Log.d("TvLiveActivity", "tmp[4] = " + static_val.get(4));
                    // A false result is only logged; the dialog still closes.
                    if (!vi.setLANstaticip(static_val))
                    {
                        Log.d("TvLiveActivity", "Error: setLANstaticip = false");
                    }
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.resultOk).setOnClickListener(dialogClick);

        // Polls the connection state every second while the dialog is open; dismissing removes the
        // next poll and ends the loop.
        final Handler onLanHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                TextView cstates = (TextView) dialog.findViewById(R.id.connectStatus);
                if (getConnectedState()) {
                    cstates.setText("Connected");
                } else {
                    cstates.setText("Disconnected");
                }
                sendEmptyMessageDelayed(1, 1000);
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLanHandler.removeMessages(1);
            }
        });
        onLanHandler.sendEmptyMessage(1);
        dialog.show();

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean getConnectedState(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if( info == null ) return false;
        return info.isConnected();
    }

    /**
     * Reset confirmation; Cancel takes focus first. OK leaves playback with StopType 13, which
     * sets maintenance mode 3.
     */
    private void showReset() {
        Log.v("TvLiveActivity", "showReset");
        final Dialog dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        win.setFlags(
                0,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        );
        win.setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.reset_check);

        View.OnClickListener dialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // reset
                StopMedia(13);
            }
        };
        dialog.findViewById(R.id.ResultOk).setOnClickListener(dialogClick);

        View.OnClickListener dialogCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        dialog.findViewById(R.id.ResultCancel).setOnClickListener(dialogCancel);

        dialog.findViewById(R.id.ResultCancel).requestFocus();

        dialog.show();
    }

    /**
     * File.delete reports failure by returning false rather than throwing; exceptions are only
     * printed.
     */
    private void delFile(String target) {
        Log.d("TvLiveActivity", "delFile");
        Log.d("TvLiveActivity", "filename = " + target);
        try {
            new File(target).delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when WRITE_EXTERNAL_STORAGE is granted to this app.
     */
    private boolean isRecordPermissionGranted() {
        Log.d("TvLiveActivity", "isRecordPermissionGranted");
        int resCheckSelfPermission;
        resCheckSelfPermission = ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return resCheckSelfPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with request code 0; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestRecordPermission() {
        Log.d("TvLiveActivity", "requestRecordPermission");
        String permisions[] = {WRITE_EXTERNAL_STORAGE,};
        int myRequestCode = 0;

        /* Requesting record permission. */
        ActivityCompat.requestPermissions(this, permisions, myRequestCode);
    }

    /**
     * Request code 0 is this activity's own request; any other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        Log.d("TvLiveActivity", "onRequestPermissionsResult");

        switch (requestCode) {
            case 0:
                if (grantResults.length == 1) {
                    /* The result is read but not acted on. */
                    int grantResult = grantResults[0];
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Debug output dialog: shows the service's raw output setting and lets the two buttons set it
     * to 0 or 1, also storing BOOT_MODE 0 or 2 in MyPref. The service is written only when the
     * value differs.
     */
    private void showDebug() {
        Log.v("TvLiveActivity", "showDebug");

        if (mTvService == null) {
            return;
        }

        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        win.setFlags(
                0,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        );
        win.setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.debug_select);

        int id = 0;
        try {
            id = mTvService.getOutputDebugRaw();
        } catch(RemoteException e) {
            e.printStackTrace();
            return;
        }

        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
        final Button amp1Button = (Button) dialog.findViewById(R.id.amp1Btn);
        final Button amp2Button = (Button) dialog.findViewById(R.id.amp2Btn);
        TextView current_value = (TextView)dialog.findViewById(R.id.current_value);

        switch (id) {
            case 0:
                current_value.setText(R.string.caption_type_1);
                amp1Button.requestFocus();
                break;
            case 1:
                current_value.setText(R.string.caption_type_2);
                amp2Button.requestFocus();
                break;
        }

        View.OnClickListener dialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("BOOT_MODE", 0);
                editor.commit();
                try {
                    if (mTvService.getOutputDebugRaw() != 0) {
                        mTvService.setOutputDebugRaw(0);
                    }
                } catch(RemoteException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.amp1Btn).setOnClickListener(dialogClick);

        View.OnClickListener dialogClick1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("BOOT_MODE", 2);
                editor.commit();
                try {
                    if (mTvService.getOutputDebugRaw() != 1) {
                        mTvService.setOutputDebugRaw(1);
                    }
                } catch(RemoteException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.amp2Btn).setOnClickListener(dialogClick1);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * Start mode dialog: BOOT_MODE in MyPref holds 0, 1 or 2 and picks the focused button, and
     * each button stores its value both in MyPref and in the service.
     */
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
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.dialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Output dialog. Opening it resets the overscan to 100 at once; the seek bar spans 0 to 10 and
     * maps to 90 to 100, so position 5 applies 95 as soon as it moves. The output type spinner
     * mirrors vi.getTVMode, 0 or not, and is written back only on OK.
     */
    private void showOutput() {
        Log.v("TvLiveActivity", "showOutput");

        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.output_select);
        mLeftScale = 100;
        setOverScanProperty();

        SeekBar seekbar = (SeekBar)dialog.findViewById(R.id.seekBar);
        seekbar.setMax(10);
        seekbar.setProgress(mLeftScale - 90);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            public void onStartTrackingTouch(SeekBar arg0) {

            }

            public void onProgressChanged(SeekBar arg0, int pos, boolean fromUser) {
                mLeftScale = pos + 90;
                setOverScanProperty();

            }
        });
        final Spinner outputType = (Spinner)dialog.findViewById(R.id.outputType);
        outputType.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.video_list, R.layout.spin_item));
        if (vi.getTVMode() == 0) {
            outputType.setSelection(0);
        }
        else {
            outputType.setSelection(1);
        }
        dialog.findViewById(R.id.resultOk).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (outputType.getSelectedItemPosition() == 0) {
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

    // Applies mLeftScale as overscan on both outputs through the Rockchip display manager, when present.
    private void setOverScanProperty() {
        // Reflection lets the code run where the display manager class is absent; then nothing is
        // applied.
        Object mRkDisplayOutputManager = null;
        try {
            Class clazz = Class.forName("android.os.RkDisplayOutputManager");
            mRkDisplayOutputManager = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRkDisplayOutputManager == null) {
            return;
        }
        // The call is made twice with the same scale, second argument 0 and then 1.
        ReflectUtils.invokeMethod(mRkDisplayOutputManager, "setOverScan", new Class[]{int.class, int.class, int.class},
                new Object[]{0, 0, mLeftScale });
        ReflectUtils.invokeMethod(mRkDisplayOutputManager, "setOverScan", new Class[]{int.class, int.class, int.class},
                new Object[]{0, 1, mLeftScale });
    }

    /**
     * Emergency settings dialog: enable state, channel and display time are read from the service
     * into spinners and written back on OK. Time positions 1, 2 and 3 stand for 5, 10 and 20
     * minutes and position 0 for 0; any other stored time shows as position 0.
     */
    private void showEmergency() {
        if (mTvService == null) {
            return;
        }
        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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
                // so the service list falls back to its first entry. The type spinner is not part
                // of this layout.
                if (selectType != null)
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
                // This holds a list position into emChannels, not a service id.
                int channel_index = selectService.getSelectedItemPosition();
                int time_mode = selectTime.getSelectedItemPosition();
                try {
                    mTvService.setEmergencyMode(emergency_mode);
                    if (channel_index >= 0)
                        mTvService.SetEmergencyChannel(emChannels[channel_index].getType(),
                                emChannels[channel_index].getServiceId());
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

                // The enable position is also kept in MyPref under EMERGENCY_MODE.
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

    /**
     * Fills selectService with the names of the service's channel list and selects the entry whose
     * service id matches; with several matches the last wins, with none the first entry is
     * selected. The list stays in emChannels so OK can index it.
     */
    private void UpdateType(int type, int service_id) {
        Log.d("TvLiveActivity", "UpdateType");
        Log.d("TvLiveActivity", "type = " + type);
        Log.d("TvLiveActivity", "service_id = " + service_id);
        ArrayAdapter adapter = new ArrayAdapter(TvLiveActivity.this, R.layout.spin_item);
        try {
            int service_id_select = 0;
            emChannels = mTvService.getChannelList();
            // With no enabled channel the list is null: the spinner stays empty and OK keeps the
            // stored channel.
            if (emChannels == null) {
                emChannels = new TvChannelInfo[0];
            }
            for (int index = 0; index < emChannels.length; index++) {
                if (emChannels[index].getServiceId() == service_id) {
                    service_id_select = index;
                }
                adapter.add(emChannels[index].getChannelName());
            }
            selectService.setAdapter(adapter);
            selectService.setSelection(service_id_select);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the BCAS card id, polled from the service every second until the dialog is dismissed;
     * an empty id, or one that could not be read, shows dashes.
     */
    private void ShowBcas() {
        if (mTvService == null) {
            return;
        }
        dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.bcas_dialog);

        final TextView bcasText = (TextView)dialog.findViewById(R.id.bcas);
        bcasText.setText("---- ---- ---- ---- ----");
        final Handler onBcasHandler = new Handler() {
            public void handleMessage(Message msg) {
                String bcas = "";
                try {
                    bcas = mTvService.getBcasId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (bcas.isEmpty()) {
                    bcas = "---- ---- ---- ---- ----";
                }
                bcasText.setText(bcas);
                this.sendEmptyMessageDelayed(1, 1000);
            }
        };
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onBcasHandler.removeMessages(1);
            }
        });
        onBcasHandler.sendEmptyMessage(1);
        dialog.show();

    }

    /**
     * Leaves playback for manual channel scan (StopType 10).
     */
    private void startManualScan() {
        Log.v("TvLiveActivity", "startManualScan");
        StopMedia(10);
    }

    /**
     * Signal dialog for the current channel: fixed channel, name and frequency fields, then a poll
     * starting after 100 ms and repeating every second that redraws the level from currentLevel
     * and, for scan type 1, the candidate list and search result.
     */
    private void showAnntenaLevel() {
        Log.d("TvLiveActivity", "showAnntenaLevel");
        if (currentChannel == null) {
            return;
        }
        anntenaDialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        anntenaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        anntenaDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        anntenaDialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        anntenaDialog.setContentView(R.layout.anntena_dialog);

        TextView channelText = (TextView)anntenaDialog.findViewById(R.id.reserveChannel);
        if (currentChannel.getType() == 1) {
            // Type 1 channel numbers are divided by 10 before three-digit formatting, so 211 shows
            // as "021"; the frequency is padded to five digits.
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
            // Without scan type 1 the candidate and search parts are hidden, and the poll skips
            // them too.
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
                    // Returning before the re-post ends the loop once the dialog field is cleared.
                    if (anntenaDialog == null) {
                        return;
                    }
                    ImageView anntenaIcon = (ImageView)anntenaDialog.findViewById(R.id.anntenaIcon);
                    // Same thresholds as UpdateAntenaLevel, but redrawn on every poll.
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
                        // A sub-channel uses the service id of the channel its sub-channel number
                        // finds on the same frequency; if none is found, 0 is used.
                        if (currentChannel.getSubChannelNo() == 0) {
                            service_id = currentChannel.getServiceId();
                        } else {
                            ch = mTvService.getChannelInfo(0, currentChannel.getFrequency(), currentChannel.getSubChannelNo());
                            if (ch != null)
                                service_id = ch.getServiceId();
                        }
                        TvChannelInfo[] emChannels = mTvService.getAffiliationChannelList(service_id);
                        if (emChannels == null) {
                            emChannels = new TvChannelInfo[0];
                        }
                        ListView listView = (ListView) anntenaDialog.findViewById(R.id.listView);
                        listView.setSelector(new PaintDrawable(Color.rgb(255, 128, 0)));
                        ChannelKohoAdapter adapter = new ChannelKohoAdapter(TvLiveActivity.this, R.layout.channel_koho, emChannels);
                        listView.setAdapter(adapter);
                        TextView searchFrequency = (TextView) anntenaDialog.findViewById(R.id.searchFrequencyValue);
                        TextView searchDecibelFloat = (TextView) anntenaDialog.findViewById(R.id.searchDecibelFloat);
                        // Debug value 102 is the searched frequency, 0 for none; value 104 is its
                        // level in tenths.
                        int frequency = mTvService.getDebugValue(102);
                        if (frequency == 0) {
                            searchFrequency.setText("");
                            searchDecibelFloat.setText("");
                        } else {
                            searchFrequency.setText(String.format("%d", frequency));
                            searchDecibelFloat.setText(String.format("%.1f", (double) mTvService.getDebugValue(104) / 10));
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                this.sendMessageDelayed(this.obtainMessage(1), 1000);
            }
        };
        onAnntenaUpdateHandler.sendMessageDelayed(onAnntenaUpdateHandler.obtainMessage(1), 100);

        anntenaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onAnntenaUpdateHandler.removeMessages(1);
                anntenaDialog = null;
            }
        });
        anntenaDialog.show();

    }

    // チャンネルリスト
    private void showChannelList2() {
        // Single-page channel list, used when there is no current channel or it is not type 1.
        // Current events are attached by service id, then a main channel whose event has a share
        // count skips that many following channels, so channels sharing an event appear once.
        // Picking another channel tunes it and closes the list; picking the current one only shows
        // the banner.
        Log.d("TvLiveActivity", "showChannelList2");

        dialog = new Dialog(this,R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);        // 表示アニメーションを無効化
        dialog.setContentView(R.layout.channel_list_dialog3);

        final TextView channelText = (TextView)dialog.findViewById(R.id.channelText);
        final ListView listView    = (ListView)dialog.findViewById(R.id.listView);

        showChannelType = currentType;
        channelText.setText(R.string.isdb_t_channel);

        TvChannelInfo[] channelInfo = null;

        // getChannelList
        try {
            channelInfo = mTvService.getChannelList();
            if (channelInfo != null) {
                // getCurrentEventList
                TvEventInfo[] eventInfo = mTvService.getCurrentEventList(currentType);
                if (eventInfo != null) {
                    Log.d("TvLiveActivity", "channel.length = " + channelInfo.length);
                    Log.d("TvLiveActivity", "event.length   = " + eventInfo.length);
                    // Each channel takes the first event with its service id; a channel with none
                    // keeps whatever event it already held.
                    for (int index1 = 0; index1 < channelInfo.length; index1++) {
                        for (int index2 = 0; index2 < eventInfo.length; index2++) {
                            if (channelInfo[index1].getServiceId() == eventInfo[index2].getServiceId()) {
                                channelInfo[index1].setEventInfo(eventInfo[index2]);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
        }

        if (channelInfo != null) {

            int length = 0;
            int index = 0;
            int cnt   = 0;
            // The first pass counts entries and the second fills them with the same skipping.
            // Example: A (share count 2), B, C, D gives A and D, as the index jumps from 0 to 3.
            while (index < channelInfo.length) {
                TvChannelInfo channel = channelInfo[index];
                if (channel.getSubChannelNo() != 0) {
                    length++;
                }
                else {
                    length++;

                    TvEventInfo info = channel.getEventInfo();
                    if (info != null) {
                        channel.setEventInfo(info);
                        cnt = info.getShareCount();
                        // skip the channels that share this event
                        index = index + cnt;
                    }
                }
                index++;
            }
            TvChannelInfo[] channel2 = new TvChannelInfo[length];
            index = 0;
            cnt   = 0;
            int index2 = 0;
            while (index < channelInfo.length) {
                TvChannelInfo channel = channelInfo[index];
                if (channel.getSubChannelNo() != 0) {   // サブチャンネルの場合
                    channel2[index2] = channel;
                    index2++;
                }
                else {
                    channel2[index2] = channel;
                    index2++;

                    TvEventInfo info = channel.getEventInfo();
                    if (info != null) {
                        if (info.getShareCount() != 0) {
                            cnt = info.getShareCount();
                            index = index + cnt;
                        }
                    }
                }
                index++;
            }
            ChannelInfoAdapter3 adapter = new ChannelInfoAdapter3(this, R.layout.channel_list3, channel2);
            listView.setAdapter(adapter);
        }

        // select channel
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int arg2, long arg3) {

                Log.d("TvLiveActivity", "onItemClick - " + arg2);

                ListView listView = (ListView)adapterview;
                TvChannelInfo channel = null;
                channel = (TvChannelInfo)listView.getItemAtPosition(arg2);

                // channelNo
                int type       = channel.getType();
                int service_id = channel.getServiceId();
                Log.d("TvLiveActivity", "Next Channel = " + service_id);

                if (currentType == type && currentServiceId == service_id) {
                    // same channel
                    Log.d("TvLiveActivity", "Same Channel");
                    updateTunerChannelInfo(currentChannel);
                }
                else {
                    // channel change
                    setChannel(channel);
                    dialog.dismiss();
                }
            }
        });

        // dialog dismiss listener
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.dialog = null;
            }
        });

        // show dialog
        dialog.show();
    }

    // チャンネルリスト
    private void showChannelList() {

        // Two-page list for type 1 channels. Debug value 200 stores the page: 0 lists only
        // channels whose sub-channel number is 0, 1 lists every channel. Left and right keys
        // switch page and store the choice, and are consumed even when the page does not change.
        Log.d("TvLiveActivity", "showChannelList");

        if (mTvService == null) {
            return;
        }

        TvChannelInfo current = currentChannel;

        if (current == null) {
            showChannelList2();
            return;
        }

        if (current.getType() != 1) {
            showChannelList2();
            return;
        }

        dialog = new Dialog(this,R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);        // 表示アニメーションを無効化
        dialog.setContentView(R.layout.channel_list_dialog);

        final TextView channelText = (TextView)dialog.findViewById(R.id.channelText);
        final ListView listView    = (ListView)dialog.findViewById(R.id.listView);
        final ImageView leftButton = (ImageView)dialog.findViewById(R.id.leftImage);
        final ImageView rightButton = (ImageView)dialog.findViewById(R.id.rightImage);
        final TextView pageMessage = (TextView)dialog.findViewById(R.id.pageMessage);

        showChannelType = currentType;

        channelText.setText(R.string.isdb_t_channel);

        // getChannelList
        try {
            // Final so the key listener below can rebuild either page from the same array.
            final TvChannelInfo[] channelInfo = mTvService.getChannelList();
            if (channelInfo != null) {
                // getCurrentEventList
                TvEventInfo[] eventInfo = mTvService.getCurrentEventList(currentType);
                if (eventInfo != null) {
                    Log.d("TvLiveActivity", "channel.length = " + channelInfo.length);
                    Log.d("TvLiveActivity", "event.length   = " + eventInfo.length);
                    for (int index1 = 0; index1 < channelInfo.length; index1++) {
                        for (int index2 = 0; index2 < eventInfo.length; index2++) {
                            if (channelInfo[index1].getServiceId() == eventInfo[index2].getServiceId()) {
                                channelInfo[index1].setEventInfo(eventInfo[index2]);
                                break;
                            }
                        }
                    }
                }
            }

            if (channelInfo != null) {
                int length = 0;
                for (int index = 0; index < channelInfo.length; index++) {
                    channelInfo[index].getSubChannelNo();
                    length++;
                }
                TvChannelInfo[] checkChannel = new TvChannelInfo[length];

                TvChannelInfo[] checkChannel2 = null;
                // debug value 200 holds the selected list page
                if (mTvService.getDebugValue(200) == 0) {
                    leftButton.setEnabled(false);
                    rightButton.setEnabled(true);
                    pageMessage.setText(R.string.page_all);
                    length = 0;

                    for (int i = 0; i < channelInfo.length; i++) {
                        if (0 == channelInfo[i].getSubChannelNo()) {
                            length++;
                        }
                    }

                    checkChannel2 = new TvChannelInfo[length];
                    int cnt = 0;
                    for (int i = 0; i < channelInfo.length; i++) {
                        if (0 == channelInfo[i].getSubChannelNo()) {
                            checkChannel2[cnt++] = channelInfo[i];
                        }
                    }
                }
                else {
                    leftButton.setEnabled(true);
                    rightButton.setEnabled(false);
                    pageMessage.setText(R.string.page_main_only);
                    checkChannel2 = channelInfo;
                }
                ChannelInfoAdapter adapter = new ChannelInfoAdapter(this, R.layout.channel_list, checkChannel2);
                listView.setAdapter(adapter);
            }

            // select channel
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view, int arg2, long arg3) {

                    Log.d("TvLiveActivity", "onItemClick - " + arg2);

                    ListView listView = (ListView) adapterview;
                    TvChannelInfo channel = null;
                    channel = (TvChannelInfo) listView.getItemAtPosition(arg2);

                    // channelNo
                    int type = channel.getType();
                    int service_id = channel.getServiceId();
                    Log.d("TvLiveActivity", "Next Channel = " + service_id);

                    // Same-channel test by type and service id, as in showChannelList2; only a
                    // different channel closes the list.
                    if (currentType == type && currentServiceId == service_id) {
                        // same channel
                        Log.d("TvLiveActivity", "Same Channel");
                        updateTunerChannelInfo(currentChannel);
                    } else {
                        // channel change
                        setChannel(channel);
                        dialog.dismiss();
                    }
                }
            });

            // set dialog key listener
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (leftButton.isEnabled()) {
                            try {
                                mTvService.setDebugValue(200, 0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            leftButton.setEnabled(false);
                            rightButton.setEnabled(true);
                            pageMessage.setText(R.string.page_all);
                            int length = 0;
                            for (int i = 0; i < channelInfo.length; i++) {
                                if (0 == channelInfo[i].getSubChannelNo()) {
                                    length++;
                                }
                            }
                            TvChannelInfo[] checkChannel2 = new TvChannelInfo[length];
                            int cnt = 0;
                            for (int i = 0; i < channelInfo.length; i++) {
                                if (0 == channelInfo[i].getSubChannelNo()) {
                                    checkChannel2[cnt++] = channelInfo[i];
                                }
                            }
                            ChannelInfoAdapter adapter = new ChannelInfoAdapter(TvLiveActivity.this, R.layout.channel_list, checkChannel2);
                            listView.setAdapter(adapter);
                            return true;
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (rightButton.isEnabled()) {
                            try {
                                mTvService.setDebugValue(200, 1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            leftButton.setEnabled(true);
                            rightButton.setEnabled(false);
                            pageMessage.setText(R.string.page_main_only);
                            ChannelInfoAdapter adapter = new ChannelInfoAdapter(TvLiveActivity.this, R.layout.channel_list, channelInfo);
                            listView.setAdapter(adapter);
                            return true;
                        }
                        return true;
                    }
                    return false;
                }
            });

            // dialog dismiss listener
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TvLiveActivity.this.dialog = null;
                }
            });

            // show dialog
            dialog.show();

        } catch (RemoteException e) {
        }
    }

    /**
     * Appends the digit of a number or numpad key to value, or drops its last character for DEL;
     * other keys return it unchanged. "01" with KEYCODE_2 gives "012".
     */
    private String AddChannelNo(int keyCode, String value) {
        String result = "";

        Log.d("TvLiveActivity", "AddChannelNo");
        Log.d("TvLiveActivity", "keyCode   = " + keyCode);
        Log.d("TvLiveActivity", "channelNo = " + value);
        result = value;

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                result = result + "0";
                break;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                result = result + "1";
                break;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                result = result + "2";
                break;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                result = result + "3";
                break;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                result = result + "4";
                break;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                result = result + "5";
                break;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                result = result + "6";
                break;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                result = result + "7";
                break;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                result = result + "8";
                break;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                result = result + "9";
                break;
            case KeyEvent.KEYCODE_DEL:
                if (result.length() > 0) {
                    result = result.substring(0, result.length() - 1);
                }
                break;
        }
        return result;
    }

    /**
     * Channel number entry. Digits build up to three characters and the third submits at once;
     * center submits what was typed, if anything. The number is looked up through ChanelChannelNo
     * with kind 1. For type 1 an empty channel list shows message 1 instead of the dialog.
     */
    private void showChannelInput() {
        Log.d("TvLiveActivity", "showChannelInput");

        if (mTvService == null) {
            return;
        }

        if (currentType == 1) {
            try {
                checkChannel = mTvService.getChannelList();
                if (checkChannel == null) {
                    showErrorMessage(1, 2000);
                    return;
                }
            } catch (RemoteException e) {
            }
        }

        dialog = new Dialog(this,R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);          // 表示アニメーション
        dialog.setContentView(R.layout.channel_input_dialog);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                Log.d("TvLiveActivity", "onKey : " + keyCode + " : " + event.getAction());

                // Only key-down events act, so each press counts once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    TextView channelNo  = (TextView)TvLiveActivity.this.dialog.findViewById(R.id.channelNo);
                    TextView channelNo2 = (TextView)TvLiveActivity.this.dialog.findViewById(R.id.channelNo2);

                    String value  = channelNo.getText().toString();
                    String value2 = channelNo2.getText().toString();

                    // Dismissing first runs the dismiss listener, which clears the dialog field,
                    // before the channel is looked up.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {    // KEYCODE_DPAD_CENTER
                        TvLiveActivity.this.dialog.dismiss();
                        if (value.length() > 0) {
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_NUMPAD_0) {    // KEYCODE_0, KEYCODE_NUMPAD_0
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        // three digits complete the channel number
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_NUMPAD_1) {  // KEYCODE_1, KEYCODE_NUMPAD_1
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_NUMPAD_2) {  // KEYCODE_2, KEYCODE_NUMPAD_2
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_NUMPAD_3) {  // KEYCODE_3, KEYCODE_NUMPAD_3
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_NUMPAD_4) {  // KEYCODE_4, KEYCODE_NUMPAD_4
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_NUMPAD_5) {  // KEYCODE_5, KEYCODE_NUMPAD_5
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_NUMPAD_6) {  // KEYCODE_6, KEYCODE_NUMPAD_6
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_NUMPAD_7) {  // KEYCODE_7, KEYCODE_NUMPAD_7
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_NUMPAD_8) {  // KEYCODE_8, KEYCODE_NUMPAD_8
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_NUMPAD_9) {  // KEYCODE_9, KEYCODE_NUMPAD_9
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DEL) {  // KEYCODE_DEL
                        value = AddChannelNo(keyCode, value);
                        channelNo.setText(value);
                        if (value.length() == 3) {
                            TvLiveActivity.this.dialog.dismiss();
                            ChanelChannelNo(1, 0, Integer.parseInt(value), true);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // dialog dismiss listener
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TvLiveActivity.this.dialog = null;
            }
        });

        // show dialog
        dialog.show();
    }

    // change FullSeg
    private void ChangeFullSeg() {
        Log.d("TvLiveActivity", "ChangeFullSeg");

        if (mTvService == null) {
            return;
        }

        if (currentChannel == null) {
            Log.d("TvLiveActivity", "currentChannel = null");
            return;
        }

        try {
            // Switches the current channel to full-seg in place when the service asks, without
            // ChannelChangeTask; -999 is the same third argument ChanelChannelNo gives
            // service-driven changes. currentLevel stays 0 until the next signal report.
            TvChannelInfo channelInfo = mTvService.getChannelInfo(0, currentChannel.getFrequency(), currentChannel.getServiceId());
            if (channelInfo != null) {
                currentChannel = channelInfo;
                currentLevel     = 0;
                mTvService.setChannel(currentChannel.getFrequency(), currentChannel.getServiceId(), -999);    // FullSeg change
                resetAudio();
                resetCaption();
                hideErrorMessage();
                showErrorMessage(31, 2000);
                oneSegIcon.setVisibility(View.GONE);
                oneSegMode = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // change OneSeg
    private void ChangeOneSeg() {
        Log.d("TvLiveActivity", "ChangeOneSeg");

        if (mTvService == null) {
            return;
        }

        if (currentChannel == null) {
            Log.d("TvLiveActivity", "currentChannel = null");
            return;
        }

        try {
            // Same in-place switch to one-seg through changeOneSeg, with the one-seg icon shown
            // afterwards.
            TvChannelInfo channelInfo = mTvService.getChannelInfo(0, currentChannel.getFrequency(), currentChannel.getServiceId());
            if (channelInfo != null) {
                currentChannel = channelInfo;
                currentLevel     = 0;

                mTvService.changeOneSeg(currentChannel.getFrequency(), currentChannel.getServiceId(), -999);

                resetAudio();
                resetCaption();
                hideErrorMessage();
                showErrorMessage(32, 2000);
                oneSegIcon.setVisibility(View.VISIBLE);
                oneSegMode = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // チャンネル変更
    private void ChanelChannelNo(int kind, int freq, int channelNo, boolean user_channel_select) {
        // Looks up a channel with getChannelInfo(kind, freq, channelNo) and changes to it, unless
        // it has the current frequency and service id, in which case only the banner is shown.
        // ChangeStation passes kind 0 with a frequency and service id, showChannelInput kind 1
        // with a typed number.
        Log.d("TvLiveActivity", "ChanelChannelNo");
        Log.d("TvLiveActivity", "kind      = " + kind);
        Log.d("TvLiveActivity", "freq      = " + freq);
        Log.d("TvLiveActivity", "channelNo = " + channelNo);
        Log.d("TvLiveActivity", "user_channel_select = " + user_channel_select);

        if (mTvService == null) {
            return;
        }

        try  {
            TvChannelInfo channelInfo = mTvService.getChannelInfo(kind, freq, channelNo);
            if (channelInfo == null) {
                Log.d("TvLiveActivity", "No Channel");
                showErrorMessage(1, 2000);
            }
            else {
                // Service-driven changes get affiliation id -999, which ChannelChangeTask passes
                // to setChannel or changeOneSeg as the third argument.
                if (user_channel_select == false) {
                    channelInfo.setAffilicationId(-999);
                }

                if (currentChannel == null) {
                    // current channel == null
                    resetAudio();
                    resetCaption();
                    hideErrorMessage();
                    setChannel(channelInfo);    // channel change
                }
                else {
                    Log.d("TvLiveActivity", "curr freq       = " + currentChannel.getFrequency());
                    Log.d("TvLiveActivity", "curr service id = " + currentChannel.getServiceId());
                    Log.d("TvLiveActivity", "next freq       = " + channelInfo.getFrequency());
                    Log.d("TvLiveActivity", "next service id = " + channelInfo.getServiceId());
                    if (currentChannel.getFrequency() == channelInfo.getFrequency() && currentChannel.getServiceId() == channelInfo.getServiceId()) {
                        // same channel
                        Log.d("TvLiveActivity", "Same Channel");
                        updateTunerChannelInfo(currentChannel);
                    }
                    else {
                        // next channel
                        resetAudio();
                        resetCaption();
                        hideErrorMessage();
                        setChannel(channelInfo);    // channel change
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tunes the channel bound to a remote button number, 1 to 12 with the 0 key sending 10,
     * through getChannelInfo kind 2; message 1 is shown when the button has no channel.
     */
    private void ChangeRemokon(int number) {
        Log.d("TvLiveActivity", "ChangeRemokon");


        if (mTvService == null)
        {
            return;
        }
        try
        {
            TvChannelInfo ch = mTvService.getChannelInfo(2,0,number);

            if(ch == null)
            {
                Log.d("TvLiveActivity", "No Channel");
                showErrorMessage(1,2000);
            }
            else
            {
                if(currentChannel != null)
                {
                    // A press that maps to the channel already playing, or to the main channel of
                    // the sub-channel playing (a sub-channel's number holds its main's service id),
                    // only refreshes the channel overlay, so audio and caption are not reset.
                    if(currentChannel.getServiceId() == ch.getServiceId() || currentChannel.getSubChannelNo() == ch.getServiceId())
                    {
                        Log.d("TvLiveActivity", "Same Channel");
                        updateTunerChannelInfo(currentChannel);
                        return;
                    }


                }
                resetAudio();
                resetCaption();
                hideErrorMessage();
                setChannel(ch);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The program guide is a separate activity, opened after playback stops (StopType 7).
     */
    private void showEpg() {
        StopMedia(7);
    }

    /**
     * Shows the current event's details in a dialog. When the main service has no current event,
     * the one-seg service is tried; message 11 is shown when neither has one, the details cannot
     * be read, or a call fails. Extended text follows the description after a blank line.
     */
    private void showEventInfo() {
        Log.d("TvLiveActivity", "showEventInfo");


        if (mTvService == null)
        {
            return;
        }

        if(currentChannel == null)
        {
            Log.d("TvLiveActivity", "currentChannel = null");
            return;
        }

        TvEventDetailInfo info = null;
        try
        {
            TvEventInfo topInfo = mTvService.getCurrentEventInfo(currentChannel.getType(), currentChannel.getServiceId());
            if(topInfo == null)
            {
                // fall back to the one-seg service
                topInfo = mTvService.getCurrentEventInfo(currentChannel.getType(), currentChannel.getOneSegServiceId());
                if(topInfo == null)
                {
                    showErrorMessage(11,2000);
                    return;
                }
            }
            info = mTvService.getEventDetailInfo(topInfo.getType(), topInfo.getServiceId(), topInfo.getEventId());
            if(info == null)
            {
                showErrorMessage(11,2000);
                return;
            }
        }
        catch (RemoteException e2)
        {
            e2.printStackTrace();
            showErrorMessage(11,2000);
            return;
        }
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.event_info);

        TextView eventinfo;

        eventinfo = dialog.findViewById(R.id.reserveChannel);
        TextView eventinfo2 = dialog.findViewById(R.id.reserveChannelName);
        TextView eventinfo3 = dialog.findViewById(R.id.reserveDate);
        TextView eventinfo4 = dialog.findViewById(R.id.reserveStart);
        TextView eventinfo5 = dialog.findViewById(R.id.reserveEnd);
        TextView eventinfo6 = dialog.findViewById(R.id.reserveName);
        TextView eventinfo7 = dialog.findViewById(R.id.reserveDetail);

        if (currentChannel.getType() == 1) {
            eventinfo.setText(String.format("%03d", currentChannel.getChannelNo() / 10));
        }else{
            eventinfo.setText(String.format("%03d", currentChannel.getChannelNo()));
        }
        eventinfo2.setText(currentChannel.getChannelName());
        eventinfo3.setText(DateFormatUtil.formatDate(info.getStartTime()));
        eventinfo4.setText(DateFormatUtil.formatTime(info.getStartTime()));
        eventinfo5.setText(DateFormatUtil.formatTime(info.getEndTime()));
        eventinfo6.setText(info.getTitle());
        String description = info.getDescription();
        String extended = info.getExtended();
        if (extended.isEmpty() == false)
        {
            description += "\n\n";
            description += extended;
        }
        eventinfo7.setText(description);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0) {
                dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * Opens area selection; StartMedia calls it on first boot after setting maintenance mode 2.
     */
    private void startScanT()
    {
        Intent i;
        Log.d("TvLiveActivity", "startScanT");
        try {
            i = new Intent(this, TvSelectAreaActivity.class);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Sets PIPMode before entering picture-in-picture so banners and messages are already
     * suppressed during the transition; onPictureInPictureModeChanged then tracks the real state.
     */
    private void SwitchPIP() {
        Log.d("TvLiveActivity", "SwitchPIP");
        PIPMode = true;

        onTuneResultHandler.removeMessages(MSG_HIDE_CHANNEL_INFO);
        channelInfoLayout.setVisibility(View.INVISIBLE);
        channelInfoLayout2.setVisibility(View.INVISIBLE);
        showTunerChannelInfo = false;
        showTunerChannelInfoTemp = false;
        hideErrorMessage();

        enterPictureInPictureMode();
    }

    /**
     * Keeps PIPMode in step with the window, so overlays work again after leaving
     * picture-in-picture.
     */
    @Override
    public void onPictureInPictureModeChanged (boolean isInPictureInPictureMode, Configuration newConfig)
    {
        Log.d("TvLiveActivity", "onPictureInPictureModeChanged");
        Log.d("TvLiveActivity", "isInPictureInPictureMode = " + isInPictureInPictureMode);
        PIPMode = isInPictureInPictureMode;
    }

    /**
     * Dialog setting the service's default audio among three choices, with the current one
     * focused; a failed read returns without showing it.
     */
    private void showAudioDialog() {
        Log.v("TvLiveActivity", "showAudioDialog");

        if (mTvService == null)
        {
            return;
        }

        int defaultAudio = 0;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.DialogNoAnimation);
        dialog.setContentView(R.layout.audio_select);

        try {
            defaultAudio = mTvService.getAudioDef();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        Button amp1Btn = (Button)dialog.findViewById(R.id.amp1Btn);
        Button amp2Btn = (Button)dialog.findViewById(R.id.amp2Btn);
        Button amp3Btn = (Button)dialog.findViewById(R.id.amp3Btn);

        TextView curval = (TextView)dialog.findViewById(R.id.current_value);
        switch (defaultAudio) {
            case 0:
                curval.setText(R.string.audio_type_1);
                amp1Btn.requestFocus();
                break;
            case 1:
                curval.setText(R.string.audio_type_2);
                amp2Btn.requestFocus();
                break;
            case 2:
                curval.setText(R.string.audio_type_3);
                amp3Btn.requestFocus();
                break;
        }
        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    mTvService.setAudioDef(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    mTvService.setAudioDef(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.amp3Btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    mTvService.setAudioDef(2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0) {
                dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * Dialog setting the service's default caption among two choices, with the current one
     * focused; a failed read returns without showing it.
     */
    private void showCaptionDialog() {
        Log.v("TvLiveActivity", "showCaptionDialog");

        if (mTvService == null)
        {
            return;
        }

        int defaultCaption = 0;
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.caption_select);

        try {
            defaultCaption = mTvService.getCaptionDef();
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        Button amp1Btn = (Button)dialog.findViewById(R.id.amp1Btn);
        Button amp2Btn = (Button)dialog.findViewById(R.id.amp2Btn);
        TextView curval = (TextView)dialog.findViewById(R.id.current_value);
        switch (defaultCaption) {
            case 0:
                curval.setText(R.string.caption_type_1);
                amp1Btn.requestFocus();
                break;
            case 1:
                curval.setText(R.string.caption_type_2);
                amp2Btn.requestFocus();
                break;
        }
        dialog.findViewById(R.id.amp1Btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    mTvService.setCaptionDef(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });


        dialog.findViewById(R.id.amp2Btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    mTvService.setCaptionDef(1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0) {
                dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * Leaves playback for the setup menu (StopType 8); the stop task also clears currentChannel,
     * so StartMedia takes the service's last channel on return.
     */
    private void ShowSetting()
    {
        Log.d("TvLiveActivity", "ShowSetting");
        StopMedia(8);
    }

    /**
     * Leaves playback for area selection (StopType 11), which in production mode 0 sets scan type
     * 1 and opens TvScanActivity instead.
     */
    private void ShowSelectArea()
    {
        Log.d("TvLiveActivity", "ShowScan");
        StopMedia(11);
    }

    /**
     * Leaves playback for the scan screen (StopType 9).
     */
    private void ShowScan()
    {
        Log.d("TvLiveActivity", "ShowScan");
        StopMedia(9);
    }

    /**
     * Maps remote and keyboard keys to actions. DEL is always consumed for the debug counter; any
     * other key cancels a pending emergency stop and is ignored while a StopMedia task runs. BACK
     * is consumed so it never closes the screen, ESCAPE finishes it, and unhandled keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("TvLiveActivity", "onKeyDown");
        Log.d("TvLiveActivity", "keyCode = " + keyCode);
        // pressing DEL more than 10 times in a row enables debug mode
        if(keyCode == KeyEvent.KEYCODE_DEL)
        {
            // The count is checked after incrementing, so the eleventh consecutive press turns
            // debug mode on.
            if(++debug_count > 10)
            {
                debug_mode = 1;
            }
            return true;
        }
        debug_count = 0;

        emergency_mode = 0;
        onTuneResultHandler.removeMessages(MSG_EMEGENCY_STOP);

        if(StopType != 0)
        {
            return true;
        }


        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_P:
                SwitchPIP();
                return true;
            case KeyEvent.KEYCODE_TAB:
                // hdmi_status records the requested output state and flips on every press.
                if (hdmi_status) {
                /* HDMI出力オフ*/
                    hdmi_status = false;
                    do_exec("su -c echo off > " + "/sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status");
                }
                else{
                    hdmi_status = true;
                /* HDMI出力オン*/
                    do_exec("su -c echo on > " + "/sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status");
                }
                return true;
            case KeyEvent.KEYCODE_MINUS:
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                // Minus and plus keys inject key events 25 and 24 through a root shell.
                try {
                    Runtime.getRuntime().exec(new String[] {"su", "-c", "input keyevent 25"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_SEMICOLON:
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                try {
                    Runtime.getRuntime().exec(new String[] {"su", "-c", "input keyevent 24"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
                finish();
                return true;
            case KeyEvent.KEYCODE_F8:
                // The guide is offered only for type 1 channels.
                if(currentChannel==null || currentChannel.getType() != 1)
                {
                    return true;
                }
                showEpg();
                return true;
            case KeyEvent.KEYCODE_INFO:
                try
                {
                    // INFO opens the scan screen in production mode 0 and area selection
                    // otherwise.
                    if(mTvService.getProductionMode() == 0)
                    {
                        ShowScan();
                    }
                    else
                    {
                        ShowSelectArea();
                    }
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_PAGE_UP:
                ChangeService(1);
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                ChangeService(-1);
                return true;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                startBrowser();
                return true;
            case KeyEvent.KEYCODE_F1:
                ChangeDebug();
                return true;
            case KeyEvent.KEYCODE_F4:
                switchTunerChannelInfo();
                return true;
            case KeyEvent.KEYCODE_F5:
                showMenu();
                return true;
            case KeyEvent.KEYCODE_F11:
                // F11, F12 and 0 reach remote buttons 11, 12 and 10; the digits 1 to 9 reach their
                // own numbers.
                ChangeRemokon(11);
                return true;
            case KeyEvent.KEYCODE_F12:
                ChangeRemokon(12);
                return true;
            case KeyEvent.KEYCODE_0:
                ChangeRemokon(10);
                return true;
            case KeyEvent.KEYCODE_1:
                ChangeRemokon(1);
                return true;
            case KeyEvent.KEYCODE_2:
                ChangeRemokon(2);
                return true;
            case KeyEvent.KEYCODE_3:
                ChangeRemokon(3);
                return true;
            case KeyEvent.KEYCODE_4:
                ChangeRemokon(4);
                return true;
            case KeyEvent.KEYCODE_5:
                ChangeRemokon(5);
                return true;
            case KeyEvent.KEYCODE_6:
                ChangeRemokon(6);
                return true;
            case KeyEvent.KEYCODE_7:
                ChangeRemokon(7);
                return true;
            case KeyEvent.KEYCODE_8:
                ChangeRemokon(8);
                return true;
            case KeyEvent.KEYCODE_9:
                ChangeRemokon(9);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                selectAudio();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if(currentChannel != null && currentChannel.getType() == 1)
                {
                    showEventInfo();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                ChangeOneSegFullSeg();
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                selectCaption();
                return true;
            case KeyEvent.KEYCODE_NUMPAD_0:
                ChangeRemokon(10);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_1:
                ChangeRemokon(1);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_2:
                ChangeRemokon(2);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_3:
                ChangeRemokon(3);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_4:
                ChangeRemokon(4);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_5:
                ChangeRemokon(5);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_6:
                ChangeRemokon(6);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_7:
                ChangeRemokon(7);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_8:
                ChangeRemokon(8);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_9:
                ChangeRemokon(9);
                return true;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                ChangeService(1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Passes the surface to the service on each change when connected; it relies on surfaceCreated
     * having stored the holder, as the platform calls created before changed.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.d("TvLiveActivity", "surfaceChanged");

        Log.d("TvLiveActivity", "format = " + format);
        Log.d("TvLiveActivity", "width  = " + width);
        Log.d("TvLiveActivity", "height = " + height);

        if (mTvService != null)
        {
            try {
                mTvService.setSurfaceView(mSurfaceHolder.getSurface());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stores the holder; the service receives the surface in surfaceChanged,
     * onServiceConnected or StartMedia.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("TvLiveActivity", "surfaceCreated");
        mSurfaceHolder = holder;
    }

    /**
     * Takes the surface away from the service before it is destroyed; the null check skips this
     * after onDestroy has cleared the holder.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("TvLiveActivity", "surfaceDestroyed");
        if(mSurfaceHolder == null)
        {
            return;
        }
        if (mTvService != null)
        {
            try {
                mTvService.setSurfaceView(null);
            } catch (RemoteException e) {
            }
        }
        mSurfaceHolder = null;
    }

    /**
     * Chooses the display language before any resource is loaded: DISP_LANG 0 in the default
     * preferences gives Japanese, anything else English, and the base context is passed with that
     * locale to MyContextWrapper.wrap.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        Locale locale = Locale.JAPAN;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        int LANG = prefs.getInt("DISP_LANG", 0);
        newBase2 = newBase;

        if(LANG == 0)
        {
            locale = Locale.JAPAN;
        }
        else
        {
            locale = Locale.ENGLISH;
        }
        super.attachBaseContext(MyContextWrapper.wrap(newBase, locale));
    }

    /**
     * Opens a fixed web address with ACTION_VIEW; if no activity handles it, the exception is
     * printed and nothing else happens.
     */
    private void startBrowser() {
        try {
            Uri uri = Uri.parse("https://google.co.jp/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Tunes one channel off the main thread, choosing full-seg or one-seg by the same rules as
     * StartMedia but through setChannel and changeOneSeg with the channel's affiliation id.
     * onPostExecute, on the main thread, applies the chosen mode, refreshes the debug values and
     * starts the queued channel or clears changeTask.
     */
    class ChannelChangeTask extends AsyncTask<TvChannelInfo,String,String> {

        @Override
        protected String doInBackground(TvChannelInfo... params) {
            Log.d("TvLiveActivity", "### CHANGE CHANNEL ###");

            if (mTvService == null)	{
                return "";
            }
            try {
                // The shared level drops to 0 so the antenna dialog shows 0 until the new channel
                // reports.
                currentLevel = 0.0;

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
                        // With threshold 15 from debug value 7, stored cn 20 tunes full-seg, and
                        // cn 12 with a one-seg service tunes one-seg.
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

       /**
        * Chaining from here keeps a single task running: changeTask is replaced, not cleared, when
        * a channel is waiting.
        */
       protected void onPostExecute(String result){
            super.onPostExecute(result);
            if(oneseg_play) {
                oneSegIcon.setVisibility(View.VISIBLE);
                oneSegMode = true;
            } else {
                oneSegIcon.setVisibility(View.GONE);
                oneSegMode = false;
            }
            UpdateDebugInfo();
            if(nextChangeChannel != null) {
                changeTask = new ChannelChangeTask();
                changeTask.execute(nextChangeChannel);
                nextChangeChannel = null;
            } else {
                changeTask = null;
            }
       }
    }

    /**
     * Stops live output and detaches the surface off the main thread, then in onPostExecute acts
     * on StopType: 6 restarts playback if the activity was resumed, 7 opens the guide
     * (TvEventActivity when the HDMI port reports 1, else TvSimpleEventActivity), 8 the setup
     * menu, and 9 to 15 set a maintenance mode and open their screen or request permission.
     * StopType returns to 0 at the end, letting onKeyDown act again.
     */
    class AsyncAppTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... param) {

            if(mTvService != null) {
                try {
                    mTvService.stopLive();
                    // The surface is detached only when one is held.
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

            if(StopType != 1) {
                if(StopType == 6) {
                    if(activityStart == true) {
                        StartMedia();
                    }
                }  else if (StopType == 7) {
                    int hdmi_connect = vi.getHDMIPortStatus();
                    Log.d("TvLiveActivity","hdmi_connect = "+ hdmi_connect);

                    try {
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
                    // Clearing currentChannel makes StartMedia take the service's last channel
                    // after returning.
                    currentChannel = null;
                    try {
                        Intent intent = new Intent(TvLiveActivity.this, TvSetupMenuActivity.class);
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (mTvService == null) {
                    // The screens below set a maintenance mode through the service, which is gone
                    // once the activity is destroyed.
                } else if (StopType == 9) {
                    int scan_type = 0;
                    try {
                        mTvService.setMaintenanceMode(1);
                        scan_type = mTvService.getScanType();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    currentChannel = null;
                    try {
                        // With scan type -1 area selection opens instead of the scan screen.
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
     * Service callback. Each method packs its values into a Message for onTuneResultHandler, as
     * these methods may run outside the main thread while view state must be touched only there;
     * onEmergencyFlag acts directly, using only the Handler's thread-safe send and remove calls.
     */
    class LiveCallback extends ITvLiveCallback.Stub {

        @Override
        public void onStartLive(TvChannelInfo channelInfo) throws RemoteException {
            Log.d("TvLiveActivity","onStartLive");

            Message msg = onTuneResultHandler.obtainMessage(MSG_START_LIVE,channelInfo);
            onTuneResultHandler.sendMessage(msg);

        }

        @Override
        public void onUpdateEpg(TvEventInfo eventInfo) throws RemoteException {
            Log.d("TvLiveActivity","onUpdateEpg");

            Message msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_EVENT,eventInfo);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onUpdateLogo() throws RemoteException {

            Message msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_LOGO);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onAudioCount(int mode, int num, int index) throws RemoteException {
            Log.d("TvLiveActivity","onAudioCount");
            Log.d("TvLiveActivity","mode  = " + mode);
            Log.d("TvLiveActivity","num   = " + num);
            Log.d("TvLiveActivity","index = " + index);

            Message msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_AUDIO,num,index);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onCaptionCount(int num, int index) throws RemoteException {
            Log.d("TvLiveActivity","onCaptionCount");
            Log.d("TvLiveActivity","num   = " + num);
            Log.d("TvLiveActivity","index = " + index);

            Message msg = onTuneResultHandler.obtainMessage(MSG_UPDATE_CAPTION,num,index);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onCaption(TvCaptionInfo captionInfo) throws RemoteException {
            Log.d("TvLiveActivity","onCaption");
            Log.d("TvLiveActivity","caption = " + captionInfo.getCaption());

            if(captionInfo.getCaption().equals("")) {
                // An empty caption clears the display after a delay
                Message msg = onTuneResultHandler.obtainMessage(MSG_HIDE_CAPTION);
                onTuneResultHandler.sendMessageDelayed(msg,5000);
            } else {
                // If an empty caption's hide is still pending, it is cancelled and arg1 = 1 tells
                // the handler to clear older captions before drawing this one.
                Message msg = onTuneResultHandler.obtainMessage(MSG_SHOW_CAPTION,captionInfo);
                if(onTuneResultHandler.hasMessages(MSG_HIDE_CAPTION)) {
                    onTuneResultHandler.removeMessages(MSG_HIDE_CAPTION);
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                onTuneResultHandler.sendMessage(msg);
            }
        }

        @Override
        public void onBcasError(int type, int bcas_code, int payment_number, int normal, String message) throws RemoteException {

            // Decoded in the BCAS branch; the parts separate only while type is below 10 and
            // bcas_code below 100000, and the sum must stay below 2^31.
            Message msg = onTuneResultHandler.obtainMessage(MSG_BCAS_ERROR,payment_number * 1000000 + type * 100000 + bcas_code,normal,message);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onSignalStatus(int type, int service_id, int status) throws RemoteException {
            Log.d("TvLiveActivity","OnSignalStatus");
            Log.d("TvLiveActivity","type       = " + type);
            Log.d("TvLiveActivity","service_id = " + service_id);
            Log.d("TvLiveActivity","status     = " + status);

            // The handler splits this back with arg1 / 100000 for the type and arg1 % 100000 for
            // the service id.
            Message msg = onTuneResultHandler.obtainMessage(MSG_SIGNAL_STATUS,type * 100000 + service_id,status);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void onSignalLevel(int type, int level, int bitrate_type, int bitrate_level) throws RemoteException {

            // Packs type with level and bitrate_type with bitrate_level, 100000 apart, matching
            // the decode in the signal-level branch.
            Message msg = onTuneResultHandler.obtainMessage(MSG_SIGNAL_LEVEL,type * 100000 + level,bitrate_type * 100000 + bitrate_level);
            onTuneResultHandler.sendMessage(msg);
        }

        /**
         * While an emergency display is active and the flag drops to 0, restarts the stop timer
         * from the configured minutes and ends emergency mode, so later flags are ignored.
         */
        @Override
        public void onEmergencyFlag(int flag) throws RemoteException {
            if (mTvService == null) {
                return;
            }

            if (emergency_mode == 1) {
                try {
                    Log.d("TvLiveActivity","emergency_flag = " + flag);
                    if(flag == 0) {
                        onTuneResultHandler.removeMessages(MSG_EMEGENCY_STOP);
                        int emergency_time = 0;

                        emergency_time = mTvService.getEmergencyTime();
                        Log.d("TvLiveActivity","emergency_time = " + emergency_time);
                        if(emergency_time != 0) {
                            // emergency_time is in minutes
                            Message msg = onTuneResultHandler.obtainMessage(MSG_EMEGENCY_STOP);
                            onTuneResultHandler.sendMessageDelayed(msg,emergency_time * 60 * 1000);
                        }
                        emergency_mode = 0;
                    }
                } catch (RemoteException e) {}
            }
        }

        @Override
        public void onStartScan(int type) throws RemoteException {
            Log.d("TvLiveActivity","onStartScan");
            Log.d("TvLiveActivity","type = " + type);

                // Only forwarded; the handler just logs it.
                Message msg = onTuneResultHandler.obtainMessage(MSG_START_SCAN,type,0);
                onTuneResultHandler.sendMessage(msg);

        }

        @Override
        public void onFullSegChange(int oneseg) throws RemoteException {
            Log.d("TvLiveActivity","onFullSegChange");
            Log.d("TvLiveActivity","oneseg = " + oneseg);

            Message msg = onTuneResultHandler.obtainMessage(MSG_FULL_SEG_CHANGE,oneseg,0);
            onTuneResultHandler.sendMessage(msg);
        }

        @Override
        public void OnStationChange(int freq, int service_id, int reason) throws RemoteException {
            Log.d("TvLiveActivity","OnStationChange");
            Log.d("TvLiveActivity","freq = " + freq);
            Log.d("TvLiveActivity","service_id = " + service_id);
            Log.d("TvLiveActivity","reason     = "+ reason);

            Message msg = onTuneResultHandler.obtainMessage(MSG_STATION_CHANGE,freq,service_id);
            onTuneResultHandler.sendMessage(msg);
        }
    }

}
