/*
 * Lets the user pick a broadcast area, stores it in TvService as a scan type, then either returns
 * to a setup wizard or opens TvScanActivity. Once the service is connected, the button for the
 * stored type takes focus. The EU1 button flips to a page of sub-buttons whose view ids are set to
 * their scan types, so one listener passes the id straight to selectType. Back returns from that
 * page to the area page, or finishes from the area page, and turning the screen off finishes.
 */
package jp.co.garmetec.voguetv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

public class TvSelectAreaActivity extends Activity {

    private static final String TAG = "SelectAreaActivity";
    private ITvService mTvService = null;

    private Context context = this;
    /**
     * Set to 2 when the EU1 page opens so Back can refocus the EU1 button.
     */
    private int i_cursor = 0;
    /**
     * Which page the flipper shows: AREA or COUNTRY.
     */
    private int i_area_to_country = 0;
    private final static int AREA = 0;
    private final static int COUNTRY = 1;
    private TextView textPageNo = null;

    private Button selectAreaJp = null;
    private Button selectAreaSa = null;
    private Button selectAreaEu1 = null;
    private Button selectAreaEu2 = null;
    private Button selectAreaEn = null;
    private Button selectAreaCn = null;
    private Button selectAreaAll = null;
    private ViewFlipper viewflipper = null;
    private Animation in_from_left = null;
    private Animation in_from_right = null;
    private Animation out_to_left = null;
    private Animation out_to_right = null;
    private LinearLayout childAreaView = null;
    private int wizardMode = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");

            mTvService = ITvService.Stub.asInterface(service);
            try {
                int no = mTvService.getScanType();
                // focus the button matching the current scan type
                switch (no) {
                    case 0:
                        selectAreaAll.requestFocus();
                        break;
                    // A type of -1 focuses the Japan button, the same as type 1.
                    case -1:
                    case 1:
                        selectAreaJp.requestFocus();
                        break;
                    case 4:
                        selectAreaSa.requestFocus();
                        break;
                    case 5:
                        selectAreaEn.requestFocus();
                        break;
                    case 6:
                        selectAreaCn.requestFocus();
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 10:
                    case 11:
                        selectAreaEu1.requestFocus();
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");

            mTvService = null;
        }
    };

    private final BroadcastReceiver mPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG,"--- ACTION_SCREEN_OFF ---");
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        wizardMode = intent.getIntExtra("WIZARD_MODE", 0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mPowerReceiver, intentFilter);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.select_area);

        textPageNo = (TextView)findViewById(R.id.pageNo);
        textPageNo.setVisibility(View.GONE);

        viewflipper = (ViewFlipper)findViewById(R.id.viewflipper);
        in_from_left = AnimationUtils.loadAnimation(this,R.anim.in_from_left);
        in_from_right = AnimationUtils.loadAnimation(this,R.anim.in_from_right);
        out_to_left = AnimationUtils.loadAnimation(this,R.anim.out_to_left);
        out_to_right = AnimationUtils.loadAnimation(this,R.anim.out_to_right);
        childAreaView = (LinearLayout)findViewById(R.id.childAreaView);

        getResources();

        // scan types for the EU1 sub buttons, used as their view ids
        int ids01[] =  { 16
                , 17
                , 18
                , 10 };
        // Inflated with no parent; it is added to childAreaView only when EU1 is pressed.
        LinearLayout ll_eu1 = (LinearLayout) getLayoutInflater().inflate(R.layout.select_area_eu1, null);
        // Child i of the layout gets ids01[i] as its id, so the fourth child, a button, selects
        // type 10.
        setBtnEventId(ll_eu1, ids01, "EU1 : ");

        selectAreaJp = (Button)findViewById(R.id.selectAreaJp);
        selectAreaJp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(1);
            }
        });

        selectAreaSa = (Button)findViewById(R.id.selectAreaSa);
        selectAreaSa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(4);
            }
        });

        selectAreaEu1 = (Button)findViewById(R.id.selectAreaEu1);
        selectAreaEu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: pressing EU1 sets i_cursor 2 and COUNTRY, so a later Back refocuses
                // EU1.
                i_cursor = 2;
                i_area_to_country = COUNTRY;
                // Clearing first keeps ll_eu1 from being added while it still has a parent, which
                // Android rejects with an exception.
                childAreaView.removeAllViews();
                childAreaView.addView(ll_eu1);
                viewflipper.setInAnimation(in_from_right);
                viewflipper.setOutAnimation(out_to_left);
                viewflipper.showPrevious();
                View child00 = ll_eu1.getChildAt(0);
                child00.requestFocus();
            }
        });

        selectAreaEn = (Button)findViewById(R.id.selectAreaEn);
        selectAreaEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(5);
            }
        });

        selectAreaCn = (Button)findViewById(R.id.selectAreaCn);
        selectAreaCn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(6);
            }
        });
        selectAreaAll = (Button)findViewById(R.id.selectAreaAll);
        selectAreaAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(0);
            }
        });
        // Binding comes after the buttons are found, so onServiceConnected can focus them.
        Intent it = new Intent(TvSelectAreaActivity.this, TvService.class);
        startService(it);
        bindService(it, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        if (mTvService != null) {
            mTvService = null;
        }
        // The receiver registered in onCreate is released along with the binding.
        unbindService(serviceConnection);
        unregisterReceiver(mPowerReceiver);

        super.onDestroy();
    }

    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    /**
     * Indexes array_res by child position, so it must have at least as many entries as the layout
     * has children, buttons or not; children that aren't buttons keep their ids and get no
     * listener.
     */
    private void setBtnEventId(LinearLayout ll, int[] array_res, String area_str){
        int ll_childCount = ll.getChildCount();
        for(int i=0; i<ll_childCount; i++) {
            View vw = ll.getChildAt(i);
            if(vw instanceof Button) {
                vw.setId(array_res[i]);
                ((Button)vw).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int no = v.getId();
                        selectType(no);
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the sub page, Back slides back to the area page and refocuses EU1 when it was
            // opened from there.
            if(i_area_to_country == COUNTRY){
                i_area_to_country = AREA;
                viewflipper.setInAnimation(in_from_left);
                viewflipper.setOutAnimation(out_to_right);
                viewflipper.showPrevious();
                if(i_cursor == 2) {
                    selectAreaEu1.requestFocus();
                }
            }else{
                // On the area page Back closes the activity.
                finish();
                return false;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A failing setScanType is only logged; the flow continues to the wizard result or the scan
     * screen. Before the service is connected a choice does nothing.
     */
    private void selectType(int no) {
        if (mTvService == null)
            return;
        try {
            mTvService.setScanType(no);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // In wizard mode the choice is returned to the caller with RESULT_OK instead of starting a
        // scan.
        if (wizardMode == 1) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }

        // The scan screen replaces this one, so returning from it does not come back here.
        try {
            Intent intent = new Intent(TvSelectAreaActivity.this, TvScanActivity.class);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    Context newBase2 = null;

    /**
     * The locale is chosen before onCreate inflates any layout: DISP_LANG 0, also the default when
     * unset, gives Japanese and any other value gives English.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        int lang = prefs.getInt("DISP_LANG", 0);
        this.newBase2 = newBase;
        super.attachBaseContext(MyContextWrapper.wrap(newBase, lang == 0 ? Locale.JAPAN : Locale.ENGLISH));
    }
}
