/*
 * Shows a summary of one equipment inspection held in a local SQLite database, checks it, and
 * sends it to the server either as an audit or as a submission. A tap on one of the two buttons
 * runs validateInspection and then submitInspection, which exports the inspection and starts
 * OrientPicturesTask (pictures are re-oriented and shrunk) or, for an audit, goes straight to
 * SendInspectionTask. SendInspectionTask uploads the files, imports the server's reply into the
 * database, and hands over to handleSubmitResponse, which reads the info and message tables and
 * shows the result. The submit modes, errorMessage and finishOnOk are shared between the click
 * handler, the two background tasks and the result dialog, so the order of those steps matters.
 */
package app.api;

import app.data.SessionInfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import com.valnelio.dmsv2.R;
import com.valnelio.dmsv2.ReviewPhotos;
import com.valnelio.dmsv2.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * Listens to its own two buttons; the spinner callbacks do no work.
 */
public class InspectionSummaryFragment extends Fragment
						implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * none means nothing has been sent yet, standard means a plain send has been made, force means
	 * later sends override warnings, and audit asks the server only to check the inspection.
	 */
	private enum SubmitMode { none, audit, standard, force }
	private DmsDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private DmsApi requestBuilder;
	public OkHttpSingleton apiClient;
	private Context context;
	/**
	 * What the next send will ask for; submitInspection reads it to pick the submission type.
	 */
	private SubmitMode submitMode;
	/**
	 * What the send in progress, or the last one, asked for; handleSubmitResponse and
	 * collectFilesToSend read it.
	 */
	private SubmitMode activeMode;
	/** The modes before the send in progress, put back when that send gets no reply. */
	private SubmitMode previousMode, previousActive;
	/**
	 * Stays 0 when the starting intent carries no extras.
	 */
	private int equipmentId = 0;
	private SessionInfo inspection = null;
	/**
	 * Set by the background tasks; null after a task means the step worked, any text is shown as a
	 * toast.
	 */
	private String errorMessage = null;
	/**
	 * Read when OK is tapped on the result dialog: true clears the inspection and closes the
	 * screen with result 200.
	 */
	private boolean finishOnOk = false;

	public InspectionSummaryFragment() { }

	/**
	 * Runs after onCreateView, so the database opened there is ready for the summary queries
	 * below.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null)
			equipmentId = extras.getInt("EquipmentID");
		new OkHttpSingleton();
		apiClient = OkHttpSingleton.getInstance();
		inspection = new SessionInfo(getActivity(), equipmentId);
		// buildSummaryHtml also needs the activity views, which exist by this point in the
		// lifecycle.
		String SummaryHTML = buildSummaryHtml();
		TextView inspectionDetailsTV = getActivity().findViewById(R.id.lblInspectionDetails);
		inspectionDetailsTV.setText(Html.fromHtml(SummaryHTML));
		// Set Button Listeners
		Button auditButton = getActivity().findViewById(R.id.btnAuditInspection);
		auditButton.setOnClickListener(this);
		Button sendInspectionButton = getActivity().findViewById(R.id.btnSendInspection);
		sendInspectionButton.setOnClickListener(this);
		// Both modes start at none, so the first send goes as a plain "submit".
		activeMode = submitMode = SubmitMode.none;
	}

	/**
	 * Opens the writable database and the request builder that later methods use; with no
	 * container, no view is made and neither is opened.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null)
			return null;
		setHasOptionsMenu(true);
		dbHelper = new DmsDatabaseHelper(getActivity());
		database = dbHelper.getWritableDatabase();
		requestBuilder = new DmsApi(getActivity(), database);
		View frag = inflater.inflate(R.layout.fragment_inspection_summary, container, false);
		context = container.getContext();
		return frag;
	}

	/**
	 * The progress dialog is dismissed first, because a dialog still showing when the screen goes
	 * away would outlive its window.
	 */
	@Override
	public void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();
		if (database != null)
			database.close();
	}

	private static final String[] SYNC_TABLES = {
			"inspection_header", "inspection_detail"
	};

	/// ------- Photo the Equipment Stuff --------------------

	public void launchPhotoCapture() { AppUtils.showCancelInspectionDialog(getActivity()); }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/// ---------------- Menu Stuff -----------------------------------

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { inflater.inflate(R.menu.activity_inspect, menu); super.onCreateOptionsMenu(menu, inflater); }

	/**
	 * Review pictures opens the photo screen with request code 5; onActivityResult only passes
	 * results on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_reviewpictures:
			Intent in = new Intent(getActivity(), ReviewPhotos.class);
			in.putExtra("ServiceID", 3);
			startActivityForResult(in, 5);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/// ----------------- Build the Summary Details Up ---------------------------

	private class InspectionLine
	{
	    public int detailId = 0;
	    public int inspectionId = 0;
	    public int repairCode = 0;
	    public String repairWhyMade = null;
	    public int locationId = 0;
	    public int locationEndId = 0;
	    public String repairDescription = null;
	    public String damageDescription = null;
	    public String locationCode = null;
	    public String locationDescription = null;
	    public String locationEndCode = null;
	    public String locationEndDescription = null;
	}

	/**
	 * Builds the summary as a list of HTML fragments and joins them with line breaks.
	 */
	private String buildSummaryHtml() {
		ArrayList<String> summaryDetails = new ArrayList<>();
		// populates the inspection header fields of the SessionInfo object
		loadInspectionHeader();
		// An inspection that already has a reference number has been sent before, so the heading
		// is changed to say it is an update.
		if (inspection.inspectionRefNumber != null) {
			summaryDetails.add("<b>Inspection Number: </b>" + inspection.inspectionRefNumber);
			((TextView)getActivity().findViewById(R.id.lblInspectSummaryUpdated)).setText("Update Inspection Summary");
		}
		summaryDetails.add("<b>Client:\t</b>"+inspection.clientName+" ("+inspection.clientId+")");
		summaryDetails.add("<b>Bill-to Client:\t</b>"+inspection.billToClientName+" ("+inspection.billToId+")");
		summaryDetails.add("<b>Depot:\t\t</b>"+inspection.depotName+" ("+inspection.depotId+")");
		summaryDetails.add("<b>Issued By:\t</b>"+inspection.issuedById);
		summaryDetails.add("<b>Equipment ID:\t</b>"+inspection.equipId);
		if (inspection.relatedEquipId != null) summaryDetails.add("<b>Related ID:\t</b>"+inspection.relatedEquipId);
		// A value of six or more characters is shown as MM/DD/YY, so 123125 becomes 12/31/25;
		// anything shorter is shown as typed.
		if (inspection.fmcsaDate != null && !inspection.fmcsaDate.isEmpty()) {
			if (inspection.fmcsaDate.length() < 6)
				summaryDetails.add("<b>FMCSA Date: </b>" + inspection.fmcsaDate);
			else
				summaryDetails.add("<b>FMCSA Date: </b>" +
						inspection.fmcsaDate.substring(0, 2) + "/" +
						inspection.fmcsaDate.substring(2, 4) + "/" +
						inspection.fmcsaDate.substring(4, 6));
		}
		if (inspection.scacCode != null && !inspection.scacCode.isEmpty()) summaryDetails.add("<b>SCAC Code: </b>" + inspection.scacCode);
		if (inspection.licensePlate != null && !inspection.licensePlate.isEmpty())
			summaryDetails.add("<b>License Plate #: </b>" + inspection.licensePlate);
		if (inspection.truckNumber != null && !inspection.truckNumber.isEmpty())
			summaryDetails.add("<b>Truck #: </b>" + inspection.truckNumber);
		if (inspection.memo != null && !inspection.memo.isEmpty()) {
			summaryDetails.add("<b>----------- Memo ------------</b>");
			summaryDetails.add(inspection.memo);
		}
		// load inspection lines
		List inspectionLines = loadInspectionLines();
		for (InspectionLine line : (List<InspectionLine>)inspectionLines) {
			summaryDetails.add("<b>-------- Inspection Line " + line.detailId + " --------</b>");
			summaryDetails.add(line.repairDescription);
			// A location id of 0 means no location was chosen; a second id above 0 turns the entry
			// into a range.
			if (line.locationId > 0) {
				if (line.locationEndId > 0) {
					summaryDetails.add("<b>Locations: </b>" + line.locationDescription + " - " + line.locationEndDescription);
				} else {
					summaryDetails.add("<b>Location: </b>" + line.locationDescription);
				}
			}
		}
		// The break is appended after every entry, the last one included.
		StringBuilder sb = new StringBuilder();
		for (Iterator i = summaryDetails.iterator(); i.hasNext(); sb.append("<br />"))
			sb.append((String)i.next());

		return sb.toString();
	}



	public class InfoRecord {
		public int infoId;
		public String status;
		public String estimateNumber;
		public String message;
		public String unitNumber;
	}

	/**
	 * Reads only the first row of info, which holds the server's reply to the last send; returns
	 * null when the table is empty.
	 */
	private InfoRecord readInfoRecord() {
		InfoRecord record = null;
		Cursor c = database.rawQuery("SELECT _id,status,estimate_number,message,unit_number FROM info", null);
		if (c.moveToFirst()) {
			record = new InfoRecord();
			record.infoId = c.getInt(0);
			record.status = c.getString(1);
			record.estimateNumber = c.getString(2);
			record.message = c.getString(3);
			record.unitNumber = c.getString(4);
		}
		c.close();
		return record;
	}

	/**
	 * Joins every message_detail in _id order, each followed by a blank line; returns an empty
	 * string when there are none.
	 */
	private String readMessages() {
		StringBuilder messages = new StringBuilder();
		String sql = "SELECT message_detail FROM message ORDER BY _id;";
		Cursor c = database.rawQuery(sql, null);
		if (c.moveToFirst()) {
			do {
				messages.append(c.getString(0)).append("\r\n\r\n");
			} while (c.moveToNext());
		}
		c.close();
		return messages.toString();
	}

	/**
	 * Fills the header fields of inspection from the row whose _id is inspection.id; with no such
	 * row the fields are left as they were.
	 */
	private void loadInspectionHeader() {
		Cursor c;
        String query = "SELECT imEquip1ID,imRelatedEquipID,imInspectionRefNmbr,imMemo,application_id,imScacCode,imLicensePlate,imTruckNumber" +
                ",imFMCSADate FROM inspection_header WHERE _id = " + inspection.id + ";";
        c = database.rawQuery(query, null);
		if (c.moveToFirst()) {
			inspection.equipId = c.getString(0);
			inspection.relatedEquipId = c.getString(1);
			inspection.inspectionRefNumber = c.getString(2);
            // Turns the two-character sequence backslash-n stored in the memo into real line
            // breaks for display.
            inspection.memo = c.getString(3).replace("\\n", "\n");
			inspection.applicationId = c.getInt(4);
			inspection.scacCode = c.getString(5);
			inspection.licensePlate = c.getString(6);
			inspection.truckNumber = c.getString(7);
            inspection.fmcsaDate = c.getString(8);
		}
		c.close();
	}

	/**
	 * Picks the dialog from the status in info and from activeMode, and sets finishOnOk so the OK
	 * button knows whether to close the screen.
	 */
	private void handleSubmitResponse() {
		InfoRecord info = readInfoRecord();
		// Reset first so that only the outcomes below that mean the work is done close the screen.
		finishOnOk = false;
		if (info == null)
			showResultDialog(null, "No submission response received from server. Please contact support.");
		else switch (info.status.toLowerCase(Locale.ENGLISH)) {
			case "open":
			case "auditpass":

				// For an audit, open and auditpass mean the check found nothing; for a real send
				// they mean the server accepted it.
				if (activeMode == SubmitMode.audit)
					showResultDialog("Inspection Audit Successful", "Inspection audit returned no warnings or errors.");
				else {
					showResultDialog("Inspection Accepted", "Status: Open" +
							"\r\nInspection: " + info.estimateNumber +
							"\r\nUnit#:" + info.unitNumber);
					finishOnOk = true;
				}
				break;

			// An error reply still counts as received, so the screen closes after OK in either
			// mode.
			case "error":

				showResultDialog("Inspection Submit Error", "An error occurred processing inspection for unit " +
						info.unitNumber + ". Data has been received, Brightwater has been notified.");
				finishOnOk = true;
				break;

			case "approved":
				if (activeMode == SubmitMode.audit)
					showResultDialog("Inspection Audit Response", "Inspection will be auto auto-approved.");
				else {
					showResultDialog("Inspection Accepted", "Status: Auto-approved" +
							"\r\nInspection: " + info.estimateNumber +
							"\r\nUnit#:" + info.unitNumber);
					finishOnOk = true;
				}
				break;

			// Any other status means warnings or errors, whose text comes from the message table.
			default:

				setSubmitButtonText("Submit Inspection");
				String message = readMessages();
				if (activeMode == SubmitMode.audit)
					showResultDialog("Inspection Audit Response", "Inspection generated the following warnings or errors:" +
							"\r\n\r\n" + message + "Please review before submitting.");
				else {
					// submitInspection has left submitMode at standard, so the next tap on this
					// button goes as "force", as the new label says.
					setSubmitButtonText("Force Submit");
					showResultDialog("Inspection Submission Response", "This inspection was not submitted because of the following warnings or errors:" +
							"\r\n\r\n" + message + "Tap [Force Submit] to submit with warnings.");
				}
				break;
		}
	}

	private void setSubmitButtonText(String s) {
		((Button) getActivity().findViewById(R.id.btnSendInspection)).setText(s);
	}

	/**
	 * Stores the type on every row of inspection_header, since no where clause is given. A null
	 * type updates inspection.submissionType but writes nothing.
	 */
	private void updateSubmissionType(String type) {
		ContentValues values = new ContentValues();
		inspection.submissionType = type;
		if (type != null) {
			values.put("imSubmissionType", type);
			database.update("inspection_header", values, null, null);
		}
	}

	/**
	 * Checks month and day ranges and that the year is numeric, reading MMDDYY when includeDay is
	 * set; 123125 passes, 133125 fails on month 13 and 123225 fails on day 32.
	 */
	private boolean isValidFmcsaDate(String fmcsaDate, boolean includeDay) {
		int length = includeDay ? 6 : 4;
		if (includeDay && length < 6)
			return false;
		if (length < 4)
			return false;
		String month = fmcsaDate.substring(0, 2);
		String day   = length == 6 ? fmcsaDate.substring(2, 4) : "";
		String year  = length == 4 ? fmcsaDate.substring(2, 4) : fmcsaDate.substring(4, 6);
		try {
			// Non-digits are stripped before parsing, so an empty result throws
			// NumberFormatException and gives false.
			int m = Integer.parseInt(month.replaceAll("[^\\d]", ""));
			if (m < 1 || m > 12) return false;
			if (includeDay) {
				int d = Integer.parseInt(day.replaceAll("[^\\d]", ""));
				if (d < 1 || d > 31) return false;
			}
			int y = Integer.parseInt(year.replaceAll("[^\\d]", ""));
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure, showing its own dialog; true means
	 * the send may go ahead.
	 */
	private boolean validateInspection() {
		String TITLE = "Inspection General Information";
        if (inspection.equipId.isEmpty()) {
			AppUtils.showMessageDialog(getActivity(), TITLE, "Equipment ID field cannot be empty");
			return false;
		}

		// A check-digit problem is asked about rather than refused: Yes closes the dialog so the
		// ID can be changed, No sends the inspection at once without the checks that follow.
		String s = AppUtils.checkDigitError(inspection.equipId);
		if (s != null) {
			showConfirmDialog(TITLE, s + "\r\nWould you like to change it?");
			return false;
		}

		// The FMCSA date is checked only when applicationId is 1 and a date was entered.
		if (inspection.applicationId == 1 && inspection.fmcsaDate != null && !inspection.fmcsaDate.isEmpty()) {
			if (!inspection.fmcsaDate.matches("[0-9]+")) {
				AppUtils.showMessageDialog(getActivity(), TITLE, "Please enter only numbers for FMSCA Date");
				return false;
			}

			// Length is checked before isValidFmcsaDate, which reads six characters when the day
			// is included.
			if (inspection.fmcsaDate.length() < 6) {
				AppUtils.showMessageDialog(getActivity(), TITLE, "Please enter a 6 digit FMSCA Date");
				return false;
			} else {
				if (!isValidFmcsaDate(inspection.fmcsaDate, true)) {
					AppUtils.showMessageDialog(getActivity(), TITLE, "Invalid value for FMCSA date. Please enter a date in MMDDYY format.");
					return false;
				}
			}
		}

        // if no damage don't do this, it doesn't apply
        int count = countInspectionLines();
        // With no damage lines, none of the line checks below apply.
        if (count == 0) return true;

        // Checks only the row whose _id equals the number of lines, so with 3 lines it reads row
        // _id 3.
        String query = "SELECT idRepairCode,idRepairWhyMade,location_id FROM inspection_detail WHERE _id = " + count + ";";
		Cursor c = database.rawQuery(query, null);
        c.moveToFirst();
        int code = c.getInt(0);
        String why = c.getString(1);
        String loc1 = c.getString(2);
		c.close();
		// A repair code of 0 means no damage was picked for that line.
		if (code == 0) {
			AppUtils.showMessageDialog(getActivity(), "Inspection Damages", "Please select damage for line #" + count);
			return false;
		}

		// user has to select specific units
		query = "SELECT location_code FROM repair WHERE repair_id = " + code + " AND tariff_id = " +
            AppUtils.getInspectionTariffID(getActivity()) + ";";
        // The repair's location_code decides below whether a specific location must be picked.
        c = database.rawQuery(query, null);
	    c.moveToFirst();
	    String loccode = c.getString(0);
	    c.close();

	    // location codes with no members in repair_location (table) have no extra selections
        String subquery = "SELECT COUNT(*) FROM  repair_location WHERE location_code = ?;";
	    c = database.rawQuery(subquery, new String[]{String.valueOf(loccode)});
	    c.moveToFirst();
	    int scount = c.getInt(0);
	    c.close();

	    // check here if the inspector has to select a unit
	    if (scount > 0 && loc1.isEmpty()) {
            AppUtils.showMessageDialog(getActivity(), "Inspection Damages", "Please select a location for damage line #" + count);
            return false;
        }

        // need validation that a user hasn't entered the same general location/repair
        // combo twice in the inspection line items

        subquery = "SELECT COUNT(*) FROM  inspection_detail WHERE idRepairCode = ? AND location_id = ?;";
        c = database.rawQuery(subquery, new String[]{String.valueOf(code), String.valueOf(loc1)});

	    c.moveToFirst();
	    scount = c.getInt(0);
	    c.close();

	    // reject a repair/location combination used more than once
	    if (scount > 1) {
            AppUtils.showMessageDialog(getActivity(), "Inspection Damages", "Please select a different repair location for damage line #" + count);
            return false;
        }

        return true;
    }

	/**
	 * Returns every inspection_detail row with its descriptions; LEFT JOINs keep lines whose
	 * repair, damage or location has no match, and those descriptions come back null.
	 */
	private List loadInspectionLines() {
		List lines = new ArrayList();
		Cursor cursor = database.rawQuery("SELECT DISTINCT inspection_detail._id,inspection_detail.inspection_id,inspection_detail.idRepairCode,inspection_detail.idRepairWhyMade,inspection_detail.location_id,inspection_detail.location_end_id,idRepairCode.DESCRIPTION,idRepairWhyMade.DESCRIPTION,location_id.DESCRIPTION,location_end_id.DESCRIPTION FROM inspection_detail LEFT JOIN repair idRepairCode ON inspection_detail.idRepairCode=idRepairCode.repair_id LEFT JOIN damage idRepairWhyMade ON inspection_detail.idRepairWhyMade=idRepairWhyMade.damage_id LEFT JOIN repair_location location_id ON inspection_detail.location_id=location_id._id LEFT JOIN repair_location location_end_id ON inspection_detail.location_end_id=location_end_id._id;", null);
		if (cursor.moveToFirst()) {
			InspectionLine line;
			do {
				line = new InspectionLine();
				line.detailId = cursor.getInt(0);
				line.inspectionId = cursor.getInt(1);
				line.repairCode = cursor.getInt(2);
				line.repairWhyMade = cursor.getString(3);
				line.locationId = cursor.getInt(4);
				line.locationEndId = cursor.getInt(5);
				line.repairDescription = cursor.getString(6);
				line.damageDescription = cursor.getString(7);
				line.locationDescription = cursor.getString(8);
				line.locationEndDescription = cursor.getString(9);
				lines.add(line);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return lines;
	}

	/**
	 * Counts every row of inspection_detail; returns 0 when the query gives no row.
	 */
	private int countInspectionLines() {
		int count = 0;
		String sql = "SELECT COUNT(*) FROM inspection_detail;";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst())
			count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * Yes only closes the dialog; No submits the inspection.
	 */
	private void showConfirmDialog(String title, String question) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title);
		dialog.setMessage(question);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Yes", null);
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				submitInspection(getActivity(), database);
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
		Button neutral = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		neutral.setBackgroundColor(getActivity().getResources().getColor(R.color.darkblue));
		neutral.setTextColor(Color.WHITE);

		Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setBackgroundColor(getActivity().getResources().getColor(R.color.darkblue));
		positive.setTextColor(Color.WHITE);
	}

	/**
	 * Result dialog that cannot be cancelled; its OK button either just closes it or, when
	 * finishOnOk is true, clears the inspection and ends the activity with result 200.
	 */
	private void showResultDialog(String title, String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		if (title != null) dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setPositiveButton("Ok", null);
		// This call replaces the button set just above, so the button reads OK and runs this
		// listener.
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (finishOnOk) {
					AppUtils.clearInspectionInfo(getActivity(), database, true);
					Intent result = new Intent();
					getActivity().setResult(200, result);
					getActivity().finish();
				}
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
		Button positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		positive.setBackgroundColor(getActivity().getResources().getColor(R.color.darkblue));
		positive.setTextColor(Color.WHITE);
	}

	/**
	 * Chooses the submission type from submitMode and records in activeMode what this request is,
	 * since handleSubmitResponse reads activeMode. A first send goes as "submit"; once a send has
	 * had a reply, every later send goes as "force"; a send that gets none puts both modes back. An
	 * audit goes as "audit" but leaves submitMode at standard, so the next send after an audit is
	 * also "force".
	 */
	private void submitInspection(Context context, SQLiteDatabase database) {
		String submitType = null;
		previousMode = submitMode;
		previousActive = activeMode;
		try {
			if (submitMode == SubmitMode.none) {
				submitType = "submit";
				activeMode = submitMode = SubmitMode.standard;
			} else if (submitMode == SubmitMode.audit) {
				submitType = "audit";
				submitMode = SubmitMode.standard;
				activeMode = SubmitMode.audit;
			} else if (submitMode == SubmitMode.standard || submitMode == SubmitMode.force) {
				submitType = "force";
				activeMode = submitMode = SubmitMode.force;
			}
			// Both tables are emptied first so that handleSubmitResponse sees only the reply to
			// this send.
			database.delete("info", null, null);
			database.delete("message", null, null);
			// Stores the chosen type on the header before the export, so the exported inspection
			// carries it.
			updateSubmissionType(submitType);
			DatabaseSync.exportInspection(context, database);
			// An audit sends only the exported inspection file, so the picture step is skipped.
			if (activeMode == SubmitMode.audit) {
				List filesToSend = new ArrayList();
				filesToSend.add(new File(context.getFilesDir(), "inspection"));
				errorMessage = null;
				finishOnOk = false;
				new SendInspectionTask().execute(filesToSend);
			} else {
				errorMessage = null;
				new OrientPicturesTask().execute(new String[0]);
			}
		} catch (Exception ex) {
			submitMode = previousMode;
			activeMode = previousActive;
			Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rotates each picture by its EXIF orientation and shrinks it to 70 percent, writing it back
	 * in place, before the send starts.
	 */
	class OrientPicturesTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog orientDialog;

		// re-orient and resize pictures
		@Override
		protected Boolean doInBackground(String... params) {
			File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File[] taskFiles = directory.listFiles();
			try {
				File[] files = taskFiles;
				// Once the pictures have been resized this is true and the whole step is skipped.
				boolean isSized = AppUtils.getPictureReSized(context);
				if (!isSized) {
					for (int i = 0; i < files.length; i++) {
						Matrix matrix = new Matrix();
						String name = files[i].getName();
						// Only JPEG files whose names start with 3_ are handled, the same rule
						// collectFilesToSend uses.
						if (!name.startsWith("3_") || !name.toLowerCase(Locale.ENGLISH).endsWith("jpg"))
							continue;
						ExifInterface exif = new ExifInterface(files[i].getAbsolutePath());
						int orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED);
						// A picture already marked normal is left untouched, not even shrunk; an
						// undefined or other value leaves the matrix unrotated, but the picture is
						// still shrunk.
						switch (orientation) {
							case ExifInterface.ORIENTATION_NORMAL:
								continue;
							case ExifInterface.ORIENTATION_ROTATE_90:
								matrix.preRotate(90f);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								matrix.preRotate(180f);
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								matrix.preRotate(270f);
								break;
						}
						InputStream inputStream = new FileInputStream(files[i].getAbsolutePath());
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Reads only the size from the file, without loading the pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(inputStream, null, options);
						inputStream.close();
						int width = options.outWidth;
						int height = options.outHeight;
						// resample to 70% of original size
						width = width * 7 / 10;
						height = height * 7 / 10;
						Bitmap bitmap = BitmapFactory.decodeFile(files[i].getAbsolutePath());
						if (bitmap == null)
							continue;
						Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
						// Rotation is applied after scaling, so width and height swap for 90 and
						// 270 degrees.
						Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
						FileOutputStream outputStream = new FileOutputStream(files[i].getAbsolutePath());
						// Overwrites the original file with the rotated JPEG at quality 90.
						rotated.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
						outputStream.flush();
						outputStream.close();
					}
				}
			} catch (IOException | IllegalArgumentException ex) {
				// Any picture that fails stops the loop; the message makes onPostExecute cancel
				// the send.
				errorMessage = ex.toString();
				Log.d("InspSumFrag", errorMessage);
				return false;
			}
			return true;
		}

		// send inspection if orient and resizing was successful
		@Override
		protected void onPostExecute(Boolean result) {
			// A screen destroyed meanwhile, as when the device is turned, has no window left. The
			// send is left to the new screen, which finds the pictures already re-sized.
			if (getActivity() == null) {
				if (errorMessage == null)
					AppUtils.setPictureReSized(context, true);
				return;
			}
			orientDialog.dismiss();
			if (errorMessage != null) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
				// A failed picture step puts both modes back, so the retry asks for the same type.
				submitMode = previousMode;
				activeMode = previousActive;
			} else {
				// set flag to prevent having to resize a second time
				AppUtils.setPictureReSized(context, true);
				List filesToSend = collectFilesToSend(context);
				errorMessage = null;
				finishOnOk = false;
				new SendInspectionTask().execute(filesToSend);
			}
		}

		@Override
		protected void onPreExecute() {

			orientDialog = new ProgressDialog(getActivity());
			orientDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			orientDialog.setCancelable(false);
			// this dialog gets dismissed in onPostExecute
			orientDialog.setMessage("Orienting and Re-Sizing Pictures");
			orientDialog.show();
		}
	}

	ProgressDialog progressDialog;
	/**
	 * For a send, every JPEG picture whose name starts with 3_ is listed first; in every mode the
	 * exported inspection file is added last.
	 */
	private List collectFilesToSend(Context context) {
		List files = new ArrayList();
		if (activeMode != SubmitMode.audit) {
			File[] pictures = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
			for (int i = 0; i < pictures.length; i++) {
				String name = pictures[i].getName();
				if (!name.startsWith("3_") || !name.toLowerCase(Locale.ENGLISH).endsWith("jpg"))
					continue;
				files.add(pictures[i]);
			}
		}
		File database = new File(context.getFilesDir(), "inspection");
		files.add(database);
		return files;
	}

	/**
	 * Uploads the files, and on a 200 reply imports the body into the local database for
	 * handleSubmitResponse to read.
	 */
	class SendInspectionTask extends AsyncTask<List, Integer, Boolean> {
		long sentBytes = 0;
		byte[] responseBody = null;

		@Override
		protected Boolean doInBackground(List... params) {
			try {
				List filesToSend = params[0];
				String url = requestBuilder.inspectionUrl();
				Response response;
				response = apiClient.uploadPhotos(url, filesToSend, 2);
				// Any other status closes the response and leaves responseBody null, which is
				// reported as a failed send below.
				if (response.code() == 200) {
					responseBody = requestBuilder.readBody(response);
				} else {
					response.close();
				}

				if (responseBody == null) {
					Log.d("InspSumFrag", "Status Code = " + response.code());
					errorMessage = "An error occurred trying to send inspection";
					return false;
				}
				// Done in the background, so the reply is in the database before onPostExecute
				// calls handleSubmitResponse.
				DatabaseSync.importServerData(context, database, responseBody, null);
			} catch (Exception ex) {
				errorMessage = ex.toString();
				Log.d("InspSumFrag", errorMessage);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			if (errorMessage != null) {
				Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
				// A send that fails puts both modes back: a first send that fails leaves
				// submitMode at none, so the retry is still a plain "submit".
				submitMode = previousMode;
				activeMode = previousActive;
			} else handleSubmitResponse();
		}
		@Override
		protected void onProgressUpdate(final Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}
		@Override
		protected void onPreExecute() {
			// Dismissed in onPostExecute and in onDestroy.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Sending Inspection");
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		adapterView.getId();
	}



	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onClick(View v) {
		// Both buttons validate before sending; the difference is only in the mode they set first.
		switch (v.getId()) {
		case R.id.btnAuditInspection:
			// The mode is set before validation. If validation fails, the audit mode stays pending
			// until the next send tap, which clears it.
			submitMode = SubmitMode.audit;
			if (validateInspection())
				submitInspection(getActivity(), database);
			break;

		case R.id.btnSendInspection:
			// An audit left pending by failed validation is cleared: with nothing sent yet the
			// send is a plain "submit", otherwise it goes as "force".
			if (submitMode == SubmitMode.audit)
				submitMode = activeMode == SubmitMode.none ? SubmitMode.none : SubmitMode.standard;
			if (validateInspection())
				submitInspection(getActivity(), database);
			break;
		}
	}

}
