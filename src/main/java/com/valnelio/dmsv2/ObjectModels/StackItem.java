/*
 * Describes one stacked unit by ID, license plate and damaged flag, which Gson maps to the JSON
 * keys ID, LicensePlate and Damaged. It also keeps a road-chassis flag and a photo list that stay
 * out of JSON. All of these fields travel through Android Parcels, with the two Boolean flags
 * written as three-state bytes so that null survives the trip.
 */
package com.valnelio.dmsv2.ObjectModels;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StackItem implements Parcelable {

    @SerializedName("ID")
    private String unitId;

    @SerializedName("LicensePlate")
    private String licensePlate;

    @SerializedName("Damaged")
    private Boolean damaged;

    /**
     * Marked transient so Gson skips these two fields; writeToParcel still includes them.
     */
    private transient ArrayList<PhotoItem> photoItems;
    private transient Boolean roadChassis;

    public StackItem(){
        photoItems = new ArrayList<>();
    }

    public StackItem(String unitId, String licensePlate, Boolean roadChassis, Boolean damaged, ArrayList<PhotoItem> photoItems){
        this.unitId = unitId;
        this.licensePlate = licensePlate;
        this.roadChassis = roadChassis;
        this.damaged = damaged;
        // Copies the given photos into a fresh list, so later changes to the caller's list do not
        // show here; a null list makes addAll throw.
        this.photoItems = new ArrayList<>();
        this.photoItems.addAll(photoItems);
    }

    public Boolean getDamaged() {
        return damaged;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public PhotoItem getPhotoItem(int index) {
        // Returns null rather than throwing for an index out of range; with three photos, index 3
        // or -1 gives null.
        if(index < photoItems.size() && index >= 0) {
            return photoItems.get(index);
        } else {
            return null;
        }
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public Boolean getRoadChassis() {
        return roadChassis;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setDamaged(Boolean damaged) {
        this.damaged = damaged;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setPhotoItems(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
    }

    public void setRoadChassis(Boolean roadChassis) {
        this.roadChassis = roadChassis;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    private StackItem(Parcel in) {
        unitId = in.readString();
        licensePlate = in.readString();
        byte roadChassisVal = in.readByte();
        // Byte 0 restores null and 1 restores true; any other value, such as the 2 written for
        // false, restores false.
        roadChassis = roadChassisVal == 0x00 ? null : roadChassisVal == 0x01;
        byte damagedVal = in.readByte();
        damaged = damagedVal == 0x00 ? null : damagedVal == 0x01;
        photoItems = in.readArrayList(PhotoItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unitId);
        dest.writeString(licensePlate);
        // Encodes null as 0, true as 1 and false as 2, so a null flag is not read back as false.
        dest.writeByte((byte) (roadChassis == null ? 0x00 : roadChassis ? 0x01 : 0x02));
        dest.writeByte((byte) (damaged == null ? 0x00 : damaged ? 0x01 : 0x02));
        dest.writeList(photoItems);
    }

    public static final Creator<StackItem> CREATOR = new Creator<StackItem>() {
        @Override
        public StackItem createFromParcel(Parcel in) {
            return new StackItem(in);
        }

        @Override
        public StackItem[] newArray(int size) {
            return new StackItem[size];
        }
    };
}
