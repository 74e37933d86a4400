/*
 * Declares what a screen can ask of the bound TV service: production and boot state, channel
 * scans, channel and programme lists, live viewing, audio and caption choice, programme scans,
 * signal readings, emergency settings, tuner switches and debug values. Stub ties an
 * implementation to a Binder under one descriptor. It also turns the IBinder a screen receives on
 * binding back into this interface. Three callback types are registered and unregistered in pairs.
 * Channel and programme data come back as the Parcelable TvChannelInfo, TvEventInfo and
 * TvEventDetailInfo types.
 */
package jp.co.garmetec.voguetv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Binder interface of TvService, implemented by TvService.TvServiceImp. The service runs in the
 * app's own process and every screen binds it there, so callers always get the local object and
 * calls are never marshalled: there is no Proxy and no transaction code. Every method still
 * declares RemoteException, as callers of a binder interface expect.
 */
public interface ITvService extends IInterface {

    /**
     * Local-side implementation stub class.
     */
    public static abstract class Stub extends Binder implements ITvService {
        /**
         * The key under which attachInterface registers the implementation and
         * queryLocalInterface looks it up.
         */
        private static final String DESCRIPTOR = "jp.co.garmetec.voguetv.ITvService";

        /**
         * attachInterface lets queryLocalInterface find this object, so asInterface hands it back
         * directly.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and otherwise the local implementation behind it. A
         * binder of another process would have none and also yields null, since no Proxy exists.
         */
        public static ITvService asInterface(IBinder obj) {
            // This is checked before the lookup, because a null binder has no queryLocalInterface
            // to call.
            if (obj == null) {
                return null;
            }
            // The Stub constructor attached itself under DESCRIPTOR, so for a binder that is a
            // Stub this returns that same Stub.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for a null lookup result, so a binder with nothing attached
            // under DESCRIPTOR also ends at the null below.
            if (iin instanceof  ITvService) {
                return (ITvService) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so asInterface(stub.asBinder()) gives back the stub
            // itself.
            return this;
        }
    }

    public int getProductionMode() throws RemoteException;

    public void setProductionMode(int pmode) throws RemoteException;

    public int getFirstBoot() throws RemoteException;

    public int getLastError() throws RemoteException;

    /**
     * Each register method here has a matching unregister method that takes the same callback
     * type. The live and event scan callbacks follow the same pattern.
     */
    public void registerTvChannelScanCallback(ITvChannelScanCallback callback) throws RemoteException;

    public void unregisterTvChannelScanCallback(ITvChannelScanCallback callback) throws RemoteException;

    public int getScanType() throws RemoteException;

    public void setScanType(int type) throws RemoteException;

    public void startChannelScan(int type) throws RemoteException;

    public void stopChannelScan() throws RemoteException;

    public void saveChannelScan(int type) throws RemoteException;

    /**
     * A manual scan takes freq and sid, as setLastChannel does, plus a Surface.
     */
    public void startManualScan(int freq, int sid, Surface surface) throws RemoteException;

    public void stopManualScan() throws RemoteException;

    public void setLastChannel(int freq, int sid) throws RemoteException;

    /**
     * getLastChannel returns a single TvChannelInfo, while the list methods below return arrays of
     * it.
     */
    public TvChannelInfo getLastChannel() throws RemoteException;

    public TvChannelInfo[] getAllChannelList() throws RemoteException;

    public TvChannelInfo[] getChannelList() throws RemoteException;

    public TvChannelInfo[] getEpgChannelList(int type, int epg_only) throws RemoteException;

    public TvChannelInfo[] getAffiliationChannelList(int affiliation_id) throws RemoteException;

    public TvChannelInfo getChannelInfo(int code_type, int freq, int num) throws RemoteException;

    /**
     * Both step from a TvChannelInfo the caller already holds, together with a flag. Each returns
     * another TvChannelInfo rather than an index.
     */
    public TvChannelInfo prevChannelInfo(TvChannelInfo current_channel, boolean one_seg_mode) throws RemoteException;

