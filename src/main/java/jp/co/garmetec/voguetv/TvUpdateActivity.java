/*
 * Shows an update screen that looks for an installable package on mounted storage and, on request,
 * installs it with a shell command on a background thread. The int field status drives everything:
 * 0 means no usable package, 1 means one was found and the button installs it, and 2 means an
 * install has begun, which disables the button, the back key, screen-off finishing and media
 * rescans. onResume resets the screen and searches at once, and media mount broadcasts repeat the
 * search while the activity is resumed. FindFirmware sets packageFile and status, and StartUpdate
 * reads them when the button is pressed in state 1.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmetec.vilib.VIapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class TvUpdateActivity extends Activity {

    private final String TAG = "TvUpdateActivity";

    private VIapi vi;

    private TextView descText = null;
    private TextView nowFwVersionText = null;
    private TextView nowVersionText = null;
    private TextView newVersionText = null;
    private TextView informationText = null;
    private ScrollView informationScroll = null;
    private Button updateButton = null;

    /**
     * Holds 0, 1 or 2 as set by onResume, FindFirmware and StartUpdate, and is read on the UI
     * thread by the click listener, the key handler and both receivers.
     */
    private int status = 0;
    /**
     * Holds the file found by the last search, or null; StartUpdate copies it before handing it to
     * the install thread.
     */
    private File packageFile = null;

    //電源ボタン（画面OFF）が押下された際に呼び出されるBroadcastReceiver
    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "--- ACTION_SCREEN_OFF ---");
                // Once an install has started, the activity stays open when the screen turns off.
                if (status == 2) {
                    // 更新中 ...
                    return;
                }

                // Any other screen-off closes the screen, and onDestroy then unregisters this
                // receiver.
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        //電源ボタン（画面OFF）が押下された際に呼び出されるBroadcastReceiver設定
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered once here and removed in onDestroy, so screen-off is handled even while the
        // activity is paused.
        registerReceiver(mPowerReceiver, filter);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.update);

        descText = (TextView)findViewById(R.id.desc_message);
        nowFwVersionText = (TextView)findViewById(R.id.now_fw_version_no);
        nowVersionText = (TextView)findViewById(R.id.now_version_no);
        newVersionText = (TextView)findViewById(R.id.new_version_no);
        informationText = (TextView)findViewById(R.id.update_information);
        informationScroll = (ScrollView)findViewById(R.id.informationScroll);
        updateButton = (Button)findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 0 a press retries the search, and in state 1 it starts the install; in
                // state 2 the button is disabled, so nothing runs.
                if (status == 0) {
                    FindFirmware();
                }
                else if (status == 1) {
                    StartUpdate();
                }
            }
        });

        vi = new VIapi(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        unregisterReceiver(mPowerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();

        informationText.setText("");

        // Element 1 of the returned list is shown as the current firmware version, so the list
        // needs at least two entries or get throws.
        ArrayList<String> versions = vi.getFirmwareVersion();
        nowFwVersionText.setText(versions.get(1));
        nowVersionText.setText("Ver 0.1.49 (2025/05/24)");

        descText.setText(R.string.update_info);
        newVersionText.setText("");
        // Every resume starts from state 0 with the button disabled, and the search below enables
        // it only when it finds a package.
        packageFile = null;
        status = 0;
        updateButton.setEnabled(false);
        updateButton.requestFocus();
        FindFirmware();

        // Uses four filters for the same receiver, each given the file data scheme so that media
        // intents, which carry a path URI, match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_MEDIA_REMOVED);
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Holds the context as passed in, before the locale wrapper is applied.
     */
    Context baseContext = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // A DISP_LANG value of 0, which is also the default when it is unset, selects Japanese;
        // any other value selects English.
        int language = PreferenceManager.getDefaultSharedPreferences(newBase).getInt("DISP_LANG", 0);

        baseContext = newBase;
        super.attachBaseContext(MyContextWrapper.wrap(newBase, language == 0 ? Locale.JAPAN : Locale.ENGLISH));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One call removes all four registrations made in onResume, because unregisterReceiver
        // drops every filter registered for that receiver.
        unregisterReceiver(mReceiver);
    }

    // キーイベント
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG,"onKeyDown");
        // During an install the back key is consumed, so the activity cannot be left this way;
        // other keys are handled as usual.
        if (status == 2) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // バックキー無効
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Searches the media again whenever its mount state changes, except while updating
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"onReceive");
            // Any of the four media actions triggers the same full search, so an unplug clears the
            // package and disables the button.
            if (status == 2) {
                return;
            }
            FindFirmware();
        }
    };

    // Looks for an update package on the mounted media and shows its version
    private void FindFirmware() {
        Log.d(TAG,"FindFirmware");

        // Cleared first so that a search finding nothing leaves no stale file for StartUpdate.
        packageFile = null;
        File usb = new File("/mnt/media_rw");
        // listFiles gives null if the directory is missing or unreadable, and its order is not
        // fixed, so with several drives the first one listed wins.
        File[] usb_dirs = usb.listFiles();
        if (usb_dirs != null) {
            for (int i = 0; i < usb_dirs.length; i++) {
                String search_path = usb_dirs[i].getPath();
                Log.d(TAG,"search_path = " + search_path);

                if (search_path != "." && search_path != "..") {
                    // listFiles returns null for entries that are not directories, and the check
                    // below skips them; matches requires the whole name to fit, e.g.
                    // pw2-010203-12345678.apk.
                    File[] fs = (new File(search_path)).listFiles(getFileRegexFilter("pw2-[0-9]+-[0-9]+\\.apk"));
                    if (fs != null && fs.length > 0) {
                        packageFile = fs[0];
                        break;
                    }
                }
            }
        }

        if (packageFile == null) {
            newVersionText.setText("");
            status = 0;
            updateButton.setEnabled(false);
        } else {
            // Fixed offsets expect six digits after pw2- and eight after the second dash: for
            // pw2-010203-12345678.apk, the pairs 01, 02 and 03 give version 1.2.3, while 1234, 56
            // and 78 fill the second group, and %d drops leading zeros. Shorter digit groups, such
            // as in pw2-1-2.apk, make substring or parseInt throw, which lands in the catch below
            // and returns to state 0.
            String fn = packageFile.getName();
            try {
                int major = Integer.parseInt(fn.substring(4, 6));
                int minor = Integer.parseInt(fn.substring(6, 8));
                int build = Integer.parseInt(fn.substring(8, 10));

                int year = Integer.parseInt(fn.substring(11, 15));
                int month = Integer.parseInt(fn.substring(15, 17));
                int day = Integer.parseInt(fn.substring(17, 19));

                descText.setText(R.string.update_info);
                newVersionText.setText(String.format("Ver %d.%d.%d (%d/%d/%d)", major,minor,build, year,month,day));
                // Only a fully parsed name moves the screen to state 1 and enables the button.
                status = 1;
                updateButton.setEnabled(true);
                Log.d(TAG,"updateButton : --- enabled ---");
                updateButton.requestFocus();
            } catch(Exception e) {
                e.printStackTrace();
                newVersionText.setText("");
                status = 0;
                updateButton.setEnabled(false);
            }
        }
    }

    /**
     * The regex is tested against the bare file name, and String.matches anchors it to the whole
     * name.
     */
    public static FilenameFilter getFileRegexFilter(final String regex_) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.matches(regex_);
            }
        };
    }

    /**
     * Runs cmd split on whitespace without a shell, collects its standard output line by line with
     * a newline after each line, then waits for the process to end. On IOException or
     * InterruptedException it prints the trace and returns what was read so far, possibly an empty
     * string.
     */
    public static String do_exec(String cmd) {
        String s;
        String result = "";
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            while ((s = in.readLine()) != null) {
                result += s + "\n";
            }
            in.close();
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Installs the found package in the background
    private void StartUpdate() {
        Log.d(TAG,"StartUpdate");
        String message = getText(R.string.update_message).toString();
        ShowMessage(message);
        // State 2 is set before the broadcast and the thread start, so the receivers and the key
        // handler already see the install as running.
        status = 2;
        updateButton.setEnabled(false);

        // Sent as an explicit broadcast to one named package, before the install begins.
        Intent intent = new Intent("custom.action.tvappupdate");
        intent.setPackage("com.garmetec.vogueinternal");

        sendBroadcast(intent);

        // Captured in a final local because the worker thread needs it, and a later FindFirmware
        // from onResume can reset the field to null.
        final File file = packageFile;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"run : su -c pm install -r " + file.getAbsolutePath());
                // pm install -r replaces an installed app of the same package; this thread never
                // touches the views.
                do_exec("su -c pm install -r " + file.getAbsolutePath());
            }
        })).start();
    }

    private void ShowMessage(String message) {
        // Appends the message on a new line below the existing text, or sets it alone when the box
        // is empty.
        String before = informationText.getText().toString();
        if (before.length() > 0) {
            before += "\n";
            informationText.setText(before + message);
        } else {
            informationText.setText(message);
        }
        // Posted so that the scroll runs after the new text has been laid out; scrolling to the
        // text's measured size moves the view to its end.
        informationScroll.post(new Runnable() {
            @Override
            public void run() {
                informationScroll.scrollTo(informationText.getMeasuredWidth(), informationText.getMeasuredHeight());
            }
        });
    }

}
