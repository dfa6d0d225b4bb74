/*
 * Holds a book number, SCAC, stack number, audit flag and a list of StackItem entries, and
 * flattens them to a Parcel in that order. The public constructor leaves chassis null; within this
 * class only the Parcel constructor assigns it.
 */
package com.valnelio.dmsv2.ObjectModels;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Request for an out-gate stack lookup that can also be passed as a Parcelable. SCAC carries no
 * @SerializedName, unlike the other fields.
 */
public class OutGateStackLookup implements Parcelable{
    @SerializedName("BookNumber")
    String bookNumber;
    String SCAC;
    @SerializedName("StackNumber")
    String stackNumber;
    @SerializedName("Chassis")
    ArrayList<StackItem> chassis;
    @SerializedName("Audit")
    Boolean audit;

    /**
     * chassis stays null here; writeTypedList writes a null list as -1 and createTypedArrayList
     * turns that back into null.
     */
    public OutGateStackLookup(String bookNumber, String SCAC, String stackNumber, Boolean audit) {
        this.bookNumber = bookNumber;
        this.SCAC = SCAC;
        this.stackNumber = stackNumber;
        this.audit = audit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookNumber);
        dest.writeString(this.SCAC);
        dest.writeString(this.stackNumber);
        // Audit as one byte: null 0, true 1, false 2; the reader maps 0 to null, 1 to true and
        // anything else to false.
        dest.writeByte((byte) (this.audit == null ? 0 : this.audit ? 1 : 2));
        dest.writeTypedList(this.chassis);
    }

    protected OutGateStackLookup(Parcel in) {
        this.bookNumber = in.readString();
        this.SCAC = in.readString();
        this.stackNumber = in.readString();
        byte tmpAudit = in.readByte();
        this.audit = tmpAudit == 0 ? null : tmpAudit == 1;
        // Relies on StackItem.CREATOR to rebuild each element.
        this.chassis = in.createTypedArrayList(StackItem.CREATOR);
    }

    public static final Creator<OutGateStackLookup> CREATOR = new Creator<OutGateStackLookup>() {
        @Override
        public OutGateStackLookup createFromParcel(Parcel source) {
            return new OutGateStackLookup(source);
        }

        @Override
        public OutGateStackLookup[] newArray(int size) {
            return new OutGateStackLookup[size];
        }
    };
}
