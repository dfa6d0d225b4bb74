/*
 * Shows one to three out-gate units loaded from the local outgate table and collects carrier,
 * driver and chassis input. On submit it writes that input back to the table and exports the
 * transaction. It then uploads the transaction with gate photos and an optional signature on a
 * background task and imports the server reply into the same database. It shows the outcome and
 * can print a receipt through ZebraPrintService, whose result comes back through
 * ResultCallbackReceiver to onResult. The order is fixed: onCreate, loadUnits, populateViews, then
 * validateAndCollectInput, submitOutGate, SendOutGateTask, handleSubmitResponse, printOutGate and
 * onResult. The shared state is the units array, database, errorMessage, signatureCaptured and
 * printerAddress.
 */
package com.valnelio.dmsv2;

import app.api.OkHttpSingleton;
import app.api.DmsApi;
import app.data.SubmitResponse;
import app.data.UnitRecord;
import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * Serves as its own click listener for the submit button and as the print result listener. The
 * spinner selection callbacks have no visible effect. Every path that ends the screen calls
 * setResult(806) and then finish.
 */
public class OutGateEquipmentInformation extends Activity implements	AdapterView.OnItemSelectedListener, View.OnClickListener, ResultCallbackReceiver.ResultListener {

	//***********************************************************************

	// API Client.
	public OkHttpSingleton apiClient;

	// Calls the ResultCallbackReceiver
	public ResultCallbackReceiver printReceiver;
	
	// PopUp Progess Bar while sending the PrintOuts
	private ProgressDialog progressDialog;
	
	/**
	 * Opened in onCreate and closed in onDestroy. Every query here uses this one connection, and
	 * so does SendOutGateTask's background thread when it imports the server reply.
	 */
	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	// Builds request URLs and reads server responses.
	private DmsApi requestHelper;

	/**
	 * Set once at the end of onCreate and never refreshed. saveUnitsToDatabase formats its time as
	 * the out gate date, so the stored date is the moment the screen opened, not the moment of
	 * submission.
	 */
	private Calendar calendar;
	
	private final List pendingFiles = null;

	// Gate status codes and descriptions.
	private static final String[][] STATUS_CODES = { 
		{ "SC", "<select>" }, 
		{ "08", "Repaired" }, 
		{ "12", "Available" }, 
		{ "13", "AV Food Grade" },
		{ "14", "Booked" }, 
		{ "17", "Redelivery" },
		{ "20", "Pre-Trip AV" },
		{ "91", "Sale" }, 
		{ "94", "Special***" }, 
		{ "97", "Storm Damage" }, 
		{ "97", "Correction" }, 
		{ "98", "Hold***" } 
	};
	
	// Out gate unit records.
	private UnitRecord[] units;
	
	// Optional message to display.
	private String errorMessage = null;
	
	// MAC address of the default receipt printer.
	private String printerAddress = null;
	
	// Indicates whether or not the user provided a signature.
	private boolean signatureCaptured = false;
	
	// AsyncTask to send pending gate receipts to the server in the background.
	class SendOutGateTask extends AsyncTask<List, Integer, Boolean> {
		// Progress dialog shown while sending.
		ProgressDialog progressDialog;
		
		long startedAt = 0;
		/**
		 * Stays null unless the server answered 200 and the body was read. sendOutGate tests it
		 * for null to tell success from failure.
		 */
		byte[] responseBytes = null;
		
		// Shows the send result.
		protected void showSendResult(final Boolean result){

			// Hide the progress dialog.
			progressDialog.dismiss();
				
			// The branch depends on errorMessage, not on result. submitOutGate clears errorMessage
			// before the task starts, and sendOutGate sets it only on failure. On success the
			// reply is already in the database, and handleSubmitResponse reads it from there on
			// the UI thread.
			if (errorMessage != null)
				Toast.makeText(OutGateEquipmentInformation.this, errorMessage, Toast.LENGTH_LONG).show();
			else
				handleSubmitResponse();
		}
		
		// Updates the progress dialog.
		protected void reportProgress(Integer... values) {
			// The value is read as a position on the 0 to 100 scale that onPreExecute sets.
			progressDialog.setProgress(values[0]);
		}
		
		// Sends list of files to the server and fetches the response.
		protected Boolean sendOutGate(List... params) {
			
			// Runs on the worker thread. Every failure, from the URL, the upload, reading the body
			// or the import, becomes errorMessage plus false, so nothing here throws to the
			// caller.
			try {	
				// Get list of files to upload.
				List files = params[0];
				
		        // Get the URL for the out gate upload.
				String requestUrl = requestHelper.outGateUrl();
		        
				// Make the request and get the response.
		        Response response = apiClient.uploadPhotos(requestUrl, files, 5);
		        // Only a 200 response has its body read. Any other code closes the response at
		        // once to release the connection, and responseBytes stays null.
		        if(response.code()==200)
		        	responseBytes = requestHelper.readBody(response);
		        else
		        	response.close();
		        
				// Catches both non-200 replies and a 200 reply whose body readBody returned as
				// null.
				if (responseBytes == null){
					Log.d("OutGEquip","Status Code = "+response.code());
					errorMessage = "An error occurred trying to send out gate";
					return false;
				}
		        // The import finishes before doInBackground returns, so handleSubmitResponse,
		        // which runs after onPostExecute, can load the reply from the database.
		        DatabaseSync.importServerData(OutGateEquipmentInformation.this, database, responseBytes, null);
			}

			// Some probable error while sending and receiving the transaction to/from the server
			catch (Exception ex)
			{
				// The exception text goes straight into the long toast that showSendResult shows.
				errorMessage = ex.toString();
				Log.d("OutGEquip", errorMessage);
				return  false;
			}
			// Return true to indicate send succeeded.
		    return true;        	
		}
		
