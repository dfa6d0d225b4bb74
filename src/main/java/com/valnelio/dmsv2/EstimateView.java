/*
 * Shows one stored estimate as a formatted report and lets the user complete it, change its
 * mechanic, open it for editing or print it. onCreate opens the local database, loads the
 * estimate_header row into estimateData, copies its IDs into AppUtils, and builds HTML report
 * lines from the header, additional equipment, repair lines and their parts; the joined text is
 * displayed and kept in reportText. The complete and change-mechanic buttons appear only for
 * approved estimates that pass the client, facility and depot rules in updateButtonVisibility.
 * Completing runs SendEstimateTask, which calls fetchEstimateComplete with completeFlag, imports
 * the returned bytes into the database and then shows the stored submit response. Printing and the
 * photo lookup are asynchronous: print results return through printReceiver to onResult, and
 * photos fetched at start are handed on when the estimate is opened for editing.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ServiceHolder;
import app.api.DmsApi;
import app.data.EstimateDetailLoader;
import app.data.EstimateHeader;
import app.data.SubmitResponse;
import app.data.TariffRepository;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;
import kotlin.collections.ArraysKt;

import com.valnelio.dmsv2.ObjectModels.EstimatePhotoLookupResponse;
import com.valnelio.dmsv2.ObjectModels.EstimatePhotos;
import com.valnelio.dmsv2.ObjectModels.PhotosResponse;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EstimateView extends Activity implements View.OnClickListener, ResultCallbackReceiver.ResultListener {
	
	/**
	 * Writable database opened in onCreate and closed in onDestroy; every query here and in
	 * SendEstimateTask runs against it.
	 */
	private SQLiteDatabase db;
	/**
	 * Built over db in onCreate; SendEstimateTask calls it on its worker thread.
	 */
	private DmsApi submitter;
	/**
	 * Spinner shown while a print job runs; onResult cancels it. SendEstimateTask uses its own
	 * field of the same name instead of this one.
	 */
	private ProgressDialog progressDialog;
	private DmsDatabaseHelper dbHelper;
	
	/**
	 * Set in onCreate from the EstimateStatus extra, or empty when there are no extras; being
	 * static, it is shared by all instances until the next onCreate sets it.
	 */
	private static String estimateStatus = "";
	   /**
	    * Given to every print job so that print results reach onResult.
	    */
	   public ResultCallbackReceiver printReceiver;
	   /**
	    * Set by SendEstimateTask on failure; callers reset it to null before each run, because
	    * onSendFinished chooses between the toast and the result dialog by this field alone.
	    */
	   private String errorMessage = null;
	   /**
	    * Copied from the header in onCreate and passed to EstimateContainer.
	    */
	   private int applicationId = 0;
	   private boolean offHire = false;
	   /**
	    * Created in onCreate before loadEstimateHeader fills it; every later read of estimate
	    * values goes through it.
	    */
	   private EstimateHeader estimateData = null;
	   /**
	    * HTML of the whole report, kept so the print menu item can turn it into plain text.
	    */
	   private String reportText = null;
	   
	   /**
	    * Static holder for the mechanic ID exchanged with ChangeMechanic; the value actually sent
	    * is estimateData.mechanicId.
	    */
	   private static String mechanicId = "";
	   
	   /**
	    * Filled by the photo lookup callback; photosResponse stays null until a successful reply
	    * whose status is success arrives.
	    */
	   private EstimatePhotoLookupResponse photoLookupResponse;
	   private PhotosResponse photosResponse;
 
	   /**
	    * Text "0" or "1", set just before each SendEstimateTask run and passed as the last
	    * argument of fetchEstimateComplete.
	    */
	   private static String completeFlag = "";
	   
	   /**
	    * Used as the No handler of the printer error dialog; buttonId is ignored.
	    */
	   private static void cancelDialog(DialogInterface dialog, int buttonId)
	   		{ dialog.cancel();	  }
	   
	    private static void dismissDialog(DialogInterface dialog, int buttonId)
	   		{ dialog.dismiss();	  }
	
	 /**
	  * The dialog cannot be cancelled; its OK button sets result 200 and finishes this activity,
	  * which is the same result onActivityResult passes up for request 400. A null title leaves
	  * the dialog without a title.
	  */
	 private void showResultDialog(String title, String body)
	   {
			AlertDialog.Builder	builder = new AlertDialog.Builder(this);
			
			if (title != null) builder.setTitle(title);
			builder.setMessage(body);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok",  null);
			builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int id) {
																			Intent i = new Intent();
																			
																			EstimateView.this.setResult(200, i);
																			EstimateView.this.finish();
																		} });
			AlertDialog dialog = builder.create();
			
			dialog.show();
			// getButton only returns a button once the dialog has been shown, so the styling has
			// to follow show.
			Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positive.setBackgroundColor(getResources().getColor(R.color.applicationBlue));
			positive.setTextColor(Color.WHITE);
	   }
	
	 /**
	  * No sends with completeFlag "0" and Yes with "1"; both clear errorMessage and start a fresh
	  * SendEstimateTask, so the answer only changes the flag value sent.
	  */
	 private void showCompleteConfirm(String title, String body)
	   {
			AlertDialog.Builder	builder = new AlertDialog.Builder(this);
			
			if (title != null) builder.setTitle(title);
			builder.setMessage(body);
			builder.setCancelable(false);
			builder.setNegativeButton("No", 
			new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				completeFlag = "0";
				EstimateView.this.errorMessage = null;
				  
				  SendEstimateTask submitEstimate = new SendEstimateTask();
					submitEstimate.execute(); 
				} });
		
			builder.setPositiveButton("Yes", 
									  new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													completeFlag = "1";
													EstimateView.this.errorMessage = null;
													  
													  SendEstimateTask submitEstimate = new SendEstimateTask();
														submitEstimate.execute(); 
												} });

			AlertDialog dialog = builder.create();
			
			dialog.show();
			Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positive.setBackgroundColor(getResources().getColor(R.color.applicationBlue));
			positive.setTextColor(Color.WHITE);
	   }

