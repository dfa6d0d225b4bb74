/*
 * Runs when the in-gate submit button is pressed. It validates the form, builds a
 * GateInSubmitRequest from the gate screen's inputs and its in-gate result, attaches the signature
 * and unit photos as multipart files, and sends the call with a SubmitCallback. Checks run in a
 * fixed order, and the first that fails shows an alert and returns, so nothing is sent. Some
 * screen and result fields are changed during checking, such as the owner chassis text, weight and
 * loaded-cargo flag, and those changes stay even when a later check stops the submit.
 */
package com.valnelio.dmsv2;

import android.util.Log;
import android.view.View;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.ObjectModels.PhotoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;

class SubmitClickListener implements View.OnClickListener {
    /**
     * The GateAPIInGate responsible for directing the click action.
     */
    final GateAPIInGate inGate;

    /**
     * Constructs a new SubmitClickListener reference.
     *
     * @param inGate The GateAPIInGate which owns this SubmitClickListener.
     */
    SubmitClickListener(GateAPIInGate inGate) {
        this.inGate = inGate;
    } // SubmitClickListener

    @Override
    /*
     * ClickListener for the In Gate submit button
     *
     */
    public void onClick(View v) {

        //Do a bunch of checks for required fields to suppy the GateINSubmitRequest object

        if (this.inGate.chassisNumberInput.getText().toString().trim().isEmpty()) {
            // Each required text field is trimmed only for this test, so text of just spaces
            // counts as missing. The untrimmed text is what goes into the request later.
            inGate.showAlert("Missing SCAC Code","You must include a SCAC code!",
                    null, "OK", null,"");
            return;
        }

        if (this.inGate.acceptanceNumberInput.getText().toString().trim().isEmpty()) {
            inGate.showAlert("Missing Acceptance","You must include an Acceptance!",
                    null, "OK", null,"");
            return;
        }

        if (this.inGate.referenceInputOne.getText().toString().trim().isEmpty()) {
            inGate.showAlert("Missing Truck Number","You must include an Truck Number!",
                    null, "OK", null,"");
            return;
        }

        if (this.inGate.referenceInputTwo.getText().toString().trim().isEmpty()) {
            inGate.showAlert("Missing License Plate","You must include an License Plate!",
                    null, "OK", null,"");
            return;
        }

        if (this.inGate.lastStopReferenceInput.getText().toString().trim().isEmpty()) {
            inGate.showAlert("Missing Driver Name","You must include an Driver Name!",
                    null, "OK", null,"");
            return;
        }

        if (this.inGate.truckingCoInput.getText().toString().trim().isEmpty()) {
            inGate.showAlert("Missing Trucking Company","You must include an Trucking Company!",
                    null, "OK", null,"");
            return;
        }

        // With the owner box checked, an empty auxiliaryInputOne is filled with OWN, which later
        // becomes request.findResult.ownerChassisID. The text stays set even if a later check
        // returns.
        if (this.inGate.chassisOwnerCheck.isChecked()) {
            if (this.inGate.auxiliaryInputOne.getText().toString().trim().isEmpty()) {
                inGate.auxiliaryInputOne.setText("OWN");
            }
        }

        // For each unit present in the result, position 0 of its size, type and customer spinners
        // counts as nothing selected. Only the first empty spinner of the first failing unit is
        // reported. A null unit skips its checks entirely.
        if (this.inGate.inGateResult.equipment != null)
            if (this.inGate.equipmentSizeSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Unit Size Required",
                        "You must select a unit size!",
                        null, "OK", null, "");
                return;
            } else if (this.inGate.equipmentTypeSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Unit Type Required",
                        "You must select a unit type!",
                        null, "OK", null, "");
                return;
            } else if (this.inGate.equipmentSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Unit Customer Required",
                        "You must select a unit customer!",
                        null, "OK", null, "");
                return;
            }
        if (this.inGate.inGateResult.companion != null)
            if (this.inGate.companionSizeSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Companion Size Required",
                        "You must select a companion size!",
                        null, "OK", null, "");
                return;
            } else if (this.inGate.companionTypeSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Companion Type Required",
                        "You must select a companion type!",
                        null, "OK", null, "");
                return;
            } else if (this.inGate.companionSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Companion Customer Required",
                        "You must select a companion customer!",
                        null, "OK", null, "");
                return;
            }
        if (this.inGate.inGateResult.related != null)
            if (this.inGate.relatedSizeSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Related Size Required",
                        "You must select a related unit size!",
                        null, "OK", null, "");
                return;
            } else if (this.inGate.relatedTypeSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Related Type Required",
                        "You must select a related unit type!",
                        null, "OK", null, "");
                return;
            } else if (this.inGate.relatedSpinner.getSelectedItemPosition() == 0) {
                inGate.showAlert("Related Customer Required",
                        "You must select a related unit customer!",
                        null, "OK", null, "");
                return;
            }

        // isLoadedCargo is set from the box before the load type is tested, so it is stored even
        // when a zero load type stops the submit. When the type is non-zero, lookupBookingNumber
        // is called and the flow goes on to build the request.
        if (this.inGate.loadedCargoCheck.isChecked()) {
            this.inGate.inGateResult.isLoadedCargo = true;

            // loadType is written by LoadTypeSelectedListener from the chosen item's id; 0 here is
            // reported as no load type selected.
            if (this.inGate.inGateResult.loadType == 0) {
                inGate.showAlert("Invalid Load Type",
                        "You must select a load type!",
                        null, "OK", null, "");
                return;
            }
            else
                this.inGate.lookupBookingNumber();
        }
        else
            this.inGate.inGateResult.isLoadedCargo = false;

        // A blank weight becomes 0 so Integer.parseInt below succeeds. Non-numeric text such as
        // 12.5 still makes parseInt throw NumberFormatException.
        if (AppUtils.isBlank(inGate.weightInput.getText().toString()))
            inGate.weightInput.setText("0");

        //Build the GateInSubmitRequest to send

        GateAPI api = new GateAPI();
        // Short.parseShort throws for client ids that are not numbers or fall outside -32768 to
        // 32767. If the other getters return wider integers, the (short) casts keep only the low
        // 16 bits, so 40000 would become -25536.
        GateAPI.GateInSubmitRequest request = api.new GateInSubmitRequest(
                inGate.chassisNumberInput.getText().toString(),
                inGate.truckingCoInput.getText().toString(),
                inGate.lastStopReferenceInput.getText().toString(),
                inGate.referenceInputOne.getText().toString(),
                inGate.referenceInputTwo.getText().toString(),
                Short.parseShort(AppUtils.getClientID(this.inGate)),
                (short)AppUtils.getFacilityID(this.inGate),
                (short) AppUtils.getDepotID(this.inGate),
                (short)AppUtils.getGateNameID(this.inGate),
                AppUtils.getIssuedByID(this.inGate),
                AppUtils.getDepotName(this.inGate),
                inGate.parkingSealInput.getText().toString(),
                inGate.auxiliaryInputTwo.getText().toString(),
                inGate.inGateResult.loadType,
                inGate.sealNumberInput.getText().toString(),
                inGate.warehouseInput.getText().toString(),
                inGate.bookingNumberInput.getText().toString(),
                Integer.parseInt(inGate.weightInput.getText().toString()),
                inGate.inGateResult
        );

        //Validate for customer that is required

        if (request.findResult.equipment != null)
            if (inGate.equipmentSpinner.getSelectedItemPosition() == 0)
            {
                inGate.showAlert("Customer Required","You must select a Customer for the Unit",
                        null, "OK", null, "");
                return;
            }
        if (request.findResult.companion != null)
            if (inGate.companionSpinner.getSelectedItemPosition() == 0)
            {
                inGate.showAlert("Customer Required","You must select a Customer for the Companion",
                        null, "OK", null, "");
                return;
            }
        if (request.findResult.related != null)
            if (inGate.relatedSpinner.getSelectedItemPosition() == 0)
            {
                inGate.showAlert("Customer Required","You must select a Customer for the Related Unit",
                        null, "OK", null, "");
                return;
            }


        // ownerChassisID is set only when the owner box is checked, while isOwnerChassis below is
        // always set from the same box.
        if (inGate.chassisOwnerCheck.isChecked())
            request.findResult.ownerChassisID = inGate.auxiliaryInputOne.getText().toString();

        // Damage notes are copied only when non-empty, so an empty box leaves any comments the
        // unit already had. isThroughput is set only for the equipment unit.
        if ((request.findResult.equipment != null) && (!(inGate.equipmentDamageNotes.getText().toString().isEmpty())))
            request.findResult.equipment.comments = inGate.equipmentDamageNotes.getText().toString();

        if ((request.findResult.companion != null) && (!(inGate.companionDamageNotes.getText().toString().isEmpty())))
            request.findResult.companion.comments = inGate.companionDamageNotes.getText().toString();

        if ((request.findResult.related != null) && (!(inGate.relatedDamageNotes.getText().toString().isEmpty())))
            request.findResult.related.comments = inGate.relatedDamageNotes.getText().toString();
        if (request.findResult.equipment != null)
            request.findResult.equipment.isThroughput = inGate.chassisFlagCheck.isChecked();
        request.findResult.isOwnerChassis = inGate.chassisOwnerCheck.isChecked();

        // Get the signature file to send to the server
        List<MultipartBody.Part> fileList = new ArrayList<>();

        // Every part uses the form field name files and is told apart by file name. The signature
        // goes first, as signature.jpg from the photo directory typed image/jpg, while photos are
        // typed image/jpeg.
        if (this.inGate.signatureCaptured)
            fileList.add(MultipartBody.Part.createFormData(
                    "files",
                    "signature.jpg",
                    RequestBody.create(MediaType.parse("image/jpg"),
                            new File(inGate.photoDirectory + File.separator + "signature.jpg"))
            ));

        // Assemble any photos taken into the fileList
        if (inGate.inGateResult.equipment != null && inGate.inGateResult.equipment.getPhotoItems().size() > 0) {
            // Photos are added in the order equipment, related, companion, each under its
            // PhotoItem file name inside photoDirectory.
            for (PhotoItem item : inGate.inGateResult.equipment.getPhotoItems()) {
                // The File only records a path; OkHttp reads the content when it writes the
                // request body. A missing photo therefore fails at send time, through
                // SubmitCallback.onFailure, not here.
                File photoFile = new File(inGate.photoDirectory + File.separator + item.getFilename());
                fileList.add(MultipartBody.Part.createFormData(
                        "files",
                        item.getFilename(),
                        RequestBody.create(MediaType.parse("image/jpeg"), photoFile)));
            }
        }

        if (inGate.inGateResult.related != null && inGate.inGateResult.related.getPhotoItems().size() > 0) {
            for (PhotoItem item : inGate.inGateResult.related.getPhotoItems()) {
                File photoFile = new File(inGate.photoDirectory + File.separator + item.getFilename());
                fileList.add(MultipartBody.Part.createFormData(
                        "files",
                        item.getFilename(),
                        RequestBody.create(MediaType.parse("image/jpeg"), photoFile)));
            }
        }

        if (inGate.inGateResult.companion != null && inGate.inGateResult.companion.getPhotoItems().size() > 0) {
            for (PhotoItem item : inGate.inGateResult.companion.getPhotoItems()) {
                File photoFile = new File(inGate.photoDirectory + File.separator + item.getFilename());
                fileList.add(MultipartBody.Part.createFormData(
                        "files",
                        item.getFilename(),
                        RequestBody.create(MediaType.parse("image/jpeg"), photoFile)));
            }
        }

        Log.d("TAG", "Results");


        // Assemble the request for submitting the InGate Data
        Call<GateAPI.ResponseContainer<GateAPI.EirResult>> call = inGate.apiClient.submitInGate(
                inGate.sessionUuid,
                request,
                fileList);

        // The progress dialog is shown before the call is queued, and SubmitCallback dismisses it
        // in both onResponse and onFailure.
        inGate.showProgress("Submitting...","Submitting In Gate");

        // Send the request; the callback reports the result and offers to print the EIR.
        call.enqueue(new SubmitCallback(this, request));

    } // onClick
}