		/**
		 * AsyncTask runs doInBackground on a worker thread and the other three callbacks on the UI
		 * thread. Each one only hands off to the matching helper above.
		 */
		@Override
		protected Boolean doInBackground(List... params) {
			return sendOutGate(params);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			reportProgress(values);
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			showSendResult(result);
		}
		
	    @Override
	    protected void onPreExecute() {
			
			// The dialog is built on the UI thread before the upload starts. Because it cannot be
			// cancelled, it blocks further taps such as a second submit until showSendResult
			// dismisses it.
			progressDialog = new ProgressDialog(OutGateEquipmentInformation.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Sending Out Gate");
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();

	    }
	}
	
	//***********************************************************************
	
	// Gets the list of files to be sent to the server.
	private List collectOutGateFiles(Context context) {
		// The list order is gate images first, then the optional signature, then the transaction
		// file last.
		List files = new ArrayList();
		
		// Add the gate images to the list to be uploaded.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File[] dirFiles = dir.listFiles();
		for (int ii=0; ii<dirFiles.length; ii++){
			// The match ignores case. For example "G12.JPG" lowercases to "g12.jpg" and is
			// included, while "photo.jpg" and "g12.png" are skipped.
			if (dirFiles[ii].getName().toLowerCase(Locale.ENGLISH).startsWith("g") && dirFiles[ii].getName().toLowerCase(Locale.ENGLISH).endsWith(".jpg")) 
				files.add(dirFiles[ii]);
		}
		// The flag is set only in onActivityResult. The path is the same signature.jpg that
		// printOutGate attaches to the receipt.
		if (signatureCaptured)
			files.add(new File(dir.getPath() + File.separator + "signature.jpg"));
		
		// Added by path with no existence check. submitOutGate calls exportOutgate just before
		// this, so the transaction data is written first.
		File transFile = new File(context.getFilesDir(), "outgate");
		files.add(transFile);

		return files;
	}
	
	// Hide error textview and textfield
	private void hideErrorViews() {
		((TextView)findViewById(R.id.txtmessageText)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txterror)).setVisibility(View.GONE);
	}
	
