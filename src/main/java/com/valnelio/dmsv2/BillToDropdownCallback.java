/*
 * Fills a bill-to client Spinner from a server response and ties later choices back to the gate
 * screen's in-gate result. On success, the list is copied into an ItemAdapter. The spinner is then
 * preselected from the clientID of the unit whose card holds it, and only after that is a
 * BillToSelectedListener attached. On a failed call the user gets a Retry/Exit alert. The stored
 * spinner, three strings and flag exist so the retry listener can reissue the load with the same
 * arguments.
 */
package com.valnelio.dmsv2;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Call;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import app.data.ItemAdapter;

import java.util.ArrayList;
import java.util.List;


class BillToDropdownCallback implements Callback<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> {
    /**
     * The GateAPIInGate responsible for using this callback.
     */
    final GateAPIInGate gate;
    final Spinner spinner;
    /**
     * These values are not read by this class; BillToRetryListener hands them unchanged to
     * loadEquipmentTypes.
     */
    final String firstValue, secondValue, thirdValue;
    final boolean flag;

    /**
     * Creates a new BillToDropdownCallback instance.
     *
     * @param gate The GateAPIInGate creating this handler.
     */
    BillToDropdownCallback(GateAPIInGate gate,
                           Spinner spinner,
                           String firstValue,
                           String secondValue,
                           String thirdValue,
                           boolean flag) {
        this.gate = gate;
        this.spinner = spinner;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.flag = flag;
    } // BillToDropdownCallback

    @Override
    public void onFailure(Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call, Throwable t) {
        Log.d("TAG", "Call to populate BillToClient Dropdown failed");
        // The SigStrength header is read from the original request, so the alert shows the value
        // sent with the failed call. OkHttp returns null when that header was not set, and the
        // message then ends with the word null.
        String signalStrengh = call.request().header("SigStrength");
        gate.showAlert(
                "Bill-To List",
                "Unable to retrieve the bill-to list from the server.\nTry again or exit?\nSL: " + signalStrengh,
                new BillToRetryListener(this),
                "Retry",
                new BillToExitListener(this),
                "Exit");
    } // onFailure

    @SuppressWarnings("rawtypes")
    @Override
    public void onResponse(Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call, Response<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> response) {
        // An unsuccessful response, a null body or null data leaves the spinner untouched and
        // attaches no listener. No alert is raised in that case.
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().data != null) {
                // The data is copied into a new list, so the adapter does not hold the response's
                // own list.
                List<GateAPI.BillToClient> items = new ArrayList<>(response.body().data);

                @SuppressWarnings("unchecked")
                BaseAdapter adapter = new ItemAdapter(this.gate, R.layout.list_item, items);
                this.spinner.setAdapter(adapter);
                // Card ids: 2131296330 equipment, 2131296266 companion, 2131296301 related
                if (((CardView)(this.spinner.getParent().getParent())).getId() == 2131296330) {
                    this.spinner.setSelection(items.indexOf(new GateAPI().new BillToClient(
                            (short) 0,
                            (short) 0,
                            gate.inGateResult.equipment != null ?
                                    gate.inGateResult.equipment.clientID : 0,
                            ""
                    )));
                }
                if (((CardView)(this.spinner.getParent().getParent())).getId() == 2131296266){
                    this.spinner.setSelection(items.indexOf(new GateAPI().new BillToClient(
                            (short) 0,
                            (short) 0,
                            gate.inGateResult.companion != null ?
                                    gate.inGateResult.companion.clientID : 0,
                            ""
                    )));
                }
                if (((CardView)(this.spinner.getParent().getParent())).getId() == 2131296301){
                    this.spinner.setSelection(items.indexOf(new GateAPI().new BillToClient(
                            (short) 0,
                            (short) 0,
                            gate.inGateResult.related != null ?
                                    gate.inGateResult.related.clientID : 0,
                            ""
                    )));
                }
                // The adapter is notified and the parent invalidated after the selection is set,
                // so the view redraws with both the new list and the chosen item.
                adapter.notifyDataSetChanged();
                ((View)this.spinner.getParent()).invalidate();
                //Everything is populated -- we add the listener for the spinner after it's initialized:
                spinner.setOnItemSelectedListener(new BillToSelectedListener(this));
            } //if there's data to load do so
        }
    }
}
