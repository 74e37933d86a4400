/*
 * Exposes device controls through one object that must be built from an Activity context. The
 * constructor gathers Android system services, requests permissions, starts listening for signal
 * strength, widens GPIO file modes through su and initialises CEC through Vnilib. Hardware actions
 * go either to Vnilib calls or to shell commands run by do_exec with an su -c prefix. Readings
 * come from sysfs or device files, Android managers, LibUtil storage, or fields cached by the
 * signal listener. deinitHw undoes the constructor's player and listener, and unregDTVEmgrcv stops
 * the emergency service that regDTVEmgrcv starts.
 */
package com.garmetec.vilib;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.location.Address;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Extends PhoneStateListener so the same object that serves API calls also receives signal
 * callbacks and caches LTE values in its fields between calls.
 */
public class VIapi extends PhoneStateListener {

    /**
     * Receivers registered through regDTVEmgrcv filter on this action string, so whatever sends
     * emergency updates must use exactly this value.
     */
    public final static String VI_EWS_BROADCAST_ACTION = "com.garmetec.vilib.EWS_BROADCAST";

    /**
     * The context passed to the constructor; it is also cast to Activity in checkpermissions, and
     * it is used to register receivers, start services and send broadcasts.
     */
    private Context cxt;
    private Vnilib vl;
    private TelephonyManager tm;
    private ConnectivityManager cm;
    private WifiManager wm;
    private UsbManager um;
    private AudioManager am;
    private BluetoothManager bm;
    private MediaPlayer mp;
    private LibUtil lu;
    /**
     * Non-null only while this instance has started the emergency service; regDTVEmgrcv sets it
     * and unregDTVEmgrcv clears it, which keeps the service from being started twice.
     */
    private Intent startEWSServiceIntent;
    private Vgeocoder gc;

    private static final String TAG = "VIapi";

    private static final String WWAN_NAME = "wwan0";
    private static final String WLAN_NAME = "wlan0";
    private static final String LAN_NAME = "eth0";

    /**
     * Requested as one array; if any single entry is missing, the whole array is asked for again.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_PHONE_STATE};

    /**
     * The LTE fields hold -999 until the first LTE callback and again whenever the network type is
     * not LTE, so callers can treat -999 as no reading.
     */
    private int lteLevel;
    private int lteRssi;
    private int lteRsrp;
    private int lteRsrq;
    private int lteSinr;
    private int lteCqi;

    /**
     * Marker stored through LibUtil.putWD1: the constructor stores 0, and the first watchdog set
     * or toggle on this instance changes it to 1 and stores that.
     */
    private int wd1;

    /**
     * streamType and direction keep the values from the last setVolumelevel call and are
     * overwritten on each call.
     */
    private int streamType;
    private int direction;

    /**
     * Result of CECinit taken once in the constructor; getCECstatus and getCECfwver read this
     * cached value and never call CECinit again.
     */
    private int cecfwver;

    //--------------------------------------------------
    //VIapi constructor
    //--------------------------------------------------
    public VIapi(Context context) {

        // The context must be an Activity whenever a permission is missing, because
        // checkpermissions casts it; a plain application context then fails with
        // ClassCastException.
        cxt = context;

        vl = new Vnilib();
        tm = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        wm = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        um = (UsbManager) cxt.getSystemService(Context.USB_SERVICE);
        am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
        bm = (BluetoothManager) cxt.getSystemService(Context.BLUETOOTH_SERVICE);

        mp = new MediaPlayer();

        lu = new LibUtil(cxt);

        gc = new Vgeocoder(cxt);

        checkpermissions(context);

        // The -999 sentinel is set before listen is called, so getters report no reading rather
        // than 0 until a callback arrives.
        lteLevel = -999;

        lteRssi = -999;
        lteRsrp = -999;
        lteRsrq = -999;
        lteSinr = -999;
        lteCqi = -999;

        // From here on, onSignalStrengthsChanged updates the lte fields; deinitHw passes
        // LISTEN_NONE to stop these updates.
        tm.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Twenty root commands follow, for ten GPIO lines with a direction and a value file each;
        // each one blocks in do_exec until su exits, so construction waits for all of them.
        sendRootCommand("chmod 777 /sys/class/gpio/gpio13/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio13/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio14/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio14/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio32/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio32/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio33/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio33/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio34/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio34/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio35/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio35/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio36/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio36/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio37/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio37/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio39/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio39/value");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio127/direction");
        sendRootCommand("chmod 777 /sys/class/gpio/gpio127/value");

        // A new instance always has wd1 at 0 here, so every construction stores 0 through putWD1.
        if (wd1 == 0) {
            wd1 = 0;
            lu.putWD1(wd1);
        }

        // CECinit runs once per instance; its return is kept as the firmware version, and any
        // value above 0 later counts as CEC working.
        cecfwver = vl.CECinit();
    }

