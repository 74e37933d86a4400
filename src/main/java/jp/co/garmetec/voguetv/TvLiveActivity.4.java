package jp.co.garmetec.voguetv;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    // TvService
    private ITvService mTvService = null;

    // Tuner
    private int currentType = 1;
    private TvChannelInfo currentChannel = null;
    private TvEventInfo currentTunerEventInfo = null;
    /**
     * This is set while the panel is pinned open by a toggle.
     */
    private boolean showTunerChannelInfo = false;
    /**
     * This is set while the panel is showing only until its 6 s timer hides it.
     */
    private boolean showTunerChannelInfoTemp = false;

    private RelativeLayout topLayout = null;

    // Surface
    private SurfaceHolder mSurfaceHolder = null;

    private GridLayout channelInfoLayout = null;
    private GridLayout channelInfoLayout2 = null;
    private ImageView channelIcon = null;
    private ImageView channelIcon2 = null;
    private TextView channelNoText = null;
    private TextView channelNoText2 = null;
    private TextView channelNameText = null;
    private TextView channelNameText2 = null;
    private TextView channelNameText3 = null;
    private LinearLayout channelNameArea = null;
    private LinearLayout channelNameArea3 = null;
    private TextView eventTitleText = null;

    private TextView audioIndexText = null;

    private TextView captionIndexText = null;

    private LinearLayout epgClockSeparator = null;
    private DigitalClock epgClock = null;

    // ワンセグ字幕
    private LinearLayout captionLayout = null;
    private TextView captionText1 = null;
    private TextView captionText2 = null;
    private int caption_pos_index = 0;

    private boolean oneSegMode = false;

    private boolean debugShow = false;  // default 非表示

    // 副音声
    private int audioNum = 1;   // 1:なし 2:2個 3:3個
    private int audioIndex = 0; // 0:主音声 1:副音声１ 2:副音声２

    private boolean activityStart = false; // Activityが開始してるか
    private boolean start_pip = false; // PIP指定された
    private boolean stop_pip = false; // PIP解除された

    private int start_type = -1;
    private int start_serviceId = -1;

    // 緊急速報
    private int emergency_mode = 0;

    /**
     * This is the fixed pool of full-seg caption views, and captionDispNum counts how many are in
     * use.
     */
    private TextView[] captionText = new TextView[12];  // 最大12個
    private int captionDispNum = 0;  // 字幕表示数

    // 字幕
    private int captionNum = 0; // 0:なし
    private int captionIndex = 0;
    private boolean PIPMode = false; // PIPモード

    @Override
    protected void onDestroy() {
        Log.d("TvLiveActivity", "onDestroy");

        // Message 600 is only posted when debugShow is set.
        if(debugShow) {
            onTuneResultHandler.removeMessages(600);
        }

        mSurfaceHolder = null;
        mTvService = null;

        // The service reference is cleared before unbinding, so code that checks mTvService stops
        // using it.
        unbindService(serviceConnection);

        activityStart = false;
        super.onDestroy();
    }

    // コマンドを実行し、標準出力を返す
    public static String do_exec(String command) {
        // This returns "" when there is no output, and partial output if reading fails.
        String result = "";
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Standard output is read until EOF. Each line is followed by the two characters '/'
            // and 'n'.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    return result;
                }
                result = result + line + "/n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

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
            // Without a bound service the emergency request is ignored, and
            // start_type/start_serviceId keep the values from the intent extras.
            if(mTvService != null) {
                try {
                    TvChannelInfo info = mTvService.GetEmergencyChannel();
                    if(info != null) {
                        // The emergency channel overrides the type and service id taken from the
                        // intent.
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
                            final Message message = onTuneResultHandler.obtainMessage(300);
                            // emergency_time is in minutes. For example, 5 gives a delay of 300000
                            // ms. The timer is only armed when the flag is 0 and the time is
                            // nonzero.
                            onTuneResultHandler.sendMessageDelayed(message, emergency_time * 60000);
                        }
                    }

                } catch (RemoteException e) {
                }
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("TvLiveActivity", "onResume");
        super.onResume();

        Log.d("TvLiveActivity", "start_pip = " + start_pip);
        Log.d("TvLiveActivity", "stop_pip  = " + stop_pip);

        // A PIP close request finishes the activity without starting media. The flag is cleared so
        // a later resume does not finish again.
        if(stop_pip) {
            finish();
            stop_pip = false;
        } else {
            if(start_pip) {
                // The PIP request is acted on 3 s after resume. The flag is cleared so only this
                // resume triggers it.
                final Message message = onTuneResultHandler.obtainMessage(200);
                onTuneResultHandler.sendMessageDelayed(message, 3000);
                start_pip = false;
            }

            activityStart = true;
            StartMedia();
        }

        if(debugShow) {
            UpdateDebugInfo();
            final Message message = onTuneResultHandler.obtainMessage(600);
            onTuneResultHandler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    protected void onStart() {
        Log.d("TvLiveActivity", "onStart");
        super.onStart();
    }


    @Override
    public void onPause() {
        Log.d("TvLiveActivity", "onPause");

        super.onPause();

        if(debugShow) {
            onTuneResultHandler.removeMessages(600);
        }

        if (isInPictureInPictureMode()) {
            Log.d("TvLiveActivity", "### PIP ###");
        }
        else {
            Log.d("TvLiveActivity", "### Not PIP ###");
        }


        hideDialog();


        // The flag is cleared before media stops, so code checking activityStart sees the activity
        // as inactive from here on.
        activityStart = false;

        StopMedia(6);
    }

    @Override
    protected void onStop() {
        Log.d("TvLiveActivity", "onStop");
        super.onStop();
    }


    private void switchTunerChannelInfo() {
        // The pending auto-hide is cancelled first, so a toggle is not undone by an earlier timed
        // hide.
        onTuneResultHandler.removeMessages(110);
        // The panel opens only when it is fully hidden. If it is showing temporarily, a toggle
        // hides it instead of making it permanent.
        if (!showTunerChannelInfo && !showTunerChannelInfoTemp) {
            int width = topLayout.getWidth();
            int height = topLayout.getHeight();
            Log.d("TvLiveActivity", "width = " + width);
            Log.d("TvLiveActivity", "height = " + height);

            // Only an exact 1920x1080 layout uses the first panel. Every other size uses the
            // second.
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


    private void hideChannelInfo() {
        onTuneResultHandler.removeMessages(110);
        channelInfoLayout.setVisibility(View.INVISIBLE);
        channelInfoLayout2.setVisibility(View.INVISIBLE);
        showTunerChannelInfo = false;
        showTunerChannelInfoTemp = false;
    }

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

        UpdateAntenaLevel(tvChannelInfo.getCurrentCn());

        int channel_no = tvChannelInfo.getChannelNo();
        String ch_disp = DateFormatUtil.formatChannelNo(currentType, channel_no);
        channelNoText.setText(ch_disp);
        channelNoText2.setText(ch_disp);

        // Type 1 shows the name area with the event title and clock. Other types show only the
        // third name area.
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
     * -1 forces the first update to set an icon.
     */
    private int last_antena = -1;
    private void UpdateAntenaLevel(double current_cn) {
        // アンテナレベル
        if(current_cn > 25) {
            // last_antena caches the shown level so the icons are reset only when the level
            // changes.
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

    private void tempShowTunerChannelInfo() {
        // This does nothing while the panel is pinned open. Otherwise it shows the panel and
        // restarts a single 6 s hide timer, removing any earlier one so only one remains pending.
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
            onTuneResultHandler.removeMessages(110);
            final Message message = onTuneResultHandler.obtainMessage(110);
            onTuneResultHandler.sendMessageDelayed(message, 6000);
        }
    }

    private void UpdateEpgDisplay(TvChannelInfo info) {
        Log.d("TvLiveActivity", "UpdateEpgDisplay");

        TvEventInfo tvEventInfo;
        // With no service or channel the method returns and the current title text is left
        // unchanged.
        if (mTvService == null)
            return;

        if(info == null)
            return;

        // Event info is fetched only when none is cached, so the title stays the same until
        // currentTunerEventInfo is cleared.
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

     private void resetAudio() {
        audioNum = 1;
        audioIndex = 0;
        updateAudioStatus();
     }

     private void updateAudioStatus() {
        // Indices outside 0..2 leave the label unchanged.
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

     private void updateAudio(int audio_num, int audio_index) {
         Log.d("TvLiveActivity", "updateAudio");
         Log.d("TvLiveActivity", "num   = " + audio_num);
         Log.d("TvLiveActivity", "index = " + audio_index);

        audioNum = audio_num;
        audioIndex = audio_index;
        updateAudioStatus();
     }

     private void selectAudio() {
        Log.d("TvLiveActivity", "selectAudio");

        if (mTvService == null)
            return;

        // 副音声の切替
        if(audioNum == 1) {
            return;
        }

        audioIndex++;
        // Unlike captions, the audio index runs from 0 to audioNum - 1. With audioNum 3 it cycles
        // 0, 1, 2, 0.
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
     * This must run before hideCaption or resetCaption, which iterate over all 12 entries of
     * captionText and would hit nulls otherwise.
     */
    private void initCaption() {
        for(int i=0; i<12; i++) {
            captionText[i] = new TextView(this);
            captionText[i].setFocusable(false);
            captionText[i].setFocusableInTouchMode(false);
            captionText[i].setBackgroundResource(R.color.caption_bg);
            captionText[i].setVisibility(View.INVISIBLE); // 非表示
            // The 12 full-seg caption views are added to topLayout and positioned later through
            // margins.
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

    private void resetCaption() {
        hideCaption(false);

        captionNum = 0;
        captionIndex = 0;
        updateCaptionStatus();
    }

    private void updateCaptionStatus() {
        // Index 0 shows no label. Other values outside 0..1 leave the text unchanged.
        switch (captionIndex) {
            case 0:
                captionIndexText.setText("");
                break;
            case 1:
                captionIndexText.setText(R.string.pre_info_jimaku1);
                break;
        }
    }

    private void updateCaption(int caption_num, int caption_index) {
        captionNum = caption_num;
        captionIndex = caption_index;

        // A caption count of 0 also clears anything currently shown.
        if(caption_num == 0) {
            hideCaption(false);
        }

        updateCaptionStatus();
    }

    private void selectCaption() {
        if (mTvService == null)
            return;

        if(captionNum == 0) {
            return;
        }

        hideCaption(false);

        captionIndex++;
        // The caption index runs from 0 to captionNum inclusive, and 0 means off. With captionNum
        // 1 it cycles 0, 1, 0.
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
            // Caption coordinates arrive on a 1920x1080 grid and are scaled to the real layout
            // size, multiplying before dividing so integer truncation happens once. On a 1280x720
            // layout, x=960 gives 640, y=540 gives 360 and font size 36 gives 24.
            int fontSize = info.getFontSize() * height / 1080;
            int color = info.getColor();
            int posX = info.getX() * width / 1920;
            int posY = info.getY() * height / 1080;
            Log.d("TvLiveActivity", "fontSize = " + fontSize);
            Log.d("TvLiveActivity", "color    = " + color);
            Log.d("TvLiveActivity", "posX     = " + posX);
            Log.d("TvLiveActivity", "posY     = " + posY);
            Log.d("TvLiveActivity", "caption  = " + caption);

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
                // Any color code outside 0..7 is drawn with the same color as 7.
                default:
                    captionText[captionDispNum].setTextColor(getResources().getColor(R.color.caption_fg7));
                    break;
            }
            captionText[captionDispNum].setText(caption);
            captionText[captionDispNum].setTextSize(fontSize);
            // Horizontal padding is a seventh of the font size, e.g. 24 / 7 = 3 with integer
            // division.
            captionText[captionDispNum].setPadding(fontSize / 7, 0, fontSize / 7, 0);
            captionText[captionDispNum].setTypeface(Typeface.MONOSPACE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // width
                    ViewGroup.LayoutParams.WRAP_CONTENT  // height
            );
            params.setMargins(posX, posY, 0, 0); // left, top, right, bottom

            captionText[captionDispNum].setLayoutParams(params);
            captionText[captionDispNum].setVisibility(View.VISIBLE);

            captionDispNum++;
        }
    }

    private void hideCaption(boolean caption_switch) {
        Log.d("TvLiveActivity", "hideCaption");

        // When caption_switch is true, message 108 and the one-seg lines are kept. Message 109 and
        // the full-seg views are always cleared.
        if(!caption_switch)
            onTuneResultHandler.removeMessages(108);
        onTuneResultHandler.removeMessages(109);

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

        // The next full-seg caption reuses view 0.
        captionDispNum = 0;
    }

}
