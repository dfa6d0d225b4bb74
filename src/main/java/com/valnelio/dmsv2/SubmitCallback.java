/*
 * Receives the result of the in-gate submit sent by SubmitClickListener, closes its progress
 * dialog and tells the user the outcome. A body with success set and non-null data produces a
 * success alert. Its Print/OK button leads to PrintOrOkListener and its Close button to
 * CloseListener; every other outcome only shows an OK alert. The request is kept so printing can
 * use what was submitted.
 */
package com.valnelio.dmsv2;

import android.util.Log;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.Locale;


class SubmitCallback implements Callback<GateAPI.ResponseContainer<GateAPI.EirResult>> {

    final SubmitClickListener clickListener;
    final GateAPI.GateInSubmitRequest request;

    SubmitCallback(SubmitClickListener clickListener, GateAPI.GateInSubmitRequest request) {
        this.clickListener = clickListener;
        this.request = request;
    }

    @Override
    public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.EirResult>> call, Throwable t) {

        // The dialog is dismissed only when it exists and is showing. The message appended below
        // is the throwable's text, and a null message prints as the word null.
        if (clickListener.inGate.progressDialog != null && clickListener.inGate.progressDialog.isShowing())
            clickListener.inGate.progressDialog.dismiss();

        clickListener.inGate.showAlert("In Gate Failed",
                "Received error:\n\n" + t.getMessage(),
                null,
                "OK",
                null,
                "");
    } // onFailure

    @Override
    public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.EirResult>> call, Response<GateAPI.ResponseContainer<GateAPI.EirResult>> response) {
        // The isFinishing check skips the dismiss while the activity is closing. A non-2xx reply
        // reports its code: HTTP 500 gives "Received code 500 sending In Gate". A 2xx reply with a
        // null body also lands there, reporting for example code 200.
        if (clickListener.inGate.progressDialog != null && clickListener.inGate.progressDialog.isShowing() && !clickListener.inGate.isFinishing())
            clickListener.inGate.progressDialog.dismiss();

        // When the response is successful with a body, success needs both success and data, and otherwise
        // the server text or "No Message received." is shown. When the first test fails, the HTTP code is
        // reported as the code.
        if (response.isSuccessful() && response.body() != null)
            if (response.body().success && response.body().data != null) {
                //there was a successful submit
                Log.d("TAG", "There was a successful submit");

                // The yes-button label follows the printer setting now; PrintOrOkListener checks
                // the setting again when clicked.
                clickListener.inGate.showAlert(
                        "In Gate Successful", //title
                        response.body().text, //message
                        new PrintOrOkListener(this, response),
                        AppUtils.hasDefaultPrinter(clickListener.inGate.database) ? "Print" : "OK", //yesText
                        new CloseListener(this),
                        "Close" //noText
                );
        } else {
                // Reached for an HTTP success with a body whose success flag is false or whose
                // data is null.
                Log.d("TAG", "Submit was not successful");

                clickListener.inGate.showAlert("In Gate Failed",
                            response.body() != null ? response.body().text : "No Message received.",
                            null,
                            "OK",
                            null,
                            "");
            }
        else
            clickListener.inGate.showAlert("In Gate Error",
                    String.format(Locale.US, "Received code %d sending In Gate", response.code()),
                    null,
                    "OK",
                    null,
                    "");
    } //onResponse
} //SubmitCallback
