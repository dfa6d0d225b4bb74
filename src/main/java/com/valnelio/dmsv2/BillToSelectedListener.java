/*
 * Writes the bill-to client chosen in a spinner back into the in-gate result. The target is found
 * by comparing the id of the CardView two parents above the spinner with three fixed ids. The
 * selected item's dptBillToClientID then goes into the clientID of the equipment, companion or
 * related unit.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class BillToSelectedListener implements AdapterView.OnItemSelectedListener {
    final BillToDropdownCallback callback;

    BillToSelectedListener(BillToDropdownCallback callback){
        this.callback = callback;
    }

    //AdapterView, View, int, long
    @Override
    public void onItemSelected(AdapterView parent, View v, int i, long id) {
        //check which card the spinner belongs to: equipment, companion or related
        if (((CardView)(this.callback.spinner.getParent().getParent())).getId() == 2131296330)
            this.callback.gate.inGateResult.equipment.clientID = ((GateAPI.BillToClient)this.callback.spinner.getAdapter().getItem(i)).dptBillToClientID;
        // The unit for the matching card must be non-null, since its clientID is assigned
        // directly. The three ids differ, so at most one assignment runs per selection, and a
        // selection at position 0 is written like any other item.
        if (((CardView)(this.callback.spinner.getParent().getParent())).getId() == 2131296266)
            this.callback.gate.inGateResult.companion.clientID = ((GateAPI.BillToClient)this.callback.spinner.getAdapter().getItem(i)).dptBillToClientID;
        if (((CardView)(this.callback.spinner.getParent().getParent())).getId() == 2131296301)
            this.callback.gate.inGateResult.related.clientID = ((GateAPI.BillToClient)this.callback.spinner.getAdapter().getItem(i)).dptBillToClientID;
    } // onItemSelected

    @Override
    public void onNothingSelected(AdapterView adapterView) { }
}
