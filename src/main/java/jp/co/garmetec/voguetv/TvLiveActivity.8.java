package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Live TV screen. The field dialog holds at most the one open list or input dialog. currentType,
 * currentServiceId and currentChannel identify the tuned channel for the same-channel checks.
 */
public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    
    // service
    private ITvService mTvService = null;   // インタフェース

    // channel
    private int currentType      = 1;
    private int currentServiceId = 0;

    private TvChannelInfo currentChannel = null;

    private ImageView oneSegIcon = null;

    // fullseg / oneseg
    private boolean oneSegMode = false;

    // dialog
    private Dialog dialog = null;

    // signal level
    private double currentLevel = 0;

    private int showChannelType = 0;

    private TvChannelInfo[] checkChannel = null;

    // チャンネルリスト
    private void showChannelList2() {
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
                    // Each channel takes the first event whose service id equals its own; the
                    // break stops at that match. A channel with no matching event keeps whatever
                    // event info it already held. If either list is null, no event info is
                    // attached at all.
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

        // If getChannelList failed or returned null, the list gets no adapter and the dialog still
        // opens empty.
        if (channelInfo != null) {

            int length = 0;
            int index = 0;
            int cnt   = 0;
            // This first pass only counts entries so that channel2 can be sized. It must skip
            // exactly as the second pass does, or channel2 ends up with trailing nulls or
            // overflows. A main channel (sub-channel number 0) with an event jumps over the next
            // getShareCount() entries. For example, with a share count of 2 at index 3, indexes 4
            // and 5 are skipped and the loop continues at 6.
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
            // The second pass fills channel2 using the same skip rule as the counting loop. The !=
            // 0 test below adds nothing, since adding a share count of 0 moves nothing. Any change
            // to either loop's condition has to be made in both.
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

                // A channel counts as the same when its type and service id match the current
                // ones; frequency is not compared here. The same channel only refreshes the tuner
                // info and leaves the list open. Any other channel is tuned first and then the
                // dialog is closed.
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
                // The field is cleared only when the dialog is dismissed, so while a dialog is
                // open the field refers to it.
                TvLiveActivity.this.dialog = null;
            }
        });

        // show dialog
        dialog.show();
    }

    // チャンネルリスト
    private void showChannelList() {

        Log.d("TvLiveActivity", "showChannelList");

        // Without a bound service there is no list to show, so no dialog is created.
        if (mTvService == null) {
            return;
        }

        TvChannelInfo current = currentChannel;

        // The paged list is only used for an existing channel of type 1. Without a current
        // channel, or for other types, the single-page list is shown instead.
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
            // The item and key listeners below capture this array, so page switches reuse this one
            // fetch. They never call the service for a new list. If any service call in this block
            // throws, the dialog is built but never shown.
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

            // Every entry is counted here regardless of its sub-channel number, so length equals
            // channelInfo.length.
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
                                // A failed write is only logged; the view still switches, so the
                                // stored page can differ from what is shown until the next
                                // successful switch.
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
     * Appends the digit for a main-row or numpad digit key. DEL removes the last character and
     * leaves an empty string empty. Any other key returns the value unchanged. For example, "12"
     * with the 3 key gives "123", and "1" with DEL gives "".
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
     * Opens the channel-number entry dialog. Up to three digits are collected and then tuned
     * through ChanelChannelNo.
     */
    private void showChannelInput() {
        Log.d("TvLiveActivity", "showChannelInput");

        if (mTvService == null) {
            return;
        }

        // The channel list is checked only for type 1. When the service returns null, error 1 is
        // shown and no dialog opens. A RemoteException is ignored and the input dialog still
        // opens.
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

                // Only key-down events are handled. Returning false for key-up lets the dialog's
                // default handling see the release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    TextView channelNo  = (TextView)TvLiveActivity.this.dialog.findViewById(R.id.channelNo);
                    TextView channelNo2 = (TextView)TvLiveActivity.this.dialog.findViewById(R.id.channelNo2);

                    String value  = channelNo.getText().toString();
                    String value2 = channelNo2.getText().toString();

                    // The center key commits whatever has been typed, with fewer than three digits
                    // allowed. An empty entry just closes the dialog. Kind 1 and frequency 0 are
                    // always passed from here.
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
                        // After a three-digit entry the dialog has already closed, so a deletion
                        // here leaves at most two digits.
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
            // The current channel is looked up again by kind 0, using its own frequency and
            // service id. A null result leaves the channel, the mode and the icon unchanged.
            TvChannelInfo channelInfo = mTvService.getChannelInfo(0, currentChannel.getFrequency(), currentChannel.getServiceId());
            if (channelInfo != null) {
                currentChannel = channelInfo;
                // The signal level is reset so that no value from before the switch is kept.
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
            // The current channel is looked up again by kind 0, using its own frequency and
            // service id. When nothing is found, nothing changes.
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
                oneSegMode = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // チャンネル変更
    private void ChanelChannelNo(int kind, int freq, int channelNo, boolean user_channel_select) {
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
            // An unknown channel number leaves the current channel untouched and only shows error
            // 1.
            if (channelInfo == null) {
                Log.d("TvLiveActivity", "No Channel");
                showErrorMessage(1, 2000);
            }
            else {
                // Channels not picked by the user have their affiliation id set to -999 before
                // tuning.
                if (user_channel_select == false) {
                    channelInfo.setAffilicationId(-999);
                }

                // With no current channel there is nothing to compare against, so the new channel
                // is always tuned. On every real change, audio and caption are reset and any error
                // message is hidden before setChannel.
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
                    // Here "same" means equal frequency and service id. Type is not compared,
                    // unlike the list click handlers. A repeat selection refreshes the tuner info
                    // instead of retuning.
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
}
