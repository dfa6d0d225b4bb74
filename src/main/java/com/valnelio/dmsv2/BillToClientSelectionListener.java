/*
 * Copies the chosen spinner entry's dptBillToClientID into the activity's billToClientId, which
 * the audit and find requests later send; it reaches both through the callback's spinner and
 * activity fields. Clearing the selection changes nothing.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class BillToClientSelectionListener implements AdapterView.OnItemSelectedListener {
    final BillToClientCallback callback;
    BillToClientSelectionListener(BillToClientCallback callback){
        this.callback = callback;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        GateAPI.BillToClient billToClient = (GateAPI.BillToClient) callback.spinner.getAdapter().getItem(position);
        callback.activity.billToClientId = billToClient.dptBillToClientID;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
