/*
 * Handles the complete button. Clients "048", "089" and "083" get removeDamageStatus "0" and
 * complete at once; any other client is asked first, and CompleteDismissListener completes after
 * the Yes or No listener sets the flag.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.view.View;

import app.api.GateStackApi;

class CompleteClickListener implements View.OnClickListener {
    final AddPhotos photos;
    final GateStackApi gateApi;
    CompleteClickListener(AddPhotos context, GateStackApi api) {
        this.photos = context;
        this.gateApi = api;
    }
    @Override
    public void onClick(View v) {
        if(AppUtils.getClientID(photos).equals("048") ||
                AppUtils.getClientID(photos).equals("089") ||
                AppUtils.getClientID(photos).equals("083")) {
            AddPhotos.removeDamageStatus = "0";
            photos.completeEstimate(gateApi);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(photos);
            builder.setTitle("Complete Estimate")
                    .setMessage("Would you like to remove damage status?")
                    .setNegativeButton("No", new RemoveDamageNoListener(this))
                    .setPositiveButton("Yes", new RemoveDamageYesListener(this))
                    .setOnDismissListener(new CompleteDismissListener(this))
                    .setCancelable(false);

            // The dialog cannot be cancelled, so it closes only through its Yes or No button.
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
