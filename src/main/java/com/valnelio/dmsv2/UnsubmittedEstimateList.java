/*
 * Lists estimates saved in the estimate_*_saved tables so the user can reopen or delete them.
 * onCreate loads the saved headers into estimates and into a parallel rows list for a
 * SimpleAdapter placed under a header, so list position N maps to the Nth saved estimate. A long
 * press copies the saved rows into the live tables, applies the estimate's location settings and
 * runs TariffCheckTask. That task imports tariff version data in the background and then opens
 * EstimateContainer if the tariff is current. A successful return from that screen, or the Delete
 * menu item, removes the saved copy, its photos and its row.
 */
package com.valnelio.dmsv2;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.Map;

public class UnsubmittedEstimateList extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * One row of estimate_header_saved; offHire is 1 when the estimate is off hire, as read in
	 * onTariffChecked.
	 */
	public class SavedEstimate {
		public int headerId;
		public int applicationId;
		public String equipmentId;
		public int billToClientId;
		public String billToClientName;
		public int facilityId;
		public String facilityName;
		public int depotId;
		public String depotName;
		public int offHire;
		
		public SavedEstimate(int headerId, int applicationId, String equipmentId, int billToClientId, 
							 String billToClientName, int facilityId, String facilityName, int depotId,
							 String depotName, int offHire) {
			this.headerId = headerId;
			this.applicationId = applicationId;
			this.equipmentId = equipmentId;
			this.billToClientId = billToClientId;
			this.billToClientName = billToClientName;
			this.facilityId = facilityId;
			this.facilityName = facilityName;
			this.depotId = depotId;
			this.depotName = depotName;
			this.offHire = offHire;
		}
	}
	
	/**
	 * Base names of the live estimate tables; each saved copy uses the same name plus "_saved".
	 * estimate_header is keyed on _id, and every other table on estimate_id.
	 */
	private static final String[] estimateTables = new String[] {
		"estimate_header",
		"estimate_detail",
		"estimate_part",
		"estimate_photo",
		"estimate_additional_equipment"
	};
	
	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private DmsApi tariffDownloader;
	
	/**
	 * Each element maps col1..col3 to the strings the adapter shows, and it must stay in the same
	 * order as estimates.
	 */
	private ArrayList rows;
	private SimpleAdapter adapter;
	
	/**
	 * Reloaded from the database after deletions so that positions stay aligned with rows.
	 */
	private List estimates;
	private SavedEstimate selectedEstimate;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Set by TariffCheckTask on failure and cleared before each check. onTariffChecked tests this
	 * field, not the task's Boolean result.
	 */
	private String errorMessage = null;
	
	private int tariffId = 0;
	private int savedTariffVersion = 0;
	private int latestTariffVersion = 0;
	
	/**
	 * ListView position of the last clicked item, with the header counted as 0; -1 means nothing
	 * has been picked.
	 */
	private int selectedPosition = -1;
	
	private String[] rowKeys;
	private int[] rowViewIds;
	private View headerView;
	
	class TariffCheckTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Runs on the background thread. It fetches the tariff version XML and imports it into the
		 * local database, and returns false with errorMessage set when the fetch gives null or
		 * anything throws.
		 */
		protected Boolean downloadTariff(String... params) {
			
			try {
				// Check tariff ID and version
				byte[] xml = tariffDownloader.fetchTariffVersion();
				
				if (xml != null) {
					// The import finishes before onPostExecute, so isTariffOutdated later reads
					// the database as the import left it.
					DatabaseSync.importServerData(UnsubmittedEstimateList.this, database, xml, null);
				} else {
					errorMessage = "An error occurred checking the tariff version";
					return false;
				}
				
			} catch (Exception ex) {
				errorMessage = ex.toString();
				Log.d("UnsubList", errorMessage);
				return false;
			}
			
			return true;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return downloadTariff(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onTariffChecked(result);
		}
		
		/**
		 * Runs on the UI thread. If there is no error but the tariff is outdated, the dialog
		 * closes and nothing else happens. Otherwise it loads the location flags, using the
		 * facility, depot and bill-to client that onItemLongClick stored before starting the task.
		 */
		protected void onTariffChecked(Boolean result) {
			
			progressDialog.dismiss();
			
			if (errorMessage != null) {
				// Tariff check failed -- show error message and remain on this screen
				
				Toast.makeText(UnsubmittedEstimateList.this, errorMessage, Toast.LENGTH_LONG).show();
			
			} else if (!isTariffOutdated()) {
				// Tariff check successful -- continue with unsubmitted estimate
				
				loadLocationFlags();
				
				// Only a stored value of 1 counts as off hire; any other value passes false to the
				// estimate screen.
				boolean offHire = (selectedEstimate.offHire == 1);
				
				AppUtils.setTariffID(UnsubmittedEstimateList.this, tariffId);
				AppUtils.setIsNewEstimate(UnsubmittedEstimateList.this, 2);
				AppUtils.setCurrentEstimateLine(UnsubmittedEstimateList.this, 1);
				
				Intent estimateIntent = new Intent(UnsubmittedEstimateList.this, EstimateContainer.class);
				// The saved application_id is passed as EquipmentID, and request code 300 is what
				// onActivityResult matches.
				estimateIntent.putExtra("EquipmentID", selectedEstimate.applicationId);
				estimateIntent.putExtra("OffHire", offHire);
				startActivityForResult(estimateIntent, 300);
			}
		}
	}
	
	/**
	 * Deletes the estimate from every _saved table, then deletes its photos. For estimateId 7, the
	 * header statement is DELETE FROM estimate_header_saved WHERE _id=7;.
	 */
	private void deleteSavedEstimate(final int estimateId) {
		
		for (int tableIndex = 0; tableIndex < estimateTables.length; tableIndex++) {
			String idName = "estimate_id";
			if (estimateTables[tableIndex].equals("estimate_header"))
				idName = "_id";
			
			String sqlCommand = "DELETE FROM " + estimateTables[tableIndex] + "_saved" + " WHERE " + idName + "=" + estimateId + ";";
			database.execSQL(sqlCommand);
		}
		
		// Find and delete saved photos for this unsubmitted estimate
		File pictureDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (pictureDir != null) {
			File[] photoFiles = pictureDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// For id 7 this matches 7_front.jpg; the underscore keeps 17_front.jpg out,
					// and the jpg test ignores case.
					return (name.startsWith(estimateId + "_") && name.toLowerCase(Locale.ENGLISH).endsWith("jpg"));
				}
			});
			
			for (File f : photoFiles) {
				// A failed delete is only logged, so the database rows are gone even if some files
				// remain.
				if (!f.delete()) {
					Log.d("UnsubEstList", "Error deleting " + f.getName());
				}
			}
		}
	}
	
	/**
	 * Maps a ListView position to a saved estimate by counting from 1, because position 0 is the
	 * header. Position 1 gives the first estimate, while 0 or a position past the end gives null.
	 */
	private SavedEstimate getEstimateAt(int index) {
		int i = 1;
		for (Object oEstimate : estimates) {
			SavedEstimate se = (SavedEstimate)oEstimate;
			if (index == i)
				return se;
			
			i++;
		}
		
		return null;
	}
	
	/**
	 * Copies the estimate's rows from each _saved table into its live table with INSERT ... SELECT
	 * *, so each pair of tables needs matching column order. The copied rows are then renumbered
	 * to id 1, and the photos are renamed to match.
	 */
	private void restoreEstimate(int estimateId) {
		
		// Clear out any existing unsubmitted estimate
		AppUtils.clearEstimateInfo(this, database, true);
		
		// Restore rows from each estimate table
		for (int tableIndex = 0; tableIndex < estimateTables.length; tableIndex++) {
			String idName = "estimate_id";
			if (estimateTables[tableIndex].equals("estimate_header"))
				idName = "_id";
			
			String sqlCommand = "INSERT INTO " + estimateTables[tableIndex] + " SELECT * FROM " + 
								estimateTables[tableIndex] + "_saved" + " WHERE " + idName + " = " + estimateId + ";";
			database.execSQL(sqlCommand);
			
		}
		
		// Set all estimate IDs to 1
		resetEstimateIds();
		
		// Rename saved photo files to match new estimate ID (1)
		File pictureDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (pictureDir == null)
			return;
		File[] photoFiles = pictureDir.listFiles();
		// For id 7, 7_front.jpg becomes 1_front.jpg; an existing 1_front.jpg is deleted first so
		// the rename has a free target.
		for (int i = 0; i < photoFiles.length; i++) {
			String photoName = photoFiles[i].getName();
			
			if (photoName.startsWith(estimateId + "_") && photoName.toLowerCase(Locale.ENGLISH).endsWith("jpg")) {
				String newPhotoName = "1_" + photoName.substring((estimateId + "_").length());
				File renamedFile = new File(pictureDir.getPath() + File.separator + newPhotoName);
				if (renamedFile.exists())
					renamedFile.delete();
				
				photoFiles[i].renameTo(renamedFile);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 300 && resultCode == 200) {
			// Estimate was submitted successfully, so remove it from the list
			deleteSavedEstimate(AppUtils.getUnsubmittedEstimateID(this));
			// The ID comes from AppUtils, set in onItemLongClick. The bounds check stops position
			// 0 or an out-of-range position from removing a row; position N removes rows element
			// N-1.
			if (selectedPosition > 0 && selectedPosition <= rows.size()) {
				rows.remove(selectedPosition-1);
				adapter.notifyDataSetChanged();
				
				// Reload saved estimates from db
				estimates = loadEstimates();
			}
		}
	}
	
	/**
	 * Has no WHERE clause, so every row in each live table gets id 1, not only the restored rows.
	 */
	private void resetEstimateIds() {
		for (int tableIndex = 0; tableIndex < estimateTables.length; tableIndex++) {
			String idName = "estimate_id";
			if (estimateTables[tableIndex].equals("estimate_header"))
				idName = "_id";
				
			database.execSQL("UPDATE " + estimateTables[tableIndex] + " SET " + idName + " = 1;");
		}
	}
	
	/**
	 * Reads the current tariff id and version from info, then the version recorded for that id in
	 * tariff_version. The tariff is outdated when tariff_version has no row for the id, or when
	 * info's version is greater. For example, info version 5 against 4 is outdated, but 4 against
	 * 5 is not.
	 */
	private boolean isTariffOutdated() {
		tariffId = 0;
		savedTariffVersion = 0;
		latestTariffVersion = 0;
		
		// Get Tariff ID and Version based on the most recently-downloaded Tariff
		String sql = "SELECT tariff_id,tariff_version FROM info";
		Cursor c = database.rawQuery(sql, null);
		// If info is empty, tariffId stays 0 and the second query looks up _id 0.
		if (c.moveToFirst()) {
			tariffId = c.getInt(0);
			savedTariffVersion = c.getInt(1);
		}
		c.close();
		
		// Find newest version of the saved Tariff
		sql = "SELECT tariff_version FROM tariff_version WHERE _id = "
				+ tariffId + ";";
		c = database.rawQuery(sql, null);
		
		boolean isOutdated = false;
		if (c.moveToFirst())
			latestTariffVersion = c.getInt(0);
		else
			isOutdated = true;

		c.close();

		if (savedTariffVersion > latestTariffVersion)
			isOutdated = true;

		return isOutdated;
	}
	
	/**
	 * Stores the client ID and name for the issuing user; if no row matches, the earlier values
	 * stay.
	 */
	private void loadUserLocation() {
		// Populate user's company details
		String sql = "SELECT DISTINCT ClientID,UserCompanyName FROM user_locations WHERE UserID = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(AppUtils.getIssuedByID(this)) });
		if (c.moveToFirst()) {
			AppUtils.setClientID(this, c.getString(0));
			AppUtils.setClientName(this, c.getString(1));
		}
		c.close();
	}

	/**
	 * Reads five display flags for the location matching the stored facility, bill-to client and
	 * depot. Each flag is true only for the exact string Y, and with no matching row the earlier
	 * flags stay.
	 */
	private void loadLocationFlags() {
		// Set estimate flags based on the user's location
		String sql = "SELECT DISTINCT " +
					 "HHShowLaborRate," +
					 "HHShowDVIR," +
					 "HHShowTireData," +
					 "HHShowVesselVoyage," +
					 "HHShowFMCSAAuth " +
					 "FROM user_locations WHERE " +
					 "FacilityID = " + AppUtils.getFacilityID(this) + 
					 " AND BillToClientID = " + AppUtils.getBillToClientID(this) +
					 " AND LocationID = " + AppUtils.getDepotID(this) + ";"; 
		Cursor c = database.rawQuery(sql, null);
		if (c.moveToFirst()) {
			AppUtils.setShowLaborRate(this, c.getString(0).equals("Y"));
			AppUtils.setShowDVIR(this, c.getString(1).equals("Y"));
			AppUtils.setShowTireData(this, c.getString(2).equals("Y"));
			
			AppUtils.setShowVesselVoyage(this, c.getString(3).equals("Y"));
			AppUtils.setShowFMCSAAuth(this, c.getString(4).equals("Y"));
		}
		c.close();
	}

	/**
	 * Reads every row of estimate_header_saved, in cursor order; an empty table gives an empty
	 * list.
	 */
	private List loadEstimates() {
		List estimateList = new ArrayList();
		
		String sqlCommand = "SELECT _id,application_id,emEquip1ID,emBillToClientID,emBillToClientName," +
							"emFacilityID,emFacilityName,emDepotID,emDepotName,emOffHire " +
							"FROM estimate_header_saved;";
		
		Cursor c = database.rawQuery(sqlCommand, null);
		if (c.moveToFirst()) {
			do {
				int headerId = c.getInt(0);
				int applicationId = c.getInt(1);
				String equipmentId = c.getString(2);
				int billToClientId = c.getInt(3);
				String billToClientName = c.getString(4);
				int facilityId = c.getInt(5);
				String facilityName = c.getString(6);
				int depotId = c.getInt(7);
				String depotName = c.getString(8);
				int offHire = c.getInt(9);
				
				estimateList.add(new SavedEstimate(headerId, applicationId, equipmentId, billToClientId, 
											  	   billToClientName, facilityId, facilityName, depotId, 
											  	   depotName, offHire));
				
			} while (c.moveToNext());
		}
		c.close();
		
		return estimateList;
	}
	
	/**
	 * Runs when the activity handles the change itself. It removes the old header, inflates the
	 * one for the new orientation and builds a new adapter over the same rows list, so the data is
	 * kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ListView listView = getListView();
		listView.removeHeaderView(headerView);
		listView.removeAllViewsInLayout();
		
		LayoutInflater inflater = getLayoutInflater();
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait mode
			headerView = inflater.inflate(R.layout.listview_header_unsubmitted_estimates, findViewById(R.id.unsubmittedheader));
			listView.addHeaderView(headerView, null, false);
			adapter = new SimpleAdapter(this, rows, R.layout.row_unsubmitted_estimate, rowKeys, rowViewIds); 
			
		} else {
			//Landscape mode
			headerView = inflater.inflate(R.layout.listview_header_unsubmitted_estimates_landscape, findViewById(R.id.unsubmittedheader));
			listView.addHeaderView(headerView, null, false);
			adapter = new SimpleAdapter(this, rows, R.layout.row_unsubmitted_estimate_landscape, rowKeys, rowViewIds); 
		}
				
		setListAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.unsubmittedestimatelist);
		
		rows = new ArrayList();
		
		dbHelper = new DmsDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		
		tariffDownloader = new DmsApi(this, database);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		
		// Resets the stored unsubmitted estimate id to 0 until a long press sets a real one.
		AppUtils.setUnsubmittedEstimateID(this, 0);
		
		// Get list of saved estimates from the database
		estimates = loadEstimates();
		
		rowKeys = new String[] {"col1", "col2", "col3"};
		rowViewIds = new int[] {R.id.unsubmittedcol1, R.id.unsubmittedcol2, R.id.unsubmittedcol3};
		
		// Populate ArrayList of rows
		for (Object o : estimates) {
			SavedEstimate tempEstimate = (SavedEstimate)o;
			
			Map<String,String> row = new HashMap<String,String>();

			// col1 gets the equipment ID, col2 the bill-to client name, and col3 the facility and
			// depot joined, e.g. North and Yard 2 give North - Yard 2.
			for (int i = 0; i < rowKeys.length; i++)
				if (i == 0)
					row.put(rowKeys[i], tempEstimate.equipmentId);
				else if (i == 1)
					row.put(rowKeys[i], tempEstimate.billToClientName);
				else
					row.put(rowKeys[i], tempEstimate.facilityName + " - " + tempEstimate.depotName);
			
			rows.add(row);
		}
		
		ListView lv = getListView();
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		
		LayoutInflater inflater = getLayoutInflater();
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait mode
			headerView = inflater.inflate(R.layout.listview_header_unsubmitted_estimates, findViewById(R.id.unsubmittedheader));
			// Passing false for isSelectable makes the header unclickable, but it still takes
			// position 0, which is why later code subtracts 1.
			lv.addHeaderView(headerView, null, false);
			adapter = new SimpleAdapter(this, rows, R.layout.row_unsubmitted_estimate, rowKeys, rowViewIds); 
			
		} else {
			//Landscape mode
			headerView = inflater.inflate(R.layout.listview_header_unsubmitted_estimates_landscape, findViewById(R.id.unsubmittedheader));
			lv.addHeaderView(headerView, null, false);
			adapter = new SimpleAdapter(this, rows, R.layout.row_unsubmitted_estimate_landscape, rowKeys, rowViewIds); 
		}
		
		setListAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.unsubmittedestimatelist, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (dbHelper != null)
			dbHelper.close();
		
		if (database != null)
			database.close();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A short tap only records the position for the Delete menu item; it does not open the
		// estimate.
		selectedPosition = position;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			
		// Restore an existing estimate
		
		selectedPosition = position;
		
		// The estimate is restored into the live tables before the tariff check. The location
		// values set below must be stored before the task runs, because onTariffChecked queries
		// with them.
		selectedEstimate = getEstimateAt(position);
		if (selectedEstimate != null) {
			
			restoreEstimate(selectedEstimate.headerId);
			
			AppUtils.setUnsubmittedEstimateID(this, selectedEstimate.headerId);
			
			// Cleared so that a failure from an earlier check does not block this one.
			errorMessage = null;
			
			// Check the tariff
			progressDialog.setMessage("Checking Tariff Version");
			progressDialog.show();
			
			// Populate user's company details
			loadUserLocation();

			// Apply the saved estimate's facility, depot and bill-to client
			AppUtils.setFacilityID(this, selectedEstimate.facilityId);
			AppUtils.setFacilityName(this, selectedEstimate.facilityName);
			AppUtils.setDepotID(this, selectedEstimate.depotId);
			AppUtils.setDepotName(this, selectedEstimate.depotName);
			AppUtils.setBillToClientID(this, selectedEstimate.billToClientId);
			AppUtils.setBillToClientName(this, selectedEstimate.billToClientName);
			
			TariffCheckTask tariffTask = new TariffCheckTask();
			tariffTask.execute();
		} else {
			// Print Error Message
			Toast.makeText(UnsubmittedEstimateList.this, "Unable to open estimate.", Toast.LENGTH_LONG).show();
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.optDelete:
				// Delete an unsubmitted estimate
				
				if (selectedPosition == -1)
					return true;
				
				// The position is mapped through getEstimateAt, and rows element position-1 is
				// removed to match it.
				selectedEstimate = getEstimateAt(selectedPosition);
				if (selectedEstimate != null) {
					deleteSavedEstimate(selectedEstimate.headerId);

					rows.remove(selectedPosition-1);
					adapter.notifyDataSetChanged();	
				}
				
				// Reload saved estimates from db
				estimates = loadEstimates();
				
				return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
