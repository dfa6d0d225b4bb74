/*
 * Handles the Close button of the successful in-gate alert. It asks the photo callback to refresh,
 * then finishes the gate activity with result code 850 and an empty Intent, without printing.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;
import android.content.Intent;

class CloseListener implements DialogInterface.OnClickListener {
    final SubmitCallback callback;

    CloseListener(SubmitCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.clickListener.inGate.photoCallback.onRefreshRequested();

        // Return result code 850 to the calling activity
        Intent returnIntent = new Intent();
        callback.clickListener.inGate.setResult(850, returnIntent);
        callback.clickListener.inGate.finish();
    }
}
