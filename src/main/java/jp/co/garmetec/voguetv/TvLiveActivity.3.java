package jp.co.garmetec.voguetv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmetec.vilib.VIapi;

/**
 * Full-screen live TV screen that draws video on a SurfaceView and registers itself for the
 * surface's create, change and destroy callbacks. It also hosts a hidden debug panel that tunes
 * numbered values held by TvService.
 */
public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private VIapi vi;
    /**
     * Stays null until serviceConnection receives the binder. Every debug button below calls
     * through it.
     */
    private ITvService mTvService = null;
    private RelativeLayout topLayout = null;
    private SurfaceView surfaceView = null;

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

    private LinearLayout errorLayout = null;
    private TextView errorText = null;

    /**
     * -1 means no HDMI status has been applied yet. onCreate overwrites it with the status it
     * acted on.
     */
    private int last_hdmi_connect = -1;

    private boolean start_pip = false;
    private boolean stop_pip = false;
    private int start_type = -1;
    private int start_serviceId = -1;

    /**
     * Order matters here. The views are looked up before any handler uses them. Intent extras are
     * read before the service is started. The HDMI mode is applied last, once VIapi exists.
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
        // Registering the callback before the surface is created lets this activity receive the
        // first surfaceCreated call.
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

        // Runs after the channel info views are looked up and before the debug views.
        initCaption();

        debugPanel = findViewById(R.id.debugPanel);
        // INVISIBLE keeps the panel's space in the layout while hiding it, unlike GONE.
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
        // GONE removes the icon from the layout. The flag is reset in the same step so the icon
        // and oneSegMode start out matching.
        oneSegIcon.setVisibility(View.GONE);
        oneSegMode = false;

        // Each plus/minus pair reads the current value from the service by index, steps it by one
        // within a fixed range, writes it back and shows it. Reading first means the label follows
        // the service's copy, not a local counter. The write and the label update happen even at a
        // bound, so pressing at the limit just resyncs the label. For index 5 the range is 0 to
        // 40: at 40, plus writes 40 again.
        final Button fullToOneCnPlus = findViewById(R.id.fullToOneCnPlus);
        fullToOneCnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(5);
                    // The bound only stops the step past the limit. It does not pull in a value
                    // that is already outside. If the service returns 45, plus leaves 45 and minus
                    // gives 44.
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
                    // Indices 6, 8, 10, 12 and 113 all step between 0 and 180.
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

        // Index 7 uses the same 0 to 40 range as index 5.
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
                    // Indices 110 and 111 are signed and step between -40 and 40. Only their minus
                    // buttons use a negative floor.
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

        // Index 112 steps between 0 and 40.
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
                    // Index 114 has a floor of 1, not 0, so minus stops at 1. Its range is 1 to
                    // 10.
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

        // Saving is a separate call. None of the plus/minus handlers invoke saveDebug.
        final Button debugSave = findViewById(R.id.debugSave);
        debugSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    mTvService.saveDebug();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        final Button changeOffOnPlus = findViewById(R.id.changeOffOnPlus);
        changeOffOnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    int val = mTvService.getDebugValue(9);
                    // Indices 9 and 11 range from -100 to 0, so plus stops at 0. A value of -3
                    // steps to -2 with plus and to -4 with minus.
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
        // Hidden at start with INVISIBLE, like the debug panel.
        errorLayout.setVisibility(View.INVISIBLE);

        errorText = findViewById(R.id.errorText);

        Intent intent = getIntent();
        // Absent extras fall back to false or -1. A serviceId of -1 therefore means the caller
        // named no service.
        start_pip = intent.getBooleanExtra("PIP", false);
        stop_pip = intent.getBooleanExtra("PIP_CLOSE", false);
        start_type = intent.getIntExtra("ChannelType", -1);
        start_serviceId = intent.getIntExtra("ServiceId", -1);

        Log.d("TvLiveActivity", "start_pip = " + start_pip);
        Log.d("TvLiveActivity", "stop_pip = " + stop_pip);
        Log.d("TvLiveActivity", "type = " + start_type);
        Log.d("TvLiveActivity", "serviceId = " + start_serviceId);

        // Channel info starts hidden, before the service connects.
        hideChannelInfo();

        Intent tvIntent = new Intent(this, TvService.class);
        // Starting the service as well as binding it keeps TvService running independently of this
        // binding, as is usual for Android services.
        startService(tvIntent);
        // The bind completes asynchronously, so mTvService is not set when onCreate returns.
        bindService(tvIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        vi = new VIapi(this);

        int hdmi_connect;
        // A status of 0 selects iep_mode 0. Any other value, including negative ones, selects
        // iep_mode 1.
        hdmi_connect = vi.getHDMIPortStatus();

        Log.d("TvLiveActivity", "change : hdmi_connect = " + hdmi_connect);

        if(hdmi_connect == 0) {
            // Runs setprop through su, so the property is set with the privileges su grants.
            do_exec("su -c setprop iep_mode 0");
        } else {
            do_exec("su -c setprop iep_mode 1");
        }

        // Keeps the status that chose the iep_mode above.
        last_hdmi_connect = hdmi_connect;
    }

}
