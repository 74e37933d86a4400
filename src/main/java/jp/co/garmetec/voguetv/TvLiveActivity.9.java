package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.io.IOException;
import java.util.Locale;

/**
 * Full-screen live TV view. It hands its surface to ITvService, maps remote and keyboard keys to
 * tuning, menus and volume, and shows its dialogs through one shared field.
 */
public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
    private ITvService mTvService = null;
    //current channel information
    private TvChannelInfo currentChannel = null;
    private boolean showTunerChannelInfo = false;
    private boolean showTunerChannelInfoTemp = false;


    private SurfaceHolder mSurfaceHolder = null;

    private GridLayout channelInfoLayout = null;
    private GridLayout channelInfoLayout2 = null;


    private Dialog dialog = null;
    private int emergency_mode = 0;
    private int StopType = 0;
    private int debug_mode = 0;

    private boolean PIPMode = false;

    private boolean hdmi_status = true;

    private int debug_count = 0;
    Context newBase2 = null;

    private void ChangeRemokon(int number) {
        Log.d("TvLiveActivity", "ChangeRemokon");


        if (mTvService == null)
        {
            return;
        }
        try
        {
            // The number is the remote button: 1 to 9 for the digit keys, 10 for key 0, and 11 and
            // 12 for F11 and F12. Null means no channel is stored for that button.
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
                    // A press that maps to the channel already playing only refreshes the channel
                    // overlay. The match is tested against both the service id and the sub-channel
                    // number, so audio and caption are not reset.
                    if(currentChannel.getServiceId() == ch.getServiceId() || currentChannel.getSubChannelNo() == ch.getServiceId())
                    {
                        Log.d("TvLiveActivity", "Same Channel");
                        updateTunerChannelInfo(currentChannel);
                        return;
                    }


                }
                // Audio and caption choices are reset and any error message is cleared before
                // tuning, so the new channel starts from the defaults.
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
     * Each screen change goes through StopMedia with its own code: 7 for the guide, 8 for
     * settings, 9 for scan and 11 for area selection.
     */
    private void showEpg() {
        StopMedia(7);
    }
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
            // The event is looked up on the main service first. The one-seg service is tried only
            // when that returns null.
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
        }
        dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing FLAG_DIM_BEHIND keeps the video behind the dialog undimmed.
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

        // Type 1 channel numbers are held times ten. For example, 211 / 10 = 21 is shown as "021".
        // Other types are padded as they are, so 5 becomes "005".
        if (currentChannel.getType() == 1) {
            eventinfo.setText(String.format("%03d", currentChannel.getChannelNo() / 10));
        }else{
            eventinfo.setText(String.format("%03d", currentChannel.getChannelNo()));
        }
        eventinfo2.setText(currentChannel.getChannelName());
        eventinfo4.setText(DateFormatUtil.formatTime(info.getStartTime()));
        eventinfo5.setText(DateFormatUtil.formatTime(info.getEndTime()));
        eventinfo6.setText(info.getTitle());
        String description = info.getDescription();
        String extended = info.getExtended();
        // Extended text is appended after a blank line, only when non-empty. getExtended must not
        // return null here.
        if (extended.isEmpty() == false)
        {
            description += "\n\n";
            description += extended;
        }
        eventinfo7.setText(description);

        // The shared dialog field is cleared on dismiss. Each dialog sets the same listener, so
        // the field refers to a dialog only while one is open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0) {
                dialog = null;
            }
        });

        dialog.show();
    }

    /**
     * Unlike ShowSelectArea, this opens area selection directly without calling StopMedia.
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
    private void SwitchPIP() {
        Log.d("TvLiveActivity", "SwitchPIP");
        PIPMode = true;

        // Pending message 110 is removed and the overlays are hidden before entering
        // picture-in-picture, so the small window shows only video.
        onTuneResultHandler.removeMessages(110);
        channelInfoLayout.setVisibility(View.INVISIBLE);
        channelInfoLayout2.setVisibility(View.INVISIBLE);
        showTunerChannelInfo = false;
        showTunerChannelInfoTemp = false;
        hideErrorMessage();

        enterPictureInPictureMode();
    }
    @Override
    public void onPictureInPictureModeChanged (boolean isInPictureInPictureMode, Configuration newConfig)
    {
        Log.d("TvLiveActivity", "onPictureInPictureModeChanged");
        Log.d("TvLiveActivity", "isInPictureInPictureMode = " + isInPictureInPictureMode);
        // PIPMode follows the real window state, so it returns to false when the user leaves
        // picture-in-picture.
        PIPMode = isInPictureInPictureMode;
    }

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

        // The stored setting is read after the dialog is built. On RemoteException the method
        // returns and the dialog is never shown.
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
        // Only values 0 to 2 are mapped. Any other value leaves the label unset and no button
        // focused.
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
                    // The dialog is dismissed even when the write fails, and the failure is only
                    // logged.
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
        // Only values 0 and 1 are mapped. Any other value leaves the label unset and no button
        // focused.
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

    private void ShowSetting()
    {
        Log.d("TvLiveActivity", "ShowSetting");
        StopMedia(8);
    }
    private void ShowSelectArea()
    {
        Log.d("TvLiveActivity", "ShowScan");
        StopMedia(11);
    }
    private void ShowScan()
    {
        Log.d("TvLiveActivity", "ShowScan");
        StopMedia(9);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.d("TvLiveActivity", "onKeyDown");
        Log.d("TvLiveActivity", "keyCode = " + keyCode);
        // pressing DEL more than 10 times in a row enables debug mode
        if(keyCode == KeyEvent.KEYCODE_DEL)
        {
            // Pre-increment: the 11th DEL press in a row sets debug_mode. Any other key resets the
            // count. DEL is always consumed, even while StopType is set.
            if(++debug_count > 10)
            {
                debug_mode = 1;
            }
            return true;
        }
        // These resets run before the StopType check, so any key clears the DEL count and
        // emergency_mode and drops pending message 300, even while stopped.
        debug_count = 0;

        emergency_mode = 0;
        onTuneResultHandler.removeMessages(300);

        // While StopType is nonzero, every key except DEL is swallowed here.
        if(StopType != 0)
        {
            return true;
        }


        switch(keyCode){
            // Back is consumed so it cannot close the live view. Escape is the key that finishes
            // the activity.
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_P:
                SwitchPIP();
                return true;
            case KeyEvent.KEYCODE_TAB:
                // hdmi_status starts true and is only flipped here. It is never read back from the
                // sysfs node, so it can drift from the real output state.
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
                try {
                    // Volume is changed by injecting Android key 25 (volume down) through su. This
                    // needs a rooted device. A failed exec is only logged.
                    Runtime.getRuntime().exec(new String[] {"su", "-c", "input keyevent 25"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_SEMICOLON:
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                try {
                    // Key 24 is Android's volume up, injected the same way.
                    Runtime.getRuntime().exec(new String[] {"su", "-c", "input keyevent 24"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
                finish();
                return true;
            case KeyEvent.KEYCODE_F8:
                // The programme guide is offered only for type 1 channels.
                if(currentChannel==null || currentChannel.getType() != 1)
                {
                    return true;
                }
                showEpg();
                return true;
            case KeyEvent.KEYCODE_INFO:
                try
                {
                    // Production mode 0 goes to the scan screen. Any other value goes to area
                    // selection.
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
            // Page up and numpad multiply step the service by +1, page down by -1.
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
                // Event info is offered only for type 1 channels, matching the guide key.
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
                // The surface is handed to the service on every size or format change, but only
                // while the service is bound. This relies on surfaceCreated having stored the
                // holder first.
                mTvService.setSurfaceView(mSurfaceHolder.getSurface());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("TvLiveActivity", "surfaceCreated");
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("TvLiveActivity", "surfaceDestroyed");
        // The guard keeps a second destroy from detaching the surface again.
        if(mSurfaceHolder == null)
        {
            return;
        }
        if (mTvService != null)
        {
            try {
                // The service is detached from the surface before the holder is cleared. A failure
                // here is ignored because the surface is going away anyway.
                mTvService.setSurfaceView(null);
            } catch (RemoteException e) {
            }
        }
        mSurfaceHolder = null;
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // DISP_LANG 0 selects Japanese and any other value selects English. This must run in
        // attachBaseContext so resources load in that locale before onCreate.
        Locale locale = Locale.JAPAN;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        int LANG = prefs.getInt("DISP_LANG", 0);
        // newBase2 keeps the unwrapped context, without the locale override.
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
     * Opens a fixed web page in an external viewer. If no app can handle it, the error is only
     * logged.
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

}
