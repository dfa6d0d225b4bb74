/*
 * A small filter activity that lets the user pick an estimate status and a mine-only checkbox,
 * then returns both to its caller. onCreate fills the spinner from buildStatusOptions,
 * onItemSelected tracks the chosen index, and Apply returns it with result code 900 while Cancel
 * finishes without setting a result. Touches outside the window arrive as ACTION_OUTSIDE and are
 * consumed by onTouchEvent.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstimateStatus extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * A position in this array is the index returned as EstimateStatus; it lines up with the
     * indexes EstimateListV2.statusFilterToCode maps, e.g. 3 is Open and 1 is Hold.
     */
    private static final String[] statusOptions = {"All", "On Hold", "Approved", "Open", "Declined"};

    /**
     * Build a list of status options that will be displayed on the spinner. For
     * most estimates this will be all options, but for some clients, some options are
     * removed.
     * Current rules:
     *  For client 087, depot 100, facilities 300, 305 and 310 - Declined is not offered.
     * @return A list of Strings to be displayed on the spinner
     */
    private List<String> buildStatusOptions() {
        // Declined is last, so removing it leaves every other position unchanged and the returned
        // indexes keep their meaning.
        List<String> options = new ArrayList<>();
        Collections.addAll(options, statusOptions);
        if (AppUtils.getClientID(this).equals("087") &&
                AppUtils.getDepotID(this) == 100 &&
                (AppUtils.getFacilityID(this) == 300 ||
                 AppUtils.getFacilityID(this) == 305 ||
                AppUtils.getFacilityID(this) == 310)) {
            options.remove("Declined");
        }
        return options;
    }

    /**
     * Starts at 0 (All), so pressing Apply without touching the spinner returns All.
     */
    private int selectedPosition = 0;
    private Spinner statusSpinner;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.estimate_status_filter_cancel:
                finish(); // return RESULT_CANCELED
                break;
            case R.id.estimate_status_filter_apply:
                Intent result = new Intent();
                // Returns the spinner position, not a status code.
                result.putExtra("EstimateStatus", selectedPosition);
                CheckBox checkBox = findViewById(R.id.estimate_status_filter_mine_only);
                result.putExtra("MyEstimatesOnly", checkBox.isChecked());
                // 900 is a custom result code, not RESULT_OK.
                setResult(900, result);
                finish();
                break;
        }

    }

    public void onCreate(Bundle onSave){
        super.onCreate(onSave);
        // Together these flags let the window get touches outside its bounds as ACTION_OUTSIDE
        // events, which onTouchEvent handles.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.estimate_status_filter_screen);
        Button cancel = findViewById(R.id.estimate_status_filter_cancel);
        cancel.setOnClickListener(this);
        Button apply = findViewById(R.id.estimate_status_filter_apply);
        apply.setOnClickListener(this);
        List<String> options = buildStatusOptions();
        statusSpinner = findViewById(R.id.estimate_status_filter_spinner);
        statusSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                R.layout.sp_item_dropdown, options);
        spinnerAdapter.setDropDownViewResource(R.layout.sp_item_dropdown);
        statusSpinner.setAdapter(spinnerAdapter);
    }

    @Override
    public void onItemSelected( AdapterView parentView, View selectedItemView, int position, long id) {
        switch (parentView.getId()){
            case R.id.estimate_status_filter_spinner:
                // Reads the position from the spinner rather than the position argument; both
                // refer to the same spinner here.
                selectedPosition = statusSpinner.getSelectedItemPosition();
                break;
        }
    }

    @Override
    public void onNothingSelected( AdapterView parentView ){ return; }

    @Override
    public boolean onTouchEvent( MotionEvent event ){
        // Consuming ACTION_OUTSIDE keeps Activity's default touch handling from finishing the
        // activity when close-on-outside-touch is enabled.
        if( MotionEvent.ACTION_OUTSIDE == event.getAction() ) {
            return true;
        }

        return super.onTouchEvent( event );
    }
}
