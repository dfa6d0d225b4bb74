/*
 * onCreate reads the stored statuses into StatusEntry objects for EquipmentStatusAdapter.
 * showStatusDialog opens a database that stays open while the dialog is up and is closed on each
 * way out: back-cancel, the Cancel button, a server reply or a failure. A chosen status is sent
 * with the current client, facility, depot, bill-to and user. The reply is imported into the info
 * table and read back with SubmitResponse; on success the calling activity is recreated so
 * onCreate reloads the list.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.DmsApi;
import app.data.SubmitResponse;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The unit's statuses that GateUnitStatus left in equipment_status, newest first. The header's
 * button opens the change-status dialog, which sends GateUnitStatusUpdate and shows the refreshed
 * list.
 */
public class EquipmentStatus extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_status);
        List<StatusEntry> entries = new ArrayList<>();
        SQLiteDatabase database = new DmsDatabaseHelper(this).getWritableDatabase();
        // Sorted in SQL by status_time descending, so the order follows the stored text of that
        // column.
        Cursor c = database.rawQuery("SELECT _id, unit_id, user_id, status, status_time, authorized FROM equipment_status ORDER BY status_time DESC", null);
        while (c.moveToNext()) {
            StatusEntry entry = new StatusEntry();
            entry.setId(c.getInt(0));
            entry.setEquipmentId(c.getString(1));
            // A null user becomes an empty string, so the entry holds no null user id.
            entry.setUserId(c.isNull(2) ? "" : c.getString(2));
            entry.setStatusDescription(c.getString(3));
            entry.setStatusDate(c.getString(4));
            // Only an authorized value of 1 enables the entry; any other value disables it.
            entry.setEnabled(c.getInt(5) == 1);
            entries.add(entry);
        }
        c.close();
        database.close();
        RecyclerView list = findViewById(R.id.statusList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new EquipmentStatusAdapter(entries));
    }

    /** Lists the gate statuses; the one picked is sent for the entry's unit. */
    public static void showStatusDialog(final StatusEntry entry, final Context context) {
        final List<String> codes = new ArrayList<>(), labels = new ArrayList<>();
        final SQLiteDatabase database = new DmsDatabaseHelper(context).getWritableDatabase();
        // codes and labels are filled in step, so the dialog's item index picks the matching
        // gate_status_id.
        Cursor c = database.rawQuery("SELECT gate_status_id, description FROM gate_equipment_status ORDER BY display_order", null);
        while (c.moveToNext()) {
            codes.add(c.getString(0));
            labels.add(c.getString(1));
        }
        c.close();
        new AlertDialog.Builder(context).setTitle("Change " + entry.getEquipmentId() + " Status")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    final DmsApi api = new DmsApi(context, database);
                    // okhttp runs callbacks on a background thread, so UI work is posted to the
                    // main looper.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Timestamp of the change in device local time, month first and with seconds.
                    String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
                    api.asyncGateUnitStatusUpdate(AppUtils.getClientID(context), String.valueOf(AppUtils.getFacilityID(context)),
                            String.valueOf(AppUtils.getDepotID(context)), String.valueOf(AppUtils.getBillToClientID(context)),
                            entry.getEquipmentId(), AppUtils.getIssuedByID(context), date, codes.get(which), new okhttp3.Callback() {
                                @Override
                                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                                    try {
                                        // importServerData writes the reply body into local
                                        // tables; SubmitResponse then reads status and message
                                        // from the first info row.
                                        DatabaseSync.importServerData(context, database, api.readBody(response), null);
                                        final SubmitResponse submit = new SubmitResponse();
                                        submit.load(database);
                                        // Closed before posting, as nothing after this point reads
                                        // the database.
                                        database.close();
                                        handler.post(() -> {
                                            // On "Success" the activity is recreated, so its
                                            // onCreate reads the refreshed equipment_status rows;
                                            // context must be an Activity for either branch.
                                            if (submit.getStatus().equals("Success")) {
                                                ((Activity) context).recreate();
                                            } else {
                                                AppUtils.showMessageDialog((Activity) context, submit.getStatus(), submit.getMessage());
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Any import or read failure is routed to onFailure, so
                                        // the database is closed and the error toast shown.
                                        onFailure(call, new IOException(e));
                                    }
                                }

                                @Override
                                public void onFailure(okhttp3.Call call, IOException e) {
                                    database.close();
                                    handler.post(() -> Toast.makeText(context, "There was an error updating the equipment status", Toast.LENGTH_LONG).show());
                                }
                            });
                })
                .setOnCancelListener(d -> database.close())
                .setNegativeButton("Cancel", (d, w) -> database.close()).show();
    }
}