// Number of 35-character lines a text of the given length takes up.
private int linesFor(int length) {
      int lines = 0;
   
      // Integer division truncates before Math.round sees the value, so 34 gives 0, 35 and 69 give
      // 1, and 70 gives 2.
      if (length < 35) return 0;
      
      lines = Math.round(length / 35);
      
      return lines;
   }   
   
   /**
    * Looks up the per-location flag in user_locations for the client, bill-to client, depot and
    * facility currently held in AppUtils. A missing row, any value other than 1, or any exception
    * during the lookup yields false.
    */
   private Boolean hasCompleteButton() {
	   Cursor cr;
	      String query;
	      String clientId;
	      int clId;
	      
	      int ret = 0;
	      
	      try { 
	      clientId = AppUtils.getClientID(this);
	      clId = AppUtils.getFacilityID(this);
	      int depId = AppUtils.getDepotID(this);
	      
	      query = "SELECT EstimateCompleteButtonAvailable FROM user_locations WHERE " +
	      		"ClientID=? " + 
	      		" AND BillToClientID = ? " + 
	      		" AND LocationID = ? " + 
	      		" AND FacilityID = ? ";
	      // The depot ID fills the LocationID parameter; the argument order must follow the
	      // placeholders in the query.
	      cr = db.rawQuery(query, new String[] { clientId,
	      		String.valueOf(AppUtils.getBillToClientID(this)),
	      		String.valueOf( depId ),
	      		String.valueOf( clId ) });
	      
	      	  // Only the first matching row is read.
	      	  if (cr.moveToFirst()) 
	      		  ret = cr.getInt(0);
	      cr.close();
	      } catch (Exception ex) {
	    	  Log.d("EstimateView","HasEstimateCompleteButton: " + ex.getMessage());
	      }
	      
	      if (ret == 1) return true;
	      return false;
   }
   
   private void hideButtons()
	   {
		   Button but = (Button)this.findViewById(R.id.approvalButton);
		   but.setVisibility(View.GONE);
		   but = (Button)this.findViewById(R.id.changeButton);
		   but.setVisibility(View.GONE);

	   }
   
/**
 * Reads only the first row of estimate_header into estimateData; each getter index follows the
 * column order of the SELECT, so adding or moving a column shifts every later index. Client,
 * depot, facility, bill-to and SCAC values are also stored in AppUtils, which
 * updateButtonVisibility, hasCompleteButton and the photo lookup read afterwards. With no row,
 * estimateData keeps its defaults and AppUtils is left unchanged.
 */
