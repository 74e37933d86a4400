/*
 * Wraps a JNI library in a thin Java class: each public method passes its arguments unchanged to
 * one native method and returns that method's result. The library loads once, when the class is
 * first used, and instances come from createInstance because the constructor is protected. The
 * Java object has no fields of its own, so all tuner state lives on the native side.
 */
package jp.co.garmetec.voguetv;

import android.view.Surface;

public class VogueTuner implements AutoCloseable {
    static {
        System.loadLibrary("voguetv_jni");
    }

    /**
     * Stands in for the protected constructor, and each call makes a new object.
     */
    public static VogueTuner createInstance() {
        return new VogueTuner();
    }

    /**
     * Protected, so callers outside this package and its subclasses must go through
     * createInstance.
     */
    protected VogueTuner() {
    }

    // Initialize the native tuner.
    public long Initialize(Object activity) {
        return nativeInitialize(activity);
    }

    // Terminate the native tuner.
    public void Terminate() {
        nativeTerminate();
    }

    // Open the tuner device.
    public void OpenTuner(String dev, int serial) {
        nativeOpenTuner(dev, serial);
    }

    // Start a channel scan.
    public void StartChannelScan(int area) {
        nativeStartChannelScan(area);
    }

    // Stop a channel scan.
    public void StopChannelScan() {
        nativeStopChannelScan();
    }

    // Save the channel scan result.
    public void SaveChannelScan(int area) {
        nativeSaveChannelScan(area);
    }

    // Start a manual scan.
    public void StartManualScan(int network, int transport, Surface surface) {
        nativeStartManualScan(network, transport, surface);
    }

    // Stop a manual scan.
    public void StopManualScan() {
        nativeStopManualScan();
    }

    // Start live playback.
    public long StartLive(int network, int transport, int service) {
        return nativeStartLive(network, transport, service);
    }

    // Stop live playback.
    public void StopLive() {
        nativeStopLive();
    }

    // Change live video.
    public long SetChannel(int network, int transport, int service) {
        return nativeSetChannel(network, transport, service);
    }

    /**
     * Takes the same three ints as SetChannel and likewise returns the native long, but goes to
     * its own native entry point.
     */
    public long ChangeOneSeg(int network, int transport, int service) {
        return nativeChangeOneSeg(network, transport, service);
    }

    // Set output surface for video output.
    public void SetSurfaceView(Surface surface) {
        nativeSetSurface(surface);
    }

    // Select audio mode.
    public void SelectAudio(int audio) {
        nativeSelectAudio(audio);
    }

    // Set default audio mode.
    public void SetAudioDef(int audio) {
        nativeSetAudioDef(audio);
    }

    // Get default audio mode.
    public int GetAudioDef() {
        return nativeGetAudioDef();
    }

    // Select caption display mode.
    public void SelectCaption(int mode) {
        nativeSelectCaption(mode);
    }

    // Set default caption display mode.
    public void SetCaptionDef(int mode) {
        nativeSetCaptionDef(mode);
    }

    // Get default caption display mode.
    public int GetCaptionDef() {
        return nativeGetCaptionDef();
    }

    // Start an event data scan.
    public void StartEventScan(int area) {
        nativeStartEventScan(area);
    }

    // Stop an event data scan.
    public void StopEventScan() {
        nativeStopEventScan();
    }

    // Get B-CAS ID.
    public String GetBcasId() {
        return nativeGetBcasId();
    }

    // Get signal status.
    public int GetSignalStatus() {
        return nativeGetSignalStatus();
    }

    // Get signal level.
    public double GetSignalLevel() {
        return nativeGetSignalLevel();
    }

    // Get emergency broadcast flags.
    public int GetEmergencyFlag() {
        return nativeGetEmergencyFlag();
    }

    // Set maintenance mode.
    public void SetMaintenanceMode(int mode) {
        nativeSetMaintenanceMode(mode);
    }

    // Set LNA signal level.
    public void SetLna(int level) {
        nativeSetLna(level);
    }

    // Get LNA signal level.
    public int GetLna() {
        return nativeGetLna();
    }

    // Set LNB level.
    public void SetLnb(int level) {
        nativeSetLnb(level);
    }

    // Get LNB level.
    public int GetLnb() {
        return nativeGetLnb();
    }

    // Set debug output mode.
    public void SetOutputDebugRaw(int mode) {
        nativeSetOutputDebugRaw(mode);
    }

    // Get debug output mode.
    public int GetOutputDebugRaw() {
        return nativeGetOutputDebugRaw();
    }

    // Set debug value.
    public void SetDebugValue(int num, int v_) {
        nativeSetDebugValue(num, v_);
    }

    // Get debug value.
    public int GetDebugValue(int num) {
        return nativeGetDebugValue(num);
    }

    // Get debug string.
    public String GetDebugString(int num) {
        return nativeGetDebugString(num);
    }

    // Save debug values.
    public void SaveDebug() {
        nativeSaveDebug();
    }

    // Reboot system.
    public void Reboot() {
        nativeReboot();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    @Override
    public void close() {
    }

    /**
     * These are bound by JNI naming to the loaded library; the private ones can be reached only
     * through the wrappers above.
     */
    private native long nativeInitialize(Object activity);
    private native void nativeTerminate();
    private native void nativeOpenTuner(String dev, int serial);

    private native void nativeStartChannelScan(int area);
    private native void nativeStopChannelScan();
    private native void nativeSaveChannelScan(int area);

    /**
     * Declared public, so callers can invoke it directly as well as through StartManualScan;
     * several of the natives below are public in the same way.
     */
    public native void nativeStartManualScan(int network, int transport, Surface surface);
    public native void nativeStopManualScan();

    private native long nativeStartLive(int network, int transport, int service);
    private native void nativeStopLive();
    private native long nativeSetChannel(int network, int transport, int service);
    private native long nativeChangeOneSeg(int network, int transport, int service);
    private native void nativeSetSurface(Surface surface);

    private native void nativeSelectAudio(int audio);
    public native void nativeSetAudioDef(int audio);
    public native int nativeGetAudioDef();
    private native void nativeSelectCaption(int mode);
    public native void nativeSetCaptionDef(int mode);
    public native int nativeGetCaptionDef();

    private native void nativeStartEventScan(int area);
    private native void nativeStopEventScan();
    public native String nativeGetBcasId();

    public native int nativeGetSignalStatus();
    public native double nativeGetSignalLevel();

    public native int nativeGetEmergencyFlag();

    /**
     * The maintenance, LNA, LNB and debug natives are all public, and each matches one wrapper
     * above.
     */
    public native void nativeSetMaintenanceMode(int mode_);
    public native void nativeSetLna(int level_);
    public native int nativeGetLna();
    public native void nativeSetLnb(int level_);
    public native int nativeGetLnb();
    public native void nativeSetOutputDebugRaw(int mode_);
    public native int nativeGetOutputDebugRaw();
    public native void nativeSetDebugValue(int num_, int v_);
    public native int nativeGetDebugValue(int num_);
    public native String nativeGetDebugString(int num_);
    public native void nativeSaveDebug();
    public native void nativeReboot();
}
