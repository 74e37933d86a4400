/*
 * Runs the TV tuner as an Android foreground service and exposes it to bound clients through the
 * binder stub TvServiceImp, which forwards most calls to the tuner or to three file-backed
 * databases. onCreate must run first. It copies database assets, initializes the tuner, opens the
 * databases and resolves the production mode and stored settings. onStartCommand then goes
 * foreground and starts a one-second timer that turns the screen on or off on a daily schedule.
 * Tuner events arrive through the static on* methods, which cast the Object argument back to the
 * service and fan the event out to one of three RemoteCallbackLists. The last tuned frequency and
 * service id and the cached current EPG events are shared state, updated under the mLiveCallbacks
 * lock; channel database reads are serialized on channel_db.
 */
package jp.co.garmetec.voguetv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import androidx.core.app.NotificationCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance holds all tuner, database and schedule state; every bound client's TvServiceImp
 * reads and writes these same fields.
 */
public class TvService extends Service {
    private static final String TAG = "TvService";
    public static final String CHANNEL_ID = "ForegroundServiceChannel";

    /**
     * Partial wake lock taken in onCreate with no timeout and released only in onDestroy, so the
     * CPU, and the schedule timer with it, keeps running while the screen is off.
     */
    private PowerManager.WakeLock 		cpu_lock;
    private VogueTuner					tuner = null;
    private TvEnvDatabase 				env_db = null;
    private TvChannelDatabase 			channel_db = null;
    private TvEpgDatabase 				epg_db = null;
    /**
     * 0 when a japan marker decided the mode, 1 when a world marker did; onCreate settles it and
     * setProductionMode changes it.
     */
    private int                         production_mode = 0;
    /**
     * The channel_type value read at startup, later overwritten by startChannelScan; 0 means no
     * stored scan type, and getFirstBoot hides it behind -1 until tuner initialization succeeded.
     */
    private int							first_boot = 0;
    /**
     * Stays -1 until a nonzero channel_type is found at startup or setScanType is called.
     */
    private int                         scanType = -1;
    /**
     * Frequency and service id of the last tuned channel, read by getLastChannel; startChannelScan
     * zeroes both so no stored channel can match afterwards.
     */
    private int							frequency = 0;
    private int							serviceId = 0;
    /**
     * Single-event cache for getCurrentEventInfo; it and currentEventList are read and replaced
     * only while holding the mLiveCallbacks lock.
     */
    private TvEventInfo 				currentEventInfo = null;
    private TvEventInfo[] 				currentEventList = null;
    /**
     * Only the value 1 pauses the screen schedule in the timer task; setMaintenanceMode folds 2
     * into 1 before storing.
     */
    private int                         maintenance_mode = 0;
    /**
     * False only when the stored boot_mode is 2; while false the timer task does nothing.
     */
    private boolean                     app_boot_mode    = true;
    private boolean                     screen_on_proc   = false;
    /**
     * Both bounds are minutes since midnight, so 9 * 60 = 540 and 18 * 60 = 1080, the same numbers
     * onCreate uses as database defaults.
     */
    private int                         screen_on_min    = 9 * 60;   // AM09:00
    private int                         screen_off_min   = 18 * 60;  // PM18:00
    /**
     * Minute of day last handled by the timer; the task fires every second, but this makes it act
     * at most once per minute. -1 forces the next tick to act.
     */
    private int							last_proc_time   = -1;
    /**
     * Schedule zone (0, 1 or 2) the timer last entered; a power key press is sent only when a new
     * zone is entered, so a screen change made by hand inside a zone is left alone until the next
     * zone starts.
     */
    private int							last_change_time = -1;
    private Timer 						timer            = new Timer();
    /**
     * Set only when tuner.Initialize returned 0; initialize_error keeps the raw result for
     * getLastError.
     */
    private boolean                     initialize_complete = false;
    private int                         initialize_error = 0;

    /**
     * Each list is locked on itself for register, unregister and broadcast, because
     * RemoteCallbackList allows only one beginBroadcast/finishBroadcast pass at a time.
     */
    private final RemoteCallbackList<ITvChannelScanCallback> 	mChannelScanCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<ITvLiveCallback> 			mLiveCallbacks        = new RemoteCallbackList<>();
    private final RemoteCallbackList<ITvEventScanCallback> 		mEventScanCallbacks   = new RemoteCallbackList<>();

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

        //==========================================================================================
        // CPU STAY AWAKE
        //==========================================================================================
        PowerManager power = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Created with no timeout, so the lock stays held until onDestroy releases it.
        cpu_lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        cpu_lock.acquire();

        //==========================================================================================
        // COPY DATABASE ASSETS
        //==========================================================================================
        AssetManager am = getResources().getAssets();

        try {
            // Each file listed under the database asset folder is copied into the app's files
            // directory only if no file of that name exists there, so data already written on the
            // device survives restarts; an IOException ends the remaining copies and is ignored.
            for (String file : am.list("database")) {
                File dbFile = new File(getFilesDir().getAbsolutePath() + "/" + file);
                if (!dbFile.exists()) copyAssetsFile(file);
            }
        } catch (IOException e) { }

        //==========================================================================================
        // Initialize Tuner
        //==========================================================================================
        tuner = VogueTuner.createInstance();
        // The tuner needs this service as its context; a result of 0 means success, and the value
        // is kept for getLastError either way.
        initialize_error = (int)tuner.Initialize(this);

        Log.d(TAG, "tuner.Initialize = " + initialize_error);

        if(initialize_error == 0) {
            initialize_complete = true;
        }

        //==========================================================================================
        // Initialize TV Environment Database
        //==========================================================================================
        env_db = new TvEnvDatabase(getFilesDir().getAbsolutePath());

        //==========================================================================================
        // Initialize TV Channel Database
        //==========================================================================================
        channel_db = new TvChannelDatabase(getFilesDir().getAbsolutePath());

        //==========================================================================================
        // Initialize TV EPG Database
        //==========================================================================================
        epg_db = new TvEpgDatabase(getFilesDir().getAbsolutePath());

        //==========================================================================================
        // Initialize Environment
        //==========================================================================================
        production_mode = -1;

        // Resolution order is the new-style markers, then the legacy markers, then the stored
        // database value; within each pair the world file is checked second, so if both files
        // exist world (1) wins.
        if(new File("/data/garmetec/japan_mode").exists()) {
            Log.d(TAG, "find japan_mode");
            production_mode = 0;
        }

        if(new File("/data/garmetec/world_mode").exists()) {
            Log.d(TAG, "find world_mode");
            production_mode = 1;
        }

        Log.d(TAG, "new production_mode = " + production_mode);

        // Legacy marker names are consulted only when neither new-style marker exists.
        if(production_mode == -1) {
            if(new File("/data/garmetec/japan").exists()) {
                Log.d(TAG, "find japan");
                production_mode = 0;
            }

            if(new File("/data/garmetec/world").exists()) {
                Log.d(TAG, "find world");
                production_mode = 1;
            }

            Log.d(TAG, "old production_mode = " + production_mode);
        }

