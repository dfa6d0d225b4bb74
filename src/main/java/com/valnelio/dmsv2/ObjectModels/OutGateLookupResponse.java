/*
 * Carries the result of an out-gate lookup: bill-to client, booking number and notes, gate and
 * issuer, truck, driver, SCAC, audit flag, comments and a list of LookupChassis entries. It
 * mirrors InGateLookupResponse field for field, except that booking number and notes take the
 * place of accept number and notes, and its parcel layout follows the same order. Values are set
 * by the constructor or setters, read through getters that return stored references, and passed
 * between Android components through writeToParcel, the Parcel constructor and CREATOR.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OutGateLookupResponse implements Parcelable {

    private String BookingNotes;
    private String DriverName;
    private String TruckNumber;
    private String StackNumber;
    /**
     * Boxed so null survives as a third state; the parcel code encodes it in one byte.
     */
    private Boolean Audit;
    private String TruckCo;
    private String SCAC;
    private String RoadChassisID;
    private String IssuedGate;
    private String IssuedBy;
    private String BookingNumber;
    private String BillToClientName;
    /**
     * Primitive, so 0 when unset; it opens the parcel layout.
     */
    private int BillToCID;
    private List<LookupChassis> Chassis;
    private String Comments;

    //region Constructor

    public OutGateLookupResponse(int billToCID, String billToClientName, String bookingNumber, String bookingNotes, String issuedBy, String issuedGate, String roadChassisd, String SCAC, String truckCo, Boolean audit, String stackNumber, String truckNumber, String driverName, String comments, List<LookupChassis> chassis) {
        // Parameters, including the one named roadChassisd, follow the parcel order; the chassis
        // list is kept by reference, not copied.
        BillToCID = billToCID;
        BillToClientName = billToClientName;
        BookingNumber = bookingNumber;
        BookingNotes = bookingNotes;
        IssuedBy = issuedBy;
        IssuedGate = issuedGate;
        RoadChassisID = roadChassisd;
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

    public Boolean getAudit() {
        return Audit;
    }

    public int getBillToCID() {
        return BillToCID;
    }

    public String getBillToClientName() {
        return BillToClientName;
    }

    public String getBookingNotes() {
        return BookingNotes;
    }

    public String getBookingNumber() {
        return BookingNumber;
    }

    /**
     * Returns the stored list, so changes made through it change this object.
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

    public void setAudit(Boolean audit) {
        Audit = audit;
    }

    public void setBillToCID(int billToCID) {
        BillToCID = billToCID;
    }

    public void setBillToClientName(String billToClientName) {
        BillToClientName = billToClientName;
    }

    public void setBookingNotes(String bookingNotes) {
        BookingNotes = bookingNotes;
    }

    public void setBookingNumber(String bookingNumber) {
        BookingNumber = bookingNumber;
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
        // Zero: the contents include no file descriptors.
        return 0;
    }

    /**
     * Defines the parcel format; the Parcel constructor must read the same types in the same
     * order, so any field added or moved must change in both places or later values are read from
     * the wrong offsets.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.BillToCID);
        dest.writeString(this.BillToClientName);
        dest.writeString(this.BookingNumber);
        dest.writeString(this.BookingNotes);
        dest.writeString(this.IssuedBy);
        dest.writeString(this.IssuedGate);
        dest.writeString(this.RoadChassisID);
        dest.writeString(this.SCAC);
        dest.writeString(this.TruckCo);
        // null writes 0, true writes 1, false writes 2.
        dest.writeByte((byte) (this.Audit == null ? 0 : this.Audit ? 1 : 2));
        dest.writeString(this.StackNumber);
        dest.writeString(this.TruckNumber);
        dest.writeString(this.DriverName);
        dest.writeString(this.Comments);
        // Writes a count and then each LookupChassis; a null list becomes a count of -1.
        dest.writeTypedList(this.Chassis);
    }

    /**
     * Reads BillToCID first and Chassis last, matching writeToParcel step for step.
     */
    protected OutGateLookupResponse(Parcel in) {
        this.BillToCID = in.readInt();
        this.BillToClientName = in.readString();
        this.BookingNumber = in.readString();
        this.BookingNotes = in.readString();
        this.IssuedBy = in.readString();
        this.IssuedGate = in.readString();
        this.RoadChassisID = in.readString();
        this.SCAC = in.readString();
        this.TruckCo = in.readString();
        byte tmpAudit = in.readByte();
        // 0 gives null, 1 gives true, and anything else, such as 2, gives false.
        this.Audit = tmpAudit == 0 ? null : tmpAudit == 1;
        this.StackNumber = in.readString();
        this.TruckNumber = in.readString();
        this.DriverName = in.readString();
        this.Comments = in.readString();
        // Builds a new ArrayList through LookupChassis.CREATOR, or null when the stored count is
        // -1.
        this.Chassis = in.createTypedArrayList(LookupChassis.CREATOR);
    }

    /**
     * Android reads this static field to recreate instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<OutGateLookupResponse> CREATOR = new Creator<OutGateLookupResponse>() {
        @Override
        public OutGateLookupResponse createFromParcel(Parcel source) {
            return new OutGateLookupResponse(source);
        }

        @Override
        public OutGateLookupResponse[] newArray(int size) {
            return new OutGateLookupResponse[size];
        }
    };
}
