/*
 * Records a No answer as "0"; CompleteDismissListener then submits the estimate once the dialog
 * closes.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class RemoveDamageNoListener implements DialogInterface.OnClickListener {
    final CompleteClickListener clickListener;
    RemoveDamageNoListener(CompleteClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AddPhotos.removeDamageStatus = "0";
    }
}
