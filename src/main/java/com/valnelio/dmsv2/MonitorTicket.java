/*
 * Collects a reefer monitor ticket on one screen and uploads it. onCreate opens a writable
 * database that the whole screen shares, fills the unit-ID suggestions and the four option
 * spinners, and wires the plug-in and temperature checkboxes that unlock their time pickers and
 * fields. On Send, validateFields copies the form into ticketData and stops at the first missing
 * or invalid entry. sendTicket then stores that as the only reefer_monitor row, hands the database
 * to DatabaseSync.exportMonitorTicket, and starts SendTicketTask to upload the monitorticket file.
 * The task imports the server reply into the same database, and showSubmitResult reads it back to
 * tell the user the outcome.
 */
package com.valnelio.dmsv2;

import app.api.OkHttpSingleton;
import app.api.DmsApi;
import app.data.MonitorTicketData;
import app.data.SubmitResponse;
import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;
import actionbar.BaseActivity;
import android.view.ContextThemeWrapper;
import okhttp3.Response;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click and spinner listener. The Send button and the two time buttons are routed
 * through onClick, while the two checkboxes get their own listeners in the bind methods.
 */
@SuppressWarnings("rawtypes")
public class MonitorTicket extends BaseActivity implements AdapterView.OnItemSelectedListener, android.view.View.OnClickListener 
{	
	/**
	 * Index 0 of the size, import/export and vent lists is the "<select>" entry, and
	 * validateFields treats position 0 as no choice made.
	 */
	private FocusingSpinner sizeSpinner;
    private List sizeOptions = null;
    private FocusingSpinner importExportSpinner;
    private List importExportOptions = null;
    private Spinner ventSpinner;
    private List ventOptions = null;
    /**
     * The scale list has no "<select>" entry, so a scale is always selected: C by default, since
     * it is the first item.
     */
    private Spinner scaleSpinner;
    private List scaleOptions = null;
    
    /**
     * Filled field by field in validateFields and written out as one row by saveToDatabase.
     */
    private MonitorTicketData ticketData;
    /**
     * Tells the shared time and date listeners which calendar to update. onClick sets it just
     * before opening a picker.
     */
    private boolean pickingPlugIn;
    
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance();
    private Button plugInTimeButton;
    private Button temperatureTimeButton;
    /**
     * Both calendars stay null until their checkbox is checked, which creates them at the current
     * time. The matching time buttons stay disabled until then, so the pickers never read a null
     * calendar.
     */
    private Calendar plugInCalendar;
    private Calendar temperatureCalendar;
    private CheckBox plugInCheckBox;
    private CheckBox temperatureCheckBox;
    
    public OkHttpSingleton apiClient;
	private SQLiteDatabase database;
	/** Uploads still using the database; the last one closes it once the screen is destroyed. */
	private int sendingTasks;
	private DmsApi ticketAccess;
	
