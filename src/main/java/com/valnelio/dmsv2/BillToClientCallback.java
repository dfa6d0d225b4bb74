/*
 * Fills a customer spinner from a bill-to client list response and connects its selection back to
 * the activity. On a usable response the list goes into an ItemAdapter on the spinner and a
 * BillToClientSelectionListener is attached. When the launching intent carries a BookingNumber
 * extra, the booking field is filled and selectBillToClient is asked to preselect the matching
 * customer. On a transport failure the user can retry the same request, which reuses this callback
 * so a retry ends on the same path.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import app.data.ItemAdapter;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.ArrayList;
import java.util.List;


class BillToClientCallback implements Callback<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> {
    final OutGateAPITest activity;
    final Spinner spinner;

    BillToClientCallback(OutGateAPITest activity, Spinner spinner){
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onResponse(Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call, Response<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> response) {
        if(response.isSuccessful() && response.body() != null){
            // A successful response whose data is null leaves the spinner without an adapter and
            // shows nothing to the user.
            if(response.body().data != null){
                ArrayList<GateAPI.BillToClient> billToList = new ArrayList<GateAPI.BillToClient>(response.body().data);
                ItemAdapter adapter = new ItemAdapter(activity, R.layout.dropdown_item, billToList);
                spinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                View v = (View) spinner.getParent();
                v.invalidate();
                spinner.setOnItemSelectedListener(new BillToClientSelectionListener(this));
                // This must run after the adapter is set, because selectBillToClient casts the
                // spinner's adapter to ItemAdapter to find the matching position.
                if(activity.intent.getExtras() != null && activity.intent.getExtras().getString("BookingNumber") != null){
                    activity.bookingInput.setText(activity.intent.getExtras().getString("BookingNumber"));
                    activity.selectBillToClient(AppUtils.getClientID(activity),  AppUtils.getFacilityID(activity) + "", activity.intent.getExtras().getString("BookingNumber"));
                }
            }

        }

    }

    @Override
    public void onFailure(Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call, Throwable t) {
        Log.d("TAG", "Call to populate BillToClient Dropdown failed");
        if (activity.isFinishing()) {
            return;
        }
        // A Retrofit Call can be executed only once, so the retry enqueues a clone; the
        // isFinishing check above keeps the dialog off an activity that is closing.
        final Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> retryCall = call.clone();
        new AlertDialog.Builder(activity)
                .setMessage("Could not load the customer list.")
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryCall.enqueue(BillToClientCallback.this);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