private void loadEstimateHeader()
{
	   String query;
	   Cursor data;
	   
	   query = "SELECT _id," +
	   							"emClientID," +
								"emClientName," +
								"emVendorID," +
								"emVendorName," +
								"emDepotID," +
								"emDepotName," +
								"emVendorRefNmbr," +
								"emRevisionNmbr," +
								"emLastRevision," +
								"emIssuedByID," +
								"emEstimateDate," +
								"application_id," +
								"emEquip1ID," +
								"emEquipInDate," +
								"emEquipInEIR," +
								"emRelatedEquipID," +
								"emMemo," +
								"emFMCSAAuthorizationNmbr," +
								"emGensetHrs," +
								"emVessel," +
								"emVoyage," +
								"emLessorID," +
								"emWorkCompleted," +
								"emOffHire," +
								"emDVIR," +
								"emLaborRate," +
								"emMechanicID," +
								"emFacilityID," +
								"emFacilityName," + 
								"emDMSFacilityID," +
								"emBillToClientID," +
								"emBillToClientName," +
								"emSubmissionType," +
								"emClientUUID," +
								"emWorkCompletedDate," +
								"emHoldEstimate," +
								"emClientSerialNumber," +
								"emCCMRepair," +
								"emBuyDecision," +
								"emGrade," +
								"emEstStatus," + 
								"emLoadEmpty," +
								"emScac" +
								" FROM estimate_header;";
		   
		   data = db.rawQuery(query, null);
		   
		   if (data.moveToFirst())
			   {
			     estimateData.sequence =  data.getInt(0);
				
				// Short client codes get a leading zero
				if (data.getString(1).startsWith("0") || data.getString(1).length() >= 3) estimateData.clientId = data.getString(1);
				else estimateData.clientId = "0" + data.getString(1);
				
				// AppUtils receives the padded form: "87" is stored as "087", and "5" becomes
				// "05", since only one zero is added.
				AppUtils.setClientID(this, estimateData.clientId);
				
				estimateData.clientName = data.getString(2);
				
				AppUtils.setClientName(this, estimateData.clientName);
				
				estimateData.vendorId = data.getInt(3);
				estimateData.vendorName = data.getString(4);
				estimateData.depotId = data.getInt(5);
				
				AppUtils.setDepotID(this, estimateData.depotId);
				
				estimateData.depotName = data.getString(6);
				
				AppUtils.setDepotName(this, estimateData.depotName);
	
				estimateData.vendorRefNumber = data.getString(7);
				estimateData.revisionNumber = data.getInt(8);
				estimateData.lastRevision = data.getString(9);
				estimateData.issuedById = data.getString(10);
				estimateData.estimateDate = data.getString(11);
				estimateData.applicationId = data.getInt(12);
				estimateData.equipId = data.getString(13);
				estimateData.equipInDate = data.getString(14);
				estimateData.equipInEir = data.getString(15);
				estimateData.relatedEquipId = data.getString(16);
			    // Turns each two-character backslash-n sequence stored in the column into a real
			    // line break; a null memo stays null.
			    estimateData.memo = data.getString(17) == null ? null : data.getString(17).replace("\\n", "\n");
				estimateData.fmcsaAuthorizationNumber = data.getString(18);
				estimateData.gensetHours = data.getString(19);
				estimateData.vessel = data.getString(20);
				estimateData.voyage = data.getString(21);
				estimateData.lessorId = data.getString(22);
				estimateData.workCompleted = data.getString(23);
				estimateData.offHire = data.getString(24);
				estimateData.dvir = data.getString(25);
				estimateData.laborRate = data.getString(26);
				estimateData.mechanicId = data.getString(27);
				
				estimateData.facilityId = data.getInt(28);
				
				AppUtils.setFacilityID(this, estimateData.facilityId);
				
				estimateData.facilityName= data.getString(29);
				
				AppUtils.setFacilityName(this, estimateData.facilityName);
				
				estimateData.dmsFacilityId =  data.getString(30);
				estimateData.billToClientId =  data.getInt(31);
				
				AppUtils.setBillToClientID(this, estimateData.billToClientId);
				
				estimateData.billToClientName =  data.getString(32);
				
				AppUtils.setBillToClientName(this, estimateData.billToClientName);
				
				estimateData.submissionType  = data.getString(33);
				estimateData.clientUuid  = data.getString(34);	
				estimateData.workCompletedDate  = data.getString(35);
				estimateData.holdEstimate  = data.getString(36);
				estimateData.clientSerialNumber  = data.getString(37);
				
			// The CCM repair value is read only when applicationId is 1; otherwise ccmRepair keeps
			// whatever EstimateHeader starts with.
			if (estimateData.applicationId == 1)
				estimateData.ccmRepair  = data.getString(38);
				
				estimateData.buyDecision  = data.getString(39);
				estimateData.grade  = data.getInt(40);
				estimateData.estStatus  = data.getInt(41);
				estimateData.loadEmpty  = data.getInt(42);
				
				// SCAC goes only to AppUtils; onCreate reads it back from there for the report.
				AppUtils.setEstScac(this, data.getString(43));
				
				
				}						
		   data.close();
		   
}

 /**
  * Loads the submit response stored in db, which SendEstimateTask reaches after importing the
  * server reply. Status is matched case-insensitively with the English locale; "approved" and
  * "error" each end in showResultDialog, whose OK finishes this activity, and any other status
  * shows nothing.
  */
 private void showSubmitResult()
	   {
			  SubmitResponse sr = new SubmitResponse();
		   if (!sr.load(db)) {
				  showResultDialog(null, "No submission response received from server. Please contact support.");
			   }
		   
		   if (sr.getStatus().toLowerCase(Locale.ENGLISH).equals("approved")) {
				  showResultDialog("Estimate Completed", "Status: Auto-approved\r\n" +
			    		  "Estimate: "  + sr.getEstimateNumber() + "\r\n" +
			    		  "Unit#:" + sr.getUnitNumber());
		   } 
		   else if (sr.getStatus().toLowerCase(Locale.ENGLISH).equals("error")) {
			   showResultDialog("Estimate Submit Error", "An error occurred processing estimate for unit " +
					   sr.getUnitNumber() + ". Data has been received, Ridgeway has been notified." );
		   }
	   }
	/**
	 * onPreExecute shows a spinner on the UI thread, doInBackground runs sendEstimateComplete on a
	 * worker thread, and onPostExecute hands the result to onSendFinished back on the UI thread.
	 */
	public class SendEstimateTask extends AsyncTask<String, Void, Boolean>
	   {	   
		 	private ProgressDialog progressDialog;
		 	
			/**
			 * Passes the estimate number, the revision number as text, estimateData.mechanicId and
			 * completeFlag to fetchEstimateComplete, then imports the returned bytes into db. A
			 * null reply or any exception sets errorMessage and returns false; args are not read.
			 */
			protected Boolean sendEstimateComplete(String... args)
		   			{
			   		try
			   		  {
			   		        byte[] buffer = submitter.fetchEstimateComplete(estimateData.vendorRefNumber, Integer.toString(estimateData.revisionNumber), estimateData.mechanicId, completeFlag);
			   		        
			   		        if (buffer == null) {
			   		            errorMessage = "An error occurred sending estimate complete";
			   		            return false;
			   		        }
			   				
			   				DatabaseSync.importServerData(EstimateView.this, db, buffer, null);
			   			}
			   			catch (Exception ex)
			   			{
			   				errorMessage = ex.toString();
			   				Log.d("EstView", errorMessage);
			   				return false;
			   			}
			   		return true;
		   		}
		   	
		   	/**
		   	 * Decides by errorMessage rather than by result, so it relies on callers having
		   	 * cleared errorMessage before execute.
		   	 */
		   	protected void onSendFinished(Boolean result)
		   		{
		   	  	   progressDialog.dismiss();
		   	  	   
		   	  	   if (errorMessage != null) {
		   	  		    Toast.makeText(EstimateView.this, errorMessage, Toast.LENGTH_LONG).show();
		   	  	   }
		   	  	   else
		   	  		   showSubmitResult();
		   		}
		   	
		    @Override
		    protected Boolean doInBackground(String... params) {
		            return sendEstimateComplete(params);
		    }

		    @Override
		    protected void onPostExecute(Boolean params) {
		    	onSendFinished(params);
		    }
		 
		    @Override
		    protected void onPreExecute() {
		    	       this.progressDialog = new ProgressDialog(EstimateView.this);
		    	       this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    	       this.progressDialog.setCancelable(false);
		    	       this.progressDialog.setMessage("Sending Estimate Complete");
		    	       this.progressDialog.show();
		    	
		    }
	   }
	
 /**
  * Called through printReceiver. Type 50 closes the print spinner and finishes the activity; type
  * 55 shows the error text from the bundle and offers to print again. Any other type is ignored.
  */
 @Override
 public void onResult(int resultType, Bundle resultData) {
		
		if (resultType == 50) {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
			this.finish();
		}
		if (resultType == 55) 
			{
				if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Printer error");
				builder.setMessage(resultData.getString("error"));
				builder.setCancelable(false);
				 	
				// Yes queues the printout from this bundle again with the same receiver, so a
				// second failure returns here as another type 55.
				builder.setPositiveButton("Yes", (d, w) ->  printFromBundle(resultData, d, w));
				
				builder.setNegativeButton("No", (d, w) -> cancelDialog(d, w));
				
				AlertDialog dialog = builder.create();
	
				if (!isFinishing())
					{
						dialog.show();
						Button thisNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
						thisNeg.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationBlue));
						thisNeg.setTextColor(Color.WHITE);
						Button thisPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						thisPos.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationBlue));
						thisPos.setTextColor(Color.WHITE);
					}
			}
	}

 /**
  * The dialog and button arguments are not read; the signature only fits the Yes handler lambda.
  */
 private void printFromBundle(Bundle resultData, DialogInterface d, int w) {
		ClientInfo p = resultData.getParcelable("printout");
		 ZebraPrintService.enqueuePrint(this, p, printReceiver);
	}
 
 /**
  * Request 400 is EstimateContainer, started from the approval menu item; its result 200 is passed
  * up and this activity finishes. Request 2100 is ChangeMechanic, started from the change button,
  * and only counts when it also returns 2100.
  */
 @Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data)
	   	{
	     
	       if (requestCode == 400)
	           {
	        	 if (resultCode == 200) {
	        		 Intent i = new Intent();
															
						setResult(200, i);
						finish();
	        	 }
	           }
	       else if (requestCode == 2100 &&
	    		   		resultCode == 2100) 
	    	   	{
	    	   		Bundle extras = data.getExtras();
	    	   		 
	    	   		  if (extras != null) {
	    	   				// The key matches the one onClick puts for ChangeMechanic. A missing
	    	   				// or empty ID leaves estimateData.mechanicId unchanged, although the
	    	   				// static mechanicId has already been overwritten.
	    	   				mechanicId = extras.getString("MechaincID");
	    	   				
	    	   				if (mechanicId == null || mechanicId.isEmpty()==true) {
	    	   					
	    	   					return;
	    	   				}
	    	   				
	    	   				// This is the value sendEstimateComplete sends on the next complete.
	    	   				this.estimateData.mechanicId = mechanicId;
	    	   				
	    	   			    }
	    	   	}
	   }

	 /**
	  * Also registers this activity as click listener for both buttons, so onClick receives their
	  * taps only after this has run.
	  */
	 private void showButtons()
	   {
		   Button but = (Button)this.findViewById(R.id.approvalButton);
		   but.setVisibility(View.VISIBLE);
		   but.setOnClickListener(this);
		   but = (Button)findViewById(R.id.changeButton);
		   but.setVisibility(View.VISIBLE);
		   but.setOnClickListener(this);

	   }
	 
	 /**
	  * && binds tighter than ||, so there are three alternatives: client 087 at facility 300, 305,
	  * 310 or 410, or client 048, 089 or 083, with status Approved; client 087 at facility 410
	  * with depot 100 or 105 and status Approved; or status Approved with hasCompleteButton true.
	  * Every alternative needs estimateStatus to equal Approved exactly, and the database lookup
	  * runs only when the first two fail.
	  */
	 private void updateButtonVisibility() {
		 if (((AppUtils.getClientID(this).equals("087") && 
				(AppUtils.getFacilityID(this) == 300 ||
					AppUtils.getFacilityID(this) == 305 ||
				   AppUtils.getFacilityID(this) == 310 ||
				   AppUtils.getFacilityID(this) == 410 )) 
				  || AppUtils.getClientID(this).equals("048") ||
				  AppUtils.getClientID(this).equals("089") ||
				  AppUtils.getClientID(this).equals("083")) &&
				  estimateStatus.equals("Approved")
				  ||
				  (AppUtils.getClientID(this).equals("087") &&
				  (AppUtils.getFacilityID(this) == 410 &&
				  ArraysKt.contains(
							new int[] { 100, 105 }, AppUtils.getDepotID(this))) 
							 && ArraysKt.contains(new String[] { "Approved" }, estimateStatus))
				 ||  (ArraysKt.contains(new String[] { "Approved" }, estimateStatus) && hasCompleteButton()))
			{
				showButtons();
			}
			else
			{
				hideButtons();
			}	
	 }
	 
	 /**
	  * Joins every auUnitNmbr in estimate_additional_equipment with a comma and space, so rows A
	  * and B give "A, B"; no rows give an empty string, which onCreate uses to leave out the
	  * section.
	  */
	 private String getAdditionalEquipmentUnits()
	   {
			String units = "";
			Cursor	units_cursor;
			String	query;
			
			StringBuilder	nb = new StringBuilder();
		
			query = "SELECT auUnitNmbr FROM estimate_additional_equipment;";
			
			units_cursor = db.rawQuery(query, null);
			
			// The first value goes in without a separator; moveToNext then walks the remaining
			// rows.
			if (units_cursor.moveToFirst())
				nb.append(units_cursor.getString(0));
			
			while (units_cursor.moveToNext() == true)
				{
					nb.append(", ");
					nb.append(units_cursor.getString(0));
				}

			units_cursor.close();
			
			units = nb.toString();
				
			return units;
	   }
	 
	 /**
	  * Returns the description of the matching ccm_repair row, or null when no row matches.
	  */
	 private String getCcmRepairDescription(String ccm_num) {
	      String desc = null;
	      String query = "SELECT description FROM ccm_repair WHERE ccm_repair_id=?;";
	         
	      Cursor cursor = db.rawQuery(query, new String[] { ccm_num });
	       if (cursor.moveToFirst()) 
	            desc = cursor.getString(0);
	       cursor.close();
	         
	         return desc;
	      }

	 
	   @Override
		public boolean onCreateOptionsMenu(android.view.Menu menu) {
		   // For example, client 083 with applicationId 2 and status Approved gets no items, while
		   // the same client with status Declined gets the full menu.
		   ArrayList<String> vals = new ArrayList<String>();
		   
		   vals.add("1"); vals.add("2");
		   
		   // Matches applicationId against "1" and "2" as text. In the matching cases no menu is
		   // inflated, so the edit and print items are absent.
		   if (((AppUtils.getClientID(this).equals("087") && 
				(AppUtils.getFacilityID(this) == 300 ||
					AppUtils.getFacilityID(this) == 305 ||
				   AppUtils.getFacilityID(this) == 310 ||
				   AppUtils.getFacilityID(this) == 410 )) 
				  && (estimateStatus.equals("Approved") || estimateStatus.equals("Declined")))
				  || (AppUtils.getClientID(this).equals("083") &&
						  vals.contains(this.estimateData.applicationId + "") && estimateStatus.equals("Approved")))
		   	{
			   
		   	}
			   else 
			   	{
				   MenuInflater inflater = getMenuInflater();
				   inflater.inflate(R.menu.estimate, menu);
			   	}

				return true;
			}

		
		/**
		 * Order matters: db and submitter must exist before loadEstimateHeader, and the header
		 * must be loaded before the AppUtils IDs are read for the button check, the photo lookup
		 * and the report.
		 */
		@Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.estimate_view);
	        
	        this.dbHelper = new DmsDatabaseHelper(this);
	        this.db = dbHelper.getWritableDatabase();
	        
	        EstimateDetailLoader loader = new EstimateDetailLoader();
			
			submitter = new DmsApi(this, db);
			// The Handler is created on the thread running onCreate; print jobs are handed this
			// receiver.
			printReceiver = new ResultCallbackReceiver(new Handler());
			printReceiver.setListener(this);
				
			ServiceHolder holder = new ServiceHolder(db, this).getInstance();
			
	       
	        Bundle extras = getIntent().getExtras();
	        
	        if (extras != null)
		    	{ 
	        		EstimateView.estimateStatus = extras.getString("EstimateStatus");
		    	}
	        else
	        	{
	        		EstimateView.estimateStatus = "";
	        	}
	        
			this.estimateData = new EstimateHeader();
			
			loadEstimateHeader();
			
	       // This runs after loadEstimateHeader, so it reads the IDs stored from this header.
	       updateButtonVisibility();
			
			// Uses the IDs loadEstimateHeader just stored in AppUtils plus the estimate number;
			// the request is queued and onCreate carries on without waiting for it.
			Call<EstimatePhotoLookupResponse> call =  holder.getApi().fetchEstimatePhotos(AppUtils.getIssuedByID(this),
					 AppUtils.getClientID(this),
					 AppUtils.getFacilityID(this)+"",
					 AppUtils.getDepotID(this)+"",
					 AppUtils.getBillToClientID(this)+"", estimateData.vendorRefNumber);
			call.enqueue(new Callback<EstimatePhotoLookupResponse>() {
				
				@Override
				public void onResponse(Call<EstimatePhotoLookupResponse> call, Response<EstimatePhotoLookupResponse> response) {
					// An unsuccessful HTTP reply leaves photosResponse as it was; a successful
					// reply whose status is anything other than success clears it.
					if (response.isSuccessful()) {
						photoLookupResponse = response.body();
						if (photoLookupResponse != null && photoLookupResponse.getEstimatePhotosStatus().getStatus().equalsIgnoreCase("success"))
							{
								
								photosResponse = photoLookupResponse.getEstimatePhotosResponse();
							} else {
								photosResponse = null;
							}
					}
				 
				}
				
				@Override
				public void onFailure(Call<EstimatePhotoLookupResponse> call, Throwable t) {
					 // A failed request is only logged, so photosResponse stays as it was and no
					 // photos are passed to the editor.
					 t.printStackTrace();
				}
			});
			
			applicationId = estimateData.applicationId;
			
			// Only the text "1" counts as off-hire; workCompleted uses the same rule for work already
			// completed.
			if (estimateData.offHire.equals("1"))
				offHire = true;
			
	        // Each entry is one HTML line; they are joined with <br /> below, and the print path
	        // strips the markup again.
	        ArrayList<String>	report = new ArrayList<String>();

			// Only the estimate number line depends on vendorRefNumber; the client, depot and
			// equipment lines are always added.
			if (estimateData.vendorRefNumber != null)
            report.add("<b>Estimate Number: </b>" + estimateData.vendorRefNumber + 
            		"<b>\tRevision: </b>" + estimateData.revisionNumber);
            
            report.add("<b>Client:\t</b>" + estimateData.clientName + " (" + estimateData.clientId + ")");
            report.add("<b>Bill-to Client:\t</b>" + estimateData.billToClientName + " (" + estimateData.billToClientId + ")");
            report.add("<b>Depot:\t\t</b>" + estimateData.depotName + " (" + estimateData.depotId + ")");
            report.add("<b>Issued By:\t</b>" + estimateData.issuedById);
            
            if (estimateData.fmcsaAuthorizationNumber != null && !estimateData.fmcsaAuthorizationNumber.isEmpty())
            report.add("<b>FMCSA Authorization:\t</b>" + estimateData.fmcsaAuthorizationNumber);
            
            report.add("<b>Equipment ID:\t</b>" + estimateData.equipId);
            
            if (estimateData.gensetHours != null && !estimateData.gensetHours.isEmpty())
            report.add("<b>Genset Hours:\t</b>" + estimateData.gensetHours);
            
            if (estimateData.relatedEquipId != null && !estimateData.relatedEquipId.isEmpty())
            report.add("<b>Related ID:\t</b>" + estimateData.relatedEquipId);
            
            if (this.estimateData.ccmRepair != null && !this.estimateData.ccmRepair.isEmpty())
                report.add("<b>CCM Repair:\t</b>" + getCcmRepairDescription(estimateData.ccmRepair));
            
            if (estimateData.vessel != null && !estimateData.vessel.isEmpty())
            report.add("<b>Vessel:\t\t</b>" + estimateData.vessel);
            
            if (estimateData.voyage != null && !estimateData.voyage.isEmpty())
            report.add("<b>Voyage:\t\t</b>" + estimateData.voyage);
            
            if (estimateData.lessorId != null && !estimateData.lessorId.isEmpty())
            report.add("<b>Lessor ID:\t\t</b>" + estimateData.lessorId);
            
            // Reads the SCAC that loadEstimateHeader stored in AppUtils.
            if (!AppUtils.getEstScac(this).isEmpty())
            report.add("<b>SCAC:\t\t</b>" + AppUtils.getEstScac(this));
            
            if (estimateData.workCompleted.equals("1"))
            	report.add("<b>***** Work Already Completed *****</b>");
            if (estimateData.offHire.equals("1"))
            	report.add("<b>***** Work is Off-Hire *****</b>");
            
            if (estimateData.memo != null && !estimateData.memo.isEmpty()) {
            report.add("<b>-------- Memo --------</b>");
            report.add(estimateData.memo);
            
            }
            
            String addnlEquip = this.getAdditionalEquipmentUnits();
            
            if (!addnlEquip.isEmpty()) {
            	 report.add("<b>-------- Additional Equipment --------</b>");
                 report.add(addnlEquip);
            }
            
            // Each detail becomes a Repair Line block; a missing description is replaced by a
            // placeholder line.
            List<EstimateDetailLoader> estLines = (List<EstimateDetailLoader>)loader.loadDetails(this, true);
            
            for (EstimateDetailLoader line : estLines) {
            	  report.add("<b>-------- Repair Line " + line.id + " --------</b>");
                  if (line.repairDescription != null) {
                     int	lineCount = linesFor(line.repairDescription.length());
                     report.add( line.repairDescription);
                  }
                  else {
                     report.add("Repair Description missing.");
                     int	lineCount = linesFor(27);
                  }
                  
                  report.add("<b>Reason: </b>" + line.whyMadeDescription);
                  
                  // A location ID of 0 or less adds no location line; a positive end ID turns it
                  // into a start-end range.
                  if (line.locationId > 0)
                     {
                      	 if (line.locationEndId > 0)
                      		 report.add("<b>Locations: </b>" + line.locationDescription + " - " +
                   		 line.locationEndDescription);
                      	 else
                      		 report.add("<b>Location: </b>" + line.locationDescription);
                     	
                     }
                  
                  if (line.dimension != null && !line.dimension.isEmpty())
                	  report.add("<b>Size: </b>" + line.dimension + " " + line.dimensionTypeDescription);
                  
                  if (line.responsibilityCode != null && !line.responsibilityCode.isEmpty())
                	  report.add("<b>Responsible Party: </b>" + line.responsibilityDescription);
                  
                  if (line.casingBrandOn != null && !line.casingBrandOn.isEmpty())
                	  report.add("<b>Casing Brand On: </b>" + line.casingBrandOn);
                  
                  if (line.dotNumberOn != null && !line.dotNumberOn.isEmpty())
                	  report.add("<b>DOT On: </b>" + line.dotNumberOn);
                  
                  if (line.rubberBrandOn != null && !line.rubberBrandOn.isEmpty())
                	  report.add("<b>Recap Brand On: </b>" + line.rubberBrandOn);
                  
                  if (line.casingBrandOff != null && !line.casingBrandOff.isEmpty())
                	  report.add("<b>Casing Brand Off: </b>" + line.casingBrandOff);
                  
                  if (line.dotNumberOff != null && !line.dotNumberOff.isEmpty())
                	  report.add("<b>DOT Off: </b>" + line.dotNumberOff);
                  
                  if (line.rubberBrandOff != null && !line.rubberBrandOff.isEmpty())
                	  report.add("<b>Recap Brand Off: </b>" + line.rubberBrandOff);
                  
                  if (line.tireDepth != null && !line.tireDepth.isEmpty())
                	  report.add("<b>Tread depth: </b>" + line.tireDepth);
                  
                  // The parts query for this line is built by TariffRepository and run against db.
                  TariffRepository c = new TariffRepository();
                  
                  Cursor	repairCursor =  db.rawQuery(c.estimatePartQuery(this, db, line), null);
                  
                // addPartsToReport reads the current row before moving, so it is called only after
                // moveToFirst has found a row.
                if (repairCursor.moveToFirst())  
            	  {
					  report.add("<b>Parts:</b>");
					  addPartsToReport(repairCursor, report);	
            	}
                	repairCursor.close();
                }
            
            // Every line gets a trailing <br />, so lines A and B give "A<br />B<br />".
            StringBuilder	sb = new StringBuilder();
    		
    		for (String reportLine : report)
    			{
    				sb.append(reportLine);
    				sb.append("<br />");
    			}
            
            ((TextView)findViewById(R.id.reportLines)).setText(Html.fromHtml(sb.toString()));
            
            // The same HTML is kept for the print menu item, which converts it to plain text.
            reportText = sb.toString();
			
	    }
		
		  /**
		   * Expects the cursor on a valid row and adds one indented line per row from columns 3, 2
		   * and 4; values 2, "P1" and "EA" give "    2 x P1 EA". The caller closes the cursor.
		   */
		  private void addPartsToReport(Cursor prts, ArrayList<String> rpt) {
			  
				do {
	              	String partLine = "    " + prts.getInt(3) + " x " + prts.getString(2) + " " + prts.getString(4);
	              	
	              	int partLineCount = linesFor(partLine.length());
	              	
	              	rpt.add( partLine);
					}while (prts.moveToNext() == true);
			
		}
		
		/**
		 * Closes the helper and then the database it opened in onCreate.
		 */
		@Override
	    public void onDestroy()
	    {
	        super.onDestroy();
	        
	        if (this.dbHelper != null)
	            this.dbHelper.close();
	        
	        if (this.db != null)
	            this.db.close();
	    }
		@Override
	    public void onSaveInstanceState(Bundle savedInstanceState)
	    {
	    	// The receiver is stored under PrintReceiver before the superclass saves its own
	    	// state.
	    	savedInstanceState.putParcelable("PrintReceiver", printReceiver);
	        super.onSaveInstanceState(savedInstanceState);
	    }
		
		/**
		 * The complete button sends at once with completeFlag "0" for clients 048, 089 and 083;
		 * other clients are asked first through showCompleteConfirm. The change button opens
		 * ChangeMechanic with the current mechanic, and its reply is handled under request 2100 in
		 * onActivityResult.
		 */
		@Override
		public void onClick(View v)
			{
			switch (v.getId())
				{
					case R.id.approvalButton: {
												if ((AppUtils.getClientID(this).equals("048") || AppUtils.getClientID(this).equals("089") || 
														AppUtils.getClientID(this).equals("083")))
												  {
													completeFlag = "0";
													EstimateView.this.errorMessage = null;
													  
													  SendEstimateTask submitEstimate = new SendEstimateTask();
														submitEstimate.execute(); 
												  } else {
												  showCompleteConfirm("Estimate Complete", "Would you like to remove damage status?");
													  }
												
											break;
											
										  }
					case R.id.changeButton:{
														mechanicId = this.estimateData.mechanicId;
														
														Intent i = new Intent(this, ChangeMechanic.class);
														
														i.putExtra("MechaincID", mechanicId);
														
														startActivityForResult(i, 2100);
																							
														break;
													}
					
				}
			}
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item)
	    {
	        switch (item.getItemId())
	        	{
		        	case R.id.approval:
		        		{
		        			// Resets the shared AppUtils estimate state before EstimateContainer
		        			// opens; request 400 lets onActivityResult pass its 200 result on.
		        			AppUtils.setPictureReSized(this, false);
		        			AppUtils.setIsNewEstimate(this, 1);
		        			AppUtils.setUnsubmittedEstimateID(this, 0);
		        			AppUtils.setCurrentEstimateLine(this, 1);
		        			
		        			Intent i = new Intent(this, EstimateContainer.class);
		            		
		            	    // The EquipmentID extra carries applicationId, which is also the
		            	    // application_id column.
		            	    i.putExtra("EquipmentID", applicationId);
		            	    
		            	    i.putExtra("OffHire", offHire);
		            	    
		            	    if (photosResponse != null) {
		            	    	HashMap<String, List<EstimatePhotos>> pics = new HashMap<String, List<EstimatePhotos>>();
		            	    	
		            	    	for (EstimatePhotos p : photosResponse.getPhotos()) {
		            	    		if (pics.get(p.getLineNumber()) == null) {
		            	    			pics.put(p.getLineNumber(), new ArrayList<EstimatePhotos>());
		            	    		}
		            	    		List<EstimatePhotos> li = (List<EstimatePhotos>) pics.get(p.getLineNumber());
		            	    		li.add(p);
		            	    	}
		            	    	Log.d("EstimateDetailFragment","Should have added pics");
		            	    	i.putExtra("photos_parcelable", pics);
		            	    }
		            	    
		            	    startActivityForResult(i, 400);
		        			
		        			return true;
		        		}
		        	
		        	case R.id.printReport: {
		        		        		
		        		// The spinner is shown before the printer check and stays up until
		        		// onResult cancels it, or until the check below fails.
		        		this.progressDialog = new ProgressDialog(this);
		        		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        		this.progressDialog.setCancelable(false);
		        		this.progressDialog.setMessage("Printing Work Order");
		        		this.progressDialog.show();
				        	        		
		        		if (AppUtils.hasDefaultPrinter(this.db) == false)
		        			{
		        				this.progressDialog.cancel();
		        				
		        				new AlertDialog.Builder(this)
				    				.setTitle("Print Error")
				    				.setMessage("No default printer selected.  Please select a default printer from the settings menu")
				    				.setPositiveButton("Ok", 
				    			      new DialogInterface.OnClickListener() {
				    			         		public void onClick(DialogInterface dialog, int id) {
				    	    						dismissDialog(dialog, id);
				    	    					}})
				    			         		.create().show();
		        				
		        				
		        			}
		        		else
		        			{
		        				// Turns the stored HTML into printer text. Tracing
		        				// "<b>Depot:\t\t</b>X<br />": each tab becomes two spaces, the
		        				// bold tags are removed, eight-dash runs shrink to four, and each
		        				// <br /> becomes a newline, giving a leading newline, then "Depot:
		        				// X" and a newline.
		        				String	documentText = "<br />" + reportText.replaceAll("\t","  ");
		        				
		        				documentText = documentText.replaceAll("<b>", "").replaceAll("</b>", "");
		        				documentText = documentText.replaceAll("--------", "----");
		        				documentText = documentText.replaceAll("<br />", "\n");
		        				
		        				ClientInfo pj = new ClientInfo();
		        				
		        				pj.setBody(documentText);
		        				
		        				// The result of this job comes back through printReceiver to
		        				// onResult.
		        				ZebraPrintService.enqueuePrint(this, pj, printReceiver);
		        			}
					        	
		        		return true;
		        		}
		        	default:
		                return super.onOptionsItemSelected(item);
		        }
	    }
	   

}
