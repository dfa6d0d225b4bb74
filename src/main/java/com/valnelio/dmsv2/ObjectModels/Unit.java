/*
 * Adds load, seal, inspection, driver, equipment and booking details to the base unit fields, and
 * parcels them after the base fields. writeToParcel calls the base writer first and then appends
 * its own fields. The Parcel constructor lets the base read its part before reading the rest in
 * the same order. The CREATOR rebuilds a Unit, not a bare base unit.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;

public class Unit extends UnitBase {

    public boolean isEmpty;
    public String seal;
    public String usage;
    public String grade;
    public String cscInspection;
    public String driverName;
    public int equipType;
    public String weight;
    public String bookingNumber;
    public boolean pretripNeeded;

    /**
     * Fills the inherited base fields directly; Java calls the base no-argument constructor
     * implicitly before this body runs.
     */
    public Unit(String number, String size, String inCondition, String notes, boolean isHold, String holdReason,
                boolean isEmpty, String seal, String usage, String grade, String manufacturer, String manufacturerDate,
                String cscInspection, String driverName, int equipType, String weight, String bookingNumber, boolean pretripNeeded){
        this.number = number;
        this.size = size;
        this.inCondition = inCondition;
        this.notes = notes;
        this.isHold = isHold;
        this.holdReason = holdReason;
        this.isEmpty = isEmpty;
        this.seal = seal;
        this.usage = usage;
        this.grade = grade;
        this.manufacturer = manufacturer;
        this.manufacturerDate = manufacturerDate;
        this.cscInspection = cscInspection;
        this.driverName = driverName;
        this.equipType = equipType;
        this.weight = weight;
        this.bookingNumber = bookingNumber;
        this.pretripNeeded = pretripNeeded;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first, to match the super(in) call in the Parcel constructor,
        // and each later write must keep the order of the reads there.
        super.writeToParcel(dest,flags);
        // Booleans go as one byte, 1 for true and 0 for false; the reader treats any non-zero byte
        // as true.
        dest.writeByte((byte) (isEmpty ? 0x01 : 0x00));
        dest.writeString(seal);
        dest.writeString(usage);
        dest.writeString(grade);
        dest.writeString(cscInspection);
        dest.writeString(driverName);
        dest.writeInt(equipType);
        dest.writeString(weight);
        dest.writeString(bookingNumber);
        dest.writeByte((byte) (pretripNeeded ? 0x01 : 0x00));
    }

    protected Unit(Parcel in) {
        super(in);
        isEmpty = in.readByte() != 0x00;
        seal = in.readString();
        usage = in.readString();
        grade = in.readString();
        cscInspection = in.readString();
        driverName = in.readString();
        equipType = in.readInt();
        weight = in.readString();
        bookingNumber = in.readString();
        pretripNeeded = in.readByte() != 0x00;
    }

    public static final Creator<Unit> CREATOR = new Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel in) {
            return new Unit(in);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
