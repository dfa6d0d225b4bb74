/*
 * Second step of registration: the user types the password they were sent, and the activity sends
 * it with the stored registration id to the server through DmsApi on a background task. Returned
 * data is imported into the local database, and the info table then decides whether registration
 * is complete. onCreate reads registrationid and registrationemail from the default shared
 * preferences and sets registrationstatus to 1. On completion the status becomes 2 and the
 * activity finishes with result 500; pressing back finishes with 505. errorMessage and
 * statusMessage pass results between the task and the UI thread: sendPassword clears them, the
 * task or the info query sets them, and showResult reads them.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;
import app.api.DmsApi;

public class RegistrationConfirmation extends Activity implements
		View.OnClickListener {

	/**
	 * Built in onCreate with the same database that the import writes into.
	 */
	private DmsApi registrationClient;
	private SQLiteDatabase database;
	private DmsDatabaseHelper dbHelper;
	private SharedPreferences preferences;
	/**
	 * Null means the last attempt raised no error; showResult checks this before it looks at the
	 * info table.
	 */
	private String errorMessage = null;
	/**
	 * Filled from info.message by isRegistrationComplete and shown by showRegistrationDialog.
	 */
	private String statusMessage = null;
	/**
	 * Stays 0 when the preference is missing; it is sent to the server as a decimal string.
	 */
	private int registrationId = 0;
	private String registrationEmail;

	/**
	 * An empty password only shows an error and sends nothing. Otherwise the keyboard is hidden
	 * and the task starts with the id first and the password second, matching completionInfo[0]
	 * and [1] in sendRegistration.
	 */
	private void sendPassword() {
		String password = readPasswordField(R.id.registrationconfirm_password);
		if (password.equalsIgnoreCase("")) {
			showErrorDialog("Please enter password");
		} else {

			View currentView = findViewById(R.id.registrationconfirm_password);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);

			// Cleared so a message from an earlier attempt is not shown for this one.
			errorMessage = null;
			statusMessage = null;
			RegistrationTask backgroundTask = new RegistrationTask();
			backgroundTask.execute(Integer.toString(registrationId), password);
		}

	}

	/**
	 * Only the first row of info is read, and only the status "completed" counts. With no row,
	 * status stays "" and the result is false, while statusMessage keeps whatever value it had.
	 */
	private boolean isRegistrationComplete() {

		String status = "";
		boolean result = false;

		Cursor cursor = database.rawQuery("SELECT _id,status,message FROM info",
				null);
		if (cursor.moveToFirst()) {
			status = cursor.getString(1);
			statusMessage = cursor.getString(2);
		}
		cursor.close();
		result = status.equals("completed");
		return result;

	}

	/**
	 * Not cancelable, so the user must press OK; the button only closes the dialog, and the user
	 * can then try again.
	 */
	private void showRegistrationDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Registration");
		builder.setMessage(statusMessage);
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private String readPasswordField(int id) {
		EditText pass = (EditText) findViewById(id);
		return pass.getText().toString();
	}

	/**
	 * The button is styled after show(), because the dialog's buttons exist only once it has been
	 * shown.
	 */
	private void showErrorDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setPositiveButton("Ok", null);
		AlertDialog alert = builder.create();
		alert.show();
		Button alertButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);

		alertButton.setBackgroundColor(getApplicationContext().getResources()
				.getColor(R.color.darkblue));
		alertButton.setTextColor(Color.WHITE);

	}

	/**
	 * Takes the registration id and the password as parameters; the result is true only when the
	 * server returned data and the import ran without throwing.
	 */
	class RegistrationTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(String... completionInfo) {
			return sendRegistration(completionInfo);
		}

		protected Boolean sendRegistration(String... completionInfo) {
			boolean registrationResult = false;

			try {

				// A null reply counts as failure with a generic message. Any exception becomes the
				// message through toString and is logged under "RegConf".
				byte[] data = registrationClient.activateDms(completionInfo[0],
						completionInfo[1]);
				if (data != null) {
					DatabaseSync.importServerData(RegistrationConfirmation.this, database,
							data, null);
					registrationResult = true;
				} else {
					errorMessage = "An error occurred trying to complete registration";
				}

			} catch (Exception e) {
				errorMessage = e.toString();
				Log.d("RegConf", errorMessage);
			}

			return registrationResult;
		}

		@Override
		protected void onPostExecute(Boolean value) {
			showResult(value);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RegistrationConfirmation.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Sending Registration Password");
			progressDialog.show();
		}

		protected void showResult(Boolean value) {
			// Runs on the UI thread through onPostExecute, so the dialogs, toast and preference
			// writes here are made from that thread.
			progressDialog.dismiss();

			// An error shows a toast and leaves the screen open for another try; only when there
			// is no error does the info table decide the outcome.
			if (errorMessage != null) {
				Toast.makeText(RegistrationConfirmation.this, errorMessage,
						Toast.LENGTH_LONG).show();
			} else {
				if (isRegistrationComplete()) {

					// store the status in the preferences

					SharedPreferences.Editor edit = preferences.edit();
					// 2 marks registration as complete; onCreate writes 1 each time this screen
					// opens.
					edit.putInt("registrationstatus", 2);
					edit.commit();

					Intent resultIntent = new Intent();
					// Result code 500 tells the caller that registration finished.
					RegistrationConfirmation.this.setResult(500,
							resultIntent);
					RegistrationConfirmation.this.finish();

				} else {

					showRegistrationDialog();

				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always finishes with result 505 and shows no dialog.
		Intent resultIntent = new Intent();
		RegistrationConfirmation.this.setResult(505, resultIntent);
		RegistrationConfirmation.this.finish();
		// show no alerts
	}

	@Override
	public void onClick(View v) {
		sendPassword();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_confirm);

		Button confirm_button = (Button) findViewById(R.id.registrationconfirm_button);
		confirm_button.setOnClickListener(this);

		dbHelper = new DmsDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		registrationClient = new DmsApi(this, database);

		// pull in any registration information from the preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		registrationId = preferences.getInt("registrationid", 0);
		registrationEmail = preferences.getString("registrationemail", "");

		TextView emailText = (TextView) findViewById(R.id.registrationconfirm_text);
		emailText.setText(String.format(getResources().getString(
				R.string.checkregistrationtextformat), registrationEmail));
		
		// Written on every creation, so reopening this screen sets the status back to 1 until a
		// completion writes 2.
		SharedPreferences.Editor value = preferences.edit();
		value.putInt("registrationstatus", 1);
		value.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();
		if (database != null)
			database.close();
	}

}
