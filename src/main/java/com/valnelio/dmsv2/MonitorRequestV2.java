/*
 * Collects one monitoring entry for the EquipmentRecord passed in the launching Intent and returns
 * it to the caller through setResult. onCreate reads MonitorRequest and RequestItem from the
 * extras, picks a layout by request type and by whether isUnit087 holds, then fills the header and
 * time labels through updateHeaderText and updateDateText. The OK button runs validateReading; on
 * success it packs the reading, alarm code, notes and time into result code 1200 and finishes. A
 * reading too far from the required value opens showVarianceDialog instead, whose Yes button
 * returns the same result with GetVarianceCode 1. Type 240 loads charge options from the local
 * database into a spinner and returns the chosen rate code.
 */
package com.valnelio.dmsv2;

import app.api.EquipmentRecord;

import app.dms.DmsDatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import android.view.ContextThemeWrapper;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonitorRequestV2 extends AppCompatActivity {

	/**
	 * Read from the MonitorRequest extra; the values 210, 220, 230, 240 and 250 each pick a layout
	 * in onCreate and decide which checks validateReading applies.
	 */
	private int requestType;
	private EquipmentRecord requestItem; 
	private Spinner chargeSpinner;
	/**
	 * Set to the current time in onCreate; only the time picker changes it afterwards, setting
	 * hour and minute while leaving the date as it was.
	 */
	private Calendar calendar;
	/**
	 * Default-locale date-time format used for the time label, whose text is also what the
	 * MONITOR_DATE extra carries.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance();
	/**
	 * Opened only for type 240 and closed as soon as loadChargeOptions returns, so for every other
	 * type it stays null.
	 */
	private SQLiteDatabase database;

    /**
     * Spinner entry for type 240; rateCode is what the OK button returns as MonitorRequest, and
     * the placeholder entry uses 0.
     */
    public class ChargeOption
    {
    	int rateCode;
    	String description;

    	ChargeOption(int rCode, String desc)
    	{
    		rateCode = rCode;
    		description = desc;
    	}
    }

	/**
	 * Asks whether to keep a reading that validateReading found 3 or more degrees from the
	 * required value. Yes returns the result at once with GetVarianceCode 1 instead of 0; No only
	 * closes the dialog and leaves the form open for editing.
	 */
	private void showVarianceDialog()
	{
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(MonitorRequestV2.this, android.R.style.Theme_Holo_Light_Dialog));
		dialogBuilder.setTitle("Entered Temperature");
		dialogBuilder.setMessage("The entered temperature is greater or less than 3 degrees than the required temperature.  Would you like to keep this temperature?  If you select Yes, you must enter a variance reason.");
		
		// Back and outside taps cannot dismiss it, so one of the two buttons must be chosen.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent data = new Intent();
				data.putExtra("MonitorRequest", requestType);
				// For 087 the label holds the time wrapped in a string resource, so only the text
				// from index 14 onward is sent.
				data.putExtra("MONITOR_DATE", ((isUnit087()) ?  ((TextView)findViewById(R.id.lblMonitorTime)).getText().toString().substring(14) : ((TextView)findViewById(R.id.lblMonitorTime)).getText().toString()));
				String tempReading = ((EditText)findViewById(R.id.txtMonitorReading)).getText().toString();
				String alarmCode = ((TextView)findViewById(R.id.txtAlarmCode)).getText().toString();
				data.putExtra("TemperatureReading", tempReading);
				data.putExtra("GetVarianceCode", 1);
				data.putExtra("AlarmCode", alarmCode);
				data.putExtra("RequestItem", requestItem);
				
				// Unlike the OK path, non-087 units send no MonitorNotes extra from here.
				if (isUnit087())
				{
					String notes = ((EditText)findViewById(R.id.txtMonitorNotes)).getText().toString();
					data.putExtra("MonitorNotes", notes);
				}
				
				if ((isUnit083() || isUnit077()) && findViewById(R.id.txtYardSpot) != null)
				{
					String yardSpot = ((EditText)findViewById(R.id.txtYardSpot)).getText().toString();
					// NewYardSpot goes out only when the edited spot differs from the one the
					// record arrived with.
					if (!yardSpot.equals(requestItem.getYardSpot()))
					{
						data.putExtra("NewYardSpot", ((EditText)findViewById(R.id.txtYardSpot)).getText().toString());
					}
				}
				// Same result code as the OK button; the caller tells the two apart by
				// GetVarianceCode.
				setResult(1200, data);
				
				finish();
			}
		});
		dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		
		// Buttons are looked up after show(), since an AlertDialog creates them when it is first
		// shown.
		Button leftButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		leftButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.Blue));
		leftButton.setTextColor(Color.WHITE);
		
		Button rightButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		rightButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.Blue));
		rightButton.setTextColor(Color.WHITE);
	}
	
	/**
	 * Returns true when the entry may be sent. Power types 210, 230 and 250 are checked only when
	 * chkUsePower is ticked or the unit is 087; type 220 only when neither reefer-only box is
	 * ticked; 240 only needs a charge; any other type passes. Each failure shows a message or the
	 * variance dialog and returns false, so the OK handler sends nothing.
	 */
	private boolean validateReading()
	{
		//if power reading, see if they checked the power box or if id 087.  Validate if checked or 087
		if (requestType == 210 
				|| requestType == 230 
				|| requestType == 250)
		{
			if ((!isUnit087() && ((CheckBox)findViewById(R.id.chkUsePower)).isChecked()) || isUnit087())
			{
				String freeformEnteredTemp = ((EditText)findViewById(R.id.txtMonitorReading)).getText().toString();

				if (freeformEnteredTemp.isEmpty())
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter temperature reading value");
					return false;
				}
				
				// Rejects input that has no digit at all, such as "-." or "abc", before any
				// parsing.
				String onlyDigits = freeformEnteredTemp.replaceAll("[^\\d]", "");
				
				if (onlyDigits.isEmpty())
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a numeric value for the temperature reading");
					return false;
				}	

				// Keeps digits, dots and minus signs, so "-5.2F" becomes "-5.2"; input like "3-4"
				// passes the filter but fails to parse and is caught below.
				String dblOnly = freeformEnteredTemp.replaceAll("[^\\d.-]", "");
				double enteredTemp;

				try
				{
					enteredTemp = Double.parseDouble(dblOnly);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a valid number for temperature reading");
					return false;
				}
				
				/*Verify less than 99 degrees*/
				if (enteredTemp > 99)
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a temperature reading that is less than 99 degrees");
					return false;
				}

				// Only whether the required text is empty after filtering is checked here; the
				// number compared below comes from getRequiredTemperatureValue.
				String requiredTempValue = requestItem.getRequiredTemperature().replaceAll("[^\\d.-]", ""); 

				/*If no required temperature is set, no variance testing can be done.*/
				if (requiredTempValue.isEmpty())
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "There is no Required Temperature set for this unit.  This must be set to allow variance testing.");
					return false; 
				}

				double requiredTemp = requestItem.getRequiredTemperatureValue();

				/*test to see if the requiredTemp and enteredTemp are out of range*/
				if (Math.abs(enteredTemp - requiredTemp) >= 3)
				{
					// Example: entered 38 with required 35 gives a difference of 3 and opens the
					// dialog; 37.5 gives 2.5 and passes. Returning false keeps the OK handler from
					// also sending a result.
					showVarianceDialog();

					return false;
				}
			}
		}
		
		//validate reefer readings unless a reefer-only box is checked
		if (requestType == 220)
		{
			// The reading is checked only when chkReeferOnly is unticked and chkReeferOffOnly is
			// either absent from the layout or unticked, since either box replaces the reading
			// with a fixed value on OK.
			if (!((CheckBox)findViewById(R.id.chkReeferOnly)).isChecked() 
					&& (findViewById(R.id.chkReeferOffOnly) == null || !((CheckBox)findViewById(R.id.chkReeferOffOnly)).isChecked()))
			{
				String freeformEnteredTemp = ((EditText)findViewById(R.id.txtMonitorReading)).getText().toString();

				if (freeformEnteredTemp.isEmpty())
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter temperature reading value");
					return false;
				}

				String onlyDigits = freeformEnteredTemp.replaceAll("[^\\d]", "");
				
				if (onlyDigits.isEmpty())
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a numeric value for the temperature reading");
					return false;
				}
				
				double enteredTemp;
				
				try
				{
					// Same filter and bounds as the power branch: the upper limit lets 99 through
					// and rejects 99.1.
					String toParse = freeformEnteredTemp.replaceAll("[^\\d.-]", "");
					enteredTemp = Double.parseDouble(toParse);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a valid number for temperature reading");
					return false;
				}
				
				//Verify less than 99 degrees
				if (enteredTemp > 99)
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a temperature reading that is less than 99 degrees");
					return false;
				}

				String requiredTempValue = requestItem.getRequiredTemperature().replaceAll("[^\\d.-]", ""); 

				if (requiredTempValue.isEmpty())
				{
					AppUtils.showMessageDialog(this, "Monitor Reading", "There is no Required Temperature set for this unit.  This must be set to allow variance testing.");
					return false; 
				}

				double requiredTemp = requestItem.getRequiredTemperatureValue();

				//test to see if the requiredTemp and enteredTemp are out of range
				if (Math.abs(enteredTemp - requiredTemp) >= 3)
				{
					// Shares the 3-degree rule with the power branch; the dialog's Yes path
					// finishes the activity by itself.
					showVarianceDialog();

					return false;
				}
			}

		}
		
		if (requestType == 240)
		{
			// Position 0 is the placeholder added by loadChargeOptions, and an empty spinner
			// reports -1, so both cases block OK.
			if (chargeSpinner.getSelectedItemPosition() <= 0)
			{
				AppUtils.showMessageDialog(this, "Miscellaneous Monitor Charge", "Please select a monitor charge");
				return false;
			}
		}

		
		return true;
	}
	
	/**
	 * Builds the spinner entries for the current facility, depot and bill-to client, ordered by
	 * rate_code. The placeholder is prepended only when the query returns a row, so no match gives
	 * an empty list. Needs database to be open, which onCreate arranges only for type 240.
	 */
	private List loadChargeOptions()
    {
        List list = new ArrayList();            
        String sql="SELECT DISTINCT rate_code,description FROM misc_monitoring_charges WHERE vendor_id = ? AND depot_id = ? AND " + 
        		"bill_to_id = ? ORDER BY rate_code";
        String[] args = new String[] {
        		String.valueOf(AppUtils.getFacilityID(this)),
        		String.valueOf(AppUtils.getDepotID(this)),
        		String.valueOf(AppUtils.getBillToClientID(this)) };

        Cursor cur = database.rawQuery(sql, args);
        if (cur.moveToFirst()) {
        	
        	list.add(new ChargeOption(0, "<select charge>"));
        	
        	do {
            	int rateCode = cur.getInt(0);
            	String desc = cur.getString(1); 
            	list.add(new ChargeOption(rateCode, desc));
            }
            while (cur.moveToNext());
        }
        // The cursor is closed here; the database itself is closed by onCreate right after this
        // returns.
        cur.close();

        return list;
    }
	
	private boolean isUnit083()
	{
		return AppUtils.getClientID(this).equals("083");
	}
	
	private boolean isUnit087()
	{
		// Unlike the other two checks, 087 also requires facility 400, so client 087 at another
		// facility gets the default layouts and behaviour.
		return AppUtils.getClientID(this).equals("087") && AppUtils.getFacilityID(this) == 400;
	}
	
	private boolean isUnit077()
	{
		return AppUtils.getClientID(this).equals("077");
	}

	/**
	 * Needs the content view already set, since every step looks up views. The 087 branch only
	 * fills title labels; the other branch also sets up the yard spot editor for type 220 with
	 * client 083 or 077 and decides which reading fields are enabled.
	 */
	private void updateHeaderText()
	{
		if (isUnit087())
		{
			((TextView)findViewById(R.id.lblTrailer)).setText(String.format("%s :: %s :: %s", requestItem.getTicket(), requestItem.getUnitId(), requestItem.getYardSpot()));
			
			((TextView)findViewById(R.id.lblCNotes087Title)).setText(String.format(getString(R.string.monitor_order_details_087A), requestItem.getDescription()));
			
			((TextView)findViewById(R.id.lblMonType087Title)).setText(String.format(getString(R.string.monitor_order_details_087C), requestItem.getMovementType()));
			
			((TextView)findViewById(R.id.lblMonRequired087Title)).setText(String.format(Locale.US, getString(R.string.monitor_order_details_087B), requestItem.getRequiredTemperature()));
			
			((TextView)findViewById(R.id.lblMonLocation087Title)).setText(String.format(getString(R.string.monitor_order_details_087E), (!requestItem.getBay().equals("")) ? requestItem.getBay() : "N/A" , "" + ((!requestItem.getRow().equals("")) ? requestItem.getRow() : "N/A") ));
			
			((TextView)findViewById(R.id.lblMonFacility087Title)).setText(String.format(getString(R.string.monitor_order_details_087D), (!requestItem.getFacility().equals("")) ? requestItem.getFacility() : "N/A" ));
		}
		else
		{
			((TextView)findViewById(R.id.lblTrailer)).setText(String.format("%s :: %s :: %s :: %s", requestItem.getTicket(), requestItem.getUnitId(), requestItem.getYardSpot(), requestItem.getDescription()));

			// The yard spot field starts with the record's spot; the change button only enables
			// it, and OK later compares the two to decide on NewYardSpot.
			if (requestType == 220 && (isUnit083() || isUnit077()))
			{
				findViewById(R.id.lnMonScreenYardSpot).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.txtYardSpot)).setText(requestItem.getYardSpot());
				findViewById(R.id.btnChangeYardSpot).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						findViewById(R.id.txtYardSpot).setEnabled(true);
					}
				});
			}

			// Only 220 starts with the reading enabled here; power types stay disabled until
			// chkUsePower is ticked.
			findViewById(R.id.txtMonitorReading).setEnabled(requestType == 220);

			//Power checkbox listener
			if (requestType == 210 || requestType == 230 || requestType == 250)
			{
				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reading and alarm code follow the box, matching validateReading and OK,
						// which read them only while it is ticked.
						findViewById(R.id.txtMonitorReading).setEnabled(((CheckBox)v).isChecked());
						findViewById(R.id.txtAlarmCode).setEnabled(((CheckBox)v).isChecked());
					}
				};

				findViewById(R.id.chkUsePower).setOnClickListener(listener);
			}
		}
	}

	private void updateDateText()
	{
		// The 087 label wraps the formatted time in a string resource, which is why MONITOR_DATE
		// later cuts off its prefix.
		if (isUnit087())
		{
			TextView theText = (TextView)findViewById(R.id.lblMonitorTime);
			if (theText != null)
				theText.setText(String.format(getString(R.string.monitor_order_details_087G), dateFormat.format(calendar.getTime())));
		}
		else
		{
			TextView theText = (TextView)findViewById(R.id.lblMonitorTime);
			if (theText != null)
				theText.setText(dateFormat.format(calendar.getTime()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
		// WATCH_OUTSIDE_TOUCH still reports them to this activity as outside events.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
		Bundle theExtras = getIntent().getExtras();

		// Without extras no layout is set and no listeners are attached.
		if(theExtras!=null) {

			requestType = theExtras.getInt("MonitorRequest");
			requestItem = theExtras.getParcelable("RequestItem");
			
			calendar = Calendar.getInstance();
			
			switch (requestType)
			{
			case 220:
				if (isUnit087())
				{
					setContentView(R.layout.activity_misc_monitoring_request_087);
				}
				else
				{
					setContentView(R.layout.activity_misc_monitoring_request);
				}
				setTitle(getString(R.string.monitor_title_rt_reefer));
				updateHeaderText();
				updateDateText();
				
				// The two reefer boxes clear the reading and uncheck each other; setChecked does
				// not fire a click listener, so only the clicked box's handler runs.
				findViewById(R.id.chkReeferOnly).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (((CheckBox)v).isChecked())
						{
							((EditText)findViewById(R.id.txtMonitorReading)).setText("");
							findViewById(R.id.txtMonitorReading).setEnabled(false);
							
							// chkReeferOffOnly exists only in some layouts, so each use of it is
							// null-checked.
							if (findViewById(R.id.chkReeferOffOnly) != null)
								((CheckBox)findViewById(R.id.chkReeferOffOnly)).setChecked(false);
						}
						else
							findViewById(R.id.txtMonitorReading).setEnabled(true);
					}
					
				});
				
				if (findViewById(R.id.chkReeferOffOnly) != null)
				{
					
					findViewById(R.id.chkReeferOffOnly).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							if (((CheckBox)v).isChecked())
							{
								((EditText)findViewById(R.id.txtMonitorReading)).setText("");
								findViewById(R.id.txtMonitorReading).setEnabled(false);
								
								((CheckBox)findViewById(R.id.chkReeferOnly)).setChecked(false);
							}
							else
							findViewById(R.id.txtMonitorReading).setEnabled(true);
						}

					});
				}
				
				break;
			case 210:
			case 230:
				if (isUnit087())
				{
					setContentView(R.layout.activity_power_monitoring_request_087);
				}
				else
				{
					setContentView(R.layout.activity_power_monitoring_request);
				}
				setTitle(getString(requestType == 210 ? R.string.monitor_title_trailer_power : R.string.monitor_title_trailer_prepti));
				updateHeaderText();
				updateDateText();
				break;
            case 250:
            	// For 087, updateHeaderText never touches these fields, so they stay enabled; for
            	// other units they start disabled and chkUsePower controls both.
            	if (isUnit087())
            	{
            		setContentView(R.layout.activity_power_monitoring_request_087);
    				findViewById(R.id.txtMonitorReading).setEnabled(true);
					findViewById(R.id.txtAlarmCode).setEnabled(true);
            	}
            	else
            	{
            		setContentView(R.layout.activity_power_monitoring_request);
    				findViewById(R.id.txtMonitorReading).setEnabled(false);
					findViewById(R.id.txtAlarmCode).setEnabled(false);
            	}
                setTitle(getString(R.string.monitor_title_rt_manifest));
                updateHeaderText();
                updateDateText();
                break;
			case 240:
                // Opened only long enough to load the charge options; validation and the OK path
                // read the spinner, not the database.
                database = new DmsDatabaseHelper(this).getWritableDatabase();
				
				setContentView(R.layout.activity_misc_monitoring_request_charge);
				setTitle(getString(R.string.monitor_title_charge));
				List list = loadChargeOptions();
				database.close();

				RequestSpinnerAdapter adapter = new RequestSpinnerAdapter(this, list);

				chargeSpinner = (Spinner)findViewById(R.id.spnMonCharge);
				chargeSpinner.setAdapter(adapter);
				
				((TextView)findViewById(R.id.lblTrailer)).setText(String.format("%s :: %s :: %s :: %s", requestItem.getTicket(), requestItem.getUnitId(), requestItem.getYardSpot(), requestItem.getBay()));
				updateDateText();
				break;
			default:
				Log.d("MonitorRequestV2", "Improper RequestType");
				break;
			}

            // A new time keeps the calendar's date and redraws the label, which is the only source
            // of MONITOR_DATE; the picker uses the 24-hour clock.
            findViewById(R.id.btnChangeTime).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					TimePickerDialog dtPicker = new TimePickerDialog(MonitorRequestV2.this, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker picker, int hour, int min) {
			                calendar.set(Calendar.HOUR_OF_DAY, hour);
	            			calendar.set(Calendar.MINUTE, min);
	            			
							updateDateText();
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					
					dtPicker.show();
				}
			});
            
            Button okButton = (Button)findViewById(R.id.btnMonOk);
            Button cancelButton = (Button)findViewById(R.id.btnMonCancel);
            
            okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (validateReading())
					{
						//return this data back to the calling screen
						Intent data = new Intent();
						// Type 240 returns the chosen rate code in place of the request type.
						if (requestType == 240)
							data.putExtra("MonitorRequest", ((ChargeOption)chargeSpinner.getSelectedItem()).rateCode);
						else
							data.putExtra("MonitorRequest", requestType);
						data.putExtra("MONITOR_DATE", ((isUnit087()) ?  ((TextView)findViewById(R.id.lblMonitorTime)).getText().toString().substring(14) : ((TextView)findViewById(R.id.lblMonitorTime)).getText().toString()));
						
						String tempReading = "";
						String alarmCode = "";
						String monitorNotes = "";
						
						//reefer instructions
						if (requestType == 220)
						{
							EditText txtReading = (EditText)findViewById(R.id.txtMonitorReading);
							
							// A ticked reefer-only box sends the fixed reading "5000" and
							// reefer-off-only sends "6000"; otherwise the typed reading is sent.
							if (((CheckBox)findViewById(R.id.chkReeferOnly)).isChecked())
							{
								tempReading = "5000";
							}
							else if (findViewById(R.id.chkReeferOffOnly) != null && ((CheckBox)findViewById(R.id.chkReeferOffOnly)).isChecked())
							{
								tempReading = "6000";
							}
							else
								tempReading = txtReading.getText().toString();
							alarmCode = ((TextView)findViewById(R.id.txtAlarmCode)).getText().toString();
							
							if (isUnit087() && findViewById(R.id.txtMonitorNotes) != null)
							{
								monitorNotes = ((EditText)findViewById(R.id.txtMonitorNotes)).getText().toString();
							}
							
							if ((isUnit083() || isUnit077()) && findViewById(R.id.txtYardSpot) != null)
							{
								String yardSpot = ((EditText)findViewById(R.id.txtYardSpot)).getText().toString();
								// The field starts out holding the yard spot, so
								// NewYardSpot is sent only when the user changed it.
								if (!yardSpot.equals(requestItem.getYardSpot()))
								{
									data.putExtra("NewYardSpot", ((EditText)findViewById(R.id.txtYardSpot)).getText().toString());
								}
							}
						}
						
						//trailer power readings
						if (requestType == 210 || requestType == 230
								|| requestType == 250)
						{
							// Power readings are taken only in the cases validateReading checked;
							// otherwise the empty strings set above are sent.
							if ((!isUnit087() && ((CheckBox)findViewById(R.id.chkUsePower)).isChecked()) || isUnit087())
							{
								tempReading = ((EditText)findViewById(R.id.txtMonitorReading)).getText().toString();
								alarmCode = ((EditText)findViewById(R.id.txtAlarmCode)).getText().toString();
								
								if (findViewById(R.id.txtMonitorNotes) != null)
									monitorNotes = ((EditText)findViewById(R.id.txtMonitorNotes)).getText().toString();
							}
							
						}
						
						// On this path every extra is put, even when empty, unlike the variance
						// path, which omits MonitorNotes for non-087 units.
						data.putExtra("TemperatureReading", tempReading);
						data.putExtra("GetVarianceCode", 0);
						data.putExtra("AlarmCode", alarmCode);
						data.putExtra("MonitorNotes", monitorNotes);
						data.putExtra("RequestItem", requestItem);
						setResult(1200, data);
						
						finish();
					}
				}
			});
            
            cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finishing without setResult leaves the caller with RESULT_CANCELED.
					finish();					
				}
			});
		}
	}
}
