package com.valnelio.dmsv2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import app.data.ItemAdapter;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import common.BaseActivity;

import v1.b_2;
import v1.d_2;
import v1.r_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The callbacks below fill the type, size, status, damage and location pickers. A failed request
 * offers Retry, which reloads with the same arguments, or Exit, which finishes the activity.
 */
class GateAPIInGate extends BaseActivity {

    /**
     * Holds the target spinner and the type code to preselect, so that a retry can repeat the same
     * request.
     */
    private class TypeListCallback implements d_2 {

        private final GateAPIInGate activity;
        private final Spinner spinner;
        private final short typeCode;

        private TypeListCallback(GateAPIInGate activity, Spinner spin, short typeCode){
            this.activity = activity;
            this.spinner = spin;
            this.typeCode = typeCode;
        }

        @Override
        public void a(b_2 call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Types Dropdown failed");
            String sigStrength = call.a().c("SigStrength");
            // On failure the spinner is left as it is. The user can repeat the same request or
            // leave the screen.
            activity.showAlert("Type List", "Unable to retrieve the type list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new TypeRetryListener(this), "Retry",
                    new TypeExitListener(this), "Exit");
        }

        @Override
        public void b(b_2 call, r_2 response) {
            //request successful
            if (response.e() && response.a() != null && ((GateAPI.ResponseContainer)response.a()).data != null) {
                // The response data must be a Collection. It is copied into a new list that backs
                // the adapter and the indexOf lookup below.
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.a())
                        .data);
                BaseAdapter aaEtns = new ItemAdapter(activity,
                        R.layout.spinner_display_1, list);

                spinner.setAdapter(aaEtns);

