/*
 * Carries the result of an in-gate lookup: bill-to client, accept number and notes, gate and
 * issuer, truck, driver, SCAC, audit flag, comments and a list of LookupChassis entries. Values
 * come in through the 15-argument constructor or the setters, and the getters return the stored
 * references unchanged. As a Parcelable it can be passed between Android components: writeToParcel
 * flattens the fields in one fixed order, the protected Parcel constructor reads them back in that
 * same order through CREATOR, and each nested chassis is flattened and rebuilt by LookupChassis
 * itself.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InGateLookupResponse implements Parcelable{

    private String Comments;
    private String DriverName;
    private String TruckNumber;
    private String StackNumber;
    /**
     * Boxed so it can hold null as a third state besides true and false; the parcel code keeps
     * that distinction with a one-byte code.
     */
    private Boolean Audit;
    private String TruckCo;
    private String SCAC;
    private String RoadChassisID;
    private String IssuedGate;
    private String IssuedBy;
    private String AcceptNotes;
    private String AcceptNumber;
    private String BillToClientName;
    /**
     * Primitive int, so it is 0 rather than null when never set; it is the first value written to
     * and read from a parcel.
     */
    private int BillToCID;
    /**
     * May be null; the parcel round trip keeps a null list null and otherwise rebuilds it as a new
     * ArrayList of new LookupChassis objects.
     */
    private List<LookupChassis> Chassis;

    //region Constructor

    public InGateLookupResponse(int billToCID, String billToClientName, String acceptNumber, String acceptNotes, String issuedBy, String issuedGate, String roadChassisID, String SCAC, String truckCo, Boolean audit, String stackNumber, String truckNumber, String driverName, String comments, List<LookupChassis> chassis) {
        // Parameters follow the parcel layout order rather than the field declaration order; the
        // chassis list is stored by reference, so later changes to the caller's list show up here.
        BillToCID = billToCID;
        BillToClientName = billToClientName;
        AcceptNumber = acceptNumber;
        AcceptNotes = acceptNotes;
        IssuedBy = issuedBy;
        IssuedGate = issuedGate;
        RoadChassisID = roadChassisID;
        this.SCAC = SCAC;
        TruckCo = truckCo;
        Audit = audit;
        StackNumber = stackNumber;
        TruckNumber = truckNumber;
        DriverName = driverName;
        Comments = comments;
        Chassis = chassis;
    }

    //endregion

    //region Getters

    public String getAcceptNotes() {
        return AcceptNotes;
    }

    public String getAcceptNumber() {
        return AcceptNumber;
    }

    public Boolean getAudit() {
        return Audit;
    }

    public int getBillToCID() {
        return BillToCID;
    }

    public String getBillToClientName() {
        return BillToClientName;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object.
     */
    public List<LookupChassis> getChassis() {
        return Chassis;
    }

    public String getComments() {
        return Comments;
    }

    public String getDriverName() {
        return DriverName;
    }

    public String getIssuedBy() {
        return IssuedBy;
    }

    public String getIssuedGate() {
        return IssuedGate;
    }

    public String getRoadChassisID() {
        return RoadChassisID;
    }

    public String getSCAC() {
        return SCAC;
    }

    public String getStackNumber() {
        return StackNumber;
    }

    public String getTruckCo() {
        return TruckCo;
    }

    public String getTruckNumber() {
        return TruckNumber;
    }

    //endregion

    //region Setters

    public void setAcceptNotes(String acceptNotes) {
        AcceptNotes = acceptNotes;
    }

    public void setAcceptNumber(String acceptNumber) {
        AcceptNumber = acceptNumber;
    }

    public void setAudit(Boolean audit) {
        Audit = audit;
    }

    public void setBillToCID(int billToCID) {
        BillToCID = billToCID;
    }

    public void setBillToClientName(String billToClientName) {
        BillToClientName = billToClientName;
    }

    public void setChassis(List<LookupChassis> chassis) {
        Chassis = chassis;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public void setIssuedBy(String issuedBy) {
        IssuedBy = issuedBy;
    }

    public void setIssuedGate(String issuedGate) {
        IssuedGate = issuedGate;
    }

    public void setRoadChassisID(String roadChassisID) {
        RoadChassisID = roadChassisID;
    }

    public void setSCAC(String SCAC) {
        this.SCAC = SCAC;
    }

    public void setStackNumber(String stackNumber) {
        StackNumber = stackNumber;
    }

    public void setTruckCo(String truckCo) {
        TruckCo = truckCo;
    }

    public void setTruckNumber(String truckNumber) {
        TruckNumber = truckNumber;
    }

    //endregion

    @Override
    public int describeContents() {
        // Zero means the flattened contents hold no file descriptors.
        return 0;
    }

    /**
     * The write order here is the parcel format: the Parcel constructor must read the same types
     * in the same order, so adding, removing or moving a field means changing both together, or
     * every later value is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.BillToCID);
        dest.writeString(this.BillToClientName);
        dest.writeString(this.AcceptNumber);
        dest.writeString(this.AcceptNotes);
        dest.writeString(this.IssuedBy);
        dest.writeString(this.IssuedGate);
        dest.writeString(this.RoadChassisID);
        dest.writeString(this.SCAC);
        dest.writeString(this.TruckCo);
        // Encodes the three-state Audit as one byte: null writes 0, true writes 1, false writes 2.
        dest.writeByte((byte) (this.Audit == null ? 0 : this.Audit ? 1 : 2));
        dest.writeString(this.StackNumber);
        dest.writeString(this.TruckNumber);
        dest.writeString(this.DriverName);
        dest.writeString(this.Comments);
        // Writes the element count and then each LookupChassis through its own writeToParcel; a
        // null list is written as a count of -1.
        dest.writeTypedList(this.Chassis);
    }

    protected InGateLookupResponse(Parcel in) {
        this.BillToCID = in.readInt();
        this.BillToClientName = in.readString();
        this.AcceptNumber = in.readString();
        this.AcceptNotes = in.readString();
        this.IssuedBy = in.readString();
        this.IssuedGate = in.readString();
        this.RoadChassisID = in.readString();
        this.SCAC = in.readString();
        this.TruckCo = in.readString();
        byte tmpAudit = in.readByte();
        // Decodes the byte: 0 gives null, 1 gives true, and any other value, such as 2, gives
        // false.
        this.Audit = tmpAudit == 0 ? null : tmpAudit == 1;
        this.StackNumber = in.readString();
        this.TruckNumber = in.readString();
        this.DriverName = in.readString();
        this.Comments = in.readString();
        // Rebuilds the list through LookupChassis.CREATOR; a stored count of -1 yields null.
        this.Chassis = in.createTypedArrayList(LookupChassis.CREATOR);
    }

    /**
     * Android reads this static CREATOR field to rebuild the object from a Parcel; newArray
     * supplies typed arrays of the requested size.
     */
    public static final Creator<InGateLookupResponse> CREATOR = new Creator<InGateLookupResponse>() {
        @Override
        public InGateLookupResponse createFromParcel(Parcel source) {
            return new InGateLookupResponse(source);
        }

        @Override
        public InGateLookupResponse[] newArray(int size) {
            return new InGateLookupResponse[size];
        }
    };
}
