/*
 * Stores several device settings as marker files under /data/garmetec, where the presence of one
 * file in a group encodes a small integer mode, and issues power and HDMI commands through su.
 * Each put method deletes every file of its group and then creates and chmods the file for the
 * chosen mode, all through do_exec. Each get method reads the mode back by testing File.exists in
 * a fixed order.
 */
package com.garmetec.vilib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

//
// SKNET処理

public class LibUtil {

    private static final String TAG = "LibUtil";

    private Context cxt;

    /**
     * Runs one command with Runtime.exec, which splits the string on whitespace without a shell,
     * and returns its standard output with each line ending in "\n"; on IOException or
     * interruption it prints the stack trace and returns what was read so far, "" if nothing.
     */
    private String do_exec(String strCmd) {
        String strRet = "";
        try {
            /* スクリプトを起動 */
            Process process = Runtime.getRuntime().exec(strCmd);

            /* スクリプトの標準出力を読み込む */
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line=reader.readLine()) != null) {
                strRet = strRet + line + "\n";
            }
            reader.close();
            // Blocking until the process exits keeps each caller's commands in sequence, so an rm
            // finishes before the following touch.
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            /* エラー処理 */
            e.printStackTrace();
        }
        return strRet;
    };

    public LibUtil(Context context) {
        this.cxt = context;
    }

    //
    // 画面設定 // 0, 1, 2
    public void putWD(int mode) {
        // Removing all three markers first leaves at most one of them after the call, which is
        // what getWD reads back.
        do_exec("su -c rm /data/garmetec/wd0");
        do_exec("su -c rm /data/garmetec/wd1");
        do_exec("su -c rm /data/garmetec/wd2");
        // Any mode other than 1 or 2, for example 5 or -1, falls to the wd0 branch and so reads
        // back as 0.
        if (mode == 1) {
            do_exec("su -c touch /data/garmetec/wd1");
            do_exec("su -c chmod 666 /data/garmetec/wd1");
        }
        else if (mode == 2) {
            do_exec("su -c touch /data/garmetec/wd2");
            do_exec("su -c chmod 666 /data/garmetec/wd2");
        }
        else {
            // 0
            do_exec("su -c touch /data/garmetec/wd0");
            do_exec("su -c chmod 666 /data/garmetec/wd0");
        }
    }

    /**
     * Checks wd0, wd1 and wd2 in that order and returns the first one found; with none present it
     * returns 0, the same as wd0.
     */
    public int getWD() {
        File F0;
            F0 = new File("/data/garmetec/wd0");
        if (F0.exists()) {
            return 0;
        }
        else { F0 = new File("/data/garmetec/wd1"); }
        if (F0.exists()) {
            return 1;
        }
        else { F0 = new File("/data/garmetec/wd2"); }
        if (F0.exists()) {
            return 2;
        }
        return 0;
    }

    //
    // 画面設定1 // 0, 1
    public void putWD1(int mode) {
        do_exec("su -c rm /data/garmetec/wd10");
        do_exec("su -c rm /data/garmetec/wd11");
        // Any mode other than 1 creates wd10.
        if (mode == 1) {
            do_exec("su -c touch /data/garmetec/wd11");
            do_exec("su -c chmod 666 /data/garmetec/wd11");
        }
        else {
            do_exec("su -c touch /data/garmetec/wd10");
            do_exec("su -c chmod 666 /data/garmetec/wd10");
        }
    }

    /**
     * If both files exist, wd10 wins and gives 0; if neither exists, the result is also 0.
     */
    public int getWD1() {
        File F1;
        F1 = new File("/data/garmetec/wd10");
        if (F1.exists()) {
            return 0;
        }
        else { F1 = new File("/data/garmetec/wd11"); }
        if (F1.exists()) {
            return 1;
        }
        return 0;
    }


    //
    // MNS設定 // 0, 1
    public void putMNS(int mode) {
        do_exec("su -c rm /data/garmetec/mns0");
        do_exec("su -c rm /data/garmetec/mns1");
        if (mode == 1) {
            do_exec("su -c touch /data/garmetec/mns1");
            do_exec("su -c chmod 666 /data/garmetec/mns1");
        }
        else {
            do_exec("su -c touch /data/garmetec/mns0");
            do_exec("su -c chmod 666 /data/garmetec/mns0");
        }
    }

    public int getMNS() {
        File F0;
        F0 = new File("/data/garmetec/mns0");
        if (F0.exists()) {
            return 0;
        }
        else { F0 = new File("/data/garmetec/mns1"); }
        if (F0.exists()) {
            return 1;
        }
        return 0;
    }

    //
    // PIP size設定 // 0:35 1:50
    public void putPIPsize(int mode) {
        do_exec("su -c rm /data/garmetec/pip35");
        do_exec("su -c rm /data/garmetec/pip50");
        // Mode 0 only deletes both markers and creates none, yet getPIPsize still reports 0
        // because a missing pip50 falls through to its final return.
        if (mode == 1) {
            do_exec("su -c touch /data/garmetec/pip50");
            do_exec("su -c chmod 666 /data/garmetec/pip50");
        }
    }

    public int getPIPsize() {
        File F0;
        F0 = new File("/data/garmetec/pip35");
        if (F0.exists()) {
            return 0;
        }
        else { F0 = new File("/data/garmetec/pip50"); }
        if (F0.exists()) {
            return 1;
        }
        return 0;
    }


    /**
     * Returns true without checking any file.
     */
    public boolean wdExists() {
        return true;
    }


    //
    // 電源OFF
    public void putShutdown() {
        do_exec("su -c svc power shutdown");
    }

    // HDMI出力のON/OFF
    public void setScreenOutput(boolean sw) {
        if (sw) {
            do_exec("su -c echo on > /sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status");
        }
        else {
            do_exec("su -c echo off > /sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status");
        }
    }
}
