/*
 * Handles the reply to the out-gate submit started by OutGateSubmitClickListener, first dismissing
 * the progress dialog shown before enqueueing. A reply with the success flag and non-null data
 * opens a dialog whose positive button prints, labeled Print when a default printer exists and OK
 * otherwise, and whose Close button finishes the activity. Any other outcome shows a failure
 * dialog with the thrown message, the server text or the HTTP code. The request is kept so
 * PrintDialogClickListener can build the printout from it.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.util.Log;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.Locale;


class OutGateSubmitCallback implements Callback
{
    /**
     * Gives access to the activity, through its outGate field, for dialogs and printing.
     */
    final OutGateSubmitClickListener clickListener;
    /**
     * The request that was sent, reused for the printout.
     */
    final GateAPI.GateOutSubmitRequest request;

    OutGateSubmitCallback(OutGateSubmitClickListener clickListener, GateAPI.GateOutSubmitRequest request)
    {
        this.clickListener = clickListener;
        this.request = request;
    }

    @Override
    public void onFailure(Call call, Throwable t)
    {
        // The dialog may already be gone, so it is dismissed only while showing.
        if (clickListener.outGate.progressDialog != null && clickListener.outGate.progressDialog.isShowing())
        {
            clickListener.outGate.progressDialog.dismiss();
        }

        clickListener.outGate.showMessageDialog("Out Gate Failed", "Received error:\n\n" + t.getMessage(),
                null, "OK",null,"");
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        if (clickListener.outGate.progressDialog != null && clickListener.outGate.progressDialog.isShowing())
        {
            clickListener.outGate.progressDialog.dismiss();
        }

        // Container fields are read only after an HTTP success with a body.
        if (response.isSuccessful() && response.body() != null)
        {
            if (((GateAPI.ResponseContainer) response.body()).success && ((GateAPI.ResponseContainer) response.body()).data != null)
            {
                Log.d("TAG","There was a successful submit");
                // With no default printer the positive button reads OK, and
                // PrintDialogClickListener then just sets result 855 and finishes.
                clickListener.outGate.showMessageDialog("Out Gate Successful", ((GateAPI.ResponseContainer) response.body()).text,
                        new PrintDialogClickListener(this,response),
                        AppUtils.hasDefaultPrinter(clickListener.outGate.database) ? "Print" : "OK",
                        new CloseDialogClickListener(this), "Close");
            }
            else
            {
                Log.d("TAG","Submit was not successful");
                String bodyMessage = "No Message received.";
                if (response.body() != null)
                {
                    // The server text may itself be null, in which case the dialog shows no
                    // message.
                    bodyMessage = ((GateAPI.ResponseContainer) response.body()).text;

                }
                clickListener.outGate.showMessageDialog("Out Gate Failed", bodyMessage,
                        null, "OK",null,"");
            }
        }
        else
        {
            // A non-2xx status or empty body reports the code, for example "Received code 500
            // attempting to Out Gate."
            clickListener.outGate.showMessageDialog("Out Gate Failed", String.format(Locale.US,"Received code %d attempting to Out Gate.", response.code()),
                    null, "OK",null,"");
        }
    }
}
