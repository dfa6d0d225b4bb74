/*
 * Handles the Exit button of the bill-to failure alert by finishing the gate activity held by the
 * callback.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class BillToExitListener implements DialogInterface.OnClickListener {
    final BillToDropdownCallback callback;

    BillToExitListener(BillToDropdownCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        callback.gate.finish();
    }
}
