package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;

/**
 * Capacity is not stored; it is derived from lastTempReading in both constructors and in
 * setLastTempReading.
 */
public class EquipmentRecord implements Parcelable {
    private int lineId;
    private String ticket;
    private String yardSpot;
    private String unitId;
    private String plugInDate;
    private String lastTempReading;
    private String lastReadingDate;
    private String requiredTemperature;
    private int colorCode;
    private String description;
    private String plugOutDate;
    private String location;
    private String facility;
    private int rateCode;
    private Float capacity;

    public EquipmentRecord(int lineID, String ticket, String yardSpot, String unitId, String plugInDate, String lastTempReading, String lastReadingDate, String requiredTemperature, int colorCode, String description, String plugOutDate, String location, String facility, int rateCode) {
        this.lineId = lineID;
        this.ticket = ticket;
        this.yardSpot = yardSpot;
        this.unitId = unitId;
        this.plugInDate = plugInDate;
        this.lastTempReading = lastTempReading;
        this.lastReadingDate = lastReadingDate;
        this.requiredTemperature = requiredTemperature;
        this.colorCode = colorCode;
        this.description = description;
        this.plugOutDate = plugOutDate;
        this.location = location;
        this.facility = facility;
        this.rateCode = rateCode;
        parseCapacity(lastTempReading);
    }

    // Special size codes map to fixed capacities; otherwise the numeric part of the code is used.
    private void parseCapacity(String lastTempReading) {
        // lastTempReading must not be null, since switching on a null String throws
        // NullPointerException.
        switch (lastTempReading) {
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
        if (!lastTempReading.replaceAll("[^\\d.-]", "").isEmpty()) {
            this.capacity = Float.parseFloat(lastTempReading.replaceAll("[^\\d.-]", ""));
        } else {
            this.capacity = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setYardSpot(String yardSpot) {
        this.yardSpot = yardSpot;
    }

    public String getFacility() {
        return this.facility;
    }

    public int getRateCode() {
        return this.rateCode;
    }

    public int getColorCode() {
        return this.colorCode;
    }

    public int getLineId() {
        return this.lineId;
    }

    // The last character of the ticket selects the movement type.
    public String getMovementType() {
        // An empty ticket makes substring(-1) throw StringIndexOutOfBoundsException.
        // Example: "LDE" ends in e and maps to Export; an unlisted last letter gives Unknown.
        String type = this.ticket.toLowerCase().substring(this.ticket.length() - 1);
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

    public String getPlugInDate() {
        return this.plugInDate;
    }

    public String getLastReadingDate() {
        return this.lastReadingDate;
    }

    public String getPlugOutDate() {
        return this.plugOutDate;
    }

    public String getRequiredTemperature() {
        return this.requiredTemperature;
    }

    public Float getCapacity() {
        return this.capacity;
    }

    public String getTicket() {
        return this.ticket;
    }

    public String getLastTempReading() {
        return this.lastTempReading;
    }

    public double getRequiredTemperatureValue() {
        // Non-numeric characters are stripped, so "-18.5C" gives -18.5. A required temperature with
        // no digits throws NumberFormatException.
        return Double.parseDouble(this.requiredTemperature.replaceAll("[^\\d.-]", ""));
    }

    public String getFormattedYardSpot() {
        // For an rf yard spot with exactly two dot-separated parts, the second part replaces "RF" in
        // the first, and RF is put back in front: "RF12.AB" gives "RFAB12". Other yard spots are
        // returned unchanged.
        if (getYardSpot().toLowerCase().startsWith("rf")) {
            String[] eSplit = this.getYardSpot().split("\\.");
            if (eSplit.length == 2) {
                String builder = eSplit[0].replaceAll("(?i)rf", Matcher.quoteReplacement(eSplit[1]));
                return "RF" + builder;
            }
        }

        return this.getYardSpot();
    }

    public String getUnitId() {
        return this.unitId;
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

    public String getYardSpot() {
        return this.yardSpot;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setLastReadingDate(String lastReadingDate) {
        this.lastReadingDate = lastReadingDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly. Capacity is not written and
        // is recomputed from lastTempReading on read.
        dest.writeInt(this.lineId);
        dest.writeString(this.ticket);
        dest.writeString(this.yardSpot);
        dest.writeString(this.unitId);
        dest.writeString(this.plugInDate);
        dest.writeString(this.lastTempReading);
        dest.writeString(this.lastReadingDate);
        dest.writeString(this.requiredTemperature);
        dest.writeInt(this.colorCode);
        dest.writeString(this.description);
        dest.writeString(this.plugOutDate);
        dest.writeString(this.location);
        dest.writeString(this.facility);
        dest.writeInt(this.rateCode);
    }

    public void setLastTempReading(String lastTempReading) {
        this.lastTempReading = lastTempReading;
        parseCapacity(this.lastTempReading);
    }

    public void setPlugInDate(String plugInDate) {
        this.plugInDate = plugInDate;
    }

    protected EquipmentRecord(Parcel in) {
        this.lineId = in.readInt();
        this.ticket = in.readString();
        this.yardSpot = in.readString();
        this.unitId = in.readString();
        this.plugInDate = in.readString();
        this.lastTempReading = in.readString();
        this.lastReadingDate = in.readString();
        this.requiredTemperature = in.readString();
        this.colorCode = in.readInt();
        this.description = in.readString();
        this.plugOutDate = in.readString();
        this.location = in.readString();
        this.facility = in.readString();
        this.rateCode = in.readInt();
        parseCapacity(this.lastTempReading);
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
