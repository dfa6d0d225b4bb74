/*
 * Runs an out-gate entry screen: the user enters a unit, chassis and/or genset ID plus a booking
 * and SCAC, the inputs are checked, packed into a query string and passed to the API's out-gate
 * unit lookup on a background task. The returned bytes are imported into the local SQLite database
 * and the first row of the info table is read back; its status decides whether to show an error,
 * ask for confirmation, show an audit message or open the equipment information screen. One
 * database, opened in onCreate, serves prefix autocomplete, the lookup and the response read, and
 * is closed in onDestroy. When the information screen returns, this screen finishes.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.api.DmsApi;
import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;

/**
 * Also acts as the click listener for both submit buttons, so onClick dispatches on the view ID.
 */
public class OutGateEquipment extends Activity implements View.OnClickListener{

    /**
     * Opened writable in onCreate and shared with the DmsApi instance and the import step; closed
     * in onDestroy.
     */
    private SQLiteDatabase database;
    private DmsDatabaseHelper dbHelper;
    private DmsApi submitter;
    /**
     * Rebuilt by buildQueryParams before each lookup and read by the background task, so it must
     * be set before execute() is called.
     */
    private String queryParams;
    /**
     * Written on the background thread and read in onPostExecute; onClick resets it to null before
     * each run so an earlier failure does not block a later success.
     */
    private String errorMessage = null;
    /**
     * Number of ID fields filled in on the last build, from 1 to 3; passed to the information
     * screen as the UnitCount extra.
     */
    private int unitCount = 0;

    /**
     * Holds the columns of one row of the info table, in the order readSubmitResponse selects
     * them.
     */
    public class SubmitResponse
    {
        public int rowId;
        public String status;
        public String estimateNumber;
        public String message;
        public String unitNumber;
    }

    /**
     * Fills queryParams from the form; auditText is appended as-is as the Audit value ("1" for the
     * gate-in button, "0" for submit).
     */
    private void buildQueryParams(String auditText)
    {
        boolean bOneAdded = false, bTwoAdded = false;
        // Reset here so a count from an earlier submit does not carry over.
        unitCount = 0;

        AutoCompleteTextView unitID = (AutoCompleteTextView)findViewById(R.id.unitID);
        AutoCompleteTextView chassisID = (AutoCompleteTextView)findViewById(R.id.chassisID);
        AutoCompleteTextView gensetID = (AutoCompleteTextView)findViewById(R.id.gensetID);

        String unitString = unitID.getText().toString();
        String chassisString = chassisID.getText().toString();
        String gensetString = gensetID.getText().toString();

        if (!unitString.isEmpty())
        {
            bOneAdded = true;
            unitCount++;
        }
        if (!chassisString.isEmpty())
        {
            bTwoAdded = true;
            unitCount++;
        }

        String bookingNumber;

        EditText bookingAutoText = (EditText)findViewById(R.id.bookingNumber);
        bookingNumber = bookingAutoText.getText().toString();

        EditText scacAutoText = (EditText)findViewById(R.id.scac);

        boolean genset = false;

        if (!gensetString.isEmpty())
        {
            unitCount++;
            genset = true;
        }

        // Cleared so each branch below starts the string fresh rather than appending to the last
        // request.
        queryParams = null;

        // Number the entered IDs as Unit1..Unit3 depending on how many were filled in
        if (unitCount == 1)
        {
            if (bOneAdded)
            {
                queryParams = "Unit1=" + unitString;
            }
            else if (bTwoAdded)
            {
                queryParams = "Unit1=" + chassisString;
            }
            else
            {
                queryParams = "Unit1=" + gensetString;
            }
        }
        else if (unitCount == 2)
        {

            // For two IDs the pairs give: unit+chassis -> Unit1=unit&Unit2=chassis, unit+genset ->
            // Unit1=unit&Unit2=genset, chassis+genset -> Unit1=genset&Unit2=chassis, because the
            // genset branch runs before the chassis branch.
            if (bOneAdded)
            {
                queryParams = "Unit1=" + unitString;
                bOneAdded = true;
            }
            if (genset)
            {
                if (bOneAdded)
                {
                    queryParams += "&Unit2=" + gensetString;
                }
                else
                {
                    queryParams = "Unit1=" + gensetString;
                }
            }
            if (bTwoAdded)
            {
                queryParams += "&Unit2=" + chassisString;
            }

        }
        else
        {
            // Reached with all three IDs filled, since validateInputs, which runs first in
            // onClick, requires a unit or chassis ID and so rules out a count of zero.
            queryParams = "Unit1=" + unitString + "&Unit2=" + chassisString + "&Unit3=" + gensetString;
        }

        String scacText = scacAutoText.getText().toString();

        queryParams += "&ClientID=" + AppUtils.getClientID(this) + "&FacilityID=" + AppUtils.getFacilityID(this);
        queryParams += "&LocationID=" + AppUtils.getDepotID(this) + "&BillToID=" + AppUtils.getBillToClientID(this);
        queryParams += "&UserID=" + AppUtils.getIssuedByID(this);
        // Booking and SCAC are URI-encoded because they are free text; the ID values and app
        // settings above are appended without encoding.
        queryParams += "&Booking=" + Uri.encode(bookingNumber);
        queryParams += "&SCAC=" + Uri.encode(scacText);
        queryParams += "&Audit=" + auditText;
    }

