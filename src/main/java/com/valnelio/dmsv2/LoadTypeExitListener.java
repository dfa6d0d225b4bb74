/*
 * Handles the Exit button of the load-type failure alert by finishing the gate activity that owns
 * the callback.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class LoadTypeExitListener implements DialogInterface.OnClickListener {
    final LoadTypeDropdownCallback callback;

    LoadTypeExitListener(LoadTypeDropdownCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        callback.gate.finish();
    }
}