    //--------------------------------------------------
    //VI permission check
    //--------------------------------------------------
    private void checkpermissions(Context context) {
        // Checks each permission in turn; the request code passed is the one the Activity will see
        // in onRequestPermissionsResult.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                // Requests the full array, not just the missing entry, so with three missing
                // permissions the request is issued three times.
                ActivityCompat.requestPermissions((Activity) context, permissions, 321);
            }
        }
    }

    //--------------------------------------------------
    //VI SignalStrength listener
    //--------------------------------------------------
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Reads only when the telephony network type is LTE; any other type resets every cached
        // value to -999.
        super.onSignalStrengthsChanged(signalStrength);

        if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
            try {
                // Each getter is looked up by name through reflection and called on the live
                // SignalStrength object; the result is unboxed to int.
                Method method = signalStrength.getClass().getMethod("getLteLevel");
                lteLevel = (int) method.invoke(signalStrength);

                method = signalStrength.getClass().getMethod("getLteSignalStrength");
                lteRssi = (int) method.invoke(signalStrength);

                method = signalStrength.getClass().getMethod("getLteRsrp");
                lteRsrp = (int) method.invoke(signalStrength);

                method = signalStrength.getClass().getMethod("getLteRsrq");
                lteRsrq = (int) method.invoke(signalStrength);

                method = signalStrength.getClass().getMethod("getLteRssnr");
                lteSinr = (int) method.invoke(signalStrength);

                method = signalStrength.getClass().getMethod("getLteCqi");
                lteCqi = (int) method.invoke(signalStrength);
            } catch (Exception e) {
                // A failure stops at the failing getter: fields set before it keep their new
                // values, the rest keep old ones. If getLteRsrq is missing, level, RSSI and RSRP
                // update while RSRQ, SINR and CQI stay as before.
                e.printStackTrace();
            }
        } else {
            // Leaving LTE resets every cached value, so a stale LTE reading never survives a
            // switch to another network type.
            lteLevel = -999;

            lteRssi = -999;
            lteRsrp = -999;
            lteRsrq = -999;
            lteSinr = -999;
            lteCqi = -999;
        }
    }

    //--------------------------------------------------
    //VIapi linux command execution
    //--------------------------------------------------
    private String do_exec(String cmd) {
        // Returns the standard output lines of the command, each followed by a newline; if
        // starting or reading fails, it returns what was gathered so far, often the empty string.
        String s = "";

        try {
            // Runtime.exec with a single string splits it on whitespace and starts the program
            // directly without a shell, so characters such as > are handed to su as plain
            // arguments.
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = null;
            // Only standard output is read; error output is not collected, so a failing command
            // usually yields an empty string.
            while ((line = in.readLine()) != null) {
                s += line + "\n";
            }
            in.close();
            // Waits for the process after its output ends, so every caller blocks until the
            // command exits.
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return s;
    }

    //--------------------------------------------------
    //VIapi get SN
    //--------------------------------------------------
    private String getSN() {
        // Tries system properties in a fixed order through reflection on
        // android.os.SystemProperties, then Build.SERIAL, stopping at the first non-empty value.
        String szSN = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            // The first argument of invoke is ignored for a static method, so passing the Class
            // object works here.
            String serial = (String) get.invoke(c, "gsm.sn1");
            if (serial.equals("")) {
                serial = (String) get.invoke(c, "ril.serialnumber");
            }
            if (serial.equals("")) {
                serial = (String) get.invoke(c, "ro.serialno");
            }
            if (serial.equals("")) {
                serial = (String) get.invoke(c, "sys.serialnumber");
            }
            if (serial.equals("")) {
                serial = Build.SERIAL;
            }

            // If none of the methods above worked, the result stays null
            if (!serial.equals("")) {
                szSN = serial;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return szSN;
    }

    //--------------------------------------------------
    //VI Get wifi ip address
    //--------------------------------------------------
    private int[] getWifiIpAddress() {
        int[] ip = {0, 0, 0, 0};

        WifiInfo wifiInfo = wm.getConnectionInfo();

        int ipAddress = wifiInfo.getIpAddress();

        // The packed int stores the first octet in the low byte. For 0x04030201 the shifts and
        // masks give 1, 2, 3, 4 in that order.
        ip[0] = (ipAddress & 255);
        ip[1] = (ipAddress >> 8) & 255;
        ip[2] = (ipAddress >> 16) & 255;
        ip[3] = (ipAddress >> 24) & 255;

        return ip;
    }

    //--------------------------------------------------
    //VI Get local ip address
    //--------------------------------------------------
    private int[] getLocalIpAddress() {
        // Every non-loopback IPv4 address on every interface overwrites ip, so the last one
        // enumerated is returned. With no match, the result stays 0.0.0.0.
        int[] ip = {0, 0, 0, 0};
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        // Java bytes are signed, so octets above 127 arrive negative; adding 256
                        // maps them back. A byte of -64 becomes 192, while 10 stays 10.
                        if (inetAddress.getAddress()[0] < 0) {
                            ip[0] = inetAddress.getAddress()[0] + 256;
                        } else {
                            ip[0] = inetAddress.getAddress()[0];
                        }
                        if (inetAddress.getAddress()[1] < 0) {
                            ip[1] = inetAddress.getAddress()[1] + 256;
                        } else {
                            ip[1] = inetAddress.getAddress()[1];
                        }
                        if (inetAddress.getAddress()[2] < 0) {
                            ip[2] = inetAddress.getAddress()[2] + 256;
                        } else {
                            ip[2] = inetAddress.getAddress()[2];
                        }
                        if (inetAddress.getAddress()[3] < 0) {
                            ip[3] = inetAddress.getAddress()[3] + 256;
                        } else {
                            ip[3] = inetAddress.getAddress()[3];
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getLocalIpAddress exception : ", ex.toString());
        }
        return ip;
    }

    //--------------------------------------------------
    //VI Get local ip address
    //--------------------------------------------------
    private int[] getLocalIpAddress(String name) {
        // Looks up a single named interface; an unknown name yields null and the result stays
        // 0.0.0.0.
        int[] ip = {0, 0, 0, 0};
        try {
            // If the interface carries several IPv4 addresses, each overwrites ip in turn and the
            // last one enumerated is returned.
            NetworkInterface intf = NetworkInterface.getByName(name);
            if (intf != null) {
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        if (inetAddress.getAddress()[0] < 0) {
                            ip[0] = inetAddress.getAddress()[0] + 256;
                        } else {
                            ip[0] = inetAddress.getAddress()[0];
                        }
                        if (inetAddress.getAddress()[1] < 0) {
                            ip[1] = inetAddress.getAddress()[1] + 256;
                        } else {
                            ip[1] = inetAddress.getAddress()[1];
                        }
                        if (inetAddress.getAddress()[2] < 0) {
                            ip[2] = inetAddress.getAddress()[2] + 256;
                        } else {
                            ip[2] = inetAddress.getAddress()[2];
                        }
                        if (inetAddress.getAddress()[3] < 0) {
                            ip[3] = inetAddress.getAddress()[3] + 256;
                        } else {
                            ip[3] = inetAddress.getAddress()[3];
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getLocalIpAddress exception : ", ex.toString());
        }
        return ip;
    }

    //--------------------------------------------------
    //VI Get local mac address
    //--------------------------------------------------
    private int[] getLocalMacAddress(String name) {
        // Converts six signed hardware-address bytes to 0..255. Returns all zeros if the interface
        // does not exist or has no hardware address.
        int[] mac = {0, 0, 0, 0, 0, 0};

        try {
            NetworkInterface intf = NetworkInterface.getByName(name);
            if (intf != null) {
                byte[] MAC = intf.getHardwareAddress();
                if (MAC == null) {
                    return mac;
                }
                // Reads indexes 0 to 5, so the hardware address must have at least six bytes.
                if (MAC[0] < 0) {
                    mac[0] = MAC[0] + 256;
                } else {
                    mac[0] = MAC[0];
                }
                if (MAC[1] < 0) {
                    mac[1] = MAC[1] + 256;
                } else {
                    mac[1] = MAC[1];
                }
                if (MAC[2] < 0) {
                    mac[2] = MAC[2] + 256;
                } else {
                    mac[2] = MAC[2];
                }
                if (MAC[3] < 0) {
                    mac[3] = MAC[3] + 256;
                } else {
                    mac[3] = MAC[3];
                }
                if (MAC[4] < 0) {
                    mac[4] = MAC[4] + 256;
                } else {
                    mac[4] = MAC[4];
                }
                if (MAC[5] < 0) {
                    mac[5] = MAC[5] + 256;
                } else {
                    mac[5] = MAC[5];
                }
            }
        } catch (SocketException ex) {
            Log.e("getLocalMacAddress exception : ", ex.toString());
        }

        return mac;
    }

    //--------------------------------------------------
    //VI Get ip address
    //--------------------------------------------------
    private int[] getIpAddress() {
        // Picks the source by the active network type: Wi-Fi reads WifiManager, mobile scans every
        // interface, and any other type reports loopback.
        int[] ip = new int[4];

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        int type = networkInfo.getType();
        int subType = networkInfo.getSubtype();

        // The Wi-Fi and mobile branches each replace ip with a new array; only the loopback branch
        // writes into the array made above.
        if (type == ConnectivityManager.TYPE_WIFI) {
            ip = getWifiIpAddress();
        } else {
            if (type == ConnectivityManager.TYPE_MOBILE) {
                ip = getLocalIpAddress();
            } else {
                ip[0] = 127;
                ip[1] = 0;
                ip[2] = 0;
                ip[3] = 1;
            }
        }

        return ip;
    }

    //--------------------------------------------------
    // Send command with root
    // Input: linux command
    // Output: res
    //--------------------------------------------------
    public String sendRootCommand(String cmd) {
        // Prepends su -c and runs through do_exec, returning its standard output; the same
        // whitespace splitting and blocking apply.
        String res = do_exec("su -c " + cmd);
        return res;
    }

    //--------------------------------------------------
    // Initialize hw
    // Input: operation mode
    // Output: res
    //--------------------------------------------------
    public int initHw(int mode) {
        int res = 0;

        // getLTEhw may power-cycle the modem and sleep 500 ms first; SetGpio36 gets 1 only when
        // that check returns 1, so results 2 and 0 both set it to 0. The result is always 0.
        if (getLTEhw() == 1) {
            vl.SetGpio36(1);
        } else {
            vl.SetGpio36(0);
        }

        return res;
    }

    //--------------------------------------------------
    // Deinitialize hw
    // Output: res
    //--------------------------------------------------
    public int deinitHw() {
        int res = 0;

        // Releases what the constructor took: the media player and the signal strength listener.
        mp.release();
        tm.listen(this, PhoneStateListener.LISTEN_NONE);

        return res;
    }

    //--------------------------------------------------
    // Get system serial number
    // Output: serial number
    //--------------------------------------------------
    public String getSystemSerialNumber() {
        // Returns null when every property and Build.SERIAL is empty or reflection throws.
        String res = getSN();
        return res;
    }

    //--------------------------------------------------
    // Set system reboot
    //--------------------------------------------------
    public void setSystemReboot() {
        // Asks the activity manager, as root, to start the reboot intent; the call blocks until
        // the am command exits.
        do_exec("su -c am start -a android.intent.action.REBOOT");
    }

    //--------------------------------------------------
    // Get lte hw
    // Output: res
    //--------------------------------------------------
    public int getLTEhw() {
        // Returns 1 when /dev/ttyUSB2 exists, and 2 when ttyUSB0 and ttyUSB3 exist but ttyUSB2
        // does not. It returns 0 when neither ttyUSB2 nor ttyUSB0 exists.
        int res = 0;
        File file1 = new File("/dev/ttyUSB2");
        if (file1.exists()) {
            res = 1;
        } else {
            File file2 = new File("/dev/ttyUSB0");
            if (file2.exists()) {
                File file3 = new File("/dev/ttyUSB3");
                if (file3.exists()) {
                    res = 2;
                } else {
                    // Only ttyUSB0 is present: the power scripts are cycled off, then on, with a
                    // 500 ms pause, blocking the caller.
                    setLTEhw(false);

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    setLTEhw(true);
                    // Reports 1 after the power cycle without checking the device files again.
                    res = 1;
                }
            } else {
                res = 0;
            }
        }

        return res;
    }

    //--------------------------------------------------
    // Set lte hw
    // Input: enable
    //--------------------------------------------------
    public void setLTEhw(boolean enable) {
        // Runs the same powerup.sh and powerdwn.sh scripts as setDTVhw, but without the pause that
        // setDTVhw adds.
        if (enable) {
            do_exec("su -c powerup.sh");
        } else {
            do_exec("su -c powerdwn.sh");
        }
    }

    //--------------------------------------------------
    // Get lte network
    // Output: res
    //--------------------------------------------------
    public boolean getLTEnetwork() {
        boolean res = false;
        // Reads the current network type on every call, not the cached listener state, so it can
        // differ briefly from the lte fields.
        if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
            res = true;
        } else {
            res = false;
        }

        return res;
    }

    //--------------------------------------------------
    // Set lte data
    // Input: enable
    //--------------------------------------------------
    public void setLTEdata(boolean enable) {
        if (enable) {
            // The flag is stored through LibUtil before the shell command runs, so it is recorded
            // even if svc fails.
            lu.putMNS(1);
            do_exec("su -c svc data enable");
        } else {
            lu.putMNS(0);
            do_exec("su -c svc data disable");
        }
    }

    //--------------------------------------------------
    // Get lte signal strength
    // Output: res
    //--------------------------------------------------
    public int getLTEsignalstrength() {
        // Returns the RSRP cached by onSignalStrengthsChanged, or -999 outside LTE or before the
        // first callback.
        return lteRsrp;
    }

    //--------------------------------------------------
    // Get lte signal level
    // Output: res
    //--------------------------------------------------
    public int getLTEsignallevel() {
        // Returns the level cached by onSignalStrengthsChanged, with the same -999 sentinel.
        return lteLevel;
    }

    //--------------------------------------------------
    // Get lte ip address
    // Output: ip address
    //--------------------------------------------------
    public int[] getLTEipaddr() {
        // Reads the wwan0 interface directly; a missing interface or one without an IPv4 address
        // gives 0.0.0.0.
        int[] ip = getLocalIpAddress(WWAN_NAME);
        return ip;
    }

    //--------------------------------------------------
    // Get lte mac address
    // Output: mac address
    //--------------------------------------------------
    public int[] getLTEmacaddr() {
        int[] mac = getLocalMacAddress(WWAN_NAME);
        return mac;
    }

    //--------------------------------------------------
    // Get dtv hw
    // Output: res
    //--------------------------------------------------
    public int getDTVhw() {
        // Pure pass-through to Vnilib; the meaning of the returned code is defined there.
        int res = vl.GetDTVHw();
        return res;
    }

    //--------------------------------------------------
    // Set dtv hw
    // Input: enable
    //--------------------------------------------------
    public void setDTVhw(boolean enable) {
        // Each branch runs a power script and then sleeps 500 ms, so one call blocks for at least
        // half a second.
        if (enable) {
            do_exec("su -c powerup.sh");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // GPIO 36 is set to 0 after power-up; initHw drives the same line from the LTE check,
            // so the two paths can override each other.
            vl.SetGpio36(0);
        } else {
            do_exec("su -c powerdwn.sh");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------
    // Get dtv lna
    // Output: res
    //--------------------------------------------------
    public int getDTVlna() {
        int res = 0;
        // The value is read through su; the result is 1 when the output contains the character 1
        // anywhere, else 0, including when the command yields nothing.
        String temp = do_exec("su -c cat /sys/class/gpio/gpio34/value");
        if (temp.contains("1")) {
            res = 1;
        } else {
            res = 0;
        }

        return res;
    }

    //--------------------------------------------------
    // Set dtv lna
    // Input: enable
    //--------------------------------------------------
    public void setDTVlna(boolean enable) {
        if (enable) {
            // The > in this command is passed to su as an argument by do_exec, so the write
            // depends on how su runs it.
            do_exec("su -c echo 1 > /sys/class/gpio/gpio34/value");
        } else {
            do_exec("su -c echo 0 > /sys/class/gpio/gpio34/value");
        }
    }

    //--------------------------------------------------
    // Get dtv lnb
    // Output: res
    //--------------------------------------------------
    public int getDTVlnb() {
        int res = 0;
        // Same read as getDTVlna but on GPIO 37; empty output counts as 0.
        String temp = do_exec("su -c cat /sys/class/gpio/gpio37/value");
        if (temp.contains("1")) {
            res = 1;
        } else {
            res = 0;
        }

        return res;
    }

    //--------------------------------------------------
    // Set dtv lnb
    // Input: enable
    //--------------------------------------------------
    public void setDTVlnb(boolean enable) {
        if (enable) {
            do_exec("su -c echo 1 > /sys/class/gpio/gpio37/value");
        } else {
            do_exec("su -c echo 0 > /sys/class/gpio/gpio37/value");
        }
    }

    //--------------------------------------------------
    // Set dtv operation
    // Input: enable
    // Output: res
    //--------------------------------------------------
    public int setDTVoperation(boolean enable) {
        int res = 0;

        if (enable) {
            // The buffer size of 1024 * 1024 = 1048576 is set before DtvStart, and DtvStart's
            // result decides whether init runs at all.
            vl.DtvCtrlBufsize(1024 * 1024);

            // A nonzero start code returns at once, with no log line and no power-cycle retry.
            res = vl.DtvStart();
            if (res == 0) {
                res = vl.DtvCtrlInit(1);
            } else {
                return res;
            }
        } else {
            // The disable path ignores the results of stop and deinit and always returns 0.
            vl.DtvStop();
            vl.DtvDeinit();
        }

        Log.d(TAG, "setDTVoperation : rc = " + res);

        if (enable) {
            // Up to two retries run only when DtvCtrlInit(1) failed. Each retry power-cycles
            // through setDTVhw off and on, with at least 1 s of sleep. If the first init gives -1
            // and the first retry gives 0, the result is 0; if all fail, the last code is
            // returned.
            for (int i=0; i<2; i++) {
                if (res != 0) {
                    // Power-cycling also drives GPIO 36 to 0 through setDTVhw(true).
                    setDTVhw(false);
                    setDTVhw(true);
                    res = vl.DtvCtrlInit(1);
                    Log.d(TAG, "setDTVoperation("+i+") : rc = " + res);
                } else {
                    break;
                }
            }
        }

        return res;
    }

    //--------------------------------------------------
    // Set dtv streaming
    // Input: enable
    //--------------------------------------------------
    public void setDTVstreaming(boolean enable) {
        if (enable) {
            // Passes 1 or 0 to DtvCtrlDss; nothing is returned, so the caller gets no success
            // code.
            vl.DtvCtrlDss(1);
        } else {
            vl.DtvCtrlDss(0);
        }
    }

    //--------------------------------------------------
    // Set dtv tsout
    // Input: enable
    //--------------------------------------------------
    public void setDTVtsout(boolean enable) {
        if (enable) {
            vl.DtvCtrlTsout(1);
        } else {
            vl.DtvCtrlTsout(0);
        }
    }

    //--------------------------------------------------
    // Set dtv tune
    // Input: broadcast type, frequency, tsid
    // Output: res
    //--------------------------------------------------
    public int setDTVtune(int broadcasttype, int frequency, long tsid) {
        int res = 0;
        // Mode, channel and TSID must be set before DtvCtrlInit(2), which reads them; changing
        // this order tunes to stale values.
        vl.DtvCtrlMode(broadcasttype);
        vl.DtvCtrlChannel(frequency);
        vl.DtvCtrlTsid(tsid);

        // Init code 0 leads to the lock call, whose code is returned; any nonzero init code is
        // folded into -1, and the real code is lost.
        res = vl.DtvCtrlInit(2);
        if (res == 0) {
            res = vl.DtvCtrlLock();
        } else {
            res = -1;
        }

        return res;
    }

    //--------------------------------------------------
    // Set dtv tune
    // Input: broadcast type, service name
    // Output: res
    //--------------------------------------------------
    public int setDTVtune(int broadcasttype, String servicename) {
        int res = 0;

        // Builds a fresh list from getDTVchlist each call and searches it from the start.
        ArrayList<Vchdata> arrayList = getDTVchlist(broadcasttype);
        for (int i = 0; i < arrayList.size(); i++) {
            // Matches the internal name, not the service name, and the match is case-sensitive.
            // For type 1, BS03/TS1 tunes to 11765 with TSID 16433; for type 0, the name must be
            // the frequency followed by a space and KHz.
            if (servicename.equals(arrayList.get(i).getInternalname())) {
                res = setDTVtune(broadcasttype, arrayList.get(i).getFrequency(),
                        (long) arrayList.get(i).getTsid());
                break;
            }
        }

        // When no entry matches, nothing is tuned and 0 is returned.
        return res;
    }

    //--------------------------------------------------
    // Get dtv cn
    // Output: res
    //--------------------------------------------------
    public float getDTVcn() {
        // Pass-through to Vnilib; returns whatever float it reports for the current tune.
        float res = vl.DtvCtrlCn();
        return res;
    }

    //--------------------------------------------------
    // Get dtv emergency service information
    // Output: res
    //--------------------------------------------------
    public int getDTVemg() {
        // Pass-through to Vnilib; the value's meaning is defined by DtvCtrlEmg.
        int res = vl.DtvCtrlEmg();
        return res;
    }

    /**
     * The receiver is registered on every call, while the service is started only on the first
     * call until unregDTVEmgrcv runs; the interval is handed to the service as an intent extra.
     */
    public void regDTVEmgrcv(BroadcastReceiver broadcastReceiver, int interval) {
        // Registering the same receiver again is accepted by Android, but one unregister call
        // removes it.
        cxt.registerReceiver(broadcastReceiver, new IntentFilter(VI_EWS_BROADCAST_ACTION));
        // The intent field is the only guard against starting a second service, so the interval of
        // later calls is ignored until unregister.
        if (startEWSServiceIntent == null) {
            vl.SetDtvEmgSvc(0);
            startEWSServiceIntent = new Intent(cxt, LibService.class);
            // The extra key comes from a string resource, so the service must read it with the
            // same resource name.
            startEWSServiceIntent.putExtra(cxt.getString(R.string.svcint), interval);
            cxt.startService(startEWSServiceIntent);
        }
    }

    /**
     * The receiver must have been registered, because Context.unregisterReceiver throws
     * IllegalArgumentException for an unknown receiver, and the service stop below is then
     * skipped.
     */
    public void unregDTVEmgrcv(BroadcastReceiver broadcastReceiver) {
        // Stop service.
        cxt.unregisterReceiver(broadcastReceiver);
        // SetDtvEmgSvc(1) is called before the service stops; the field is cleared so a later
        // regDTVEmgrcv starts a new service.
        if (startEWSServiceIntent != null) {
            vl.SetDtvEmgSvc(1);
            cxt.stopService(startEWSServiceIntent);
            startEWSServiceIntent = null;
        }
    }

    //--------------------------------------------------
    // Get dtv ber
    // Output: res
    //--------------------------------------------------
    public double getDTVber() {
        // Pass-through to Vnilib; returns the bit error rate it reports as a double.
        double res = vl.DtvCtrlBer();
        return res;
    }

    //--------------------------------------------------
    // Get dtv buffer level
    // Output: res
    //--------------------------------------------------
    public int getDTVbuflevel() {
        // Pass-through to Vnilib; reports how full the stream buffer is in Vnilib's own units.
        int res = vl.DtvCtrlBuflevel();
        return res;
    }

    //--------------------------------------------------
    // Get dtv year
    // Output: res
    //--------------------------------------------------
    public long getDTVtotyear() {
        // This and the five time getters below each make a separate Vnilib call, so a value read
        // between calls can mix fields from two updates.
        long res = vl.DtvCtrlYear();
        return res;
    }

    //--------------------------------------------------
    // Get dtv month
    // Output: res
    //--------------------------------------------------
    public long getDTVtotmonth() {
        long res = vl.DtvCtrlMonth();
        return res;
    }

    //--------------------------------------------------
    // Get dtv day
    // Output: res
    //--------------------------------------------------
    public long getDTVtotday() {
        long res = vl.DtvCtrlDay();
        return res;
    }

    //--------------------------------------------------
    // Get dtv hour
    // Output: res
    //--------------------------------------------------
    public long getDTVtothour() {
        long res = vl.DtvCtrlHour();
        return res;
    }

    //--------------------------------------------------
    // Get dtv minute
    // Output: res
    //--------------------------------------------------
    public long getDTVtotmin() {
        long res = vl.DtvCtrlMin();
        return res;
    }

    //--------------------------------------------------
    // Get dtv second
    // Output: res
    //--------------------------------------------------
    public long getDTVtotsec() {
        long res = vl.DtvCtrlSec();
        return res;
    }

    //--------------------------------------------------
    // Get dtv service list
    // Input: broadcast type
    // Output: res
    //--------------------------------------------------
    public ArrayList<Vchdata> getDTVchlist(int broadcasttype) {
        // Returns a new list each call; type 0 is generated by channel number, and every other
        // type gets the same fixed list stamped with type 1.
        ArrayList<Vchdata> res = new ArrayList<>();

        if (broadcasttype == 0) {
            // Channels 1 through 62 give 62 entries; ChToFreq is called twice per channel, once
            // for the frequency and once for the internal name.
            for (int i = 1; i < 63; i++) {
                Vchdata vchdata = new Vchdata();
                vchdata.setBroadcasttype(0);
                vchdata.setTsid(0);
                vchdata.setFrequency(vl.ChToFreq(i));
                // setDTVtune by name matches this generated text, so it must stay in step with the
                // frequency value.
                vchdata.setInternalname(vl.ChToFreq(i) + " KHz");
                vchdata.setServicename("TCH" + i);

                res.add(vchdata);
            }
        } else {
            // Each fixed entry gets an empty service name, a frequency, a TSID and an internal
            // name of the form BSnn/TSn; setDTVtune by name looks entries up by that internal
            // name.
            Vchdata vchdata01 = new Vchdata();
            vchdata01.setBroadcasttype(1);
            vchdata01.setServicename("");
            vchdata01.setFrequency(11727);
            vchdata01.setTsid(16400);
            vchdata01.setInternalname("BS01" + "/TS0");

            res.add(vchdata01);

            Vchdata vchdata02 = new Vchdata();
            vchdata02.setBroadcasttype(1);
            vchdata02.setServicename("");
            vchdata02.setFrequency(11727);
            vchdata02.setTsid(16401);
            vchdata02.setInternalname("BS01" + "/TS1");

            res.add(vchdata02);

            Vchdata vchdata03 = new Vchdata();
            vchdata03.setBroadcasttype(1);
            vchdata03.setServicename("");
            vchdata03.setFrequency(11727);
            vchdata03.setTsid(16402);
            vchdata03.setInternalname("BS01" + "/TS2");

            res.add(vchdata03);

            Vchdata vchdata04 = new Vchdata();
            vchdata04.setBroadcasttype(1);
            vchdata04.setServicename("");
            vchdata04.setFrequency(11765);
            vchdata04.setTsid(16432);
            vchdata04.setInternalname("BS03" + "/TS0");

            res.add(vchdata04);

            Vchdata vchdata05 = new Vchdata();
            vchdata05.setBroadcasttype(1);
            vchdata05.setServicename("");
            vchdata05.setFrequency(11765);
            vchdata05.setTsid(16433);
            vchdata05.setInternalname("BS03" + "/TS1");

            res.add(vchdata05);

            Vchdata vchdata06 = new Vchdata();
            vchdata06.setBroadcasttype(1);
            vchdata06.setServicename("");
            vchdata06.setFrequency(11765);
            vchdata06.setTsid(17970);
            vchdata06.setInternalname("BS03" + "/TS2");

            res.add(vchdata06);

            Vchdata vchdata07 = new Vchdata();
            vchdata07.setBroadcasttype(1);
            vchdata07.setServicename("");
            vchdata07.setFrequency(11804);
            vchdata07.setTsid(17488);
            vchdata07.setInternalname("BS05" + "/TS0");

            res.add(vchdata07);

            Vchdata vchdata08 = new Vchdata();
            vchdata08.setBroadcasttype(1);
            vchdata08.setServicename("");
            vchdata08.setFrequency(11804);
            vchdata08.setTsid(17489);
            vchdata08.setInternalname("BS05" + "/TS1");

            res.add(vchdata08);

            Vchdata vchdata09 = new Vchdata();
            vchdata09.setBroadcasttype(1);
            vchdata09.setServicename("");
            vchdata09.setFrequency(11880);
            vchdata09.setTsid(16528);
            vchdata09.setInternalname("BS09" + "/TS0");

            res.add(vchdata09);

            Vchdata vchdata10 = new Vchdata();
            vchdata10.setBroadcasttype(1);
            vchdata10.setServicename("");
            vchdata10.setFrequency(11880);
            vchdata10.setTsid(16529);
            vchdata10.setInternalname("BS09" + "/TS1");

            res.add(vchdata10);

            Vchdata vchdata11 = new Vchdata();
            vchdata11.setBroadcasttype(1);
            vchdata11.setServicename("");
            vchdata11.setFrequency(11880);
            vchdata11.setTsid(16530);
            vchdata11.setInternalname("BS09" + "/TS2");

            res.add(vchdata11);

            Vchdata vchdata12 = new Vchdata();
            vchdata12.setBroadcasttype(1);
            vchdata12.setServicename("");
            vchdata12.setFrequency(11919);
            vchdata12.setTsid(18096);
            vchdata12.setInternalname("BS11" + "/TS0");

            res.add(vchdata12);

            Vchdata vchdata13 = new Vchdata();
            vchdata13.setBroadcasttype(1);
            vchdata13.setServicename("");
            vchdata13.setFrequency(11919);
            vchdata13.setTsid(18097);
            vchdata13.setInternalname("BS11" + "/TS1");

            res.add(vchdata13);

            Vchdata vchdata14 = new Vchdata();
            vchdata14.setBroadcasttype(1);
            vchdata14.setServicename("");
            vchdata14.setFrequency(11919);
            vchdata14.setTsid(18098);
            vchdata14.setInternalname("BS11" + "/TS2");

            res.add(vchdata14);

            Vchdata vchdata15 = new Vchdata();
            vchdata15.setBroadcasttype(1);
            vchdata15.setServicename("");
            vchdata15.setFrequency(11957);
            vchdata15.setTsid(16592);
            vchdata15.setInternalname("BS13" + "/TS0");

            res.add(vchdata15);

            Vchdata vchdata16 = new Vchdata();
            vchdata16.setBroadcasttype(1);
            vchdata16.setServicename("");
            vchdata16.setFrequency(11957);
            vchdata16.setTsid(16593);
            vchdata16.setInternalname("BS13" + "/TS1");

            res.add(vchdata16);

            Vchdata vchdata17 = new Vchdata();
            vchdata17.setBroadcasttype(1);
            vchdata17.setServicename("");
            vchdata17.setFrequency(11957);
            vchdata17.setTsid(18130);
            vchdata17.setInternalname("BS13" + "/TS2");

            res.add(vchdata17);

            Vchdata vchdata18 = new Vchdata();
            vchdata18.setBroadcasttype(1);
            vchdata18.setServicename("");
            vchdata18.setFrequency(11996);
            vchdata18.setTsid(16625);
            vchdata18.setInternalname("BS15" + "/TS0");

            res.add(vchdata18);

            Vchdata vchdata19 = new Vchdata();
            vchdata19.setBroadcasttype(1);
            vchdata19.setServicename("");
            vchdata19.setFrequency(11996);
            vchdata19.setTsid(16626);
            vchdata19.setInternalname("BS15" + "/TS1");

            res.add(vchdata19);

            Vchdata vchdata20 = new Vchdata();
            vchdata20.setBroadcasttype(1);
            vchdata20.setServicename("");
            vchdata20.setFrequency(12072);
            vchdata20.setTsid(18224);
            vchdata20.setInternalname("BS19" + "/TS0");

            res.add(vchdata20);

            Vchdata vchdata21 = new Vchdata();
            vchdata21.setBroadcasttype(1);
            vchdata21.setServicename("");
            vchdata21.setFrequency(12072);
            vchdata21.setTsid(18225);
            vchdata21.setInternalname("BS19" + "/TS1");

            res.add(vchdata21);

            Vchdata vchdata22 = new Vchdata();
            vchdata22.setBroadcasttype(1);
            vchdata22.setServicename("");
            vchdata22.setFrequency(12072);
            vchdata22.setTsid(18226);
            vchdata22.setInternalname("BS19" + "/TS2");

            res.add(vchdata22);

            Vchdata vchdata23 = new Vchdata();
            vchdata23.setBroadcasttype(1);
            vchdata23.setServicename("");
            vchdata23.setFrequency(12111);
            vchdata23.setTsid(18256);
            vchdata23.setInternalname("BS21" + "/TS0");

            res.add(vchdata23);

            Vchdata vchdata24 = new Vchdata();
            vchdata24.setBroadcasttype(1);
            vchdata24.setServicename("");
            vchdata24.setFrequency(12111);
            vchdata24.setTsid(18257);
            vchdata24.setInternalname("BS21" + "/TS1");

            res.add(vchdata24);

            Vchdata vchdata25 = new Vchdata();
            vchdata25.setBroadcasttype(1);
            vchdata25.setServicename("");
            vchdata25.setFrequency(12111);
            vchdata25.setTsid(18258);
            vchdata25.setInternalname("BS21" + "/TS2");

            res.add(vchdata25);

            Vchdata vchdata26 = new Vchdata();
            vchdata26.setBroadcasttype(1);
            vchdata26.setServicename("");
            vchdata26.setFrequency(12149);
            vchdata26.setTsid(18288);
            vchdata26.setInternalname("BS23" + "/TS0");

            res.add(vchdata26);

            Vchdata vchdata27 = new Vchdata();
            vchdata27.setBroadcasttype(1);
            vchdata27.setServicename("");
            vchdata27.setFrequency(12149);
            vchdata27.setTsid(18289);
            vchdata27.setInternalname("BS23" + "/TS1");

            res.add(vchdata27);

            Vchdata vchdata28 = new Vchdata();
            vchdata28.setBroadcasttype(1);
            vchdata28.setServicename("");
            vchdata28.setFrequency(12149);
            vchdata28.setTsid(18290);
            vchdata28.setInternalname("BS23" + "/TS2");

            res.add(vchdata28);

            // The remaining eleven entries have TSID 0 and a single TS0 name each, so 40 fixed
            // entries are returned in all.
            Vchdata vchdata29 = new Vchdata();
            vchdata29.setBroadcasttype(1);
            vchdata29.setServicename("");
            vchdata29.setFrequency(12291);
            vchdata29.setTsid(0);
            vchdata29.setInternalname("ND02" + "/TS0");

            res.add(vchdata29);

            Vchdata vchdata30 = new Vchdata();
            vchdata30.setBroadcasttype(1);
            vchdata30.setServicename("");
            vchdata30.setFrequency(12331);
            vchdata30.setTsid(0);
            vchdata30.setInternalname("ND04" + "/TS0");

            res.add(vchdata30);

            Vchdata vchdata31 = new Vchdata();
            vchdata31.setBroadcasttype(1);
            vchdata31.setServicename("");
            vchdata31.setFrequency(12371);
            vchdata31.setTsid(0);
            vchdata31.setInternalname("ND06" + "/TS0");

            res.add(vchdata31);

            Vchdata vchdata32 = new Vchdata();
            vchdata32.setBroadcasttype(1);
            vchdata32.setServicename("");
            vchdata32.setFrequency(12411);
            vchdata32.setTsid(0);
            vchdata32.setInternalname("ND08" + "/TS0");

            res.add(vchdata32);

            Vchdata vchdata33 = new Vchdata();
            vchdata33.setBroadcasttype(1);
            vchdata33.setServicename("");
            vchdata33.setFrequency(12451);
            vchdata33.setTsid(0);
            vchdata33.setInternalname("ND10" + "/TS0");

            res.add(vchdata33);

            Vchdata vchdata34 = new Vchdata();
            vchdata34.setBroadcasttype(1);
            vchdata34.setServicename("");
            vchdata34.setFrequency(12491);
            vchdata34.setTsid(0);
            vchdata34.setInternalname("ND12" + "/TS0");

            res.add(vchdata34);

            Vchdata vchdata35 = new Vchdata();
            vchdata35.setBroadcasttype(1);
            vchdata35.setServicename("");
            vchdata35.setFrequency(12531);
            vchdata35.setTsid(0);
            vchdata35.setInternalname("ND14" + "/TS0");

            res.add(vchdata35);

            Vchdata vchdata36 = new Vchdata();
            vchdata36.setBroadcasttype(1);
            vchdata36.setServicename("");
            vchdata36.setFrequency(12571);
            vchdata36.setTsid(0);
            vchdata36.setInternalname("ND16" + "/TS0");

            res.add(vchdata36);

            Vchdata vchdata37 = new Vchdata();
            vchdata37.setBroadcasttype(1);
            vchdata37.setServicename("");
            vchdata37.setFrequency(12611);
            vchdata37.setTsid(0);
            vchdata37.setInternalname("ND18" + "/TS0");

            res.add(vchdata37);

            Vchdata vchdata38 = new Vchdata();
            vchdata38.setBroadcasttype(1);
            vchdata38.setServicename("");
            vchdata38.setFrequency(12651);
            vchdata38.setTsid(0);
            vchdata38.setInternalname("ND20" + "/TS0");

            res.add(vchdata38);

            Vchdata vchdata39 = new Vchdata();
            vchdata39.setBroadcasttype(1);
            vchdata39.setServicename("");
            vchdata39.setFrequency(12691);
            vchdata39.setTsid(0);
            vchdata39.setInternalname("ND22" + "/TS0");

            res.add(vchdata39);

            Vchdata vchdata40 = new Vchdata();
            vchdata40.setBroadcasttype(1);
            vchdata40.setServicename("");
            vchdata40.setFrequency(12731);
            vchdata40.setTsid(0);
            vchdata40.setInternalname("ND24" + "/TS0");

            res.add(vchdata40);
        }

        return res;
    }

    //--------------------------------------------------
    // Set wifi & bt hw
    // Input: enable
    //--------------------------------------------------
    public void setWifiBThw(boolean enable) {
        // Enabling writes 1 to GPIO 32, waits 500 ms, then takes wlan0 down, up and down again, so
        // the interface ends down after this call.
        if (enable) {
            do_exec("su -c echo 1 > /sys/class/gpio/gpio32/value");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Three root ifconfig commands run one after another, each blocking until it exits.
            do_exec("su -c ifconfig wlan0 down");
            do_exec("su -c ifconfig wlan0 up");
            do_exec("su -c ifconfig wlan0 down");
        } else {
            do_exec("su -c echo 0 > /sys/class/gpio/gpio32/value");

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //--------------------------------------------------
    // Get wifi enabled
    // Output: res
    //--------------------------------------------------
    public int getWifienabled() {
        int res = 0;
        // Reports 1 or 0 from WifiManager.isWifiEnabled, independent of setWifiBThw's GPIO state.
        if (wm.isWifiEnabled()) {
            res = 1;
        } else {
            res = 0;
        }

        return res;
    }

    //--------------------------------------------------
    // Set wifi data
    // Input: enable
    //--------------------------------------------------
    public void setWifidata(boolean enable) {
        if (enable) {
            // Goes through su and svc, so the caller's own Wi-Fi permissions are not what decides
            // this change.
            do_exec("su -c svc wifi enable");
        } else {
            do_exec("su -c svc wifi disable");
        }
    }

    //--------------------------------------------------
    // Get wifi signal level
    // Output: level
    //--------------------------------------------------
    public int getWifisignallevel() {
        int level = 0;
        WifiInfo wifiInfo = wm.getConnectionInfo();

        // A null BSSID means no connected access point, and the level is then 0.
        if (wifiInfo.getBSSID() != null) {
            int strength = wifiInfo.getRssi();
            // Maps RSSI onto 10 buckets, so the result ranges from 0 to 9.
            level = WifiManager.calculateSignalLevel(strength, 10);
        } else {
            level = 0;
        }

        return level;
    }

    //--------------------------------------------------
    // Get wifi ip address
    // Output: ip address
    //--------------------------------------------------
    public int[] getWifiipaddr() {
        int[] ip = getLocalIpAddress(WLAN_NAME);
        return ip;
    }

    //--------------------------------------------------
    // Get wifi mac address
    // Output: mac address
    //--------------------------------------------------
    public int[] getWifimacaddr() {
        int[] mac = getLocalMacAddress(WLAN_NAME);
        return mac;
    }

    //--------------------------------------------------
    // Get bt enabled
    // Output: res
    //--------------------------------------------------
    public int getBTenabled() {
        int res = 0;
        // The adapter comes from BluetoothManager on every call, so the answer follows the live
        // state.
        BluetoothAdapter bluetoothAdapter = bm.getAdapter();
        if (bluetoothAdapter.isEnabled()) {
            res = 1;
        } else {
            res = 0;
        }

        return res;
    }

    //--------------------------------------------------
    // Set bt data
    // Input: enable
    //--------------------------------------------------
    public void setBTdata(boolean enable) {
        if (enable) {
            // Runs svc through su; setBTclass uses this pair with a 500 ms pause to restart
            // Bluetooth.
            do_exec("su -c svc bluetooth enable");
        } else {
            do_exec("su -c svc bluetooth disable");
        }
    }

    //--------------------------------------------------
    // Get bt class
    // Output: res
    //--------------------------------------------------
    public int getBTclass() {
        int res = 0;
        // Hashes the active firmware file with md5sum and compares the output to two fixed
        // digests: the first gives 1, the second 2, and any other output, including empty, gives
        // 0.
        String temp = do_exec("su -c md5sum /data/garmetec/BCM4359C0.hcd");
        if (temp.contains("2a2ab639dfc54c8faf188da21819078c")) {
            res = 1;
        } else if (temp.contains("55b5e280e7f118cf130f2b58cb3a1ccd")) {
            res = 2;
        } else {
            res = 0;
        }

        return res;
    }

    //--------------------------------------------------
    // Set bt class
    // Input: btclass
    //--------------------------------------------------
    public void setBTclass(int btclass) {
        // Copies a variant file over the active firmware only when the current class differs; a
        // class other than 1 or 2 copies nothing.
        if (getBTclass() != btclass) {
            if (btclass == 1) {
                do_exec("su -c cp /data/garmetec/BCM4359C0_CL1.hcd /data/garmetec/BCM4359C0.hcd");
            } else if (btclass == 2) {
                do_exec("su -c cp /data/garmetec/BCM4359C0_CL2.hcd /data/garmetec/BCM4359C0.hcd");
            }

            // Restarts Bluetooth only if it is on; when the class differs it restarts even if no
            // copy was made, for example when btclass is 3.
            if (getBTenabled() == 1) {
                setBTdata(false);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                setBTdata(true);
            }
        }
    }

    //--------------------------------------------------
    // Get bt mac address
    // Output: mac address
    //--------------------------------------------------
    public int[] getBTmacaddr() {
        int[] mac = {0, 0, 0, 0, 0, 0};

        BluetoothAdapter bluetoothAdapter = bm.getAdapter();

        // When Bluetooth is off, the result stays all zeros; the else branch writes the same zeros
        // again.
        if (bluetoothAdapter.isEnabled()) {
            String temp = bluetoothAdapter.getAddress();
            // Expects six colon-separated hex octets; each is parsed base 16, so AB becomes 171.
            String octets[] = temp.split(":");
            mac[0] = Integer.parseInt(octets[0], 16);
            mac[1] = Integer.parseInt(octets[1], 16);
            mac[2] = Integer.parseInt(octets[2], 16);
            mac[3] = Integer.parseInt(octets[3], 16);
            mac[4] = Integer.parseInt(octets[4], 16);
            mac[5] = Integer.parseInt(octets[5], 16);
        } else {
            mac[0] = 0;
            mac[1] = 0;
            mac[2] = 0;
            mac[3] = 0;
            mac[4] = 0;
            mac[5] = 0;
        }

        return mac;
    }

    //--------------------------------------------------
    // Get hdmi port status
    // Output: 1: true, 0: false, -1: fail
    //--------------------------------------------------
    public int getHDMIPortStatus() {
        File file = null;
        BufferedReader br = null;
        String value = null;
        boolean res = false;

        // Reads only the first line of the HDMI switch state file.
        file = new File("/sys/devices/virtual/switch/hdmi/state");

        try {
            // If opening, reading or comparing throws, the catch returns -1; an empty file gives a
            // null line and so also lands there.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            value = br.readLine();
            br.close();
            // Only the exact text 1 counts as connected; any other first line gives 0.
            res = value.equals("1");
        } catch (Exception e) {
            return -1;
        }

        if (res) {
            return 1;
        } else {
            return 0;
        }
    }

    //--------------------------------------------------
    // Get tv mode
    // Output: 0:ntsc 1:pal -1:fail
    //--------------------------------------------------
    public int getTVMode() {
        // TV mode is read only when HDMI reports 0; a status of 1 or -1 returns -1 without reading
        // the file.
        int rc = getHDMIPortStatus();
        if (rc == 0) {
            File file = null;
            BufferedReader br = null;
            String value = null;

            file = new File("/sys/devices/platform/display-subsystem/drm/card0/card0-TV-1/mode");

            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                value = br.readLine();
                br.close();
                // Only these two mode strings are mapped; any other mode, an empty file or a read
                // error gives -1.
                if (value.equals("720x480i60")) {
                    return 0;
                } else if (value.equals("720x576i50")) {
                    return 1;
                }
            } catch (Exception e) {
            }
        }

        return -1;
    }

    //--------------------------------------------------
    // Set tv mode
    // Input: 0:ntsc 1:pal
    //--------------------------------------------------
    public int setTVMode(int tvmode) {
        // The mode is sent only when HDMI reports 0; an HDMI status of 1 or -1 returns -1 without
        // sending.
        int rc = getHDMIPortStatus();
        if (rc == 0) {
            String strdata = null;
            // The request is a broadcast to the TV settings package with a tvmode extra; values
            // other than 0 and 1 return -1 before anything is sent.
            Intent iConfig = new Intent("custom.action.tvmode");
            iConfig.setPackage("com.android.tv.settings");
            Bundle mBundle = new Bundle();
            if (tvmode == 0) {
                strdata = new String("720x480i59.94-1");
                mBundle.putString("tvmode", strdata);
            } else if (tvmode == 1) {
                strdata = new String("720x576i50.00-0");
                mBundle.putString("tvmode", strdata);
            } else {
                return -1;
            }

            iConfig.putExtras(mBundle);
            // Returns 0 once the broadcast is sent; it does not wait for or confirm the mode
            // change, so getTVMode may still report the old mode for a while.
            cxt.sendBroadcast(iConfig);

            return 0;
        }

        return -1;
    }

    //--------------------------------------------------
    // Set screen output
    // Input: enable
    //--------------------------------------------------
    public void setScreenOutput(boolean enable) {
        boolean flag = false;

        PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
        // The power key toggles the screen state, so it is sent only when the current interactive
        // state differs from the one asked for; sending it regardless would flip a screen already
        // in the right state.
        flag = pm.isInteractive();

        if (enable) {
            if (!flag) {
                // Key code 26 is KeyEvent.KEYCODE_POWER, injected as root through the input tool.
                do_exec("su -c input keyevent 26");
            }
        } else {
            if (flag) {
                do_exec("su -c input keyevent 26");
            }
        }
    }

    //--------------------------------------------------
    //  Set screen rotation
    // Input: degree(0, 1, 2, 3 / 0, 90, 180, 270)
    //--------------------------------------------------
    public void setScreenRotation(int degree) {
        // Values outside 0 to 3 are silently ignored; valid values are written as the system
        // user_rotation setting.
        if (degree >= 0 && degree <= 3) {
            do_exec("su -c settings put system user_rotation " + degree);
        }
    }

    //--------------------------------------------------
    // Get 4k still mode
    // Output: mode (0, 1)
    //--------------------------------------------------
    public int get4KStillMode() {
        int res = 0;
        // uhdstill0 wins if both marker files exist; with neither present, the mode is 0.
        File file = new File("/data/garmetec/uhdstill0");
        if (file.exists()) {
            res = 0;
        } else {
            File file1 = new File("/data/garmetec/uhdstill1");
            if (file1.exists()) {
                res = 1;
            } else {
                res = 0;
            }
        }

        return res;
    }

    //--------------------------------------------------
    //  Set 4k still mode
    // Input: mode (0, 1)
    //--------------------------------------------------
    public void set4KStillMode(int mode) {
        // Both markers are removed first so that at most one exists afterwards; any mode other
        // than 0 creates uhdstill1.
        do_exec("su -c rm /data/garmetec/uhdstill0");
        do_exec("su -c rm /data/garmetec/uhdstill1");

        if (mode == 0) {
            do_exec("su -c touch /data/garmetec/uhdstill0");
            do_exec("su -c chmod 666 /data/garmetec/uhdstill0");
        } else {
            do_exec("su -c touch /data/garmetec/uhdstill1");
            do_exec("su -c chmod 666 /data/garmetec/uhdstill1");
        }
    }

    //--------------------------------------------------
    // Set system mode
    // Input: mode(0, 1 / performance, interactive)
    //--------------------------------------------------
    public void setSystemMode(int mode) {
        // Mode 0 sets the four cpufreq governors and the dmc devfreq governor and frequencies;
        // mode 1 restores the other set. Any other mode does nothing.
        if (mode == 0) {
            do_exec("su -c echo performance > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
            do_exec("su -c echo performance > /sys/devices/system/cpu/cpu1/cpufreq/scaling_governor");
            do_exec("su -c echo performance > /sys/devices/system/cpu/cpu2/cpufreq/scaling_governor");
            do_exec("su -c echo performance > /sys/devices/system/cpu/cpu3/cpufreq/scaling_governor");

            // The governor is switched before min_freq and set_freq are written; each write is a
            // separate root command.
            do_exec("su -c echo userspace > /sys/class/devfreq/dmc/governor");
            do_exec("su -c echo 786000000 > /sys/class/devfreq/dmc/min_freq");
            do_exec("su -c echo 786000000 > /sys/class/devfreq/dmc/userspace/set_freq");
        } else if (mode == 1) {
            do_exec("su -c echo interactive > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
            do_exec("su -c echo interactive > /sys/devices/system/cpu/cpu1/cpufreq/scaling_governor");
            do_exec("su -c echo interactive > /sys/devices/system/cpu/cpu2/cpufreq/scaling_governor");
            do_exec("su -c echo interactive > /sys/devices/system/cpu/cpu3/cpufreq/scaling_governor");

            do_exec("su -c echo dmc_ondemand > /sys/class/devfreq/dmc/governor");
            do_exec("su -c echo 500000000 > /sys/class/devfreq/dmc/min_freq");
            do_exec("su -c echo 500000000 > /sys/class/devfreq/dmc/userspace/set_freq");
        }
    }

    //--------------------------------------------------
    // Get system mode
    // Output: res (0,1)
    //--------------------------------------------------
    public int getSystemMode() {
        int res = 0;

        // Reads only cpu0's governor, so it assumes the four cores were set together; output
        // containing interactive gives 1, and anything else, including empty output, gives 0.
        String temp = do_exec("su -c cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        if (temp.contains("interactive")) {
            res = 1;
        } else {
            res = 0;
        }

        return res;
    }

    //--------------------------------------------------
    // Set volume level
    // Input: direction (0: volume down, 1: volume up,
    // 2: mute, 3: unmute), showUi
    // Output: mute state of the music stream
    //--------------------------------------------------
    public boolean setVolumelevel(int direction, int showUi) {
        boolean flag = false;
        // Always acts on the music stream; the chosen stream and direction are kept in fields.
        streamType = AudioManager.STREAM_MUSIC;

        switch (direction) {
            case 0: {
                this.direction = AudioManager.ADJUST_LOWER;
                break;
            }
            case 1: {
                this.direction = AudioManager.ADJUST_RAISE;
                break;
            }
            case 2: {
                this.direction = AudioManager.ADJUST_MUTE;
                break;
            }
            case 3: {
                this.direction = AudioManager.ADJUST_UNMUTE;
                break;
            }
            // Any direction outside 0 to 3 maps to ADJUST_SAME, which changes no level, though the
            // UI flag still applies.
            default: {
                this.direction = AudioManager.ADJUST_SAME;
                break;
            }
        }

        // A showUi of 0 adjusts silently; any other value shows the system volume UI.
        if (showUi == 0) {
            am.adjustStreamVolume(streamType, this.direction, 0);
        } else {
            am.adjustStreamVolume(streamType, this.direction, AudioManager.FLAG_SHOW_UI);
        }

        // Returns the music stream's mute state read after the adjustment, not whether the
        // adjustment succeeded.
        flag = am.isStreamMute(streamType);

        return flag;
    }

    //--------------------------------------------------
    // Get watchdog mode
    // Output: WatchDogMode: 0(enabled, not triggered), 1(enabled, triggered), 2(disabled)
    //--------------------------------------------------
    public int getWatchdogmode() {
        int res =0;

        // When a stored mode exists it is pushed to Vnilib: 0 maps to WdMode(3), 1 to 1 and 2 to
        // 2. Any other stored value makes no Vnilib call but is still returned.
        if (lu.wdExists()) {
            res = lu.getWD();
            if(res == 0){
                // Stored mode 0 corresponds to Vnilib mode 3, the same mapping setWatchdogmode
                // uses.
                vl.WdMode(3);
            } else if(res == 1){
                vl.WdMode(1);
            } else if(res == 2){
                vl.WdMode(2);
            }
        } else {
            // With no stored mode, Vnilib is set to 3 and 0 is stored, so later calls take the
            // branch above.
            vl.WdMode(3);
            res = 0;
            lu.putWD(res);
        }

        return res;
    }

    //--------------------------------------------------
    // Set watchdog mode
    // Input: mode 0: ON(not triggered yet), 1: ON(triggered), 2: OFF
    //--------------------------------------------------
    public void setWatchdogmode(int mode) {
        int res = 0;
        // Mode 0 maps to Vnilib mode 3, while 1 and 2 pass through unchanged; a mode outside 0 to
        // 2 touches neither Vnilib nor storage.
        if (mode == 0) {
            res = vl.WdMode(3);
            // The mode is stored only if Vnilib did not return -1, so storage keeps the last mode
            // that was accepted.
            if (res != -1) {
                lu.putWD(mode);
            }
        } else if (mode == 1) {
            res = vl.WdMode(1);
            if (res != -1) {
                lu.putWD(mode);
            }
        } else if (mode == 2) {
            res = vl.WdMode(2);
            if (res != -1) {
                lu.putWD(mode);
            }
        }

        // The marker is set only once per instance, even for an out-of-range mode.
        if (wd1 == 0) {
            wd1 = 1;
            lu.putWD1(wd1);
        }
    }

    //--------------------------------------------------
    // Set watchdog toggle
    //--------------------------------------------------
    public void setWatchdogtoggle() {
        // Vnilib mode 4 is used only here; its result is not checked or stored, and the marker
        // update matches setWatchdogmode.
        vl.WdMode(4);

        if (wd1 == 0) {
            wd1 = 1;
            lu.putWD1(wd1);
        }
    }

    //--------------------------------------------------
    // Get lan ip address
    // Output: ip address
    //--------------------------------------------------
    public int[] getLANipaddr() {
        // Reads the eth0 interface directly, so it gives a real address where getIpAddress would
        // report loopback for Ethernet.
        int[] ip = getLocalIpAddress(LAN_NAME);
        return ip;
    }

    //--------------------------------------------------
    // Get lan mac address
    // Output: mac address
    //--------------------------------------------------
    public int[] getLANmacaddr() {
        int[] mac = getLocalMacAddress(LAN_NAME);
        return mac;
    }

    //--------------------------------------------------
    // Set mediaplayer start
    // Input: file type(0: local, 1: URL),uri(media file location or URL)
    //--------------------------------------------------
    public void setMPstart(Activity activity, int filetype, String uri) {
        // The activity reads the file type and location from the MT and URI extras.
        Bundle args = new Bundle();
        args.putInt("MT", filetype);
        args.putString("URI", uri);

        final Intent intent = new Intent(activity, Vmpv.class);
        intent.putExtras(args);
        // Uses a fixed request code, so setMPstop must be called on the same Activity that started
        // the player.
        activity.startActivityForResult(intent, LibConstants.MPREQCODE);
    }

    //--------------------------------------------------
    // Set mediaplayer stop
    //--------------------------------------------------
    public void setMPstop(Activity activity) {
        // finishActivity closes only activities this Activity started with that request code;
        // calling it on another Activity has no effect on the player.
        activity.finishActivity(LibConstants.MPREQCODE);
    }

    //--------------------------------------------------
    // Get cec status
    // Output: true:cec ok / false:cec fail
    //--------------------------------------------------
    public boolean getCECstatus() {
        boolean res = false;
        // Reflects the CECinit result from construction only; a later CEC failure does not change
        // it.
        if(cecfwver > 0){
            res = true;
        } else {
            res = false;
        }

        return res;
    }

    //--------------------------------------------------
    // Get cec fw version
    // Output: cec fw version
    //--------------------------------------------------
    public int getCECfwver() {

        // The raw CECinit return, which may be 0 or negative when CEC did not initialise.
        return cecfwver;
    }

    //--------------------------------------------------
    // Get cec physical address
    // Output: cec physical address
    //--------------------------------------------------
    public int getCECpa() {
        int pa = 0;

        // Queries Vnilib on each call rather than caching, so the value follows the current HDMI
        // link.
        pa = vl.CECgetPA();

        return pa;
    }

    //--------------------------------------------------
    // Set cec mode
    // Input: enable
    //--------------------------------------------------
    public void setCECmode(boolean enable) {
        // Only enabling calls into Vnilib; passing false does nothing.
        if(enable){
            vl.CECmode(1);
        }
    }

    //--------------------------------------------------
    // Set cec standby
    // Input: initiator(tv), follower(set-top)
    //--------------------------------------------------
    public void setCECstandby(int initiator, int follower) {
        // The argument order here is initiator then follower, the reverse of setCECotp.
        vl.CECstandBy(initiator, follower);
    }

    //--------------------------------------------------
    // Set cec one touch play
    // Input: follower(tv), initiator(set-top)
    //--------------------------------------------------
    public void setCECotp(int follower, int initiator) {
        // Arguments go to Vnilib follower first, then initiator.
        vl.CEConeTouchPlay(follower, initiator);
    }

    //--------------------------------------------------
    //Get addresses from location
    //--------------------------------------------------
    public List<Address> getFromLocation(double latitude, double longitude, int maxResults, String language) {

        // Delegates to Vgeocoder with the language passed through; results and failures come from
        // there.
        return gc.getFromLocation(latitude, longitude, maxResults, language);
    }

    //--------------------------------------------------
    // Set pip size
    // Input: size
    //--------------------------------------------------
    public void setPIPsize(int size) {

        // Stored through LibUtil and read back by getPIPsize; no range is checked here.
        lu.putPIPsize(size);
    }

    //--------------------------------------------------
    // Get pip size
    // Output: size
    //--------------------------------------------------
    public int getPIPsize() {

        return lu.getPIPsize();
    }

    //--------------------------------------------------
    // Set shutdown
    //--------------------------------------------------
    public void setShutdown() {

        // Records a shutdown request through LibUtil only; nothing is shut down in this method.
        lu.putShutdown();
    }

    //--------------------------------------------------
    // Get supported hw
    // Output: support: true, not support: false
    //--------------------------------------------------
    public boolean getSupportedHw() {
        // Hardware is treated as supported whenever the /data/garmetec directory exists.
        File file1 = new File("/data/garmetec");
        if (file1.exists()) {
            return true;
        } else {
            return false;
        }
    }

    //--------------------------------------------------
    // Set background blank
    // Input: enable
    //--------------------------------------------------
    public void setBackgroundBlank(boolean enable) {
        // A marker file is created with mode 666 to enable, and deleted to disable; other code
        // reads its presence.
        if (enable) {
            do_exec("su -c touch /data/garmetec/bbl");
            do_exec("su -c chmod 666 /data/garmetec/bbl");
        } else {
            do_exec("su -c rm /data/garmetec/bbl");
        }
    }

    //--------------------------------------------------
    //Get firmware version
    //--------------------------------------------------
    public ArrayList<String> getFirmwareVersion() {
        ArrayList<String> arrayList = new ArrayList<>();
        // Build.DISPLAY must have at least 10 characters, or indexing the array throws
        // ArrayIndexOutOfBoundsException.
        char[] temp = Build.DISPLAY.toCharArray();

        // The first entry joins characters 0 and 1; the second joins characters 4, 6, 8 and 9. For
        // a string AB12C3D4EF the entries are AB and CDEF.
        arrayList.add(0, (Character.toString(temp[0])
                + Character.toString(temp[1])));
        arrayList.add(1, (Character.toString(temp[4])
                + Character.toString(temp[6])
                + Character.toString(temp[8])
                + Character.toString(temp[9])));

        return arrayList;
    }

    //--------------------------------------------------
    //Get LAN Info
    //--------------------------------------------------
    public String getLANmode() {
        String res = "DHCP";

        // The default DHCP value is overwritten on both paths, so the result depends only on
        // EthernetUtil.isHDCP.
        if (EthernetUtil.isHDCP(cxt)) {
            res = "DHCP";
        } else {
            res = "STATIC";
        }

        return res;
    }

    public ArrayList<String> getLANstaticip() {
        ArrayList<String> list = new ArrayList<>();

        // The empty list made above is discarded; the caller receives EthernetUtil's list as
        // returned.
        list = EthernetUtil.getStaticIP(cxt);

        return list;
    }

    public ArrayList<String> getLANdefaultip() {
        ArrayList<String> list = new ArrayList<>();

        // The five entries follow the order setLANstaticip expects: address, prefix length,
        // gateway, then two DNS servers.
        list.add(0, "192.168.1.128");
        list.add(1, "24");
        list.add(2, "192.168.1.1");
        list.add(3, "8.8.8.8");
        list.add(4, "8.8.4.4");

        return list;
    }

    //--------------------------------------------------
    //Set LAN static ip
    // Input: ip, prefix, gateway, dns1, dns2
    //--------------------------------------------------
    public boolean setLANstaticip(ArrayList<String> list) {
        // Fewer than five entries are rejected; entries beyond the fifth are ignored.
        if (list.size() < 5) {
            return false;
        }

        // The address is required and must match Patterns.IP_ADDRESS.
        if(list.get(0).isEmpty()){
            return false;
        } else {
            if (!Patterns.IP_ADDRESS.matcher(list.get(0)).matches()) {
                return false;
            }
        }

        // The prefix must parse as an integer from 1 to 32, so 24 passes while 0 or 33 returns
        // false.
        if(list.get(1).isEmpty()){
            return false;
        } else {
            try {
                int val = Integer.parseInt(list.get(1));
                if (val < 1 || val > 32) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        // Gateway and both DNS entries may be empty strings, which are sent as empty; a non-empty
        // value must match the address pattern.
        if(!list.get(2).isEmpty()) {
            if (!Patterns.IP_ADDRESS.matcher(list.get(2)).matches()) {
                return false;
            }
        }

        if(!list.get(3).isEmpty()) {
            if (!Patterns.IP_ADDRESS.matcher(list.get(3)).matches()) {
                return false;
            }
        }

        if(!list.get(4).isEmpty()) {
            if (!Patterns.IP_ADDRESS.matcher(list.get(4)).matches()) {
                return false;
            }
        }

        // The settings go as string extras in a broadcast to a fixed package, and the mode extra
        // tells the receiver which fields to expect.
        String strdata = null;
        Intent iConfig = new Intent("custom.action.network");
        iConfig.setPackage("com.garmetec.vogueinternal");
        Bundle mBundle = new Bundle();

        strdata = new String("static");
        mBundle.putString("mode", strdata);

        strdata = new String(list.get(0));
        mBundle.putString("ipaddr", strdata);

        strdata = new String(list.get(1));
        mBundle.putString("prefix", strdata);

        strdata = new String(list.get(2));
        mBundle.putString("gateway", strdata);

        strdata = new String(list.get(3));
        mBundle.putString("dns1", strdata);

        strdata = new String(list.get(4));
        mBundle.putString("dns2", strdata);

        iConfig.putExtras(mBundle);
        // Returns true once the broadcast is sent, not once the network has applied it.
        cxt.sendBroadcast(iConfig);

        return true;
    }

    //--------------------------------------------------
    //Set LAN dynamic ip
    //--------------------------------------------------
    public void setLANdynamicip() {
        // Sends only the mode extra; the receiver is expected to clear any static values itself.
        String strdata = null;
        Intent iConfig = new Intent("custom.action.network");
        iConfig.setPackage("com.garmetec.vogueinternal");
        Bundle mBundle = new Bundle();

        strdata = new String("dhcp");
        mBundle.putString("mode", strdata);

        iConfig.putExtras(mBundle);
        cxt.sendBroadcast(iConfig);
    }
}
