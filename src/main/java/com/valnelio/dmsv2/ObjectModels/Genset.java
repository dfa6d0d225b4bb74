/*
 * Adds the pretripNeeded and carb flags to the UnitBase fields and makes Genset parcelable,
 * storing each flag as one byte, 1 for true and 0 for false. writeToParcel sends the UnitBase
 * fields first and these two bytes last. CREATOR rebuilds the object through the public
 * constructor, reading four strings, a byte, three strings and two bytes in that order.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

public class Genset extends UnitBase{

    public boolean pretripNeeded;
    public boolean carb;

    public Genset(String number, String size, String inCondition, String notes,
                  boolean isHold, String holdReason, String manufacturer, String manufacturerDate, boolean pretripNeeded, boolean carb) {
        this.number = number;
        this.size = size;
        this.inCondition = inCondition;
        this.notes = notes;
        this.isHold = isHold;
        this.holdReason = holdReason;
        this.manufacturer = manufacturer;
        this.manufacturerDate = manufacturerDate;
        this.pretripNeeded = pretripNeeded;
        this.carb = carb;
    }

    /**
     * super(in) must run first so that the two flag bytes are read after the UnitBase fields,
     * matching the order in writeToParcel.
     */
    protected Genset(Parcel in) {
        super(in);
        pretripNeeded = in.readByte() != 0;
        carb = in.readByte() != 0;
    }

    // Reads every field in constructor argument order
    public static final Parcelable.Creator<Genset> CREATOR = new Parcelable.Creator<Genset>() {
        @Override
        public Genset createFromParcel(Parcel in) {
            // Any nonzero byte reads as true.
            return new Genset(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readByte() != 0, in.readString(), in.readString(), in.readString(),
                    in.readByte() != 0, in.readByte() != 0);
        }

        @Override
        public Genset[] newArray(int size) {
            return new Genset[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (pretripNeeded ? 1 : 0));
        dest.writeByte((byte) (carb ? 1 : 0));
    }
}
