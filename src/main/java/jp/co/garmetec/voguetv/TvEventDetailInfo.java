/*
 * Carries one programme's ids, times, three texts and a category code across a Parcel. The private
 * Parcel constructor and writeToParcel mirror each other field for field, and Android rebuilds
 * instances through CREATOR. On both paths the strings pass through setters that guard against
 * null, so a null read from the Parcel comes back as an empty string.
 */
package jp.co.garmetec.voguetv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The full text of one programme (title, description and extended description) for the programme
 * info dialogs, passed as a Parcelable. Start and end times are whole minutes since the epoch.
 */
public final class TvEventDetailInfo implements Parcelable {
	/**
	 * Android looks up this public static field by name to rebuild instances. newArray only sizes
	 * a typed array and fills nothing.
	 */
	public final static Parcelable.Creator<TvEventDetailInfo> CREATOR = new  Parcelable.Creator<TvEventDetailInfo>(){
		@Override
		public TvEventDetailInfo createFromParcel(Parcel inParcel){
			return new TvEventDetailInfo(inParcel);
		}
		@Override
		public TvEventDetailInfo[] newArray(int size){
			return new TvEventDetailInfo[size];
		}
	};

	/**
	 * The three strings start empty and never become null: callers test isEmpty() on the extended
	 * text and append it to the description.
	 */
	private int type = 0;
	private int serviceId = 0;
	private int eventId = 0;
	private int startTime = 0;
	private int endTime = 0;
	private String title = "";
	private String description = "";
	private String extended = "";
	private int categoryIdLarge = 0;

	public TvEventDetailInfo() {

	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
	 * means changing both, or every later value shifts.
	 */
	private TvEventDetailInfo(Parcel inParcel) {
		type = inParcel.readInt();
		serviceId = inParcel.readInt();
		eventId = inParcel.readInt();
		startTime = inParcel.readInt();
		endTime = inParcel.readInt();
		// The strings are read through the setters, so a null string in the Parcel becomes an
		// empty one, the same as with values set directly.
		setTitle(inParcel.readString());
		setDescription(inParcel.readString());
		setExtended(inParcel.readString());
		categoryIdLarge = inParcel.readInt();
	}

	/**
	 * type, serviceId, eventId and categoryIdLarge have setters but no getters here. They are only
	 * set and then carried through the Parcel.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setServiceId(int service_id) {
		this.serviceId = service_id;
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

	public String getExtended() {
		return extended;
	}

	public void setExtended(String extended) {
		this.extended = (extended != null) ? extended : "";
	}

	public void setCategoryIdLarge(int category_id) {
		this.categoryIdLarge = category_id;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel, int flags) {
		// Nine values are written in all. A reader that takes fewer or more leaves the Parcel out
		// of step for anything that follows in the same Parcel.
		outParcel.writeInt(type);
		outParcel.writeInt(serviceId);
		outParcel.writeInt(eventId);
		outParcel.writeInt(startTime);
		outParcel.writeInt(endTime);
		outParcel.writeString(title);
		outParcel.writeString(description);
		outParcel.writeString(extended);
		outParcel.writeInt(categoryIdLarge);
	}
}
