/*
 * Collects up to three equipment IDs, an acceptance number and a SCAC code, checks them, and sends
 * them to a server unit-lookup call on a background task. Both buttons run validateInput, then
 * buildRequestParams, then an EquipmentLoadTask, which fetches the response and imports it into
 * the local database. After a successful import, handleLookupResult reads the first row of the
 * info table and, based on its status and the client ID, shows a message or opens an equipment
 * information screen with request code 7. onActivityResult closes this screen when that request
 * returns. The database handle opened in onCreate is shared with the task, and whichever of
 * onDestroy or onPostExecute runs last closes it.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.DmsApi;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnClickListener itself, so both buttons registered in onCreate are handled by
 * onClick.
 */
public class InGateEquipment extends Activity implements View.OnClickListener
{
	private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
	private DmsApi serverClient;
	
	/**
	 * URL query string written by buildRequestParams just before each task is started and read by
	 * the task's doInBackground.
	 */
	private String requestParams;
	/**
	 * Set by the background task on failure and cleared before each run; when it is non-null,
	 * onPostExecute shows it as a toast instead of handling the lookup result.
	 */
	private String errorMessage = null;
	/**
	 * Keys "0", "1" and "2" map to the three unit fields as typed, empty strings included; the
	 * whole map goes out as the UNITIDS extra for client "027".
	 */
	private final HashMap unitIds = new HashMap();
	/**
	 * Number of non-empty unit fields, from 0 to 3, recomputed on each build and sent as the
	 * UnitCount extra.
	 */
	private int unitCount = 0;
	/**
	 * Most recent lookup task; onDestroy checks its status to decide whether it or the task closes
	 * the database.
	 */
	private EquipmentLoadTask loadTask;

