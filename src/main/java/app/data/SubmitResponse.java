package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The server's reply to a submit or look-up, as DatabaseSync.importServerData leaves it in the
 * first row of the info table: status, estimate (or ticket, interchange) number, message, unit
 * number and the hours text.
 */
public class SubmitResponse {
    private String status, estimateNumber, message, unitNumber, reHours;

    /** Reads the first info row; false when the table has none. */
    public boolean load(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT status, estimate_number, message, unit_number, re_hours FROM info", null);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            status = cursor.getString(0);
            estimateNumber = cursor.getString(1);
            message = cursor.getString(2);
            unitNumber = cursor.getString(3);
            reHours = cursor.getString(4);
            return true;
        } finally {
            cursor.close();
        }
    }

    public String getStatus() {
        return status;
    }

    public String getEstimateNumber() {
        return estimateNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public String getReHours() {
        return reHours;
    }
}