                // The preselection finds the saved type only if EquipmentType equality ignores the
                // two empty strings passed here. When no entry matches, indexOf yields -1.
                spinner.setSelection(list.indexOf(new GateAPI().new EquipmentType(typeCode,
                        "", "")));
                // The adapter is refreshed and the parent redrawn so the new entries show without
                // waiting for another layout pass.
                aaEtns.notifyDataSetChanged();
                ((View) spinner.getParent()).invalidate();
                // The listener is attached only after the new adapter and preselection are in
                // place, so every pick reads from the new list.
                spinner.setOnItemSelectedListener(new TypeSelectedListener(this));
            }
        }

        private class TypeRetryListener implements DialogInterface.OnClickListener {

            private final TypeListCallback callback;
            private TypeRetryListener(TypeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reissues the load with the spinner and type code this callback was built
                // with.
                activity.loadUnitTypes(callback.spinner, callback.typeCode);
            }
        }

        private class TypeExitListener implements DialogInterface.OnClickListener {

            private final TypeListCallback callback;
            private TypeExitListener(TypeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit closes the whole activity, not only the dialog.
                activity.finish();
            }
        }

        /**
         * Writes the chosen etnCode into the gateEntry part that matches the spinner's card.
         */
        private class TypeSelectedListener implements AdapterView.OnItemSelectedListener{
            private final TypeListCallback callback;
            private TypeSelectedListener(TypeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One listener class serves the unit, companion and related cards, so the id of
                // the spinner's grandparent CardView decides which part of gateEntry is written.
                // The cast fails if the spinner is moved to another depth in the layout.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_unit){

                    callback.activity.gateEntry.equipment.type = ((GateAPI.EquipmentType)callback.spinner
                            .getAdapter().getItem(position)).etnCode;

                    // Type 1 is the only type that shows the checkbox and its label.
                    callback.activity.unitCheckBox.setVisibility(callback.activity.gateEntry.equipment.type == 1 ?
                            View.VISIBLE : View.GONE);
                    callback.activity.unitCheckLabel.setVisibility(callback.activity.gateEntry.equipment.type == 1 ?
                            View.VISIBLE : View.GONE);
                    // The unit input stays editable only when three things hold: the checkbox is
                    // not both shown and ticked, the toggle is off, and this device's client id is
                    // not in clientIds.
                    callback.activity.unitInput.setEnabled(!(callback.activity.unitCheckBox
                            .getVisibility() == View.VISIBLE && callback.activity.unitCheckBox.isChecked()) &&
                            !callback.activity.unitToggle.isChecked() &&
                            !Arrays.asList(callback.activity.clientIds).contains(
                                    AppUtils.getClientID(callback.activity)));
                    // A hidden checkbox is unticked so that it cannot disable the input after a
                    // later switch back to type 1.
                    if (callback.activity.unitCheckBox.getVisibility() == View.GONE)
                        callback.activity.unitCheckBox.setChecked(false);
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_companion){
                    callback.activity.gateEntry.companion.type = ((GateAPI.EquipmentType)callback.spinner
                            .getAdapter().getItem(position)).etnCode;
                    callback.activity.companionCheckBox.setVisibility(callback.activity.gateEntry.equipment
                            .type == 1 ? View.VISIBLE : View.GONE);
                    callback.activity.companionCheckLabel.setVisibility(callback.activity.gateEntry.equipment
                            .type == 1 ? View.VISIBLE : View.GONE);
                    callback.activity.companionInput.setEnabled(!(callback.activity.companionCheckBox.getVisibility() == View.VISIBLE
                            && callback.activity.companionCheckBox.isChecked()) &&
                            !callback.activity.companionToggle.isChecked() &&
                            !Arrays.asList(callback.activity.clientIds)
                                    .contains(AppUtils.getClientID(callback.activity)));
                    if (callback.activity.companionCheckBox.getVisibility() == View.GONE)
                        callback.activity.companionCheckBox.setChecked(false);
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_related){
                    // Related entries record only the type. They have no checkbox or input to
                    // update.
                    callback.activity.gateEntry.related.type = ((GateAPI.EquipmentType)callback.spinner
                            .getAdapter().getItem(position)).etnCode; }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }
    }

    /**
     * Holds the target spinner, the size code to preselect, and the type code needed to reload the
     * size list.
     */
    private class SizeListCallback implements d_2 {

        private final GateAPIInGate activity;
        private final Spinner spinner;
        private final String sizeCode;
        private final short typeCode;

        private SizeListCallback(GateAPIInGate activity, Spinner spin, String sizeCode, short typeCode){
            this.activity = activity;
            this.spinner = spin;
            this.sizeCode = sizeCode;
            this.typeCode = typeCode;
        }

        @Override
        public void a(b_2 call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Sizes Dropdown failed");
            String sigStrength = call.a().c("SigStrength");
            activity.showAlert("Size List", "Unable to retrieve the size list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new SizeRetryListener(this), "Retry",
                    new SizeExitListener(this), "Exit");
        }

        @Override
        public void b(b_2 call, r_2 response) {
            //request successful
            if (response.e() && response.a() != null &&
                    ((GateAPI.ResponseContainer)response.a()).data != null) {

                // Same Collection requirement as the type list: the data is copied into the list
                // that backs the adapter.
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.a()).data);
                BaseAdapter aaCts = new ItemAdapter(activity,
                        R.layout.spinner_display_1, list);
                spinner.setAdapter(aaCts);

                // Size codes are Strings, unlike the short type and status codes. The preselection
                // matches only if EquipmentSize equality ignores the empty second argument.
                spinner.setSelection(list.indexOf(new GateAPI().new EquipmentSize(sizeCode, "")));
                aaCts.notifyDataSetChanged();
                ((View) spinner.getParent()).invalidate();
                spinner.setOnItemSelectedListener(new SizeSelectedListener(this));
            }
        }

        private class SizeRetryListener implements DialogInterface.OnClickListener {

            private final SizeListCallback callback;
            private SizeRetryListener(SizeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // loadSizes takes the type code before the size code, the reverse of this
                // callback's constructor.
                activity.loadSizes(callback.spinner, callback.typeCode, callback.sizeCode);
            }
        }

        private class SizeExitListener implements DialogInterface.OnClickListener {

            private final SizeListCallback callback;
            private SizeExitListener(SizeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }

        /**
         * Writes the chosen nsiSize into the unit, companion or related entry, chosen by the
         * spinner's card id.
         */
        private class SizeSelectedListener implements AdapterView.OnItemSelectedListener{
            private final SizeListCallback callback;
            private SizeSelectedListener(SizeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_unit){

                    callback.activity.gateEntry.equipment.size = ((GateAPI.EquipmentSize)callback.spinner
                            .getAdapter().getItem(position)).nsiSize;
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_companion){
                    callback.activity.gateEntry.companion.size = ((GateAPI.EquipmentSize)callback.spinner
                            .getAdapter().getItem(position)).nsiSize;
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_related){
                    callback.activity.gateEntry.related.size = ((GateAPI.EquipmentSize)callback.spinner
                            .getAdapter().getItem(position)).nsiSize;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }
    }

    /**
     * Holds the status code to preselect. The type and size codes are kept only to pass back when
     * retrying.
     */
    private class StatusListCallback implements d_2 {

        private final GateAPIInGate activity;
        private final Spinner spinner;
        private final short statusCode;
        private final short typeCode;
        private final short sizeCode;

        private StatusListCallback(GateAPIInGate activity, Spinner spin, short statusCode,
                                   short typeCode, short sizeCode){
            this.activity = activity;
            this.spinner = spin;
            this.statusCode = statusCode;
            this.typeCode = typeCode;
            this.sizeCode = sizeCode;
        }

        @Override
        public void a(b_2 call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Statuses Dropdown failed");
            String sigStrength = call.a().c("SigStrength");
            activity.showAlert("Status List", "Unable to retrieve the status list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new StatusRetryListener(this), "Retry",
                    new StatusExitListener(this), "Exit");
        }

        @Override
        public void b(b_2 call, r_2 response) {
            //request successful
            if (response.e() && response.a() != null &&
                    ((GateAPI.ResponseContainer)response.a()).data != null) {
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.a())
                        .data);
                BaseAdapter aaSts = new ItemAdapter(activity,
                        R.layout.spinner_display_1, list);
                spinner.setAdapter(aaSts);

                // The preselection matches only if EquipmentStatus equality ignores the empty
                // description. A missing status yields -1 from indexOf.
                spinner.setSelection(list.indexOf(new GateAPI().new EquipmentStatus(
                        statusCode, "")));
                aaSts.notifyDataSetChanged();
                ((View) spinner.getParent()).invalidate();
                spinner.setOnItemSelectedListener(new StatusSelectedListener(this));
            }
        }

        private class StatusRetryListener implements DialogInterface.OnClickListener {

            private final StatusListCallback callback;
            private StatusRetryListener(StatusListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // loadStatuses takes type and size before status, which is not the order of this
                // callback's constructor.
                activity.loadStatuses(callback.spinner, callback.typeCode, callback.sizeCode,
                        callback.statusCode);
            }
        }

        private class StatusExitListener implements DialogInterface.OnClickListener {

            private final StatusListCallback callback;
            private StatusExitListener(StatusListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }

        /**
         * Writes the chosen eqsCode into the entry chosen by the spinner's card id. Before that,
         * the previous status may be set aside, depending on that entry's changed flag.
         */
        private class StatusSelectedListener implements AdapterView.OnItemSelectedListener{

            private final StatusListCallback callback;
            private StatusSelectedListener(StatusListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first status pick after equipmentChanged is set saves the prior status
                // aside. Once the flag is cleared, later picks overwrite the status without saving
                // it again.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_unit){
                    //set aside current status value
                    if (callback.activity.equipmentChanged)
                        callback.activity.equipmentStatusValue = callback.activity.gateEntry.equipment.status;
                    //reset equipmentChanged once changed
                    callback.activity.gateEntry.equipment.status = ((GateAPI.EquipmentStatus)callback
                            .spinner.getAdapter().getItem(position)).eqsCode;
                    callback.activity.equipmentChanged = false;
                }

                // The same set-aside-then-clear rule applies to the companion, using its own flag
                // and saved value.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_companion){
                    if (callback.activity.companionChanged)
                        callback.activity.companionStatusValue = callback.activity.gateEntry.companion.status;
                    callback.activity.gateEntry.companion.status = ((GateAPI.EquipmentStatus)callback.spinner
                            .getAdapter().getItem(position)).eqsCode;
                    callback.activity.companionChanged = false;
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_related){
                    if (callback.activity.relatedChanged)
                        callback.activity.relatedStatusValue = callback.activity.gateEntry.related.status;
                    callback.activity.gateEntry.related.status = ((GateAPI.EquipmentStatus)callback.spinner.getAdapter()
                            .getItem(position)).eqsCode;
                    callback.activity.relatedChanged = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }
    }

    /**
     * Fills an AutoCompleteTextView rather than a spinner. The codes are stored only for the
     * retry.
     */
    private class DamageListCallback implements d_2 {

        private final GateAPIInGate activity;
        private final AutoCompleteTextView input;
        private final short typeCode;
        private final short sizeCode;

        private DamageListCallback(GateAPIInGate activity, AutoCompleteTextView input, short typeCode,
                                   short sizeCode){
            this.activity = activity;
            this.input = input;
            this.typeCode = typeCode;
            this.sizeCode = sizeCode;
        }

        @Override
        public void a(b_2 call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Damages Dropdown failed");
            String sigStrength = call.a().c("SigStrength");
            activity.showAlert("Damages List", "Unable to retrieve the damages list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new DamageRetryListener(this), "Retry",
                    new DamageExitListener(this), "Exit");
        }

        @Override
        public void b(b_2 call, r_2 response) {
            //request successful
            if (response.e() && response.a() != null &&
                    ((GateAPI.ResponseContainer)response.a()).data != null) {
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.a())
                        .data);
                // Damage codes feed text suggestions, so there is no preselection or selection
                // listener. typeCode and sizeCode are kept only for the retry.
                DamageCodeAdapter dAdapter = activity.new DamageCodeAdapter(activity,
                        R.layout.spinner_display_1, list);
                input.setAdapter(dAdapter);
            }
        }

        private class DamageRetryListener implements DialogInterface.OnClickListener {

            private final DamageListCallback callback;
            private DamageRetryListener(DamageListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.loadDamageCodes(callback.input, callback.typeCode, callback.sizeCode);
            }
        }

        private class DamageExitListener implements DialogInterface.OnClickListener {

            private final DamageListCallback callback;
            private DamageExitListener(DamageListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }
    }

    /**
     * Fills an AutoCompleteTextView with location codes. The codes are stored only for the retry.
     */
    private class LocationListCallback implements d_2 {

        private final GateAPIInGate activity;
        private final AutoCompleteTextView input;
        private final short typeCode;
        private final short sizeCode;

        private LocationListCallback(GateAPIInGate activity, AutoCompleteTextView input, short typeCode,
                                     short sizeCode){
            this.activity = activity;
            this.input = input;
            this.typeCode = typeCode;
            this.sizeCode = sizeCode;
        }

        @Override
        public void a(b_2 call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Location Dropdown failed");
            String sigStrength = call.a().c("SigStrength");
            activity.showAlert("Location List", "Unable to retrieve the location list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new LocationRetryListener(this), "Retry",
                    new LocationExitListener(this), "Exit");
        }

        @Override
        public void b(b_2 call, r_2 response) {
            //request successful
            if (response.e() && response.a() != null &&
                    ((GateAPI.ResponseContainer)response.a()).data != null) {
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.a())
                        .data);
                // As with damage codes, location codes only feed suggestions. typeCode and
                // sizeCode are kept only for the retry.
                LocationCodeAdapter lAdapter = activity.new LocationCodeAdapter(activity,
                        R.layout.spinner_display_1, list);
                input.setAdapter(lAdapter);
            }
        }

        private class LocationRetryListener implements DialogInterface.OnClickListener {

            private final LocationListCallback callback;
            private LocationRetryListener(LocationListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.loadLocationCodes(callback.input, callback.typeCode, callback.sizeCode);
            }
        }

        private class LocationExitListener implements DialogInterface.OnClickListener {

            private final LocationListCallback callback;
            private LocationExitListener(LocationListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }
    }
}
