/*
 * Popup screen that shows gate damage details for a unit read from the local gate_damages table.
 * For one client ID it also fetches the unit's current status from the equipment history service.
 * onCreate picks the layout, starts the history call when a unit_id extra is present, reads the
 * first gate_damages row, refreshes the stored bill-to client name and tariff if the bill-to
 * client changed, then fills the views. Start Gate returns result code 2000 with the unit and
 * equipment type. The history call is cancelled in onStop and the database is closed in onDestroy.
 */
package com.valnelio.dmsv2;

import app.api.EnvironmentApiClient;
import app.api.GateService;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.List;

import app.dms.DmsDatabaseHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GateDamages extends Activity implements View.OnClickListener {

    private SQLiteDatabase database;

    /**
     * Kept as a field so onStop can cancel it; it stays null when no history call is started.
     */
    Call call;
    private int billToClientId = 0;
    private String unitId = null;
    private int equipmentType = 0;
    private String unitType = null;
    private String damages = null;
    private String status = null;
    TextView statusView;
    private String statusText;

    /**
     * Reads only the first row of gate_damages; with an empty table every field keeps its default
     * of 0 or null.
     */
    private void loadGateDamage() {
        String query = "SELECT BillToClientID,unit_number,equip_type_nsi,type,damages,status FROM gate_damages;";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            billToClientId = cursor.getInt(0);
            unitId = cursor.getString(1);
            equipmentType = cursor.getInt(2);
            unitType = cursor.getString(3);
            damages = cursor.getString(4);
            status = cursor.getString(5);
        }
        cursor.close();
    }

    /**
     * Needs billToClientId from loadGateDamage. It matches the current facility, depot and bill-to
     * client, then stores the name and tariff through AppUtils; with no matching row, the stored
     * values stay as they were.
     */
    private void loadUserLocation() {
        String query = "SELECT DISTINCT BillToClientName,TariffID FROM user_locations WHERE FacilityID = " +
                AppUtils.getFacilityID(this) + " AND LocationID = " + AppUtils.getDepotID(this) +
                " AND BillToClientID = " + billToClientId + ";";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            AppUtils.setBillToClientName(this,cursor.getString(0));
            AppUtils.setTariffID(this,cursor.getInt(1));

        }
        cursor.close();
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
            {
                finish();
            } break;
            case R.id.buttonStartGate:
            {
                Intent intent = new Intent();
                // Once loadGateDamage finds a row, this is the table's unit number, which has
                // already replaced any unit_id extra.
                intent.putExtra("UnitID", unitId);
                intent.putExtra("EquipmentID", equipmentType);
                // Only the Start Gate button sends result code 2000; it carries the unit and its
                // numeric equipment type.
                setResult(2000,intent);
                finish();
            } break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DmsDatabaseHelper mDatabaseHelper = new DmsDatabaseHelper(this);
        database = mDatabaseHelper.getWritableDatabase();
        GateService gateService = new EnvironmentApiClient(database, this).getApi();

        // These two flags let outside touches reach windows behind this one and report them here
        // as ACTION_OUTSIDE, which onTouchEvent then consumes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Only this client ID gets the layout with a status field and the remote status lookup.
        if(AppUtils.getClientID(this).equals("083")){
            setContentView(R.layout.activity_gate_damages);
            statusView = findViewById(R.id.value_damages_status);
            statusView.setText("Retrieving Status...");

            // Without a unit_id extra, no call is made and the field keeps showing the retrieving
            // text.
            if (getIntent().getExtras() != null && getIntent().getExtras().getString("unit_id") != null) {
                unitId = getIntent().getExtras().getString("unit_id");

                // Fetch the unit's current status from its equipment history
                call = gateService.getEquipmentHistory(AppUtils.getClientID(this), unitId);

                call.enqueue(new Callback<GateAPI.ResponseContainer<List<GateAPI.HistoryResult>>>() {
                    @Override
                    public void onResponse(Call<GateAPI.ResponseContainer<List<GateAPI.HistoryResult>>> call, Response<GateAPI.ResponseContainer<List<GateAPI.HistoryResult>>> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().success && !response.body().data.isEmpty()) {
                                // Reads the first history entry of a successful response that
                                // carries at least one entry.
                                statusText = response.body().data.get(0).statusDescription;
                            } else {
                                statusText = "*Failed to retrieve*";
                            }
                        } else {
                            statusText = "*Failed to retrieve*";
                        }
                        // Retrofit delivers this callback on the main thread, so the view can be
                        // updated directly.
                        statusView.setText(statusText);
                        Log.d("Gate Damages", "Updated field");
                    }

                    @Override
                    public void onFailure(Call<GateAPI.ResponseContainer<List<GateAPI.HistoryResult>>> call, Throwable t) {
                        Log.d("Gate Damages", "Failure in Gate Status call");
                        statusView.setText("Error retrieving status");
                    }
                });
            }
        } else {
            setContentView(R.layout.activity_gate_damages_no_status);
        }

        // Runs after the history request is built, so that request uses the unit_id extra while
        // the screen shows the unit from the table.
        loadGateDamage();

        // The stored bill-to client ID decides whether the location query runs; it runs only when
        // that ID differs from the one just read, and then the new ID is saved.
        if (AppUtils.getBillToClientID(this) != billToClientId) {
           loadUserLocation();
            AppUtils.setBillToClientID(this, billToClientId);
        }

        ((TextView)findViewById(R.id.value_facility)).setText(AppUtils.getFacilityName(this));
        ((TextView)findViewById(R.id.value_location)).setText(AppUtils.getDepotName(this));
        ((TextView)findViewById(R.id.value_client)).setText(AppUtils.getBillToClientName(this));

        TextView textView = findViewById(R.id.value_equipment_type);
        // Codes outside 1 to 4 leave this field with its layout text.
        if (equipmentType == 1)
            textView.setText("Chassis");
        else if (equipmentType == 2)
            textView.setText("Dry Container");
        else if (equipmentType == 3)
            textView.setText("Reefer");
        else if (equipmentType == 4)
            textView.setText("Genset");

        ((TextView)findViewById(R.id.value_unit_id)).setText(unitId);
        ((TextView)findViewById(R.id.value_equipment_unittype)).setText(unitType);
        ((TextView)findViewById(R.id.value_deminfo)).setText(damages);
        ((TextView)findViewById(R.id.value_status)).setText(status);

        ((Button)findViewById(R.id.buttonBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonStartGate)).setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming outside touches keeps the activity from acting on them.
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The log line is written even when no call was started.
        if (call != null) {
            call.cancel();
        }
        Log.d("GateDmg", "Canceled call");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }
}
