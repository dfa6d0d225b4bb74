/*
 * Lists the rows of the local monitor table and turns a tapped row into a monitor request sent to
 * the server. onCreate opens one writable database for the screen's life, loads the rows into a
 * list shared with the adapter, and launches MonitorRequestV2 on a tap. onActivityResult either
 * sends the returned reading at once or first routes it through MonitorVarianceCode.
 * SendRequestTask posts the reading, imports the reply into the same database and toasts the
 * outcome, and runningTasks keeps that database open past the screen until the last send ends.
 */
package com.valnelio.dmsv2;

import actionbar.BaseActivity;
import app.api.DmsApi;
import app.api.EquipmentRecord;
import app.data.SubmitResponse;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitored units that MonitorTicketList/ imported into the monitor table. Picking a unit
 * opens MonitorRequestV2 for the unit's rate code; a reading out of range asks MonitorVarianceCode
 * for a reason; the request is then sent with DmsApi.sendMonitorRequest.
 */
public class MonitorListV2 extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell the reading screen's result from the
     * variance screen's.
     */
    private static final int requestCode = 1, varianceCode = 2;

    private SQLiteDatabase database;
    private MonitorListAdapter adapter;
    /** The adapter's list; its sorts reorder this same list. */
    private List units;
    /** The reading MonitorRequestV2 returned, kept while MonitorVarianceCode asks for a reason. */
    private Intent pendingRequest;
    /** Send tasks still using the database; the last one closes it once the screen is destroyed. */
    private int runningTasks;

    /**
     * Each monitor row as the adapter reads it. The yard spot goes in twice, as yard spot and as
     * location; vent setting goes in as description and vessel as facility.
     */
    private List loadUnits() {
        List units = new ArrayList();
        Cursor c = database.rawQuery("SELECT _id, ticket, yard_spot, unit_id, plug_in_date, last_temp_reading, last_reading_date, "
                + "required_temperature, color_code, vent_setting, plug_out_date, vessel, rate_code FROM monitor ORDER BY _id", null);
        while (c.moveToNext()) {
            // Columns 1 to 11 are copied as strings into v, shifted down by one, so v[0] is ticket
            // (column 1) and v[10] is vessel (column 11); null columns become empty strings.
            String[] v = new String[11];
            for (int i = 1; i < 12; i++) {
                v[i - 1] = c.isNull(i) ? "" : c.getString(i);
            }
            // Color code and rate code are passed as ints read straight from columns 8 and 12, not
            // taken from v.
            units.add(new EquipmentRecord(c.getInt(0), v[0], v[1], v[2], v[3], v[4], v[5], v[6], c.getInt(8), v[8], v[9], v[1], v[10], c.getInt(12)));
        }
        c.close();
        return units;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_list);

        // This one handle serves loading, the background sends and the reply imports; only
        // onDestroy or the last SendRequestTask closes it.
        database = new DmsDatabaseHelper(this).getWritableDatabase();

        units = loadUnits();
        adapter = new MonitorListAdapter(units);
        // Compact rows are used only for client 087 at facility 400.
        adapter.setCompactMode(AppUtils.getClientID(this).equals("087") && AppUtils.getFacilityID(this) == 400);
        adapter.setListener(new MonitorListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Because sorting reorders units in place, position indexes the row as it is
                // currently shown.
                adapter.setSelectedPosition(position);
                EquipmentRecord item = (EquipmentRecord) units.get(position);
                Intent intent = new Intent(MonitorListV2.this, MonitorRequestV2.class);
                // The rate code travels as the MonitorRequest extra, with the whole record as
                // RequestItem.
                intent.putExtra("MonitorRequest", item.getRateCode());
                intent.putExtra("RequestItem", item);
                startActivityForResult(intent, requestCode);
            }
        });

        MonitorRecyclerView list = findViewById(R.id.monitor_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.setPopUp((TextView) findViewById(R.id.monitor_popup));
        list.setSortingHeaders(findViewById(R.id.monitor_header));
        list.refreshSortHeaders();
    }

    @Override
    protected void onDestroy() {
        // With a send still running the database stays open, and that task's onPostExecute closes
        // it instead.
        if (runningTasks == 0) {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // Only result code 1200 from the reading screen is acted on; any other result drops the
        // reading.
        if (request == requestCode && resultCode == 1200) {
            EquipmentRecord item = data.getParcelableExtra("RequestItem");
            if (data.getIntExtra("GetVarianceCode", 0) == 1) {
                // The reading is held here because the send needs its extras, while only
                // VarianceCode is read from the variance screen's result.
                pendingRequest = data;
                Intent intent = new Intent(this, MonitorVarianceCode.class);
                intent.putExtra("Ticket", item.getTicket());
                intent.putExtra("UnitID", item.getUnitId());
                intent.putExtra("YardSpot", item.getYardSpot());
                intent.putExtra("RequestItem", item);
                startActivityForResult(intent, varianceCode);
            } else {
                // Without a variance request the reading is sent with variance "0".
                new SendRequestTask(data, "0").execute();
            }
        } else if (request == varianceCode && resultCode == 1600 && pendingRequest != null) {
            // The variance code is sent as text, so 7 becomes "7"; pendingRequest is cleared so a
            // later result cannot send the same reading twice.
            new SendRequestTask(pendingRequest, Integer.toString(data.getIntExtra("VarianceCode", 0))).execute();
            pendingRequest = null;
        }
    }

    /** Sends one request off the UI thread and shows the server's answer. */
    private class SendRequestTask extends AsyncTask<Void, Void, String> {
        private final Intent data;
        private final String variance;

        SendRequestTask(Intent data, String variance) {
            this.data = data;
            this.variance = variance;
            // The task is built and finished on the UI thread, so runningTasks is only changed
            // there and needs no locking.
            runningTasks++;
        }

        @Override
        protected String doInBackground(Void... params) {
            EquipmentRecord item = data.getParcelableExtra("RequestItem");
            String required = item.getRequiredTemperature();
            try {
                // The unit is taken from the required temperature's last letter: "38F" sends "F",
                // while "2C" or an empty value sends "C". Missing notes and new yard spot are sent
                // as empty strings.
                byte[] reply = new DmsApi(MonitorListV2.this, database).sendMonitorRequest(item.getTicket(), item.getUnitId(),
                        Integer.toString(data.getIntExtra("MonitorRequest", 0)), data.getStringExtra("MONITOR_DATE"),
                        data.getStringExtra("TemperatureReading"), required.endsWith("F") ? "F" : "C", variance,
                        data.getStringExtra("AlarmCode"), data.getStringExtra("MonitorNotes") == null ? "" : data.getStringExtra("MonitorNotes"),
                        data.getStringExtra("NewYardSpot") == null ? "" : data.getStringExtra("NewYardSpot"), item.getYardSpot());
                if (reply == null) {
                    return "An error occurred trying to send the monitor request";
                }
                // The reply is imported into the local database, and SubmitResponse is then loaded
                // from there for the message; if none loads, a support message is shown instead.
                DatabaseSync.importServerData(MonitorListV2.this, database, reply, null);
                SubmitResponse response = new SubmitResponse();
                return response.load(database) ? response.getMessage() : "No submission response received from server. Please contact support.";
            } catch (Exception e) {
                // Any exception becomes the toast text, so the task still reaches onPostExecute
                // and the counter is decremented.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            Toast.makeText(MonitorListV2.this, message, Toast.LENGTH_LONG).show();
            // Once the activity is destroyed, the last task to finish closes the database that
            // onDestroy left open.
            runningTasks--;
            if (isDestroyed() && runningTasks == 0) {
                database.close();
            }
        }
    }
}
