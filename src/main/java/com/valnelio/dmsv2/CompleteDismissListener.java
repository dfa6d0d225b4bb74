/*
 * Completes the estimate when the remove damage dialog closes, which AlertDialog does after
 * running the Yes or No listener.
 */
package com.valnelio.dmsv2;

import android.content.DialogInterface;

class CompleteDismissListener implements DialogInterface.OnDismissListener {
    final CompleteClickListener clickListener;
    CompleteDismissListener(CompleteClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        clickListener.photos.completeEstimate(clickListener.gateApi);
    }
}
