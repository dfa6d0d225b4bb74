/*
 * Fills a type spinner with the full EquipmentType list and preselects the item equal to a probe
 * holding the unit's current type code. A failed call, an unsuccessful response, or a null body or
 * data only logs or returns. It then attaches a TypeSelectedListener, which reaches the spinner
 * and the activity through this callback.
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


class TypeLoadCallback implements Callback
{
    final Spinner spinner;
    final GateAPIOutGate outGate;
    /**
     * The unit's type from outGateData at load time, used only to pick the initial item.
     */
    final short typeCode;

    TypeLoadCallback(GateAPIOutGate outGate, Spinner spinner, short typeCode)
    {
        this.outGate = outGate;
        this.spinner = spinner;
        this.typeCode = typeCode;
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
                    ArrayList<GateAPI.EquipmentType> itemList = new ArrayList<>((Collection) ((GateAPI.ResponseContainer) response.body()).data);

                    ItemAdapter<GateAPI.EquipmentType> adapter = new
                            ItemAdapter<>(
                            outGate, R.layout.layout_spinner_dropdown, itemList);

                    spinner.setAdapter(adapter);

                    // The match rests on how EquipmentType.equals compares the probe, whose two
                    // strings are empty; with no match indexOf gives -1.
                    spinner.setSelection(
                            itemList.indexOf(
                                    new GateAPI()
                                            .new EquipmentType(typeCode, "", "")));

                    adapter.notifyDataSetChanged();

                    ((View) spinner.getParent()).invalidate();

                    // Attached after the adapter and preselection are set.
                    spinner.setOnItemSelectedListener(new TypeSelectedListener(this));
                }
            }
        }
    }
}
