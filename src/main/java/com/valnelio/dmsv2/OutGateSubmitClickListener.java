/*
 * Validates the out-gate form, builds the submit request and sends it with an optional signature
 * file. Checks run in a fixed order, and the first failure shows a single-button dialog and
 * returns without sending anything. It then copies comments, owner-chassis and throughput choices
 * into the request's findResult, shows the progress dialog, and enqueues the call with
 * OutGateSubmitCallback, which takes over from the server's reply.
 */
package com.valnelio.dmsv2;

import retrofit2.Call;
import android.util.Log;
import android.view.View;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

class OutGateSubmitClickListener implements View.OnClickListener
{

    final GateAPIOutGate outGate;

    OutGateSubmitClickListener(GateAPIOutGate outGate)
    {
        this.outGate = outGate;
    }

    public void onClick(View v)
    {
        // Text fields are trimmed, so whitespace-only input counts as missing.
        if (outGate.scacInput.getText().toString().trim().isEmpty())
        {
            outGate.showMessageDialog("Missing SCAC Code", "You must include a SCAC code!",null, "OK",null,"");
            return;
        }

        if (outGate.bookingInput.getText().toString().trim().isEmpty())
        {
            outGate.showMessageDialog("Missing Booking", "You must include an Booking!",null, "OK",null,"");
            return;
        }


        if (outGate.truckNumberInput.getText().toString().trim().isEmpty())
        {
            outGate.showMessageDialog("Missing Truck Number", "You must include an Truck Number!",null, "OK",null,"");
            return;
        }

        if (outGate.licensePlateInput.getText().toString().trim().isEmpty())
        {
            outGate.showMessageDialog("Missing License Plate", "You must include an License Plate!",null, "OK",null,"");
            return;
        }

        if (outGate.driverNameInput.getText().toString().trim().isEmpty())
        {
            outGate.showMessageDialog("Missing Driver Name", "You must include an Driver Name!",null, "OK",null,"");
            return;
        }

        // Vessel bookings may leave the trucking company empty, matching onCreate locking that
        // field for them.
        if (outGate.truckingCompanyInput.getText().toString().trim().isEmpty() && !outGate.outGateData.isVesselBooking)
        {
            outGate.showMessageDialog("Missing Trucking Company", "You must include an Trucking Company!",null, "OK",null,"");
            return;
        }

        // A checked owner chassis with no number is filled with "OWN" before the request is built,
        // so that value is sent.
        if(outGate.ownerChassisCheck.isChecked() && outGate.ownerChassisInput.getText().toString().trim().isEmpty())
        {
            outGate.ownerChassisInput.setText("OWN");
        }

        if (outGate.outGateData.equipment != null)
        {

            // Position 0 of a spinner counts as no selection, for size, type and customer alike.
            if (outGate.equipmentSizeSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Unit Size Required", "You must select a unit size!",null, "OK",null,"");
                return;
            }

            if (outGate.equipmentTypeSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Unit Type Required", "You must select a unit type!",null, "OK",null,"");
                return;
            }

            if (outGate.equipmentCustomerSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Unit Customer Required", "You must select a unit customer!",null, "OK",null,"");
                return;
            }
        }

        if (outGate.outGateData.companion != null)
        {

            if (outGate.companionSizeSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Companion Size Required", "You must select a companion size!",null, "OK",null,"");
                return;
            }

            if (outGate.companionTypeSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Companion Type Required", "You must select a companion type!",null, "OK",null,"");
                return;
            }

            if (outGate.companionCustomerSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Companion Customer Required", "You must select a companion customer!",null, "OK",null,"");
                return;
            }
        }

        if (outGate.outGateData.related != null)
        {

            if (outGate.relatedSizeSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Related Size Required", "You must select a related unit size!",null, "OK",null,"");
                return;
            }

            if (outGate.relatedTypeSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Related Type Required", "You must select a related unit type!",null, "OK",null,"");
                return;
            }

            if (outGate.relatedCustomerSpinner.getSelectedItemPosition() == 0)
            {
                outGate.showMessageDialog("Related Customer Required", "You must select a related unit customer!",null, "OK",null,"");
                return;
            }
        }

        // The request combines the truck fields, the stored client, facility, depot, gate and
        // issuer IDs, the equipment comments and outGateData, whose units already hold the spinner
        // choices.
        GateAPI.GateOutSubmitRequest request = new
                GateAPI()
                .new GateOutSubmitRequest(
                outGate.scacInput.getText().toString()
                , outGate.truckingCompanyInput.getText().toString()
                , outGate.driverNameInput.getText().toString()
                , outGate.truckNumberInput.getText().toString()
                , outGate.licensePlateInput.getText().toString(),
                Short.parseShort(AppUtils.getClientID(outGate)),
                (short)AppUtils.getFacilityID(outGate),
                (short)AppUtils.getDepotID(outGate),
                (short)AppUtils.getGateNameID(outGate),
                AppUtils.getIssuedByID(outGate),
                AppUtils.getDepotName(outGate),
                outGate.equipmentCommentsInput.getText().toString(),
                outGate.outGateData);

        // These customer checks read units from request.findResult rather than outGateData
        // directly.
        if (request.findResult.equipment != null && outGate.equipmentCustomerSpinner.getSelectedItemPosition() == 0)
        {

            outGate.showMessageDialog("Customer Required", "You must select a Customer for the Unit",null, "OK",null,"");
            return;
        }

        if (request.findResult.companion != null && outGate.companionCustomerSpinner.getSelectedItemPosition() == 0)
        {

            outGate.showMessageDialog("Customer Required", "You must select a Customer for the Companion",null, "OK",null,"");
            return;
        }

        if (request.findResult.related != null && outGate.relatedCustomerSpinner.getSelectedItemPosition() == 0)
        {

            outGate.showMessageDialog("Customer Required", "You must select a Customer for the Related Unit",null, "OK",null,"");
            return;
        }



        if(outGate.ownerChassisCheck.isChecked())
        {
            // The owner chassis ID is copied only while the box is checked; isOwnerChassis below
            // records the box either way.
            request.findResult.ownerChassisID = outGate.ownerChassisInput.getText().toString();
        }

        // An empty comment field leaves whatever comments the unit already had.
        if (request.findResult.equipment != null && !outGate.equipmentCommentsInput.getText().toString().isEmpty())
        {
            request.findResult.equipment.comments = outGate.equipmentCommentsInput.getText().toString();
        }
        if (request.findResult.companion != null && !outGate.companionCommentsInput.getText().toString().isEmpty())
        {
            request.findResult.companion.comments = outGate.companionCommentsInput.getText().toString();
        }
        if (request.findResult.related != null && !outGate.relatedCommentsInput.getText().toString().isEmpty())
        {
            request.findResult.related.comments = outGate.relatedCommentsInput.getText().toString();
        }

        if(request.findResult.equipment != null)
        {
            // Throughput is recorded only on the main equipment unit.
            request.findResult.equipment.isThroughput = outGate.throughputCheck.isChecked();
        }

        // Recorded whether or not the box is checked, so unchecking clears an earlier true value.
        request.findResult.isOwnerChassis = outGate.ownerChassisCheck.isChecked();

        List<MultipartBody.Part> signatureFiles = new ArrayList<>();

        // The signature is attached only after CaptureSignature returned OK, as part "files" named
        // signature.jpg with type image/jpg; without it the list is empty and the submit still
        // goes out.
        if (outGate.signatureCaptured)
        {
            signatureFiles.add(
                    MultipartBody.Part.createFormData(
                            "files",
                            "signature.jpg",
                            RequestBody.create(MediaType.parse("image/jpg"),
                                    new File(outGate.picturesDirPath + File.separator + "signature.jpg"))));
        }

        Log.d("TAG", "Results");

        // The session ID is fixed for the activity's lifetime, so a second submit sends the same
        // one.
        Call<GateAPI.ResponseContainer<GateAPI.EirResult>> call =
                outGate.apiClient.submitOutGate
                        (outGate.sessionId,
                        request,
                        signatureFiles
                        );
        // The progress dialog is shown before the response and dismissed in OutGateSubmitCallback.
        outGate.showProgress("Submitting...", "Submitting Out Gate");
        // The callback keeps this listener and the request, which gives it the activity and the
        // data needed for printing.
        call.enqueue(new OutGateSubmitCallback(this, request));

    }
}
