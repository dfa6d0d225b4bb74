/*
 * Reads the pending in-gate units from the local ingatev2 table and builds one row per unit, with
 * size, status and customer spinners, beside the carrier and driver fields. On submit the form is
 * checked and copied into the unit records and their ingatev2 rows. A background task then exports
 * the table to a file, uploads it with the gate pictures and any signature, and imports the
 * server's reply into the database. The reply is read back as a SubmitResponse; on approval the
 * user may print the EIR through ZebraPrintService, whose outcome arrives in onResult. The units
 * and rows lists stay index-aligned from onCreate on, and submit sets eir and inDate before
 * printing or finishing reads them.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.api.DmsApi;
import app.api.OkHttpSingleton;
import app.data.SubmitResponse;
import app.data.UnitRecord;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * In gate for clients other than 027: shows the units the lookup left in ingatev2, takes size,
 * status, customer and damage for each and the carrier details, and sends them with the gate
 * pictures and signature to InGateV2/. The EIR can be printed. Returns 810 with
 * "startEstimateInGateDate" when a unit came in damaged (the active EIR is then set), else 805.
 */
public class InGateV2EquipmentInformation extends Activity implements View.OnClickListener, ResultCallbackReceiver.ResultListener {

    /**
     * Opened in onCreate and closed in onDestroy; the send task, printing and finishing all use
     * this one connection.
     */
    private SQLiteDatabase database;
    private DmsApi requestHelper;
    private ResultCallbackReceiver printReceiver;
    private ProgressDialog progressDialog;
    /**
     * units and rows are filled together in onCreate, so units.get(i) and rows.get(i) always
     * describe the same unit; validateAndCollectInput relies on that pairing.
     */
    private final List<UnitRecord> units = new ArrayList<>();
    private final List<View> rows = new ArrayList<>();
    /**
     * Parallel lists: position 0 holds code "" with label "<select>", and position n of
     * statusLabels is shown for code n of statusCodes.
     */
    private final List<String> statusCodes = new ArrayList<>(), statusLabels = new ArrayList<>();
    /**
     * Parallel with customerNames, with 0 as the "<select>" id; indexOf boxes an int billToId and
     * matches by equals.
     */
    private final List<Integer> customerIds = new ArrayList<>();
    private final List<String> customerNames = new ArrayList<>();
    /**
     * Reset when the signature screen is opened and set only on RESULT_OK, so a cancelled
     * recapture leaves the signature out of the upload and the printout.
     */
    private boolean signatureCaptured = false;
    /**
     * errorMessage null after the send task means success; eir comes from an approved reply and
     * inDate is stamped at submit.
     */
    private String errorMessage, eir, inDate;

    private void loadUnits() {
        // Ordering by _id keeps the on-screen rows in insertion order.
        Cursor c = database.rawQuery("SELECT _id,igClientID,igVendorID,igDepotID,igBillToCID,igAcceptanceNumber,igUnitID,igEquipmentType,igEquipmentSize,igEquipmentStatus,igSCAC FROM ingatev2 ORDER BY _id;", null);
        while (c.moveToNext()) {
            UnitRecord u = new UnitRecord();
            u.id = c.getInt(0);
            u.clientId = c.getInt(1);
            u.vendorId = c.getInt(2);
            u.depotId = c.getInt(3);
            u.billToId = c.getInt(4);
            u.acceptanceNumber = c.getString(5);
            u.equipmentId = c.getString(6);
            u.equipmentType = c.getInt(7);
            u.equipmentSize = c.getString(8);
            u.gateStatusId = c.getString(9);
            u.scac = c.getString(10);
            units.add(u);
        }
        c.close();
    }

