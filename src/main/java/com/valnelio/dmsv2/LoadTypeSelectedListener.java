/*
 * Stores the chosen load type in the in-gate result and switches which cargo field pair is
 * visible. Load type 2 with loaded cargo checked shows the warehouse label and input and hides the
 * booking pair; load type 1 does the reverse. Any other id, or an unchecked loaded-cargo box,
 * leaves visibility as it was. The new loadType is still stored in every case, and
 * SubmitClickListener rejects 0 when loaded cargo is checked.
 */
package com.valnelio.dmsv2;

import android.view.View;
import android.widget.AdapterView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

class LoadTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final LoadTypeDropdownCallback callback;

    LoadTypeSelectedListener(LoadTypeDropdownCallback callback){
        this.callback = callback;
    }

    //AdapterView, View, int, long
    @Override
    public void onItemSelected(AdapterView parent, View v, int i, long id) {
        this.callback.gate.inGateResult.loadType = ((GateAPI.LoadInfo)callback.spinner.getAdapter().getItem(i)).loadTypeId;
        if (this.callback.gate.inGateResult.loadType == 2 && this.callback.gate.loadedCargoCheck.isChecked()) {
            //The loadType is warehouse
            this.callback.gate.warehouseLabel.setVisibility(View.VISIBLE);
            this.callback.gate.warehouseInput.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden fields' space in the layout, so the form does not shift
            // when the user switches between the two types.
            this.callback.gate.bookingNumberInput.setVisibility(View.INVISIBLE);
            this.callback.gate.bookingLabel.setVisibility(View.INVISIBLE);
        } else if (this.callback.gate.inGateResult.loadType == 1 && this.callback.gate.loadedCargoCheck.isChecked()) {
            //The loadType is booking
            this.callback.gate.warehouseLabel.setVisibility(View.INVISIBLE);
            this.callback.gate.warehouseInput.setVisibility(View.INVISIBLE);
            this.callback.gate.bookingNumberInput.setVisibility(View.VISIBLE);
            this.callback.gate.bookingLabel.setVisibility(View.VISIBLE);
        }
    } // onItemSelected

    @Override
    public void onNothingSelected(AdapterView adapterView) { }
}
