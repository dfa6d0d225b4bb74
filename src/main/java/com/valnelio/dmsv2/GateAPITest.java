/*
 * Screen for auditing or looking up a unit at the gate through the remote gate service, using a
 * unit, companion or related ID typed by the user. Both buttons build a GateUnitAuditRequest from
 * the stored client, facility and depot IDs plus the trimmed field text, then pass it to
 * sendRequest. sendRequest shows a progress dialog and enqueues the matching Retrofit call. A
 * successful lookup opens GateAPIInGate with the result. A failed lookup flagged as multi-fleet
 * opens a client picker whose SELECT button sends the lookup again with the chosen client key, and
 * onActivityResult may clear the fields when the in-gate screen returns.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.api.EnvironmentApiClient;
import app.api.GateService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.List;
import java.util.Objects;

import app.dms.DmsDatabaseHelper;

public class GateAPITest extends AppCompatActivity {
	/**
	 * Holds only the most recently shown progress dialog; showProgress replaces it on each call,
	 * and the network callbacks dismiss whichever dialog it points to at that moment.
	 */
	ProgressDialog progressDialog;

	AutoCompleteTextView unitField;
	AutoCompleteTextView companionField;
	AutoCompleteTextView relatedField;
	Button searchButton;
	Button findButton;

	/**
	 * Built in onCreate; sendRequest relies on it, and the buttons that call sendRequest are also
	 * wired in onCreate.
	 */
	GateService gateApi;

	/**
	 * Shows a non-cancelable dialog whose OK and Cancel buttons only log by default. Nothing is
	 * shown while the activity is finishing, and a BadTokenException from a window that is already
	 * gone is caught and logged.
	 */
	public void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_Holo_Light_Dialog));

		alert.setMessage(message).setTitle(title).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("TAG", "Automatically dismissed?");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("TAG", "Cancel - Auto dismiss?");
					}
				});

		// A second setPositiveButton call replaces the logging handler set above, so a caller's
		// listener runs instead of it.
		if(listener != null) {
			alert.setPositiveButton("OK", listener);
		}

		AlertDialog alertDialog = alert.create();
		if(!this.isFinishing()) {
			try {
				alertDialog.show();
				// getButton returns the dialog's buttons only after show(), which is why the
				// styling comes after it.
				Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				btn.setBackgroundColor(getResources().getColor(R.color.primary));
				btn.setTextColor(Color.WHITE);

				btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn.setBackgroundColor(getResources().getColor(R.color.primary));
				btn.setTextColor(Color.WHITE);
			} catch (WindowManager.BadTokenException e) {
				Log.d("GateAPITest", "Couldn't display Alert dialog because activity is closed.");
			}
		}
	}

	/**
	 * Shows each element's value text; the list is raw, but getView casts every item to
	 * IntKeyValuePair, so the list must hold only that type.
	 */
	class KeyValueAdapter extends ArrayAdapter {
		KeyValueAdapter(Context context, int resource, List objects) {
			super(context, resource, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
									ViewGroup parent) {
			// Uses the same row for the open drop-down list as for the closed spinner, so both
			// look alike.
			return getView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GateAPI.IntKeyValuePair item = (GateAPI.IntKeyValuePair) getItem(position);

			// Inflates list_item only when no recycled row is offered; a recycled row keeps its
			// layout and only gets new text.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item, parent, false);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.list_item_text);
			// A null item leaves whatever text the recycled row already had.
			if (item != null) {
				tv.setText(item.value);
			}

			return convertView;
		}
	}

	/**
	 * Lists the clients from a multi-fleet lookup in a spinner. The spinner's listener stores the
	 * chosen key, and SELECT builds a new lookup request from the current field text with that key
	 * as the last argument, then sends it with audit false.
	 */
	public void showClientPicker(final List<GateAPI.IntKeyValuePair> clients) {
		KeyValueAdapter adapter = new KeyValueAdapter(this, R.layout.list_item, (List) clients);

		AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.Theme_Holo_Light_Dialog));
		// A one-element array lets the anonymous listeners both write and read the choice. It
		// starts at 0, and keys are narrowed to short, so a key of 40000 becomes -25536.
		final short[] selectedId = new short[1];
		LayoutInflater inflater  = LayoutInflater.from(this);
		alert.setView(inflater.inflate(R.layout.alert_client_picker, null));
		alert.setTitle("Select a client for this unit");
		alert.setPositiveButton("SELECT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v("TAG", "Clicked on the select button");
				GateAPI.GateUnitAuditRequest request =  new GateAPI()
						.new GateUnitAuditRequest(
						Short.parseShort(AppUtils.getClientID(GateAPITest.this)),
						(short) AppUtils.getFacilityID(GateAPITest.this),
						(short) AppUtils.getDepotID(GateAPITest.this),
						Short.parseShort(AppUtils.getClientID(GateAPITest.this)),
						unitField.getText().toString().trim(),
						companionField.getText().toString().trim(),
						relatedField.getText().toString().trim(),
						"",
						"",
						selectedId[0]);

				sendRequest(request, false);
			}
		});

		AlertDialog alertDialog = alert.create();
		// Returning here, or after a BadTokenException, means the spinner setup and button styling
		// below never run.
		if(this.isFinishing()) {
			return;
		}
		try {
			alertDialog.show();
		} catch (WindowManager.BadTokenException e) {
			Log.d("GateAPITest", "Couldn't display client picker because activity is closed.");
			return;
		}

		// The spinner can be found only after show(), because the dialog builds its view hierarchy
		// at that point.
		Spinner sp = (Spinner) alertDialog.findViewById(R.id.clientSelection);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions match list indexes because the adapter wraps this same clients list.
				selectedId[0] = (short) clients.get(position).key;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// This is for pretty formatting.
		Button btn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btn.setBackgroundColor(getResources().getColor(R.color.primary));
		btn.setTextColor(Color.WHITE);

		btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btn.setBackgroundColor(getResources().getColor(R.color.primary));
		btn.setTextColor(Color.WHITE);
	}

	/**
	 * The audit flag picks the audit or lookup endpoint. Both return the same container type, so
	 * one callback handles either, and the flag also chooses how the body is read. The progress
	 * dialog is shown before enqueueing, and each callback dismisses it before showing any alert.
	 */
	public void sendRequest(final GateAPI.GateUnitAuditRequest request, final boolean audit) {
		final Call<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>> call =  audit
				? gateApi.auditInGateEquipment(request)
				: gateApi.findInGateEquipment(request);

		// The message shows only unitId, so a request made from the companion or related ID alone
		// shows an empty unit.
		showProgress("Finding Unit " + request.unitId,"Finding Equipment");
		call.enqueue(new Callback<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>>() {
			@Override
			public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>> call, Response<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>> response) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (response.isSuccessful() && response.body() != null) {
					// For an audit, the server's success flag only picks the title; the server
					// text is shown either way.
					if (audit) {
						//Audit:
						showAlert(response.body().success
										? "Audit Results"
										: "Audit Failure",
								response.body().text,
								null);
					} else {
						//Find In Gate Data:
						if (response.body().success) {
							GateAPI.InGateFindEquipmentResult result = response.body().data;

							// The result travels as a Serializable extra under the key "data".
							// Request code 250 is the value onActivityResult checks.
							Intent intent = new Intent(GateAPITest.this, GateAPIInGate.class);
							Bundle extras = new Bundle();
							extras.putSerializable("data", result);

							intent.putExtras(extras);
							startActivityForResult(intent, 250);
						} else {
							// The picker is offered only when data is present and marked
							// multi-fleet; every other failure shows the server text.
							if (response.body().data == null
									|| !response.body().data.isMultiFleet) {
								Log.d("TAG", "Unsuccessful");
								showAlert("Find Equipment Failure",
										response.body().text,
										null);
							} else {
								// The picker's SELECT button sends the follow-up lookup, so this
								// callback does nothing more for the multi-fleet case.
								showClientPicker(response.body().data.clients);

								//Client Selection:
								//make request again for selected client
								Log.v("Tag", "Multifleet");
							}
						}
					}
				} else {
					// Among unsuccessful responses, only status 401 produces a message; any other
					// code just closes the progress dialog.
					if (response.code() == 401) {
						showAlert("Find Equipment Failure",
								"Authorization Error encountered.  Please contact Example Corp.",
								null);
					}
				}
			}

			@Override
			public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.InGateFindEquipmentResult>> call, Throwable t) {
				// Unlike onResponse, this also skips the dismiss while the activity is finishing.
				if(progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
					progressDialog.dismiss();
				}

				Log.d("TAG", "Failure: " + t.getMessage());
				showAlert(audit ? "Audit Failure" : "Find Equipment Failure", "Received error from server.", null);
			}
		});
	}

	/**
	 * Creates a new non-cancelable dialog on every call and stores it in progressDialog; a null
	 * title leaves the dialog untitled.
	 */
	public void showProgress(String message, String title) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		if(title != null) {
			progressDialog.setTitle(title);
		}
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Fields are cleared only when request 250 comes back with result code 850; any other
		// result keeps the entered IDs, and focus returns to the unit field in every case.
		if (requestCode == 250 && resultCode == 850) {
			// Clear fields
			unitField.setText("");
			companionField.setText("");
			relatedField.setText("");
		}

		unitField.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gate_api_test);

		ActionBar actionBar = getSupportActionBar();

		DmsDatabaseHelper helper = new DmsDatabaseHelper(this);
		// The same database handle serves the API client and the prefix lookups below.
		SQLiteDatabase database = helper.getWritableDatabase();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("Example App");
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setLogo(R.drawable.nmmf_logo);
			actionBar.setDisplayUseLogoEnabled(true);
		}

		EnvironmentApiClient client = new EnvironmentApiClient(database, this);
		gateApi = client.getApi();

		List<String> containerPrefixes = AppUtils.getEquipmentPrefixes(2, 3, database); // Containers
		List<String> chassisPrefixes = AppUtils.getEquipmentPrefixes(1, 1, database); // Chassis

		unitField = (AutoCompleteTextView) findViewById(R.id.unit_id_entry);
		unitField.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, containerPrefixes));

		companionField = (AutoCompleteTextView) findViewById(R.id.confirm_companion_id_entry);
		companionField.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, chassisPrefixes));

		// The related field gets no suggestion adapter, unlike the unit and companion fields.
		relatedField = (AutoCompleteTextView) findViewById(R.id.confirm_related_id_entry);

		searchButton = (Button) findViewById(R.id.audit_button);
		findButton = (Button) findViewById(R.id.find_button);

		// Audit button: accepts the input when at least one of the three fields is non-empty, then
		// sends the request with client key 0 and audit true.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Send request:
				boolean searchCriteriaMet = false;

				// Untrimmed text is compared with the empty string, so a field holding only spaces
				// counts as filled even though the request carries it trimmed to empty.
				if(unitField.getText() != null && !unitField.getText().toString().equals(""))
					searchCriteriaMet = true;
				else if(companionField.getText() != null && !companionField.getText().toString().equals(""))
					searchCriteriaMet = true;
				else if(relatedField.getText() != null && !relatedField.getText().toString().equals(""))
					searchCriteriaMet = true;

				if(searchCriteriaMet) {
					// The stored client ID string is parsed with Short.parseShort for the first
					// and fourth arguments; text that is not a number within short range throws
					// NumberFormatException here.
					GateAPI.GateUnitAuditRequest request =  new GateAPI()
							.new GateUnitAuditRequest(
							Short.parseShort(AppUtils.getClientID(GateAPITest.this)),
							(short) AppUtils.getFacilityID(GateAPITest.this),
							(short) AppUtils.getDepotID(GateAPITest.this),
							Short.parseShort(AppUtils.getClientID(GateAPITest.this)),
							unitField.getText().toString().trim(),
							companionField.getText().toString().trim(),
							relatedField.getText().toString().trim(),
							"",
							"",
							(short) 0);
					sendRequest(request, true);
				} else {
					showAlert("Unit Required", "You must enter a Unit, Companion or Related ID", null);
				}
			}});

		// Find button: runs the same field check as the audit button, then sends a lookup with
		// client key 0 and audit false.
		findButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//Send request:
				boolean searchCriteriaMet = false;

				if(unitField.getText() != null && !unitField.getText().toString().equals(""))
					searchCriteriaMet = true;
				else if(companionField.getText() != null && !companionField.getText().toString().equals(""))
					searchCriteriaMet = true;
				else if(relatedField.getText() != null && !relatedField.getText().toString().equals(""))
					searchCriteriaMet = true;

				if(searchCriteriaMet) {

					String error = "";
					// Only this one client ID has its unit ID checked by validateEquipmentId; a
					// non-empty message blocks the request and becomes the alert text. For every
					// other client the error stays empty.
					if (Objects.equals(AppUtils.getClientID(GateAPITest.this), "083")) {
						error = AppUtils.validateEquipmentId(unitField.getText().toString(), 2);
					}
					if (error.length() > 0) {

						showAlert("Unit Format", error, null);
					} else {

						GateAPI.GateUnitAuditRequest request =  new GateAPI()
								.new GateUnitAuditRequest(
								Short.parseShort(AppUtils.getClientID(GateAPITest.this)),
								(short) AppUtils.getFacilityID(GateAPITest.this),
								(short) AppUtils.getDepotID(GateAPITest.this),
								Short.parseShort(AppUtils.getClientID(GateAPITest.this)),
								unitField.getText().toString().trim(),
								companionField.getText().toString().trim(),
								relatedField.getText().toString().trim(),
								"",
								"",
								(short) 0);

						sendRequest(request, false);
					}
				} else {
					showAlert("Unit Required", "You must enter a Unit, Companion or Related ID", null);
				}
			}});
	}
}
