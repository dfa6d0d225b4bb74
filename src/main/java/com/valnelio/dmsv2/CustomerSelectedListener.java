/*
 * Copies the dptBillToClientID of the chosen bill-to-client item into the matching unit of
 * outGateData, picking equipment, companion or related by the id of the CardView two levels above
 * the spinner. It reaches both the spinner and the activity through the CustomerLoadCallback that
 * created it.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class CustomerSelectedListener implements AdapterView.OnItemSelectedListener
{
    final CustomerLoadCallback loadCallback;

    CustomerSelectedListener(CustomerLoadCallback loadCallback)
    {
        this.loadCallback = loadCallback;
    }

    public void onItemSelected(AdapterView<?> parent,
            View view, int position, long id)
    {

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.equipment_card )
        {
            // equipment is non-null here because onCreate loads this spinner only when
            // outGateData.equipment is set.
            loadCallback.outGate.outGateData.equipment.clientID = (
                    (GateAPI.BillToClient) loadCallback.spinner.getAdapter().getItem(position)).dptBillToClientID;
            // Only the equipment customer spinner locks: a selection past position 0 disables it
            // so the choice cannot be changed, while position 0 leaves it enabled.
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
            // The companion and related spinners stay editable; each choice simply overwrites the
            // stored client ID.
            loadCallback.outGate.outGateData.companion.clientID = (
                    (GateAPI.BillToClient) loadCallback.spinner.getAdapter().getItem(position)).dptBillToClientID;
        }

        if ( ((CardView)loadCallback.spinner.getParent().getParent()).getId() == R.id.related_card )
        {
            loadCallback.outGate.outGateData.related.clientID = (
                    (GateAPI.BillToClient) loadCallback.spinner.getAdapter().getItem(position)).dptBillToClientID;
        }

    }

    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
