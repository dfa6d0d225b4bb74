package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The server's reply to a submit or look-up, as DatabaseSync.importServerData leaves it in the
 * first row of the info table: status, estimate (or ticket, interchange) number, message (or the
 * audit's client match, the production hours' date), unit number (or the audited unit's client
 * name) and the hours totals.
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

    /** The estimate header audit's "match" or "nomatch" (message). */
    public String getClientMatch() {
        return message;
    }

    /** The name of the audited unit's client (unit_number). */
    public String getClientName() {
        return unitNumber;
    }

    public String getTicketNumber() {
        return estimateNumber;
    }

    public String getUnitID() {
        return unitNumber;
    }

    public String getInterchange() {
        return estimateNumber;
    }

    public String getErrorMessage() {
        return message;
    }

    /** The production hours' date range (message). */
    public String getDateTime() {
        return message;
    }

    /** The production hours' totals (re_hours). */
    public String getTotals() {
        return reHours;
    }
}