        // With no marker at all the mode comes from the stored production_mode parameter, default
        // 0.
        if(production_mode == -1) {
            production_mode = env_db.getIntParam("production_mode", 0);
            Log.d(TAG, "old-2 production_mode = " + production_mode);
            // Only a stored world value is re-decided from the default locale's language; a stored
            // 0 stays 0.
            if(production_mode == 1) {
                String language = Locale.getDefault().getLanguage();
                Log.d(TAG, "old-3 language = " + language);
                if(language == "en") {
                    production_mode = 1;
                } else {
                    production_mode = 0;
                }
                Log.d(TAG, "old-3 production_mode = " + production_mode);
            }
        }

        // Whatever mode was resolved, the matching new-style marker is written so the next start
        // settles at the first check; an IOException is ignored and the in-memory mode still
        // applies.
        try {
            if(production_mode == 0) {
                FileWriter fw = new FileWriter("/data/garmetec/japan_mode");
                PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
                pw.println("japan");
                pw.flush(); pw.close();
            } else {
                FileWriter fw = new FileWriter("/data/garmetec/world_mode");
                PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
                pw.println("world");
                pw.flush(); pw.close();
            }
        } catch (IOException e) { }

        // The stored channel_type doubles as a first-boot indicator: 0 means no scan type was ever
        // saved.
        first_boot = env_db.getIntParam("channel_type", 0);

        Log.d(TAG, "first_boot = " + first_boot);

        // A saved type seeds scanType; with 0 scanType keeps its initial -1.
        if(first_boot != 0) {
            scanType = first_boot;
        }

        // Restores the last tuned channel from the environment database; updateCurrentChannel only
        // changes these fields in memory.
        frequency = env_db.getIntParam("frequency",  0);
        serviceId = env_db.getIntParam("service_id", 0);

        Log.d(TAG, "frequency  = " + frequency);
        Log.d(TAG, "service_id = " + serviceId);

        // boot_mode 2 turns the screen schedule off; every other value, including the default 0,
        // turns it on.
        int boot_mode = env_db.getIntParam("boot_mode", 0);

        if(boot_mode == 2) {
            app_boot_mode = false;
        } else {
            app_boot_mode = true;
        }

        // Any nonzero stored screen_on_proc enables the timed screen on/off; 0 or a missing value
        // disables it.
        if(env_db.getIntParam("screen_on_proc", 0) == 0) {
            screen_on_proc = false;
        } else {
            screen_on_proc = true;
        }

        // Defaults 540 and 1080 are 09:00 and 18:00 in minutes since midnight.
        screen_on_min  = env_db.getIntParam("screen_on_min",  540);
        screen_off_min = env_db.getIntParam("screen_off_min", 1080);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // On Android O and later the notification channel must exist before a notification that
        // names CHANNEL_ID is posted.
        createNotificationChannel();

