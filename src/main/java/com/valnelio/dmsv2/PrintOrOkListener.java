package com.valnelio.dmsv2;

import android.content.DialogInterface;
import android.content.Intent;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;

import printing.PrintJob;
import v1.Response;

/**
 * Positive button of the success alert. With a default printer it prints a receipt and leaves the
 * activity open. Without one it cleans up and finishes, just as CloseListener does.
 */
class PrintOrOkListener implements DialogInterface.OnClickListener {
    final SubmitCallback callback;
    final Response<GateAPI.ResponseContainer<GateAPI.EirResult>> response;

    PrintOrOkListener(SubmitCallback callback, Response<GateAPI.ResponseContainer<GateAPI.EirResult>> response) {
        this.callback = callback;
            this.response = response;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.hasDefaultPrinter(callback.clickListener.inGate.database)) {

            // Reformat the acceptance first-receive date before it goes on the receipt
            if (!AppUtils.isBlank(callback.clickListener.inGate.inGateResult.acceptanceFirstReceiveDate)) {
                // The formatted date replaces the request's value only when formatting returns
                // something non-blank. Otherwise the date already on the request is printed.
                String acceptDate = callback.clickListener.inGate.loadedCargoView
                        .formatDate(callback.clickListener.inGate.inGateResult.acceptanceFirstReceiveDate);
                if (!AppUtils.isBlank(acceptDate))
                    callback.request.findResult.acceptanceFirstReceiveDate = acceptDate;
            }

            // Print reports on a Zebra printer
            PrintJob printJob = AppUtils.buildInGateReceipt(
                    callback.clickListener.inGate,
                    callback.clickListener.inGate.database,
                    response.a().data.eir,
                    callback.request,
                    callback.clickListener.inGate.signatureCaptured ?
                            callback.clickListener.inGate.photoDirectory + File.separator + "signature.jpg" :
                            null,
                    callback.clickListener.inGate.inGateResult.equipment != null ?
                            callback.clickListener.inGate.inGateResult.equipment.size : "",
                    callback.clickListener.inGate.inGateResult.companion != null ?
                            callback.clickListener.inGate.inGateResult.companion.size : "",
                    callback.clickListener.inGate.inGateResult.related != null ?
                            callback.clickListener.inGate.inGateResult.related.size : "",
                    false
            );

            // Absent units print their size as "". The signature path is null when none was
            // captured.
            ZebraPrintService.enqueuePrint(callback.clickListener.inGate, printJob, callback.clickListener.inGate.printReceiver);

        } else {
            // Photo cleanup runs before finish, while the activity is still alive.
            callback.clickListener.inGate.photoCallback.onRefreshRequested();

            // Return result code 850 to the calling activity
            Intent returnIntent = new Intent();
            callback.clickListener.inGate.setResult(850, returnIntent);
            callback.clickListener.inGate.finish();
        }
    }

}