	/**
	 * Shared between the activity and the upload task. sendTicket clears it before each upload,
	 * the task sets it on failure, and null at the end means success.
	 */
	private String errorMessage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dms_main_monitor_ticket);
		
		DmsDatabaseHelper dbAccess = new DmsDatabaseHelper(this);
		// The database stays open for the screen's whole life and is also handed to DmsApi and
		// used by the upload task. It is closed in onDestroy, or by the last upload to finish.
		database = dbAccess.getWritableDatabase();
		
		new OkHttpSingleton();
		apiClient = OkHttpSingleton.getInstance();
		
		ticketAccess = new DmsApi(this, database);
		
		ticketData = new MonitorTicketData(this);
		
		List unitIDValues;
		UnitIDAutoValidation unitIDAutoValidation;

        // Must run after the database is opened above, because the suggestions are read from
        // equipment_prefix with application ID 3.
        unitIDValues = loadEquipmentPrefixes(3);
        unitIDAutoValidation = (UnitIDAutoValidation)findViewById(R.id.dms_main_monitor_unitid_edittext);
        ArrayAdapter<String> unitIDAutoValidationAdapter = new ArrayAdapter<String>(this, R.layout.dms_scanner_spinner_layout, unitIDValues);
        unitIDAutoValidation.setAdapter(unitIDAutoValidationAdapter);
	        
	    this.sizeOptions = buildSizeOptions();
	    this.sizeSpinner = (FocusingSpinner) findViewById(R.id.dms_main_monitor_size_spinner);
	    this.sizeSpinner.setOnItemSelectedListener(this);
	    // Lets the spinner take focus in touch mode, not only under keyboard navigation.
	    this.sizeSpinner.setFocusableInTouchMode(true);
	    ArrayAdapter sizeAdapter = new ArrayAdapter(this, R.layout.dms_scanner_spinner_layout, this.sizeOptions);
	    sizeAdapter.setDropDownViewResource(R.layout.dms_scanner_spinner_layout);
	    this.sizeSpinner.setAdapter(sizeAdapter);        
	    
	    this.importExportOptions = buildImportExportOptions();
	    this.importExportSpinner = (FocusingSpinner) findViewById(R.id.dms_main_monitor_importexport_spinner);
	    this.importExportSpinner.setOnItemSelectedListener(this);
	    this.importExportSpinner.setFocusableInTouchMode(true);
	    ArrayAdapter importExportAdapter = new ArrayAdapter(this, R.layout.dms_scanner_spinner_layout, this.importExportOptions);
	    importExportAdapter.setDropDownViewResource(R.layout.dms_scanner_spinner_layout);
	    this.importExportSpinner.setAdapter(importExportAdapter);
	    
	    this.ventOptions = buildVentOptions();
	    this.ventSpinner = (Spinner) findViewById(R.id.dms_main_monitor_vent_spinner);
	    this.ventSpinner.setOnItemSelectedListener(this);
	    ArrayAdapter ventAdapter = new ArrayAdapter(this, R.layout.dms_scanner_spinner_layout, this.ventOptions);
	    ventAdapter.setDropDownViewResource(R.layout.dms_scanner_spinner_layout);
	    this.ventSpinner.setAdapter(ventAdapter);
	    
	    this.scaleOptions = buildScaleOptions();
	    this.scaleSpinner = (Spinner) findViewById(R.id.dms_main_monitor_scale_spinner);
	    this.scaleSpinner.setOnItemSelectedListener(this);
	    ArrayAdapter scaleAdapter = new ArrayAdapter(this, R.layout.dms_scanner_spinner_layout, this.scaleOptions);
	    importExportAdapter.setDropDownViewResource(R.layout.dms_scanner_spinner_layout);
	    this.scaleSpinner.setAdapter(scaleAdapter);
	    
	    bindPlugInCheckBox();
	    bindTemperatureCheckBox();
	    
	    plugInTimeButton = (Button) findViewById(R.id.dms_main_monitor_plugin_button);
		plugInTimeButton.setOnClickListener(this);
		// The time buttons start disabled and are enabled only by the checkbox listeners, after
		// those listeners create the calendar the picker reads.
		plugInTimeButton.setEnabled(false);
		
		temperatureTimeButton = (Button) findViewById(R.id.dms_main_monitor_timetemp_button);
		temperatureTimeButton.setOnClickListener(this);
		temperatureTimeButton.setEnabled(false);
		
		Button sendButton = (Button) findViewById(R.id.dms_main_monitor_send_button);
		sendButton.setOnClickListener(this);
		
		TextView facilityTextView = (TextView) findViewById(R.id.dms_main_monitor_facilityname_textview);
	    facilityTextView.setText(AppUtils.getFacilityName(this));
	    
	    TextView depotTextView = (TextView) findViewById(R.id.dms_main_monitor_depotname_textview);
	    depotTextView.setText(AppUtils.getDepotName(this));
	    
	    TextView clientTextView = (TextView) findViewById(R.id.dms_main_monitor_customer_textview);
	    clientTextView.setText(AppUtils.getBillToClientName(this));
	    
	    EditText temperatureReadingEditText = (EditText) findViewById(R.id.dms_main_monitor_tempreading_edittext);
	    // The reading field, and the temperature checkbox further down, start disabled. The
	    // temperature section opens only once plug-in is checked.
	    temperatureReadingEditText.setEnabled(false);
	    
	    showHeaderInfo();
	    
	    temperatureCheckBox.setEnabled(false);
	}
	
	@Override
	public void onDestroy()
	{
		// If an upload is still running, the database is left open here, and
		// SendTicketTask.onPostExecute closes it when the count reaches zero.
		if(sendingTasks == 0)
		{
			database.close();
		}
		super.onDestroy();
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
	 * Send runs validation first. A check-digit warning during validation hands the decision to
	 * the confirm dialog instead of sending. Each time button records in pickingPlugIn which
	 * calendar it edits, then opens a 24-hour picker starting at that calendar's hour and minute.
	 */
	public void onClick(View v) 
	{
		switch (v.getId()) 
	      {
				case R.id.dms_main_monitor_send_button:
				{
					if(validateFields() == true)
					{
						sendTicket(this, database);
					}
						
					break;
				}
				case R.id.dms_main_monitor_timetemp_button:
				{
					pickingPlugIn = false;
					new TimePickerDialog(this, timeSetListener, temperatureCalendar.get(Calendar.HOUR_OF_DAY), 
							temperatureCalendar.get(Calendar.MINUTE), true).show();
					
					break;
				}
				case R.id.dms_main_monitor_plugin_button:
				{
					pickingPlugIn = true;
					new TimePickerDialog(this, timeSetListener, plugInCalendar.get(Calendar.HOUR_OF_DAY), 
							plugInCalendar.get(Calendar.MINUTE), true).show();
					
					break;
				}
	      }
	}
	
	/**
	 * Writes the picked hour and minute into whichever calendar pickingPlugIn names, then
	 * refreshes that calendar's label. The date part of the calendar is left as it was.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() 
	{
		public void onTimeSet(TimePicker view, int hour, int minute) 
		{
			if(pickingPlugIn == true)
			{
				plugInCalendar.set(Calendar.HOUR_OF_DAY, hour);
				plugInCalendar.set(Calendar.MINUTE, minute);
				showPlugInTime();
			}
			
			else
			{
				temperatureCalendar.set(Calendar.HOUR_OF_DAY, hour);
				temperatureCalendar.set(Calendar.MINUTE, minute);
				showTemperatureTime();
			}
		}
	};
	
	/**
	 * Same routing as timeSetListener, but for the date. DatePicker months are zero-based like
	 * Calendar.MONTH, so month is stored unchanged.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int month, int day) 
		{
			if(pickingPlugIn == true)
			{
				plugInCalendar.set(Calendar.YEAR, year);
				plugInCalendar.set(Calendar.MONTH, month);
				plugInCalendar.set(Calendar.DAY_OF_MONTH, day);
				showPlugInTime();
			}
			
			else
			{
				temperatureCalendar.set(Calendar.YEAR, year);
				temperatureCalendar.set(Calendar.MONTH, month);
				temperatureCalendar.set(Calendar.DAY_OF_MONTH, day);
				showTemperatureTime();
			}
		}
	};
	
	/**
	 * Checks run in this order: yard spot, required temperature, vent, the temperature reading if
	 * its box is checked, then unit ID. On the first failure a message is shown and false is
	 * returned, so fields copied before that point stay in ticketData. Spinners left at position 0
	 * do not change their ticketData field.
	 */
	private boolean validateFields()
	{
		if(this.importExportSpinner.getSelectedItemPosition() > 0)
			ticketData.importExport = (String) this.importExportSpinner.getSelectedItem();
		
		UnitIDAutoValidation unitIDAutoValidation = (UnitIDAutoValidation)findViewById(R.id.dms_main_monitor_unitid_edittext);
		
		if(this.sizeSpinner.getSelectedItemPosition() > 0)
			ticketData.equipmentSize = (String) this.sizeSpinner.getSelectedItem();
		
		EditText vesselEditText = (EditText) findViewById(R.id.dms_main_monitor_vessel_edittext);
		ticketData.vessel = vesselEditText.getText().toString();
		
		EditText voyageEditText = (EditText) findViewById(R.id.dms_main_monitor_voyage_edittext);
		ticketData.voyage = voyageEditText.getText().toString();
		
		EditText portEditText = (EditText) findViewById(R.id.dms_main_monitor_port_edittext);
		ticketData.port = portEditText.getText().toString();
		
		EditText yardSpotEditText = (EditText) findViewById(R.id.dms_main_monitor_yardspot_edittext);
		// Yard spot is required. Vessel, voyage, port, booking, seal and commodity may be empty.
		if(yardSpotEditText.getText().toString().isEmpty() == true)
		{
			AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter YardSpot");
			return false;
		}
		
		ticketData.yardSpot = yardSpotEditText.getText().toString();
		
		EditText bookingEditText = (EditText) findViewById(R.id.dms_main_monitor_booking_edittext);
		ticketData.booking = bookingEditText.getText().toString();
		
		EditText sealEditText = (EditText) findViewById(R.id.dms_main_monitor_seal_edittext);
		ticketData.seal = sealEditText.getText().toString();
		
		EditText requiredTemperatureEditText = (EditText) findViewById(R.id.dms_main_monitor_requiredtemp_edittext);
		if(requiredTemperatureEditText.getText().toString().isEmpty() == true)
		{
			AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter Required Temperature");
			return false;
		}
		
		String requiredTemperatureText = requiredTemperatureEditText.getText().toString();
		double requiredTemperature;
		try
		{
			requiredTemperature = Double.parseDouble(requiredTemperatureText);
		}
		catch(NumberFormatException e)
		{
			AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter a valid Required Temperature");
			return false;
		}
		
		// Only the upper bound is checked. "-18" and "99" pass, "99.5" is rejected, and the raw
		// text, not the parsed number, is what gets stored.
		if(requiredTemperature > 99)
		{
			AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter a required temperature that is less than 99 degrees");
			return false;			
		}
		
		ticketData.requiredTemperature = requiredTemperatureText;
		
		ticketData.requiredTemperatureScale = (String) this.scaleSpinner.getSelectedItem();
				
		if(this.ventSpinner.getSelectedItemPosition() > 0)
		{
			ticketData.ventSettings = (String) this.ventSpinner.getSelectedItem();
		}
		
		else
		{
			AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter Vent Settings value");
			return false;	
		}
		
		EditText commodityEditText = (EditText) findViewById(R.id.dms_main_monitor_commodity_edittext);
		ticketData.commodity = commodityEditText.getText().toString();
		
		this.plugInCheckBox = (CheckBox) findViewById(R.id.dms_main_monitor_plugin_checkbox);
		
		// When checked, plugIn becomes "1" and the date is the plug-in label's text, formatted by
		// showPlugInTime.
		if(this.plugInCheckBox.isChecked() == true)
		{
			TextView plugInDateTextView = (TextView) findViewById(R.id.dms_main_monitor_plugin_textview);
			
			ticketData.plugIn = "1";
			ticketData.plugInDate = plugInDateTextView.getText().toString();
		}
		
		this.temperatureCheckBox = (CheckBox) findViewById(R.id.dms_main_monitor_tempreading_checkbox);
		
		if(this.temperatureCheckBox.isChecked() == true)
		{
			EditText temperatureReadingEditText = (EditText) findViewById(R.id.dms_main_monitor_tempreading_edittext);
			if(temperatureReadingEditText.getText().toString().isEmpty() == true)
			{
				AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter Temperature Reading");
				return false;
			}
			
			String tempReading = temperatureReadingEditText.getText().toString();
			double dTemp;
			try
			{
				dTemp = Double.parseDouble(tempReading);
			}
			catch(NumberFormatException e)
			{
				AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter a valid Temperature Reading");
				return false;
			}
			
			// Same bound as the required temperature: any parseable value up to 99 is accepted,
			// including negatives.
			if(dTemp > 99)
			{
				AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter a temperature reading that is less than 99 degrees");
				return false;			
			}
			
			ticketData.temperatureReading = tempReading;
			
			TextView tempReadingDateTextView = (TextView) findViewById(R.id.dms_main_monitor_timetemp_textview);
			// The reading date is the temperature label's text, not the calendar itself.
			ticketData.temperatureReadingDate = tempReadingDateTextView.getText().toString();
		}
		
		if(unitIDAutoValidation.getText().toString().isEmpty() == true)
		{
			AppUtils.showMessageDialog(this, "Monitor Ticket", "Please enter Unit ID");
			return false;
		}
		
		// Uppercased with the English locale whatever the device locale, e.g. "abcu1234567"
		// becomes "ABCU1234567" before the check-digit test.
		ticketData.equipmentID = unitIDAutoValidation.getText().toString().toUpperCase(Locale.ENGLISH);
		
		// A non-null message from checkDigitError means the ID failed the test. The user then gets
		// a Yes/No dialog in which No sends the ticket anyway.
		String validationMessage = AppUtils.checkDigitError(ticketData.equipmentID);
		
		if(validationMessage != null)
		{
			showConfirmDialog("Estimate General Information", validationMessage + "\r\n" + "Would you like to change it?");
			return false;
		}

		return true;
	}
	
	/**
	 * Deletes every reefer_monitor row, then inserts one row with _id 1, so afterwards the table
	 * holds only the current ticket. Fields that validateFields never set go in with whatever
	 * ticketData already holds.
	 */
	private void saveToDatabase()
	{
		database.delete("reefer_monitor", null, null);
		
		ContentValues recVals = new ContentValues();
		
		recVals.put("_id", "1");
		recVals.put("rmmClientID", ticketData.clientID);
		recVals.put("rmmVendorID", ticketData.vendorID);
		recVals.put("rmmDepotID", ticketData.depotID);
		recVals.put("rmmBillToCID", ticketData.billToCID);
		
		recVals.put("rmmImportExport", ticketData.importExport);
		recVals.put("rmmEquipmentID", ticketData.equipmentID);
		recVals.put("rmmEquipmentSize", ticketData.equipmentSize);
		recVals.put("rmmVessel", ticketData.vessel);
		recVals.put("rmmVoyage", ticketData.voyage);
		recVals.put("rmmPort", ticketData.port);
		recVals.put("rmmYardSpot", ticketData.yardSpot);
		recVals.put("rmmBooking", ticketData.booking);
		recVals.put("rmmSeal", ticketData.seal);
		recVals.put("rmmRequiredTemperature", ticketData.requiredTemperature);
		recVals.put("rmmRequiredTemperatureScale", ticketData.requiredTemperatureScale);
		recVals.put("rmmVentSettings", ticketData.ventSettings);
		recVals.put("rmmCommodity", ticketData.commodity);
		recVals.put("rmmPlugIn", ticketData.plugIn);
		recVals.put("rmmPlugInDate", ticketData.plugInDate);
		recVals.put("rmmTemperatureReading", ticketData.temperatureReading);
		recVals.put("rmmTemperatureReadingDate", ticketData.temperatureReadingDate);
		recVals.put("rmmInspectedBy", ticketData.inspectedBy);
		recVals.put("rmmNotes", ticketData.notes);
		
		database.insert("reefer_monitor", null, recVals);		
	}
	
	/**
	 * The order matters. The row is saved before the database is passed to
	 * DatabaseSync.exportMonitorTicket, and sendingTasks is raised before the task starts so
	 * onDestroy cannot close the database under it. An exception before execute is logged without
	 * details and no upload starts.
	 */
	private void sendTicket(Context context, SQLiteDatabase database)
	{
		try
		{
			saveToDatabase();
			
			DatabaseSync.exportMonitorTicket(context, database);
			
			List<File> ticketPhotos = new ArrayList<File>(); 
			// The upload list holds one file, named monitorticket, in the app's files directory.
			ticketPhotos.add(new File(context.getFilesDir(), "monitorticket"));
			
			errorMessage = null;
			sendingTasks++;
			new SendTicketTask().execute(ticketPhotos);
		}
		
		catch(Exception e)
		{
			Log.e("MonitorTicket", "SendMonitorTicket error");	
		}
	}
	
	/**
	 * Runs the upload off the UI thread behind a progress dialog that cannot be cancelled. The
	 * outcome reaches the UI through the shared errorMessage field.
	 */
	class SendTicketTask extends AsyncTask
	{
		long startedAt = 0;
		ProgressDialog progressDialog;
		/**
		 * Set per task instance, so each send starts with a null body.
		 */
		private byte[] response = null;
		
		@Override
		protected Object doInBackground(Object[] params) 
		{
			return sendTicket((List)params[0]);
		}
		
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(MonitorTicket.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Sending Monitor Ticket");
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
            progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		/**
		 * Uploads the file list to the URL from DmsApi.monitorTicketUrl, passing 4 through to
		 * uploadPhotos. A body from a 200 reply is imported with DatabaseSync.importServerData. A
		 * non-200 reply or a null body sets a generic errorMessage, and an exception sets it to
		 * the exception text. Returns true only after the import.
		 */
		protected Boolean sendTicket(List... urls)
		{
			try
			{
				List transfileList = urls[0];
				
				String site = ticketAccess.monitorTicketUrl();
				
				Response resp = apiClient.uploadPhotos(site, transfileList, 4);
				// response is read only when code() equals 200. Otherwise it stays null and the else
				// branch reports the failure.
				if(resp.code() == 200)
				{
					response = ticketAccess.readBody(resp);
				}
				else
				{
					// The body of a non-200 response is never read, so the response is closed
					// here.
					resp.close();
				}
				
				if(response != null)
				{
					DatabaseSync.importServerData(MonitorTicket.this, database, response, null);
				}
				
				else
				{
					Log.d("MonTick", "Status Code = " + resp.code());
                    errorMessage = "An error occurred trying to send monitor ticket";
					return false;
				}
			}
			
			catch (Exception e)
			{
				errorMessage = e.toString();
                Log.d("MonTick", errorMessage);
				return false;
			}
			
			return true;
		}

		protected void updateProgress(Integer... progress)
		{
			progressDialog.setProgress(progress[0]);
		}
		
		/**
		 * Dismisses the progress dialog, then decides from errorMessage, not from result. An error
		 * shows as a long toast and the form stays open; null goes on to showSubmitResult.
		 */
		protected void showResult(Boolean result)
		{
			progressDialog.dismiss();
			
			
			if(errorMessage != null)
			{
				Toast.makeText(MonitorTicket.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			
			else
			{
				showSubmitResult();
			}
		}
		
		@Override
		protected void onProgressUpdate(Object[] values) 
		{
			// Forwards the values published by the task to the dialog's bar; only the first value
			// is used.
			updateProgress((Integer[])values);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			showResult((Boolean)result);
			// Pairs with the increment in sendTicket. The database is closed here only when this
			// was the last running upload and the activity was destroyed while it ran.
			if(--sendingTasks == 0 && isDestroyed())
			{
				database.close();
			}
		}
	}
	
	/**
	 * Reads the reply stored by importServerData back out of the database through SubmitResponse.
	 * Status is compared case-insensitively: "approved" shows the ticket number and unit ID,
	 * "error" shows the server message, and any other status shows nothing. Every dialog reached
	 * here closes the screen on OK.
	 */
	private void showSubmitResult()
	{
		SubmitResponse submitResponse = new SubmitResponse();
		
		if(submitResponse.load(database) == false)
		{
			showMessageDialog(null, "No submission response received from server. Please contact support.");
			return;
		}
		
		String status = submitResponse.getStatus().toLowerCase(Locale.ENGLISH);
		
		if(status.equals("approved"))
		{
			showMessageDialog("Monitor Ticket Accepted", "Assigned ticket: " + submitResponse.getTicketNumber() + " to Unit: " + submitResponse.getUnitID());
		}
		
		else if(submitResponse.getStatus().toLowerCase(Locale.ENGLISH).equals("error"))
		{
			showMessageDialog("Monitor Ticket Error", submitResponse.getMessage());
		}			
	}
	
	/**
	 * Checking plug-in stamps plugInCalendar with the current time and enables the plug-in time
	 * button and the temperature checkbox. Unchecking also resets and disables the whole
	 * temperature section, so that section can never stay active without a plug-in.
	 */
	private void bindPlugInCheckBox()
	{
	    this.plugInCheckBox = (CheckBox) findViewById(R.id.dms_main_monitor_plugin_checkbox);
	    this.plugInCheckBox.setOnClickListener(new View.OnClickListener() 
	    {
		    @Override 
		    public void onClick(View v) 
	    	{
		    	TextView plugInDateVal;
		    	
		    	// Looked up again here because the listener runs later, after
		    	// bindTemperatureCheckBox has assigned the field.
		    	temperatureCheckBox = (CheckBox) findViewById(R.id.dms_main_monitor_tempreading_checkbox);
		    	
		    	if(((CheckBox) v).isChecked() == true)
		    	{
		    		plugInCalendar = Calendar.getInstance();
		    		
		    		showPlugInTime();
		    		
		    		plugInTimeButton.setEnabled(true);

		    		temperatureCheckBox.setEnabled(true);		    		
		    	}
		    	
		    	else
		    	{
		    		// setChecked does not fire the temperature checkbox's click listener, so the
		    		// fields that listener would clear are cleared here by hand.
		    		temperatureCheckBox.setChecked(false);
		    		temperatureCheckBox.setEnabled(false);

		    		TextView temperatureScale = (TextView) findViewById(R.id.dms_main_monitor_tempscale_textview);
		    		temperatureScale.setText("");
		    		
		    		TextView temperatureVal = (TextView) findViewById(R.id.dms_main_monitor_tempreading_edittext);
		    		temperatureVal.setText("");
		    		temperatureVal.setEnabled(false);
		    		
		    		TextView tempReadingDateVal = (TextView) findViewById(R.id.dms_main_monitor_timetemp_textview);
		    		tempReadingDateVal.setText("");

		    		plugInDateVal = (TextView) findViewById(R.id.dms_main_monitor_plugin_textview);
		    		plugInDateVal.setText("");
		    		
		    		plugInTimeButton.setEnabled(false);
		    	}
	    	}
	    });
	}

	/**
	 * Checking stamps temperatureCalendar with the current time, enables the reading field and
	 * time button, and copies the current scale into the scale label. That label is not refreshed
	 * if the scale spinner changes later. Unchecking clears and disables the same controls.
	 */
	private void bindTemperatureCheckBox()
	{
		this.temperatureCheckBox = (CheckBox) findViewById(R.id.dms_main_monitor_tempreading_checkbox);
		this.temperatureCheckBox.setOnClickListener(new View.OnClickListener() 
	    {
		    @Override
		    public void onClick(View v) 
	    	{
		    	TextView temperatureVal;
		    	
		    	temperatureVal = (EditText) findViewById(R.id.dms_main_monitor_tempreading_edittext);
		    	
		    	TextView temperatureScaleVal;
		    	
		    	temperatureScaleVal = (TextView) findViewById(R.id.dms_main_monitor_tempscale_textview);
		    	
		    	if(((CheckBox) v).isChecked() == true)
		    	{
		    		temperatureCalendar = Calendar.getInstance();
		    		
		    		temperatureVal.setEnabled(true);
		    		showTemperatureTime();
		    		
		    		temperatureTimeButton.setEnabled(true);
		    		
		    		temperatureScaleVal.setText((String) scaleSpinner.getSelectedItem());
		    	}
		    	
		    	else
		    	{
		    		temperatureVal.setText("");
		    		temperatureVal.setEnabled(false);
		    		
		    		TextView tempReadingDateVal = (TextView) findViewById(R.id.dms_main_monitor_timetemp_textview);
		    		tempReadingDateVal.setText("");
		    		
		    		temperatureTimeButton.setEnabled(false);
		    		
		    		temperatureScaleVal.setText("");
		    	}
	    	}
	    });
	}
	
	/**
	 * Back does not leave the screen directly. Only Yes in the discard dialog finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed()
	{	
		showDiscardDialog();
	}
	
	/**
	 * Returns each distinct description for the given application ID, in cursor order. With no
	 * matching rows the list is empty and the unit-ID field suggests nothing. The cursor is always
	 * closed before returning.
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
	 * The base list is "<select>", Import and Export. Restow is added for client "077", or for
	 * client "087" at facility 400. Tranship is added only for client "087" at facility 400, so
	 * that case gets Restow then Tranship.
	 */
	private List buildImportExportOptions()
	{
		List activityList = new ArrayList();
		
		String[] intervals = new String[] { "<select>", "Import", "Export"};
		Collections.addAll(activityList, intervals);
		
		if(AppUtils.getClientID(this).equals("077") == true || (AppUtils.getClientID(this).equals("087") == true && AppUtils.getFacilityID(this) == 400))
		{
			activityList.add("Restow");
		}
		
		if(AppUtils.getClientID(this).equals("087") == true && AppUtils.getFacilityID(this) == 400)
		{
			activityList.add("Tranship");
		}
        
		return activityList;
	}
    
	private List buildSizeOptions()
	{
		List activityList = null;

		activityList = new ArrayList();
		
		String[] intervals = new String[] { "<select>", "20","40", "45"};
		Collections.addAll(activityList, intervals);
		
		return activityList;
	}
	

	private List buildScaleOptions()
	{
		List activityList = null;

		activityList = new ArrayList();
		
		String[] intervals = new String[] { "C", "F"};
		Collections.addAll(activityList, intervals);
		
		return activityList;
	}
	
	private List buildVentOptions()
	{
		List activityList = null;

		activityList = new ArrayList();
		
		String[] intervals = new String[] { "<select>", "Closed", "1/4","1/2", "3/4", "Open"};
		Collections.addAll(activityList, intervals);
		
		return activityList;
	}
	
	/**
	 * Yes only dismisses the dialog, so the user can correct the unit ID and press Send again. The
	 * buttons are styled after show() because AlertDialog creates them only when it is shown, and
	 * getButton returns null before that.
	 */
	private void showConfirmDialog(String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(MonitorTicket.this, android.R.style.Theme_Holo_Light_Dialog));
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Yes", null);
		// Declining to change the unit ID sends the ticket as entered
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				sendTicket(MonitorTicket.this, database);
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
		
		Button closeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		closeButton.setBackgroundColor(MonitorTicket.this.getApplicationContext().getResources().getColor(R.color.DARK_SAND));
		closeButton.setTextColor(Color.WHITE);
		
		Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setBackgroundColor(MonitorTicket.this.getApplicationContext().getResources().getColor(R.color.DARK_SAND));
		okButton.setTextColor(Color.WHITE);
	}
	
	/**
	 * Yes finishes the activity and drops the unsent form. No dismisses the dialog and keeps the
	 * form.
	 */
	private void showDiscardDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(MonitorTicket.this, android.R.style.Theme_Holo_Light_Dialog));
		dialog.setTitle("New Monitor Ticket");
		dialog.setMessage("Are you sure you want to discard monitor ticket?");
		dialog.setCancelable(false);
		dialog.setPositiveButton("Ok", null);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
		
		dialog.setNegativeButton("No", null);
		
		AlertDialog alert = dialog.create();
		alert.show();
		
		Button closeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		closeButton.setBackgroundColor(MonitorTicket.this.getApplicationContext().getResources().getColor(R.color.DARK_SAND));
		closeButton.setTextColor(Color.WHITE);
		
		Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setBackgroundColor(MonitorTicket.this.getApplicationContext().getResources().getColor(R.color.DARK_SAND));
		okButton.setTextColor(Color.WHITE);
	}

	/**
	 * Has a single button whose OK always finishes the activity, so every message shown through
	 * this method ends the screen. A null title leaves the dialog untitled.
	 */
	private void showMessageDialog(String title, String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(MonitorTicket.this, android.R.style.Theme_Holo_Light_Dialog));
		
		if(title != null)
		{
			dialog.setTitle(title);
		}
		
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Ok", null);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				finish();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
		
		Button closeButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		closeButton.setBackgroundColor(MonitorTicket.this.getApplicationContext().getResources().getColor(R.color.DARK_SAND));
		closeButton.setTextColor(Color.WHITE);
	}
	
	/**
	 * Sets the facility, depot and bill-to client labels from AppUtils.
	 */
	private void showHeaderInfo()
    {
    		TextView tv;

        tv = (TextView) findViewById(R.id.dms_main_monitor_facilityname_textview);
        tv.setText(AppUtils.getFacilityName(this));
        tv = (TextView) findViewById(R.id.dms_main_monitor_depotname_textview);
        tv.setText(AppUtils.getDepotName(this));
        tv = (TextView) findViewById(R.id.dms_main_monitor_customer_textview);
        tv.setText(AppUtils.getBillToClientName(this));
    }
	
	/**
	 * temperatureCalendar must already exist; the checkbox listener creates it before the first
	 * call. The text uses the default locale's date-time style, and validateFields later stores
	 * that text as the reading date.
	 */
	private void showTemperatureTime() 
	{
		((TextView) findViewById(R.id.dms_main_monitor_timetemp_textview)).setText(dateFormat.format(temperatureCalendar.getTime()));
	}
	
	/**
	 * Same as showTemperatureTime, for plugInCalendar and the plug-in label that validateFields
	 * reads as the plug-in date.
	 */
	private void showPlugInTime() 
	{
		((TextView) findViewById(R.id.dms_main_monitor_plugin_textview)).setText(dateFormat.format(plugInCalendar.getTime()));
	}
}