        // Tapping the ongoing notification opens TvLiveActivity.
        Intent notificationIntent = new Intent(this, TvLiveActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("TV Service")
                .setContentText("Running TV tuner...")
                .setContentIntent(pendingIntent)
                .build();

        // Promotes the service to the foreground with notification id 1 so the system is far less
        // likely to kill it while the tuner runs.
        startForeground(1, notification);

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

        // Runs on the Timer's own thread and reads the schedule fields without a lock, so changes
        // from binder threads are simply seen on a later tick.
        TimerTask timer_task = new TimerTask() {
            @Override
            public void run() {
                // The schedule acts only when screen_on_proc is set and boot_mode is not 2.
                if(screen_on_proc == false || app_boot_mode == false) {
                    return;
                }

                if(maintenance_mode == 1) {
                    return;
                }

                // Local wall-clock time reduced to minutes since midnight, e.g. 13:45 gives 13 *
                // 60 + 45 = 825.
                LocalDateTime t = LocalDateTime.now();
                int hour = t.getHour();
                int min  = t.getMinute();
                int current_min = hour * 60 + min;

                // The task fires every second but does its work once per minute of day.
                if(last_proc_time == current_min) {
                    return;
                }

                last_proc_time = current_min;

                // Current screen state; a key press is sent only when it differs from what the
                // zone wants, because the power key toggles rather than sets.
                boolean isOn = pm.isScreenOn();

                Log.d(TAG, "hour = " + hour + " min = " + min + " current_min = " + current_min);
                Log.d(TAG, "isScreenOn = " + isOn);
                Log.d(TAG, "screen_off_min = " + screen_off_min);
                Log.d(TAG, "screen_on_min = " + screen_on_min);
                Log.d(TAG, "last_change_time = " + last_change_time);

                boolean key_event = false;

                // Daytime window (on before off). With on 540 and off 1080: 1100 is zone 0 (screen
                // off), 600 is zone 1 (screen on), 300 is zone 2 (before the on time, screen off).
                if(screen_on_min < screen_off_min) {
                    if(screen_off_min <= current_min) {
                        // Entering a zone updates last_change_time even when the screen already
                        // matches, so a later manual change in the same zone is not undone.
                        if(last_change_time != 0) {
                            last_change_time = 0;
                            if(isOn) {
                                Log.d(TAG, "### A. SCREEN OFF - 1 ###");
                                key_event = true;
                            }
                        }
                    } else if(screen_on_min <= current_min) {
                        if(last_change_time != 1) {
                            last_change_time = 1;
                            if(isOn == false) {
                                Log.d(TAG, "### A. SCREEN ON ###");
                                key_event = true;
                            }
                        }
                    } else {
                        if(last_change_time != 2) {
                            last_change_time = 2;
                            if(isOn) {
                                Log.d(TAG, "### A. SCREEN OFF - 2 ###");
                                key_event = true;
                            }
                        }
                    }
                } else {
                    // Overnight window (on at or after off). With on 1320 (22:00) and off 360
                    // (06:00): 1400 is zone 0 (on), 400 is zone 1 (off), 100 is zone 2, still
                    // inside the overnight on period (on).
                    if(screen_on_min <= current_min) {
                        if(last_change_time != 0) {
                            last_change_time = 0;
                            if(isOn == false) {
                                Log.d(TAG, "### B. SCREEN ON - 1 ###");
                                key_event = true;
                            }
                        }
                    } else if(screen_off_min <= current_min) {
                        if(last_change_time != 1) {
                            last_change_time = 1;
                            if(isOn) {
                                Log.d(TAG, "### B. SCREEN OFF ###");
                                key_event = true;
                            }
                        }
                    } else {
                        if(last_change_time != 2) {
                            last_change_time = 2;
                            if(isOn == false) {
                                Log.d(TAG, "### B. SCREEN ON - 2 ###");
                                key_event = true;
                            }
                        }
                    }
                }

                if(key_event) {
                    // Toggle the screen with the power key
                    String[] cmds = new String[3];
                    // Runs the key event as root via su, so a device without su sends nothing;
                    // exec does not wait for the command, and only an IOException from starting it
                    // is caught and printed.
                    cmds[0] = "su";
                    cmds[1] = "-c";
                    cmds[2] = "input keyevent 26";
                    try {
                        Runtime.getRuntime().exec(cmds);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // First run immediately, then every 1000 ms; a second onStartCommand would schedule a
        // further task on the same Timer.
        timer.scheduleAtFixedRate(timer_task, 0, 1000);

        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Changes only the in-memory channel; the frequency and service_id values that onCreate loads
     * are not written back here.
     */
    private void updateCurrentChannel(int freq, int sid) {
        Log.d(TAG, "updateCurrentChannel");
        Log.d(TAG, "service_id = " + sid);
        frequency = freq;
        serviceId = sid;
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions the notification is posted without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Calling this on every onStartCommand does not duplicate the channel, since creating
            // a channel whose id already exists keeps the existing one.
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Copies one asset from the database folder into the private files directory under the same
     * name, the path onCreate checked for existence.
     */
    private void copyAssetsFile(String file) throws IOException {
        InputStream is = getAssets().open("database/" + file);
        FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
        byte[] buf = new byte[1024];
        int len;
        while (true) {
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written as read.
            if ((len = is.read(buf)) < 0) break;
            fos.write(buf, 0, len);
        }
        fos.close();
        is.close();
    }

    /**
     * Cancelling the timer stops the screen schedule; releasing the wake lock lets the CPU sleep
     * again.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (timer    != null) timer.cancel();
        if (cpu_lock != null) cpu_lock.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Each bind gets a new stub, but every stub works on this service's shared fields.
        return new TvServiceImp();
    }

    /**
     * Binder methods run on binder threads; only channel database reads and writes, callback
     * registration and the current-channel and EPG caches are synchronized.
     */
    public class TvServiceImp extends ITvService.Stub {
        @Override
        public int getProductionMode() {
            return production_mode;
        }

        @Override
        public void setProductionMode(int pmode) {
            // Does nothing when the mode is unchanged; otherwise swaps the marker files so
            // onCreate resolves the new mode on the next start.
            if(production_mode != pmode) {
                Log.d(TAG, "setProductionMode : mode = " + pmode);
                try {
                    if(pmode == 0) {
                        File f = new File("/data/garmetec/world_mode");
                        f.delete();
                        FileWriter fw = new FileWriter("/data/garmetec/japan_mode");
                        PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
                        pw.println("japan");
                        pw.flush(); pw.close();
                    } else {
                        File f = new File("/data/garmetec/japan_mode");
                        f.delete();
                        FileWriter fw = new FileWriter("/data/garmetec/world_mode");
                        PrintWriter pw = new PrintWriter(new BufferedWriter(fw));
                        pw.println("world");
                        pw.flush(); pw.close();
                    }
                } catch (IOException e) { }
                production_mode = pmode;
                // Clearing channel_type makes the next startup see first_boot as 0, so a fresh
                // channel scan is expected after the mode switch.
                env_db.setIntParam("channel_type", 0);
                // The tuner is rebooted after the mode and markers have been updated.
                tuner.Reboot();
            }
        }

        @Override
        public int getFirstBoot() {
            // Returns -1 while the tuner failed to initialize, whatever the stored channel type,
            // so clients can tell a failed start from a first boot (0).
            if(initialize_complete == false) {
                return -1;
            } else {
                return first_boot;
            }
        }

        @Override
        public int getLastError() {
            return initialize_error;
        }

        @Override
        public void registerTvChannelScanCallback(ITvChannelScanCallback callback) throws RemoteException {
            Log.d(TAG, "registerTvChannelScanCallback");
            synchronized (mChannelScanCallbacks) {
                mChannelScanCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterTvChannelScanCallback(ITvChannelScanCallback callback) throws RemoteException {
            Log.d(TAG, "unregisterTvChannelScanCallback");
            synchronized (mChannelScanCallbacks) {
                mChannelScanCallbacks.unregister(callback);
            }
        }

        @Override
        public int getScanType() {
            // Returns -1 until a scan type has been stored or set.
            Log.d(TAG, "getScanType");
            Log.d(TAG, "scanType = " + scanType);
            return scanType;
        }

        @Override
        public void setScanType(int type) {
            Log.d(TAG, "setScanType");
            Log.d(TAG, "type = " + type);
            // Persists the type as channel_type but leaves first_boot unchanged.
            scanType = type;
            env_db.setIntParam("channel_type", type);

            // Any type other than 1 clears the stored emergency channel number to 0.
            if(type != 1) {
                env_db.setIntParam("emergency_channel_no", 0);
            }
        }

        @Override
        public void startChannelScan(int type) throws RemoteException {
            Log.d(TAG, "startChannelScan");
            // Persists the type and records it as first_boot, so getFirstBoot reports this type
            // from now on.
            env_db.setIntParam("channel_type", type);
            first_boot = type;
            // Zeroing the last channel makes getLastChannel fall back to the first enabled channel
            // after the scan.
            frequency  = 0;
            serviceId  = 0;
            tuner.StartChannelScan(type);
        }

        @Override
        public void stopChannelScan() throws RemoteException {
            Log.d(TAG, "stopChannelScan");
            tuner.StopChannelScan();
        }

        @Override
        public void saveChannelScan(int type) {
            Log.d(TAG, "saveChannelScan");
            tuner.SaveChannelScan(type);
        }

        @Override
        public void startManualScan(int freq, int sid, Surface surface) {
            tuner.StartManualScan(freq, sid,surface);
        }

        @Override
        public void stopManualScan() {
            tuner.StopManualScan();
        }

        @Override
        public void setLastChannel(int freq, int sid) {
            // Takes the same lock notifyStartLive holds while it updates the channel, so the two
            // updates do not interleave.
            synchronized (mLiveCallbacks) {
                updateCurrentChannel(freq, sid);
            }
        }

        /**
         * Returns the enabled channel matching both the stored frequency and service id, otherwise
         * the first enabled channel, and null if the list is null or holds no enabled channel.
         * E.g. stored 0/0 after a scan yields the first enabled entry.
         */
        @Override
        public TvChannelInfo getLastChannel() {
            Log.d(TAG, "getLastChannel");

            TvChannelInfo[] all_channel = getChannelList();
            TvChannelInfo   channel;

            if(all_channel == null) {
                return null;
            } else {
                Log.d(TAG, "frequency = " + frequency);
                Log.d(TAG, "serviceId = " + serviceId);

                TvChannelInfo first = null;

                for (int i = 0; i < all_channel.length; i++) {
                    if (all_channel[i].getEnable() == 1) {
                        first = all_channel[i];
                        break;
                    }
                }

                Log.d(TAG, "first enable = " + first);
                channel = first;

                // The match needs getEnable() == 1 and both values equal; a disabled channel with
                // the same frequency and service id is skipped.
                for (int i = 0; i < all_channel.length; i++) {
                    if (all_channel[i].getEnable() == 1) {
                        if (frequency == all_channel[i].getFrequency()) {
                            if (serviceId == all_channel[i].getServiceId()) {
                                channel = all_channel[i];
                                Log.d(TAG, "find channel = " + channel);
                                break;
                            }
                        }
                    }
                }
            }

            return channel;
        }

        @Override
        public TvChannelInfo[] getAllChannelList() {
            Log.d(TAG, "getAllChannelList");
            // Every channel database access below holds the channel_db lock and sets tuner debug
            // code 5000 to 1 before the query and back to 0 after it.
            synchronized (channel_db) {
                tuner.SetDebugValue(5000, 1);
                TvChannelInfo channel[] = channel_db.getAllChannelList();
                tuner.SetDebugValue(5000, 0);
                return channel;
            }
        }

        @Override
        public TvChannelInfo[] getChannelList() {
            Log.d(TAG, "getChannelList");
            synchronized (channel_db) {
                tuner.SetDebugValue(5000, 1);
                TvChannelInfo channel[] = channel_db.getChannelList();
                tuner.SetDebugValue(5000, 0);
                return channel;
            }
        }

        /**
         * Keeps only entries whose sub channel number is 0 or whose affiliation id is -1; returns
         * null instead of an empty array when none qualify or the list is null.
         */
        @Override
        public TvChannelInfo[] getEpgChannelList(int type, int epg_only) {
            Log.v(TAG, "getEpgChannelList");
            TvChannelInfo channel_list[] = null;
            List<TvChannelInfo> channelList = new ArrayList<>();

            synchronized (channel_db) {
                tuner.SetDebugValue(5000, 1);
                channel_list = channel_db.getChannelList();
                tuner.SetDebugValue(5000, 0);

                if (channel_list == null) return null;

                for (int i = 0; i < channel_list.length; i++) {
                    if((channel_list[i].getSubChannelNo() == 0) || (channel_list[i].getAffilicationId() == -1)) {
                        channelList.add(channel_list[i]);
                    }
                }
            }

            if(channelList.size() == 0) {
                return null;
            } else {
                return channelList.toArray(new TvChannelInfo[0]);
            }
        }

        @Override
        public TvChannelInfo[] getAffiliationChannelList(int affiliation_id) {
            synchronized (channel_db) {
                tuner.SetDebugValue(5000, 1);
                TvChannelInfo channel[] = channel_db.getAffiliationChannelList(affiliation_id);
                tuner.SetDebugValue(5000, 0);
                return channel;
            }
        }

        /**
         * code_type selects the key: 0 matches service id (freq -1 accepts any frequency), 1
         * channel number, 2 remote-control number, 3 steps to the next channel in the same
         * main/sub group; any other code_type returns null.
         */
        @Override
        public TvChannelInfo getChannelInfo(int code_type, int freq, int num) {
            Log.d(TAG, "getChannelInfo");
            Log.d(TAG, "kind = " + code_type);
            Log.d(TAG, "freq = " + freq);
            Log.d(TAG, "no   = " + num);
            TvChannelInfo[] channel = getChannelList();

            if(channel == null) return null;

            if(code_type == 0) {
                for (int i = 0; i < channel.length; i++) {
                    if(freq == -1 || channel[i].getFrequency() == freq) {
                        if (channel[i].getServiceId() == num) return channel[i];
                    }
                }
            } else if(code_type == 1) {
                for (int i = 0; i < channel.length; i++) {
                    Log.d(TAG, "[" + i + "] : " + channel[i].getChannelNo());
                    if (channel[i].getChannelNo() == num) return channel[i];
                }
            }  else if(code_type == 2) {
                for (int i = 0; i < channel.length; i++) {
                    if (channel[i].getRemokonNo() == num) return channel[i];
                }
            } else if(code_type == 3) {
                // For 3: [A sid 100 sub 0, B sid 101 sub 100, C sid 102 sub 100]. num 100 gives B,
                // num 101 gives C, num 102 finds no later member and returns the main A.
                int main_channel_id = num;

                for (int i = 0; i < channel.length; i++) {
                    if (channel[i].getServiceId() == num) {
                        main_channel_id = channel[i].getSubChannelNo();
                        // A sub channel number of 0 marks a main channel, whose group id is its
                        // own service id.
                        if (main_channel_id == 0) main_channel_id = num;

                        // Only entries after the match are searched, so the last member of a group
                        // falls through to the return of the main channel below.
                        for (int j = i + 1; j < channel.length; j++) {
                            if (channel[j].getSubChannelNo() == main_channel_id) return channel[j];
                        }
                    }
                }

                // A main channel with no later sub channels returns null instead of itself.
                if (num == main_channel_id) return null;

                for (int i = 0; i < channel.length; i++) {
                    if (channel[i].getServiceId() == main_channel_id) return channel[i];
                }
            }

            return null;
        }


        /**
         * Finds current_channel in the list and returns the entry before it, wrapping to the end;
         * null if current_channel or the list is null or no entry matches.
         */
        @Override
        public TvChannelInfo prevChannelInfo(TvChannelInfo current_channel, boolean one_seg_mode) {
            Log.d(TAG, "prevChannelInfo");
            Log.d(TAG, "one_seg_mode = " + one_seg_mode);

            if(current_channel == null) {
                Log.d(TAG, "current_channel = null");
                return null;
            }

            TvChannelInfo[] channels = getChannelList();

            if(channels == null) {
                Log.d(TAG, "channel = null");
                return null;
            }

            int type = current_channel.getType();
            Log.d(TAG, "type      = " + type);

            // For types other than 1 the match is by channel number, and the entry just before it
            // is returned whatever its type.
            if (type != 1) {
                int num = current_channel.getChannelNo();
                Log.d(TAG, "channelNo = " + num);
                for (int i = 0; i < channels.length; i++) {
                    if (channels[i].getType() == type) {
                        if (channels[i].getChannelNo() == num) {
                            return channels[i == 0 ? channels.length - 1 : i - 1];
                        }
                    }
                }
            } else {
                // Type 1 is matched by service id, and the step back depends on one_seg_mode.
                int num = current_channel.getServiceId();
                Log.d(TAG, "channelNo = " + num);
                for (int i = 0; i < channels.length; i++) {
                    if (channels[i].getType() == type) {
                        if (channels[i].getServiceId() == num) {
                            // One-seg mode returns the first (lowest-index) entry of the previous
                            // one-seg group. E.g. ids [10,10,20,20,30] from index 4: index 3 has
                            // 20, the walk continues to index 2 and stops because index 1 has 10,
                            // returning index 2.
                            if(one_seg_mode) {
                                int one_seg_id = channels[i].getOneSegServiceId();
                                int j = i;

                                // Step back to the previous one-seg group, then to its first entry
                                while (true) {
                                    j--;
                                    if (j < 0) j = channels.length - 1;
                                    // Walking all the way round without a different one-seg id
                                    // returns the current channel itself.
                                    if (j == i) break;
                                    if (one_seg_id != channels[j].getOneSegServiceId()) {
                                        one_seg_id = channels[j].getOneSegServiceId();
                                        while (true) {
                                            int k = j - 1;
                                            if (k < 0) k = channels.length - 1;
                                            // Reaching the starting entry while walking back
                                            // through a group returns that starting entry.
                                            if (k == i) return channels[k];
                                            if (one_seg_id != channels[k].getOneSegServiceId()) return channels[j];
                                            j = k;
                                        }
                                    }
                                }
                                return channels[j];
                            } else {
                                // An immediately preceding main channel (sub 0) is returned
                                // directly; otherwise the walk below decides between that sub
                                // channel and an earlier member of its group.
                                int j = i - 1;
                                if (j < 0) j = channels.length - 1;
                                if (channels[j].getSubChannelNo() == 0) return channels[j];

                                int k = 0;
                                int service_id = channels[j].getSubChannelNo();
                                int l = j;

                                // k counts steps back from j. The first entry outside the group
                                // returns j; otherwise, when an entry's current event has a
                                // nonzero share count, that entry is returned if the count is at
                                // least k and j if it is less. E.g. [M, S1, S2, X] from X: j is
                                // S2; if S1 has no share count and M reports 2 at k = 2, M is
                                // returned, and if M reports 1, S2 is.
                                do {
                                    l--;
                                    if (l < 0) l = channels.length - 1;
                                    if ((service_id != channels[l].getServiceId()) && (service_id != channels[l].getSubChannelNo())) {
                                        return channels[j];
                                    }
                                    k++;
                                    TvEventInfo eventInfo = getCurrentEventInfo(channels[l].getType(), channels[l].getServiceId());
                                    if (eventInfo != null) {
                                        int sub_cnt = eventInfo.getShareCount();
                                        if (sub_cnt != 0) {
                                            if (sub_cnt >= k) {
                                                return channels[l];
                                            } else {
                                                return channels[j];
                                            }
                                        }
                                    }
                                } while (channels[l].getSubChannelNo() != 0);

                                // Reached after stepping onto the main channel (sub 0) without any
                                // share count deciding, so the entry just before the current
                                // channel is returned.
                                return channels[j];
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Finds current_channel and returns the entry after it, wrapping to index 0; null if
         * current_channel or the list is null or no entry matches.
         */
        @Override
        public TvChannelInfo nextChannelInfo(TvChannelInfo current_channel, boolean one_seg_mode) {
            Log.d(TAG, "nextChannelInfo");
            Log.d(TAG, "one_seg_mode = " + one_seg_mode);

            if(current_channel == null) {
                Log.d(TAG, "current_channel = null");
                return null;
            }

            TvChannelInfo[] channels = getChannelList();

            if(channels == null) {
                Log.d(TAG, "channel = null");
                return null;
            }

            int type = current_channel.getType();
            Log.d(TAG, "type      = " + type);

            // For types other than 1 the match is by channel number, and the next entry is
            // returned whatever its type.
            if (type != 1) {
                int num = current_channel.getChannelNo();
                Log.d(TAG, "channelNo = " + num);
                for (int i = 0; i < channels.length; i++) {
                    if (channels[i].getType() == type) {
                        if (channels[i].getChannelNo() == num) {
                            return channels[(i == channels.length - 1) ? 0 : i + 1];
                        }
                    }
                }
            } else {
                int num = current_channel.getServiceId();
                Log.d(TAG, "serviceId = " + num);

                // One-seg mode skips forward past entries with the same one-seg service id and
                // returns the first entry with a different one, or the current channel if the walk
                // wraps back to it.
                if(one_seg_mode) {
                    for (int i = 0; i < channels.length; i++) {
                        if (channels[i].getType() == type) {
                            if (channels[i].getServiceId() == num) {
                                int one_seg_id = channels[i].getOneSegServiceId();

                                int j = i;

                                while(true) {
                                    j++;
                                    if(j == channels.length) j = 0;
                                    if (j == i) break;
                                    if (one_seg_id != channels[j].getOneSegServiceId()) break;
                                }

                                return channels[j];
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < channels.length; i++) {
                        if (channels[i].getType() == type) {
                            if (channels[i].getServiceId() == num) {
                                // The current event's share count says how many following entries
                                // to step over; without an event one step is taken.
                                TvEventInfo eventInfo = getCurrentEventInfo(type, num);
                                int next_channel = 1;
                                if(eventInfo != null) {
                                    next_channel = eventInfo.getShareCount() + 1;
                                }

                                Log.d(TAG, "nextChannel = " + next_channel);

                                // The group id is the sub channel number, or the service id itself
                                // for a main channel.
                                int main_channel_id = channels[i].getSubChannelNo();
                                if(main_channel_id == 0) main_channel_id = channels[i].getServiceId();
                                Log.d(TAG, "mainChannelNo = " + main_channel_id);

                                int j = i;

                                // Steps up to next_channel times, stopping early at the first
                                // entry outside the group. E.g. [M 100, S1 sub 100, S2 sub 100, X
                                // 200] from M: share 0 gives S1, share 2 steps over S1 and S2 and
                                // stops at X.
                                for (int k = 0; k < next_channel; k++) {
                                    j++;
                                    if(j == channels.length) j = 0;
                                    if(main_channel_id != channels[j].getServiceId() &&
                                            main_channel_id != channels[j].getSubChannelNo()) break;
                                }

                                return channels[j];
                            }
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void updateChannelInfo(TvChannelInfo channelInfo) {
            // Writes hold the same lock as channel list reads, so a concurrent read never runs
            // during the update.
            synchronized (channel_db) {
                tuner.SetDebugValue(5000, 1);
                channel_db.updateChannelInfo(channelInfo);
                tuner.SetDebugValue(5000, 0);
            }
        }

        @Override
        public TvEventInfo[] getEventList(int type, int service_id) {
            // Passes through to the EPG database without locking or retries.
            return epg_db.getEventList(type, service_id);
        }

        @Override
        public TvEventInfo[] getCurrentEventList(int type) {
            Log.d(TAG, "getCurrentEventList");
            return epg_db.getCurrentEventList(type);
        }

        @Override
        public TvEventInfo[] getEventInfoList(int type, int service_id, int start_time, int end_time) {
            // Tries up to 10 times with a 100 ms pause after each exception, roughly one second in
            // all, and returns null if every attempt throws.
            int retry = 0;

            while(retry < 10) {
                try
                {
                    return epg_db.getEventList(type, service_id, start_time, end_time);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try { Thread.sleep(100); } catch (InterruptedException ie) { }
                }
                retry++;
            }

            return null;
        }

        /**
         * Looks in three places in turn: the cached single event, the cached list for its type,
         * then a fresh list from the EPG database.
         */
        @Override
        public TvEventInfo getCurrentEventInfo(int type, int service_id) {
            Log.d(TAG, "getCurrentEventInfo");
            synchronized (mLiveCallbacks) {
                if(currentEventInfo != null) {
                    // type is compared with the event's type; prevChannelInfo
                    // and nextChannelInfo pass a type here. The cached event is reused only while
                    // now lies in [start, end). Times are minutes since the epoch, e.g. start 1000
                    // and end 1030 hold for now = 1000 through 1029.
                    if(currentEventInfo.getType() == type && currentEventInfo.getServiceId() == service_id) {
                        int current_time = (int) (System.currentTimeMillis() / 1000 / 60);

                        if (currentEventInfo.getStartTime() <= current_time && current_time < currentEventInfo.getEndTime()) {
                            return currentEventInfo;
                        }
                    }
                }

                // Cleared first so that a stale cached event is never returned by a later path of
                // this call.
                currentEventInfo = null;

                if (currentEventList != null) {
                    for (int i = 0; i < currentEventList.length; i++) {
                        // The scan ends at the first entry of another type, so only a leading run
                        // of entries of the requested type is searched.
                        if(currentEventList[i].getType() != type) break;
                        if (currentEventList[i].getServiceId() == service_id) {
                            int current_time = (int) (System.currentTimeMillis() / 1000 / 60);

                            if (currentEventList[i].getStartTime() <= current_time && current_time < currentEventList[i].getEndTime()) {
                                currentEventInfo = currentEventList[i];
                                return currentEventInfo;
                            }
                            // A matching service whose cached event is no longer current stops the
                            // scan and forces a reload.
                            break;
                        }
                    }
                }

                // Replaces the cached list with one for this type, so a request for another type
                // discards the previous type's list.
                currentEventList = epg_db.getCurrentEventList(type);

                if (currentEventList != null) {
                    for (int i = 0; i < currentEventList.length; i++) {
                        // Events from the freshly loaded list are taken by service id alone,
                        // without the start/end check used on cached entries.
                        if (currentEventList[i].getServiceId() == service_id) {
                            currentEventInfo = currentEventList[i];
                            return currentEventInfo;
                        }
                    }
                }

                return null;
            }
        }

        @Override
        public TvEventDetailInfo getEventDetailInfo(int type, int service_id, int event_id) {
            Log.d(TAG, "getEventDetailInfo");
            return epg_db.getEventDetailInfo(type, service_id, event_id);
        }

        @Override
        public void registerLiveCallback(ITvLiveCallback callback) throws RemoteException {
            Log.d(TAG, "registerLiveCallback");
            // Live callbacks share this lock with the event cache and current channel updates.
            synchronized (mLiveCallbacks) {
                mLiveCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterLiveCallback(ITvLiveCallback callback) throws RemoteException {
            Log.d(TAG, "unregisterLiveCallback");
            synchronized (mLiveCallbacks) {
                mLiveCallbacks.unregister(callback);
            }
        }

        @Override
        public long startLive(int freq, int sid, int aid) throws RemoteException {
            Log.d(TAG, "Enter startLive");
            Log.d(TAG, "freq       = " + freq);
            Log.d(TAG, "service_id = " + sid);
            // The requested channel is recorded before the tuner call; notifyStartLive records the
            // channel the tuner reports once live starts.
            updateCurrentChannel(freq, sid);
            long ret = tuner.StartLive(freq, sid, aid);
            Log.d(TAG, "Exit startLive");
            return ret;
        }

        @Override
        public void stopLive() throws RemoteException {
            tuner.StopLive();
        }

        @Override
        public long setChannel(int freq, int sid, int aid) throws RemoteException {
            Log.d(TAG, "Enter setChannel");
            Log.d(TAG, "freq            = " + freq);
            Log.d(TAG, "service_id      = " + sid);
            Log.d(TAG, "affilication_id = " + aid);
            // Recorded before tuning, so getLastChannel reflects the request even if the tuner
            // result differs.
            updateCurrentChannel(freq, sid);
            Log.d(TAG, "SetChannel");
            long ret = tuner.SetChannel(freq, sid, aid);
            Log.d(TAG, "Exit setChannel");
            return ret;
        }

        @Override
        public void changeOneSeg(int freq, int sid, int aid) throws RemoteException {
            Log.d(TAG, "Enter changeOneSeg");
            Log.d(TAG, "freq            = " + freq);
            Log.d(TAG, "service_id      = " + sid);
            Log.d(TAG, "affilication_id = " + aid);
            // The one-seg switch is recorded as the current channel in the same way as setChannel.
            updateCurrentChannel(freq, sid);
            tuner.ChangeOneSeg(freq, sid, aid);
            Log.d(TAG, "Exit changeOneSeg");
        }

        @Override
        public void setSurfaceView(Surface surface) {
            tuner.SetSurfaceView(surface);
        }

        @Override
        public void selectAudio(int idx) throws RemoteException {
            tuner.SelectAudio(idx);
        }

        @Override
        public void setAudioDef(int language_code) {
            tuner.SetAudioDef(language_code);
        }

        @Override
        public int getAudioDef() {
            return tuner.GetAudioDef();
        }

        @Override
        public void setCaptionDef(int language_code) {
            tuner.SetCaptionDef(language_code);
        }

        @Override
        public int getCaptionDef() {
            return tuner.GetCaptionDef();
        }

        @Override
        public void selectCaption(int language_code) {
            tuner.SelectCaption(language_code);
        }

        @Override
        public void registerEventScanCallback(ITvEventScanCallback callback) {
            synchronized (mEventScanCallbacks) {
                mEventScanCallbacks.register(callback);
            }
        }

        @Override
        public void unregisterEventScanCallback(ITvEventScanCallback callback) {
            synchronized (mEventScanCallbacks) {
                mEventScanCallbacks.unregister(callback);
            }
        }

        @Override
        public void startEventScan(int type) {
            tuner.StartEventScan(type);
        }

        @Override
        public void stopEventScan() {
            tuner.StopEventScan();
        }

        @Override
        public String getBcasId() {
            return tuner.GetBcasId();
        }

        @Override
        public int getSignalStatus() {
            return tuner.GetSignalStatus();
        }

        @Override
        public double getSignalLevel() {
            return tuner.GetSignalLevel();
        }

        @Override
        public int getEmergencyFlag() {
            return tuner.GetEmergencyFlag();
        }

        @Override
        public void setMaintenanceMode(int mode) {
            Log.d(TAG, "setMaintenanceMode");
            Log.d(TAG, "mode = " + mode);

            // Mode 3 deletes the copied database files named by the asset listing, so the next
            // onCreate copies fresh ones; errors are only logged. Mode 3 is passed on and stored
            // as 3, which does not pause the screen schedule.
            if(mode == 3) {
                try {
                    AssetManager am = getResources().getAssets();
                    for (String file : am.list("database")) {
                        File dbFile = new File(getFilesDir().getAbsolutePath() + "/" + file);
                        if (dbFile.exists()) {
                            Log.d(TAG, "Delete File : " + file);
                            dbFile.delete();
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error: Delete File");
                }
            } else if(mode == 2) {
                // Mode 2 reaches the tuner and the timer as 1, so it pauses the screen schedule
                // too.
                mode = 1;
            }

            tuner.SetMaintenanceMode(mode);
            maintenance_mode = mode;
        }

        @Override
        public void setEmergencyMode(int mode) {
            env_db.setIntParam("emergency_mode", mode);
        }

        @Override
        public int getEmergencyMode() {
            return env_db.getIntParam("emergency_mode", 0);
        }

        @Override
        public void SetEmergencyChannel(int area_type, int sid) {
            Log.d(TAG, "SetEmergencyChannel");
            Log.d(TAG, "type       = " + area_type);
            Log.d(TAG, "service_id = " + sid);

            // The area type is stored on its own key; 1 and 2 choose their own number keys and
            // every other value writes the third key.
            env_db.setIntParam("emergency_channel_type", area_type);

            if(area_type == 1) {
                env_db.setIntParam("emergency_channel_no", sid);
            } else if(area_type == 2) {
                env_db.setIntParam("emergency_bs_channel_no", sid);
            } else {
                env_db.setIntParam("emergency_cs_channel_no", sid);
            }
        }

        @Override
        public TvChannelInfo GetEmergencyChannel() {
            Log.d(TAG, "GetEmergencyChannel");
            // With nothing stored the area type defaults to 1, and each key has its own default
            // service id.
            int area_type = env_db.getIntParam("emergency_channel_type", 1);

            Log.d(TAG, "type       = " + area_type);

            int sid;

            if(area_type == 1) {
                sid = env_db.getIntParam("emergency_channel_no", 1024);
            } else if(area_type == 2) {
                sid = env_db.getIntParam("emergency_bs_channel_no", 101);
            } else {
                sid = env_db.getIntParam("emergency_cs_channel_no", 55);
            }

            Log.d(TAG, "service_id = " + sid);

            // Looks the service id up on any frequency via code_type 0.
            TvChannelInfo channel = getChannelInfo(0, -1, sid);

            // Falls back to the first channel in the list; a null list returns null, and an empty
            // list leaves channel null.
            if(channel == null) {
                Log.d(TAG, "channel - 1 = null");
                TvChannelInfo[] all_channel = getChannelList();
                if(all_channel == null) {
                    Log.d(TAG, "channel - 2 = null");
                    return null;
                }
                if(all_channel.length > 0) {
                    channel = all_channel[0];
                }
            }

            return channel;
        }

        @Override
        public void setEmergencyTime(int hour_min) {
            env_db.setIntParam("emergency_time", hour_min);
        }

        @Override
        public int getEmergencyTime() {
            return env_db.getIntParam("emergency_time", 0);
        }

        @Override
        public void setBootMode(int mode) {
            Log.v(TAG, "setBootMode");
            env_db.setIntParam("boot_mode", mode);
            // Only 2 disables the screen schedule, matching the mapping in onCreate.
            if(mode == 2) {
                app_boot_mode = false;
            } else {
                app_boot_mode = true;
            }
            // Resetting both markers makes the next tick re-evaluate the schedule at once and send
            // a key event if the screen does not match the current zone.
            last_proc_time = -1;
            last_change_time = -1;
        }

        @Override
        public int getBootMode() {
            return env_db.getIntParam("boot_mode", 0);
        }

        @Override
        public void setLna(int onoff) {
            tuner.SetLna(onoff);
        }

        @Override
        public int getLna() {
            return tuner.GetLna();
        }

        @Override
        public void setLnb(int onoff) {
            tuner.SetLnb(onoff);
        }

        @Override
        public int getLnb() {
            return tuner.GetLnb();
        }

        @Override
        public void setOutputDebugRaw(int divide) {
            tuner.SetOutputDebugRaw(divide);
        }

        @Override
        public int getOutputDebugRaw() {
            return tuner.GetOutputDebugRaw();
        }

        @Override
        public void setDebugValue(int code, int value) {
            tuner.SetDebugValue(code, value);
        }

        @Override
        public int getDebugValue(int code) {
            return tuner.GetDebugValue(code);
        }

        @Override
        public String getDebugString(int code) {
            return tuner.GetDebugString(code);
        }

        @Override
        public void saveDebug() {
            tuner.SaveDebug();
        }

        @Override
        public void reboot() {
            tuner.Reboot();
        }
    }

    /**
     * The Object argument must be this service; the cast fails for any other type.
     */
    public static void onScanStatus(Object obj,int type,int freq,int ts_id,int physical_ch,double level,int progress) {
        ((TvService)obj).notifyScanStatus(type,freq,ts_id,physical_ch,level,progress);
    }

    /**
     * beginBroadcast returns a snapshot count; each client's call is wrapped so one dead client
     * does not stop the rest, and finishBroadcast must follow before any further broadcast on the
     * list.
     */
    private void notifyScanStatus(int type,int freq,int ts_id,int physical_ch,double level,int progress) {
        Log.v(TAG, "notifyScanStatus");
        synchronized (mChannelScanCallbacks) {
            int n = mChannelScanCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mChannelScanCallbacks.getBroadcastItem(i).onTvChannelScanStatus(type, freq, ts_id ,physical_ch ,level, progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mChannelScanCallbacks.finishBroadcast();
        }
    }

    /**
     * The detected item must be a TvChannelInfo; the cast fails otherwise.
     */
    public static void onScanDetect(Object obj,Object detect) {
        ((TvService)obj).notifyScanDetect((TvChannelInfo)detect);
    }

    private void notifyScanDetect(TvChannelInfo info) {
        Log.v(TAG, "notifyScanDetect");
        synchronized (mChannelScanCallbacks) {
            int n = mChannelScanCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mChannelScanCallbacks.getBroadcastItem(i).onTvChannelScanDetect(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mChannelScanCallbacks.finishBroadcast();
        }
    }

    public static void onScanComplete(Object obj) {
        ((TvService)obj).notifyScanComplete();
    }

    /**
     * Completion is always reported to clients with result 0.
     */
    private void notifyScanComplete() {
        Log.v(TAG, "NotifyScanComplete");
        synchronized (mChannelScanCallbacks) {
            int n = mChannelScanCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mChannelScanCallbacks.getBroadcastItem(i).onTvChannelScanResult(0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mChannelScanCallbacks.finishBroadcast();
        }
    }

    public static void onStartLive(Object obj,Object result) {
        ((TvService)obj).notifyStartLive((TvChannelInfo)result);
    }

    /**
     * Records the tuner's reported channel under the live lock before telling clients, so
     * getLastChannel agrees with what they see.
     */
    private void notifyStartLive(TvChannelInfo result) {
        Log.v(TAG, "notifyStartLive");
        synchronized (mLiveCallbacks) {
            updateCurrentChannel(result.getFrequency(), result.getServiceId());
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onStartLive(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onUpdateEpg(Object obj,Object info){
        ((TvService)obj).notifyUpdateEpg((TvEventInfo) info);
    }

    /**
     * The pushed event becomes the single cached event and replaces every list entry with the same
     * service id, whatever that entry's type, so getCurrentEventInfo serves it without a database
     * query.
     */
    private void notifyUpdateEpg(TvEventInfo event_info) {
        Log.v(TAG, "notifyUpdateEpg");
        synchronized (mLiveCallbacks) {
            currentEventInfo = event_info;
            if(currentEventList != null) {
                for(int i=0;i<currentEventList.length;i++) {
                    if(currentEventList[i].getServiceId() == currentEventInfo.getServiceId()) {
                        currentEventList[i] = currentEventInfo;
                    }
                }
            }
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onUpdateEpg(event_info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onUpdateLogo(Object obj) {
        ((TvService)obj).notifyUpdateLogo();
    }

    private void notifyUpdateLogo() {
        Log.v(TAG, "notifyUpdateLogo");
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onUpdateLogo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onBcasError(Object obj,int type,int freq,int sid,int level,String name) {
        ((TvService)obj).notifyBcasError(type,freq,sid,level,name);
    }

    /**
     * Forwards the card error details to live clients unchanged.
     */
    private void notifyBcasError(int type,int freq,int sid,int level,String name){
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onBcasError(type,freq,sid,level,name);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onSignalStatus(Object obj,int power,int level,int agc_gain){
        ((TvService)obj).notifySignalStatus(power,level,agc_gain);
    }

    /**
     * Signal status is passed through to live clients without being stored.
     */
    private void notifySignalStatus(int power,int level,int agc_gain) {
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onSignalStatus(power,level,agc_gain);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onSignalLevel(Object obj,int freq,int sid,int level,int error_count){
        ((TvService)obj).notifySignalLevel(freq,sid,level,error_count);
    }

    private void notifySignalLevel(int freq,int sid,int level,int error_count) {
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onSignalLevel(freq,sid,level,error_count);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    /**
     * Audio counts are always forwarded with mode 0.
     */
    public static void onAudioNum(Object obj,int audio_num,int audio_index) {
        ((TvService)obj).notifyAudioNum(0,audio_num,audio_index);
    }

    private void notifyAudioNum(int mode,int audio_num,int audio_index) {
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onAudioCount(mode,audio_num,audio_index);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onCaptionNum(Object obj,int caption_num,int caption_index) {
        ((TvService)obj).notifyCaptionNum(caption_num,caption_index);
    }

    /**
     * Caption count and selected index are passed through unchanged.
     */
    private void notifyCaptionNum(int caption_num,int caption_index) {
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onCaptionCount(caption_num, caption_index);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onCaption(Object obj,Object caption) {
        ((TvService)obj).notifyCaption((TvCaptionInfo) caption);
    }

    /**
     * Each caption item is pushed to live clients as it arrives, with nothing kept.
     */
    private void notifyCaption(TvCaptionInfo info) {
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onCaption(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onEmergencyFlag(Object obj,int flag) {
        ((TvService)obj).notifyEmergencyFlag(flag);
    }

    private void notifyEmergencyFlag(int flag) {
        Log.d(TAG, "notifyEmergencyFlag");
        Log.d(TAG, "emergency_flag = " + flag);
        // The system broadcast goes out only for flag 1, and before the callbacks; live clients
        // get every flag value.
        if(flag == 1) {
            Log.d(TAG, "=== SEND EMERGENCY_ACTION ===");
            Intent intent = new Intent();
            intent.setAction("jp.co.garmetec.voguetv.EMERGENCY_DETECTED");
            // Also deliver to manifest receivers of background apps
            intent.addFlags(16777216);
            getBaseContext().sendBroadcast(intent);
        }
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onEmergencyFlag(flag);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onEventScanStatus(Object obj,int type,int freq,int tsid) {
        ((TvService)obj).notifyEventScanStatus(type, freq, tsid);
    }

    /**
     * Event scan progress goes only to clients registered through registerEventScanCallback.
     */
    private void notifyEventScanStatus(int type,int freq,int tsid) {
        Log.v(TAG, "notifyEventScanStatus");
        Log.v(TAG, "type = " + type);
        Log.v(TAG, "freq = " + freq);
        Log.v(TAG, "tsid = " + tsid);
        synchronized (mEventScanCallbacks) {
            int n = mEventScanCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mEventScanCallbacks.getBroadcastItem(i).onTvEventScanStatus(type, freq, tsid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mEventScanCallbacks.finishBroadcast();
        }
    }

    public static void onStartScan(Object obj,int result) {
        ((TvService)obj).notifyStartScan(result);
    }

    /**
     * Scan start is reported to live clients, not channel scan clients, with the tuner's result as
     * the only argument.
     */
    private void notifyStartScan(int result) {
        Log.v(TAG, "notifyStartScan");
        Log.v(TAG, "type = " + result);
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onStartScan(result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onCloseScan(Object obj) {
        ((TvService)obj).notifyCloseScan();
    }

    /**
     * Scan close goes to channel scan clients, alongside the status, detect and complete notices.
     */
    private void notifyCloseScan() {
        Log.v(TAG, "notifyCloseScan");
        synchronized (mChannelScanCallbacks) {
            int n = mChannelScanCallbacks.beginBroadcast();
            Log.v(TAG, "n = " + n);
            for (int i = 0; i < n; i++) {
                try {
                    mChannelScanCallbacks.getBroadcastItem(i).onTvChannelScanClose();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mChannelScanCallbacks.finishBroadcast();
        }
    }

    public static void onFullSegChange(Object obj,int mode) {
        ((TvService)obj).notifyFullSegChange(mode);
    }

    /**
     * Full-segment changes go to live clients with the tuner's mode value.
     */
    private void notifyFullSegChange(int mode) {
        Log.v(TAG, "notifyFullSegChange");
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            Log.v(TAG, "n = " + n);
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).onFullSegChange(mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }

    public static void onStationChange(Object obj,int freq,int sid,int result) {
        ((TvService)obj).notifyStationChange(freq,sid,result);
    }

    /**
     * Forwards the station change result to live clients; unlike notifyStartLive it does not
     * update the stored current channel.
     */
    private void notifyStationChange(int freq,int sid,int result) {
        Log.v(TAG, "notifyStationChange");
        Log.d(TAG, "freq       = " + freq);
        Log.d(TAG, "service_id = " + sid);
        synchronized (mLiveCallbacks) {
            int n = mLiveCallbacks.beginBroadcast();
            Log.v(TAG, "n = " + n);
            for (int i = 0; i < n; i++) {
                try {
                    mLiveCallbacks.getBroadcastItem(i).OnStationChange(freq, sid, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mLiveCallbacks.finishBroadcast();
        }
    }
}
