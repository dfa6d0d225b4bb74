package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;

/**
 * Capacity is not stored; it is derived from sizeCode in both constructors and in setSizeCode.
 */
public class EquipmentRecord implements Parcelable {
    private int lineId;
    private String movementCode;
    private String equipmentNumber;
    private String sealNumber;
    private String carrierCode;
    private String sizeCode;
    private String typeCode;
    private String weight;
    private int quantity;
    private String description;
    private String remarks;
    private String location;
    private String facility;
    private int sequence;
    private Float capacity;

    public EquipmentRecord(int lineID, String movementCode, String equipmentNumber, String sealNumber, String carrierCode, String sizeCode, String typeCode, String weight, int quantity, String description, String remarks, String location, String facility, int sequence) {
        this.lineId = lineID;
        this.movementCode = movementCode;
        this.equipmentNumber = equipmentNumber;
        this.sealNumber = sealNumber;
        this.carrierCode = carrierCode;
        this.sizeCode = sizeCode;
        this.typeCode = typeCode;
        this.weight = weight;
        this.quantity = quantity;
        this.description = description;
        this.remarks = remarks;
        this.location = location;
        this.facility = facility;
        this.sequence = sequence;
        parseCapacity(sizeCode);
    }

    // Special size codes map to fixed capacities; otherwise the numeric part of the code is used.
    private void parseCapacity(String sizeCode) {
        // sizeCode must not be null, since switching on a null String throws NullPointerException.
        switch (sizeCode) {
            case "UPV":
                this.capacity = (float) 5000;
                return;
            case "UPS":
                this.capacity = (float) 6000;
                return;
            case "":
                // This literal equals -Float.MAX_VALUE, the lowest finite float.
                this.capacity = -3.4028235e+38F;
                return;
        }

        // All digits, dots and minus signs are kept and joined: "40HC" gives 40.0 and "22G1" gives
        // 221.0. A code with none of them sets capacity to null. Leftovers such as "4-5" make
        // parseFloat throw NumberFormatException.
        if (!sizeCode.replaceAll("[^\\d.-]", "").isEmpty()) {
            this.capacity = Float.parseFloat(sizeCode.replaceAll("[^\\d.-]", ""));
        } else {
            this.capacity = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEquipmentNumber(String equipmentNumber) {
        this.equipmentNumber = equipmentNumber;
    }

    public String getFacility() {
        return this.facility;
    }

    public int getSequence() {
        return this.sequence;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getLineId() {
        return this.lineId;
    }

    // The last character of the movement code selects the movement type.
    public String getMovementType() {
        // An empty movement code makes substring(-1) throw StringIndexOutOfBoundsException.
        // Example: "LDE" ends in e and maps to Export; an unlisted last letter gives Unknown.
        String type = this.movementCode.toLowerCase().substring(this.movementCode.length() - 1);
        byte typeIndex = -1;

        switch (type) {
            case "e":
                typeIndex = 0;
                break;
            case "i":
                typeIndex = 1;
                break;
            case "r":
                typeIndex = 2;
                break;
            case "t":
                typeIndex = 3;
        }

        switch (typeIndex) {
            case 0:
                return "Export";
            case 1:
                return "Import";
            case 2:
                return "Restow";
            case 3:
                return "Tranship";
        }

        return "Unknown";
    }

    public String getCarrierCode() {
        return this.carrierCode;
    }

    public String getTypeCode() {
        return this.typeCode;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public String getWeight() {
        return this.weight;
    }

    public Float getCapacity() {
        return this.capacity;
    }

    public String getMovementCode() {
        return this.movementCode;
    }

    public String getSizeCode() {
        return this.sizeCode;
    }

    public double getWeightValue() {
        // Non-numeric characters are stripped, so "12,500 kg" gives 12500.0. A weight with no
        // digits throws NumberFormatException.
        return Double.parseDouble(this.weight.replaceAll("[^\\d.-]", ""));
    }

    public String getFormattedEquipmentNumber() {
        // For an rf number with exactly two dot-separated parts, the second part replaces "RF" in
        // the first, and RF is put back in front: "RF12.AB" gives "RFAB12". Other numbers are
        // returned unchanged.
        if (getEquipmentNumber().toLowerCase().startsWith("rf")) {
            String[] eSplit = this.getEquipmentNumber().split("\\.");
            if (eSplit.length == 2) {
                String builder = eSplit[0].replaceAll("(?i)rf", Matcher.quoteReplacement(eSplit[1]));
                return "RF" + builder;
            }
        }

        return this.getEquipmentNumber();
    }

    public String getSealNumber() {
        return this.sealNumber;
    }

    public String getDescription() {
        return this.description;
    }

    public String getBay() {
        // Location is read as bay/row: "12/04" gives bay 12 and row 04, and "12" gives row N/A.
        // split returns no elements only for input made of slashes, so an empty location gives an
        // empty bay rather than N/A.
        String[] locationSplit = this.getLocation().split("/");
        return locationSplit.length >= 1 ? locationSplit[0] : "N/A";
    }

    public String getLocation() {
        return this.location;
    }

    public String getRow() {
        String[] locationSplit = this.getLocation().split("/");
        return locationSplit.length >= 2 ? locationSplit[1] : "N/A";
    }

    public String getEquipmentNumber() {
        return this.equipmentNumber;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Capacity is not written and
        // is recomputed from sizeCode on read.
        dest.writeInt(this.lineId);
        dest.writeString(this.movementCode);
        dest.writeString(this.equipmentNumber);
        dest.writeString(this.sealNumber);
        dest.writeString(this.carrierCode);
        dest.writeString(this.sizeCode);
        dest.writeString(this.typeCode);
        dest.writeString(this.weight);
        dest.writeInt(this.quantity);
        dest.writeString(this.description);
        dest.writeString(this.remarks);
        dest.writeString(this.location);
        dest.writeString(this.facility);
        dest.writeInt(this.sequence);
    }

    public void setSizeCode(String sizeCode) {
        this.sizeCode = sizeCode;
        parseCapacity(this.sizeCode);
    }

    public void setCarrierCode(String carrierCode) {
        this.carrierCode = carrierCode;
    }

    protected EquipmentRecord(Parcel in) {
        this.lineId = in.readInt();
        this.movementCode = in.readString();
        this.equipmentNumber = in.readString();
        this.sealNumber = in.readString();
        this.carrierCode = in.readString();
        this.sizeCode = in.readString();
        this.typeCode = in.readString();
        this.weight = in.readString();
        this.quantity = in.readInt();
        this.description = in.readString();
        this.remarks = in.readString();
        this.location = in.readString();
        this.facility = in.readString();
        this.sequence = in.readInt();
        parseCapacity(this.sizeCode);
    }

    public static final Creator<EquipmentRecord> CREATOR = new Creator<EquipmentRecord>() {
        @Override
        public EquipmentRecord createFromParcel(Parcel in) {
            return new EquipmentRecord(in);
        }

        @Override
        public EquipmentRecord[] newArray(int size) {
            return new EquipmentRecord[size];
        }
    };
}
