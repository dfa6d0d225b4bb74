/*
 * A small dialog-style screen for choosing a start and end date for production hours. The Start
 * and End buttons open a DatePickerDialog that shares a single listener; isPickingStart tells that
 * listener which calendar to update and which label to refresh. Submit checks that start is not
 * after end and that the range is at most 14 whole days. It then returns both dates as epoch
 * milliseconds with result code 1300. Touches outside the window are consumed rather than passed
 * on.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProductionHours extends Activity implements View.OnClickListener 
{
   	private final DateFormat dateFormat = DateFormat.getDateInstance();
   	private Calendar startCalendar;
   	private Calendar endCalendar;
   	/**
   	 * Set by the Start or End button just before its picker opens, and read by the shared date
   	 * listener to choose which calendar to change.
   	 */
   	private boolean isPickingStart;
   	
   	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
   	{

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			if (isPickingStart) 
			{
				startCalendar.set(Calendar.YEAR, year);
				startCalendar.set(Calendar.MONTH, month);
				startCalendar.set(Calendar.DAY_OF_MONTH, day);
				updateStartDateLabel();
			}
			else
			{
				endCalendar.set(Calendar.YEAR, year);
				endCalendar.set(Calendar.MONTH, month);
				endCalendar.set(Calendar.DAY_OF_MONTH, day);
				updateEndDateLabel();
			}
			
		}
   	};
   	
   	/**
   	 * Start must not be after end; equal dates pass. The millisecond gap is divided by 86,400,000,
   	 * which truncates. For example, 14 days 23 hours gives 14 and passes, while 15 days gives 15
   	 * and fails. Each failure shows a message dialog and returns false.
   	 */
   	private boolean isDateRangeValid()
	{
		Date startDate = startCalendar.getTime();
		Date endDate = endCalendar.getTime();
		if(startDate.after(endDate))
		{
			AppUtils.showMessageDialog(this, "Production Hours", "Start date value cannot be greater than End date value");
			return false;
		}
		
		long diff = endDate.getTime() - startDate.getTime();

		long diffDays = diff / (24 * 60 * 60 * 1000);
		
		if (diffDays > 14)
		{
			AppUtils.showMessageDialog(this, "Production Hours", "Date Range cannot be greater than 14 days");
			return false;
		}
		
		return true;
	}
   	
    private void updateEndDateLabel()
    {
    	TextView txtEndDate = (TextView)findViewById(R.id.txt_end_date);
    	txtEndDate.setText(dateFormat.format(endCalendar.getTime()));
    }
    
    private void updateStartDateLabel()
    {
    	TextView txtStartDate = (TextView)findViewById(R.id.txt_start_date);
    	txtStartDate.setText(dateFormat.format(startCalendar.getTime()));
    }
    
    @Override
    public void onClick(View v) 
    {
    	DatePickerDialog datePickerDialog;
    	switch(v.getId())
    	{
	    	case R.id.btn_start_date:
	    		isPickingStart = true;
	    		datePickerDialog = new DatePickerDialog(this, dateSetListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
	    		datePickerDialog.show();
	    		break;
	    	case R.id.btn_end_date:
	    		isPickingStart = false;
	    		datePickerDialog = new DatePickerDialog(this, dateSetListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
	    		datePickerDialog.show();
	    		break;
	    	case R.id.btn_cancel:
	    		finish();
	    		break;
	    	// The extras are epoch milliseconds under "PHoursStartTime" and "PHoursEndTime". The
	    	// activity finishes only when the range is valid, and stays open otherwise.
	    	case R.id.btn_prod_hours:
	    			if(isDateRangeValid())
					{
						Intent returnIntent = new Intent();
						Date start = startCalendar.getTime();
						Date end = endCalendar.getTime();
						returnIntent.putExtra("PHoursStartTime",start.getTime());
						returnIntent.putExtra("PHoursEndTime",end.getTime());
						setResult(1300,returnIntent);
						finish();
					}
	    			break;
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // NOT_TOUCH_MODAL with WATCH_OUTSIDE_TOUCH makes touches outside the window arrive as
        // ACTION_OUTSIDE events, which onTouchEvent handles.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        int prodHoursLayout = R.layout.production_hours_dialog;
        setContentView(prodHoursLayout);
        // Both calendars start at the current moment, so the labels show today and an unchanged
        // range passes validation with a difference of 0 days.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        this.updateStartDateLabel();
        this.updateEndDateLabel();
        Button btnStartDate = (Button) findViewById(R.id.btn_start_date);
        btnStartDate.setOnClickListener(this);
        Button btnEndDate = (Button) findViewById(R.id.btn_end_date);
        btnEndDate.setOnClickListener(this);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        Button btnProdHours = (Button) findViewById(R.id.btn_prod_hours);
        btnProdHours.setOnClickListener(this);
    }
    
    @Override
 	public boolean onTouchEvent( MotionEvent event )
 	{
    	 // Outside touches are consumed by returning true, so they never reach the default
    	 // Activity handling; all other events go to super.
    	 if( MotionEvent.ACTION_OUTSIDE == event.getAction() ) 
    	 {
             return true;
        }

    	 return super.onTouchEvent( event );
 	}
    
    @Override
    public void onStart()
    {
     super.onStart();
    }
    
}
