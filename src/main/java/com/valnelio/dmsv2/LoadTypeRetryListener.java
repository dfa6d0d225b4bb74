/*
 * Serves as the Retry button listener of the load-type failure alert; it holds the callback, and a
 * click starts no new request.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class LoadTypeRetryListener implements DialogInterface.OnClickListener {
    final LoadTypeDropdownCallback callback;

    LoadTypeRetryListener(LoadTypeDropdownCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Retrying does nothing here; the dialog simply closes
    }
}
