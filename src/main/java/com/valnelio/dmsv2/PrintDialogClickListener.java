/*
 * Runs when the positive button of the successful-submit dialog is pressed. With a default printer
 * it builds an out-gate printout from the EIR in the submit reply, the sent request, the signature
 * path and the size description of each loaded size spinner, then enqueues it on the print
 * service; the outcome returns to GateAPIOutGate.onResult through printReceiver. Without a printer
 * it sets result 855, re-enables the booking field and finishes the activity.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import android.content.DialogInterface;
import android.content.Intent;

import app.data.ItemAdapter;
import app.sync.receiver.ClientInfo;
import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;


class PrintDialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Supplies the sent request and, through its click listener, the activity.
     */
    final OutGateSubmitCallback submitCallback;
    /**
     * The successful submit reply; its data holds the EIR used on the printout.
     */
    final Response response;

    PrintDialogClickListener(OutGateSubmitCallback submitCallback, Response response)
    {
        this.submitCallback = submitCallback;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (AppUtils.hasDefaultPrinter(submitCallback.clickListener.outGate.database))
        {
            // The date is replaced only when both the stored value and its reformatted form are
            // non-blank; otherwise the request keeps what it had.
            if (!AppUtils.isBlank(submitCallback.clickListener.outGate.outGateData.bookingFirstReceiveDate))
            {
                String reformattedDate = submitCallback.clickListener.outGate.dateConverter.formatDate(submitCallback.clickListener.outGate.outGateData.bookingFirstReceiveDate);

                if (!AppUtils.isBlank(reformattedDate))
                {
                    submitCallback.request.findResult.bookingFirstReceiveDate = reformattedDate;
                }
            }

            // A null signature path is passed when none was captured. Each size description is
            // found by locating, in that spinner's adapter items, the item equal to a probe
            // EquipmentSize holding the unit's stored size, then reading its nsiSizeDescription; a
            // null spinner, meaning its card was hidden, gives "". If the stored size is not in
            // the list, indexOf gives -1 and get throws IndexOutOfBoundsException.
            ClientInfo print = AppUtils.buildOutGatePrintout(
                    submitCallback.clickListener.outGate,
                    submitCallback.clickListener.outGate.database,
                    ((GateAPI.EirResult) ((GateAPI.ResponseContainer) response.body()).data).eir,
                    submitCallback.request,
                    submitCallback.clickListener.outGate.signatureCaptured ? submitCallback.clickListener.outGate.picturesDirPath + File.separator + "signature.jpg" : null,

                    submitCallback.clickListener.outGate.equipmentSizeSpinner != null ?
                            ((GateAPI.EquipmentSize) ((ItemAdapter)submitCallback.clickListener.outGate.equipmentSizeSpinner.getAdapter()).getItems().get(
                                    ((ItemAdapter)submitCallback.clickListener.outGate.equipmentSizeSpinner.getAdapter()).getItems().indexOf(
                                            new GateAPI()
                                                    .new EquipmentSize(submitCallback.request.findResult.equipment.size, "")))).nsiSizeDescription : "",

                    submitCallback.clickListener.outGate.companionSizeSpinner != null ?
                            ((GateAPI.EquipmentSize) ((ItemAdapter)submitCallback.clickListener.outGate.companionSizeSpinner.getAdapter()).getItems().get(
                                    ((ItemAdapter)submitCallback.clickListener.outGate.companionSizeSpinner.getAdapter()).getItems().indexOf(
                                            new GateAPI()
                                                    .new EquipmentSize(submitCallback.request.findResult.companion.size, "")))).nsiSizeDescription : "",

                    submitCallback.clickListener.outGate.relatedSizeSpinner != null ?
                            ((GateAPI.EquipmentSize) ((ItemAdapter)submitCallback.clickListener.outGate.relatedSizeSpinner.getAdapter()).getItems().get(
                                    ((ItemAdapter)submitCallback.clickListener.outGate.relatedSizeSpinner.getAdapter()).getItems().indexOf(
                                            new GateAPI()
                                                    .new EquipmentSize(submitCallback.request.findResult.related.size, "")))).nsiSizeDescription : "",
                    false);

            // Retries started from onResult use this same receiver, so every outcome returns to
            // the activity.
            ZebraPrintService.enqueuePrint(submitCallback.clickListener.outGate, print, submitCallback.clickListener.outGate.printReceiver);
        }
        else
        {
            Intent returnIntent = new Intent();
            submitCallback.clickListener.outGate.setResult(855, returnIntent);
            submitCallback.clickListener.outGate.bookingInput.setEnabled(true);
            submitCallback.clickListener.outGate.finish();
        }
    }
}