    /**
     * Returns null when the info table has no rows; otherwise only the first row is used.
     */
    private SubmitResponse readSubmitResponse()
    {
        SubmitResponse response = null;

        String query = "SELECT _id,status,estimate_number,message,unit_number FROM info";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            response = new SubmitResponse();

            response.rowId = cursor.getInt(0);
            response.status = cursor.getString(1);
            response.estimateNumber = cursor.getString(2);
            response.message = cursor.getString(3);
            response.unitNumber = cursor.getString(4);
        }
        cursor.close();

        return response;
    }

    /**
     * Statuses are compared after lower-casing in the English locale, so "PASS" and "pass" match
     * alike; a status outside these four leaves the screen as it is with no message.
     */
    private void handleSubmitResponse()
    {
        SubmitResponse response = readSubmitResponse();
        if (response == null)
        {
            AppUtils.showMessageDialog(this, "Out Gate Equipment", "No submission response received from server. Please contact support.");
            return;
        }

        if (response.status.toLowerCase(Locale.ENGLISH).equals("fail"))
        {
            // The server message carries literal backslash-n pairs, which are turned into real
            // line breaks for the dialog.
            String message = response.message.replace("\\n", "\n");

            AppUtils.showMessageDialog(this, "Out Gate Equipment", message);
        }
        else if (response.status.toLowerCase(Locale.ENGLISH).equals("warning"))
        {
            String message = response.message.replace("\\n", "\n");

            // A warning lets the user continue: Yes in the confirm dialog opens the same
            // information screen as a pass.
            showConfirmDialog("Out Gate Equipment", message);
        }
        else if (response.status.toLowerCase(Locale.ENGLISH).equals("audit"))
        {
            String message = response.message.replace("\\n", "\n");
            AppUtils.showMessageDialog(this, "Audit Unit", message);
        }
        else if (response.status.toLowerCase(Locale.ENGLISH).equals("pass"))
        {
            Intent i = new Intent(this, OutGateEquipmentInformation.class);
            i.putExtra("UnitCount",unitCount);
            // Request code 26 is the one onActivityResult watches to close this screen.
            startActivityForResult(i,26);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing its own dialog and
     * returning false, so only one message appears per tap.
     */
    private boolean validateInputs()
    {
        AutoCompleteTextView unitID = (AutoCompleteTextView)findViewById(R.id.unitID);
        AutoCompleteTextView chassisID = (AutoCompleteTextView)findViewById(R.id.chassisID);
        AutoCompleteTextView gensetID = (AutoCompleteTextView)findViewById(R.id.gensetID);

        String unitString = unitID.getText().toString();
        String chassisString = chassisID.getText().toString();
        String gensetString = gensetID.getText().toString();

        String bookingNumber;

        EditText bookingAutoText = (EditText)findViewById(R.id.bookingNumber);
        bookingNumber = bookingAutoText.getText().toString();

        String error;

        // At least one of unit or chassis is required; a genset ID alone is not enough.
        if (unitString.isEmpty() && chassisString.isEmpty())
        {
            AppUtils.showMessageDialog(this, "Out Gate", "Please enter a Unit ID or a Chassis ID");
            return false;
        }

        if (!unitString.isEmpty())
        {
            // checkDigitError returns null when the ID passes; any other value is shown with
            // advice to drop the 11th character.
            error = AppUtils.checkDigitError(unitString);

            if (error != null)
            {
                String message = error;

                message += "\r\n" + "If you want to use this equipment ID, remove character in 11th position";

                AppUtils.showMessageDialog(this, "Out Gate - Unit ID", message);

                return false;
            }

            // validateEquipmentId returns an empty string on success; the second argument differs
            // per field (2 for unit, 1 for chassis, 4 for genset), matching the application IDs
            // used for that field's autocomplete prefixes.
            error = AppUtils.validateEquipmentId(unitString, 2);

            if (error.length() > 0)
            {
                AppUtils.showMessageDialog(this, "Out Gate", error);
                return false;
            }
        }

        if (!chassisString.isEmpty())
        {
            // The chassis ID gets no check-digit test, only validateEquipmentId.
            error = AppUtils.validateEquipmentId(chassisString, 1);

            if (error.length() > 0)
            {
                AppUtils.showMessageDialog(this, "Out Gate", error);

                return false;
            }
        }

        if (!gensetString.isEmpty())
        {
            error = AppUtils.checkDigitError(gensetString);

            if (error != null)
            {
                String message = error;

                message += "\r\n" + "If you want to use this equipment ID, remove character in 11th position";

                AppUtils.showMessageDialog(this, "Out Gate - Genset ID", message);

                return false;
            }

            error = AppUtils.validateEquipmentId(gensetString, 4);

            if (error.length() > 0)
            {
                AppUtils.showMessageDialog(this, "Out Gate", error);

                return false;
            }
        }

        if (bookingNumber.isEmpty())
        {
            AppUtils.showMessageDialog(this, "Out Gate", "Please enter a Booking");
            return false;
        }

        EditText scacInput = (EditText)findViewById(R.id.scac);
        // Spaces are rejected before the empty check, so a field holding only spaces gets the
        // space message.
        if (scacInput.getText().toString().contains(" "))
        {
            AppUtils.showMessageDialog(this, "Out Gate - SCAC Code", "Space not allowed in SCAC code.  Remove space to continue");
            return false;
        }

        if (scacInput.getText().toString().isEmpty())
        {
            AppUtils.showMessageDialog(this, "Out Gate - SCAC Code", "Please enter a 4 letter SCAC code");
            return false;
        }

        return true;
    }

    /**
     * Performs the lookup off the UI thread and hands the result back to handleSubmitResponse on
     * the UI thread; the params passed to execute() are unused, and input comes from queryParams.
     */
    class RetrieveEquipmentTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                // A null response counts as a failure; otherwise the bytes are imported into the
                // database, where readSubmitResponse later reads them.
                byte[] response = submitter.fetchOutGateUnitLookup(queryParams);

                if (response == null) {
                    errorMessage = "An error occurred trying to retrieve equipment information";

                    return false;
                }

                DatabaseSync.importServerData(OutGateEquipment.this, database, response, null);
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.d("OutGateEquip", errorMessage);

                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Success is judged by errorMessage, not by the result flag; both are set together in
            // doInBackground.
            if (errorMessage != null) {
                Toast.makeText(OutGateEquipment.this, errorMessage,
                        Toast.LENGTH_LONG).show();
            } else {
                handleSubmitResponse();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OutGateEquipment.this);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot act on the form while a lookup is running.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Retrieving Equipment Information");
            progressDialog.show();
        }
    }

    /**
     * Returns the distinct prefix descriptions for one application ID, or an empty list if none
     * are stored.
     */
    private List loadPrefixes(int nAppId)
    {
        List<String> list = new ArrayList<String>();

        String strQuery = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + nAppId + ";";
        Cursor c = database.rawQuery(strQuery, null);

        if (c.moveToFirst()) {
            do
            {
                list.add(c.getString(0));
            }while(c.moveToNext());
        }

        c.close();

        return list;
    }

    /**
     * Same as loadPrefixes but matches either of two application IDs; DISTINCT keeps a description
     * stored under both only once.
     */
    private List loadPrefixesForApps(int applicationId, int secondApplicationId)
    {
        List<String> list = new ArrayList<String>();

        String strQuery = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + applicationId + " OR application_id = " + secondApplicationId + ";";
        Cursor c = database.rawQuery(strQuery, null);

        if (c.moveToFirst()) {
            do
            {
                list.add(c.getString(0));
            }while(c.moveToNext());
        }

        c.close();

        return list;
    }

    /**
     * Modal Yes/No dialog; No only closes it, while Yes opens the information screen with the
     * current unitCount.
     */
    private void showConfirmDialog(String caption, String message)
    {
        final OutGateEquipment self = this;
        DialogInterface.OnClickListener addHandler = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent i = new Intent(self, OutGateEquipmentInformation.class);
                i.putExtra("UnitCount", unitCount);
                self.startActivityForResult(i, 26);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (caption != null)
            builder.setTitle(caption);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton("No", null);
        builder.setPositiveButton("Yes", addHandler);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The positive button is styled after show() because AlertDialog creates its buttons only
        // once it is shown, and getButton returns null before that.
        Button btnPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(getResources().getColor(R.color.commBlue1));
        btnPositive.setTextColor(Color.WHITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the information screen, whatever its result code, closes this screen
        // too.
        if (requestCode == 26) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.gateInButton:
                if (validateInputs())
                {
                    // Both buttons run the same validation and lookup and differ only in the Audit
                    // flag passed here.
                    buildQueryParams("1");
                    errorMessage = null;
                    RetrieveEquipmentTask retriever = new RetrieveEquipmentTask();
                    retriever.execute();
                }

                break;
            case R.id.outGateSubmitButton:
                if (validateInputs())
                {
                    buildQueryParams("0");
                    errorMessage = null;
                    RetrieveEquipmentTask retriever = new RetrieveEquipmentTask();
                    retriever.execute();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.outgate_equipment);

        // A caller may prefill the booking number through the BookingNumber extra.
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            String bookingNumber = extras.getString("BookingNumber");
            EditText txt = (EditText)findViewById(R.id.bookingNumber);

            txt.setText(bookingNumber);
        }

        dbHelper = new DmsDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        submitter = new DmsApi(this, database);

        // The unit field suggests prefixes from application IDs 2 and 3, the chassis field from 1
        // and the genset field from 4.
        List list = loadPrefixesForApps(2, 3);
        AutoCompleteTextView actv = (AutoCompleteTextView)findViewById(R.id.unitID);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, list);
        actv.setAdapter(adapter);

        list = loadPrefixes(1);
        actv = (AutoCompleteTextView)findViewById(R.id.chassisID);
        adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, list);
        actv.setAdapter(adapter);

        list = loadPrefixes(4);
        actv = (AutoCompleteTextView)findViewById(R.id.gensetID);
        adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, list);
        actv.setAdapter(adapter);

        Button btn = (Button)findViewById(R.id.gateInButton);
        btn.setOnClickListener(this);

        btn = (Button)findViewById(R.id.outGateSubmitButton);
        btn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper and the database handle are each closed if they were created.
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (database != null) {
            database.close();
        }
    }
}
