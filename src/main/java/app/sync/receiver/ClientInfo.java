/*
 * Lets the printout parts travel between Android components inside a Parcel or Bundle. The sending
 * side builds an instance with the no-argument constructor and the setters. writeToParcel then
 * flattens the four strings, and on the receiving side CREATOR rebuilds the object through the
 * Parcel constructor.
 */
package app.sync.receiver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for one printout: an image path (the signature), the header text, the body
 * text and the second-section text. Any of them may be null, and writeString/readString keep
 * nulls.
 */
public class ClientInfo implements Parcelable {
    
	private String imagePath = null;
	private String header = null;
	private String body = null;
	private String secondSection = null;
	
	public ClientInfo() {
		
	}
	
	public String getBody() {
		return body;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getSecondSection() {
		return secondSection;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	public String getHeader() {
		return header;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSecondSection(String secondSection) {
		this.secondSection = secondSection;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The write order must match the read order in the Parcel constructor, because a Parcel
		// stores values by position and not by name.
		parcel.writeString(imagePath);
		parcel.writeString(header);
		parcel.writeString(body);
		parcel.writeString(secondSection);
	}

	public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
		@Override
		public ClientInfo createFromParcel(Parcel parcel) {
			return new ClientInfo(parcel);
		}

		@Override
		public ClientInfo[] newArray(int size) {
			return new ClientInfo[size];
		}
	};

	public ClientInfo(Parcel parcel) {
		imagePath = parcel.readString();
		header = parcel.readString();
		body = parcel.readString();
		secondSection = parcel.readString();
	}
}
