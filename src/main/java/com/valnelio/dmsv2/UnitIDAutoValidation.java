/*
 * Checks a unit ID typed into the field against the server's equipment audit and returns -1 for a
 * fail, 1 for a pass and 0 otherwise. The audit response is first imported into the local database
 * by DatabaseSync and then read back through SubmitResponse. When AppUtils reports that no audit
 * is required, the server is not contacted. A socket timeout shows a toast on the main thread and
 * gives 0.
 */
package com.valnelio.dmsv2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import java.net.SocketTimeoutException;
import java.util.Locale;

import app.api.DmsApi;
import app.data.SubmitResponse;
import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;
import validation.AutoValidateEditText;

public class UnitIDAutoValidation extends AutoValidateEditText {

    public UnitIDAutoValidation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int validateContent() {
        // Check whether the audit is required for submission
        int auditRequired = AppUtils.getAuditRequired( getContext());

        // Returns before any database is opened, so nothing needs closing on this path.
        if ( auditRequired == 0)
            // Skip the audit
            return 0;

        // The result starts at 0, so empty content, an unknown status or any exception other than
        // a timeout all return 0.
        final int[] result = new int[1];

        // Submit to the server here
        DmsDatabaseHelper dbHelper = new DmsDatabaseHelper(getContext());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        DmsApi serverClient = new DmsApi(getContext(), database);

        // Otherwise validate against the server
        if ( !getContent().equals("")) {
            try {
                // Import the server's audit response
                DatabaseSync.importServerData(getContext(), database, serverClient.fetchEquipAudit(getContent()), null);

                // Grab the response
                SubmitResponse submitResponse = new SubmitResponse();
                submitResponse.load( database);

                // Determine the return status
                String status = submitResponse.getStatus().toLowerCase(Locale.ENGLISH);

                switch ( status) {
                    case "auditfail":
                        result[0] = -1;
                        break;
                    case "auditpass":
                        result[0] = 1;
                        break;
                    default:
                        result[0] = 0;
                        break;
                }

            } catch ( final SocketTimeoutException ex) {
                ex.printStackTrace();
                // Show the toast
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted to the main looper so the toast appears on the main thread, whichever
                // thread called validateContent.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getContext(), getContext().getString(R.string.audit_check_timeout), Toast.LENGTH_LONG).show();
                    }

                });

                result[0] = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached on every path after the helper is opened, including both exception branches.
        dbHelper.close();
        return result[0];
    }

}
