package jp.co.garmetec.voguetv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.garmetec.vilib.VIapi;
import java.io.File;
import java.util.ArrayList;

/**
 * Activity that hosts the LAN, reset, update and debug dialogs. LAN settings go through vi and the
 * debug output setting through mTvService.
 */
public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback
{
    private VIapi vi;

    private ITvService mTvService = null;
    /**
     * Holds only the debug dialog while it is open and is set back to null when that dialog is
     * dismissed. The LAN and reset dialogs use locals of the same name that hide this field.
     */
    private Dialog dialog = null;
    /**
     * The LAN dialog's OK handler reads the spinner from this field, not from a local. Opening
     * another LAN dialog rebinds it to the newest spinner.
     */
    private Spinner selectIP = null;

    /**
     * The choice depends only on whether storage write permission is granted at call time.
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
     * Returns true when the field holds a number no greater than max; the bound is inclusive. With
     * max 255, "255" passes and "256" fails. An empty field passes only when empty is true. On
     * failure the field takes focus so the user lands on the bad entry.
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

    private void showLan() {
        Log.v("TvLiveActivity", "showLan");

        final Dialog dialog = new Dialog(TvLiveActivity.this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = dialog.getWindow();
        // The mask argument is FLAG_DIM_BEHIND and the value is 0, so this clears dimming behind
        // the dialog.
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

        ArrayAdapter<CharSequence> tHour = ArrayAdapter.createFromResource(this, R.array.ip_list, R.layout.spin_item);
        selectIP.setAdapter(tHour);
        // Spinner position 0 is DHCP and every field is disabled. Any other position is static IP
        // and every field is enabled.
        OnItemSelectedListener dialogListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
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

        // The fields are also toggled here directly, because the spinner delivers onItemSelected
        // after layout and not during setSelection.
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

            // The list is read by index: 0 IP, 1 prefix length, 2 gateway, 3 DNS1, 4 DNS2. This is
            // the same order the OK handler builds for setLANstaticip.
            ArrayList<String> static_val = vi.getLANstaticip();
            Log.d("TvLiveActivity", "getLANstaticip = " + static_val);
            if (static_val != null)
            {
                Log.d("TvLiveActivity", "IP = " + static_val.get(0));
                Log.d("TvLiveActivity", "tmp3 = " + static_val.get(0));
                // split takes a regex, so the dot must be escaped; a bare "." would match every
                // character. Octet fields are filled only when there are exactly four parts,
                // otherwise they keep their layout text.
                String[] tmp2 = static_val.get(0).split("\\.");
                Log.d("TvLiveActivity", "tmp2.len = " + tmp2.length);
                if (tmp2.length == 4)
                {
                    Log.d("TvLiveActivity", "tmp2 = " + tmp2[0]);
                    Log.d("TvLiveActivity", "tmp2 = " + tmp2[1]);
                    Log.d("TvLiveActivity", "tmp2 = " + tmp2[2]);
                    Log.d("TvLiveActivity", "tmp2 = " + tmp2[3]);
                    ipAddr1.setText(tmp2[0]);
                    ipAddr2.setText(tmp2[1]);
                    ipAddr3.setText(tmp2[2]);
                    ipAddr4.setText(tmp2[3]);
                }
                ipPrefix.setText(static_val.get(1).toString());
                tmp2 =  static_val.get(2).split("\\.");
                if (tmp2.length == 4)
                {
                    gwAddr1.setText(tmp2[0]);
                    gwAddr2.setText(tmp2[1]);
                    gwAddr3.setText(tmp2[2]);
                    gwAddr4.setText(tmp2[3]);
                }
                tmp2 =  static_val.get(3).split("\\.");
                if (tmp2.length == 4)
                {
                    dns1Addr1.setText(tmp2[0]);
                    dns1Addr2.setText(tmp2[1]);
                    dns1Addr3.setText(tmp2[2]);
                    dns1Addr4.setText(tmp2[3]);
                }
                tmp2 =  static_val.get(4).split("\\.");
                if (tmp2.length == 4)
                {
                    dns2Addr1.setText(tmp2[0]);
                    dns2Addr2.setText(tmp2[1]);
                    dns2Addr3.setText(tmp2[2]);
                    dns2Addr4.setText(tmp2[3]);
                }
            }
        }


        View.OnClickListener dialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Static mode checks the fields in screen order and stops at the first failure,
                // which leaves the dialog open with that field focused. IP octets and prefix (0 to
                // 32) are required. Gateway and DNS octets may be empty.
                if (selectIP.getSelectedItemPosition() == 0)
                {
                    vi.setLANdynamicip();
                }
                else
                {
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

                    ArrayList<String> tmp = new ArrayList<String>();
                    tmp.add(ipAddr1.getText() + "." + ipAddr2.getText() + "." + ipAddr3.getText() + "." + ipAddr4.getText());
                    tmp.add(ipPrefix.getText().toString());
                    // If any octet is empty the whole address is sent as "". For example, gateway
                    // "192", "168", "1", "" yields "", not "192.168.1.".
                    if ((gwAddr1.length() == 0) || (gwAddr2.length() == 0) || (gwAddr3.length() == 0) || (gwAddr4.length() == 0))
                    {
                        tmp.add("");
                    }
                    else
                    {
                        tmp.add(gwAddr1.getText() + "." +  gwAddr2.getText() + "." + gwAddr3.getText() + "." + gwAddr4.getText());
                    }
                    if ((dns1Addr1.length() == 0) || (dns1Addr2.length() == 0) || (dns1Addr3.length() == 0) || (dns1Addr4.length() == 0))
                    {
                        tmp.add("");
                    }
                    else
                    {
                        tmp.add(dns1Addr1.getText() + "." +  dns1Addr2.getText() + "." + dns1Addr3.getText() + "." + dns1Addr4.getText());
                    }
                    if ((dns2Addr1.length() == 0) || (dns2Addr2.length() == 0) || (dns2Addr3.length() == 0) || (dns2Addr4.length() == 0))
                    {
                        tmp.add("");
                    }
                    else
                    {
                        tmp.add(dns2Addr1.getText() + "." +  dns2Addr2.getText() + "." + dns2Addr3.getText() + "." + dns2Addr4.getText());
                    }

                    Log.d("TvLiveActivity", "tmp[0] = " + tmp.get(0));
                    Log.d("TvLiveActivity", "tmp[1] = " + tmp.get(1));
                    Log.d("TvLiveActivity", "tmp[2] = " + tmp.get(2));
                    Log.d("TvLiveActivity", "tmp[3] = " + tmp.get(3));
                    Log.d("TvLiveActivity", "tmp[4] = " + tmp.get(4));
                    // A false result is only logged. The dialog is dismissed either way.
                    if (!vi.setLANstaticip(tmp))
                    {
                        Log.d("TvLiveActivity", "Error: setLANstaticip = false");
                    }
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.resultOk).setOnClickListener(dialogClick);

        // Refreshes the connection label every 1000 ms by posting message 1 to itself. The loop
        // ends only through removeMessages(1) in the dismiss listener below.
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
        // The first update is posted before show, so the label is set on the first pass of the
        // loop.
        onLanHandler.sendEmptyMessage(1);
        dialog.show();

    }

    /**
     * A null active network counts as disconnected.
     */
    private boolean getConnectedState(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if( info == null ) return false;
        return info.isConnected();
    }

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
                // The dialog is closed before StopMedia(13) runs.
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

        // Cancel starts with focus, so confirming at once cancels instead of resetting.
        dialog.findViewById(R.id.ResultCancel).requestFocus();

        dialog.show();
    }

    /**
     * File.delete reports failure by returning false, and that result is ignored here. Only thrown
     * exceptions reach the catch.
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
     * Checks WRITE_EXTERNAL_STORAGE, whatever the method name says.
     */
    private boolean isRecordPermissionGranted() {
        Log.d("TvLiveActivity", "isRecordPermissionGranted");
        int resCheckSelfPermission;
        resCheckSelfPermission = ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return resCheckSelfPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestRecordPermission() {
        Log.d("TvLiveActivity", "requestRecordPermission");
        String permisions[] = {WRITE_EXTERNAL_STORAGE,};
        // This code must match case 0 in onRequestPermissionsResult.
        int myRequestCode = 0;

        /* Requesting record permission. */
        ActivityCompat.requestPermissions(this, permisions, myRequestCode);
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        Log.d("TvLiveActivity", "onRequestPermissionsResult");

        // Codes this activity did not issue go to the superclass. Case 0 reads the single result
        // only when exactly one is returned, so an empty array is skipped.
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

    private void showDebug() {
        Log.v("TvLiveActivity", "showDebug");

        // Without a bound service there is nothing to query, so no dialog is shown.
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

        // If this read fails the method returns before show, and the field still refers to the
        // unshown dialog.
        int id = 0;
        try {
            id = mTvService.getOutputDebugRaw();
        } catch(RemoteException e) {
            e.printStackTrace();
            return;
        }

        // The application context keeps the preference file independent of this activity instance.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref",
                MODE_PRIVATE);
        final Button amp1Button = (Button) dialog.findViewById(R.id.amp1Btn);
        final Button amp2Button = (Button) dialog.findViewById(R.id.amp2Btn);
        TextView current_value = (TextView)dialog.findViewById(R.id.current_value);

        // 0 and 1 are the only values handled. Any other value leaves the layout's text and sets
        // no initial focus.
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
                // amp1 stores BOOT_MODE 0 and output 0, and amp2 stores BOOT_MODE 2 and output 1,
                // so the preference value and the output value differ for amp2. commit writes
                // synchronously, so the preference is saved before the service call.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("BOOT_MODE", 0);
                editor.commit();
                try {
                    // The setter is called only when the value differs. A RemoteException is
                    // logged and the dialog still closes.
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
                // The parameter hides the field, so the outer instance is named explicitly to
                // clear it.
                TvLiveActivity.this.dialog = null;
            }
        });

        dialog.show();
    }



}
