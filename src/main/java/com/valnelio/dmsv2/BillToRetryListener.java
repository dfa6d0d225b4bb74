/*
 * Handles the Retry button of the bill-to failure alert by calling the gate's loadEquipmentTypes
 * again with the three strings, flag and spinner kept by the callback.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class BillToRetryListener implements DialogInterface.OnClickListener {
    final BillToDropdownCallback callback;

    BillToRetryListener(BillToDropdownCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.callback.gate.loadEquipmentTypes(callback.firstValue,callback.secondValue,callback.thirdValue,callback.flag,callback.spinner);
    }
}
