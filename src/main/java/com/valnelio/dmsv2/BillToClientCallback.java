package com.valnelio.dmsv2;

import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import app.data.ItemAdapter;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.ArrayList;
import java.util.List;

import v1.b_2;
import v1.d_2;
import v1.r_2;

/**
 * Fills the customer spinner with the bill-to list and, when the launching intent has a
 * BookingNumber, prefills it and selects that booking's customer.
 */
class BillToClientCallback implements d_2<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> {
    final OutGateAPITest activity;
    final Spinner spinner;

    BillToClientCallback(OutGateAPITest activity, Spinner spinner){
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void b(b_2<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call, r_2<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> response) {
        if(response.e() && response.a() != null){
            if(response.a().data != null){
                // The list is copied into an ArrayList for the adapter; a null data list leaves
                // the spinner as it was.
                ArrayList<GateAPI.BillToClient> billToList = new ArrayList<GateAPI.BillToClient>(response.a().data);
                ItemAdapter adapter = new ItemAdapter(activity, R.layout.dropdown_item, billToList);
                spinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                View v = (View) spinner.getParent();
                v.invalidate();
                // The listener is attached only after the adapter exists, because it reads items
                // back from the spinner's adapter.
                spinner.setOnItemSelectedListener(new BillToClientSelectionListener(this));
                // This call is made only here because selectBillToClient casts the spinner adapter
                // to the ItemAdapter just installed.
                if(activity.intent.getExtras() != null && activity.intent.getExtras().getString("BookingNumber") != null){
                    activity.bookingInput.setText(activity.intent.getExtras().getString("BookingNumber"));
                    activity.selectBillToClient(AppUtils.getClientID(activity),  AppUtils.getFacilityID(activity) + "", activity.intent.getExtras().getString("BookingNumber"));
                }
            }

        }

    }

    @Override
    public void a(b_2<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call, Throwable t) {
        Log.d("TAG", "Call to populate BillToClient Dropdown failed");
    }
}
