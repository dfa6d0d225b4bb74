/*
 * Lists, in a spinner, the units of the active EIR that match a client-specific query, and returns
 * the chosen one to the calling screen. For client "027" it reads ingate rows with condition DM
 * and igRepairEstimateCreated '0'; for other clients it reads ingatev2 rows whose equipment status
 * is 3, 83 or 84. OK returns result 1500 with the selected unit in the UnitID extra, and Cancel
 * finishes without setting a result.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.dms.DmsDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class InGateStartEstimateUnit extends Activity implements AdapterView.OnItemSelectedListener,View.OnClickListener
{
	private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
	private Spinner unitSpinner;
	
	/**
	 * The active EIR is passed as a bound query argument; if no rows match, the spinner is empty.
	 */
	private List loadUnitIds() {
        String sQuery;

        if ( AppUtils.getClientID(this).equals("027")){
            sQuery = "SELECT igUnitID "+
                     "FROM ingate "+
                     "WHERE igEIR = ? "+
                     "AND igCondition = 'DM' AND igRepairEstimateCreated = '0'";
        } else {
            sQuery = "SELECT igUnitID "+
            		 "FROM ingatev2 "+
            		 "WHERE igEIR = ? " +
            		 "AND (igEquipmentStatus = '3' OR igEquipmentStatus = '83' OR igEquipmentStatus = '84')";

        }

		Cursor c= database.rawQuery(sQuery, new String[] { String.valueOf(AppUtils.getActiveEIR(this)) });
	
		
		List list = new ArrayList();
		
		if (c.moveToFirst()) 
		{
			do 
			{
				list.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	
    @Override
	public void onClick(View view) {
		switch( view.getId()){
		case R.id.btn_cancel:
			// Clears the stored active EIR; since no result is set, the caller receives
			// RESULT_CANCELED.
			AppUtils.setActiveEIR(this, "");
			finish();
			break;
		case R.id.btn_ok:
			// getSelectedItem returns null when the spinner is empty, so UnitID can be null.
			String selectedUnit = (String) unitSpinner.getSelectedItem();
			Intent intent = new Intent();
			intent.putExtra("UnitID", selectedUnit);
			setResult(1500, intent);
			finish();
			break;
		}
		
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);	
		 
		 getWindow().setFlags(0x00000020, 0x00000020);
		 getWindow().setFlags(0x00040000, 0x00040000);
			
		 setContentView(R.layout.layout_in_gate_start_estimate_unit);
		 dbHelper = new DmsDatabaseHelper(this);
		 database = dbHelper.getWritableDatabase();
			
		 List unitIds = loadUnitIds();
		
		 unitSpinner = (Spinner)findViewById(R.id.spn_estimate_unit_list);
		 unitSpinner.setOnItemSelectedListener(this);
		 ArrayAdapter dataAdapter;
			
		 dataAdapter = new ArrayAdapter(this, R.layout.dropdown_item, unitIds);
		 dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		 unitSpinner.setAdapter(dataAdapter);
			
		 Button btn = (Button)findViewById(R.id.btn_cancel);
		 btn.setOnClickListener(this);
			
		 btn = (Button)findViewById(R.id.btn_ok);
		 btn.setOnClickListener(this);
	     }

	 @Override
     public void onDestroy()
	 {
         super.onDestroy();
         // Closes the database opened in onCreate, which loadUnitIds uses.
         if (dbHelper != null)dbHelper.close();
         if (database != null) database.close();
     }
	 
	 @Override
	 public void onNothingSelected(AdapterView<?> parent)
	 {
		 // method stub - this method must be defined for the spinner object, but does not return anything in 'this' instance
	 }

	 @Override
	 public boolean onTouchEvent(MotionEvent event)
	 {
		 // Touches outside the window are consumed here rather than passed to the default
		 // handling.
		 if (MotionEvent.ACTION_OUTSIDE == event.getAction()) return true;
		 return super.onTouchEvent(event);
	 }

	/**
	 * Selection changes are not acted on; the OK handler reads the spinner's current item instead.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id)
	{
		switch (parent.getId()){
		case R.id.unit_list:
			break;
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
