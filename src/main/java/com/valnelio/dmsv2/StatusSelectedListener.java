/*
 * Writes the chosen item's eqsCode into the status of the equipment, companion or related unit in
 * outGateData, choosing the unit by the id of the CardView two levels above the spinner. The
 * submit sends these stored statuses as part of outGateData.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class StatusSelectedListener implements AdapterView.OnItemSelectedListener
{
    final StatusLoadCallback loadCallback;

    StatusSelectedListener(StatusLoadCallback loadCallback)
    {
        this.loadCallback = loadCallback;
    }

    public void onItemSelected(AdapterView<?> parent,
            View view, int position, long id)
    {

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.equipment_card )
        {
            // equipment is non-null here because onCreate loads this spinner only when that unit
            // is present.
            loadCallback.outGate.outGateData.equipment.status = (
                    (GateAPI.EquipmentStatus) loadCallback.spinner.getAdapter().getItem(position)).eqsCode;

            // Only the equipment status spinner locks after a selection past position 0; companion
            // and related stay editable.
            if (loadCallback.spinner.getSelectedItemPosition() > 0)
            {
                loadCallback.spinner.setEnabled(false);
            }
            else
            {
                loadCallback.spinner.setEnabled(true);
            }
        }

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.companion_card )
        {
            loadCallback.outGate.outGateData.companion.status = (
                    (GateAPI.EquipmentStatus) loadCallback.spinner.getAdapter().getItem(position)).eqsCode;
        }

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.related_card )
        {
            loadCallback.outGate.outGateData.related.status = (
                    (GateAPI.EquipmentStatus) loadCallback.spinner.getAdapter().getItem(position)).eqsCode;
        }

    }

    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
