/*
 * Handles the Close button of the successful-submit dialog: it reaches the activity through the
 * submit callback and its click listener, sets result code 855 with an empty intent and finishes
 * the activity.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;
import android.content.Intent;

class CloseDialogClickListener implements DialogInterface.OnClickListener
{
    final OutGateSubmitCallback submitCallback;

    CloseDialogClickListener(OutGateSubmitCallback submitCallback)
    {
        this.submitCallback = submitCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent returnIntent = new Intent();
        submitCallback.clickListener.outGate.setResult(855,returnIntent);
        submitCallback.clickListener.outGate.finish();
    }
}
