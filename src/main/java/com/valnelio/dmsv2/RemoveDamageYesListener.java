/*
 * Records a Yes answer as "1", which completeEstimate sends once CompleteDismissListener runs on
 * dialog close.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class RemoveDamageYesListener implements DialogInterface.OnClickListener {
    final CompleteClickListener clickListener;
    RemoveDamageYesListener(CompleteClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AddPhotos.removeDamageStatus = "1";
    }
}
