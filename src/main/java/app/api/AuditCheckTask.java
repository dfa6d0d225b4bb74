/*
 * Validates the entered text as an equipment audit lookup. The text goes to the server through
 * DmsApi, and the returned data is imported into the local database. The stored SubmitResponse
 * status is then mapped to -1 for a failed audit, 1 for a passed audit, or 0 otherwise. A socket
 * timeout posts a long toast on the main thread, and the helper is closed before returning.
 */
package app.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import app.data.SubmitResponse;
import validation.AutoValidateEditText;

import java.net.SocketTimeoutException;
import java.util.Locale;

public class AuditCheckTask extends AutoValidateEditText {


    public AuditCheckTask(Context context) {
        super(context);
    }

    @Override
    public int validateContent() {
        // One-element array so each branch can set the result; Java zeroes it, so empty text or
        // any caught exception returns 0.
        int status[] = new int[1];

        DmsDatabaseHelper helper = new DmsDatabaseHelper(this.getContext());
        SQLiteDatabase database = helper.getWritableDatabase();
        DmsApi api = new DmsApi(this.getContext(), database);

        if (!this.getContent().equals("")) {
            //Import the data into the database
            try {

                // The import has to finish before the load below, because SubmitResponse reads its
                // status back from the database rather than from the fetch result.
                DatabaseSync.importServerData(
                        this.getContext(),
                        database,
                        api.fetchEquipAudit(this.getContent()),
                        null);

                //
                SubmitResponse submitResponse = new SubmitResponse();
                submitResponse.load(database);
                //
                switch (submitResponse.getStatus().toLowerCase(Locale.ENGLISH)) {
                    // The status is lower-cased with the English locale first, so a stored
                    // "AuditFail" also lands here and yields -1.
                    case "auditfail":
                        status[0] = -1;
                        break;
                    case "auditpass":
                        status[0] = 1;
                        break;
                    default:
                        status[0] = 0;
                        break;
                }

            } catch (SocketTimeoutException ste){
                ste.printStackTrace();
                // Posting to the main looper lets the toast be shown even when this method is
                // called from a background thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        getContext()
                                        , getContext().getString(2131755432)
                                        , Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                status[0] = 0;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        helper.close();
        return status[0];
    }
}
