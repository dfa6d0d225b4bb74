/*
 * Drives an out-gate screen where a user enters unit, companion, related and booking values, picks
 * a bill-to customer, then audits or finds the equipment through the gate service. onCreate opens
 * the local database, builds the service from it, fills the autocomplete lists and starts the
 * customer load, whose callback attaches the spinner adapter. Leaving the unit field triggers a
 * validation call that may preselect and lock the customer and booking, while the selection
 * listener keeps billToClientId current for later requests. Find hands its result to
 * GateAPIOutGate, and a return with the reset code clears the form. Every network reply arrives
 * asynchronously, and whichever callback finishes dismisses the shared progressDialog.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.data.ItemAdapter;
import app.dms.DmsDatabaseHelper;
import app.api.EnvironmentApiClient;
import app.api.GateService;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.List;
import java.util.Locale;

public class OutGateAPITest extends AppCompatActivity {
    /**
     * Built in onCreate from EnvironmentApiClient; every request method here uses it, so none may
     * run before onCreate assigns it.
     */
    GateService api;
    AutoCompleteTextView unitInput;
    AutoCompleteTextView companionInput;
    AutoCompleteTextView relatedInput;
    TextView bookingInput;
    Spinner customerSpinner;
    Button auditButton;
    Button findButton;

    /**
     * Bill-to id sent with audit and find requests; BillToClientSelectionListener sets it, and it
     * stays 0 until a customer is selected.
     */
    short billToClientId;
    /**
     * Launching intent, null until onCreate stores it.
     */
    Intent intent;

    /**
     * A single shared reference: each showProgressDialog call replaces it, and the network
     * callbacks dismiss whatever dialog it holds at that moment.
     */
    ProgressDialog progressDialog;

    /**
     * Kept so onDestroy can close the database that onCreate opened through it.
     */
    DmsDatabaseHelper databaseHelper;

    /**
     * Shows a non-cancelable two-button alert with both buttons restyled. The default OK and
     * Cancel handlers only log, since AlertDialog buttons dismiss the dialog on their own. A
     * non-null okListener replaces the OK handler, while null keeps the logging default, which is
     * how every caller here uses it.
     */
    public void showAlertDialog(String title, String message, DialogInterface.OnClickListener okListener){
        // The Holo light dialog theme gives these alerts a fixed look regardless of the activity
        // theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw );
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("TAG", "Automatically dismissed?");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("TAG", "Cancel - Auto dismiss?");
                    }
                });
        if(okListener != null){ builder.setPositiveButton("OK", okListener); }

        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the buttons once the dialog has been shown, so the styling has to
        // follow show().
        Button negbtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negbtn.setBackgroundColor(getResources().getColor(R.color.dblue));
        negbtn.setTextColor(Color.WHITE);
        Button posbtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        posbtn.setBackgroundColor(getResources().getColor(R.color.dblue));
        posbtn.setTextColor(Color.WHITE);
    }

    /**
     * Asks the service for the bill-to id tied to a booking number and moves the spinner to it.
     * The spinner must already hold an ItemAdapter, since the handler casts its adapter;
     * BillToClientCallback calls this only after setting one. A failed call or a false success
     * flag leaves the selection as it was.
     */
    public void selectBillToClient(String clientId, String facilityId, String bookingNumber){
        Call<GateAPI.ResponseContainer<Short>> billCall = this.api.getBookingId(clientId, facilityId, bookingNumber);
        billCall.enqueue(new Callback<GateAPI.ResponseContainer<Short>>() {
            // Retrofit on Android delivers these callbacks on the main thread, so the spinner can
            // be changed directly here.
            @Override
            public void onResponse(Call<GateAPI.ResponseContainer<Short>> call, Response<GateAPI.ResponseContainer<Short>> response) {
                if(response.isSuccessful() && response.body() != null){
                    if(response.body().success){
                        Spinner spinner = customerSpinner;
                        Adapter a = spinner.getAdapter();
                        List objects = ((ItemAdapter) a).getItems();

                        // The probe carries only the returned id in its third argument; indexOf
                        // finds a position only if BillToClient equality treats this probe as
                        // equal to a listed entry.
                        GateAPI.BillToClient test = new GateAPI().new BillToClient((short)0, (short) 0, response.body().data, "");
                        int posToSelect = objects.indexOf(test);
                        spinner.setSelection(posToSelect, true);
                    }
                }
            }
            @Override
            public void onFailure(Call<GateAPI.ResponseContainer<Short>> call, Throwable t) {
            }
        });
    }

    /**
     * Requests the customer list for the given client, depot and user. gateIn true sends the type
     * "105" and false sends an empty type, and onCreate passes false. BillToClientCallback handles
     * the reply and fills the given spinner.
     */
    public void loadBillToClients(String clientId, String activeDepotId, String userId, boolean gateIn, Spinner spinner){
        String type = gateIn ? "105" : "";
        Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> billCall = this.api.getBillToClients(clientId, activeDepotId, userId, type);
        billCall.enqueue(new BillToClientCallback(this, spinner));
    }

    /**
     * The dialog cannot be cancelled, so the user cannot act while a request runs; only a callback
     * dismissing progressDialog closes it. A null title leaves it untitled.
     */
    public void showProgressDialog(String message, String title){
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        if(title != null){
            progressDialog.setTitle(title);
        }
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database that onCreate opened with getWritableDatabase.
        if(databaseHelper != null){
            databaseHelper.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 255){
            // We got data back from GateAPIOutGate, so let's reset
            if(resultCode == 855){
                // 855 is our "return and reset" code
                unitInput.setText("");
                companionInput.setText("");
                relatedInput.setText("");
                bookingInput.setText("");
                // Unit validation may have locked the booking field, so it is unlocked here;
                // spinner position 0 is the one find treats as no customer chosen.
                bookingInput.setEnabled(true);
                customerSpinner.setSelection(0);
                unitInput.requestFocus();
            }
        }
    }

    /**
     * Order matters here. The database must be open before the API client and the suggestion lists
     * are built from it. Views must be found before listeners attach. intent must be stored before
     * the customer load, whose callback reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_gate_api_test);
        ActionBar mActionBarCompat = getSupportActionBar();
        databaseHelper = new DmsDatabaseHelper(this);
        // Writable handle shared by the API client and the AppUtils list queries below; onDestroy
        // closes it through the helper.
        SQLiteDatabase Database = databaseHelper.getWritableDatabase();
        // Configure the action bar
        if (mActionBarCompat != null) {
            mActionBarCompat.setDisplayShowHomeEnabled(true);
            mActionBarCompat.setTitle(" Newport DMS");
            mActionBarCompat.setDisplayShowTitleEnabled(true);
            mActionBarCompat.setLogo(2131623936);
            mActionBarCompat.setDisplayUseLogoEnabled(true);
        }

        EnvironmentApiClient apiClient = new EnvironmentApiClient(Database, this );
        api = apiClient.getApi();

        unitInput = (AutoCompleteTextView) findViewById(R.id.unit_input);
        companionInput = (AutoCompleteTextView) findViewById(R.id.companion_input);
        relatedInput = (AutoCompleteTextView) findViewById(R.id.related_input);
        bookingInput = (TextView) findViewById(R.id.booking_input);
        customerSpinner = (Spinner) findViewById(R.id.customer_spinner);
        auditButton = (Button) findViewById(R.id.audit_button);
        findButton = (Button) findViewById(R.id.find_button);

        // Suggestion lists for the unit and companion fields, read through AppUtils from the local
        // database.
        List<String> unitPrefixes = AppUtils.getEquipmentPrefixes(2, 3, Database);
        List<String> comPrefixes = AppUtils.getEquipmentPrefixes(1, 1, Database);

        unitInput = (AutoCompleteTextView) findViewById(R.id.unit_input);
        unitInput.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_item, unitPrefixes));

        companionInput = (AutoCompleteTextView) findViewById(R.id.companion_input);
        companionInput.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_item, comPrefixes));

        // Stored before loadBillToClients because BillToClientCallback reads the BookingNumber
        // extra from this field.
        intent = getIntent();

        // Starts the asynchronous customer load. The spinner has no adapter until its callback
        // runs, and the handlers below that cast the adapter to ItemAdapter depend on that having
        // happened.
        loadBillToClients(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "", AppUtils.getIssuedByID(this), false, customerSpinner);

        unitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // If the unit input focus changed and we lost focus, we need to do something with it

                if(hasFocus == false){
                    AutoCompleteTextView unitInput = (AutoCompleteTextView) v;
                    // Only text of 9 or more characters, counted before trimming, is validated; an
                    // 8-character entry, for example, is skipped and leaves the customer and
                    // booking untouched.
                    if(unitInput.getText().toString().length() >= 9){
                        // The stored client ID must parse as a short or parseShort throws
                        // NumberFormatException; the unit id is sent trimmed.
                        GateAPI.ValidateUnit unit = new GateAPI().new ValidateUnit(Short.parseShort(AppUtils.getClientID(OutGateAPITest.this)), (short) 0, (short) 0, unitInput.getText().toString().trim());
                        Log.v("OG Unit Validate", "Validating unit: " + unitInput.getText().toString());

                        Call<GateAPI.ResponseContainer<GateAPI.OutGateValidEquipmentResult>> validateCall = OutGateAPITest.this.api.validateOutGateUnit(unit);
                        validateCall.enqueue(new Callback<GateAPI.ResponseContainer<GateAPI.OutGateValidEquipmentResult>>() {
                            @Override
                            public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.OutGateValidEquipmentResult>> call, Response<GateAPI.ResponseContainer<GateAPI.OutGateValidEquipmentResult>> response) {
                                // All four checks must pass; otherwise, as with onFailure, the
                                // form is left unchanged apart from a log line.
                                if(response.isSuccessful() && response.body() != null && response.body().success && response.body().data != null){
                                    Spinner spinner = customerSpinner;
                                    Adapter a = spinner.getAdapter();
                                    List objects = ((ItemAdapter) a).getItems();


                                    // A missing match gives -1, which Math.max turns into 0, so an
                                    // unknown bill-to id moves the spinner back to its first
                                    // entry.
                                    int posToSelect = objects.indexOf((new GateAPI()).new BillToClient((short)0, (short)0, response.body().data.unitBillToID, ""));
                                    spinner.setSelection(Math.max(posToSelect, 0), true);
                                    // The spinner stays usable only at position 0; any matched
                                    // position above 0 locks it, so the user cannot override the
                                    // customer tied to the unit.
                                    customerSpinner.setEnabled(customerSpinner.getSelectedItemPosition() <= 0);

                                    // A pre-booked unit fixes the booking number and locks the
                                    // field; otherwise the field is cleared and reopened so a
                                    // number left from an earlier unit is not sent.
                                    if(response.body().data.preBooked){
                                        bookingInput.setText(response.body().data.unitBooking);
                                        bookingInput.setEnabled(false);
                                    }else{
                                        bookingInput.setEnabled(true);
                                        bookingInput.setText("");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.OutGateValidEquipmentResult>> call, Throwable t) {
                                Log.e("OG Unit Validate", "Failed trying to validate unit.");
                            }
                        });
                    }
                }
            }
        });

        auditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one of unit, companion or related must be non-empty. The test is
                // untrimmed, so a single space passes while the request then carries an empty
                // trimmed string. Unlike find, audit needs no customer, so billToClientId may
                // still be 0.
                boolean allowAudit = (unitInput.getText() != null && !unitInput.getText().toString().equals(""))
                    || (companionInput.getText() != null && !companionInput.getText().toString().equals(""))
                    || (relatedInput.getText() != null && !relatedInput.getText().toString().equals(""));


                if(!allowAudit){
                    showAlertDialog("Unit Required", "You must enter a Unit, Companion or Related ID", null);
                }else {
                    // The client ID must parse as a short, and the facility and depot values are
                    // narrowed by cast, so a value of 40000 would arrive as -25536.
                    GateAPI.GateUnitAuditRequest unit = new GateAPI().new GateUnitAuditRequest(
                            Short.parseShort(AppUtils.getClientID(OutGateAPITest.this)),
                            (short)AppUtils.getFacilityID(OutGateAPITest.this),
                            (short) AppUtils.getDepotID(OutGateAPITest.this),
                            billToClientId,
                            unitInput.getText().toString().trim(),
                            companionInput.getText().toString().trim(),
                            relatedInput.getText().toString().trim(),
                            bookingInput.getText().toString().trim(),
                            "",
                            (short) 0);

                    Call<GateAPI.ResponseContainer<GateAPI.MultiFleetResult>> auditCall = OutGateAPITest.this.api.auditOutGateEquipment(unit);

                    // Shown after the call is built and before it is enqueued; both callbacks
                    // dismiss it first, so neither outcome leaves the screen blocked.
                    showProgressDialog("Auditing Unit " + unit.unitId, "Auditing Equipment");

                    auditCall.enqueue(new Callback<GateAPI.ResponseContainer<GateAPI.MultiFleetResult>>() {
                        @Override
                        public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.MultiFleetResult>> call, Response<GateAPI.ResponseContainer<GateAPI.MultiFleetResult>> response) {

                            // The progress dialog is closed before any alert appears, so the two
                            // never stack.
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                            // An HTTP success shows the server's text under a title chosen by the
                            // success flag; a null body shows no alert, only the log line.
                            if(response.isSuccessful()){
                                Log.d("UnitAudit", "Success");
                                if(response.body() != null){
                                    if(response.body().success) showAlertDialog("Audit Results", response.body().text, null);
                                    else showAlertDialog("Audit Failure", response.body().text, null);
                                }
                            }else{
                                Log.d("UnitAudit", "Unsuccessful");
                                // With a non-success HTTP result, the body is normally absent, so
                                // the alert reports the status code unless a successful body arrived.
                                if(response.body() == null || !response.body().success){
                                    showAlertDialog("Audit Failure", "Received code from server:\n\n" +response.code(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.MultiFleetResult>> call, Throwable t) {
                            // Transport errors such as a missing network arrive here; the user
                            // sees only a generic message and the exception text goes to the log.
                            if(progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            Log.d("TAG", "Failure: " + t.getMessage());
                            showAlertDialog("Audit Failure", "Received error from server.", null);
                        }
                    });
                }


            }
        });

        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allowFind = (unitInput.getText() != null && !unitInput.getText().toString().equals(""))
                        || (companionInput.getText() != null && !companionInput.getText().toString().equals(""))
                        || (relatedInput.getText() != null && !relatedInput.getText().toString().equals(""));


                if(!allowFind){
                    showAlertDialog("Unit Required", "You must enter a Unit, Companion or Related ID", null);
                }else{
                    // Position 0 counts as no customer chosen, so find needs the user or unit
                    // validation to have moved the spinner past it.
                    if(customerSpinner.getSelectedItemPosition() == 0){
                        showAlertDialog("Customer Required", "You must select a customer!", null);
                    }else{
                        String unitError = "";

                        // The format check runs only for this one client ID; for any other client
                        // unitError stays empty and no local check is made. validateEquipmentId
                        // returns an empty string when the unit passes.
                        if(AppUtils.getClientID(OutGateAPITest.this).equals("083")){
                            unitError = AppUtils.validateEquipmentId(unitInput.getText().toString(), 2);
                        }

                        if(unitError.length() > 0){
                            showAlertDialog("Unit Format", unitError, null);
                        }else{
                            // Same request shape as the audit, now with a customer known to be
                            // past position 0.
                            GateAPI.GateUnitAuditRequest unit = new GateAPI().new GateUnitAuditRequest(
                                    Short.parseShort(AppUtils.getClientID(OutGateAPITest.this)),
                                    (short)AppUtils.getFacilityID(OutGateAPITest.this),
                                    (short) AppUtils.getDepotID(OutGateAPITest.this),
                                    billToClientId,
                                    unitInput.getText().toString().trim(),
                                    companionInput.getText().toString().trim(),
                                    relatedInput.getText().toString().trim(),
                                    bookingInput.getText().toString().trim(),
                                    "",
                                    (short) 0);

                            Call<GateAPI.ResponseContainer<GateAPI.OutGateFindEquipmentResult>> findCall = OutGateAPITest.this.api.findOutGateEquipment(unit);

                            showProgressDialog("Finding Unit " + unit.unitId, "Finding Equipment");

                            findCall.enqueue(new Callback<GateAPI.ResponseContainer<GateAPI.OutGateFindEquipmentResult>>() {
                                @Override
                                public void onResponse(Call<GateAPI.ResponseContainer<GateAPI.OutGateFindEquipmentResult>> call, Response<GateAPI.ResponseContainer<GateAPI.OutGateFindEquipmentResult>> response) {
                                    if(progressDialog != null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    // Three outcomes follow. A success body opens GateAPIOutGate.
                                    // A body with a false flag shows the server's text. A missing
                                    // body or a non-2xx status shows a generic message, and for
                                    // the status case that message includes the code.
                                    if(response.isSuccessful()){
                                        if(response.body() != null && response.body().success){
                                            GateAPI.OutGateFindEquipmentResult result = response.body().data;
                                            // This local intent shadows the activity's intent
                                            // field, which still holds the launching intent; the
                                            // result travels to the next screen as a Serializable
                                            // extra under the key "data".
                                            Intent intent = new Intent(OutGateAPITest.this, GateAPIOutGate.class);
                                            Bundle b = new Bundle();
                                            b.putSerializable("data", result);
                                            intent.putExtras(b);
                                            // We catch the 255 request code earlier
                                            startActivityForResult(intent, 255);

                                        }else if(response.body() != null){
                                            showAlertDialog("Find Equipment Failure", response.body().text, null);
                                        }else{

                                            showAlertDialog("Find Equipment Failure", "No response received finding equipment", null);
                                        }
                                    }else{
                                        // Locale.US keeps the digits ASCII whatever the device
                                        // locale, so a 404 reads "Received code 404 attempting to
                                        // find equipment."
                                        showAlertDialog("Find Equipment Failure", String.format(Locale.US, "Received code %d attempting to find equipment.", response.code()), null);
                                    }
                                }

                                @Override
                                public void onFailure(Call<GateAPI.ResponseContainer<GateAPI.OutGateFindEquipmentResult>> call, Throwable t) {
                                    // As with the audit, the dialog is dismissed before the
                                    // generic error alert appears, and the exception message goes
                                    // only to the log.
                                    if(progressDialog != null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    Log.d("TAG", "Failure: " + t.getMessage());
                                    showAlertDialog("Find Equipment Failure", "Received error from server.", null);
                                }
                            });

                        }
                    }

                }
            }
        });

    }


}
