/*
 * Shows the history rows passed in by the caller in a RecyclerView and lets the adapter call
 * submitAndPrint for a row. A reprint fetches the stored gate submit for the EIR, builds a
 * printout from it and queues it on ZebraPrintService. The service's result comes back through
 * printReceiver to onResult. The progress dialog shown at the start of each reprint is dismissed
 * only in onResult, which also reports success or failure.
 */
package com.valnelio.dmsv2;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.util.ArrayList;
import java.util.List;

import app.api.GateService;
import app.api.EnvironmentApiClient;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A unit's gate history, from the "equipment_history" extra UserLocations puts in. An in-gate
 * (status 2) or out-gate (status 15) row with an EIR can be reprinted when a printer is set.
 */
public class EquipmentHistory extends AppCompatActivity implements ResultCallbackReceiver.ResultListener {
    /**
     * Opened in onCreate and closed only when the activity is finishing; the reprint callbacks and
     * printout builders read it.
     */
    SQLiteDatabase database;
    GateService apiClient;
    /**
     * Delivers the print service's result on this activity's thread, since its Handler is created
     * here in onCreate.
     */
    ResultCallbackReceiver printReceiver;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_history);
        database = new DmsDatabaseHelper(this).getWritableDatabase();
        apiClient = new EnvironmentApiClient(database, this).getApi();
        printReceiver = new ResultCallbackReceiver(new Handler());
        printReceiver.setListener(this);

        GateAPI.ResponseContainer history = (GateAPI.ResponseContainer) getIntent().getSerializableExtra("equipment_history");
        // A missing extra or null data gives an empty list rather than a null adapter source.
        List items = history != null && history.data != null ? (List) history.data : new ArrayList();
        RecyclerView list = findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The printer flag is read once here, so a printer set later takes effect only when the
        // screen is reopened.
        list.setAdapter(new EquipmentHistoryAdapter(this, items, getIntent().getStringExtra("UnitID"), AppUtils.hasDefaultPrinter(database)));
    }

    @Override
    protected void onDestroy() {
        // Not on recreation: a reprint callback may still use the database; while one is
        // pending, its progress dialog keeps the user from leaving.
        if (database != null && isFinishing()) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Fetches the stored in-gate (2) or out-gate (15) submit of the EIR and prints it as a reprint.
     */
    void submitAndPrint(short statusCode, final String eir) {
        progressDialog = ProgressDialog.show(this, "Reprint", "Printing EIR " + eir);
        // Only 2 selects the in-gate look-up; every other code, 15 included, takes the out-gate
        // branch.
        if (statusCode == 2) {
            apiClient.getInGateEir(AppUtils.getClientID(this), eir).enqueue(new Callback<GateAPI.ResponseContainer<GateAPI.GateInSubmitRequest>>() {
                @Override
                public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.GateInSubmitRequest>> call, Response<GateAPI.ResponseContainer<GateAPI.GateInSubmitRequest>> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                        GateAPI.InGateFindEquipmentResult found = response.body().data.findResult;
                        // Sizes come from the look-up's equipment, companion and related parts,
                        // each blank when that part is absent.
                        print(AppUtils.buildInGatePrintout(EquipmentHistory.this, database, eir, response.body().data, null,
                                found.equipment != null ? found.equipment.size : "", found.companion != null ? found.companion.size : "",
                                found.related != null ? found.related.size : "", true));
                    } else {
                        // An error reply reuses onResult with code 55, which dismisses the dialog
                        // and reports the failure as a failed print would.
                        onResult(55, null);
                    }
                }

                @Override
                public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.GateInSubmitRequest>> call, Throwable t) {
                    // A network failure takes the same path as an error reply.
                    onResult(55, null);
                }
            });
        } else {
            apiClient.getOutGateEir(AppUtils.getClientID(this), eir).enqueue(new Callback<GateAPI.ResponseContainer<GateAPI.GateOutSubmitRequest>>() {
                @Override
                public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.GateOutSubmitRequest>> call, Response<GateAPI.ResponseContainer<GateAPI.GateOutSubmitRequest>> response) {
                    if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                        GateAPI.OutGateFindEquipmentResult found = response.body().data.findResult;
                        print(AppUtils.buildOutGatePrintout(EquipmentHistory.this, database, eir, response.body().data, null,
                                found.equipment != null ? found.equipment.size : "", found.companion != null ? found.companion.size : "",
                                found.related != null ? found.related.size : "", true));
                    } else {
                        onResult(55, null);
                    }
                }

                @Override
                public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.GateOutSubmitRequest>> call, Throwable t) {
                    onResult(55, null);
                }
            });
        }
    }

    /**
     * Printing runs in the service; its outcome arrives later in onResult through printReceiver.
     */
    private void print(ClientInfo printout) {
        ZebraPrintService.enqueuePrint(this, printout, printReceiver);
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only code 50 counts as printed; 55 and any other code show the failure toast.
        Toast.makeText(this, resultCode == 50 ? "EIR reprinted" : "Unable to reprint the EIR", Toast.LENGTH_LONG).show();
    }
}
