/*
 * Drives the main selection screen of the app. The user narrows facility, location, client and,
 * for some clients, gate through four cascading spinners, and each choice is written to AppUtils
 * and enables the matching action buttons. A popup menu choice is encoded in selectedActionCode as
 * a group base (100 tariff, 200 gate, 300 monitoring, 400 inspection) plus an offset, and
 * ServiceVersionTask checks the local data for that group before routing. When needsSettingsUpdate
 * finds stale data, ServiceUpdateTask imports an update first and then routes the same way. Other
 * AsyncTasks fetch server data into the local SQLite database through DmsApi and DatabaseSync, and
 * onActivityResult chains the returned screens into further tasks or estimates.
 */
package com.valnelio.dmsv2;

import app.api.DmsApi;
import app.api.EnvironmentApiClient;
import app.api.GateService;
import app.data.SubmitResponse;
import app.data.TariffRepository;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;
import android.view.ContextThemeWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for spinner selections, button clicks, popup menu clicks and
 * print results, so all of those land in the methods below. It owns the writable database opened
 * in onCreate and closed in onDestroy, and every loader, task and dialog here reads or writes
 * through that one handle.
 */
public class UserLocations extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener,
													   PopupMenu.OnMenuItemClickListener, ResultCallbackReceiver.ResultListener
{
	// Request codes and menu item IDs
	private final int  actionCode1 = 0x01, actionCode2 = 0x02, actionCode3 = 0x03,
					   actionCode4 = 0x04, actionCode5 = 0x05, actionCode6 = 0x06,
					   actionCode7 = 0x07,
					   actionCode8 = 0x08,
					   actionCode9 = 0x09,
					   actionCode10 = 0x0a,
					   actionCode11 = 0x0b,
					   actionCode12 = 0x0c,
					   actionCode13 = 0x0d,
					   actionCode14 = 0x0e,
					   actionCode15 = 0x0f,
					   actionCode16 = 0x10,
					   actionCode17 = 0x11,
					   actionCode18 = 0x12,
					   actionCode19 = 0x13,
					   actionCode20 = 0x14,
					   actionCode21 = 0x15,
					   actionCode22 = 0x16,
					   actionCode23 = 0x17,
					   actionCode24 = 0x18,
					   actionCode25 = 0x19,
					   actionCode26 = 0x1a,
					   actionCode27 = 0x1b,
					   actionCode28 = 0x1c,
					   actionCode29 = 0x1d,	// InGateStack
					   actionCode30 = 0x1e,	// OutGateStack
					   actionCode31 = 0x1f,  // estimate - check unit ids
					   actionCode32 = 0x20;	// trailers

	/**
	 * Group base plus offset, 0 until onMenuItemClick sets it. The group is recovered by integer
	 * division: 227 / 100 = 2, times 100 gives 200, and 227 - 200 = 27 matches actionCode27, which
	 * routes to the booking screen.
	 */
	private int      selectedActionCode = 0;
    /**
     * Failure text written by the background tasks and read in their onTaskFinished to choose
     * between a toast and the next step. Tasks only ever set it, so callers reset it to null
     * before starting a task; otherwise an earlier error would be shown again and block routing.
     */
    private String   errorMessage = null;
    /**
     * estimateStatus comes back from the estimate status screen together with myEstimatesOnly and
     * is passed on to EstimateListTask and EstimateListV2; conditionIndex is the row clicked in
     * showConditionDialog and is turned into a condition code by InterchangeTask.
     */
    private int      estimateStatus = 0, conditionIndex = 0;
    private boolean  myEstimatesOnly = false;
	/**
	 * Search inputs returned by the find screens and read by the booking and monitor tasks; unitId
	 * is also reused by UnitReadingsTask and GateDamagesTask, so each result handler overwrites it
	 * before starting its task.
	 */
	private String   bookingNumber = null, yardSpot = null, unitId = null, importPickUpId = null, shift = null;
    /**
     * Kept as decimal text of the long values returned by the production hours screen.
     */
    private String   productionStartTime, productionEndTime;
    /**
     * Filled by needsSettingsUpdate from the tariff version row; both are reset to 0 at the start
     * of each check, so a missing row leaves them at 0.
     */
    private int      localVersion = 0, serverVersion = 0;
	/**
	 * equipmentId, offHire and powerTypeId describe the estimate or inspection to start;
	 * onMenuItemClick clears them first, and the routing code passes them on as EquipmentID,
	 * OffHire and PowerTypeID extras.
	 */
	private int      equipmentId = 0;
	private boolean  offHire = false;
	private int      powerTypeId = 0;
	/**
	 * Remembered so that onCreateOptionsMenu can reapply the visibility each time
	 * invalidateOptionsMenu rebuilds the menu.
	 */
	private boolean  estimateMenuHidden = true, adminMenuHidden = true;

	/**
	 * Every offset added to these bases is below 100, which is what allows integer division by 100
	 * to recover the base.
	 */
	private final int tariffGroupBase = 100, gateGroupBase = 200, monitorGroupBase = 300, inspectionGroupBase = 400;

    /**
     * Built in onCreate from the open database; the tasks call its fetch methods from
     * doInBackground, off the UI thread.
     */
    private DmsApi dataService = null;
	GateService gateApi;
    private DmsDatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;
    /**
     * importProgress shows both import progress and print progress; progressDialog is shared by
     * the spinner-style tasks and the gate API calls, so a newer dialog replaces the reference to
     * an older one and only the newest is dismissed through the field.
     */
    private ProgressDialog importProgress = null, progressDialog = null;
	/**
	 * Receives results from ZebraPrintService; onCreate registers this activity as its listener,
	 * so they arrive in onResult.
	 */
	public ResultCallbackReceiver printReceiver;
	/**
	 * Only facilitySpinner is bound up front in populateViews; the others are looked up when the
	 * cascade first reaches them, so they stay null until then and the handlers null-check them
	 * before clearing.
	 */
	private Spinner facilitySpinner = null, locationSpinner = null, clientSpinner = null, gateSpinner = null;
	private Button actionButton = null, gateMenuButton = null, optionsButton = null, repairButton = null;
	Context appContext;

	// For screen orientation change
	private static boolean restoringSpinners = false;
	/**
	 * Static so the values outlive the activity instance within the process;
	 * onConfigurationChanged fills them and the handlers in onItemSelected consume them while
	 * restoringSpinners is true, resetting each once it has been applied.
	 */
	private static int  savedLocationIndex = 0,
						savedClientIndex = 0,
						savedGateIndex = 0;

	/**
	 * Static unit ID handed from onActivityResult to the estimate start in the routing code, which
	 * adds it as the UnitID extra and clears it so it is used for one estimate only.
	 */
	private static String pendingUnitId = null;

	/**
	 * Assigned in onCreateOptionsMenu and null until the options menu has been created.
	 */
	private MenuItem  adminMenuItem, estimateMenuItem;

	/**
	 * unitIdForEstimate, equipmentTypeId and hasAcceptanceNumber describe the single ingated unit
	 * an estimate is about to be started for; they are set by countIngatedUnits or
	 * loadIngateUnitDetails.
	 */
	private String unitIdForEstimate = null;
	String startGateDate;
	/**
	 * ingateCount keeps the last countIngatedUnits result so that showDamagedDialog can choose
	 * between the unit picker and a direct estimate.
	 */
	private int equipmentTypeId = 0, ingateCount = 0;
	private boolean hasAcceptanceNumber = false;

	// Shows the progress posted by data imports in the import progress dialog
	Handler uiHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{
			// runOnUiThread runs the update at once when already on the main thread and queues it
			// otherwise; the null check covers imports that post before any import dialog exists.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (importProgress != null)
					{
						importProgress.setProgress(msg.arg1);
						importProgress.setMessage((String) msg.obj);
					}
				}
			});
			// Returning false lets the Handler's own handleMessage run after this callback as
			// well.
			return false;
		}
	});

	/**
	 * Reports whether the first estimate_header row is an unsent estimate for the current
	 * selection: it needs a non-empty first equipment ID and the same client, facility, depot and
	 * bill-to client as AppUtils holds. Client IDs are compared after stripping non-digits on both
	 * sides, so a stored 'A12' matches a current '012' as 12. Both client IDs must contain a
	 * digit, since Integer.parseInt of an empty string throws. An empty table returns false.
	 */
	private boolean hasAutoSavedEstimate() {
		boolean isValid = false;

		Cursor cursor = database.rawQuery(String.format("SELECT emEquip1ID,emClientID,emVendorID,emDepotID,emBillToClientID FROM estimate_header;"), null);
		if (cursor.moveToFirst()) {
			String equip1Id = cursor.getString(0);

			if (!equip1Id.isEmpty()) {
				String clientId = cursor.getString(1);
				int clientCode = Integer.parseInt(clientId.replaceAll("[^\\d]", ""));
				int facilityCode = cursor.getInt(2);
				int locationCode = cursor.getInt(3);
				int billToCode = cursor.getInt(4);

				if (
						clientCode == Integer.parseInt(AppUtils.getClientID(UserLocations.this).replaceAll("[^\\d]", ""))
								&& facilityCode == AppUtils.getFacilityID(UserLocations.this)
								&& locationCode == AppUtils.getDepotID(UserLocations.this)
								&& billToCode == AppUtils.getBillToClientID(UserLocations.this)
				) {
					isValid = true;
				}
			}
		}

		cursor.close();

		return isValid;
	}

	/**
	 * Both answers reset the unsubmitted estimate ID to 0 and the current line to 1 and open
	 * EstimateContainer with the same extras; they differ only in the value handed to
	 * setIsNewEstimate, 2 for Yes and 0 for No. This path passes no UnitID, EIR or PowerTypeID
	 * extra and starts without a request code, so onActivityResult receives nothing back from it.
	 */
	private void promptRetrieveEstimate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		builder.setTitle("Auto Saved Estimate");
		builder.setMessage("A unsent estimate exists.  Would you like to retrieve this estimate?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						AppUtils.setIsNewEstimate(UserLocations.this, 2);
						AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
						AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
						Intent intent = new Intent(UserLocations.this, EstimateContainer.class);
						intent.putExtra("EquipmentID", equipmentId);
						intent.putExtra("OffHire", offHire);
						intent.putExtra("startEstimateInGateDate", startGateDate);
						startActivity(intent);
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				AppUtils.setIsNewEstimate(UserLocations.this, 0);
				AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
				AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
				Intent intent = new Intent(UserLocations.this, EstimateContainer.class);
				intent.putExtra("EquipmentID", equipmentId);
				intent.putExtra("OffHire", offHire);
				intent.putExtra("startEstimateInGateDate", startGateDate);
				startActivity(intent);
			}
		});

		// The buttons are styled after show(), because AlertDialog creates its button views only
		// when the dialog is shown.
		final AlertDialog dialog = builder.create();
		dialog.show();

		Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		negButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		negButton.setTextColor(Color.WHITE);

		Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * Offers equipment prefixes from the database as suggestions for the typed unit ID. For client
	 * 083 Find asks the Retrofit gate API for the equipment history and opens EquipmentHistory
	 * with the whole response; for every other client it goes through checkEquipmentStatus, which
	 * validates the check digit first.
	 */
	private void showUnitSearchDialog() {
		LayoutInflater lf = getLayoutInflater();
		View dlg = lf.inflate(R.layout.alert_unit_search, null);

		List unitIds = AppUtils.getEquipmentPrefixes(2, 3, database);

		final AutoCompleteTextView unitInput = (AutoCompleteTextView) dlg.findViewById(R.id.unit_id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserLocations.this, R.layout.spinner_item, unitIds);
		unitInput.setAdapter(adapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		builder.setCancelable(false)
				.setTitle(R.string.alert_unit_search_title)
				.setView(dlg)
				.setPositiveButton("Find",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// Retrofit delivers enqueue callbacks on the Android main thread,
								// so both callbacks build dialogs directly. The progress dialog
								// lives in the shared progressDialog field and is dismissed there
								// before any outcome is reported.
								if (AppUtils.getClientID(appContext).equals("083")) {
									progressDialog = showProgress("Checking Equipment History");
									gateApi.getEquipmentHistory(AppUtils.getClientID(appContext), unitInput.getText().toString())
											.enqueue(new Callback()
											{
												@Override
												public void onFailure(Call call, Throwable t)
												{
													Log.v("TAG", "History Call failure. Code: "+t.getMessage());
													if (progressDialog != null && progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UserLocations.this, android.R.style.Theme_Holo_Light_Dialog));
													alertBuilder.setCancelable(false).setTitle("Error searching for Equipment").setMessage("There was an error searching for unit " + unitInput.getText() + "!").setPositiveButton("OK", null);
													AlertDialog alertDialog = alertBuilder.create();
													alertDialog.show();
													alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(appContext.getResources().getColor(R.color.applicationGreen));
													alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
												}

												@Override
												public void onResponse(Call call, Response response)
												{
													if (progressDialog != null && progressDialog.isShowing()) {
														progressDialog.dismiss();
													}
													// Three outcomes: HTTP success with success set
													// opens the history screen; HTTP success with
													// success false or no body shows the server text or
													// a fixed message; any other status shows its code,
													// for example 'Received error 404 searching for
													// equipment.'
													if (response.isSuccessful())
													{
														if (response.body() != null && ((GateAPI.ResponseContainer) response.body()).success)
														{
															Intent intent = new Intent(UserLocations.this, EquipmentHistory.class);
															// The response body is passed as a Serializable
															// extra, so its runtime type must implement
															// Serializable or this cast throws.
															intent.putExtra("equipment_history", (Serializable) response.body());
															intent.putExtra("UnitID", unitInput.getText().toString());
															startActivity(intent);
														}
														else
														{
															AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UserLocations.this, android.R.style.Theme_Holo_Light_Dialog));
															alertBuilder.setCancelable(false).setTitle("Error searching for Equipment").setMessage(response.body() != null ? ((GateAPI.ResponseContainer) response.body()).text : "Empty response received.").setPositiveButton("OK", null);
															AlertDialog dialog = alertBuilder.create();
															dialog.show();
															dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(appContext.getResources().getColor(R.color.applicationGreen));
															dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
														}
													}
													else
													{
														AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(UserLocations.this, android.R.style.Theme_Holo_Light_Dialog));
														alertBuilder.setCancelable(false).setTitle("Error searching for Equipment").setMessage(String.format(Locale.US, "Received error %d searching for equipment.", response.code())).setPositiveButton("OK", null);
														AlertDialog dialog = alertBuilder.create();
														dialog.show();
														dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(appContext.getResources().getColor(R.color.applicationGreen));
														dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
													}
												}
											});
								} else {
									checkEquipmentStatus(unitInput.getText().toString());
								}
							}
						})
				.setNegativeButton("Cancel",  new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

		Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		negButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		negButton.setTextColor(Color.WHITE);

		Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * Hides the gate label and gate spinner for clients that do not pick a gate;
	 * showServiceSearchViews is the reverse.
	 */
	private void hideSearchViews() {
		TextView gateLabel = (TextView) findViewById(R.id.gateLabel);
		gateLabel.setVisibility(View.GONE);

		Spinner spinner = (Spinner) findViewById(R.id.gate_code);
		spinner.setVisibility(View.GONE);
	}

	/**
	 * Each click on a row stores its index; pressing Find starts InterchangeTask, which turns the
	 * stored index into a condition code and afterwards opens InterchangeList under actionCode9.
	 */
	private void showConditionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		builder.setCancelable(false).setTitle("Find Interchange - Select equipment condition")
				.setSingleChoiceItems(R.array.equipment_conditions, 0,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								conditionIndex = which;
							}
						})
				.setPositiveButton("Find",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// InterchangeList reports back under actionCode9, where result 810
								// leads into the ingated-units estimate flow.
								new InterchangeTask().execute(new String[0]);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id) {}
						});

		AlertDialog alert = builder.create();
		alert.show();

		Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * Asked after an estimate returns while qualifying units remain on the active EIR. Yes uses
	 * the fields from the last countIngatedUnits: more than one unit opens the unit picker, whose
	 * choice returns under actionCode17, and exactly one starts an estimate from the stored unit
	 * fields. No clears the active EIR.
	 */
	private void showDamagedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		builder.setTitle("In Gate Damaged Equipment");
		builder.setMessage("More in gated equipment have damages.  Would you like to start an estimate for additional equipment?");
		builder.setCancelable(false);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if (ingateCount > 1) {
							Intent intent = new Intent(UserLocations.this, InGateStartEstimateUnit.class);
							startActivityForResult(intent, actionCode17);
						} else if (ingateCount == 1) {
							AppUtils.setIsNewEstimate(UserLocations.this, 0);
							AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
							AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
							Intent intent = new Intent(UserLocations.this, EstimateContainer.class);
							intent.putExtra("EquipmentID", equipmentTypeId);
							intent.putExtra("OffHire", hasAcceptanceNumber);
							intent.putExtra("UnitID", unitIdForEstimate);
							intent.putExtra("EIR", AppUtils.getActiveEIR(UserLocations.this));
							// Started without a request code, so this estimate's result does not
							// return to onActivityResult and no further damaged-units prompt
							// follows it.
							startActivity(intent);
						}
					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				AppUtils.setActiveEIR(UserLocations.this, "");
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();

		Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		negButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		negButton.setTextColor(Color.WHITE);

		Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * A null summary prints the estimate ticket text built from the database; a booking summary
	 * prints the booking ticket text. importProgress stays up until ZebraPrintService reports
	 * through printReceiver, and onResult cancels it for result 50 or 55.
	 */
	private void printSummary(GateAPI.BookingSummary data) {
		importProgress = new ProgressDialog(UserLocations.this);
		importProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		importProgress.setCancelable(false);
		importProgress.setMessage("Printing Manipulation");
		importProgress.show();

		String printout = data == null ? AppUtils.getEstimateTicketText(UserLocations.this, database) : AppUtils.buildBookingTicketText(UserLocations.this, data);

		ClientInfo info = new ClientInfo();
		// The printout text travels in the body field of ClientInfo, prefixed with a line
		// break.
		info.setBody("\n" + printout);

		ZebraPrintService.enqueuePrint(UserLocations.this, info, printReceiver);
	}

	/**
	 * Only results 50 and 55 are acted on. For a failure the bundle must carry the 'error' text
	 * and the 'printout' ClientInfo that was sent; Yes queues that same ClientInfo again, so the
	 * retry prints identical text without rebuilding it.
	 */
	@Override
	public void onResult(int resultCode, final Bundle data)
	{
		// print finished
		if (resultCode == 50) {
			if (importProgress != null && importProgress.isShowing()) {
				importProgress.cancel();
			}
		}

		// print failed
		if (resultCode == 55) {
			if (importProgress != null && importProgress.isShowing()) {
				importProgress.cancel();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Dialog));
			builder.setTitle("Printer error");
			builder.setMessage(data.getString("error"));
			builder.setCancelable(false);
			builder.setPositiveButton("Yes",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									ClientInfo print = (ClientInfo) data.getParcelable("printout");
									ZebraPrintService.enqueuePrint(UserLocations.this, print, printReceiver);
								}
							});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});

			final AlertDialog dialog = builder.create();
			dialog.show();

			Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			negButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
			negButton.setTextColor(Color.WHITE);

			Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
			posButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Reads the reply that BookingTask's import stored, through SubmitResponse. Statuses are
	 * compared lower-cased in the English locale, so 'Found' and 'FOUND' both open the found
	 * dialog; 'not found', 'expired' and 'completed' show the message, and any other status shows
	 * nothing. Two-character backslash-n sequences in the message become real line breaks, so
	 * 'Line1\nLine2' as stored text is shown on two lines.
	 */
	private void findBooking() {
		SubmitResponse errorResp = new SubmitResponse();
		if (!errorResp.load(database))
		{
			showMessage(null, "No submission response received from server. Please contact support.");
		}

		if (errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("not found") || errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("expired") || errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("completed")) {
			AppUtils.showMessageDialog(UserLocations.this, "Find Booking", errorResp.getMessage().replace("\\n", "\n"));
		} else if (errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("found")) {
			showBookingFound("Booking Found", errorResp.getMessage().replace("\\n", "\n"));
		}
	}

	/**
	 * Same pattern as findBooking: a stored 'not found' status shows the server message, 'pass'
	 * opens the summary list, and any other status does nothing.
	 */
	private void showMonitorSummary()
	{
		SubmitResponse errorResp = new SubmitResponse();
		if (!errorResp.load(database))
		{
			showMessage(null, "No submission response received from server. Please contact support.");
		}

		if (errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("not found")) {
			AppUtils.showMessageDialog(UserLocations.this, "Monitor Reading Summary", errorResp.getMessage());
		} else if (errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("pass")) {
			Intent intent = new Intent(UserLocations.this, MonitorReadingSummaryList.class);
			startActivity(intent);
		}
	}

	/**
	 * Reads the status stored by ProductionHoursTask's import: 'not found' shows the server
	 * message, 'pass' opens the production hours list, any other status does nothing.
	 */
	private void showProductionHours()
	{
		SubmitResponse errorResp = new SubmitResponse();
		if (!errorResp.load(database))
		{
			showMessage(null, "No submission response received from server. Please contact support.");
		}

		if (errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("not found")) {
			AppUtils.showMessageDialog(UserLocations.this, "Production Hours", errorResp.getMessage());
		} else if (errorResp.getStatus().toLowerCase(Locale.ENGLISH).equals("pass")) {
			Intent intent = new Intent(UserLocations.this, ProductionHoursList.class);
			startActivity(intent);
		}
	}

	/**
	 * The group comes from selectedActionCode by integer division, for example 318 / 100 = 3,
	 * times 100 = 300, which picks the monitoring text; a code below 100 matches no group and
	 * leaves the message empty. The dialog is not cancelable, so OK is the only way out, and it
	 * starts ServiceUpdateTask with the same group number as text.
	 */
	private void showSettingsUpdate()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		builder.setTitle("Settings Update");
		int groupCode = Math.round(selectedActionCode / 100) * 100;
		if (groupCode == tariffGroupBase) {
			builder.setMessage("Facility/Location/Client Information Needs to be Updated");
		} else if (groupCode == gateGroupBase) {
			builder.setMessage("Gate Information Needs to be Updated");
		} else if (groupCode == monitorGroupBase) {
			builder.setMessage("Monitoring Information Needs to be Updated");
		} else if (groupCode == inspectionGroupBase) {
			builder.setMessage("Inspection Information Needs to be Updated");
		}

		builder.setCancelable(false);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						new ServiceUpdateTask().execute(new String[]{Integer.toString(Math.round(selectedActionCode / 100) * 100)});
					}
				});

		Dialog dialog = builder.create();
		dialog.show();

		Button posButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * One user_locations row for a bill-to client, holding the flags that decide which menu items
	 * and buttons that client gets. Placeholder rows such as '<select client>' carry client ID 0
	 * and every flag false.
	 */
	public class ClientItem
	{
		public int clientId;
		public String clientName;
		public int tariffId;

		public boolean allowOhChassis, allowOhDryBox, allowOhReefer, allowOhGenset;
		public boolean allowIsChassis, allowIsDryBox, allowIsReefer, allowIsGenset;

		public boolean showLaborRate, showDvir, showTireData, showVesselVoyage, showFmcsaAuth;

		public boolean allowGate, allowMonitoring, allowIsTank, allowOhTank, allowRgServices;

		public int inspectionTariffId;

    public boolean allowChassisInspection, allowDryBoxInspection, allowGateDamages;

		public boolean allowPower;
		public boolean photosRequired;
		public int auditRequired;
		public boolean allowIsTrailer;

		/**
		 * Parameter order differs from the field grouping: in-service flags come before off-hire
		 * flags, and slr, sd, std, svv, sfa go to showLaborRate, showDvir, showTireData,
		 * showVesselVoyage and showFmcsaAuth in that order, so callers must pass values by
		 * position, not by their own variable names.
		 */
		public ClientItem(int cid, String name, int tid, boolean isc, boolean isd, boolean isr, boolean isg,
							boolean ohc, boolean ohd, boolean ohr, boolean ohg, boolean slr, boolean sd,
							boolean std, boolean svv, boolean sfa, boolean iga, boolean mon, boolean ist,
							boolean oht, boolean rgs, int id, boolean ins_ch, boolean ins_dr, boolean gdmg,
							boolean pw, boolean phrd, int btcHHAduitRequired, boolean allowTrailer)
		{
			clientId = cid;
			clientName = name;
			tariffId = tid;

			allowOhChassis = ohc;
			allowOhDryBox = ohd;
			allowOhReefer = ohr;
			allowOhGenset = ohg;

			allowIsChassis = isc;
			allowIsDryBox = isd;
			allowIsReefer = isr;
			allowIsGenset = isg;

			showLaborRate = slr;
			showDvir = sd;

			showTireData = std;
			showVesselVoyage = svv;
			showFmcsaAuth = sfa;

			allowGate = iga;
			allowMonitoring = mon;
			allowIsTank = ist;
			allowOhTank = oht;
			allowRgServices = rgs;
			inspectionTariffId = id;
			allowChassisInspection = ins_ch;
			allowDryBoxInspection = ins_dr;

      allowGateDamages = gdmg;

      allowPower = pw;

			photosRequired = phrd;

			auditRequired = btcHHAduitRequired;
			allowIsTrailer = allowTrailer;
		}
	}

	/**
	 * Minimal SpinnerAdapter over a fixed list of ClientItem. The code here never changes the list
	 * after construction, which is why data set observers are ignored; a new adapter is set
	 * whenever the client list must change. Item IDs are positions, so they are not stable across
	 * lists.
	 */
	private class ClientAdapter implements SpinnerAdapter
	{
		List items;

		ClientAdapter(List items)
		{
			this.items = items;
		}

		/**
		 * Builds the closed-spinner row: inflates a fresh view each time, ignoring convertView,
		 * and forces black text.
		 */
		public View buildView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater li = LayoutInflater.from(appContext);
			View view = li.inflate(R.layout.spinner_item, parent, false);
			TextView name = (TextView) view.findViewById(R.id.spinner_text);
			name.setTextColor(Color.BLACK);
			name.setText(((ClientItem)items.get(position)).clientName);
			return view;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			return buildView(i, view, viewGroup);
		}

		@Override
		public int getItemViewType(int i)
		{
			return R.layout.spinner_item;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean isEmpty()
		{
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver dataSetObserver) {}

		@Override
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}

		/**
		 * Reuses a recycled drop-down row when one is given; only the text is set here, so
		 * drop-down rows keep the layout's text colour.
		 */
		@Override
		public View getDropDownView(int i, View view, ViewGroup viewGroup)
		{
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(appContext);
				view = inflater.inflate(R.layout.spinner_item, viewGroup, false);
			}

			TextView tv = (TextView)view.findViewById(R.id.spinner_text);
			tv.setText(((ClientItem)items.get(i)).clientName);
			return view;
		}
	}

	/**
	 * Used only for client 078 at facility 450, location 150: the list holds only '<all clients>'
	 * entries and no real clients. The client handler treats position 0 at that location as
	 * bill-to client 0 with the options menu enabled.
	 */
	private List buildAllClientList()
	{
		List<ClientItem> clientList = new ArrayList<ClientItem>();

		ClientItem item = new ClientItem(0, "<all clients>", 0, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, 0, false);
		clientList.add(item);
		if (AppUtils.getClientID(UserLocations.this).equals("999") || AppUtils.getClientID(UserLocations.this).equals("083") || AppUtils.getClientID(UserLocations.this).equals("087") || AppUtils.getClientID(UserLocations.this).equals("019")) {
			item = new ClientItem(0, "<all clients>", 0, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, 0, false);
			clientList.add(item);
		}

		return clientList;
	}

	/**
	 * Counts units on the active EIR that qualify for a repair estimate. Client 027 reads the
	 * ingate table for condition DM with no repair estimate created; other clients read ingatev2
	 * for equipment status 3, 83 or 84. Only when exactly one row matches are the unit fields
	 * filled and that unit's bill-to client stored; unitIdForEstimate and equipmentTypeId are
	 * cleared first, so any other count leaves them null and 0.
	 */
	private int countIngatedUnits() {
		int ingateCount = 0;
		unitIdForEstimate = null;
		String acceptanceNumber;
		equipmentTypeId = 0;

		String query;
		if (AppUtils.getClientID(UserLocations.this).equals("027"))
			query = "SELECT igUnitID,igEquipmentType,igAcceptanceNumber,igBillToCID FROM ingate WHERE igEIR = ? AND igCondition = 'DM' AND igRepairEstimateCreated = '0'";
		else
			query = "SELECT igUnitID,igEquipmentType,igAcceptanceNumber,igBillToCID FROM ingatev2 WHERE igEIR = ? AND (igEquipmentStatus = '3' OR igEquipmentStatus = '83' OR igEquipmentStatus = '84')";

		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(AppUtils.getActiveEIR(UserLocations.this))});

		ingateCount = cursor.getCount();
		if (ingateCount == 1) {
			if (cursor.moveToFirst()) {
				unitIdForEstimate = cursor.getString(0);
				// Non-digits are stripped before parsing, so a stored type of 'T15' gives 15; the
				// column must contain at least one digit or parseInt throws.
				equipmentTypeId = Integer.parseInt(cursor.getString(1).replaceAll("[^\\d]", ""));
				if (AppUtils.getClientID(UserLocations.this).equals("027"))
					acceptanceNumber = cursor.getString(2);
				else
					acceptanceNumber = null;

				// Only client 027 reads an acceptance number, so for other clients
				// hasAcceptanceNumber becomes false; the flag later travels as the OffHire extra.
				hasAcceptanceNumber = acceptanceNumber == null ? false : !acceptanceNumber.isEmpty();
				int billToId = cursor.getInt(3);
				AppUtils.setBillToClientID(this, billToId);
			}
		}
		cursor.close();

		return ingateCount;
	}

	private void showServiceSearchViews() {
		TextView gateLabel = (TextView) findViewById(R.id.gateLabel);
		gateLabel.setVisibility(View.VISIBLE);

		Spinner spinner = (Spinner) findViewById(R.id.gate_code);
		spinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts every row in gate_damages after GateDamagesTask's import; a count of 0 makes that
	 * task report the unit as not found.
	 */
	private int countGateDamages() {
		int recordCount = 0;

		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM gate_damages;", null);
		if (cursor.moveToFirst()) {
			recordCount = cursor.getInt(0);
		}
		cursor.close();

		return recordCount;
	}

	/**
	 * A gate_name row; gate code 0 marks the '<select gate>' placeholder.
	 */
	public class GateItem
	{
		public int gateCode;
		public String gateName;

		public GateItem(int code, String name)
		{
			gateCode = code;
			gateName = name;
		}
	}

	/**
	 * Same minimal adapter as ClientAdapter, showing gateName instead of clientName.
	 */
	private class GateAdapter implements SpinnerAdapter
	{
		List items;

		GateAdapter(List items)
		{
			this.items = items;
		}

		public View buildView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater li = LayoutInflater.from(appContext);
			View view = li.inflate(R.layout.spinner_item, parent, false);
			TextView name = (TextView) view.findViewById(R.id.spinner_text);
			name.setTextColor(Color.BLACK);
			name.setText(((GateItem)items.get(position)).gateName);
			return view;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return items.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			return buildView(i, view, viewGroup);
		}

		@Override
		public int getItemViewType(int i)
		{
			return R.layout.spinner_item;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean isEmpty()
		{
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver dataSetObserver) {}

		@Override
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}

		@Override
		public View getDropDownView(int i, View view, ViewGroup viewGroup)
		{
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(appContext);
				view = inflater.inflate(R.layout.spinner_item, viewGroup, false);
			}

			TextView tv = (TextView)view.findViewById(R.id.spinner_text);
			tv.setText(((GateItem)items.get(i)).gateName);
			return view;
		}
	}

	/**
	 * Items of estimate_menu are addressed by position, so reordering that menu resource changes
	 * which items these calls show or hide; item 0 is left as inflated. Client 027 gets the ingate
	 * item in place of the estimate, my-estimates and submit items, and the reprep and
	 * start-estimate-at-gate items follow getShowChassisStack.
	 */
	private void showEstimateMenu(View view)
	{
		PopupMenu menu = new PopupMenu(this, view);
		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.estimate_menu, menu.getMenu());
		menu.setOnMenuItemClickListener(this);
		menu.show();

		Menu popupMenu = menu.getMenu();
		MenuItem ingateMenuItem = popupMenu.getItem(1);
		MenuItem estimateMenuItem = popupMenu.getItem(2);
		MenuItem myEstimatesMenuItem = popupMenu.getItem(3);
		MenuItem submitMenuItem = popupMenu.getItem(4);
		MenuItem reprepMenuItem = popupMenu.getItem(5);
		MenuItem startEstimateGate = popupMenu.getItem(6);
		if (AppUtils.getClientID(UserLocations.this).equals("027")) {
			ingateMenuItem.setVisible(true);
			estimateMenuItem.setVisible(false);
			myEstimatesMenuItem.setVisible(false);
			submitMenuItem.setVisible(false);
		} else {
			ingateMenuItem.setVisible(false);
			estimateMenuItem.setVisible(true);
			myEstimatesMenuItem.setVisible(true);
			submitMenuItem.setVisible(true);
		}

		boolean hasGateRepreps = AppUtils.getShowChassisStack(UserLocations.this, database);
		if (hasGateRepreps) {
			reprepMenuItem.setVisible(true);
			startEstimateGate.setVisible(true);
		} else {
			reprepMenuItem.setVisible(false);
			startEstimateGate.setVisible(false);
		}
	}

	/**
	 * Returns '<select gate>' plus one item per gate_name row for the facility and location, or an
	 * empty list with no placeholder when there are none. Both IDs are inserted into the SQL as
	 * text, so they must be plain numbers.
	 */
	private List loadGates(String facilityId, String locationId)
	{
		List<GateItem> gateList = new ArrayList<GateItem>();

		String query = "SELECT gate_code,description FROM gate_name WHERE FacilityID = " + facilityId + " AND LocationID = " + locationId;
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			GateItem item = new GateItem(0, "<select gate>");
			gateList.add(item);
			do
			{
				int gateCode = cursor.getInt(0);
				String gateName = cursor.getString(1);
				item = new GateItem(gateCode, gateName);
				gateList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return gateList;
	}

	/**
	 * Items are added before repair_menu is inflated into the same Menu, so the resource's items
	 * join after them. The added items use actionCode23 and actionCode24 as IDs, which
	 * onMenuItemClick turns into inspection offsets 23 and 24 with equipmentId 1 and 2. The client
	 * spinner must hold a ClientItem, which holds once the repair button has been enabled.
	 */
	private void showRepairMenu(View view)
	{
		PopupMenu menu = new PopupMenu(this, view);
		Menu repairMenu = menu.getMenu();
		repairMenu.clear();

		ClientItem clientItem = (ClientItem)clientSpinner.getSelectedItem();
		if (clientItem.allowChassisInspection)
		{
			repairMenu.add(R.id.repair_options, actionCode23, actionCode23, getString(R.string.action_gen_set));
		}

		if (clientItem.allowDryBoxInspection) {
			repairMenu.add(R.id.repair_options, actionCode24, actionCode24, getString(R.string.action_rg_services));
		}

		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.repair_menu, repairMenu);

		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	/**
	 * The subquery repeats the filter to put the total count on every row, so the first row tells
	 * whether exactly one RG service exists for the current client, facility and location. Only
	 * then is its task_code returned; zero or several rows give null, and the caller opens
	 * MonitorSelectRGService instead. Example: two matching rows give count 2 and null.
	 */
	private String findRgServiceId() {
		String taskCode = null;
		Cursor cursor = database.rawQuery("SELECT (SELECT COUNT(*) FROM rg_services WHERE ClientID = '" + AppUtils.getClientID(UserLocations.this) + "' AND FacilityID = '" + AppUtils.getFacilityID(UserLocations.this) + "' AND LocationID = '" + AppUtils.getDepotID(UserLocations.this) + "') as count, task_code FROM rg_services WHERE ClientID = '" + AppUtils.getClientID(UserLocations.this) + "' AND FacilityID = '" + AppUtils.getFacilityID(UserLocations.this) + "' AND LocationID = '" + AppUtils.getDepotID(UserLocations.this) + "';", null);
		if (cursor.moveToFirst()) {
			int recordCount = cursor.getInt(0);
			if (recordCount == 1) {
				taskCode = cursor.getString(1);
			}
		}
		cursor.close();

		return taskCode;
	}

	/**
	 * Like showEstimateMenu, this addresses items of service_menu by position, so the menu
	 * resource's item order must stay as these indexes expect.
	 */
	private void showServiceMenu(View view) {
		PopupMenu menu = new PopupMenu(this, view);
		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.service_menu, menu.getMenu());
		menu.setOnMenuItemClickListener(this);
		menu.show();

		// Only enable the Booking option once a client and location are selected
		Menu popupMenu = menu.getMenu();
		MenuItem bookingItem = popupMenu.getItem(1);

		if (AppUtils.getBillToClientID(UserLocations.this) == 0 || AppUtils.getDepotID(UserLocations.this) == 0) {
			bookingItem.setEnabled(false);
		} else {
			bookingItem.setEnabled(true);
		}

		// The find-unit-IDs item at position 3 is offered only to client 019.
		MenuItem findUnitIdsItem = popupMenu.getItem(3);
		if (AppUtils.getClientID(UserLocations.this).equals("019")) {
			findUnitIdsItem.setVisible(true);
		} else {
			findUnitIdsItem.setVisible(false);
		}

		// The item at position 5 is hidden for every client.
		MenuItem checkEquipmentValidityItem = popupMenu.getItem(5);
		checkEquipmentValidityItem.setVisible(false);
	}

	/**
	 * Like countIngatedUnits, but narrowed to the unit returned by the unit picker. When no single
	 * row matches, equipmentTypeId and hasAcceptanceNumber keep their earlier values and the
	 * bill-to client is left as it was. String.valueOf turns a null unitIdForEstimate into the
	 * text 'null', which the query then compares literally.
	 */
	private void loadIngateUnitDetails() {
		int ingateCount = 0;
		String acceptanceNumber;

		String query;
		if (AppUtils.getClientID(UserLocations.this).equals("027"))
			query = "SELECT igEquipmentType,igAcceptanceNumber,igBillToCID FROM ingate WHERE igEIR = ? AND igCondition = 'DM' AND igRepairEstimateCreated = '0' AND igUnitID = ?";
		else
			query = "SELECT igEquipmentType,igAcceptanceNumber,igBillToCID FROM ingatev2 WHERE igEIR = ? AND (igEquipmentStatus = '3' OR igEquipmentStatus = '83' OR igEquipmentStatus = '84') AND igUnitID = ?";

		Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(AppUtils.getActiveEIR(UserLocations.this)), String.valueOf(unitIdForEstimate)});

		ingateCount = cursor.getCount();
		if (ingateCount == 1) {
			if (cursor.moveToFirst()) {
				equipmentTypeId = Integer.parseInt(cursor.getString(0).replaceAll("[^\\d]", ""));
				if (AppUtils.getClientID(UserLocations.this).equals("027"))
					acceptanceNumber = cursor.getString(1);
				else
					acceptanceNumber = null;

				hasAcceptanceNumber = acceptanceNumber == null ? false : !acceptanceNumber.isEmpty();
				int billToId = cursor.getInt(2);
				AppUtils.setBillToClientID(this, billToId);
			}
		}
		cursor.close();
	}

	/**
	 * Each power_types row becomes an item whose ID and order are the row's _id, which
	 * onMenuItemClick reads back as powerTypeId. power_menu is inflated after the rows, so its
	 * items follow them.
	 */
	private void showPowerTypeMenu(View view) {
		PopupMenu menu = new PopupMenu(this, view);
		Menu powerTypeMenu = menu.getMenu();
		powerTypeMenu.clear();

		Cursor cursor = database.rawQuery("SELECT DISTINCT _id,power_type_name FROM power_types", null);
		// An empty power_types table adds no power type items.
		if (cursor.moveToFirst()) {
			do
			{
				int typeId = cursor.getInt(0);
				powerTypeMenu.add(R.id.power_options, typeId, typeId, cursor.getString(1));
			} while(cursor.moveToNext());
		}

		cursor.close();

		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.power_menu, powerTypeMenu);

		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	/**
	 * Builds the client list across all locations of a facility, used when '<all locations>' is
	 * chosen. Placeholders are added only when at least one row exists: '<select client>' at
	 * position 0 and, for clients 999, 087 and 019, '<all clients>' at position 1. DISTINCT covers
	 * every selected column, so one client appears once per distinct flag combination.
	 */
	private List loadClientsForFacility(String facilityId)
	{
		List<ClientItem> clientList = new ArrayList<ClientItem>();

		String query = "SELECT DISTINCT BillToClientID,BillToClientName,TariffID,AllowISChassis,AllowISDryBox," +
                       "AllowISReefer,AllowISGenset,AllowOHChassis,AllowOHDryBox,AllowOHReefer,AllowOHGenset," +
                       "HHShowLaborRate,HHShowDVIR,HHShowTireData,HHShowVesselVoyage,HHShowFMCSAAuth," +
                           "AllowGate,AllowMonitoring,AllowISTank,AllowOHTank,AllowRGServices,InspectionTariffID,AllowChassisInspection,AllowDryBoxInspection,AllowGateDamages,AllowPower,PhotosRequired,btcHHAuditRequired,dptAllowISTrailer " +
                       "FROM user_locations " +
                       "WHERE " +
                           "FacilityID = " + facilityId + " " +
                       "ORDER BY BillToClientName";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			ClientItem item = new ClientItem(0, "<select client>", 0, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, 0, false);
			clientList.add(item);
			if (AppUtils.getClientID(UserLocations.this).equals("999") || AppUtils.getClientID(UserLocations.this).equals("087") ||
                AppUtils.getClientID(UserLocations.this).equals("019")) {
				item = new ClientItem(0, "<all clients>", 0, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, 0, false);
				clientList.add(item);
			}
			do
			{
				int clientId = cursor.getInt(0);
				String clientName = cursor.getString(1);
				int tariffId = cursor.getInt(2);
				// Allow flags count as true for '1' and the HH display flags for 'Y'; every flag
				// column must be non-null, because getString on a NULL column returns null and
				// equals would throw. The local names do not follow the constructor's: isg is read
				// before isr, std holds HHShowDVIR and stv HHShowTireData, yet each value is
				// passed in the constructor's position, so column 12 lands in showDvir and column
				// 13 in showTireData.
				boolean isc = cursor.getString(3).equals("1");
				boolean isd = cursor.getString(4).equals("1");
				boolean isg = cursor.getString(6).equals("1");
				boolean isr = cursor.getString(5).equals("1");
				boolean ohc = cursor.getString(7).equals("1");
				boolean ohd = cursor.getString(8).equals("1");
				boolean ohr = cursor.getString(9).equals("1");
				boolean ohg = cursor.getString(10).equals("1");
				boolean slr = cursor.getString(11).equals("Y");
				boolean std = cursor.getString(12).equals("Y");
				boolean stv = cursor.getString(13).equals("Y");
				boolean svv = cursor.getString(14).equals("Y");
				boolean sfa = cursor.getString(15).equals("Y");
				boolean iga = cursor.getString(16).equals("1");
				boolean mon = cursor.getString(17).equals("1");
				boolean ist = cursor.getString(18).equals("1");
				boolean oht = cursor.getString(19).equals("1");
				boolean rgs = cursor.getString(20).equals("1");
				int id = cursor.getInt(21);
				boolean ins_ch = cursor.getString(22).equals("1");
				boolean ins_dr = cursor.getString(23).equals("1");
        boolean gdmg = cursor.getString(24).equals("1");
				boolean pw = cursor.getString(25).equals("1");

				boolean phrd = cursor.getString(26).equals("1");
				int btcHHAuditRequired = cursor.getInt(27);
				boolean allowTrailer = cursor.getString(28).equals("1");
				item = new ClientItem(clientId, clientName, tariffId, isc, isd, isr, isg, ohc, ohd, ohr, ohg, slr, std, stv, svv, sfa, iga, mon, ist, oht, rgs, id, ins_ch, ins_dr, gdmg, pw, phrd, btcHHAuditRequired, allowTrailer);
				clientList.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return clientList;
	}

	/**
	 * Opening the menu first copies the spinner's client, name and tariff into AppUtils if the
	 * stored bill-to client differs, so later actions use the shown client. Each item's order is
	 * its action code, so the menu lists items by code, not by insertion: the trailer item (32)
	 * appears after the off-hire and other items even though it is added sixth. The two estimate
	 * lookups are always present, and client_action_menu's items follow.
	 */
	private void showClientActionMenu(View view)
	{
		PopupMenu menu = new PopupMenu(this, view);
		Menu actionMenu = menu.getMenu();

		actionMenu.clear();

		ClientItem clientItem = (ClientItem) clientSpinner.getSelectedItem();
		if (clientItem.clientId != AppUtils.getBillToClientID(UserLocations.this)) {
			AppUtils.setBillToClientID(this, clientItem.clientId);
			AppUtils.setBillToClientName(this, clientItem.clientName);
			AppUtils.setTariffID(this, clientItem.tariffId);
		}

		if (clientItem.allowIsChassis) {
			actionMenu.add(R.id.client_action_options, actionCode1, actionCode1, getString(R.string.action_inservice_chassis));
		}
		if (clientItem.allowIsDryBox) {
			actionMenu.add(R.id.client_action_options, actionCode2, actionCode2, getString(R.string.action_inservice_drybox));
		}
		if (clientItem.allowIsReefer) {
			actionMenu.add(R.id.client_action_options, actionCode3, actionCode3, getString(R.string.action_inservice_reefer));
		}
		if (clientItem.allowIsGenset) {
			actionMenu.add(R.id.client_action_options, actionCode4, actionCode4, getString(R.string.action_inservice_genset));
		}
		if (clientItem.allowIsTank) {
			actionMenu.add(R.id.client_action_options, actionCode5, actionCode5, getString(R.string.action_inservice_tank));
		}

        if (clientItem.allowIsTrailer) {
            actionMenu.add(R.id.client_action_options, actionCode32, actionCode32, "In-Service Trailer");
        }

		if (clientItem.allowOhChassis)
		{
			actionMenu.add(R.id.client_action_options, actionCode6, actionCode6, getString(R.string.action_offhire_chassis));
		}
		if (clientItem.allowOhDryBox)
		{
			actionMenu.add(R.id.client_action_options, actionCode7, actionCode7, getString(R.string.action_offhire_drybox));
		}
		if (clientItem.allowOhReefer)
		{
			actionMenu.add(R.id.client_action_options, actionCode8, actionCode8, getString(R.string.action_offhire_reefer));
		}
		if (clientItem.allowOhGenset)
		{
			actionMenu.add(R.id.client_action_options, actionCode9, actionCode9, getString(R.string.action_offhire_genset));
		}
		if (clientItem.allowOhTank)
		{
			actionMenu.add(R.id.client_action_options, actionCode10, actionCode10, getString(R.string.action_offhire_tank));
		}
		if (clientItem.allowPower) {
			actionMenu.add(R.id.client_action_options, actionCode26, actionCode26, getString(R.string.action_power));
		}
		actionMenu.add(R.id.client_action_options, actionCode11, actionCode11, "Find Estimate by Status");
		actionMenu.add(R.id.client_action_options, actionCode12, actionCode12, "Unsubmitted Estimates");
		if (clientItem.allowRgServices) {
			actionMenu.add(R.id.client_action_options, actionCode22, actionCode22, "RG Services");
		}
    if (clientItem.allowGateDamages) {
      actionMenu.add(R.id.client_action_options, actionCode25, actionCode25, "Gate Damages");
    }
		// The unit ID check item (31) is offered only to client 038.
		if (AppUtils.getClientID(UserLocations.this).equals("038")) {
			actionMenu.add(R.id.client_action_options, actionCode31, actionCode31, "Check Unit IDs");
		}

		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.client_action_menu, actionMenu);

		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	/**
	 * Same row mapping as loadClientsForFacility, narrowed to one location. '<all clients>' at
	 * position 1 is added for 999, 053, 083, 087 and 019, and for 077 only at facility 400; this
	 * set matches the one the client handler in onItemSelected treats as all clients, so the two
	 * must be changed together.
	 */
	private List loadClientsForLocation(String facilityId, String locationId)
	{
		List<ClientItem> clientList = new ArrayList<ClientItem>();

		String query = "SELECT DISTINCT BillToClientID,BillToClientName,TariffID,AllowISChassis,AllowISDryBox," +
                       "AllowISReefer,AllowISGenset,AllowOHChassis,AllowOHDryBox,AllowOHReefer,AllowOHGenset," +
                       "HHShowLaborRate,HHShowDVIR,HHShowTireData,HHShowVesselVoyage,HHShowFMCSAAuth," +
                       "AllowGate,AllowMonitoring,AllowISTank,AllowOHTank,AllowRGServices,InspectionTariffID,AllowChassisInspection,AllowDryBoxInspection,AllowGateDamages,AllowPower,PhotosRequired, btcHHAuditRequired,dptAllowISTrailer " +
                       "FROM user_locations " +
                       "WHERE " +
                           "FacilityID = " + facilityId + " AND " +
                           "LocationID = " + locationId + " " +
                       "ORDER BY BillToClientName";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			ClientItem item = new ClientItem(0, "<select client>", 0, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, 0, false);
			clientList.add(item);
			if (AppUtils.getClientID(UserLocations.this).equals("999") || AppUtils.getClientID(UserLocations.this).equals("053") ||
                AppUtils.getClientID(UserLocations.this).equals("083") || AppUtils.getClientID(UserLocations.this).equals("087") ||
                (AppUtils.getClientID(UserLocations.this).equals("077") && facilityId.equals("400")) || AppUtils.getClientID(UserLocations.this).equals("019")) {
				item = new ClientItem(0, "<all clients>", 0, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, 0, false);
				clientList.add(item);
			}
			do
			{
				int clientId = cursor.getInt(0);
				String clientName = cursor.getString(1);
				int tariffId = cursor.getInt(2);
				boolean isc = cursor.getString(3).equals("1");
				boolean isd = cursor.getString(4).equals("1");
				boolean isr = cursor.getString(5).equals("1");
				boolean isg = cursor.getString(6).equals("1");
				boolean ohc = cursor.getString(7).equals("1");
				boolean ohd = cursor.getString(8).equals("1");
				boolean ohr = cursor.getString(9).equals("1");
				boolean ohg = cursor.getString(10).equals("1");
				boolean slr = cursor.getString(11).equals("Y");
				boolean std = cursor.getString(12).equals("Y");
				boolean stv = cursor.getString(13).equals("Y");
				boolean svv = cursor.getString(14).equals("Y");
				boolean sfa = cursor.getString(15).equals("Y");
				boolean iga = cursor.getString(16).equals("1");
				boolean mon = cursor.getString(17).equals("1");
				boolean ist = cursor.getString(18).equals("1");
				boolean oht = cursor.getString(19).equals("1");
				boolean rgs = cursor.getString(20).equals("1");
				int id = cursor.getInt(21);
				boolean ins_ch = cursor.getString(22).equals("1");
				boolean ins_dr = cursor.getString(23).equals("1");
				boolean gdmg = cursor.getString(24).equals("1");
				boolean pw = cursor.getString(25).equals("1");

				boolean phrd = cursor.getString(26).equals("1");
				int btcHHAuditRequired = cursor.getInt(27);
				boolean allowTrailer = cursor.getString(28).equals("1");
				item = new ClientItem(clientId, clientName, tariffId, isc, isd, isr, isg, ohc, ohd, ohr, ohg, slr, std, stv, svv, sfa, iga, mon, ist, oht, rgs, id, ins_ch, ins_dr, gdmg, pw, phrd, btcHHAuditRequired, allowTrailer);
				clientList.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return clientList;
	}

	/**
	 * Returns true when the tariff version row is missing, when the local version (column 1) is
	 * behind the server version (column 3), when copying parts from the tariff fails, or when the
	 * installed database schema is newer than the one last recorded. Because || short-circuits,
	 * copyPartsFromTariff runs only when the local version is not behind: local 4 and server 5
	 * skip it and return true. A newer schema also resets the stored tariff version.
	 */
	private boolean needsSettingsUpdate()
	{
		boolean needsUpdate = false;
		localVersion = 0;
		serverVersion = 0;

		TariffRepository repository = new TariffRepository();
		Cursor cursor = repository.tariffVersionQuery(this, database);
		if (cursor.moveToFirst())
		{
			localVersion = cursor.getInt(1);
			serverVersion = cursor.getInt(3);
			if (localVersion < serverVersion || !repository.copyPartsFromTariff(this, database))
			{
				needsUpdate = true;
			}
		}
		else
		{
			needsUpdate = true;
		}
		cursor.close();

		int installedDatabaseVersion = DmsDatabaseHelper.getVersion();
		int lastAccessedVersion = AppUtils.getDbVersion(getApplicationContext());

		if (installedDatabaseVersion > lastAccessedVersion) {
			AppUtils.resetTariffVersion(database);
			needsUpdate = true;
		}

		return needsUpdate;
	}

	/**
	 * Labels have the form 'ID - Name', which populateViews and onItemSelected split again; an
	 * empty user_locations table gives an empty list without a placeholder.
	 */
	private List loadFacilities()
	{
		List<String> facilityList = new ArrayList<String>();

		Cursor cursor = database.rawQuery("SELECT DISTINCT FacilityID,FacilityName FROM user_locations ORDER BY FacilityName", null);
		if (cursor.moveToFirst())
		{
			facilityList.add("<select facility>");
			do
			{
				facilityList.add(cursor.getString(0) + " - " + cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return facilityList;
	}

	/**
	 * '<all locations>' at position 1 is added only for clients 999 and 019, matching the location
	 * handler, which treats position 1 as all locations for exactly those clients.
	 */
	private List loadLocations(String facilityId)
	{
		List<String> locationList = new ArrayList<String>();

		String query = "SELECT DISTINCT LocationID,LocationName,FacilityID FROM user_locations WHERE FacilityID = " + facilityId + " ORDER BY LocationName";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			locationList.add("<select location>");
			if (AppUtils.getClientID(UserLocations.this).equals("999") || AppUtils.getClientID(UserLocations.this).equals("019")) {
				locationList.add("<all locations>");
			}
			do
			{
				locationList.add(cursor.getString(0) + " - " + cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return locationList;
	}

	/**
	 * Started from the settings update dialog after ServiceVersionTask found stale data. It
	 * downloads the update for the group, imports it while uiHandler moves the horizontal
	 * importProgress bar, and on success routes the chosen action the same way ServiceVersionTask
	 * does, recomputing the group from selectedActionCode. The raw AsyncTask types make
	 * doInBackground receive Object[]; the cast to String[] works because callers pass a String[]
	 * straight to execute.
	 */
	class ServiceUpdateTask extends AsyncTask
	{
		/**
		 * Holds the intent most recently started by the routing below.
		 */
		Intent pendingIntent = null;

		protected Boolean runTask(String... ids)
		{
			Boolean done = true;
			try
			{
				// The group number arrives as text such as '300' and is reduced to digits before
				// parsing.
				byte[] response = dataService.fetchUpdate(Integer.parseInt(ids[0].replaceAll("[^\\d]", "")));
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to update service information";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", "DoServiceUpdate() " + errorMessage);
			}

			// The tariff version is stored only when the download and the import both succeeded.
			// The version is read through the local row, so the first save adds that row when
			// there is none and the second stores the latest version.
			if (done) {

				TariffRepository repository = new TariffRepository();
				repository.saveTariffVersion(UserLocations.this, database);
				repository.saveTariffVersion(UserLocations.this, database);
			}

			return done;
		}

		/**
		 * Routing depends on errorMessage rather than on done: it runs only when no error text was
		 * recorded, and otherwise the text is shown in a long toast.
		 */
		protected void onTaskFinished(Boolean done)
		{
			if (importProgress != null && importProgress.isShowing())
			{
				importProgress.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				// Same routing table as ServiceVersionTask.onTaskFinished, so a change to one must
				// be repeated in the other. Example: 122 gives group 100 and offset 22, which
				// equals actionCode22 and leads to RG services.
				int groupCode = Math.round(selectedActionCode / 100) * 100;
				if (groupCode == tariffGroupBase) {
					if (selectedActionCode - tariffGroupBase == actionCode11) {
						pendingIntent = new Intent(UserLocations.this, EstimateStatus.class);
						startActivityForResult(pendingIntent, actionCode8);
					} else if (selectedActionCode - tariffGroupBase == actionCode12) {
						pendingIntent = new Intent(UserLocations.this, UnsubmittedEstimateList.class);
						startActivity(pendingIntent);
					} else if (selectedActionCode - tariffGroupBase == actionCode22) {
						errorMessage = null;

						String repairId = findRgServiceId();
						if (repairId == null) {
							pendingIntent = new Intent(UserLocations.this, MonitorSelectRGService.class);
							startActivityForResult(pendingIntent, actionCode21);
						} else {
							pendingIntent = new Intent(UserLocations.this, MonitorRGService.class);
							pendingIntent.putExtra("RepairID", repairId);
							startActivity(pendingIntent);
						}
					} else if (selectedActionCode - tariffGroupBase == actionCode25) {
						errorMessage = null;

						pendingIntent = new Intent(UserLocations.this, GateDamagesFind.class);
						startActivityForResult(pendingIntent, actionCode23);
					} else if (selectedActionCode - tariffGroupBase == actionCode31) {
						pendingIntent = new Intent(UserLocations.this, EquipmentValidityCheck.class);
						startActivity(pendingIntent);
					} else {
						// The remaining tariff case has offset 0 and covers the equipment and
						// power type actions. A matching autosaved estimate takes precedence;
						// otherwise a new estimate starts under actionCode18, whose result 200
						// drives the damaged-units prompt.
						if (hasAutoSavedEstimate()) {
							promptRetrieveEstimate();
						} else {
							AppUtils.setIsNewEstimate(UserLocations.this, 0);
							AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
							AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
							pendingIntent = new Intent(UserLocations.this, EstimateContainer.class);
							pendingIntent.putExtra("EquipmentID", equipmentId);
							pendingIntent.putExtra("OffHire", offHire);
							pendingIntent.putExtra("startEstimateInGateDate", startGateDate);
							if (pendingUnitId != null) {
								pendingIntent.putExtra("UnitID", pendingUnitId);
								pendingUnitId = null;
							}
							// The active EIR is handed over as an extra and then cleared in
							// AppUtils, so later estimates start without it.
							if (!AppUtils.getActiveEIR(UserLocations.this).isEmpty()) {
								pendingIntent.putExtra("EIR", AppUtils.getActiveEIR(UserLocations.this));
								AppUtils.setActiveEIR(UserLocations.this, "");
							}
							pendingIntent.putExtra("PowerTypeID", powerTypeId);
							startActivityForResult(pendingIntent, actionCode18);
						}
					}
				} else if (groupCode == gateGroupBase) {
					if (selectedActionCode - gateGroupBase == actionCode14) {
						if (AppUtils.getClientID(UserLocations.this).equals("083"))
							pendingIntent = new Intent(UserLocations.this, OutGateAPITest.class);
						else
							pendingIntent = new Intent(UserLocations.this, OutGateEquipment.class);
						startActivityForResult(pendingIntent, actionCode26);
					} else if (selectedActionCode - gateGroupBase == actionCode13) {
						if (AppUtils.getClientID(UserLocations.this).equals("083"))
							pendingIntent = new Intent(UserLocations.this, GateAPITest.class);
						else
							pendingIntent = new Intent(UserLocations.this, InGateEquipment.class);
						startActivityForResult(pendingIntent, actionCode7);
					} else if (selectedActionCode - gateGroupBase == actionCode15) {
						showConditionDialog();
					} else if (selectedActionCode - gateGroupBase == actionCode27) {
						if (AppUtils.getClientID(UserLocations.this).equals("083"))
							pendingIntent = new Intent(UserLocations.this, GateAPIBooking.class);
						else
							pendingIntent = new Intent(UserLocations.this, GateAPIBooking.class);
						startActivityForResult(pendingIntent, actionCode11);
					} else if (selectedActionCode - gateGroupBase == actionCode28) {
						showUnitSearchDialog();
					} else if (selectedActionCode - gateGroupBase == actionCode29) {
						pendingIntent = new Intent(UserLocations.this, InGateStack.class);
						startActivity(pendingIntent);
					} else if (selectedActionCode - gateGroupBase == actionCode30) {
						pendingIntent = new Intent(UserLocations.this, OutGateStack.class);
						startActivity(pendingIntent);
					}
				} else if (groupCode == monitorGroupBase) {
					if (selectedActionCode - monitorGroupBase == actionCode17) {
						pendingIntent = new Intent(UserLocations.this, MonitorTicket.class);
						startActivity(pendingIntent);
					} else if (selectedActionCode - monitorGroupBase == actionCode18) {
						errorMessage = null;
						new MonitorSummaryTask().execute(new String[0]);
					} else if (selectedActionCode - monitorGroupBase == actionCode19) {
						errorMessage = null;
						new MonitorRecallTask().execute(new String[0]);
					} else if (selectedActionCode - monitorGroupBase == actionCode16) {
						pendingIntent = new Intent(UserLocations.this, MonitorTicketFind.class);
						startActivityForResult(pendingIntent, actionCode12);
					} else if (selectedActionCode - monitorGroupBase == actionCode20) {
						errorMessage = null;

						pendingIntent = new Intent(UserLocations.this, MonitorUnitReadingsFind.class);
						startActivityForResult(pendingIntent, actionCode20);
					} else if (selectedActionCode - monitorGroupBase == actionCode21) {
						errorMessage = null;

						pendingIntent = new Intent(UserLocations.this, MonitorSelectRGService.class);
						startActivityForResult(pendingIntent, actionCode21);
					}
				} else if (groupCode == inspectionGroupBase) {
					AppUtils.setIsNewEstimate(UserLocations.this, 0);
					AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
					AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
					pendingIntent = new Intent(UserLocations.this, InspectionContainer.class);
					pendingIntent.putExtra("EquipmentID", equipmentId);
					startActivityForResult(pendingIntent, actionCode22);
				}
			}
		}

		/**
		 * Runs on the UI thread before the download; the 0 to 100 range is what uiHandler's
		 * progress values fill.
		 */
		@Override
		protected void onPreExecute()
		{
			importProgress = new ProgressDialog(UserLocations.this);
			importProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			importProgress.setProgress(0);
			importProgress.setMax(100);
			importProgress.setCancelable(false);
			importProgress.setMessage("Importing Data");
			importProgress.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Fetches the estimate list for the status and scope chosen on the estimate status screen,
	 * imports it, and opens EstimateListV2 with the status; a failure shows the error text in a
	 * toast instead.
	 */
	public class EstimateListTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchEstimateList(myEstimatesOnly);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to get the estimate list";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(UserLocations.this, EstimateListV2.class);

				intent.putExtra("EstimateStatus", estimateStatus);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Finding Estimates");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Fetches the booking named by bookingNumber, imports the reply, and leaves it to findBooking
	 * to read the stored status and message.
	 */
	public class BookingTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchBooking(bookingNumber);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to get the booking";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				findBooking();
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Finding Booking");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}


	/**
	 * Fetches monitor tickets for the criteria returned by the ticket find screen, imports them
	 * and opens MonitorListV2.
	 */
	public class MonitorTicketTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchMonitorTicketList(yardSpot, unitId, importPickUpId, shift);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to find monitor tickets";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(UserLocations.this, MonitorListV2.class);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute()
		{
			// The criteria are committed synchronously to the default preferences before the fetch
			// starts, so they are stored whether or not the fetch succeeds.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UserLocations.this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("yardspot", yardSpot);
			editor.putString("unitid", unitId);
			editor.putString("importpickup", importPickUpId);
			editor.putString("shift", shift);
			editor.commit();

			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Finding Monitor Tickets");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Sends the start and end times as decimal text; after the import, showProductionHours reads
	 * the stored status to decide what to show.
	 */
	public class ProductionHoursTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchProductionHours(productionStartTime, productionEndTime);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to retrieve production hours";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				showProductionHours();
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Retrieving Production Hours");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Turns the dialog row into the condition code sent to the server: row 1 to 4 give AV, UN, DM
	 * and SA, and row 0 or any other index sends 'All'.
	 */
	public class InterchangeTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				String equipmentCondition = "All";
				if (conditionIndex == 1) {
					equipmentCondition = "AV";
				} else if (conditionIndex == 2) {
					equipmentCondition = "UN";
				} else if (conditionIndex == 3) {
					equipmentCondition = "DM";
				} else if (conditionIndex == 4) {
					equipmentCondition = "SA";
				}
				byte[] response = dataService.fetchInterchangeList(equipmentCondition);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to get the interchange list";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(UserLocations.this, InterchangeList.class);
				UserLocations.this.startActivityForResult(intent, actionCode9);
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Finding Interchanges");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Fetches readings for unitId, imports them and opens MonitorUnitReadingsV2 for the same unit.
	 */
	public class UnitReadingsTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchMonitorUnitReadings(unitId);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to find unit readings";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(UserLocations.this, MonitorUnitReadingsV2.class);
				intent.putExtra("UnitID", unitId);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Finding Monitor Unit Readings");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean) result);
		}
	}

  /**
   * After the import, the choice between 'not found' and the damages screen rests on the
   * gate_damages row count. The damages screen reports back under actionCode24, and only client
   * 083 has the unit ID passed along to it.
   */
  public class GateDamagesTask extends AsyncTask
  {
    protected Boolean runTask(String... data)
    {
      Boolean done = true;
      try
      {
        byte[] response = dataService.fetchGateDamages(unitId);
        if (response == null)
        {
          done = false;
          errorMessage = "An error occurred trying to find gate damages";
        }
        else
        {
          DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
        }
      }
      catch (Exception ex)
      {
        done = false;
        errorMessage = ex.toString();
        Log.d("UserLoc", errorMessage);
      }
      return done;
    }

    protected void onTaskFinished(Boolean done)
    {
      if (progressDialog != null && progressDialog.isShowing())
      {
        progressDialog.dismiss();
      }

      if (errorMessage != null)
      {
        Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
      }
      else
      {
        int recordCount = countGateDamages();
        if (recordCount == 0) {
          AppUtils.showMessageDialog(UserLocations.this, "Gate Damages", "Unit ID not found.  Check unit number entered and/or client");
        } else {
          Intent intent = new Intent(UserLocations.this, GateDamages.class);
					if (AppUtils.getClientID(UserLocations.this).equals("083")) {
						intent.putExtra("unit_id", unitId);
					}
          startActivityForResult(intent, actionCode24);
        }

      }
    }

    @Override
    protected void onPreExecute()
    {
      progressDialog = new ProgressDialog(UserLocations.this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Finding Gate Damages");
      progressDialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
      return runTask((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
      onTaskFinished((Boolean) result);
    }
  }

	/**
	 * Fetches the monitor reading summary, imports it and lets showMonitorSummary act on the
	 * stored status.
	 */
	public class MonitorSummaryTask extends AsyncTask
	{
		protected Boolean runTask(String... data)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchMonitorReadingSummary();
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to get monitor reading summary";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				showMonitorSummary();
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Retrieving Monitor Reading Summary");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Fetches the recall and unplug list, imports it and opens MonitorRecallUnplugListV2.
	 */
	public class MonitorRecallTask extends AsyncTask
	{
		protected Boolean runTask(String... args)
		{
			Boolean done = true;
			try
			{
				byte[] response = dataService.fetchMonitorRecallUnplug();
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred trying to get monitor recall unplug";
				}
				else
				{
					DatabaseSync.importServerData(UserLocations.this, database, response, uiHandler);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intent = new Intent(UserLocations.this, MonitorRecallUnplugListV2.class);
				startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Retrieving Unplugged Units");
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * First step of every menu action: fetches the version data for the group folder and imports
	 * it. On success it asks needsSettingsUpdate; stale data diverts to the settings dialog and
	 * ServiceUpdateTask, otherwise the action is routed at once. The group is captured in
	 * progressKind during onPreExecute, while offsets are still read from the current
	 * selectedActionCode.
	 */
	public class ServiceVersionTask extends AsyncTask
	{
		private int progressKind = 0;

		protected Boolean runTask(String... folders)
		{
			Boolean done = true;
			try
			{
				// folders[0] is the group number as text, for example '200' for gate actions.
				byte[] response = dataService.fetchServiceVersion(folders[0]);
				if (response == null)
				{
					done = false;
					errorMessage = "An error occurred checking the services versions";
				}
				else
				{
					// No handler is passed, so this import does not touch uiHandler or
					// importProgress.
					DatabaseSync.importServerData(UserLocations.this, database, response, null);
				}
			}
			catch (Exception ex)
			{
				done = false;
				errorMessage = ex.toString();
				Log.d("UserLoc", errorMessage);
			}
			return done;
		}

		protected void onTaskFinished(Boolean done)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			// needsSettingsUpdate runs its database queries here on the UI thread, after the
			// version data has been imported.
			if (errorMessage != null)
			{
				Toast.makeText(UserLocations.this, errorMessage, Toast.LENGTH_LONG).show();
			}
			else if (needsSettingsUpdate())
			{
				showSettingsUpdate();
			}
			else
			{
				if (progressKind == tariffGroupBase) {
					if (selectedActionCode - tariffGroupBase == actionCode11) {
						Intent intent = new Intent(UserLocations.this, EstimateStatus.class);
						startActivityForResult(intent, actionCode8);
					} else if (selectedActionCode - tariffGroupBase == actionCode12) {
						Intent intent = new Intent(UserLocations.this, UnsubmittedEstimateList.class);
						startActivity(intent);
					} else if (selectedActionCode - tariffGroupBase == actionCode22) {
						errorMessage = null;

						String repairId = findRgServiceId();
						if (repairId == null) {
							Intent intent = new Intent(UserLocations.this, MonitorSelectRGService.class);
							startActivityForResult(intent, actionCode21);
						} else {
							Intent intent = new Intent(UserLocations.this, MonitorRGService.class);
							intent.putExtra("RepairID", repairId);
							startActivity(intent);
						}
					} else if (selectedActionCode - tariffGroupBase == actionCode25) {
						errorMessage = null;

						Intent intent = new Intent(UserLocations.this, GateDamagesFind.class);
						startActivityForResult(intent, actionCode23);
					} else if (selectedActionCode - tariffGroupBase == actionCode31) {
						Intent intent = new Intent(UserLocations.this, EquipmentValidityCheck.class);
						startActivity(intent);
					} else {
						if (hasAutoSavedEstimate()) {
							promptRetrieveEstimate();
						} else {
							AppUtils.setIsNewEstimate(UserLocations.this, 0);
							AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
							AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
							Intent intent = new Intent(UserLocations.this, EstimateContainer.class);
							intent.putExtra("EquipmentID", equipmentId);
							intent.putExtra("OffHire", offHire);
							intent.putExtra("startEstimateInGateDate", startGateDate);
							if (pendingUnitId != null) {
								intent.putExtra("UnitID", pendingUnitId);
								pendingUnitId = null;
							}
							if (!AppUtils.getActiveEIR(UserLocations.this).isEmpty()) {
								intent.putExtra("EIR", AppUtils.getActiveEIR(UserLocations.this));
								AppUtils.setActiveEIR(UserLocations.this, "");
							}
							intent.putExtra("PowerTypeID", powerTypeId);
							startActivityForResult(intent, actionCode18);
						}
					}
				} else if (progressKind == gateGroupBase) {
					if (selectedActionCode - gateGroupBase == actionCode13) {
						Intent intent;
						if (AppUtils.getClientID(UserLocations.this).equals("083"))
							 intent = new Intent(UserLocations.this, GateAPITest.class);
						else
							intent = new Intent(UserLocations.this, InGateEquipment.class);
						startActivityForResult(intent, actionCode7);
					} else if (selectedActionCode - gateGroupBase == actionCode14) {
						Intent intent;
						if (AppUtils.getClientID(UserLocations.this).equals("083"))
							intent = new Intent(UserLocations.this, OutGateAPITest.class);
						else
							intent = new Intent(UserLocations.this, OutGateEquipment.class);
						startActivityForResult(intent, actionCode26);
					} else if (selectedActionCode - gateGroupBase == actionCode15) {
						showConditionDialog();
					} else if (selectedActionCode - gateGroupBase == actionCode27) {
						Intent intent;
						if (AppUtils.getClientID(UserLocations.this).equals("083"))
							intent = new Intent(UserLocations.this, GateAPIBooking.class);
						else
							intent = new Intent(UserLocations.this, GateAPIBooking.class);
						startActivityForResult(intent, actionCode11);
					} else if (selectedActionCode - gateGroupBase == actionCode28) {
						showUnitSearchDialog();
					} else if (selectedActionCode - gateGroupBase == actionCode29) {
						Intent intent = new Intent(UserLocations.this, InGateStack.class);
						startActivity(intent);
					} else if (selectedActionCode - gateGroupBase == actionCode30) {
						Intent intent = new Intent(UserLocations.this, OutGateStack.class);
						startActivity(intent);
					}
				} else if (progressKind == monitorGroupBase) {
					if (selectedActionCode - monitorGroupBase == actionCode17) {
						Intent intent = new Intent(UserLocations.this, MonitorTicket.class);
						startActivity(intent);
					} else if (selectedActionCode - monitorGroupBase == actionCode18) {
						errorMessage = null;
						new MonitorSummaryTask().execute(new String[0]);
					} else if (selectedActionCode - monitorGroupBase == actionCode19) {
						errorMessage = null;
						new MonitorRecallTask().execute(new String[0]);
					} else if (selectedActionCode - monitorGroupBase == actionCode16) {
						Intent intent = new Intent(UserLocations.this, MonitorTicketFind.class);
						startActivityForResult(intent, actionCode12);
					} else if (selectedActionCode - monitorGroupBase == actionCode20) {
						errorMessage = null;

						Intent intent = new Intent(UserLocations.this, MonitorUnitReadingsFind.class);
						startActivityForResult(intent, actionCode20);
					} else if (selectedActionCode - monitorGroupBase == actionCode21) {
						errorMessage = null;

						Intent intent = new Intent(UserLocations.this, MonitorSelectRGService.class);
						startActivityForResult(intent, actionCode21);
					}
				} else if (progressKind == inspectionGroupBase) {
					AppUtils.setIsNewEstimate(UserLocations.this, 0);
					AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
					AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
					Intent intent = new Intent(UserLocations.this, InspectionContainer.class);
					intent.putExtra("EquipmentID", equipmentId);
					startActivityForResult(intent, actionCode22);
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(UserLocations.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);

			// execute calls onPreExecute immediately on the calling thread, so selectedActionCode
			// must already be set when execute is called; the group is fixed here for the routing
			// in onTaskFinished.
			progressKind = Math.round(selectedActionCode / 100) * 100;
			if (progressKind == tariffGroupBase) {
				progressDialog.setMessage("Checking Tariff Version");
			} else if (progressKind == gateGroupBase) {
				progressDialog.setMessage("Checking Gate Data Version");
			} else if (progressKind == monitorGroupBase) {
				progressDialog.setMessage("Checking Monitoring Data Version");
			} else if (progressKind == inspectionGroupBase) {
				progressDialog.setMessage("Checking Inspection Data Version");
			}
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return runTask((String[])params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onTaskFinished((Boolean)result);
		}
	}

	/**
	 * Validates the unit ID's check digit locally before any request: checkDigitError returns null
	 * for a valid ID, and anything else shows the invalid-ID message. The request sends client,
	 * facility, depot, bill-to client, unit and issuer IDs; a successful reply is imported and
	 * read back through SubmitResponse, where status 'Success' opens EquipmentStatus and any other
	 * status is shown with its message.
	 */
	private void checkEquipmentStatus(final String unitId) {
		final ProgressDialog progress = showProgress("Checking Equipment Status");
		if (AppUtils.checkDigitError(unitId) == null) {
			try {
				dataService.asyncGateUnitStatus(AppUtils.getClientID(getApplicationContext()), String.valueOf(AppUtils.getFacilityID(getApplicationContext())), String.valueOf(AppUtils.getDepotID(getApplicationContext())), String.valueOf(AppUtils.getBillToClientID(getApplicationContext())), unitId, String.valueOf(AppUtils.getIssuedByID(getApplicationContext())), new okhttp3.Callback() {
					// OkHttp runs these callbacks on a background thread, so dialogs and toasts
					// are posted through a Handler on the main looper.
					final Handler handler = new Handler(getMainLooper());

					@Override
					public void onResponse(okhttp3.Call call, okhttp3.Response response) {
						progress.dismiss();

						if (response.isSuccessful()) {
							try {
								DatabaseSync.importServerData(UserLocations.this, database, dataService.readBody(response), null);
								final SubmitResponse submit = new SubmitResponse();
								submit.load(database);
								// The status is compared case-sensitively here, unlike the
								// lower-cased comparisons in findBooking.
								if (submit.getStatus().equals("Success")) {
									Intent intent = new Intent(UserLocations.this, EquipmentStatus.class);
									startActivity(intent);
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											AppUtils.showMessageDialog(UserLocations.this, submit.getStatus(), submit.getMessage());
										}
									});
								}
							} catch (Exception e) {
								// An exception during the import is printed and reported to the
								// user.
								e.printStackTrace();
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "There was an error retrieving the equipment status", Toast.LENGTH_LONG).show();
									}
								});
							}
						} else {
							// The response is closed here because its body is not read on this
							// path.
							response.close();
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "There was an error retrieving the equipment status", Toast.LENGTH_LONG).show();
								}
							});
						}
					}

					@Override
					public void onFailure(okhttp3.Call call, final IOException e) {
						progress.dismiss();

						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "There was an error retrieving the equipment status", Toast.LENGTH_LONG).show();
							}
						});

						e.printStackTrace();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			progress.dismiss();

			AppUtils.showMessageDialog(UserLocations.this, "Invalid Unit ID", "You have entered an invalid Unit ID.\n\nPlease enter a valid ID.");
		}
	}

	/**
	 * A null title leaves the dialog untitled; Ok only closes it.
	 */
	private void showMessage(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});

		AlertDialog alert = builder.create();
		alert.show();

		Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * Gate opens OutGateEquipment for the current bookingNumber; Print appears only when a default
	 * printer is configured and prints through printSummary(null); Done only closes.
	 */
	private void showBookingFound(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(UserLocations.this);
		if (title != null)
		{
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Gate",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent outGateIntent = new Intent(UserLocations.this, OutGateEquipment.class);
						outGateIntent.putExtra("BookingNumber", bookingNumber);
						startActivity(outGateIntent);
					}
				});

		if (AppUtils.hasDefaultPrinter(database)) {

			builder.setNegativeButton("Print", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					printSummary(null);
				}
			});
		}

		builder.setNeutralButton("Done",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();

		Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * Creates and shows a default-styled dialog and also stores it in progressDialog, so it can be
	 * dismissed either through the return value or through the field.
	 */
	private ProgressDialog showProgress(String message) {
		progressDialog = new ProgressDialog(UserLocations.this);
		progressDialog.setMessage(message);
		progressDialog.show();

		return progressDialog;
	}

	/**
	 * Placeholder listeners that only log are set first and replaced when real listeners are
	 * passed. A negative button exists when its name is non-empty or a negative listener is given.
	 * AlertDialog dismisses itself after any button click, so the listeners need not do so.
	 */
	public void showAlert(String title, String message, android.content.DialogInterface.OnClickListener buttonClick, String nameOfPositiveButton, android.content.DialogInterface.OnClickListener negativeClick, String nameOfNegativeButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UserLocations.this, android.R.style.Theme_Holo_Light_Dialog));
		builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(nameOfPositiveButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("TAG", "Automatically dismissed?");
			}
		});
		if(!nameOfNegativeButton.isEmpty()) {
			builder.setNegativeButton(nameOfNegativeButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("TAG", "Cancel - Auto dismiss?");
				}
			});
		}
		if(buttonClick != null) {
			builder.setPositiveButton(nameOfPositiveButton, buttonClick);
		}
		if(negativeClick != null) {
			builder.setNegativeButton(nameOfNegativeButton, negativeClick);
		}
		Dialog dialog = builder.create();
		dialog.show();

		Button negButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
		negButton.setBackgroundColor(getResources().getColor(R.color.applicationGreen));
		negButton.setTextColor(Color.WHITE);

		Button posButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
		posButton.setBackgroundColor(getResources().getColor(R.color.applicationGreen));
		posButton.setTextColor(Color.WHITE);
	}

	/**
	 * Reloads the stored user location through TariffRepository before handling any result. Each
	 * branch pairs a request code with the result code the returned screen must send; branches
	 * that read data or its extras expect the returned intent to be present. Request codes without
	 * a branch, such as actionCode22 and actionCode26, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        TariffRepository repository = new TariffRepository();
        repository.loadUserLocation(UserLocations.this, database);

		if (requestCode == actionCode8)
		{
			// Both values fall back to their defaults unless result 900 brings the chosen status
			// and scope.
			estimateStatus = 0;
			myEstimatesOnly = false;
			if (resultCode == 900)
			{
				Bundle extras = data.getExtras();
				if (extras != null)
				{
					estimateStatus = extras.getInt("EstimateStatus");
					myEstimatesOnly = extras.getBoolean("MyEstimatesOnly");
				}
				errorMessage = null;
				new EstimateListTask().execute(new String[0]);
			}
		} else if (requestCode == actionCode7) {
			// 810 after an in-gate: several qualifying units open the unit picker, exactly one
			// starts an estimate through the version check, and none does nothing.
			if (resultCode == 810) {
				ingateCount = countIngatedUnits();
				if (ingateCount > 1) {
					Intent intent = new Intent(UserLocations.this, InGateStartEstimateUnit.class);
					startActivityForResult(intent, actionCode17);
				} else if (ingateCount == 1) {
					selectedActionCode = tariffGroupBase;
					errorMessage = null;
					// execute runs only onPreExecute synchronously; onTaskFinished runs on the
					// main thread after this method has returned, so the pending unit, equipment
					// type, off-hire flag and in-gate date assigned below are in place when the
					// task routes to the estimate. Base 100 with offset 0 reaches the estimate
					// branch.
					new ServiceVersionTask().execute(new String[]{Integer.toString(Math.round(selectedActionCode / 100) * 100)});
					pendingUnitId = unitIdForEstimate;
					equipmentId = equipmentTypeId;
					offHire = hasAcceptanceNumber;
					startGateDate = data.getStringExtra("startEstimateInGateDate");
				}
			}
		} else if (requestCode == actionCode9) {
			// 810 from InterchangeList uses the same counts but starts the single-unit estimate
			// directly, without a version check.
			if (resultCode == 810) {
				ingateCount = countIngatedUnits();
				if (ingateCount > 1) {
					Intent intent = new Intent(UserLocations.this, InGateStartEstimateUnit.class);
					startActivityForResult(intent, actionCode17);
				} else if (ingateCount == 1) {
					AppUtils.setIsNewEstimate(UserLocations.this, 0);
					AppUtils.setUnsubmittedEstimateID(UserLocations.this, 0);
					AppUtils.setCurrentEstimateLine(UserLocations.this, 1);
					Intent intent = new Intent(UserLocations.this, EstimateContainer.class);
					intent.putExtra("EquipmentID", equipmentTypeId);
					intent.putExtra("OffHire", hasAcceptanceNumber);
					intent.putExtra("UnitID", unitIdForEstimate);
					intent.putExtra("EIR", AppUtils.getActiveEIR(UserLocations.this));
					intent.putExtra("startEstimateInGateDate", data.getStringExtra("startEstimateInGateDate"));
					startActivityForResult(intent, actionCode18);
				}
			}
		} else if (requestCode == actionCode11) {
			// 1000 from the booking screen: client 083 asks the gate API for a booking summary,
			// and other clients run BookingTask on the returned booking number.
			if (resultCode == 1000) {
				if (AppUtils.getClientID(UserLocations.this).equals("083")) {
					progressDialog = new ProgressDialog(UserLocations.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setMessage("Finding Booking");
					progressDialog.show();

					final String bookingNum = data.getStringExtra("BookingNumber");
					// The booking number is URI-encoded before it goes into the request, so a
					// space becomes %20 and a slash %2F.
					gateApi.getBookingSummary(AppUtils.getClientID(UserLocations.this), "" + AppUtils.getFacilityID(UserLocations.this), Uri.encode(bookingNum)).enqueue(new Callback() {
						@Override
						public void onFailure(Call call, Throwable t) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							showAlert("Error!", "There was an error when attempting to find the Booking!", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Closing this error alert finishes the whole activity.
									finish();
								}
							}, "OK", null, "");
						}

						@Override
						public void onResponse(Call call, final Response response) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							if (response.isSuccessful() && response.body() != null) {
								if (!((GateAPI.ResponseContainer) response.body()).success) {
									showAlert("Booking Error", ((GateAPI.ResponseContainer) response.body()).text != null ? ((GateAPI.ResponseContainer) response.body()).text : "The Booking was not found.", null, "OK", null, "");
								} else {
                                    StringBuilder builder = new StringBuilder();
                                    // Each key and value pair of the summary becomes two lines
                                    // plus a blank line: key '40' and value 3 give 'Type: 40' and
                                    // 'Remaining: 3'.
                                    for (GateAPI.KeyValuePair pair : ((GateAPI.BookingSummary) ((GateAPI.ResponseContainer) response.body()).data).summary)
                                    {
                                        builder.append("Type: ").append(pair.key).append("\n");
                                        builder.append("Remaining: ").append(pair.value).append("\n\n");
                                    }

									// Gate opens the API out-gate screen under actionCode26 with
									// the booking number; the second button prints the summary
									// when a default printer exists and is otherwise a plain
									// Close.
									showAlert("Booking Found", builder.toString(), (dialog, which) -> {
										Intent out = new Intent(UserLocations.this, OutGateAPITest.class);
										out.putExtra("BookingNumber", bookingNum);
										UserLocations.this.startActivityForResult(out, actionCode26);
									   }, "Gate", AppUtils.hasDefaultPrinter(database) ? (dialog, which) -> {
                                        printSummary((GateAPI.BookingSummary) ((GateAPI.ResponseContainer) response.body()).data);
                                    } : null, AppUtils.hasDefaultPrinter(database) ? "Print Manipulation Tkt." : "Close");
								}
							}
						}
					});
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bookingNumber = extras.getString("BookingNumber");
						errorMessage = null;

						new BookingTask().execute(new String[0]);
					}
				}
			}
		} else if (requestCode == actionCode12) {
			if (resultCode == 1100) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					yardSpot = extras.getString("YardSpot");
					unitId = extras.getString("UnitID");
					importPickUpId = extras.getString("ImportPickUpID");
					shift = extras.getString("Shift");
					errorMessage = null;

					new MonitorTicketTask().execute(new String[0]);
				}
			}
		} else if (requestCode == actionCode14) {
			if (resultCode == 1300) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Start and end arrive as long extras and are kept as decimal strings for
					// ProductionHoursTask.
					productionStartTime = Long.toString(extras.getLong("PHoursStartTime"));
					productionEndTime = Long.toString(extras.getLong("PHoursEndTime"));
					errorMessage = null;

					new ProductionHoursTask().execute(new String[0]);
				}
			}
		} else if (requestCode == actionCode17) {
			// 1500 from the unit picker: the chosen unit's details are loaded after execute but
			// before onTaskFinished reads them, for the same reason as in the 810 branch.
			if (resultCode == 1500) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					selectedActionCode = tariffGroupBase;
					errorMessage = null;
					new ServiceVersionTask().execute(new String[]{Integer.toString(Math.round(selectedActionCode / 100) * 100)});
					unitIdForEstimate = extras.getString("UnitID");
					loadIngateUnitDetails();
					pendingUnitId = unitIdForEstimate;
					equipmentId = equipmentTypeId;
					offHire = hasAcceptanceNumber;
				}
			}
		} else if (requestCode == actionCode18) {
            // 200 from an estimate started with an active EIR: the qualifying units are counted
            // again, the EIR is cleared when none remain, and otherwise the user is offered an
            // estimate for the rest.
            if (resultCode == 200 && !AppUtils.getActiveEIR(UserLocations.this).isEmpty()) {
				ingateCount = countIngatedUnits();
				if (ingateCount == 0) {
					AppUtils.setActiveEIR(UserLocations.this, "");
				} else {
					showDamagedDialog();
				}
            }
        } else if (requestCode == actionCode20) {
			// 1700 returns the unit whose readings UnitReadingsTask then fetches.
			if (resultCode == 1700) {
				Bundle extras = data.getExtras();
				if (extras != null)	{
					unitId = extras.getString("UnitID");
					errorMessage = null;

					new UnitReadingsTask().execute(new String[0]);
				}
			}
		} else if (requestCode == actionCode21) {
			// 1800 returns the chosen RG service, which is opened directly without another version
			// check.
			if (resultCode == 1800) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					String repairId = extras.getString("RepairID");

					Intent intent = new Intent(UserLocations.this, MonitorRGService.class);
					intent.putExtra("RepairID", repairId);
					startActivity(intent);
				}
			}
		} else if (requestCode == actionCode23) {
			// 1900 returns the unit whose damages GateDamagesTask then fetches.
			if (resultCode == 1900) {
				Bundle extras = data.getExtras();
				if (extras != null)	{
					unitId = extras.getString("UnitID");
					errorMessage = null;

					new GateDamagesTask().execute(new String[0]);
				}
			}
		} else if (requestCode == actionCode24) {
      // 2000 from GateDamages starts an estimate for the returned unit and equipment type through
      // the version check, with offHire forced to false.
      if (resultCode == 2000) {
        Bundle extras = data.getExtras();
        if (extras != null) {
          selectedActionCode = tariffGroupBase;
          errorMessage = null;
					new ServiceVersionTask().execute(new String[]{Integer.toString(Math.round(selectedActionCode / 100) * 100)});
					pendingUnitId = extras.getString("UnitID");
					equipmentId = extras.getInt("EquipmentID");
					offHire = false;
        }
      }
    }
	}

	@Override
	public void onClick(View view)
	{
		// Each of the four buttons opens its popup menu anchored on itself; the buttons are
		// enabled only by the spinner handlers, so a menu can only open once the selection it
		// needs is made.
		int viewId = view.getId();
		switch (viewId)
		{
			case R.id.userActionButton:
				showClientActionMenu(view);
				break;
			case R.id.clientEstimateButton:
				showEstimateMenu(view);
				break;
			case R.id.clientRepairButton:
				showRepairMenu(view);
				break;
			case R.id.clientOptionsButton:
				showServiceMenu(view);
				break;
		}
	}

	/**
	 * When called, the layout is inflated again, creating new views, so the selections are read
	 * from the old spinner references before populateViews rebinds the fields. The static saved
	 * indexes and restoringSpinners then let the handlers in onItemSelected reselect location,
	 * client and gate as each spinner is refilled.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		setContentView(R.layout.user_locations);

		int selectedFacilityIndex = facilitySpinner.getSelectedItemPosition();

		if (locationSpinner != null) {
			savedLocationIndex = locationSpinner.getSelectedItemPosition();
		} else {
			savedLocationIndex = 0;
		}

		if (clientSpinner != null) {
			savedClientIndex = clientSpinner.getSelectedItemPosition();
		} else {
			savedClientIndex = 0;
		}

		if (gateSpinner != null) {
			savedGateIndex = gateSpinner.getSelectedItemPosition();
		} else {
			savedGateIndex = 0;
		}

		restoringSpinners = true;

		populateViews();

		// Selecting the old facility starts the cascade; index 0 leaves the placeholder and
		// nothing further is restored.
		if (selectedFacilityIndex > 0) {
			facilitySpinner.setSelection(selectedFacilityIndex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters: the database must be open before DmsApi and the gate API client are built
		// from it, and client info must be loaded before populateViews reads the client ID and
		// name.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_locations);
		appContext = this;

		// The receiver's Handler is created on the main thread, so print results are delivered
		// there and onResult can show dialogs directly.
		printReceiver = new ResultCallbackReceiver(new Handler());
		printReceiver.setListener(this);

		dbHelper = new DmsDatabaseHelper(UserLocations.this);
		database = dbHelper.getWritableDatabase();

		dataService = new DmsApi(UserLocations.this, database);

		gateApi = new EnvironmentApiClient(database, this).getApi();

		AppUtils.loadClientInfo(UserLocations.this);

		populateViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Keeps the print receiver in the saved state under the 'PrintReceiver' key.
		bundle.putParcelable("PrintReceiver", printReceiver);

		super.onSaveInstanceState(bundle);
	}

	/**
	 * Binds the four buttons disabled, fills the facility spinner and restores the stored
	 * facility, then shows the gate views only for clients 053 and 083. The buttons are turned on
	 * later by the spinner handlers as the selection becomes complete.
	 */
	public void populateViews()
	{
		actionButton = (Button)findViewById(R.id.userActionButton);
		actionButton.setOnClickListener(this);
		actionButton.setEnabled(false);

		gateMenuButton = (Button)findViewById(R.id.clientEstimateButton);
		gateMenuButton.setOnClickListener(this);
		gateMenuButton.setEnabled(false);

		optionsButton = (Button)findViewById(R.id.clientOptionsButton);
		optionsButton.setOnClickListener(this);
		optionsButton.setEnabled(false);

		repairButton = (Button)findViewById(R.id.clientRepairButton);
		repairButton.setOnClickListener(this);
		repairButton.setEnabled(false);

		List facilityList = loadFacilities();
		facilitySpinner = (Spinner)findViewById(R.id.facility_code);
		facilitySpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserLocations.this, R.layout.spinner_item, facilityList);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		facilitySpinner.setAdapter(adapter);
		// Restores the stored facility by matching the ID before " - " in the label. i only
		// advances when a facility is stored, the only case where it is used.
		int i = 0;
		for (String x: (List<String>)facilityList) {
			if (x != null && AppUtils.getFacilityID(UserLocations.this) != 0) {
				if (x.startsWith(AppUtils.getFacilityID(UserLocations.this) + " - ")) {
					facilitySpinner.setSelection(i);
				}
				i++;
			}
		}
		// With one facility plus the placeholder, that facility is selected automatically.
		if (facilityList.size() == 2) {
			facilitySpinner.setSelection(1);
		}

		TextView userName = (TextView)findViewById(R.id.user_name);
		userName.setText(String.format("%s ::: %s", AppUtils.getClientName(UserLocations.this), AppUtils.getIssuedByID(UserLocations.this)));

		if (AppUtils.getClientID(UserLocations.this).equals("053") || AppUtils.getClientID(UserLocations.this).equals("083")) {
			showServiceSearchViews();
		} else {
			hideSearchViews();
		}
	}

	/**
	 * Drives the cascade: each spinner's handler parses its selection into AppUtils, fills the
	 * next spinner and resets the buttons, while position 0 is always a placeholder that clears
	 * everything below it. Setting a selection or an adapter on a spinner brings this method back
	 * for that spinner, so one choice ripples down the levels.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int i, long l)
	{
		switch (parent.getId()) {
			case R.id.facility_code:
				if (facilitySpinner.getSelectedItemPosition() > 0) {

					// Facility labels are 'ID - Name': '120 - Main' gives the ID text '120',
					// stored as 120 after stripping non-digits, and the name 'Main' taken after
					// the '- '.
					String facilityLabel = String.valueOf(facilitySpinner.getSelectedItem());
					String facilityCode = facilityLabel.substring(0, facilityLabel.indexOf(' '));
					AppUtils.setFacilityID(UserLocations.this, Integer.parseInt(facilityCode.replaceAll("[^\\d]", "")));
					facilityLabel = facilityLabel.substring(facilityLabel.indexOf('-') + 2);
					AppUtils.setFacilityName(UserLocations.this, facilityLabel);

					List locList = loadLocations(facilityCode);
					locationSpinner = (Spinner)findViewById(R.id.location_code);
					locationSpinner.setOnItemSelectedListener(this);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserLocations.this, R.layout.spinner_item, locList);
					adapter.setDropDownViewResource(R.layout.spinner_item);
					locationSpinner.setAdapter(adapter);

					// Client 019 always lands on '<all locations>' at position 1; otherwise a
					// single location is selected automatically, and during a restore the saved
					// index is used.
					if (AppUtils.getClientID(UserLocations.this).equals("019")) {
						locationSpinner.setSelection(1);
					} else if (locList.size() == 2) {
						locationSpinner.setSelection(1);
					} else {
						if (restoringSpinners && savedLocationIndex > 0) {
							locationSpinner.setSelection(savedLocationIndex);
						}
					}

					// The buttons stay off until a client is chosen further down.
					actionButton.setEnabled(false);
					gateMenuButton.setEnabled(false);
					optionsButton.setEnabled(false);
					repairButton.setEnabled(false);
					// the estimate menu is only offered to these clients
					if (
						(AppUtils.getClientID(UserLocations.this).equals("077") && AppUtils.getFacilityID(UserLocations.this) == 400) ||
						(AppUtils.getClientID(UserLocations.this).equals("064")) ||
						(AppUtils.getClientID(UserLocations.this).equals("048")) ||
                (AppUtils.getClientID(UserLocations.this).equals("087")) ||
								(AppUtils.getClientID(UserLocations.this).equals("027")) ||
								(AppUtils.getClientID(UserLocations.this).equals("083")) ||
								(AppUtils.getClientID(UserLocations.this).equals("038"))
					) {
						// estimateMenuItem is assigned in onCreateOptionsMenu, so this branch
						// relies on the options menu already existing; the flag set here is what
						// onCreateOptionsMenu reapplies after invalidateOptionsMenu.
						estimateMenuItem.setVisible(true);
						estimateMenuItem.setEnabled(true);
						estimateMenuHidden = false;
					} else {
						estimateMenuItem.setVisible(false);
						estimateMenuItem.setEnabled(false);
						estimateMenuHidden = true;
					}

					// For client 019 at facility 200, the last location whose label contains '100'
					// anywhere is chosen, replacing the position 1 choice above; a label such as
					// '1001 - Yard' would match too.
					if (AppUtils.getClientID(UserLocations.this).equals("019")) {
						if (facilityCode.equals("200")) {
							for (int j = 0; j < locList.size(); j++) {
								String x = (String) locList.get(j);
								if (x.contains("100")) {
									locationSpinner.setSelection(j);
								}
							}
						}
					}

					invalidateOptionsMenu();

					// An empty adapter clears the client spinner until a location is picked.
					if (clientSpinner != null)
						clientSpinner.setAdapter(new ArrayAdapter(UserLocations.this, android.R.layout.simple_spinner_item));
				}
				else
				{
					// Placeholder facility: every button is turned off and the spinners below are
					// emptied.
					actionButton.setEnabled(false);
					gateMenuButton.setEnabled(false);
					optionsButton.setEnabled(false);
					repairButton.setEnabled(false);
					if (estimateMenuItem != null && (!AppUtils.getClientID(UserLocations.this).equals("064") || !AppUtils.getClientID(UserLocations.this).equals("048") || !AppUtils.getClientID(UserLocations.this).equals("087") || !AppUtils.getClientID(UserLocations.this).equals("078"))) {
						estimateMenuItem.setVisible(false);
						estimateMenuItem.setEnabled(false);
						estimateMenuHidden = true;
						invalidateOptionsMenu();
					}
					if (locationSpinner != null)
						locationSpinner.setAdapter(new ArrayAdapter(UserLocations.this, android.R.layout.simple_spinner_item));
					if (clientSpinner != null)
						clientSpinner.setAdapter(new ArrayAdapter(UserLocations.this, android.R.layout.simple_spinner_item));
				}
				break;
			case R.id.location_code:
				if (locationSpinner.getSelectedItemPosition() > 0)
				{
					// The facility ID comes from AppUtils, where the facility handler stored it.
					String facilityCodeString = Integer.toString(AppUtils.getFacilityID(UserLocations.this));
					// For 999 and 019, position 1 is '<all locations>': depot 0, and clients are
					// drawn from the whole facility.
					if ((AppUtils.getClientID(UserLocations.this).equals("999") || AppUtils.getClientID(UserLocations.this).equals("019")) && locationSpinner.getSelectedItemPosition() == 1) {
						AppUtils.setDepotID(UserLocations.this, 0);
						AppUtils.setDepotName(UserLocations.this, "");

						List clientList = loadClientsForFacility(facilityCodeString);

						ClientAdapter clientAdapter = new ClientAdapter(clientList);
						clientSpinner = (Spinner)findViewById(R.id.client_id);
						clientSpinner.setOnItemSelectedListener(this);
						clientSpinner.setAdapter(clientAdapter);
						// 019 lands on '<all clients>'; other clients restore the saved client
						// once and end the restore.
						if (AppUtils.getClientID(UserLocations.this).equals("019")) {
							clientSpinner.setSelection(1);
						} else {
							if (restoringSpinners && savedClientIndex > 0) {
								clientSpinner.setSelection(savedClientIndex);
								restoringSpinners = false;
							}
						}

					} else {
						// Location labels are split the same way as facility labels.
						String locCodeLabel = String.valueOf(locationSpinner.getSelectedItem());
						String locationCodeString = locCodeLabel.substring(0, locCodeLabel.indexOf(' '));
						AppUtils.setDepotID(this, Integer.parseInt(locationCodeString.replaceAll("[^\\d]", "")));
						locCodeLabel = locCodeLabel.substring(locCodeLabel.indexOf('-') + 2);
						AppUtils.setDepotName(this, locCodeLabel);

						List clientList;
						// Client 078 at facility 450, location 150 gets only the all-clients list,
						// with bill-to client 0 and the options menu enabled at once.
						if (AppUtils.getClientID(UserLocations.this).equals("078") && AppUtils.getFacilityID(UserLocations.this) == 450 && Integer.parseInt(locationCodeString.replaceAll("[^\\d]", "")) == 150) {
							clientList = buildAllClientList();
							AppUtils.setBillToClientID(this, 0);
							AppUtils.setBillToClientName(this, "");
							optionsButton.setEnabled(true);
						} else {
							clientList = loadClientsForLocation(facilityCodeString, locationCodeString);
						}

						ClientAdapter clientAdapter = new ClientAdapter(clientList);
						clientSpinner = (Spinner)findViewById(R.id.client_id);
						clientSpinner.setOnItemSelectedListener(this);
						clientSpinner.setAdapter(clientAdapter);
						// These clients start on position 1, which for them is '<all clients>'; a
						// saved restore index then takes precedence.
						if ((AppUtils.getClientID(UserLocations.this).equals("077") && AppUtils.getFacilityID(UserLocations.this) == 400) || (AppUtils.getClientID(UserLocations.this).equals("083") && facilityCodeString.equals("500")) || AppUtils.getClientID(UserLocations.this).equals("053")) {
							clientSpinner.setSelection(1);
						}
						if (restoringSpinners && savedClientIndex > 0) {
							clientSpinner.setSelection(savedClientIndex);
							restoringSpinners = false;
						}

						// Client 089 at facility 190, depot 100 also gets the gate views.
						if (AppUtils.getClientID(UserLocations.this).equals("089") && AppUtils.getDepotID(UserLocations.this) == 100 && AppUtils.getFacilityID(UserLocations.this) == 190) {
							showServiceSearchViews();
						}

						// The gate spinner is filled for 053, 083, and 089 at that depot; a saved
						// gate index is applied once, and a lone gate is selected automatically.
						if (AppUtils.getClientID(UserLocations.this).equals("053") || AppUtils.getClientID(UserLocations.this).equals("083") || (AppUtils.getClientID(UserLocations.this).equals("089") && AppUtils.getDepotID(UserLocations.this) == 100 && AppUtils.getFacilityID(UserLocations.this) == 190)) {
							List gateList = loadGates(facilityCodeString, locationCodeString);

							GateAdapter gateAdapter = new GateAdapter(gateList);
							gateSpinner = (Spinner)findViewById(R.id.gate_code);
							gateSpinner.setOnItemSelectedListener(this);
							gateSpinner.setAdapter(gateAdapter);
							if (savedGateIndex > 0) {
								gateSpinner.setSelection(savedGateIndex);
								savedGateIndex = 0;
								restoringSpinners = false;
							} else if (gateList.size() == 2) {
								gateSpinner.setSelection(1);
							}
						}
					}
				}
				else
				{
					// Placeholder location: buttons off, client and gate spinners emptied, and any
					// restore abandoned.
					actionButton.setEnabled(false);
					gateMenuButton.setEnabled(false);
					optionsButton.setEnabled(false);
					repairButton.setEnabled(false);
					if (clientSpinner != null)
						clientSpinner.setAdapter(new ArrayAdapter(UserLocations.this, android.R.layout.simple_spinner_item));
					if (gateSpinner != null)
						gateSpinner.setAdapter(new ArrayAdapter(UserLocations.this, android.R.layout.simple_spinner_item));

					savedLocationIndex = 0;
					restoringSpinners = false;
				}
					break;
			case R.id.client_id:
				// For the clients listed below, position 1 is '<all clients>': bill-to becomes 0,
				// the action menu stays off, and the options and gate menus depend on client and
				// facility. The break skips the per-client setup that follows.
				if (clientSpinner.getSelectedItemPosition() > 0)
				{
					if (AppUtils.getClientID(UserLocations.this).equals("999") || AppUtils.getClientID(UserLocations.this).equals("019") ||
							AppUtils.getClientID(UserLocations.this).equals("083") || AppUtils.getClientID(UserLocations.this).equals("053") ||
							(AppUtils.getClientID(UserLocations.this).equals("077") && AppUtils.getFacilityID(UserLocations.this) == 400) || AppUtils.getClientID(UserLocations.this).equals("087")) {
						if (clientSpinner.getSelectedItemPosition() == 1) {
							AppUtils.setBillToClientID(UserLocations.this, 0);
							AppUtils.setBillToClientName(UserLocations.this, "");
							if (AppUtils.getClientID(UserLocations.this).equals("077") || AppUtils.getClientID(UserLocations.this).equals("019")) {
								optionsButton.setEnabled(true);
								gateMenuButton.setEnabled(false);
							} else if (AppUtils.getFacilityID(UserLocations.this) == 300) {
								optionsButton.setEnabled(true);
								gateMenuButton.setEnabled(false);
							} else {
								if (AppUtils.getClientID(UserLocations.this).equals("083") || AppUtils.getClientID(UserLocations.this).equals("087")) {
									optionsButton.setEnabled(true);
								}else {
									optionsButton.setEnabled(false);
								}

								// Here the gate menu comes on only when a gate has already been
								// chosen.
								if ((gateSpinner != null) && (gateSpinner.getSelectedItemPosition() > 0)) {
									gateMenuButton.setEnabled(true);
								}
							}

							actionButton.setEnabled(false);
							break;
						}
					}

					// A real client: its ID, name and tariff go into AppUtils, the action menu
					// comes on, and its display flags are copied for the later screens.
					ClientItem clientItem = (ClientItem)clientSpinner.getSelectedItem();

					AppUtils.setBillToClientID(UserLocations.this, clientItem.clientId);
					AppUtils.setBillToClientName(UserLocations.this, clientItem.clientName);
					AppUtils.setTariffID(UserLocations.this, clientItem.tariffId);

					actionButton.setEnabled(true);

					AppUtils.setShowDVIR(UserLocations.this, clientItem.showDvir);
					AppUtils.setShowFMCSAAuth(UserLocations.this, clientItem.showFmcsaAuth);
					AppUtils.setShowLaborRate(UserLocations.this, clientItem.showLaborRate);
					AppUtils.setShowTireData(UserLocations.this, clientItem.showTireData);
					AppUtils.setShowVesselVoyage(UserLocations.this, clientItem.showVesselVoyage);
					AppUtils.setPhotosRequired(UserLocations.this, clientItem.photosRequired);
            AppUtils.setAuditRequired(UserLocations.this, clientItem.auditRequired);

					// Only 027 gets the gate menu through the client's allowGate flag; for others
					// this turns it off, and the gate spinner handler turns it on when a gate is
					// picked.
					if (AppUtils.getClientID(UserLocations.this).equals("027") && clientItem.allowGate)
					{
						gateMenuButton.setEnabled(true);
					}
					else
					{
						gateMenuButton.setEnabled(false);
					}
					if (clientItem.allowMonitoring)
					{
						optionsButton.setEnabled(true);
					}
					else
					{
						optionsButton.setEnabled(false);
					}
					// repairButton is only ever enabled here; it goes off again when a facility is
					// selected or the location is reset.
					if (clientItem.allowChassisInspection || clientItem.allowDryBoxInspection)
					{
						repairButton.setEnabled(true);
						AppUtils.setInspectionTariffID(UserLocations.this, clientItem.inspectionTariffId);
					}
				} else {
					// At client 078, facility 450, location 150, position 0 is '<all clients>'
					// from buildAllClientList, so it counts as bill-to 0 with options enabled.
					if (AppUtils.getClientID(UserLocations.this).equals("078") && AppUtils.getFacilityID(UserLocations.this) == 450 && AppUtils.getDepotID(UserLocations.this) == 150) {
						AppUtils.setBillToClientID(this, 0);
						AppUtils.setBillToClientName(this, "");
						optionsButton.setEnabled(true);
					} else {
						optionsButton.setEnabled(false);
					}

					actionButton.setEnabled(false);
					gateMenuButton.setEnabled(false);
					savedClientIndex = 0;
					restoringSpinners = false;
				}
				break;
				case R.id.gate_code:
					// A chosen gate is stored and enables the gate menu; the placeholder disables
					// it and ends any restore.
					if (gateSpinner.getSelectedItemPosition() > 0) {
						gateMenuButton.setEnabled(true);
						GateItem item = (GateItem)gateSpinner.getSelectedItem();
						AppUtils.setGateNameID(UserLocations.this, item.gateCode);
						AppUtils.setGateName(UserLocations.this, item.gateName);
					} else {
						gateMenuButton.setEnabled(false);
						savedGateIndex = 0;
						restoringSpinners = false;
					}
					break;
			}
		}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Handles clicks from every popup menu by the item's group. State from any earlier choice is
	 * cleared first; the group sets the base and the item sets the offset or equipment data. An
	 * unknown item in a known group returns false and starts nothing, and a recognised one starts
	 * ServiceVersionTask for the group.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		equipmentId = 0;
		offHire = false;
		selectedActionCode = 0;
		powerTypeId = 0;
		if (R.id.client_action_options == item.getGroupId()) {
			selectedActionCode = tariffGroupBase;
			switch (item.getItemId()) {
				// In-service items keep offset 0 and set equipmentId to 1, 2, 3, 4, 17 or 15; the
				// off-hire items reuse 1, 2, 3, 4 and 17 with offHire true, so actionCode6 gives
				// the same equipmentId as actionCode1 and differs only in offHire.
				case actionCode1:
					equipmentId = 1;
					break;
				case actionCode2:
					equipmentId = 2;
					break;
				case actionCode3:
					equipmentId = 3;
					break;
				case actionCode4:
					equipmentId = 4;
					break;
				case actionCode5:
					equipmentId = 17;
					break;
					case actionCode32:
						equipmentId = 15;
						break;
				case actionCode6:
					equipmentId = 1;
					offHire = true;
					break;
				case actionCode7:
					equipmentId = 2;
					offHire = true;
					break;
				case actionCode8:
					equipmentId = 3;
					offHire = true;
					break;
				case actionCode9:
					equipmentId = 4;
					offHire = true;
					break;
				case actionCode10:
					equipmentId = 17;
					offHire = true;
					break;
				// Non-equipment actions add their code as the offset, for example 100 + 11 = 111
				// for the estimate status search.
				case actionCode11:
					selectedActionCode += 11;
					break;
				case actionCode12:
					selectedActionCode += 12;
					break;
				case actionCode22:
					selectedActionCode += 22;
					break;
				case actionCode25:
					selectedActionCode += 25;
					break;
				// Power opens a second menu of power types instead of starting the task; a click
				// there comes back here with group power_options.
				case actionCode26:
					showPowerTypeMenu(findViewById(R.id.userActionButton));
					return true;
				case actionCode31:
					selectedActionCode += 31;
					break;
				default:
					return false;
			}
		} else if (R.id.inspection_options == item.getGroupId()) {
			// This group maps to gate offsets 13 to 15 and 27 to 30.
			selectedActionCode = gateGroupBase;
			switch (item.getItemId()) {
				case R.id.eiMalfunctionIndicationLamp:
					selectedActionCode += 14;
					break;
				case R.id.eiFireExtinguisher:
					selectedActionCode += 13;
					break;
				case R.id.eiHorn:
					selectedActionCode += 15;
					break;
				case R.id.clientDropdown:
					selectedActionCode += 27;
					break;
				case R.id.eiReflective:
					selectedActionCode += 28;
					break;
				case R.id.eiBrakeSystem:
					selectedActionCode += 29;
					break;
				case R.id.ePostTrip:
					selectedActionCode += 30;
					break;
				default:
					return false;
			}
		} else if (R.id.monitor_options == item.getGroupId()) {
			selectedActionCode = monitorGroupBase;
			switch (item.getItemId()) {
				case R.id.action_reading_summary:
					selectedActionCode += 18;
					break;
				case R.id.action_recall_unplug:
					selectedActionCode += 19;
					break;
				case R.id.action_monitor_ticket:
					selectedActionCode += 17;
					break;
				case R.id.action_select_rg_service:
					selectedActionCode += 21;
					break;
				case R.id.action_find_ticket:
					selectedActionCode += 16;
					break;
				case R.id.action_unit_readings:
					selectedActionCode += 20;
					break;
				default:
					return false;
			}
		} else if (R.id.repair_options == item.getGroupId()) {
			selectedActionCode = inspectionGroupBase;
			switch (item.getItemId()) {
				case actionCode23:
					equipmentId = 1;
					selectedActionCode += 23;
					break;
				case actionCode24:
					equipmentId = 2;
					selectedActionCode += 24;
					break;
				default:
					return false;
			}
		} else if (R.id.power_options == item.getGroupId()) {
			selectedActionCode = tariffGroupBase;
			equipmentId = 30;
			powerTypeId = item.getItemId();
		}

		// An item from none of these groups leaves selectedActionCode at 0; the version check then
		// runs for folder '0' and no routing group matches.
		errorMessage = null;
		new ServiceVersionTask().execute(new String[]{Integer.toString(Math.round(selectedActionCode / 100) * 100)});
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Runs again after each invalidateOptionsMenu, so visibility is reapplied every time from
		// estimateMenuHidden and the client ID; items are picked by position, admin at 0 and
		// estimate at 1.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.user_options_menu, menu);

		estimateMenuItem = menu.getItem(1);
		adminMenuItem = menu.getItem(0);
		if (estimateMenuHidden) {
			estimateMenuItem.setVisible(false);
			estimateMenuItem.setEnabled(false);
		}
		adminMenuHidden = !AppUtils.getClientID(UserLocations.this).equals("038");
		if (adminMenuHidden) {
			adminMenuItem.setVisible(false);
			adminMenuItem.setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Production hours returns under actionCode14 with result 1300; logout simply finishes the
		// activity.
		switch (item.getItemId())
		{
			case R.id.action_admin:
				Intent intent = new Intent(UserLocations.this, EquipmentValidityCheck.class);
				startActivity(intent);
				return true;
			case R.id.action_logout:
				finish();
				return true;
			case R.id.action_production:
				intent = new Intent(UserLocations.this, ProductionHours.class);
				startActivityForResult(intent, actionCode14);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Closes the helper and the database opened in onCreate.
		super.onDestroy();

		if (dbHelper != null) {
			dbHelper.close();
		}
		if (database != null) {
			database.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
