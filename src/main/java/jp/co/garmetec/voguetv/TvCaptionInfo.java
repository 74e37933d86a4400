/*
 * Parcelable value object for one caption record: integer type, service id, caption type, x/y
 * position, font type and size, colour, index and second, plus the caption text. A Parcel carries
 * no field names, so writeToParcel and the private Parcel constructor must handle the same eleven
 * fields in the same order. The platform rebuilds instances through CREATOR when a caption crosses
 * a process or Binder boundary.
 */
package jp.co.garmetec.voguetv;

import android.os.Parcel;
import android.os.Parcelable;

public final class TvCaptionInfo implements Parcelable {
	/**
	 * The platform uses this factory to rebuild captions from a Parcel and to allocate typed
	 * arrays for parceled lists.
	 */
	public final static Parcelable.Creator<TvCaptionInfo> CREATOR = new  Parcelable.Creator<TvCaptionInfo>(){
		@Override
		public TvCaptionInfo createFromParcel(Parcel inParcel){
			return new TvCaptionInfo(inParcel);
		}
		@Override
		public TvCaptionInfo[] newArray(int size){
			return new TvCaptionInfo[size];
		}
	};
	
	/**
	 * A caption made with the public constructor holds zero in every number and an empty string as
	 * its text until the setters are called.
	 */
	private int type = 0;
	private int serviceId = 0;
	private int caption_type = 0;
	private int x = 0;
	private int y = 0;
	private int font_type = 0;
	private int font_size = 0;
	private int color = 0;
	private String caption = "";
	private int index = 0;
	private int second = 0;

	public TvCaptionInfo() {
		
	}

	/**
	 * The read order must match writeToParcel exactly; if two reads are swapped, the values are
	 * silently assigned to the wrong fields.
	 */
	private TvCaptionInfo(Parcel inParcel) {
		type = inParcel.readInt();
		serviceId = inParcel.readInt();
		caption_type = inParcel.readInt();
		x = inParcel.readInt();
		y = inParcel.readInt();
		font_type = inParcel.readInt();
		font_size = inParcel.readInt();
		color = inParcel.readInt();
		// Parcel.readString returns null when null was written, so a caption set to null comes
		// back as null, not as "".
		caption = inParcel.readString();
		index = inParcel.readInt();
		second = inParcel.readInt();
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

	public int getCaptionType() {
		return caption_type;
	}

	public void setCaptionType(int type) {
		this.caption_type = type;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getFontType() {
		return font_type;
	}

	public void setFontType(int type) {
		this.font_type = type;
	}

	public int getFontSize() {
		return font_size;
	}

	public void setFontSize(int size) {
		this.font_size = size;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel outParcel, int flags) {
		outParcel.writeInt(type);
		outParcel.writeInt(serviceId);
		outParcel.writeInt(caption_type);
		outParcel.writeInt(x);
		outParcel.writeInt(y);
		outParcel.writeInt(font_type);
		outParcel.writeInt(font_size);
		outParcel.writeInt(color);
		// The text sits at the ninth position, between colour and index, in both the write and the
		// read sequence.
		outParcel.writeString(caption);
		outParcel.writeInt(index);
		outParcel.writeInt(second);
	}
}