    /**
     * Removes captured images left in the app's external pictures directory and then clears the
     * picture-resized flag. Nothing is done when no such directory is available.
     */
    private void deleteOldPhotos()
    {
        File dir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null )
        {
            File[] fileList = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Whole-name match, ignoring case: "G123.JPG" and "signature.jpg" match,
                    // "photo.jpg" does not.
                    return (name.matches("(?i)g.*\\.jpg|signature\\.jpg"));
                }
            });

            for (File f: fileList)
            {
                if (!f.delete())
                {
                    Log.d("InGateEquipment", "Failed to delete file "+f.getName());
                }
            }
            // Reached only when the directory exists, so otherwise the resized flag keeps its old
            // value.
            AppUtils.setPictureReSized(this, false);
        }
    }


	/**
	 * Builds requestParams from the three unit fields, the acceptance and SCAC fields and the
	 * stored client, facility, depot, bill-to and user IDs. It also refreshes unitCount and
	 * unitIds. Typed values go through Uri.encode, while the stored IDs and the audit flag are
	 * appended as they are. Example: units "ABCU1234567", "", "" with audit "1" give unitCount 1
	 * and a string that starts with Unit1=ABCU1234567&Unit2=&Unit3=.
	 */
	private void buildRequestParams(String audit)
	{
		String unit1, unit2, unit3, scac;
		// Reset here so that a second click does not add to the count from the first.
		unitCount = 0;
		
		unit1 = ((AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID)).getText().toString();
		if (!unit1.isEmpty())
		{
			unitCount++;
		}
		
		unit2 = ((AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID2)).getText().toString(); 
		if (!unit2.isEmpty()) 
		{
			unitCount++;
		}
		
		unit3 = ((AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID3)).getText().toString();
		if (!unit3.isEmpty()) 
		{
			unitCount++;
		}
		
		// Empty units are still sent as empty parameters, so all three keys are present in every
		// request.
		requestParams = "Unit1=" + Uri.encode(unit1) + "&Unit2=" + Uri.encode(unit2) + "&Unit3=" + Uri.encode(unit3);
		
		unitIds.put("0", unit1);
		unitIds.put("1", unit2);
		unitIds.put("2", unit3);
		
		scac = ((EditText)findViewById(R.id.txt_ingate_SCAC)).getText().toString();
		
		requestParams += "&ClientID=" + AppUtils.getClientID(this) + 
				 "&FacilityID=" + AppUtils.getFacilityID(this) + 
				 "&LocationID=" + AppUtils.getDepotID(this) + 
				 "&BillToID=" + AppUtils.getBillToClientID(this) + 
				 "&UserID=" + AppUtils.getIssuedByID(this) + 
				 "&Acceptance=" + Uri.encode(((EditText)findViewById(R.id.txt_ingate_Acceptance)).getText().toString()) + 
				 "&SCAC=" + Uri.encode(scac) + 
				 "&Audit=" + audit;
	}
	
	  /**
	   * One row of the info table as left by the server import; a NULL column comes through as a
	   * null field.
	   */
	  public class SubmissionInfo	{
	      public int rowId;
	      public String status;
	      public String estimateNumber;
	      public String message;
	      public String unitNumber;
	  }
	  
	  /**
	   * Returns the first row the query yields, or null when the info table is empty; any further
	   * rows are ignored.
	   */
	  private SubmissionInfo readSubmissionInfo()
	  {
	      SubmissionInfo result = null;
	      Cursor c = database.rawQuery("SELECT _id,status,estimate_number,message,unit_number FROM info", null);
	      if (c.moveToFirst())
	      {
	          result = new SubmissionInfo();
	          result.rowId = c.getInt(0);
	          result.status = c.getString(1);
	          result.estimateNumber = c.getString(2);
	          result.message = c.getString(3);
	          result.unitNumber = c.getString(4);
	      }
	      c.close();
	      return result;
	  }
	  
	private void hideLookupButton()
	{
		Button btn = (Button)findViewById(R.id.btn_Unit_Lookup);
		btn.setVisibility(View.GONE);
	}
	
	/**
	 * Decides what happens after a successful import. A non-empty unitNumber takes priority over
	 * the status and is shown through AppUtils.showMessageDialog, so this class starts no next
	 * screen for it. Otherwise the status, compared case-insensitively, chooses the path: fail and
	 * audit show a message only, warning and pass show the local dialog whose OK opens the
	 * information screen, na opens that screen at once, and display does the same except for
	 * client "027". Any other status does nothing. Literal backslash-n pairs in server text become
	 * line breaks.
	 */
	private void handleLookupResult()
	{
		SubmissionInfo info = readSubmissionInfo();
        if (info != null)
        {
            if (info.unitNumber != null && !info.unitNumber.isEmpty())
            {
                AppUtils.showMessageDialog(this, "Unit Lookup",  info.unitNumber.replace("\\n", "\n"));
            }
            else if (info.status.toLowerCase(Locale.ENGLISH).equals("fail"))
            {
                AppUtils.showMessageDialog(this, "Unit Lookup", info.message.replace("\\n", "\n"));
            }
            else if( info.status.toLowerCase(Locale.ENGLISH).equals("warning"))
            {
                showMessageDialog("Unit Lookup", info.message.replace("\\n", "\n"));
            }
            else if( info.status.toLowerCase(Locale.ENGLISH).equals("pass"))
            {
                showMessageDialog("Unit Lookup", info.message.replace("\\n", "\n"));
            }
            else if( info.status.toLowerCase(Locale.ENGLISH).equals("audit"))
            {
                AppUtils.showMessageDialog(this, "Unit Lookup", info.message.replace("\\n", "\n"));
            }
            else if( info.status.toLowerCase(Locale.ENGLISH).equals("na"))
            {
                // Client "027" goes to InGateEquipmentInfoV3 with the unit ID map after clearing
                // the stored gate info; other clients go to InGateV2EquipmentInformation with only
                // the unit count.
                if (AppUtils.getClientID(this).equals("027"))
                {
                    Intent intent = new Intent( this, InGateEquipmentInfoV3.class);
                    intent.putExtra("UnitCount", unitCount);
                    intent.putExtra("UNITIDS", unitIds );
                    AppUtils.clearGateInfo(this);
                    // Request code 7 is the one onActivityResult waits for before closing this
                    // screen.
                    startActivityForResult(intent, 7);
                }
                else
                {
                    Intent intent = new Intent( this, InGateV2EquipmentInformation.class);
                    intent.putExtra("UnitCount", unitCount);
                    startActivityForResult(intent, 7);
                }
            }
            else if( info.status.toLowerCase(Locale.ENGLISH).equals("display"))
            {
                if (AppUtils.getClientID(this).equals("027"))
                {
                    // The message is shown without the backslash-n conversion, and the dialog's OK
                    // then opens InGateEquipmentInfoV3.
                    showMessageDialog("Info from Northwind", info.message);
                }
                else
                {
                    Intent intent = new Intent( this, InGateV2EquipmentInformation.class);
                    intent.putExtra("UnitCount", unitCount);
                    startActivityForResult(intent, 7);
                }
            }
        }
        else
        {
            AppUtils.showMessageDialog(this, "Unit Lookup", "No submission response received from server. Please contact support.");
        }
		
	}
	
	private void showLookupButton()
	{
		Button btn = (Button)findViewById(R.id.btn_Unit_Lookup);
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true only when every applicable check passes. On the first failure it shows one
	 * dialog and returns false, so the user sees one error at a time. The checks run in this
	 * order: at least one field is filled, then the format of each non-empty unit (validated as
	 * type 2, 1 and 4 for the three fields), then the SCAC rules, then the acceptance rules.
	 */
	private boolean validateInput()
	{
		String err, unit1="", unit2="", unit3="", acceptance = "";
		
		EditText editText = (AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID);
		// A field that is missing from the layout counts as empty.
		if (editText != null) unit1 = editText.getText().toString();
		
		editText = (AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID2);
		if (editText != null) unit2 = editText.getText().toString();

		editText = (AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID3);
		if (editText != null) unit3 = editText.getText().toString();
		
		if (findViewById(R.id.txt_ingate_Acceptance) != null) acceptance = ((EditText)findViewById(R.id.txt_ingate_Acceptance)).getText().toString();
		
		// If all fields are empty or Null, display error message and return False
		if (unit1.isEmpty() && unit2.isEmpty() && unit3.isEmpty() && acceptance.isEmpty() )
		{
			// The wording depends on whether the acceptance field is shown for this client.
			if (!AppUtils.getShowAcceptance(this, database))
			{
				AppUtils.showMessageDialog(this, "In Gate", "Please enter a Unit, Companion, or Related equipment");
			}				
			else
			{
				AppUtils.showMessageDialog(this, "In Gate", "Please Enter a Unit ID and an Acceptance Number");
			}		
			return false;
		}
		
		// verify that Unit ID length and format is correct if not empty
		if (!unit1.isEmpty())
		{
			// Only the primary and genset IDs get the check-digit test; checkDigitError returns
			// null when the ID passes, while validateEquipmentId returns an empty string.
			if ((err = AppUtils.checkDigitError(unit1)) != null)
			{
				AppUtils.showMessageDialog(this, "In Gate - Unit ID", err + "\r\nIf you want to use this equipment ID, remove character in 11th position");
				return false;
			}
			else if ((err = AppUtils.validateEquipmentId(unit1, 2)).length() > 0)
			{
				AppUtils.showMessageDialog(this, "In Gate - Unit ID", err);
				return false;
			}
		}
		
		if (!unit2.isEmpty())
		{
			// The companion ID gets only the format check, with no check-digit test.
			if ((err = AppUtils.validateEquipmentId(unit2, 1)).length() > 0)
			{
				AppUtils.showMessageDialog(this, "In Gate", err);
				return false;
			}
		}
		
		// verify that Genset ID length and format is correct if not empty
		if (!unit3.isEmpty())
		{
			if ((err = AppUtils.checkDigitError(unit3)) != null)
			{
				AppUtils.showMessageDialog(this, "In Gate - Genset ID", err + "\r\nIf you want to use this equipment ID, remove character in 11th position");
				return false;
			}
			else if ((err = AppUtils.validateEquipmentId(unit3, 4)).length() > 0)
			{
				AppUtils.showMessageDialog(this, "In Gate", err);
				return false;
			}
		}
		
		// SCAC rules: it is required when acceptance is shown, it may never contain a space, and
		// client "083" requires it even when acceptance is hidden.
		EditText scac = (EditText)findViewById(R.id.txt_ingate_SCAC);
		// Verify that scac field is not empty when it is supposed to be enabled
		if (AppUtils.getShowAcceptance(this, database) && scac.getText().toString().isEmpty())
		{
			AppUtils.showMessageDialog(this, "In Gate - SCAC Code", "Please enter a 4 letter SCAC code");
			return false;
		}
		else if (scac.getText().toString().contains(" "))
		{
			AppUtils.showMessageDialog(this, "In Gate - SCAC Code", "Space not allowed in SCAC code.  Remove space to continue");
			return false;
		}
		else if ((scac.getText().toString().isEmpty() && AppUtils.getClientID(this).equals("083")) )
		{
			// Client 083 requires a SCAC code.
			AppUtils.showMessageDialog(this, "In Gate - SCAC Code", "Please enter a 4 letter SCAC code");
			return false;
		}
		
		// verify that Acceptance is not empty if Acceptance field is enabled
		if (AppUtils.getShowAcceptance(this, database) && acceptance.isEmpty())
		{
			AppUtils.showMessageDialog(this, "In Gate - Acceptance", "Please enter an Acceptance Number");
			return false;
		}
		else if (!acceptance.isEmpty() && acceptance.contains(" "))
		{
			AppUtils.showMessageDialog(this, "In Gate - Acceptance", "Spaces are not allowed in Acceptance Number.  Remove space to continue");
			return false;
		}
		else if (!acceptance.isEmpty() && unit1.isEmpty())
		{
			// An acceptance without a primary unit is rejected even if the companion or genset ID
			// is filled.
			AppUtils.showMessageDialog(this, "In Gate - Acceptance", "A Unit ID should be entered with an Acceptance.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the distinct prefix descriptions for one application ID as autocomplete suggestions,
	 * or an empty list if there are none. onCreate calls it with 1 for the companion field and 4
	 * for the genset field.
	 */
	private List loadEquipmentPrefixes(int appId)
	{
		String query = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = "+appId+";";
		          
		Cursor c = database.rawQuery(query, null);
		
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
	
	/**
	 * The dialog cannot be cancelled, so its single OK button always opens the equipment
	 * information screen. Client "027" goes to InGateEquipmentInfoV3 here too, with the unit ID map.
	 */
	private void showMessageDialog(String title, String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (title != null ) builder.setTitle(title);
		builder.setMessage(msg).setCancelable(false);
			   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) 
					{
						if (AppUtils.getClientID(InGateEquipment.this).equals("027"))
						{
							Intent intent = new Intent( InGateEquipment.this, InGateEquipmentInfoV3.class);
							intent.putExtra("UnitCount", unitCount);
							intent.putExtra("UNITIDS", unitIds);
							startActivityForResult(intent, 7);
						}
						else
						{
							Intent intent = new Intent( InGateEquipment.this, InGateV2EquipmentInformation.class);
							intent.putExtra("UnitCount",unitCount);
							startActivityForResult(intent, 7);
						}
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
		
		// getButton returns the button only after show(), so the styling has to come after
		// alert.show().
		Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setBackgroundColor(getResources().getColor(R.color.dmsRed));
		((Button) button).setTextColor(Color.WHITE);
	}
	
	/**
	 * Any return from request 7 closes this screen. Only result code 810 is passed on, with its
	 * data, to this screen's caller; otherwise no result is set here and the caller gets the
	 * activity default, RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 7)
		{
			if (resultCode == 810)
			{ 
				setResult(resultCode,data);
			}
			finish();
		}
	}
	
	/**
	 * Both buttons run the same sequence and differ only in the audit flag: "1" for lookup and "0"
	 * for continue.
	 */
	@Override
	public void onClick(View src)
	{
		switch(src.getId()){
			case R.id.btn_Unit_Lookup:
				if (validateInput())
				{
					buildRequestParams("1");
					// Cleared so that a failure from an earlier run is not reported again.
					errorMessage = null;
					// A new task is created for each click because an AsyncTask can be executed
					// only once.
					loadTask = new EquipmentLoadTask();
					loadTask.execute();
				}
				break;
				
			case R.id.btn_Continue:
				if (validateInput())
				{
					buildRequestParams("0");
					errorMessage = null;
					loadTask = new EquipmentLoadTask();
					loadTask.execute();
				}
				break;
				
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
        AppUtils.installCrashHandler();
		setContentView(R.layout.layout_in_gate_equipment);

		// The database stays open for the activity's lifetime and is closed in onDestroy, or by a
		// lookup task still running at that point.
		dbHelper = new DmsDatabaseHelper(this);
        // Opened before the prefix queries and the getShowAcceptance calls below, which read from
        // it.
        database = dbHelper.getWritableDatabase();
		serverClient = new DmsApi(this, database);
		
		// The primary field's suggestions come from AppUtils with arguments 2 and 3, and the other
		// two fields use the local query.
		List equipmentPrefixes = AppUtils.getEquipmentPrefixes(2,3, database);
		AutoCompleteTextView actv = (AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID);
		ArrayAdapter adapter = new ArrayAdapter(InGateEquipment.this, R.layout.dropdown_item, equipmentPrefixes);
		actv.setAdapter(adapter);
		
		equipmentPrefixes = loadEquipmentPrefixes(1);
		AutoCompleteTextView actv2 = (AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID2);
		adapter = new ArrayAdapter(InGateEquipment.this, R.layout.dropdown_item, equipmentPrefixes);
		actv2.setAdapter(adapter);
		
		equipmentPrefixes = loadEquipmentPrefixes(4);
		AutoCompleteTextView actv3 = (AutoCompleteTextView)findViewById(R.id.txt_ingate_unitID3);
		adapter = new ArrayAdapter(InGateEquipment.this, R.layout.dropdown_item, equipmentPrefixes);
		actv3.setAdapter(adapter);
	
		// Client "027" has no lookup button, so only Continue starts a request, and the three
		// field labels are replaced.
		if (AppUtils.getClientID(this).equals("027")){
			hideLookupButton();
			((TextView)findViewById(R.id.label_primary_unit_id)).setText(getResources().getString(R.string.ig_unit_id));
			((TextView)findViewById(R.id.label_companion_unit_id)).setText(getResources().getString(R.string.ig_companion_id));
			((TextView)findViewById(R.id.label_related_unit_id)).setText(getResources().getString(R.string.ig_genset_id));
		} else {
			showLookupButton();
		}
		
		// When acceptance is shown, the primary unit field is the only unit field left visible.
		if (!AppUtils.getShowAcceptance(this, database))
		{	  // If acceptance field is not shown set visibility to 'GONE'
			  findViewById(R.id.txt_ingate_Acceptance).setVisibility(View.GONE);
			  findViewById(R.id.label_ingate_acceptance).setVisibility(View.GONE);
		} else {
			// Hide Companion and Genset ID labels and fields
			findViewById(R.id.label_companion_unit_id).setVisibility(View.GONE);
			findViewById(R.id.txt_ingate_unitID2).setVisibility(View.GONE);
			findViewById(R.id.label_related_unit_id).setVisibility(View.GONE);
			findViewById(R.id.txt_ingate_unitID3).setVisibility(View.GONE);
		}

        // Delete unused pictures in gallery
        deleteOldPhotos();
		
		Button btn = (Button)findViewById(R.id.btn_Unit_Lookup);
		btn.setOnClickListener(this);
		
		btn = (Button)findViewById(R.id.btn_Continue);
		btn.setOnClickListener(this);
	}


	@Override
	protected void onDestroy()
	{
        super.onDestroy();
       // The task's onPostExecute returns early for a destroyed activity without reaching its own
       // dismiss, so the progress dialog is dismissed here.
       if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
       {
           // The running lookup closes the database once its import completes.
           loadTask.progressDialog.dismiss();
           return;
       }
       if (dbHelper != null) dbHelper.close();
       if (database != null) database.close();
	}
	
	/**
	 * Runs the server fetch and import off the main thread behind a spinner that cannot be
	 * cancelled. onPostExecute reports the outcome from errorMessage and does not use the Boolean
	 * result.
	 */
	class EquipmentLoadTask extends AsyncTask<String, Integer, Boolean>	{
		ProgressDialog progressDialog;
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			try 
			{
				// A null response counts as a failure, and nothing is imported.
				byte[] result = serverClient.fetchGateUnitLookup( requestParams);
				if (result == null)
				{
					errorMessage = "An error occurred trying to retrieve equipment information";
					return false;
				}

                // Import web service data fetch to database.
                DatabaseSync.importServerData(InGateEquipment.this, database, result, null);
				
			}
			catch(Exception ex)
			{
				// Any exception from the fetch or the import reaches the user as its toString text
				// in the toast.
				errorMessage = ex.toString();
				Log.d("InGEquip", errorMessage);
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(InGateEquipment.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Retrieving Equipment Information");
			progressDialog.show();
			Log.d("TAG", "CellLevel: " + AppUtils.getCellSignalDbm(InGateEquipment.this));
		}
		
		@Override
		protected void onPostExecute(Boolean result)
        {
			// If the activity was destroyed mid-request, onDestroy left the database open, so it
			// is closed here and no UI is touched.
			if (isDestroyed())
			{
				if (dbHelper != null) dbHelper.close();
				if (database != null) database.close();
				return;
			}
			progressDialog.dismiss();
			if (errorMessage != null)
            {
				Toast.makeText(InGateEquipment.this, errorMessage, Toast.LENGTH_LONG).show();
			} else {
				// Reached only when the fetch and import finished without error, so the info table
				// has been through this run's import.
				handleLookupResult();
			}
		}
	} 

}
