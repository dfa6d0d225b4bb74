package com.valnelio.dmsv2;

import android.util.Log;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.Locale;

import v1.r_2;

/**
 * Handles the submit outcome. The progress dialog is dismissed first in both branches, then a
 * success or failure dialog is shown.
 */
class SubmitCallback implements v1.d_2
{
    final SubmitClickListener clickListener;
    final GateAPI.GateOutSubmitRequest request;

    SubmitCallback(SubmitClickListener clickListener, GateAPI.GateOutSubmitRequest request)
    {
        this.clickListener = clickListener;
        this.request = request;
    }

    @Override
    public void a(v1.b_2 call, Throwable t)
    {
        if (clickListener.outGate.progressDialog != null && clickListener.outGate.progressDialog.isShowing())
        {
            clickListener.outGate.progressDialog.dismiss();
        }

        // Only the exception message is shown to the user.
        clickListener.outGate.showMessageDialog("Out Gate Failed", "Received error:\n\n" + t.getMessage(),
                null, "OK",null,"");
    }

    @Override
    public void b(v1.b_2 call, r_2 response)
    {
        if (clickListener.outGate.progressDialog != null && clickListener.outGate.progressDialog.isShowing())
        {
            clickListener.outGate.progressDialog.dismiss();
        }

        if (response.e() && response.a() != null)
        {
            // Success needs the success flag and non-null data. The positive label reads "Print"
            // only with a default printer, and PrintDialogClickListener checks that again on
            // click.
            if (((GateAPI.ResponseContainer) response.a()).success && ((GateAPI.ResponseContainer) response.a()).data != null)
            {
                Log.d("TAG","There was a successful submit");
                clickListener.outGate.showMessageDialog("Out Gate Successful", ((GateAPI.ResponseContainer) response.a()).text,
                        new PrintDialogClickListener(this,response),
                        AppUtils.hasDefaultPrinter(clickListener.outGate.database) ? "Print" : "OK",
                        new CloseDialogClickListener(this), "Close");
            }
            else
            {
                Log.d("TAG","Submit was not successful");
                String bodyMessage = "No Message received.";
                if (response.a() != null)
                {
                    bodyMessage = ((GateAPI.ResponseContainer) response.a()).text;

                }
                clickListener.outGate.showMessageDialog("Out Gate Failed", bodyMessage,
                        null, "OK",null,"");
            }
        }
        else
        {
            // Any other response is reported with the numeric code it carries.
            clickListener.outGate.showMessageDialog("Out Gate Failed", String.format(Locale.US,"Received code %d attempting to Out Gate.", response.b()),
                    null, "OK",null,"");
        }
    }
}
