/*
 * Writes the chosen item's etnCode into the type of the equipment, companion or related unit in
 * outGateData, choosing the unit by the id of the CardView two levels above the spinner. Changing
 * the type does not reload the size or status lists, which were requested for the type held at
 * load time.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class TypeSelectedListener implements AdapterView.OnItemSelectedListener
{
    final TypeLoadCallback loadCallback;

    TypeSelectedListener(TypeLoadCallback loadCallback)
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
            loadCallback.outGate.outGateData.equipment.type = (
                    (GateAPI.EquipmentType) loadCallback.spinner.getAdapter().getItem(position)).etnCode;

            // Only the equipment type spinner locks after a selection past position 0; companion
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
            loadCallback.outGate.outGateData.companion.type = (
                    (GateAPI.EquipmentType) loadCallback.spinner.getAdapter().getItem(position)).etnCode;
        }

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.related_card )
        {
            loadCallback.outGate.outGateData.related.type = (
                    (GateAPI.EquipmentType) loadCallback.spinner.getAdapter().getItem(position)).etnCode;
        }

    }

    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
