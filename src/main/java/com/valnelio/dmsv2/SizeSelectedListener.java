/*
 * Writes the chosen item's nsiSize into the size of the equipment, companion or related unit in
 * outGateData, choosing the unit by the id of the CardView two levels above the spinner.
 * PrintDialogClickListener later finds size descriptions by the sizes stored here.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class SizeSelectedListener implements AdapterView.OnItemSelectedListener
{
    final SizeLoadCallback loadCallback;

    SizeSelectedListener(SizeLoadCallback loadCallback)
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
            loadCallback.outGate.outGateData.equipment.size = (
                    (GateAPI.EquipmentSize) loadCallback.spinner.getAdapter().getItem(position)).nsiSize;

            // As with the customer spinner, only the equipment size spinner locks after a
            // selection past position 0; companion and related stay editable.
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
            loadCallback.outGate.outGateData.companion.size = (
                    (GateAPI.EquipmentSize) loadCallback.spinner.getAdapter().getItem(position)).nsiSize;
        }

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.related_card )
        {
            loadCallback.outGate.outGateData.related.size = (
                    (GateAPI.EquipmentSize) loadCallback.spinner.getAdapter().getItem(position)).nsiSize;
        }

    }

    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
