/*
 * Collects search criteria for a monitor ticket and hands them back as an activity result.
 * onCreate opens the database for unit-ID suggestions and fills the shift spinner. onClick makes
 * the three search-mode radio buttons mutually exclusive by hand, each mode clearing the others'
 * text. Find validates the input, packs yard spot, unit ID, an export-pickup flag and the shift
 * position into extras under result code 1100, and finishes. Touches outside the window are
 * consumed rather than handled by the base activity.
 */
package com.valnelio.dmsv2;

import app.dms.DmsDatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("rawtypes")
public class MonitorTicketFind extends Activity implements AdapterView.OnItemSelectedListener, android.view.View.OnClickListener 
{
	private Spinner shiftSpinner;
	private List shiftOptions = null;
	
	/**
	 * Opened from dbHelper and used only to load suggestions. onDestroy closes it through the
	 * helper.
	 */
	private SQLiteDatabase database;
    private DmsDatabaseHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Let touches outside the window pass through and be reported to it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
        setContentView(R.layout.dms_main_ticket_find);
        
        dbHelper = new DmsDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        
        List unitIDValues;
		AutoCompleteTextView unitIDAutoCompleteTextView;

        unitIDValues = loadEquipmentPrefixes(3);
        unitIDAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.dms_main_ticketfind_unitid_edittext);
        ArrayAdapter<String> unitIDAutoCompleteTextViewadapter = new ArrayAdapter<String>(this, R.layout.dms_scanner_spinner_layout, unitIDValues);
        unitIDAutoCompleteTextView.setAdapter(unitIDAutoCompleteTextViewadapter);
        
        this.shiftOptions = buildShiftOptions();
        this.shiftSpinner = (Spinner) findViewById(R.id.dms_main_ticketfind_shift_spinner);
        this.shiftSpinner.setOnItemSelectedListener(this);
        ArrayAdapter shiftAdapter = new ArrayAdapter(this, R.layout.dms_scanner_spinner_layout, this.shiftOptions);
        shiftAdapter.setDropDownViewResource(R.layout.dms_scanner_spinner_layout);
        this.shiftSpinner.setAdapter(shiftAdapter);
        
        RadioButton yardSpotRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_yardspot_radio);
        yardSpotRadioButton.setOnClickListener(this);
        
        RadioButton unitIDRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_unitid_radio);
        unitIDRadioButton.setOnClickListener(this);
        
        RadioButton exportPickupRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_exportpickup_radio);
        exportPickupRadioButton.setOnClickListener(this);
        
        Button findButton = (Button) findViewById(R.id.dms_main_ticketfind_find_button);
        findButton.setOnClickListener(this);
        
        Button cancelButton = (Button) findViewById(R.id.dms_main_ticketfind_cancel_button);
		cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * The radio buttons act as one group: picking a mode unchecks the other two and clears their
     * text. Yard spot or unit ID then takes focus for typing.
     */
    @Override
    public void onClick(View v) 
    {
    	RadioButton yardSpotRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_yardspot_radio);
    	EditText yardSpotEditText = (EditText) findViewById(R.id.dms_main_monitor_yardspot_edittext);
    	
    	RadioButton unitIDRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_unitid_radio);
    	AutoCompleteTextView unitIDEditText = (AutoCompleteTextView) findViewById(R.id.dms_main_ticketfind_unitid_edittext);
    	
    	RadioButton exportPickUpRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_exportpickup_radio);
    	
		Intent intent;
		
    	switch (v.getId()) 
        {
	    	case R.id.dms_main_ticketfind_yardspot_radio:
			{
		        unitIDRadioButton.setChecked(false);
		        exportPickUpRadioButton.setChecked(false);
		        
		        unitIDEditText.setText("");
		        
		        yardSpotEditText.requestFocus();
		        
		        break;
			}
	    	case R.id.dms_main_ticketfind_unitid_radio:
			{
		        yardSpotRadioButton.setChecked(false);
		        exportPickUpRadioButton.setChecked(false);
		        
		        yardSpotEditText.setText("");
		        
		        unitIDEditText.requestFocus();
		        
		        break;
			}
	    	case R.id.dms_main_ticketfind_exportpickup_radio:
			{
		        yardSpotRadioButton.setChecked(false);
		        unitIDRadioButton.setChecked(false);
		        
		        yardSpotEditText.setText("");
		        unitIDEditText.setText("");
		        
		        break;
			}
	    	case R.id.dms_main_ticketfind_find_button:
			{
				if(validateInput() == true)
				{
					intent = new Intent();
			    	
					// Both texts are sent whatever the mode, and clearing on mode change leaves
					// the unused one empty.
					intent.putExtra("YardSpot", yardSpotEditText.getText().toString());
					intent.putExtra("UnitID", unitIDEditText.getText().toString());
					
					if(exportPickUpRadioButton.isChecked() == true)
					{
						intent.putExtra("ImportPickUpID", "1");
					}
					
					else
					{
						intent.putExtra("ImportPickUpID", "0");
					}
					
					// Shift is the spinner position as text: "0" for all shifts, "1" for AM, "2"
					// for PM.
					intent.putExtra("Shift", Integer.toString(this.shiftSpinner.getSelectedItemPosition()));
					
					setResult(1100, intent);
					
					finish();
				}
				
				break;
			}
	    	case R.id.dms_main_ticketfind_cancel_button:
			{
		        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
		        // no extras.
		        finish();
		        
		        break;
			}
        }		
    }

    @Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) 
    {
		int spinnerId = parent.getId();
		
	}
	
	public void onNothingSelected(AdapterView parent) 
	{
	}
	
    /**
     * ACTION_OUTSIDE arrives because of FLAG_WATCH_OUTSIDE_TOUCH. Returning true before the base
     * call keeps Activity.onTouchEvent from finishing the activity when it is set to close on
     * outside touches.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) 
        {
            return true;
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * Only the unit-ID mode has a rule: with the unit-ID radio checked, the unit ID must not be
     * empty. Every other mode passes.
     */
    private boolean validateInput()
    {
    	RadioButton yardSpotRadioButton = (RadioButton) findViewById(R.id.dms_main_ticketfind_unitid_radio);
    	AutoCompleteTextView unitIDEditText = (AutoCompleteTextView) findViewById(R.id.dms_main_ticketfind_unitid_edittext);
    	
    	if(yardSpotRadioButton.isChecked() == true)
    	{
    		if(unitIDEditText.getText().toString().isEmpty() == true)
    		{
    			AppUtils.showMessageDialog(this, "Find Monitor Ticket", "Please enter a Unit ID");
    			return false;
    		}
    	}
    	
    	return true;
    }
	
	/**
	 * Returns each distinct description for the given application ID. With no matching rows the
	 * list is empty and the field offers no suggestions. The cursor is closed before returning.
	 */
	private List loadEquipmentPrefixes(int applicationID)
	{
		List equipmentPrefixes = new ArrayList();
		
		String sql = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " +  applicationID + ";";
		Cursor cursor = database.rawQuery(sql, null);
		
		if(cursor.moveToFirst())
	    {
	        do
	        {
	        	equipmentPrefixes.add(cursor.getString(0));
	        }
	        while (cursor.moveToNext());
	    }
		
	    cursor.close();
	    
	    return equipmentPrefixes;
	}
	
	/**
	 * The position in this list is what Find returns as Shift, so the order "<all shifts>", AM, PM
	 * fixes the codes 0, 1 and 2.
	 */
	private List buildShiftOptions()
	{
		List activityList = null;

		String[] intervals = new String[] { "<all shifts>", "AM", "PM"};
		activityList = new ArrayList (Arrays.asList(intervals));
		
		return activityList;
	}
}