	// Hide fields for secondary unit (2 or 3 defined).
	private void hideSecondaryUnitFields() {
		// Hides the second unit's integrity, clean and throughput checkboxes along with its text
		// fields. onCreate calls this only when there is exactly one unit.
		findViewById(R.id.ckbposIntegrity).setVisibility(View.GONE);
		findViewById(R.id.ckbposClean).setVisibility(View.GONE);
		findViewById(R.id.ckbposThroughput).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt2id)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt2BillTo)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt2type)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt2size)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt2status)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlblBillTo2)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlbltype2)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlblsize2)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlblstatus2)).setVisibility(View.GONE);
	}
	
	// Hide owner chassis fields.
	private void hideOwnerChassisFields() {
		((CheckBox)findViewById(R.id.chkownerChassis)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.txtchassisID)).setVisibility(View.GONE);
	}
	
	// Hide fields for third unit (3 defined).
	private void hideThirdUnitFields() {
		// Same as for the second unit, for the third. onCreate calls this when there are one or
		// two units.
		findViewById(R.id.ckbpos3Integrity).setVisibility(View.GONE);
		findViewById(R.id.ckbpos3Clean).setVisibility(View.GONE);
		findViewById(R.id.ckbpos3Throughput).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt3id)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt3BillTo)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt3type)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt3size)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txt3status)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlblBillTo3)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlbltype3)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlblsize3)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.txtlblstatus3)).setVisibility(View.GONE);
	}

	// Loads out gate units from database.
	private void loadUnits() {

		// Load the out gate units.
		Cursor cursor = database.rawQuery("SELECT * FROM outgate ORDER BY _id;", null);
		// Rows go into units[0], units[1] and so on in _id order. The table must hold no more rows
		// than the UnitCount extra created slots for. Columns are read by position, so the table's
		// column order must match these indexes, and indexes 11, 12 and 16 are not read.
		if (cursor.moveToFirst()) {
			int index = 0;
			do {
				units[index].id = cursor.getInt(0);
				units[index].clientId = cursor.getInt(1);
				units[index].vendorId = cursor.getInt(2);
				units[index].depotId = cursor.getInt(3);
				units[index].billToId = cursor.getInt(4);
				units[index].eirNumber = cursor.getString(5);
				units[index].bookingNumber = cursor.getString(6);
				units[index].equipmentId = cursor.getString(7);
				units[index].equipmentPrefix = cursor.getString(8);
				cursor.getString(9);
				units[index].errorText = cursor.getString(10);
				units[index].equipmentType = cursor.getInt(13);
				units[index].equipmentSize = cursor.getString(14);
				units[index].gateStatusId = cursor.getString(15);
				// Resolved through gate_equipment_status at load time. An unknown id gives an
				// empty description.
				units[index].statusDescription = lookupStatusDescription(units[index].gateStatusId);
				units[index].scac = cursor.getString(17);
				units[index].truckCompany = cursor.getString(18);
				units[index].truckNumber = cursor.getString(19);
				units[index].licensePlate = cursor.getString(20);
				units[index].driverName = cursor.getString(21);
				units[index].operatorName = cursor.getString(22);
				++index;
			} while (cursor.moveToNext());
		}
		// Closed after the loop, including when the table is empty and moveToFirst fails.
		cursor.close();
	}

	@Override
	public void onClick(final View v) {
		// The && short-circuits, so submission happens only after validation passes. Validation
		// also copies the screen input into units, which submitOutGate then saves.
		if (v.getId() == R.id.btnsubmit && validateAndCollectInput())
			submitOutGate(OutGateEquipmentInformation.this, database);
	}

	@Override
	// Populates the action bar (menu functions).
	public boolean onCreateOptionsMenu(final Menu menu) {

		// The signature capture menu is inflated only when the client id is not "083". For that
		// client capSign is never offered and signatureCaptured stays false. Returning true still
		// allows the menu to show.
		if (!AppUtils.getClientID(this).equals("083"))
			getMenuInflater().inflate(R.menu.outgate_equipment_info, menu);
		return true;
	}

	// Handle result returned by Signature Capturing Activity
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Request code 15 matches the startActivityForResult call in onOptionsItemSelected. Only
		// RESULT_OK sets the flag.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 15 && resultCode == Activity.RESULT_OK) 
			signatureCaptured  = true;
	}

	// Invoke the Capture Signature Activity on selecting action item
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.capSign) {
			// Cleared before launching, so a cancelled or failed capture leaves no earlier
			// signature marked as present.
			signatureCaptured = false;
			final EditText drvName = (EditText) findViewById(R.id.txtdrvName);
			final Intent intentSignature = new Intent(OutGateEquipmentInformation.this, CaptureSignature.class);
			// Passes the driver name as it is typed at this moment, which may be empty because
			// validation has not run yet.
			intentSignature.putExtra("DriverName", drvName.getText().toString());
			startActivityForResult(intentSignature, 15);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(final AdapterView parent, final View view,
			final int position, final long id) {

		// The returned id is discarded, so selection changes have no effect.
		parent.getId();
	}

	@Override
	public void onNothingSelected(final AdapterView parent) {

	}

	// This listener gets called when the ResultCallbackReceiver is done printing
	@Override
	public void onResult(final int resultCode, final Bundle resultData) {

		// Cancel the progress bar
		Log.i("onReceiveResult", "ResultCode: "+resultCode);
		// Cancels the activity field created by printOutGate, not the upload task's own dialog of
		// the same name. A print result is therefore expected only after printOutGate has run.
		progressDialog.cancel();
					
		// User wants to continue
		if (resultCode == 50) {

			// Return to caller.
			final Intent data = new Intent();
			// Result code 50 ends the screen the same way the No and OK buttons do.
			setResult(806, data);
			OutGateEquipmentInformation.this.finish();
		}
		
		// Result code 55 shows the error text from the "error" extra. Because the dialog cannot be
		// cancelled, the user must either retry or leave with result 806.
		if (resultCode == 55) {
			final AlertDialog.Builder builder = new AlertDialog.Builder( OutGateEquipmentInformation.this);
			builder.setTitle("Printer error");
			builder.setMessage(resultData.getString("error"));
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// A retry re-sends the ClientInfo carried back in resultData through the same
					// receiver.
					ClientInfo pjob = resultData.getParcelable("printout");
					// The retry uses the same receiver, so its outcome also comes back to
					// onResult.
					ZebraPrintService.enqueuePrint(OutGateEquipmentInformation.this, pjob, printReceiver);
	            }
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
	             public void onClick(final DialogInterface dialog, final int which) {
					// Return to caller.
					final Intent data = new Intent();
					setResult(806, data);
					OutGateEquipmentInformation.this.finish();
	            }
			});	
			final AlertDialog dlg = builder.create();
			dlg.show();
			
			// AlertDialog creates its buttons during show(), so getButton and the restyling must
			// come after dlg.show().
			final Button negative = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
			negative.setBackgroundColor(this.getApplicationContext().getResources().getColor( R.color.MAROON));
			negative.setTextColor(Color.WHITE);
			final Button positive = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
			positive.setBackgroundColor(getApplicationContext().getResources().getColor( R.color.MAROON));
			positive.setTextColor(Color.WHITE);
		}
		
	}

	// Handles response from the server and delegates appropriate messaging
	private void handleSubmitResponse() {

		// Load the server response.
		final SubmitResponse response = new SubmitResponse();
		// Reads the reply that SendOutGateTask imported into the database.
		if (!response.load(database))
			showResultDialog(null, "No submission response received from server. Please contact support.");

		// Check status and handle output.
		if (response.getStatus().toLowerCase(Locale.ENGLISH).equals("approved")) {
			// Offers printing only when a default printer row exists. As a side effect it also
			// refreshes printerAddress.
			if (hasDefaultPrinter())
				showConfirmPrintDialog("Out Gate Accepted", "Out Gate completed for unit(s) #: " + response.getUnitNumber() + "\r\nAssigned Interchange: " + response.getInterchange() + "\r\nWould you like to print Out Gate?");
			else {
				showResultDialog("Out Gate Accepted", "Out Gate completed for unit #: " + response.getUnitNumber() + ". Assigned Interchange: " + response.getInterchange());
			}
		} else if (response.getStatus().toLowerCase(Locale.ENGLISH).equals("error"))
			showResultDialog("Out Gate Error", "An error occurred processing Out Gate for unit " + response.getUnitNumber() + ". " + response.getErrorMessage());
	}

	// Determine if there is a default printer defined.
	private boolean hasDefaultPrinter() {

		// Reset first, so an address from an earlier call cannot count when no default row exists
		// now. If several rows are marked default, the first one returned is used.
		printerAddress = null;
		final Cursor cursor = database.rawQuery("SELECT printer_mac_address FROM printers WHERE default_printer = '1';", null);
		if (cursor.moveToFirst())
			printerAddress = cursor.getString(0);
		cursor.close();

		return (printerAddress != null);
	}

	// Prompts user to confirm gate receipt print request.
	private void showConfirmPrintDialog(final String title, final String message) {
		// Yes hands off to printOutGate, and the screen then closes later from onResult. No
		// returns 806 at once.
		final AlertDialog.Builder builder = new AlertDialog.Builder(OutGateEquipmentInformation.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				printOutGate();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Return to caller.
				final Intent data = new Intent();
				setResult(806, data);
				OutGateEquipmentInformation.this.finish();
			}
		});

		// Show the dialog.
		final AlertDialog dlg = builder.create();
		dlg.show();
		
		final Button negative = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
		negative.setBackgroundColor(this.getApplicationContext().getResources().getColor( R.color.MAROON));
		negative.setTextColor(Color.WHITE);
		final Button positive = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setBackgroundColor(getApplicationContext().getResources().getColor( R.color.MAROON));
		positive.setTextColor(Color.WHITE);
	}
	
	// Show message dialogs.
	private void showResultDialog(final String title, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder( OutGateEquipmentInformation.this);
		// A null title, as in the missing-response case, gives a dialog with a message only.
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", null);
		// Any dismissal of this dialog ends the screen with result 806.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
			public void onClick(final DialogInterface dialog, final int which) {
                
            	// Return to caller.
        		final Intent data = new Intent();
        		setResult(806, data);
        		OutGateEquipmentInformation.this.finish();
            }
        });	
		final AlertDialog dlg = builder.create();
		dlg.show();
		
		final Button positive = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setBackgroundColor(this.getApplicationContext().getResources().getColor( R.color.MAROON));
		positive.setTextColor(Color.WHITE);
	}

	// Sends the gate images and the out gate transaction request to the server.
	private void submitOutGate(final Context context, final SQLiteDatabase database) {
		
		// Clear message table.
		try {
			// The steps must stay in this order. Tables are cleared, then the gate details are
			// saved, then the transaction is exported from that database, and only then are the
			// files listed. Any exception along the way is logged and shown as a toast, and the
			// upload task is not started.
			database.delete("info", null, null);
			database.delete("message", null, null);
			
			// Save the out gate units.
			saveUnitsToDatabase();

			// Write the out gate transaction data to file.
			DatabaseSync.exportOutgate(context, database);
			
			// Get the files to send.
			final List files = collectOutGateFiles(OutGateEquipmentInformation.this);
			
			// Send files to the server in the background.
			errorMessage = null;
			(new SendOutGateTask()).execute(files);
		}
		catch (Exception e) 
		{
			// The exception text is shown to the user as it is.
			Log.d("OutGEquip", e.toString());
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	// Populate views with data for selected unit.
	private void populateViews() {
		
		// First unit data.
		Date dt = new Date();
		// Shows the current time in the default locale. This is separate from the date that
		// saveUnitsToDatabase stores, which uses the MM/dd/yy pattern with Locale.US.
		DateFormat format = new SimpleDateFormat("M/d/yyyy hh:mm a");
		StringBuilder strDate = new StringBuilder(format.format(dt));
		((TextView) findViewById(R.id.txtoutgateDate)).setText(strDate);
		((TextView) findViewById(R.id.txtbkgnum)).setText(units[0].bookingNumber);
		// Unlike scac and truckCompany below, errorText is not null-checked, so column 10 must
		// hold a string for the first unit.
		if (!units[0].errorText.isEmpty()) {
			((TextView) findViewById(R.id.txterror)).setText(units[0].errorText);
			showErrorViews();
		}
		else
			hideErrorViews();
		((TextView) findViewById(R.id.txtcntrId)).setText(units[0].equipmentId);
		final TextView txtbilltoName = (TextView) findViewById(R.id.txtbillTo);
		// When the unit's bill-to id is the configured one, the stored name is used. Otherwise
		// user_locations is queried, and an empty result leaves the view's text unchanged.
		if (units[0].billToId == AppUtils.getBillToClientID(this))
			txtbilltoName.setText(AppUtils.getBillToClientName(this));
		else {
			final String billto = lookupBillToClientName(units[0].billToId);
			if (!billto.isEmpty())
				txtbilltoName.setText(billto);
		}
		((TextView) findViewById(R.id.txttypeid)).setText(AppUtils.getEquipmentTypeName(units[0].equipmentType));
		// Owner chassis fields are hidden when any of the one to three units has equipment type 1.
		// For example, two units of types 2 and 1 hide them, while types 2 and 3 show them.
		if ((units.length == 1 && units[0].equipmentType == 1) || (units.length == 2 && (units[0].equipmentType == 1 || units[1].equipmentType == 1)) || (units.length == 3 && (units[0].equipmentType == 1 || units[1].equipmentType == 1 || units[2].equipmentType == 1))) 
			hideOwnerChassisFields();
		else {
			// Shows the fields before attaching the listener, so the text field first matches the
			// checkbox's current state.
			showChassisFields();
			setupChassisCheckListener();
		}
		((TextView) findViewById(R.id.txtsize)).setText(units[0].equipmentSize);
		((TextView) findViewById(R.id.txtstatus)).setText(units[0].statusDescription);
		
		// Hidden by default. Only a second unit under client "083" makes it visible and
		// pre-checked. validateAndCollectInput reads its checked state even when it is hidden, so
		// other clients always save false for units[1].
		final CheckBox ckbThroughput2 = (CheckBox) findViewById(R.id.ckbposThroughput);
		ckbThroughput2.setVisibility(View.GONE);
		
		// Second or third unit data.
		if (units.length == 2 || units.length == 3) {
			((TextView) findViewById(R.id.txt2id)).setText(units[1].equipmentId);
			final TextView txtbilltoName2 = (TextView) findViewById(R.id.txt2BillTo);
			if (units[1].billToId == AppUtils.getBillToClientID(this))
				txtbilltoName2.setText(AppUtils.getBillToClientName(this));
			else {
				final String billto = lookupBillToClientName(units[1].billToId);
				if (!billto.isEmpty())
					txtbilltoName2.setText(billto);
			}
			((TextView) findViewById(R.id.txt2type)).setText(AppUtils.getEquipmentTypeName(units[1].equipmentType));
			((TextView) findViewById(R.id.txt2size)).setText(units[1].equipmentSize);
			((TextView) findViewById(R.id.txt2status)).setText(units[1].statusDescription);
			if (AppUtils.getClientID(this).equals("083")) {
				ckbThroughput2.setVisibility(View.VISIBLE);
				ckbThroughput2.setChecked(true);
			}
			else {
				ckbThroughput2.setVisibility(View.GONE);
				ckbThroughput2.setChecked(false);
			}
			
			// The third unit is filled only inside the multi-unit branch, when exactly three
			// records exist.
			if (units.length == 3) {
				// Third unit data.
				((TextView) findViewById(R.id.txt3id)).setText(units[2].equipmentId);
				final TextView txtthirdBillto = (TextView) findViewById(R.id.txt3BillTo);
				if (units[2].billToId == AppUtils.getBillToClientID(this))
					txtthirdBillto.setText(AppUtils.getBillToClientName(this));
				else {
					final String billto = lookupBillToClientName(units[2].billToId);
					if (!billto.isEmpty())
						txtthirdBillto.setText(billto);
				}
				((TextView) findViewById(R.id.txt3type)).setText(AppUtils.getEquipmentTypeName(units[2].equipmentType));
				((TextView) findViewById(R.id.txt3size)).setText(units[2].equipmentSize);
				((TextView) findViewById(R.id.txt3status)).setText(units[2].statusDescription);
			}
		}
		
		// Carrier fields.
		if (units[0].scac != null && !units[0].scac.isEmpty())
			((EditText) findViewById(R.id.txtSCAC)).setText(units[0].scac);
		// Carrier fields are prefilled only when the loaded value is non-empty. Otherwise the user
		// must type them before validation passes.
		if (units[0].truckCompany != null && !units[0].truckCompany.isEmpty()) 
			((EditText) findViewById(R.id.txtcarrierName)).setText(units[0].truckCompany);
	}
	
	// Show error textview and textfield
	private void showErrorViews() {
		((TextView)findViewById(R.id.txtmessageText)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.txterror)).setVisibility(View.VISIBLE);
	}
	
	// Show chassis check-box and possibly textbox if checked.
	private void showChassisFields() {

		// Whether the chassis id field shows follows the checkbox's current checked state.
		final CheckBox ckbownerChassis = (CheckBox) findViewById(R.id.chkownerChassis);
		ckbownerChassis.setVisibility(View.VISIBLE);
		final EditText txtchassisId = (EditText) findViewById(R.id.txtchassisID);
		if (ckbownerChassis.isChecked())
			txtchassisId.setVisibility(View.VISIBLE);
		else
			txtchassisId.setVisibility(View.GONE);
	}
	
	// Saves the out gate date and details for each unit.
	private void saveUnitsToDatabase() {
		
		// Save the gate status for each unit.
		String ogdate = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US).format(calendar.getTime());
		// Every unit gets the same ogdate. The value is also stored in eirDate, which printOutGate
		// prints, so printing must follow a save.
		for (int ii=0; ii<units.length; ii++) {
			final ContentValues values = new ContentValues();
			values.put("ogDate", ogdate);
			units[ii].eirDate = ogdate;
			// Stored as the text "1" or "0". Only units[1].throughput is set from the screen, in
			// validateAndCollectInput.
			if (units[ii].throughput)
				values.put("ogThroughput", "1");
			else
				values.put("ogThroughput", "0");
			// Integer.valueOf throws NumberFormatException on a non-numeric gate id. submitOutGate
			// catches it before any upload starts.
			values.put("ogIssuedGate", Integer.valueOf(AppUtils.getGateNameID(this)));
			// Carrier, driver, chassis and comment columns are written only on the first unit's
			// row.
			if (ii == 0) {
				// Carrier detail needs to be saved only for the first unit
				values.put("ogSCAC", units[0].scac);
				values.put("ogTruckNumber", units[0].truckNumber);
				values.put("ogLicensePlate", units[0].licensePlate);
				values.put("ogDriverName", units[0].driverName);
				if (units[0].ownerChassis)
					values.put("ogOwnerChassis", "1");
				else
					values.put("ogOwnerChassis", "0");
				// Chassis id and truck company are put only when non-empty. Otherwise the update
				// leaves those columns as they were.
				if (units[0].chassisId != null && !units[0].chassisId.isEmpty()) 
					values.put("ogOwnerChassisID", units[0].chassisId);
				if (units[0].truckCompany != null && !units[0].truckCompany.isEmpty()) 
					values.put("ogTruckCo", units[0].truckCompany);
				values.put("ogComments", units[0].comments);
			}
			// Updates exactly the row whose _id was loaded into this record.
			database.update("outgate", values, "_id = ?", new String[] { String.valueOf(units[ii].id) });
		}
	}

	// Validate the entered data and collect input into the unit records
	private boolean validateAndCollectInput() {
		
		// Determine if throughput should be set (if checkbox present).
		if (units.length == 2 || units.length == 3) {
			// Read only when a second unit exists, matching populateViews, which sets the box only
			// in that case.
			final CompoundButton chkThroughput = (CheckBox) findViewById(R.id.ckbposThroughput);
			units[1].throughput = chkThroughput.isChecked();
		}		
		
		final EditText chassisID = (EditText) findViewById(R.id.txtchassisID);
		// Taken only when non-empty. The checkbox listener clears the text on uncheck, so a
		// hidden, unchecked field adds nothing here.
		if (!chassisID.getText().toString().isEmpty()) 
			units[0].chassisId = chassisID.getText().toString();
		final EditText scac = (EditText) findViewById(R.id.txtSCAC);
		// Fields are checked in order: SCAC, the carrier name when SCAC is MISC, then truck,
		// license and driver. The first empty one shows a dialog and returns false, but values
		// already copied into units[0] stay there.
		if (scac.getText().toString().isEmpty()) {
			AppUtils.showMessageDialog(OutGateEquipmentInformation.this, "Out Gate", "Please enter a SCAC");
			return false;
		}
		// The match is exact and case-sensitive. On this path the carrier name is required and
		// stored as truckCompany, and units[0].scac is not assigned from the field.
		if (scac.getText().toString().equals("MISC")) {
			final EditText carrierName = (EditText) findViewById(R.id.txtcarrierName);
			if (carrierName.getText().toString().isEmpty()) {
				AppUtils.showMessageDialog(OutGateEquipmentInformation.this, "Out Gate", "Please enter trucking company name");
				return false;
			}
			units[0].truckCompany = carrierName.getText().toString();
		}
		else
			units[0].scac = scac.getText().toString();
		final EditText truckNumber = (EditText) findViewById(R.id.txttrucknum);
		if (truckNumber.getText().toString().isEmpty()) {
			AppUtils.showMessageDialog(OutGateEquipmentInformation.this, "Out Gate", "Please enter a Truck Number");
			return false;
		}
		units[0].truckNumber = truckNumber.getText().toString();
		final EditText licPlahe = (EditText) findViewById(R.id.txtlicNum);
		if (licPlahe.getText().toString().isEmpty()) {
			AppUtils.showMessageDialog(OutGateEquipmentInformation.this, "Out Gate", "Please enter a License Number");
			return false;
		}
		units[0].licensePlate = licPlahe.getText().toString();
		final EditText drvName = (EditText) findViewById(R.id.txtdrvName);
		if (drvName.getText().toString().isEmpty()) {
			AppUtils.showMessageDialog(OutGateEquipmentInformation.this, "Out Gate", "Please enter a Driver Name");
			return false;
		}
		units[0].driverName = drvName.getText().toString();
		final CompoundButton chkownerChassis = (CheckBox) findViewById(R.id.chkownerChassis);
		// Read even when the checkbox is hidden, in which case its unchecked state saves "0".
		units[0].ownerChassis = chkownerChassis.isChecked();
		final EditText txtcomments = (EditText) findViewById(R.id.txtcomments);
		// Comments are optional and may be empty. printOutGate prints them only when they are
		// non-empty.
		units[0].comments = txtcomments.getText().toString();

		return true;
	}

	// Set chassis text field visible when checkbox is clicked.
	private void setupChassisCheckListener() {

		// Attached only when the chassis fields are shown, so the text field toggles with each
		// click.
		final CheckBox ckbownerChassis = (CheckBox) findViewById(R.id.chkownerChassis);
		ckbownerChassis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final EditText txtchassisId = (EditText) findViewById(R.id.txtchassisID);
				final CheckBox chk = (CheckBox) v;
				if (chk.isChecked())
					txtchassisId.setVisibility(View.VISIBLE);
				else {
					// Clears the text before hiding it, so a chassis id typed and then unchecked
					// is not collected on submit.
					txtchassisId.setText("");
					txtchassisId.setVisibility(View.GONE);
				}
			}
		});
	}

	// Determine bill to client name from client id.
	private String lookupBillToClientName(final int billToClientId) {
		// Returns an empty string when no row matches, and callers test for that with isEmpty. All
		// three values are bound as parameters, and the DISTINCT plus ORDER BY return the
		// alphabetically first name when several exist.
		String name = "";
		final String sqlQuery = "SELECT DISTINCT BillToClientName FROM user_locations WHERE ClientID = ?" +
							" AND FacilityID = ?" +
							" AND BillToClientID = ?" +
							" ORDER BY BillToClientName";
		final Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(AppUtils.getClientID(this)),
				String.valueOf(AppUtils.getFacilityID(this)), String.valueOf(billToClientId) });
		if (cursor.moveToFirst())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}
	
	// Look up gate status description.
	private String lookupStatusDescription(final String gateStatusId) {

		// Returns an empty string when the id has no description. String.valueOf binds a null id
		// as the text "null".
		String description = "";
		final String sqlQuery = "SELECT DISTINCT description FROM gate_equipment_status WHERE gate_status_id = ?";
		final Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(gateStatusId) });
		if (cursor.moveToFirst())
			description = cursor.getString(0);
		cursor.close();
		return description;
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Initialize data controls.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outgate_equipment_information);
		
		// Initializing ResultCallbackReceiver and Handler
		printReceiver = new ResultCallbackReceiver(new Handler());
		// Registers this activity so that print outcomes sent through printReceiver arrive in
		// onResult.
		printReceiver.setListener(this);
		
		// Determine number of units and create a unit record for each one.
		int units_len = 0;
		// With no extras the unit count stays 0, and an empty units array is created.
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		   units_len  = extras.getInt("UnitCount");

		// Initialize database connections.
		dbHelper = new DmsDatabaseHelper(this);
		// Writable because submitOutGate, saveUnitsToDatabase and the reply import all write
		// through this handle.
		database = dbHelper.getWritableDatabase();
		
		// API client and request helper for server communications.
		apiClient = new OkHttpSingleton();
		// apiClient ends up holding the shared instance from getInstance.
		apiClient = OkHttpSingleton.getInstance();
		// The request helper is built with the same database connection used by this activity.
		requestHelper = new DmsApi(this, database);

		// Hide secondary unit data fields if only one unit.
		// Hide third unit data fields if only two units.
		if (units_len == 1) {
			// A count of 1 hides the second and third unit views, 2 hides only the third, and 3
			// shows all of them.
			hideSecondaryUnitFields();
			hideThirdUnitFields();
		} else if (units_len == 2)
			hideThirdUnitFields();

		// Create the unit record array for selected unit(s).
		units = new UnitRecord[units_len];
		// Every slot gets a record before loadUnits assigns its fields by index.
		for (int ii = 0; ii < units_len; ++ii)
			units[ii] = new UnitRecord();
		
		// Load the user selected units.
		loadUnits();
		
		// Client "053" relabels this field, and printOutGate prints the truck number under the
		// same label for that client.
		if (AppUtils.getClientID(this).equals("053"))
			((TextView) findViewById(R.id.txtRdDti)).setText("DTR Number");

		// Must run after loadUnits, because it reads units[0] and the other units directly.
		populateViews();
		
		// Clear out old gate information from shared preferences.
		AppUtils.clearGateInfo(this);
		
		// Clear out old signature flag.
		signatureCaptured = false;
		
		// Captured after the views are filled. Its time becomes the saved out gate date.
		calendar = Calendar.getInstance();

		((Button) findViewById(R.id.btnsubmit)).setOnClickListener(OutGateEquipmentInformation.this);
	}

	@Override
	protected void onDestroy() {
		// Closes the helper and the shared database when the activity is destroyed.
		super.onDestroy();

		if (dbHelper != null)
			dbHelper.close();

		if (database != null)
			database.close();
	}

	// Saves the print receiver with the instance state.
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The receiver is stored as a Parcelable under the key "PrintReceiver".
		savedInstanceState.putParcelable("PrintReceiver", printReceiver);
		super.onSaveInstanceState(savedInstanceState);
	}

	// Called when the application moves to the foreground.
	@Override
	public void onStart() {
		// No work beyond the superclass.
		super.onStart();
	}

	// Builds the out gate receipt and sends it to the Zebra print service.
	private void printOutGate() {
		// Spawn progress bar till we get confirmation from printer 
		progressDialog = new ProgressDialog(OutGateEquipmentInformation.this);
		// The spinner cannot be cancelled by the user and stays until onResult cancels it.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Printing Out Gate");
		progressDialog.show();		
			
		ArrayList errors = new ArrayList();
		ArrayList unitMessages = new ArrayList();
		StringBuilder lbHdr = new StringBuilder();
		// Header information
		switch (AppUtils.getClientID(OutGateEquipmentInformation.this)) {
			// The first header line depends on the client id. Any other id gets no name line, so
			// the header then starts with a newline before "By:".
			case "053":
				lbHdr.append("Bayside Equipment Depot");
				break;
			case "083":
				lbHdr.append("Example Terminal Operators");
				break;
			case "099":
				lbHdr.append("Sample Gate Software");
				break;
		}
			
		// eirDate is set by saveUnitsToDatabase during submit, so the receipt shows the saved out
		// gate date.
		lbHdr.append("\nBy: "+units[0].operatorName+" "+units[0].eirDate);
		lbHdr.append("\nEquipment Interchange Receipt");
		lbHdr.append("\nGate Out"+AppUtils.getGateNameID(OutGateEquipmentInformation.this));
		lbHdr.append("\nLocation: "+AppUtils.getDepotName(OutGateEquipmentInformation.this));
		lbHdr.append("\n");

		// Equipment information
		StringBuilder billText = new StringBuilder();
		billText.append("Customer: ");
		// Uses AppUtils.lookupBillToClientName with the unit's client, vendor, depot and bill-to
		// ids, not this class's own lookup.
		billText.append(AppUtils.lookupBillToClientName(OutGateEquipmentInformation.this, database, units[0].clientId, units[0].vendorId, units[0].depotId, units[0].billToId));
		billText.append("\nEIR: ");
		billText.append(units[0].eirNumber);
		billText.append("\nEIR Date: ");
		billText.append(units[0].eirDate);
		billText.append("\nBooking: ");
		billText.append(units[0].bookingNumber);
		billText.append("\nEquipment Type: ");
		billText.append(AppUtils.getEquipmentTypeName(units[0].equipmentType));
		billText.append("\nEquipment ID: ");
		billText.append(units[0].equipmentId);
		billText.append("\nEquipment Size: ");
		billText.append(units[0].equipmentSize);
		billText.append("\nEquipment Status: ");
		billText.append(AppUtils.getGateStatusDescription(database, units[0].gateStatusId));

		// The second unit is printed as Companion and the third as Related, each after a dashed
		// separator.
		if (units.length>1) {
			// Additional equipment
			billText.append("\n--------------");
			if (AppUtils.getClientID(OutGateEquipmentInformation.this).equals("083")) {
				billText.append("\nCustomer: ");
				// For client "083" the second unit's customer is looked up with depot 105 in place
				// of the unit's own depotId.
				billText.append(AppUtils.lookupBillToClientName(OutGateEquipmentInformation.this, database, units[1].clientId, units[1].vendorId, 105, units[1].billToId));
			} else {
				billText.append("\nCustomer: ");
				billText.append(AppUtils.lookupBillToClientName(OutGateEquipmentInformation.this, database, units[1].clientId, units[1].vendorId, units[1].depotId, units[1].billToId));
			}

			billText.append("\nCompanion Type: ");
			billText.append(AppUtils.getEquipmentTypeName(units[1].equipmentType));
			billText.append("\nCompanion ID: ");
			billText.append(units[1].equipmentId);
			billText.append("\nCompanion Size: ");
			billText.append(units[1].equipmentSize);
			billText.append("\nCompanion Status: ");
			billText.append(AppUtils.getGateStatusDescription(database, units[1].gateStatusId));

			if (units.length>2) {
				// Additional equipment
				billText.append("\n--------------");
				billText.append("\nCustomer: ");
				billText.append(AppUtils.lookupBillToClientName(OutGateEquipmentInformation.this, database, units[2].clientId, units[2].vendorId, units[2].depotId, units[2].billToId));
				billText.append("\nRelated Type: ");
				billText.append(AppUtils.getEquipmentTypeName(units[2].equipmentType));
				billText.append("\nRelated ID: ");
				billText.append(units[2].equipmentId);
				billText.append("\nRelated Size: ");
				billText.append(units[2].equipmentSize);
				billText.append("\nRelated Status: ");
				billText.append(AppUtils.getGateStatusDescription(database, units[2].gateStatusId));
			}
		}

		// The trailer section is built from units[0], which validateAndCollectInput filled with
		// the carrier and driver data.
		billText.append("\n--------------");
		if (units[0].ownerChassis)
			billText.append("\nOwner Chassis: Yes");
		if (units[0].chassisId != null && !units[0].chassisId.isEmpty()) {
			billText.append("\nChassis ID: ");
			billText.append(units[0].chassisId);
		}
		billText.append("\nTrucker: ");
		billText.append(units[0].scac);
		// For client "053" the same truckNumber value is printed under the DTR Number label.
		if (AppUtils.getClientID(OutGateEquipmentInformation.this).equals("053")) {
			billText.append("\nDTR Number: ");
			billText.append(units[0].truckNumber);
		} else {
			billText.append("\nTruck Number: ");
			billText.append(units[0].truckNumber);
		}
		billText.append("\nLicense Plate: ");
		billText.append(units[0].licensePlate);
		billText.append("\nDriver Name: ");
		billText.append(units[0].driverName);
		if (units[0].comments != null && !units[0].comments.isEmpty()) {
			billText.append("\nComments: ");
			billText.append(units[0].comments);
		}
		// Only the label is added here. The image itself is attached below through setImagePath.
		if (signatureCaptured)
			billText.append("\nDriver Signature:\n");
		
		String msg = billText.toString();
		// The job carries the header, the body and an optional image path. onResult later reads a
		// ClientInfo under "printout" to retry.
		ClientInfo printJob = new ClientInfo();

		// Attached only when a capture succeeded, using the same file that was uploaded with the
		// gate images.
		if (signatureCaptured) {
			File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// setImagePath receives the signature image path, setHeader the header and setBody
			// the receipt body. The path is the same file uploaded by collectOutGateFiles.
			printJob.setImagePath(dir.getPath() + File.separator + "signature.jpg");
		}
		
		// The header and body are stored separately, so the header text never mixes into the body
		// string.
		printJob.setHeader(lbHdr.toString());
		printJob.setBody(msg);
		
		// Send to Zebra Service 
		ZebraPrintService.enqueuePrint(OutGateEquipmentInformation.this, printJob, printReceiver);
	}

}
