package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import actionbar.ActionBarCompat;
import actionbar.BaseActivity;
import app.api.DmsApi;
import app.api.OkHttpSingleton;
import app.data.SubmitResponse;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import okhttp3.Response;

/**
 * Hosts the General (EstimateHeaderFragment) and Repairs (EstimateDetailFragment) tabs, one at a
 * time in estimate_container. Save keeps the unfinished estimate in the *_saved tables; Send
 * exports it with its photos to the server and returns 200 once the server has taken it.
 */
public class EstimateContainer extends BaseActivity
{
	/** The live tables and their _saved twins; estimate_header is keyed by _id, the others by estimate_id. */
	private static final String[] estimateTables = new String[] {
		"estimate_header",
		"estimate_detail",
		"estimate_part",
		"estimate_photo",
		"estimate_additional_equipment"
	};

	EstimateHeaderFragment headerTab;

	/** Used by both fragments to stamp their photos; null unless GPS photos are enabled. */
	LocationTracker equipmentMonitor;

	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private class TabListener implements ActionBarCompat.TabCallback
	{
		@Override
		public void onTabSelected(ActionBarCompat.Tab currentTab, FragmentTransaction supportTransaction)
		{
			// The Repairs tab gets a new fragment each time, which reads the current line again.
			if (currentTab.getPosition() == 0)
				supportTransaction.replace(R.id.estimate_container, headerTab, "Header");
			else
				supportTransaction.replace(R.id.estimate_container, new EstimateDetailFragment(), "Detail");
		}

		@Override
		public void onTabReselected(ActionBarCompat.Tab currentTab, FragmentTransaction supportTransaction) {
		}

		@Override
		public void onTabUnselected(ActionBarCompat.Tab currentTab, FragmentTransaction supportTransaction) {
		}
	}

	/**
	 * Back never closes this activity directly: each tab asks whether to cancel the estimate.
	 */
	@Override
	public void onBackPressed()
	{
		Fragment detail = getSupportFragmentManager().findFragmentByTag("Detail");
		if (getActionBarCompat().getSelectedTab().getPosition() == 0 || detail == null)
			headerTab.showInfo();
		else
			((EstimateDetailFragment) detail).confirmCancelEstimate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.estimate_fragment_tabs);

		dbHelper = new DmsDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();

		// A new estimate starts on its first repair line.
		if (savedInstanceState == null)
			AppUtils.setCurrentEstimateLine(this, 1);

		headerTab = new EstimateHeaderFragment();

		ActionBarCompat actionBar = getActionBarCompat();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		actionBar.addTab(actionBar.newTab()
				.setText(" General ")
				.setTabListener(new TabListener()));
		actionBar.addTab(actionBar.newTab()
				.setText(" Repairs ")
				.setTabListener(new TabListener()));
		actionBar.finishSetup();

		if (savedInstanceState != null) {
			actionBar.selectTab(actionBar.getTabAt(savedInstanceState.getInt("tabState")));
		}

