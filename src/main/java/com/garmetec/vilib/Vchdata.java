/*
 * Holds the attributes of one broadcast channel as a plain mutable value object: broadcast type,
 * frequency, transport stream id and two names, each with a getter and setter pair. No setter
 * validates its input. Until they are set, int fields read 0 and String fields read null.
 */
package com.garmetec.vilib;

//
// VchData クラス
public class Vchdata {
    private static final String TAG = "Vchdata";

    //
    // 放送タイプ
    private int broadcasttype;
    //
    // 周波数
    private int frequency;
    //
    // TSID
    private int tsid; // transport_stream_id
    //
    // 内部名称
    private String internalname;
    //
    // 放送サービス名
    private String servicename;

    //
    // 放送タイプ
    public void setBroadcasttype(int broadcasttype) {
        this.broadcasttype = broadcasttype;
    }
    public int getBroadcasttype() {
        return broadcasttype;
    }
    //
    // 周波数
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
    public int getFrequency() {
        return frequency;
    }
    //
    // TSID
    public void setTsid(int tsid) {
        this.tsid = tsid;
    }
    public int getTsid() {
        return tsid;
    }
    //
    // 内部名称
    public void setInternalname(String internalname) {
        // Stores the reference as passed; null is accepted and is returned unchanged by
        // getInternalname.
        this.internalname = internalname;
    }
    public String getInternalname() {
        return internalname;
    }
    //
    // 放送サービス名
    public void setServicename(String servicename) {
        this.servicename = servicename;
    }
    public String getServicename() {
        return servicename;
    }
}
