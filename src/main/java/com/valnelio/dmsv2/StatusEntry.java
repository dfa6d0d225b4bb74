/*
 * Holds one status record for a piece of equipment and lets it travel between Android components
 * inside a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR ties the two together for the framework. clone gives a field-by-field
 * copy, and since every field is a primitive or a String, later setter calls on one copy leave the
 * other unchanged.
 */
package com.valnelio.dmsv2;

import android.os.Parcel;
import android.os.Parcelable;

class StatusEntry implements Parcelable, Cloneable {
    private int id;
    private String statusDescription;
    private String equipmentId;
    private String userId;
    private String statusDate;
    private int statusCode;
    /**
     * Sent through the Parcel as one byte: 1 for true, 0 for false.
     */
    private boolean enabled;



    /**
     * Any change to the field order here must be matched in writeToParcel, or values land in the
     * wrong fields.
     */
    protected StatusEntry(Parcel in) {
        id = in.readInt();
        statusDescription = in.readString();
        equipmentId = in.readString();
        userId = in.readString();
        statusDate = in.readString();
        statusCode = in.readInt();
        enabled = in.readByte() != 0;
    }

    public StatusEntry() {
        super();
    }

    @Override
    public StatusEntry clone() {
        try {
            return (StatusEntry)super.clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if Object.clone refuses, which it does not do for a class that
            // implements Cloneable.
            throw new Error();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public String getStatusDate() {
        return statusDate;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusCode(int sc) {
        statusCode = sc;
    }

    public void setStatusDescription(String sd) {
        statusDescription = sd;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatusDate(String sd) {
        statusDate = sd;
    }

    public void setEquipmentId(String eId) {
        equipmentId = eId;
    }

    public void setUserId(String uId) {
        userId = uId;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(statusDescription);
        dest.writeString(equipmentId);
        dest.writeString(userId);
        dest.writeString(statusDate);
        dest.writeInt(statusCode);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<StatusEntry> CREATOR = new Parcelable.Creator<StatusEntry>() {
        @Override
        public StatusEntry createFromParcel(Parcel in) {
            return new StatusEntry(in);
        }

        @Override
        public StatusEntry[] newArray(int size) {
            // Used by the framework to size arrays of entries; the slots start as null.
            return new StatusEntry[size];
        }
    };
}