		if (AppUtils.getGPSPhotos(this))
		{
			equipmentMonitor = new LocationTracker(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dbHelper.close();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (equipmentMonitor != null)
			equipmentMonitor.stopLocationUpdates();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (equipmentMonitor != null)
			equipmentMonitor.startLocationUpdates();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("tabState", getActionBarCompat().getSelectedTab().getPosition());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			case R.id.save_estimate:
				flushOpenTab();
				saveEstimate();
				Toast.makeText(this, "Estimate saved", Toast.LENGTH_LONG).show();
				AppUtils.setIsNewEstimate(this, 0);
				finish();
				return true;
			case R.id.send_estimate:
				sendEstimate();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Copies the live estimate into the *_saved tables under its own id when it was reopened from
	 * the unsubmitted list, else under the next free id, renames its photos from "1_..." to
	 * "<id>_...", and clears the live estimate.
	 */
	private void saveEstimate()
	{
		int savedId = AppUtils.getUnsubmittedEstimateID(this);
		Cursor c;
		if (savedId == 0) {
			c = database.rawQuery("SELECT MAX(_id) FROM estimate_header_saved", null);
			// From 2: "1_" names the open estimate's photos, which clearEstimateInfo deletes
			if (c.moveToFirst())
				savedId = Math.max(c.getInt(0) + 1, 2);
			c.close();
		} else {
			// A reopened estimate's saved rows give way to the ones saved now
			for (String table : estimateTables)
				database.delete(table + "_saved", (table.equals("estimate_header") ? "_id" : "estimate_id") + " = ?", new String[] {String.valueOf(savedId)});
		}

		for (String table : estimateTables) {
			String idName = table.equals("estimate_header") ? "_id" : "estimate_id";
			c = database.rawQuery("SELECT * FROM " + table, null);
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				values.put(idName, savedId);
				database.insert(table + "_saved", null, values);
			}
			c.close();
		}

		for (File photo : estimatePhotos())
			photo.renameTo(new File(photo.getParentFile(), savedId + "_" + photo.getName().substring(2)));

		AppUtils.clearEstimateInfo(this, database, true);
	}

	/** The open estimate's photos ("1_...jpg"). */
	private List<File> estimatePhotos()
	{
		List<File> photos = new ArrayList<>();
		for (File photo : getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
			String name = photo.getName();
			if (name.startsWith("1_") && name.toLowerCase(Locale.ENGLISH).endsWith("jpg"))
				photos.add(photo);
		}
		return photos;
	}

	/** The estimate's photos and, last, the export file. */
	private List<File> collectFilesToSend()
	{
		List<File> files = estimatePhotos();
		files.add(new File(getFilesDir(), "export"));
		return files;
	}

	/**
	 * The fragments write their fields to the tables when they pause; detaching and attaching the
	 * open one does that before the tables are read.
	 */
	private void flushOpenTab()
	{
		Fragment open = getSupportFragmentManager().findFragmentById(R.id.estimate_container);
		if (open != null)
			getSupportFragmentManager().beginTransaction().detach(open).attach(open).commitNow();
	}

	private void sendEstimate()
	{
		flushOpenTab();
		Cursor c = database.rawQuery("SELECT emEquip1ID FROM estimate_header", null);
		String unitId = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (unitId == null || unitId.isEmpty()) {
			AppUtils.showMessageDialog(this, "Estimate General Information", "Enter an Equipment ID before sending the estimate");
			return;
		}
		new SendEstimateTask().execute();
	}

	class SendEstimateTask extends AsyncTask<Void, Void, String>
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(EstimateContainer.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Sending Estimate");
			progressDialog.show();
		}

		/** Returns null on success, else the error to show. */
		@Override
		protected String doInBackground(Void... params)
		{
			try {
				DatabaseSync.exportEstimate(EstimateContainer.this, database);
				DmsApi dmsApi = new DmsApi(EstimateContainer.this, database);
				Response response = OkHttpSingleton.getInstance().uploadPhotos(dmsApi.estimateUrl(), collectFilesToSend(), 1);
				if (response.code() != 200)
					response.close();
				byte[] body = response.code() == 200 ? dmsApi.readBody(response) : null;
				if (body == null)
					return "An error occurred trying to send the estimate";
				DatabaseSync.importServerData(EstimateContainer.this, database, body, null);
			} catch (Exception ex) {
				return ex.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String error)
		{
			progressDialog.dismiss();
			if (error != null) {
				Toast.makeText(EstimateContainer.this, error, Toast.LENGTH_LONG).show();
				return;
			}
			SubmitResponse submitResponse = new SubmitResponse();
			submitResponse.load(database);
			final boolean accepted = submitResponse.getEstimateNumber() != null
					&& !submitResponse.getEstimateNumber().isEmpty();
			AlertDialog.Builder adb = new AlertDialog.Builder(EstimateContainer.this);
			adb.setTitle("Estimate " + submitResponse.getStatus());
			adb.setMessage(accepted ? "Estimate Number: " + submitResponse.getEstimateNumber()
					: submitResponse.getMessage());
			adb.setCancelable(false);
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (accepted) {
						// The sent estimate is gone; the next one starts new.
						AppUtils.clearEstimateInfo(EstimateContainer.this, database, true);
						AppUtils.setIsNewEstimate(EstimateContainer.this, 0);
						setResult(200, new Intent());
						finish();
					}
				}
			});
			adb.show();
		}
	}
}
