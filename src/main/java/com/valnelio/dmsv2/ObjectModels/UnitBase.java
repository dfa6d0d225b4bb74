/*
 * Holds the fields common to units, such as number, size, condition, hold state and manufacturer,
 * and parcels them in a fixed order. Subclasses such as Unit extend both the write and the read,
 * so this order is the prefix their Parcel data starts with.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitBase implements Parcelable {

    public String number;
    public String size;
    public String inCondition;
    public String notes;
    public boolean isHold;
    public String holdReason;
    public String manufacturer;
    public String manufacturerDate;

    protected UnitBase(Parcel in) {
        number = in.readString();
        size = in.readString();
        inCondition = in.readString();
        notes = in.readString();
        isHold = in.readByte() != 0;
        holdReason = in.readString();
        manufacturer = in.readString();
        manufacturerDate = in.readString();
    }

    /**
     * True only when the condition code is "dm" in any letter case, so "DM" or "Dm" count and null
     * gives false.
     */
    public boolean isDamaged(){
        return inCondition != null && inCondition.equalsIgnoreCase("dm");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(size);
        dest.writeString(inCondition);
        dest.writeString(notes);
        dest.writeByte((byte) (isHold ? 0x01 : 0x00));
        dest.writeString(holdReason);
        dest.writeString(manufacturer);
        dest.writeString(manufacturerDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnitBase> CREATOR = new Creator<UnitBase>() {
        @Override
        public UnitBase createFromParcel(Parcel in) {
            return new UnitBase(in);
        }

        @Override
        public UnitBase[] newArray(int size) {
            return new UnitBase[size];
        }
    };



    /**
     * Left empty for subclasses such as Unit, whose constructors assign the public fields
     * themselves.
     */
    public UnitBase(){}
}
