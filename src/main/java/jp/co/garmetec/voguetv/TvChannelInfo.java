/*
 * Carries the details of one broadcast channel (tuning type, frequency, stream and service ids,
 * numbers, names, signal readings and an optional event) as a mutable bean that Android can pass
 * between processes. writeToParcel writes the fields in one fixed order. CREATOR rebuilds an
 * instance through the private Parcel constructor, which reads them back in that same order, so
 * the two lists must stay in step for each value to land in its own field.
 */
package jp.co.garmetec.voguetv;

import android.os.Parcel;
import android.os.Parcelable;

public final class TvChannelInfo implements Parcelable {
	/**
	 * Codes for the type field; setType stores any int without checking it against this list, and
	 * a fresh instance holds 0, which matches none of them.
	 */
	public static final int CHANNEL_TYPE_ISDB_T_JPN = 0x01;
	public static final int CHANNEL_TYPE_ISDB_S_BS_JPN = 0x02;
	public static final int CHANNEL_TYPE_ISDB_S_CS_JPN = 0x03;
	public static final int CHANNEL_TYPE_ISDB_T_OTHER = 0x04;
	public static final int CHANNEL_TYPE_ATSC = 0x05;
	public static final int CHANNEL_TYPE_CTTB = 0x06;
	public static final int CHANNEL_TYPE_DVB_T_0 = 0x0A;
	public static final int CHANNEL_TYPE_DVB_T_1 = 0x0B;
	public static final int CHANNEL_TYPE_DVB_T_6 = 0x10;
	public static final int CHANNEL_TYPE_DVB_T_7 = 0x11;
	public static final int CHANNEL_TYPE_DVB_T_8 = 0x12;
	public static final int CHANNEL_TYPE_DVB_T2_0 = 0x32;
	public static final int CHANNEL_TYPE_DVB_T2_1 = 0x33;
	public static final int CHANNEL_TYPE_DVB_T2_6 = 0x38;
	public static final int CHANNEL_TYPE_DVB_T2_7 = 0x39;
	public static final int CHANNEL_TYPE_DVB_T2_8 = 0x3A;

	private int type = 0;
	private int frequency = 0;
	private int tsId = 0;
	private int serviceId = 0;
	private int channelNo = 0;
	private int subChannelNo = 0;
	private int remokonNo = 0;
	private String transportName = "";
	private String channelName = "";
	/**
	 * Has no initializer but still starts at 0, because Java zero-fills int fields.
	 */
	private int oneSegServiceId;
	private int free_ca = 0;
	/**
	 * Stays null unless setEventInfo is called, and a null value survives the parcel round trip as
	 * null.
	 */
	private TvEventInfo eventInfo = null;
	private double current_cn = 0;
	private double max_cn = 0;
	private int max_power = 0;
	private int enable = 0;
	/**
	 * Starts at -1 rather than 0, unlike the other numeric fields, so a fresh instance returns -1
	 * from getAffilicationId.
	 */
	private int affilication_id = -1;

	public TvChannelInfo() {
	};

	/**
	 * Reads each field in exactly the order writeToParcel wrote it; adding, removing or reordering
	 * a field in one method but not the other shifts every later value into the wrong field.
	 */
	private TvChannelInfo(Parcel in) {
		type = in.readInt();
		frequency = in.readInt();
		tsId = in.readInt();
		serviceId = in.readInt();
		channelNo = in.readInt();
		subChannelNo = in.readInt();
		remokonNo = in.readInt();
		transportName = in.readString();
		channelName = in.readString();
		oneSegServiceId = in.readInt();
		free_ca = in.readInt();
		// readValue returns whatever writeValue recorded, including null; the cast expects a
		// TvEventInfo, and the class loader lets Parcel find that class while unmarshalling.
		eventInfo = (TvEventInfo) in.readValue(TvEventInfo.class.getClassLoader());
		current_cn = in.readDouble();
		max_cn = in.readDouble();
		max_power = in.readInt();
		enable = in.readInt();
		affilication_id = in.readInt();
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFrequency() {
		return this.frequency;
	}

	public void setFrequency(int freq) {
		this.frequency = freq;
	}

	public int getTsId() {
		return this.tsId;
	}

	public void setTsId(int tsid) {
		this.tsId = tsid;
	}

	public int getServiceId() {
		return this.serviceId;
	}

	public void setServiceId(int sid) {
		this.serviceId = sid;
	}

	public int getChannelNo() {
		return this.channelNo;
	}

	public void setChannelNo(int channelno) {
		this.channelNo = channelno;
	}

	public int getSubChannelNo() {
		return this.subChannelNo;
	}

	public void setSubChannelNo(int subchannellno) {
		this.subChannelNo = subchannellno;
	}

	public int getRemokonNo() {
		return this.remokonNo;
	}

	public void setRemokonNo(int remokono) {
		this.remokonNo = remokono;
	}

	public String getTransportName() {
		return this.transportName;
	}

	/**
	 * Accepts null; writeString and readString carry a null name through a parcel as null.
	 */
	public void setTransportName(String transportname) {
		this.transportName = transportname;
	}

	public String getChannelName() {
		return this.channelName;
	}

	public void setChannelName(String channelname) {
		this.channelName = channelname;
	}

	public int getOneSegServiceId() {
		return this.oneSegServiceId;
	}

	public void setOneSegServiceId(int servicedid) {
		this.oneSegServiceId = servicedid;
	}

	public int getFreeCa() {
		return this.free_ca;
	}

	public void setFreeCa(int freeca) {
		this.free_ca = freeca;
	}

	public TvEventInfo getEventInfo() {
		return this.eventInfo;
	}

	public void setEventInfo(TvEventInfo eventinfo) {
		this.eventInfo = eventinfo;
	}

	public double getCurrentCn() {
		return this.current_cn;
	}

	public void setCurrentCn(double current_cn) {
		this.current_cn = current_cn;
	}

	public double getMaxCn() {
		return this.max_cn;
	}

	public void setMaxCn(double max_cn) {
		this.max_cn = max_cn;
	}

	public int getMaxPower() {
		return this.max_power;
	}

	public void setMaxPower(int max_power) {
		this.max_power = max_power;
	}

	public int getEnable() {
		return this.enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}
	
	public int getAffilicationId(){
		return this.affilication_id;
	}

	public void setAffilicationId(int affilication_id){
		this.affilication_id = affilication_id;
	}

	@Override
	public int describeContents() {
		// None of the written fields is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(frequency);
		dest.writeInt(tsId);
		dest.writeInt(serviceId);
		dest.writeInt(channelNo);
		dest.writeInt(subChannelNo);
		dest.writeInt(remokonNo);
		dest.writeString(transportName);
		dest.writeString(channelName);
		dest.writeInt(oneSegServiceId);
		dest.writeInt(free_ca);
		// writeValue tags the data with its kind first, which is how a null eventInfo is told
		// apart on reading.
		dest.writeValue(eventInfo);
		dest.writeDouble(current_cn);
		dest.writeDouble(max_cn);
		dest.writeInt(max_power);
		dest.writeInt(enable);
		dest.writeInt(affilication_id);
	}

	/**
	 * Required by Parcelable: Android calls createFromParcel to rebuild an instance and newArray
	 * to create typed arrays of them.
	 */
	public static final Parcelable.Creator<TvChannelInfo> CREATOR = new Creator<TvChannelInfo>() {

		@Override
		public TvChannelInfo createFromParcel(Parcel source) {
			return new TvChannelInfo(source);
		}

		@Override
		public TvChannelInfo[] newArray(int size) {
			return new TvChannelInfo[size];
		}

	};
}
