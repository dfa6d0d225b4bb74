/*
 * Loads the mechanic list once into a spinner and preselects the mechanic the caller passed. OK
 * returns the selected entry's mechanicId; Cancel finishes with no result set.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import app.api.MechanicItem;
import app.dms.DmsDatabaseHelper;

/**
 * Picks the estimate's mechanic from the mechanic table. It opens on the mechanic passed in
 * "MechaincID" and returns the chosen mechanic id under the same key with result code 2100.
 */
public class ChangeMechanic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_mechanic);

		DmsDatabaseHelper dbHelper = new DmsDatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The adapter holds the list read here, so the database can close before the spinner is
		// shown.
		SpinnerItemAdapter adapter = new SpinnerItemAdapter(AppUtils.getMechanics(db));
		dbHelper.close();

		final Spinner mechanicSpinner = (Spinner) findViewById(R.id.mechanic_spinner);
		mechanicSpinner.setAdapter(adapter);
		mechanicSpinner.setSelection(adapter.indexOfValue(getIntent().getStringExtra("MechaincID"), false));

		findViewById(R.id.DialogButtonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.DialogButtonOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// Each spinner item is a MechanicItem, so its mechanicId, not its label, goes back
				// to the caller.
				resultIntent.putExtra("MechaincID", ((MechanicItem) mechanicSpinner.getSelectedItem()).mechanicId);
				setResult(2100, resultIntent);
				finish();
			}
		});
	}
}
