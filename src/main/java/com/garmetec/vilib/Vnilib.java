/*
 * Declares the Java entry points of the native library vnilib; apart from the constructor every
 * method is native, so all behavior is in that library and the class keeps no state of its own.
 * The library is loaded by the constructor, so these methods are linked only once an instance has
 * been created. The date and time come back as six separate long values, one field per call.
 */
package com.garmetec.vilib;

public class Vnilib {
    private final static String TAG = "Vnilib";

    /**
     * System.loadLibrary maps the name to the platform's file for vnilib and throws
     * UnsatisfiedLinkError when it cannot be found; loading the same library again from a later
     * instance has no further effect.
     */
    public Vnilib() {
        System.loadLibrary("vnilib");
    }

    // Initialize
    public native int Init();

    // DTV
    public native int DtvInit(int arg0);
    public native int DtvDeinit();
    public native int DtvStart();
    public native int DtvStop();

    // Ctrl
    public native int DtvCtrlInit(int arg0);
    public native void DtvCtrlDeinit(int arg0);
    public native void DtvCtrlTsout(int enable);
    public native void DtvCtrlMode(int broadcasttype);
    public native void DtvCtrlBufsize(int size);
    public native int DtvCtrlBuflevel();
    public native void DtvCtrlDss(int enable);
    public native void DtvCtrlChannel(int frequency);
    public native int DtvCtrlLock();
    public native float DtvCtrlCn();
    public native double DtvCtrlBer();
    public native void DtvCtrlTsid(long tsid);
    public native void DtvCtrlQuitloop(int arg0);
    public native int DtvCtrlRunstate();
    public native void DtvCtrlRstemg();
    public native int DtvCtrlEmg();
    public native int DtvCtrlGetInit();
    public native void SetDtvEmgSvc(int stop);
    public native int GetDtvEmgSvc();

    //DateTime
    public native long DtvCtrlYear();
    public native long DtvCtrlMonth();
    public native long DtvCtrlDay();
    public native long DtvCtrlHour();
    public native long DtvCtrlMin();
    public native long DtvCtrlSec();

    //CEC
    public native void CECmode(int enable);
    public native int CECinit();
    public native int CECgetPA();
    public native void CEConeTouchPlay(int follower, int initiator);
    public native void CECstandBy(int initiator, int follower);

    public native int GetDTVHw();
    public native int GetGpio36();
    public native int SetGpio36(int value);
    public native int ChToFreq(int channel);
    public native int WdMode(int mode);

    //for server proc
    public native int HecVsampleStart();
    public native int HecVsampleStop();
    public native int HecVsampleState();
    public native int HecServerStart();
    public native int HecServerStop();
    public native int HecServerState();

    //for I2C control
    public native int I2Cinit();
    public native void I2Cdeinit();
    public native int I2Cread(int[] arg0, int arg1, int[] arg2, int arg3);
    public native int I2Cwrite(int[] arg0,int arg1);
}
