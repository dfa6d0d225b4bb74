/*
 * Fills a size spinner with the EquipmentSize list returned for one equipment type and preselects
 * the item equal to a probe holding the unit's current size. A failed call, an unsuccessful
 * response, or a null body or data only logs or returns. It then attaches a SizeSelectedListener,
 * which reaches the spinner and the activity through this callback.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import app.data.ItemAdapter;
import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.ArrayList;
import java.util.Collection;


class SizeLoadCallback implements Callback
{
    final Spinner spinner;
    final GateAPIOutGate outGate;
    /**
     * The unit's size from outGateData at load time, used only to pick the initial item.
     */
    final String size;

    SizeLoadCallback(GateAPIOutGate outGate, Spinner spinner, String size)
    {
        this.outGate = outGate;
        this.spinner = spinner;
        this.size = size;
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
                    // data must be a Collection, or this cast throws ClassCastException.
                    ArrayList<GateAPI.EquipmentSize> itemList = new ArrayList<>((Collection) ((GateAPI.ResponseContainer) response.body()).data);

                    ItemAdapter<GateAPI.EquipmentSize> adapter = new
                            ItemAdapter<>(
                            outGate, R.layout.layout_spinner_dropdown, itemList);

                    spinner.setAdapter(adapter);



                    // The match rests on how EquipmentSize.equals compares the probe, whose
                    // description is empty; with no match indexOf gives -1.
                    spinner.setSelection(
                            itemList.indexOf(
                                    new GateAPI()
                                            .new EquipmentSize(size, "")));

                    adapter.notifyDataSetChanged();

                    ((View) spinner.getParent()).invalidate();

                    // Attached after the adapter and preselection are set.
                    spinner.setOnItemSelectedListener(new SizeSelectedListener(this));
                }
            }
        }
    }
}
