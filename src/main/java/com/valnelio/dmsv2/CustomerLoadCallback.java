/*
 * Fills one bill-to-client spinner from the response requested by loadCustomerSpinner, then
 * preselects the client already recorded for that spinner's unit. The unit is found from the id of
 * the CardView two levels above the spinner, which is the equipment, companion or related card. A
 * failed call, an unsuccessful response, or a null body or data only logs or returns, leaving the
 * spinner as it was. Once filled, the spinner gets a CustomerSelectedListener that writes later
 * choices back into the activity's outGateData.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import app.data.ItemAdapter;
import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.ArrayList;
import java.util.Collection;


class CustomerLoadCallback implements Callback
{
    /**
     * The spinner being filled; the selection listener reads it back through this field.
     */
    final Spinner spinner;
    final GateAPIOutGate outGate;

    CustomerLoadCallback(GateAPIOutGate outGate, Spinner spinner)
    {
        this.outGate = outGate;
        this.spinner = spinner;
    }

    @Override
    public void onFailure(Call call, Throwable t)
    {
        Log.d("TAG","Call to populate BillToClient Dropdown failed");
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        if (response.isSuccessful())
        {
            if (response.body() != null)
            {
                if (((GateAPI.ResponseContainer) response.body()).data != null)
                {
                    // The container's data is copied into a new list for the adapter; data must be
                    // a Collection or this cast throws ClassCastException.
                    ArrayList<GateAPI.BillToClient> itemList = new ArrayList<>((Collection) ((GateAPI.ResponseContainer) response.body()).data);

                    ItemAdapter<GateAPI.BillToClient> adapter = new
                            ItemAdapter<>(
                            outGate, R.layout.layout_spinner_dropdown, itemList);

                    spinner.setAdapter(adapter);

                    // The card holding the spinner tells which unit it belongs to
                    if ( ((CardView)spinner.getParent().getParent()).getId() == R.id.equipment_card )
                    {
                        // indexOf finds the item equal to a probe that carries only the unit's
                        // client ID, so the match rests on how BillToClient.equals compares; a
                        // null unit probes with client ID 0, and no match gives -1.
                        spinner.setSelection(
                                itemList.indexOf(
                                        new GateAPI()
                                                .new BillToClient((short)0, (short)0, outGate.outGateData.equipment != null ? outGate.outGateData.equipment.clientID : (short)0, "")));
                    }

                    if ( ((CardView)spinner.getParent().getParent()).getId() == R.id.companion_card )
                    {
                        spinner.setSelection(
                                itemList.indexOf(
                                        new GateAPI()
                                                .new BillToClient((short)0, (short)0, outGate.outGateData.companion != null ? outGate.outGateData.companion.clientID : (short)0, "")));
                    }

                    if ( ((CardView)spinner.getParent().getParent()).getId() == R.id.related_card )
                    {
                        spinner.setSelection(
                                itemList.indexOf(
                                        new GateAPI()
                                                .new BillToClient((short)0, (short)0, outGate.outGateData.related != null ? outGate.outGateData.related.clientID : (short)0, "")));
                    }

                    adapter.notifyDataSetChanged();

                    ((View) spinner.getParent()).invalidate();

                    // Attached last, once the adapter and preselection are in place; the listener
                    // reaches the spinner and activity through this callback.
                    spinner.setOnItemSelectedListener(new CustomerSelectedListener(this));
                }
            }
        }
    }
}
