/*
 * Starts and stops background services on the device by running shell commands as root through su:
 * the vsample process (restarted through the script hecvs.sh), an nginx server with its logs under
 * /data/garmetec/nginx, and a node server. Commands go through do_exec, which blocks until the
 * process exits. Each start path first kills any running copy and sleeps 100 ms before starting a
 * new one. setWifihotspot switches mobile tethering through hidden ConnectivityManager methods
 * found by reflection, using a dexmaker proxy whose cache directory the constructor sets.
 */
package com.garmetec.vilib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.dx.stock.ProxyBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class Vhechima {
    private final static String TAG = "Vhechima";
    private Context context;
    private Vnilib nativeLib;

    /**
     * Runs the command and gathers each line of its standard output into one string, then waits
     * for the process to exit; standard error is not read. On an IOException or interrupt the
     * stack trace is printed and the output gathered so far is returned, which is empty if the
     * command could not start.
     */
    private String do_exec(String command) {
        String s = "";
        String line;
        Process process = null;

        // 引数のコマンドラインを渡す
        try {
            // Runtime.exec with one string splits it on whitespace and uses no shell, so "su -c
            // pkill -9 vsample" runs the program su with the arguments -c, pkill, -9 and vsample.
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while((line = reader.readLine()) != null) {
                s += line + "/n";
            }
            reader.close();
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }

        return s;
    }
    /**
     * constructor
     * @param mContext
     */
    public Vhechima(Context mContext) {
        context = mContext;
        nativeLib = new Vnilib();
        // ProxyBuilder in setWifihotspot generates its callback class at run time and keeps it in
        // the directory named by dexmaker.dexcache, so this must be set before tethering is
        // started.
        System.setProperty("dexmaker.dexcache", context.getCacheDir().getPath());
    }

    /**
     * v-sample control
     * @param start
     */
    public int vsMode(boolean start) {
        // Returns 1 for a start only when the script output contains "vdetect ok", and 0
        // otherwise, including when the script could not run and the output is empty; a stop
        // always returns 1.
        int result=0;
        String msg;

        if(start) {
            do_exec("su -c pkill -9 vsample");

            try { Thread.sleep(100); } catch (InterruptedException e) { }

            msg = do_exec("hecvs.sh" );
            Log.i(TAG, "hecvs = "+msg);
            if(msg.contains("vdetect ok")) {
                result=1;
            }

        } else {
            Log.i(TAG, "vsample remove");
            do_exec("su -c pkill -9 vsample");
            result=1;
        }
        return result;
    }

    /**
     * node & nginx control
     * @param start
     * @param isLog
     */
    public int serverMode(boolean start, boolean isLog) {
        int result=0;

        if(start) {
            do_exec("su -c pkill -9 node" );
            do_exec("su -c pkill -9 nginx");

            try { Thread.sleep(100); } catch (InterruptedException e) { }

            if(isLog) {
                do_exec("su -c rm /data/garmetec/nginx/logs/access.log");
                do_exec("su -c rm /data/garmetec/nginx/logs/error.log");
                Log.w(TAG,"logs rotated");
            }
            // -p makes /data/garmetec/nginx the nginx prefix, the folder whose logs were just
            // removed, and -c names the config file.
            do_exec("su -c nginx -p /data/garmetec/nginx -c /etc/nginx/nginx.conf");
            Log.i(TAG,"nginx start");

            //nodejs start: su's shell puts the server in the background with its output sent away,
            // so nothing waits for the server to end
            try {
                // The array form hands the whole command line to su as a single argument, so the
                // redirection and the trailing & reach the shell that su starts; do_exec's
                // whitespace split could not keep them together.
                Runtime.getRuntime().exec(new String[] {"su", "-c", "node /etc/node/hechima/app.js > /dev/null 2>&1 &"});
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG,"node start");

            result=1;
        } else {
            Log.i(TAG, "node remove");
            do_exec("su -c pkill -9 node" );
            Log.i(TAG, "nginx remove");
            do_exec("su -c pkill -9 nginx");
            
            result=1;
        }
        return result;
    }

    /**
     * Clears the nginx logs by stopping nginx, removing access.log and error.log, and starting
     * nginx again with the same prefix and config as serverMode; node keeps running.
     */
    public void logDelete() {
        do_exec("su -c pkill -9 nginx");

        try { Thread.sleep(100); } catch (InterruptedException e) { }

        do_exec("su -c rm /data/garmetec/nginx/logs/access.log");
        do_exec("su -c rm /data/garmetec/nginx/logs/error.log");
        Log.i(TAG,"logs rotated");

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }

        do_exec("su -c nginx -p /data/garmetec/nginx -c /etc/nginx/nginx.conf");
        Log.i(TAG,"nginx restart");

    }

    /**
     * wifi hotspot
     * @param enable
     */
    public void setWifihotspot(boolean enable){

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (enable) {

            try {
                // The callback class and startTethering are hidden APIs, so they are looked up by
                // reflection. Any lookup, proxy or invoke failure is only logged (off the box
                // dexmaker's proxy class cannot load: AssertionError).
                final Class OnStartTetheringCallbackClass = Class.forName(
                        "android.net.ConnectivityManager$OnStartTetheringCallback");

                final Method startTethering = cm.getClass().getDeclaredMethod("startTethering",
                        int.class, boolean.class, OnStartTetheringCallbackClass);
                // The handler answers every callback method with null, so tethering results are
                // received and ignored.
                final Object callBack = ProxyBuilder.forClass(OnStartTetheringCallbackClass)
                        .handler(new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                // とりあえず何もしない
                                return null;
                            }
                        })
                        .build();
                startTethering.invoke(cm, ConnectivityManager.TYPE_MOBILE, false, callBack);
                
            } catch (Exception | AssertionError e) {
                Log.e(TAG, "Open hotspot failed");
                e.printStackTrace();
            }
        } else {
            try {
                // Stopping takes no callback, so stopTethering is looked up with only its int type
                // parameter.
                final Method stopTethering = cm.getClass().getDeclaredMethod("stopTethering", int.class);
                stopTethering.invoke(cm,ConnectivityManager.TYPE_MOBILE);
            } catch (Exception e) {
                Log.e(TAG, "Close hotspot failed");
                e.printStackTrace();
            }
        }
    }


}
