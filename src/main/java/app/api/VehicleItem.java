package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One monitor_unit_readings row as SortableListAdapter shows it: reading date, mechanic, reading,
 * required temperature, yard spot, alarms and notes. warning is set when the reading lies 3 or more
 * degrees from the required temperature, the variance MonitorRequestV2 asks a reason for.
 */
public class VehicleItem implements Parcelable {
    public String date, mechanic, treading, rtemp, yardspot, alarms, notes, warning;

    public VehicleItem(String date, String mechanic, String treading, String rtemp, String yardspot, String alarms, String notes) {
        this.date = date;
        this.mechanic = mechanic;
        this.treading = treading;
        this.rtemp = rtemp;
        this.yardspot = yardspot;
        this.alarms = alarms;
        this.notes = notes;
        try {
            double reading = Double.parseDouble(treading.replaceAll("[^\\d.-]", ""));
            double required = Double.parseDouble(rtemp.replaceAll("[^\\d.-]", ""));
            warning = reading < 5000 && Math.abs(reading - required) >= 3 ? "variance" : "";
        } catch (NumberFormatException e) {
            warning = "";
        }
    }

    /** The reading date ("MM/dd/yyyy HH:mm", as the server sends it) for sorting; unreadable dates sort first. */
    public Date getSortDate() {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    protected VehicleItem(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        for (String s : new String[]{date, mechanic, treading, rtemp, yardspot, alarms, notes}) {
            dest.writeString(s);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VehicleItem> CREATOR = new Creator<VehicleItem>() {
        @Override
        public VehicleItem createFromParcel(Parcel in) {
            return new VehicleItem(in);
        }

        @Override
        public VehicleItem[] newArray(int size) {
            return new VehicleItem[size];
        }
    };
}
