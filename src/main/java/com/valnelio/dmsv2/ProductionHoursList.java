/*
 * Shows every row of the production_hours table as a list, with a header chosen by screen
 * orientation and a footer that holds the totals. onCreate opens a writable database through
 * DmsDatabaseHelper and loads a SubmitResponse for the title line and the "count:hours" totals. It
 * then reads all rows through loadHours, turns each into a map keyed col1 to col5, and binds the
 * maps to five column views through a SimpleAdapter. The rows, columnNames and viewIds fields are
 * kept so onConfigurationChanged can rebuild the header and adapter without querying again.
 * onDestroy closes the helper and the database.
 */
package com.valnelio.dmsv2;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.dms.DmsDatabaseHelper;
import app.data.SubmitResponse;

public class ProductionHoursList extends ListActivity {

	/**
	 * One row as read by loadHours; rowId is kept here but is not put into the maps that onCreate
	 * builds, so it is never shown.
	 */
	public class ProductionHour {
		public int rowId;
		public String date;
		public String estimateNumber;
		public String unitId;
		public String client;
		public String hours;

		public ProductionHour(int rowId, String date, String estimateNumber,
				String unitId, String client, String hours) {
			this.rowId = rowId;
			this.date = date;
			this.estimateNumber = estimateNumber;
			this.unitId = unitId;
			this.client = client;
			this.hours = hours;
		}
	}


	private SQLiteDatabase database;
	private DmsDatabaseHelper dbHelper;
	/**
	 * One HashMap per table row, filled once in onCreate and shared by every adapter built in this
	 * class.
	 */
	private ArrayList rows;
	private SimpleAdapter adapter;
	private View headerView;
	/**
	 * Paired by index with viewIds: the value stored under columnNames[i] is shown in the view
	 * viewIds[i].
	 */
	private String[] columnNames;
	private int[] viewIds;
	
	/**
	 * Reads columns by position, so it depends on the table's column order: _id, date, estimate
	 * number, unit id, client, hours. An empty table gives an empty list because moveToFirst
	 * returns false.
	 */
	private List loadHours() {

		List rowList = new ArrayList();

		// Rows come back in ascending _id order, which is the order the list shows.
		Cursor cursor = database.rawQuery(
				"SELECT * FROM production_hours ORDER BY _id", null);
		if (cursor.moveToFirst()) {
			do {

				int rowId = cursor.getInt(0);

				String date = cursor.getString(1);
				String estimateNumber = cursor.getString(2);
				String unitId = cursor.getString(3);
				String client = cursor.getString(4);
				String hours = cursor.getString(5);

				rowList.add(new ProductionHour(rowId, date, estimateNumber, unitId,
						client, hours));

			} while (cursor.moveToNext());
		}
		cursor.close();

		return rowList;

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		ListView list = getListView();

		// The old header must come off before the new one is added, or each call would stack one
		// more header above the list.
		list.removeHeaderView(headerView);
		list.removeAllViewsInLayout();

		LayoutInflater inflater = getLayoutInflater();

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			headerView = inflater.inflate(R.layout.prodhours_header_port,
					(ViewGroup) findViewById(R.id.prodhours_list));
			list.addHeaderView(headerView, null, false);

			// A new adapter is needed because the row layout differs by orientation; it reuses the
			// same rows list, so nothing is reloaded.
			adapter = new SimpleAdapter(this, rows,
					R.layout.prodhours_view_port, columnNames, viewIds);
		} else {
			headerView = inflater.inflate(R.layout.prodhours_header_land,
					(ViewGroup) findViewById(R.id.prodhours_list));
			list.addHeaderView(headerView, null, false);
			adapter = new SimpleAdapter(this, rows,
					R.layout.prodhours_view_land, columnNames, viewIds);
		}

		this.setListAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_prodhours);
		
		rows = new ArrayList();

		dbHelper = new DmsDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();

		SubmitResponse response = new SubmitResponse();
		
		response.load(database);
		
		TextView currentDateTv = (TextView) findViewById(R.id.prodhours_datetime);
		
		currentDateTv.setText(String.format("Production Hours for: %s",response.getDateTime()));
		// totals come back as "count:hours"
		String tmpDataString = response.getTotals();
		// The totals must contain a colon: the text before the first colon is the count and the
		// rest is the hours, so "12:40.5" shows Count: 12 and Hours: 40.5.
		int tmpDateIndex = tmpDataString.indexOf(":");
		String templateStringTotal = "Totals\t\tCount: %s\t\tHours: %s";
		String stringTotal = String.format(templateStringTotal,tmpDataString.substring(0,tmpDateIndex),tmpDataString.substring(tmpDateIndex+1));
		
		columnNames = new String[] { "col1", "col2", "col3", "col4", "col5" };

		viewIds = new int[] { R.id.prodhours_col1, R.id.prodhours_col2,
				R.id.prodhours_col3, R.id.prodhours_col4, R.id.prodhours_col5 };

		List prodhours = loadHours();

		// Each ProductionHour becomes one map whose keys match columnNames, which is what
		// SimpleAdapter needs to fill the row views.
		for (Iterator iterator = prodhours.iterator(); iterator.hasNext();) {

			ProductionHour record = (ProductionHour) iterator.next();

			HashMap map = new HashMap();
			map.put(columnNames[0], record.date);
			map.put(columnNames[1], record.estimateNumber);
			map.put(columnNames[2], record.unitId);
			map.put(columnNames[3], record.client);
			map.put(columnNames[4], record.hours);
			rows.add(map);
		}

		ListView list = getListView();

		LayoutInflater inflater = getLayoutInflater();

		// Same orientation choice as onConfigurationChanged, so the first layout matches the
		// screen at start.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			headerView = inflater.inflate(R.layout.prodhours_header_port,
					(ViewGroup) findViewById(R.id.prodhours_list));
			list.addHeaderView(headerView, null, false);

			adapter = new SimpleAdapter(this, rows,
					R.layout.prodhours_view_port, columnNames, viewIds);
		} else {
			headerView = inflater.inflate(R.layout.prodhours_header_land,
					(ViewGroup) findViewById(R.id.prodhours_list));
			list.addHeaderView(headerView, null, false);

			adapter = new SimpleAdapter(this, rows,
					R.layout.prodhours_view_land, columnNames, viewIds);
		}
		
		// The footer is added only here; onConfigurationChanged removes only the header view.
		View tv = inflater.inflate(R.layout.prodhours_footer,null);
		TextView ctlTotal = (TextView) tv.findViewById(R.id.prodhours_footer_title_total);
		ctlTotal.setText(stringTotal);
		list.addFooterView(tv);

		// The header and footer are added before the adapter is set, which older ListView versions
		// require.
		this.setListAdapter(adapter);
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
	public boolean onOptionsItemSelected(final MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Returns true without adding any items, so the menu is empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