    public TvChannelInfo nextChannelInfo(TvChannelInfo current_channel, boolean one_seg_mode) throws RemoteException;

    public void updateChannelInfo(TvChannelInfo channelInfo) throws RemoteException;

    public TvEventInfo[] getEventList(int type, int service_id) throws RemoteException;

    public TvEventInfo[] getCurrentEventList(int type) throws RemoteException;

    public TvEventInfo[] getEventInfoList(int type, int service_id, int start_time, int end_time) throws RemoteException;

    public TvEventInfo getCurrentEventInfo(int type, int service_id) throws RemoteException;

    /**
     * Details are fetched one programme at a time, keyed by type, service id and event id, which
     * are the three ints TvEventInfo carries.
     */
    public TvEventDetailInfo getEventDetailInfo(int type, int service_id, int event_id) throws RemoteException;

    public void registerLiveCallback(ITvLiveCallback callback) throws RemoteException;

    public void unregisterLiveCallback(ITvLiveCallback callback) throws RemoteException;

    /**
     * startLive and setChannel take freq, sid and aid and return a long. changeOneSeg takes the
     * same three ints and returns nothing.
     */
    public long startLive(int freq, int sid, int aid) throws RemoteException;

    public void stopLive() throws RemoteException;

    public long setChannel(int freq, int sid, int aid) throws RemoteException;

    public void changeOneSeg(int freq, int sid, int aid) throws RemoteException;

    /**
     * A Surface can be passed on its own here, as well as inside startManualScan.
     */
    public void setSurfaceView(Surface surface) throws RemoteException;

    public void selectAudio(int idx) throws RemoteException;

    /**
     * The default audio and caption choices are kept as int language codes, with a getter for each
     * setter.
     */
    public void setAudioDef(int language_code) throws RemoteException;

    public int getAudioDef() throws RemoteException;

    public void setCaptionDef(int language_code) throws RemoteException;

    public int getCaptionDef() throws RemoteException;

    public void selectCaption(int language_code) throws RemoteException;

    public void registerEventScanCallback(ITvEventScanCallback callback) throws RemoteException;

    public void unregisterEventScanCallback(ITvEventScanCallback callback) throws RemoteException;

    public void startEventScan(int type) throws RemoteException;

    public void stopEventScan() throws RemoteException;

    public String getBcasId() throws RemoteException;

    public int getSignalStatus() throws RemoteException;

    /**
     * getSignalLevel is the only reading returned as a double. getSignalStatus returns an int.
     */
    public double getSignalLevel() throws RemoteException;

    public int getEmergencyFlag() throws RemoteException;

    public void setMaintenanceMode(int mode) throws RemoteException;

    public void setEmergencyMode(int mode) throws RemoteException;

    public int getEmergencyMode() throws RemoteException;

    /**
     * SetEmergencyChannel and GetEmergencyChannel begin with a capital letter, unlike the rest. An
     * implementation must use these exact names.
     */
    public void SetEmergencyChannel(int area_type, int sid) throws RemoteException;

    public TvChannelInfo GetEmergencyChannel() throws RemoteException;

    public void setEmergencyTime(int hour_min) throws RemoteException;

    public int getEmergencyTime() throws RemoteException;

    public void setBootMode(int mode) throws RemoteException;

    public int getBootMode() throws RemoteException;

    /**
     * The LNA and LNB switches take an int onoff rather than a boolean, and they read back as an
     * int.
     */
    public void setLna(int onoff) throws RemoteException;

    public int getLna() throws RemoteException;

    public void setLnb(int onoff) throws RemoteException;

    public int getLnb() throws RemoteException;

    public void setOutputDebugRaw(int divide) throws RemoteException;

    public int getOutputDebugRaw() throws RemoteException;

    /**
     * Debug values are keyed by an int code and can be read back either as an int or as a String.
     */
    public void setDebugValue(int code, int value) throws RemoteException;

    public int getDebugValue(int code) throws RemoteException;

    public String getDebugString(int code) throws RemoteException;

    public void saveDebug() throws RemoteException;

    public void reboot() throws RemoteException;
}
