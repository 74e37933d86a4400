/*
 * Carries one EPG programme across a Parcel: its ids, start and end minutes, title, description,
 * category, share count and reserve id. The private Parcel constructor and writeToParcel mirror
 * each other field for field, and Android rebuilds instances through CREATOR. Both paths set the
 * strings through setters that guard against null, so an object read back never holds a null title
 * or description. Each field has a plain getter and setter, so callers fill an instance one field
 * at a time.
 */
package jp.co.garmetec.voguetv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One programme of the EPG, passed between components as a Parcelable. Start and end times are
 * whole minutes since the epoch (UTC). A categoryIdLarge of -1 marks a placeholder that fills a
 * gap in the guide.
 */
public final class TvEventInfo implements Parcelable {
	/**
	 * Android looks up this public static field by name to rebuild instances. newArray only sizes
	 * a typed array and fills nothing.
	 */
	public final static Parcelable.Creator<TvEventInfo> CREATOR = new  Parcelable.Creator<TvEventInfo>(){
		@Override
		public TvEventInfo createFromParcel(Parcel inParcel){
			return new TvEventInfo(inParcel);
		}
		@Override
		public TvEventInfo[] newArray(int size){
			return new TvEventInfo[size];
		}
	};

	/**
	 * Title and description start empty and never become null, so callers may call length() or
	 * equals() on them without a check.
	 */
	private int type = 0;
	private int serviceId = 0;
	private int eventId = 0;
	private int startTime = 0;
	private int endTime = 0;
	private String title = "";
	private String description = "";
	/**
	 * The default is 0, so a new instance is a real entry, not a placeholder, until its category
	 * is set to -1.
	 */
	private int categoryIdLarge = 0;
	private int shareCount = 0;
	private int reserveId = 0;

	public TvEventInfo() {

	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
	 * means changing both, or every later value shifts.
	 */
	private TvEventInfo(Parcel inParcel) {
		type = inParcel.readInt();
		serviceId = inParcel.readInt();
		eventId = inParcel.readInt();
		startTime = inParcel.readInt();
		endTime = inParcel.readInt();
		// The strings are read through the setters, so a null string in the Parcel becomes an
		// empty one.
		setTitle(inParcel.readString());
		setDescription(inParcel.readString());
		categoryIdLarge = inParcel.readInt();
		shareCount = inParcel.readInt();
		reserveId = inParcel.readInt();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int service_id) {
		this.serviceId = service_id;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int event_id) {
		this.eventId = event_id;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int start_time) {
		this.startTime = start_time;
	}

	/**
	 * Both times are in minutes, so endTime minus startTime is the length in minutes. For example,
	 * a start of 1200 and an end of 1260 give a one-hour programme.
	 */
	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int end_time) {
		this.endTime = end_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// A null from the database is kept as "".
		this.title = (title != null) ? title : "";
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = (description != null) ? description : "";
	}

	public int getCategoryIdLarge() {
		return categoryIdLarge;
	}

	public void setCategoryIdLarge(int category_id) {
		this.categoryIdLarge = category_id;
	}

	/**
	 * The number of further sub-channels that carry this same event, 0 when it is not shared.
	 */
	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int count) {
		this.shareCount = count;
	}

	public int getReserveId() {
		return reserveId;
	}

	public void setReserveId(int reserve_id) {
		this.reserveId = reserve_id;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel, int flags) {
		// Ten values are written in all. A reader that takes fewer or more leaves the Parcel out
		// of step for anything that follows in the same Parcel, such as later entries of an array.
		outParcel.writeInt(type);
		outParcel.writeInt(serviceId);
		outParcel.writeInt(eventId);
		outParcel.writeInt(startTime);
		outParcel.writeInt(endTime);
		outParcel.writeString(title);
		outParcel.writeString(description);
		outParcel.writeInt(categoryIdLarge);
		outParcel.writeInt(shareCount);
		outParcel.writeInt(reserveId);
	}
}
