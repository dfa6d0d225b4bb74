/*
 * Models a chassis unit on top of UnitBase, adding FMCSA date data, license, VIN and driver
 * details. The main constructor copies its arguments into both inherited and own fields, then
 * parses fmcsaInputDate into fmcsaDate and records the outcome in badDate. The class is
 * Parcelable: writeToParcel emits the UnitBase part first, then this class's fields in a fixed
 * order, and the Parcel constructor reads them back in exactly that order, so both must change
 * together.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Chassis extends UnitBase {

    //////////////////////
    //// Attributes
    //////////////////////
    /**
     * Value object attribute for chassis Date
     */
    public Date fmcsaDate = null;
    /**
     * Value object attribute for chassis fmcsaInputDate
     */
    public transient String fmcsaInputDate;
    /**
     * Value object attribute for chassis licenseNumber
     */
    public String licenseNumber;
    /**
     * Value object attribute for chassis licenseState
     */

    public String licenseState;
    /**
     * Value object attribute for chassis licenseExpirationDate
     */

    public String licenseExpirationDate;
    /**
     * Value object attribute for chassis dismount
     */
    public boolean dismount;
    /**
     * Value object attribute for chassis vin
     */
    public String vin;
    /**
     * Value object attribute for chassis fmcsaProblem
     */
    public boolean fmcsaProblem;
    /**
     * Value object attribute for chassis driverLicense
     */
    public String driverLicense;
    /**
     * Value object attribute for chassis driverState
     */
    public String driverState;

    //External Only Values
    /**
     * External only: was last provided fmcsaInputDate parsable?
     */
    public transient boolean badDate = false;


    public Chassis(String number, String size, String inCondition, String notes, boolean isHold, String holdReason, String fmcsaInputDate, String licenseNumber, String licenseState, String licenseExpirationDate, String manufacturer, String manufacturerDate, boolean dismount, String vin, boolean fmcsaProblem, String driverLicense, String driverState) {
        // The inherited UnitBase fields are set directly after the no-argument super constructor
        // instead of being passed up.
        super();
        this.number = number;
        this.size = size;
        this.inCondition = inCondition;
        this.notes = notes;
        this.isHold = isHold;
        this.holdReason = holdReason;
        this.fmcsaInputDate = fmcsaInputDate;
        this.licenseNumber = licenseNumber;
        this.licenseState = licenseState;
        this.licenseExpirationDate = licenseExpirationDate;
        this.manufacturer = manufacturer;
        this.manufacturerDate = manufacturerDate;
        this.dismount = dismount;
        this.vin = vin;
        this.fmcsaProblem = fmcsaProblem;
        this.driverLicense = driverLicense;
        this.driverState = driverState;

        //fmcsaInputDate is in MMDDYY form
        DateFormat sdf = new SimpleDateFormat("MMddyy", Locale.US);
        // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
        // failing: a month of 13 becomes January of the next year. Only unparsable text reaches
        // the catch.
        try{
            fmcsaDate = sdf.parse(fmcsaInputDate);
            badDate = false;
        } catch (ParseException e) {
            Log.d("Tag", "Could not process fmcsaInputDate");
            fmcsaDate = null;
            // Both outcomes set badDate and fmcsaDate together, so fmcsaDate is null exactly when
            // badDate is true after this constructor.
            badDate = true;
        }

    }

    /**
     * super(in) must consume the UnitBase portion first so the reads below line up with what
     * writeToParcel wrote after its own super call.
     */
    protected Chassis(Parcel in) {
        super(in);
        // 0 marks a missing date
        long fmcsaTime = in.readLong();
        if (fmcsaTime != 0L) {
            fmcsaDate = new Date(fmcsaTime);
        }
        fmcsaInputDate = in.readString();
        // Booleans travel as a single byte, 1 for true and 0 for false, matching writeToParcel.
        badDate = in.readByte() != 0;
        licenseNumber = in.readString();
        licenseState = in.readString();
        licenseExpirationDate = in.readString();
        dismount = in.readByte() != 0;
        vin = in.readString();
        fmcsaProblem = in.readByte() != 0;
        driverLicense = in.readString();
        driverState = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null date is written as 0 so the reading constructor can tell it apart and leave
        // fmcsaDate null.
        if (fmcsaDate != null) {
            dest.writeLong(fmcsaDate.getTime());
        } else
        {
            dest.writeLong(0L);
        }
        // The transient fields are still written here, so they survive parceling even though Java
        // serialization skips them.
        dest.writeString(fmcsaInputDate);
        dest.writeByte((byte) (badDate ? 1 : 0));
        dest.writeString(licenseNumber);
        dest.writeString(licenseState);
        dest.writeString(licenseExpirationDate);
        dest.writeByte((byte) (dismount ? 1 : 0));
        dest.writeString(vin);
        dest.writeByte((byte) (fmcsaProblem ? 1 : 0));
        dest.writeString(driverLicense);
        dest.writeString(driverState);
    }

    /**
     * Android uses CREATOR to rebuild Chassis objects from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<Chassis> CREATOR = new Parcelable.Creator<Chassis>() {
        @Override
        public Chassis createFromParcel(Parcel in) {
            return new Chassis(in);
        }

        @Override
        public Chassis[] newArray(int size) {
            return new Chassis[size];
        }
    };

}
