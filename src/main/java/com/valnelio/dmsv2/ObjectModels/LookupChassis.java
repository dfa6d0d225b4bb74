/*
 * Describes one chassis entry of a lookup result, with id, licence plate, damaged flag, EIR and
 * equipment type, size and status, and serves as the element type of the Chassis lists in both
 * lookup responses. It is Parcelable: writeToParcel and the protected Parcel constructor share one
 * field order, and CREATOR lets those responses rebuild their lists.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

public class LookupChassis implements Parcelable {
    private String ID;
    private String LicensePlate;
    /**
     * Boxed, so null is a valid third state that the parcel byte code preserves.
     */
    private Boolean Damaged;
    private String EIR;
    private String EquipType;
    private String EquipSize;
    private String EquipStatus;

    /**
     * Reads ID, LicensePlate, the Damaged byte, EIR, EquipType, EquipSize and EquipStatus in
     * exactly the order writeToParcel writes them; changing one side without the other shifts
     * every later value.
     */
    protected LookupChassis(Parcel in) {
        this.ID = in.readString();
        this.LicensePlate = in.readString();
        byte tmpDamaged = in.readByte();
        // 0 decodes to null, 1 to true, and any other byte to false.
        this.Damaged = tmpDamaged == 0 ? null : tmpDamaged == 1;
        this.EIR = in.readString();
        this.EquipType = in.readString();
        this.EquipSize = in.readString();
        this.EquipStatus = in.readString();
    }

    /**
     * Used by createTypedArrayList in the lookup responses to build each list element.
     */
    public static final Creator<LookupChassis> CREATOR = new Creator<LookupChassis>() {
        @Override
        public LookupChassis createFromParcel(Parcel in) {
            return new LookupChassis(in);
        }

        @Override
        public LookupChassis[] newArray(int size) {
            return new LookupChassis[size];
        }
    };
    //region Constructor

    public LookupChassis(String id, String licensePlate, Boolean damaged, String EIR, String equipType, String equipSize, String equipStatus) {
        ID = id;
        LicensePlate = licensePlate;
        Damaged = damaged;
        this.EIR = EIR;
        EquipType = equipType;
        EquipSize = equipSize;
        EquipStatus = equipStatus;
    }

    //endregion

    //region Getters

    public Boolean getDamaged() {
        return Damaged;
    }

    public String getEIR() {
        return EIR;
    }

    public String getEquipSize() {
        return EquipSize;
    }

    public String getEquipStatus() {
        return EquipStatus;
    }

    public String getEquipType() {
        return EquipType;
    }

    public String getID() {
        return ID;
    }

    public String getLicensePlate() {
        return LicensePlate;
    }

    //endregion

    //region Setters

    public void setDamaged(Boolean damaged) {
        Damaged = damaged;
    }

    public void setEIR(String EIR) {
        this.EIR = EIR;
    }

    public void setEquipSize(String equipSize) {
        EquipSize = equipSize;
    }

    public void setEquipStatus(String equipStatus) {
        EquipStatus = equipStatus;
    }

    public void setEquipType(String equipType) {
        EquipType = equipType;
    }

    public void setID(String id) {
        ID = id;
    }

    public void setLicensePlate(String licensePlate) {
        LicensePlate = licensePlate;
    }

    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ID);
        dest.writeString(this.LicensePlate);
        // Damaged becomes one byte: null is 0, true is 1, false is 2.
        dest.writeByte((byte) (this.Damaged == null ? 0 : this.Damaged ? 1 : 2));
        dest.writeString(this.EIR);
        dest.writeString(this.EquipType);
        dest.writeString(this.EquipSize);
        dest.writeString(this.EquipStatus);
    }
}