    /** Fills codes and labels from a two-column query, after a "<select>" entry with code "". */
    private ArrayAdapter<String> loadOptions(String sql, String[] args, List codes, List<String> labels, boolean intCodes) {
        // The placeholder code is 0 for integer lists and "" otherwise, so a spinner left on
        // "<select>" fails validation. The raw List lets one method fill both Integer and String
        // code lists.
        codes.add(intCodes ? (Object) 0 : "");
        labels.add("<select>");
        Cursor c = database.rawQuery(sql, args);
        while (c.moveToNext()) {
            codes.add(intCodes ? (Object) c.getInt(0) : c.getString(0));
            labels.add(c.getString(1));
        }
        c.close();
        // The adapter shows the labels list that was just filled; callers keep the codes list to
        // map a spinner position back to a code.
        return new ArrayAdapter<>(this, R.layout.spinner_item, labels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ingatev2_equipment_information);
        database = new DmsDatabaseHelper(this).getWritableDatabase();
        requestHelper = new DmsApi(this, database);
        // A Handler made on the main thread delivers print results to onResult on the UI thread.
        printReceiver = new ResultCallbackReceiver(new Handler());
        printReceiver.setListener(this);

        loadUnits();
        // Only the lists are kept here; each row below gets its own adapter over statusLabels.
        loadOptions("SELECT gate_status_id, description FROM gate_equipment_status ORDER BY display_order", null, statusCodes, statusLabels, false);
        // Customers are limited to the bill-to clients of the current facility and depot.
        loadOptions("SELECT DISTINCT BillToClientID, BillToClientName FROM user_locations WHERE FacilityID = ? AND LocationID = ? ORDER BY BillToClientName",
                new String[]{String.valueOf(AppUtils.getFacilityID(this)), String.valueOf(AppUtils.getDepotID(this))}, customerIds, customerNames, true);

        ViewGroup container = findViewById(R.id.ingateUnits);
        for (UnitRecord u : units) {
            View row = getLayoutInflater().inflate(R.layout.ingatev2_unit_row, container, false);
            ((TextView) row.findViewById(R.id.rowUnitId)).setText(u.equipmentId + " (" + AppUtils.getEquipmentTypeName(u.equipmentType) + ")");
            List<String> sizes = new ArrayList<>();
            Spinner size = row.findViewById(R.id.rowSize);
            // Size choices depend on the unit's equipment type, so each row has its own code list,
            // kept in the spinner's tag for validation.
            size.setAdapter(loadOptions("SELECT sizetype, description FROM equipsize WHERE equiptype = ?", new String[]{String.valueOf(u.equipmentType)}, sizes, new ArrayList<String>(), false));
            size.setTag(sizes);
            // indexOf returns -1 for a size not offered, and Math.max turns that into 0, the
            // "<select>" entry; for example a stored size missing from this type's list shows
            // "<select>" and must be chosen again.
            size.setSelection(Math.max(sizes.indexOf(u.equipmentSize), 0));
            Spinner status = row.findViewById(R.id.rowStatus);
            status.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, statusLabels));
            status.setSelection(Math.max(statusCodes.indexOf(u.gateStatusId), 0));
            Spinner customer = row.findViewById(R.id.rowCustomer);
            customer.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, customerNames));
            // Same fallback: a bill-to id not among this depot's customers leaves the row on
            // "<select>" (id 0).
            customer.setSelection(Math.max(customerIds.indexOf(u.billToId), 0));
            container.addView(row);
            rows.add(row);
        }
        // The SCAC is prefilled from the first unit only.
        if (!units.isEmpty() && units.get(0).scac != null) {
            ((EditText) findViewById(R.id.txtSCAC)).setText(units.get(0).scac);
        }
        AppUtils.clearGateInfo(this);
        findViewById(R.id.btnsubmit).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) database.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.outgate_equipment_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.capSign) {
            signatureCaptured = false;
            Intent intent = new Intent(this, CaptureSignature.class);
            intent.putExtra("DriverName", ((EditText) findViewById(R.id.txtdrvName)).getText().toString());
            // Request code 15 is the one onActivityResult checks to mark the signature as
            // captured.
            startActivityForResult(intent, 15);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15 && resultCode == RESULT_OK) signatureCaptured = true;
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /** Copies the form into the unit records; shows the first missing value and returns false. */
    private boolean validateAndCollectInput() {
        for (int i = 0; i < units.size(); i++) {
            UnitRecord u = units.get(i);
            View row = rows.get(i);
            Spinner size = row.findViewById(R.id.rowSize);
            // The size codes come from the tag set in onCreate; Math.max maps a missing selection
            // (-1) to the placeholder.
            u.equipmentSize = (String) ((List) size.getTag()).get(Math.max(size.getSelectedItemPosition(), 0));
            u.gateStatusId = statusCodes.get(((Spinner) row.findViewById(R.id.rowStatus)).getSelectedItemPosition());
            u.billToId = customerIds.get(((Spinner) row.findViewById(R.id.rowCustomer)).getSelectedItemPosition());
            u.damaged = ((CheckBox) row.findViewById(R.id.rowDamaged)).isChecked();
            // Checked in order size, status, customer, unit by unit; the first gap stops
            // validation. For example, a first unit with a size and status but customer id 0 gives
            // "Please select a Customer for unit" plus its id.
            String missing = u.equipmentSize.isEmpty() ? "an Equipment Size" : u.gateStatusId.isEmpty() ? "an Equipment Status" : u.billToId == 0 ? "a Customer" : null;
            if (missing != null) {
                AppUtils.showMessageDialog(this, "In Gate", "Please select " + missing + " for unit " + u.equipmentId);
                return false;
            }
        }
        // Carrier name and comments are optional; only these four fields are required, checked in
        // this order.
        String[][] carrier = {{text(R.id.txtSCAC), "a SCAC"}, {text(R.id.txttrucknum), "a Truck Number"},
                {text(R.id.txtlicNum), "a License Number"}, {text(R.id.txtdrvName), "a Driver Name"}};
        for (String[] field : carrier) {
            if (field[0].isEmpty()) {
                AppUtils.showMessageDialog(this, "In Gate", "Please enter " + field[1]);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Runs only for the submit button and only when every unit and carrier field passed.
        if (v.getId() != R.id.btnsubmit || !validateAndCollectInput()) return;
        // Two-digit year with a 12-hour clock and AM/PM marker; US locale keeps the marker in
        // English. The same string goes to every row, the print header and the estimate result.
        inDate = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US).format(new Date());
        for (UnitRecord u : units) {
            ContentValues values = new ContentValues();
            values.put("igDate", inDate);
            values.put("igEquipmentSize", u.equipmentSize);
            values.put("igEquipmentStatus", u.gateStatusId);
            values.put("igBillToCID", u.billToId);
            // The damage flag is stored as the text "1" or "0".
            values.put("igDamages", u.damaged ? "1" : "0");
            // The carrier, driver, issuer and comment values are the same for every unit of this
            // gate move.
            values.put("igSCAC", text(R.id.txtSCAC));
            values.put("igTruckCo", text(R.id.txtcarrierName));
            values.put("igTruckNumber", text(R.id.txttrucknum));
            values.put("igLicensePlate", text(R.id.txtlicNum));
            values.put("igDriverName", text(R.id.txtdrvName));
            values.put("igIssuedBy", AppUtils.getIssuedByID(this));
            values.put("igIssuedGate", AppUtils.getGateNameID(this));
            values.put("igComments", text(R.id.txtcomments));
            // Each unit's row is updated in place by _id, so the export that follows carries the
            // edited values.
            database.update("ingatev2", values, "_id = ?", new String[]{String.valueOf(u.id)});
        }
        // The info table is emptied before each send.
        database.delete("info", null, null);
        // Cleared so a failure from an earlier attempt does not mark this send as failed.
        errorMessage = null;
        new SendInGateTask().execute();
    }

    /** Uploads the gate pictures, the signature and the ingatev2 file, and imports the reply. */
    class SendInGateTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The field is shared with printInGate and onResult, which dismiss whichever dialog is
            // current.
            progressDialog = new ProgressDialog(InGateV2EquipmentInformation.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Sending In Gate");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Exported first so the ingatev2 file added below holds the rows just updated.
                DatabaseSync.exportIngateV2(InGateV2EquipmentInformation.this, database);
                List<File> files = new ArrayList<>();
                File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Takes pictures whose names start with g or G and end in .jpg, in any case, plus
                // signature.jpg only when captured this time. If the folder cannot be listed, the
                // exception is caught below and shown.
                for (File f : dir.listFiles()) {
                    if (f.getName().matches("(?i)g.*\\.jpg") || (signatureCaptured && f.getName().equals("signature.jpg"))) files.add(f);
                }
                files.add(new File(getFilesDir(), "ingatev2"));
                Response response = OkHttpSingleton.getInstance().uploadPhotos(requestHelper.inGateV2Url(), files, 0);
                // A non-200 status skips reading the body and is treated like an empty reply.
                byte[] body = response.code() == 200 ? requestHelper.readBody(response) : null;
                if (body == null) {
                    response.close();
                    errorMessage = "An error occurred trying to send in gate";
                    return false;
                }
                // The reply is imported into the database; onPostExecute then reads the submission
                // result from there.
                DatabaseSync.importServerData(InGateV2EquipmentInformation.this, database, body, null);
            } catch (Exception ex) {
                // Any failure in export, upload or import ends here, and its text becomes the
                // toast.
                errorMessage = ex.toString();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (errorMessage != null) {
                Toast.makeText(InGateV2EquipmentInformation.this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
            SubmitResponse response = new SubmitResponse();
            // load returning false means the imported reply held no submission result.
            if (!response.load(database)) {
                AppUtils.showMessageDialog(InGateV2EquipmentInformation.this, "In Gate", "No submission response received from server. Please contact support.");
            } else if (response.getStatus().equalsIgnoreCase("approved")) {
                eir = response.getEstimateNumber();
                String message = "In Gate completed for unit(s) #: " + response.getUnitNumber() + "\r\nAssigned Interchange: " + eir;
                AlertDialog.Builder builder = new AlertDialog.Builder(InGateV2EquipmentInformation.this).setTitle("In Gate Accepted").setCancelable(false);
                // Printing is offered only when a default printer is set; either way the dialog
                // ends in finishInGate, directly or after the print result.
                if (AppUtils.hasDefaultPrinter(database)) {
                    builder.setMessage(message + "\r\nWould you like to print In Gate?")
                            .setPositiveButton("Yes", (d, w) -> printInGate())
                            .setNegativeButton("No", (d, w) -> finishInGate());
                } else {
                    builder.setMessage(message).setPositiveButton("OK", (d, w) -> finishInGate());
                }
                builder.show();
            } else {
                // The server sends line breaks as a backslash followed by n, which are turned into
                // real newlines here.
                AppUtils.showMessageDialog(InGateV2EquipmentInformation.this, "In Gate Error", response.getMessage().replace("\\n", "\n"));
            }
        }
    }

    private void printInGate() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Printing In Gate");
        progressDialog.show();
        // The header takes client, depot and acceptance number from the first unit; the body lists
        // every unit.
        UnitRecord first = units.get(0);
        StringBuilder body = new StringBuilder();
        for (UnitRecord u : units) {
            // Each unit adds a block from the eir_equipment string, followed by its damage line.
            body.append(getString(R.string.eir_equipment, AppUtils.lookupBillToClientName(this, database, u.clientId, u.vendorId, u.depotId, u.billToId),
                    u.equipmentId, AppUtils.getEquipmentTypeName(u.equipmentType), u.equipmentSize, AppUtils.getGateStatusDescription(database, u.gateStatusId)));
            body.append("Damaged:\t").append(u.damaged ? "Yes" : "No").append("\n");
        }
        ClientInfo printout = new ClientInfo();
        printout.setHeader(getString(R.string.eir_in_header, eir, "", AppUtils.getClientName(this), first.clientId, AppUtils.getDepotName(this),
                first.depotId, AppUtils.getIssuedByID(this), inDate, first.acceptanceNumber, text(R.id.txtSCAC)));
        printout.setBody(body.toString());
        printout.setSecondSection(getString(R.string.eir_truck_info, text(R.id.txttrucknum), text(R.id.txtdrvName), text(R.id.txtlicNum), text(R.id.txtcarrierName)));
        // The signature image is attached only when one was captured for this gate move.
        if (signatureCaptured) {
            printout.setImagePath(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "signature.jpg");
        }
        // The print outcome comes back through printReceiver to onResult.
        ZebraPrintService.enqueuePrint(this, printout, printReceiver);
    }

    /** A damaged unit makes this EIR the active one and asks the caller to start an estimate. */
    private void finishInGate() {
        boolean damaged = false;
        // One damaged unit is enough to switch the result to the estimate path.
        for (UnitRecord u : units) damaged |= u.damaged;
        if (damaged) {
            AppUtils.setActiveEIR(this, eir);
            // inDate lets the caller date the estimate with the same in-gate time.
            setResult(810, new Intent().putExtra("startEstimateInGateDate", inDate));
        } else {
            setResult(805, new Intent());
        }
        finish();
    }

    @Override
    public void onResult(int resultCode, final Bundle resultData) {
        // The printing dialog is closed for any result code.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
        // Code 50 finishes the in gate. Code 55 asks whether to retry, re-sending the printout
        // returned in the bundle or finishing on No. Any other code only closes the dialog.
        if (resultCode == 50) {
            finishInGate();
        } else if (resultCode == 55) {
            new AlertDialog.Builder(this).setTitle("Printer error").setMessage(resultData.getString("error")).setCancelable(false)
                    .setPositiveButton("Yes", (d, w) -> ZebraPrintService.enqueuePrint(this, (ClientInfo) resultData.getParcelable("printout"), printReceiver))
                    .setNegativeButton("No", (d, w) -> finishInGate()).show();
        }
    }
}
