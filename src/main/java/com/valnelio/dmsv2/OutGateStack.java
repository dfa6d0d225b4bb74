/*
 * Runs the out-gate stack screen: the user enters booking, stack number and SCAC, the app looks
 * the stack up on the server and then either shows an audit result or submits the out gate. The
 * lookup button starts a chain of two Retrofit calls, findOutGateStack then submitOutGateStack.
 * The shared lookupResponse field carries the server's out-gate record from the first call into
 * the second and into the result dialog. A signature from the menu-launched capture screen sets
 * signatureCaptured, which gates the lookup and adds the signature file to the upload and the
 * printout. Printing from the result dialog is queued on the print service with printReceiver, and
 * the outcome comes back through onResult.
 */
package com.valnelio.dmsv2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.GateStackApi;
import app.api.ServiceHolder;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;
import actionbar.ActionBarCompat;
import actionbar.BaseActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.valnelio.dmsv2.ObjectModels.LookupChassis;
import com.valnelio.dmsv2.ObjectModels.OutGateLookupResponse;
import com.valnelio.dmsv2.ObjectModels.OutGateStackLookup;
import com.valnelio.dmsv2.ObjectModels.OutGateStackLookupResponse;
import com.valnelio.dmsv2.ObjectModels.SuccessMessage;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutGateStack extends BaseActivity implements ResultCallbackReceiver.ResultListener
{
    EditText bookingNumberField;
    EditText stackNumberField;
    EditText scacField;
    EditText driverNameField;
    EditText truckNumberField;
    EditText commentsField;
    CheckBox auditCheckBox;

    Button lookupButton;

    GateStackApi service;

    private SQLiteDatabase database;

    /**
     * signatureRequired is read once in onCreate. signatureCaptured is set only by
     * onActivityResult for request 300 and restored from saved state. It decides whether the
     * lookup may run and whether the signature file is attached to the submit and to the printout.
     */
    boolean signatureRequired;
    boolean signatureCaptured;

    /**
     * resultDialog keeps the latest result dialog so that onResult can close it after a successful
     * print. progressDialog is the non-cancelable printing dialog that onResult closes on any
     * result code.
     */
    Dialog resultDialog;
    ProgressDialog progressDialog;

    /**
     * Written by the lookup callback and read again in the submit callback, which passes its
     * out-gate part to showAuditDialog. A later lookup overwrites it.
     */
    OutGateStackLookupResponse lookupResponse;



    /**
     * Created in onCreate with this activity as its listener and passed to every enqueuePrint
     * call, including the retry in onResult, so that every print outcome reaches onResult.
     */
    public ResultCallbackReceiver printReceiver;

    /**
     * Each call builds a new dialog from error_dialog_layout; its OK button only dismisses it.
     */
    public void showErrorDialog(String message)
    {
        final Dialog errorDialog = new Dialog(this);
        int errorDialogLayout = R.layout.error_dialog_layout;
        errorDialog.setContentView(errorDialogLayout);

        TextView txtErrorDetail = (TextView) errorDialog.findViewById(R.id.txt_error_detail);
        txtErrorDetail.setText(message);

        Button btnOk = errorDialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });

        errorDialog.show();
    }

    /**
     * The screen text is the status message followed, when details is non-null, by a booking block
     * and one block per chassis. Only the details part (details_text) goes to the printer, so the
     * status message appears on screen only. In the audit path details is null, so nothing
     * printable is built.
     */
    public void showAuditDialog(String dalogTitle, final SuccessMessage result, final OutGateLookupResponse details)
    {
        resultDialog = new Dialog(this);
        final boolean hasDefaultPrinter = AppUtils.hasDefaultPrinter(database);
        final int auditDialogLayout = R.layout.audit_dialog_layout;
        resultDialog.setContentView(auditDialogLayout);
        resultDialog.setTitle(dalogTitle);
        // hasDefaultPrinter is captured once here, but the click handler reads the audit checkbox
        // again when OK is pressed. The label and the action therefore follow the same rule,
        // evaluated at two different moments.
        if(hasDefaultPrinter && !auditCheckBox.isChecked())
        {
            Button btnOk = (Button)resultDialog.findViewById(R.id.btn_ok);
            btnOk.setText(R.string.print);
        }

        TextView txtAuditDetail = (TextView)resultDialog.findViewById(R.id.txt_audit_detail);
        StringBuilder sb = new StringBuilder(1024);
        final StringBuilder details_text = new StringBuilder(1024);
        sb.append(result.getStatusMsg());
        if(details != null)
        {
            // In the submit path, Issued Gate shows the local gate name followed by the value set
            // from AppUtils.getGateNameID in parentheses. The bill-to name is resolved locally
            // from the stored client id, not taken from the server text.
            details_text.append(String.format("\n\nBill To Client: %s\n" +
                            "Booking Number: %s\n" +
                            "Booking Notes: %s\n" +
                            "Issued Gate: %s\n" +
                            "Road Chassis: %s\n" +
                            "SCAC: %s\n" +
                            "Trucking Co: %s\n" +
                            "Stack Number: %s\n" +
                            "Driver Name: %s\n\n"
                    , AppUtils.lookupBillToClientName(this, database, 0, AppUtils.getFacilityID(this), AppUtils.getDepotID(this),details.getBillToCID())
                    , details.getBookingNumber()
                    , details.getBookingNotes()
                    ,AppUtils.getGateName(this) + " (" + details.getIssuedGate() + ")"
                    ,details.getRoadChassisID()
                    ,details.getSCAC()
                    ,details.getTruckCo()
                    ,details.getStackNumber()
                    ,details.getDriverName()
            ));

            // Chassis blocks are numbered from 1 in list order; for example, two chassis give
            // "Chassis #1" and "Chassis #2". The license plate line is skipped when the plate is
            // null or empty, and the damaged line appears only when the flag is set. Each block
            // ends with its EIR and a blank line.
            int chasiss_number = 1;
            for(LookupChassis chasiss : details.getChassis())
            {
                details_text.append(String.format(Locale.US,"Chassis #%d\n",chasiss_number));
                details_text.append(String.format(Locale.US,"Unit ID #%s\n",chasiss.getID()));
                if (chasiss.getLicensePlate() !=null && !chasiss.getLicensePlate().equals("")) {
                    details_text.append(String.format(Locale.US, "License Plate: %s\n", chasiss.getLicensePlate()));
                }
                if(chasiss.getDamaged())
                {
                    details_text.append("Chassis is damaged\n");
                }

                details_text.append(String.format("EIR: %s\n", chasiss.getEIR()));

                details_text.append("\n");
                ++chasiss_number;
            }

            sb.append(details_text);
        }

        // sb can be empty only when the status message is empty and there are no details; the
        // placeholder text then fills it.
        if(sb.toString().isEmpty())
        {
            sb.append("No information received from server");
        }

        txtAuditDetail.setText(sb.toString());

        Button btnOk = resultDialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Print path: the header is a title plus the local time in MM-dd-yyyy HH:mm:ss,
                // and the body is the details text. The signature image path is added only when a
                // signature was captured on this screen. The result dialog stays open; onResult
                // dismisses it only when the print succeeds (code 50). Otherwise OK simply closes
                // the dialog.
                if(hasDefaultPrinter && !OutGateStack.this.auditCheckBox.isChecked()) {
                    ClientInfo printout = new ClientInfo();
                    DateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
                    df.setTimeZone(TimeZone.getDefault());
                    printout.setHeader("Out Gate Stack\n" + df.format(new Date()));
                    printout.setBody(details_text.toString());
                    if (OutGateStack.this.signatureCaptured) {
                        printout.setImagePath(Objects.requireNonNull(OutGateStack.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)) + File.separator + "signature.jpg");
                    }

                    ZebraPrintService.enqueuePrint(OutGateStack.this, printout, printReceiver);
                    OutGateStack.this.showProgressDialog("Printing Out Gate Information", null);
                } else{
                    resultDialog.dismiss();
                }
            }
        });

        Button btnCancel = resultDialog.findViewById(R.id.btn_dialog_Cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
        // Stretches the dialog window to fill the screen once it is showing; a null window leaves
        // the default size.
        Window window = resultDialog.getWindow();
        if(window !=null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }



    /**
     * Replaces the progressDialog field on every call. Because the dialog is non-cancelable, it
     * stays up until onResult dismisses it.
     */
    public void showProgressDialog(String message,String title) {
        progressDialog = new ProgressDialog(this);
        progressDialog. setCancelable(false);
        progressDialog.setMessage(message);
        if(title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.show();
    }

    @Override
    public void onResult(int resultCode, final Bundle resultData) {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        Log.d("onReceiveResult", "Cancelled progressdialog");

        if (resultCode == 50) {

            Log.i("onReceive Result", "resultcode 50");

            Toast.makeText(this, "Out Gate Stack printed", Toast.LENGTH_LONG).show();

            if (resultDialog !=null && resultDialog.isShowing())
            {
                resultDialog.dismiss();
            }

        }

        if (resultCode == 55) {

            Log.i("onReceive Result", "resultcode 55");

            AlertDialog.Builder alert= new AlertDialog.Builder(new ContextThemeWrapper(OutGateStack.this,android.R.style.Theme_Holo_Light_Dialog));
            alert.setTitle("Printer error");
            alert.setMessage(resultData.getString("error"));
            alert.setCancelable(false);

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.d("onReceiveResult", "Yes was clicked");
                    ClientInfo printout = (ClientInfo) resultData.getParcelable("printout");
                    ZebraPrintService.enqueuePrint(OutGateStack.this, printout, printReceiver);

                }
            });

            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog alertDialog = alert.create();
            alertDialog.show();

            Log.d("onReceiveResult", "Show AlertDialog");

            // The dialog buttons are looked up after show(), because AlertDialog creates them only
            // when the dialog is shown.
            Button btnNegetive = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegetive.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.brand_blue));
            btnNegetive.setTextColor(Color.WHITE);
            Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.brand_blue));
            btnPositive.setTextColor(Color.WHITE);

        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 300)
        {
            if(resultCode == RESULT_OK)
            {
                signatureCaptured = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int outGateLayout = R.layout.out_gate_stack_layout;
        setContentView(outGateLayout);
        ActionBarCompat actionBar = getActionBarCompat();

        DmsDatabaseHelper dbHelper = new DmsDatabaseHelper(this);
        // The database is opened before ServiceHolder and the signature setting, because both of
        // them take it.
        database = dbHelper.getWritableDatabase();
        if(actionBar !=null)
        {
            actionBar.setHomeButtonEnabled(true);
            final String titlebarText = " Acme Depot";
            actionBar.setTitle(titlebarText);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setLogo(R.drawable.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // The receiver is created, with a Handler made on the main thread during onCreate, before
        // any print can be queued from the result dialog.
        printReceiver = new ResultCallbackReceiver(new Handler());
        printReceiver.setListener(this);


        bookingNumberField = (EditText)findViewById(R.id.booking_number_field);
        stackNumberField = (EditText)findViewById(R.id.stack_number_field);
        scacField = (EditText)findViewById(R.id.scac_field);
        driverNameField = (EditText)findViewById(R.id.driver_name_field);
        truckNumberField = (EditText)findViewById(R.id.truck_number_field);
        commentsField = (EditText)findViewById(R.id.comments_field);

        auditCheckBox = (CheckBox)findViewById(R.id.chk_audit);
        lookupButton = (Button)this.findViewById(R.id.btn_lookup);

        ServiceHolder serviceHolder = new ServiceHolder(database, this);
        service = serviceHolder.getApi();

        signatureRequired = AppUtils.isOutGateSignatureEnabled(this, database);

        // Restores the capture flag after recreation, such as a rotation, so the user is not asked
        // to sign again.
        if(savedInstanceState !=null)
        {
            signatureCaptured = savedInstanceState.getBoolean("issigcapt");
        }

        lookupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Booking number, stack number and SCAC must be non-empty. The text is not
                // trimmed, so a single space counts as filled in. Driver name, truck number and
                // comments are optional.
                if(!bookingNumberField.getText().toString().isEmpty() && !stackNumberField.getText().toString().isEmpty() && !scacField.getText().toString().isEmpty())
                {
                    if(signatureRequired && !signatureCaptured)
                    {
                        Toast.makeText(OutGateStack.this, "A signature is required", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The constructor takes booking, SCAC, stack number, then the audit flag.
                        // That is not the order the fields are read from the screen, so keep it in
                        // step with OutGateStackLookup. Facility and depot ids are sent as strings
                        // built by concatenation with "".
                        OutGateStackLookup lookup = new OutGateStackLookup(bookingNumberField.getText().toString(),
                                scacField.getText().toString(),
                                stackNumberField.getText().toString(),
                                auditCheckBox.isChecked());
                        service.findOutGateStack(AppUtils.getIssuedByID(OutGateStack.this),
                                        AppUtils.getClientID(OutGateStack.this),
                                        "" + AppUtils.getFacilityID(OutGateStack.this),
                                        "" + AppUtils.getDepotID(OutGateStack.this), lookup)
                                .enqueue(new Callback<OutGateStackLookupResponse>()
                                {
                                    @Override
                                    public void onResponse(Call<OutGateStackLookupResponse> call, retrofit2.Response<OutGateStackLookupResponse> response)
                                    {
                                        // If the API returned a failure, then we know for certain there was a problem
                                        if (response.isSuccessful())
                                        {
                                            try {
                                                lookupResponse = response.body();
                                            }
                                            catch(NullPointerException nEx)
                                            {
                                                nEx.printStackTrace();
                                            }

                                            // A successful HTTP status with no body ends the flow
                                            // here with an error dialog.
                                            if(lookupResponse == null)
                                            {
                                                showErrorDialog("No information received from server");
                                                return;
                                            }

                                            // Now we have the response. If it's an error message, show an error dialog
                                            if(lookupResponse.getStackLookupStatus().getStatus().equalsIgnoreCase("error"))
                                            {
                                                // Status "error" is matched without regard to case.
                                                // The button is re-enabled and the server's message
                                                // is shown, and no submit follows.
                                                lookupButton.setEnabled(true);
                                                showErrorDialog(lookupResponse.getStackLookupStatus().getStatusMsg());
                                            }
                                            else
                                            {
                                                // Otherwise the lookup succeeded. If this was an audit request, then show
                                                // an audit dialog along with the result. Otherwise, go on and submit the out gate
                                                if(auditCheckBox.isChecked())
                                                {
                                                    // The audit path shows only the lookup status;
                                                    // passing null details means the dialog builds no
                                                    // printable text.
                                                    lookupButton.setEnabled(true);
                                                    showAuditDialog("OutGate Stack - Audit",lookupResponse.getStackLookupStatus(),null);
                                                }
                                                else
                                                {
                                                    Log.i("Response: ", lookupResponse.getStackLookupStatus().getStatusMsg());

                                                    // The user's screen fields are copied into the
                                                    // server's out-gate record, which is then sent back
                                                    // unchanged as the submit body. The gate id is
                                                    // stored as a string.
                                                    lookupResponse.getStackOutGateLookupResponse().setDriverName(driverNameField.getText().toString());
                                                    lookupResponse.getStackOutGateLookupResponse().setIssuedGate("" + AppUtils.getGateNameID(OutGateStack.this));
                                                    lookupResponse.getStackOutGateLookupResponse().setTruckNumber(truckNumberField.getText().toString());
                                                    lookupResponse.getStackOutGateLookupResponse().setComments(commentsField.getText().toString());
                                                    // The bill-to client name is resolved from the local
                                                    // database using the record's bill-to id, with the
                                                    // facility and depot from AppUtils.
                                                    lookupResponse.getStackOutGateLookupResponse().setBillToClientName(AppUtils.lookupBillToClientName(OutGateStack.this,
                                                            database, 0, AppUtils.getFacilityID(OutGateStack.this), AppUtils.getDepotID(OutGateStack.this),
                                                            lookupResponse.getStackOutGateLookupResponse().getBillToCID()));
                                                    // The signature part is attached from the fixed
                                                    // path only when one was captured on this screen,
                                                    // under field "signature" with type image/jpg.
                                                    service.submitOutGateStack(AppUtils.getIssuedByID(OutGateStack.this), AppUtils.getClientID(OutGateStack.this),
                                                            "" + AppUtils.getFacilityID(OutGateStack.this), "" + AppUtils.getDepotID(OutGateStack.this),
                                                            lookupResponse.getStackOutGateLookupResponse(),
                                                            signatureCaptured ? MultipartBody.Part.createFormData("signature", "signature.jpg", RequestBody.create(MediaType.parse("image/jpg"), new File(Objects.requireNonNull(OutGateStack.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)) + File.separator + "signature.jpg"))) : null)
                                                            .enqueue(new Callback<SuccessMessage>()
                                                            {
                                                                @Override
                                                                public void onResponse(Call<SuccessMessage> call, Response<SuccessMessage> response)
                                                                {
                                                                    // Check whether we have received a successful response or an
                                                                    // error response
                                                                    if (response.isSuccessful())
                                                                    {
                                                                        // If we've received a successful response, then
                                                                        // the request was successful and it's returned
                                                                        // a SuccessMessage down with it. If this is not
                                                                        // null, then it was successful.
                                                                        if(response.body() != null)
                                                                        {
                                                                            // The server's status becomes the dialog title. The
                                                                            // stored out-gate record is passed as details so the
                                                                            // result can be printed.
                                                                            showAuditDialog(response.body().getStatus(), response.body(), lookupResponse.getStackOutGateLookupResponse());
                                                                        }
                                                                    }
                                                                    else
                                                                    {
                                                                        if(response.body() != null)
                                                                        {
                                                                            showErrorDialog(response.body().getStatusMsg());
                                                                        }
                                                                        else
                                                                        {
                                                                            // Used when the error response carries no body; for
                                                                            // example, HTTP 500 produces "Received error code
                                                                            // 500 sending OutGate to …".
                                                                            showErrorDialog(String.format(Locale.US,"Received error code %d sending OutGate to Acme Depot",
                                                                                    response.code()));
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<SuccessMessage> call, Throwable t) {
                                                                    // A transport failure, with no HTTP response, shows
                                                                    // only a toast with the exception message.
                                                                    Toast.makeText(OutGateStack.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // A non-2xx lookup shows the HTTP reason phrase from
                                            // the response.
                                            showErrorDialog(response.message());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<OutGateStackLookupResponse> call, Throwable t)
                                    {
                                        Toast.makeText(OutGateStack.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                }
                else
                {
                    Toast.makeText(OutGateStack.this, "You must enter a Booking Number, Stack Number and SCAC", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final int outGateStackMenu = R.menu.out_gate_stack_menu;
        getMenuInflater().inflate(outGateStackMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        int signatureItemId = R.id.mi_signature;

        // The signature item starts CaptureSignature with request code 300, which onActivityResult
        // checks. super is still called for every item.
        if(id == signatureItemId)
        {
            Intent sigCaptureIntent = new Intent(this, CaptureSignature.class);
            startActivityForResult(sigCaptureIntent, 300);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "issigcapt", the same key onCreate reads on restore.
        outState.putBoolean("issigcapt",signatureCaptured);
        super.onSaveInstanceState(outState);
    }
}
