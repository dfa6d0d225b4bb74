package app.sync.receiver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for four id strings. Any of them may be null, and writeString/readString keep
 * nulls.
 */
public class ClientInfo implements Parcelable {
    
	private String clientId = null;
	private String vendorId = null;
	private String depotId  = null;
	private String billToId = null;
	
	public ClientInfo() {
		
	}
	
	public String getDepotId() {
		return depotId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getBillToId() {
		return billToId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setDepotId(String depotId) {
		this.depotId = depotId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setBillToId(String billToId) {
		this.billToId = billToId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This write order must match the read order in ClientInfo(Parcel). Changing one without
		// the other swaps the fields.
		parcel.writeString(clientId);
		parcel.writeString(vendorId);
		parcel.writeString(depotId);
		parcel.writeString(billToId);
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

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public ClientInfo(Parcel parcel) {
		clientId = parcel.readString();
		vendorId = parcel.readString();
		depotId  = parcel.readString();
		billToId = parcel.readString();
	}
}
