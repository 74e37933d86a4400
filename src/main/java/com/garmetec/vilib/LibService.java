package com.garmetec.vilib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Polls the device on a worker thread and broadcasts com.garmetec.vilib.EWS_BROADCAST.
 */
public class LibService extends Service {
    private static final String TAG = "Lib Service";
    private int interval;

    private Intent broadcastIntent;
    private Vnilib vniLib;
    private volatile boolean destroyed;

    public LibService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Lib service start !");
        vniLib = new Vnilib();
        broadcastIntent = new Intent();
        // The poll interval is in milliseconds, read from the extra named by R.string.svcint. It
        // defaults to 1000, also when the system restarts the service with no intent.
        interval = intent == null ? 1000 : intent.getIntExtra(getString(R.string.svcint), 1000);

        // Every start command spawns another polling thread. A thread ends once GetDtvEmgSvc
        // returns 1, then stops the service, or once the service is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    if (vniLib.GetDtvEmgSvc() == 1) {
                        break;
                    } else {
                        // The broadcast fires only when both GetDTVHw and DtvCtrlEmg return 1.
                        if (vniLib.GetDTVHw() == 1) {
                            if (vniLib.DtvCtrlEmg() == 1) {
                                broadcastIntent.setAction("com.garmetec.vilib.EWS_BROADCAST");
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        try {
                            // Interruption is only printed, so it does not end the loop.
                            Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                stopSelf();
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
