package com.valnelio.dmsv2;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Call;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import app.data.ItemAdapter;

import java.util.ArrayList;
import java.util.List;


/**
 * Fills the load type spinner and preselects the current loadType.
 */
class LoadTypeDropdownCallback implements Callback<GateAPI.ResponseContainer<List<GateAPI.LoadInfo>>> {

    /**
     * The GateAPIInGate responsible for using this callback.
     */
    final GateAPIInGate gate;
    final Spinner spinner;

    /**
     * Creates a new LoadTypeDropdownCallback instance.
     *
     * @param gate The GateAPIInGate creating this handler.
     */
    LoadTypeDropdownCallback(GateAPIInGate gate, Spinner spinner) {
        this.gate = gate;
        this.spinner = spinner;
    } // LoadTypeDropdownCallback

    @Override
    public void onFailure(Call<GateAPI.ResponseContainer<List<GateAPI.LoadInfo>>> call, Throwable t) {
        Log.d("TAG", "Call to populate Load Type Dropdown failed");
        // The SigStrength value is shown in the alert after "SL:".
        String signalStrength = call.request().header("SigStrength");
        gate.showAlert(
                "Load Type List",
                "Unable to retrieve the load type list from the server.\nTry again or exit?\nSL: " + signalStrength,
                new LoadTypeRetryListener(this),
                "Retry",
                new LoadTypeExitListener(this),
                "Exit");
    } // onFailure

    @SuppressWarnings("rawtypes")
    @Override
    public void onResponse(Call<GateAPI.ResponseContainer<List<GateAPI.LoadInfo>>> call, Response<GateAPI.ResponseContainer<List<GateAPI.LoadInfo>>> response) {
        // If this test fails the retry/exit alert is shown; if data is null, nothing is shown and no listener is attached.
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().data != null) {
                List<GateAPI.LoadInfo> items = new ArrayList<>(response.body().data);

                @SuppressWarnings("unchecked") BaseAdapter adapter = new ItemAdapter(this.gate, R.layout.list_item, items);
                this.spinner.setAdapter(adapter);

                // indexOf compares with equals against a probe built only from loadType. The
                // conditional yields loadType either way, so an unset type probes for id 0. No
                // match gives -1.
                this.spinner.setSelection(items.indexOf(new GateAPI().new LoadInfo(
                        gate.inGateResult.loadType != 0 ? gate.inGateResult.loadType : 0, ""
                )));

                adapter.notifyDataSetChanged();
                ((View) this.spinner.getParent()).invalidate();
                //Everything is populated -- we add the listener for the spinner after it's initialized:
                spinner.setOnItemSelectedListener(new LoadTypeSelectedListener(this));
            }
        } else {
            onFailure(call, new Throwable("Load type response unsuccessful or empty"));
        }
    }
}
