/*
 * Drives the out-gate screen for a unit lookup result received under the "data" extra: it shows
 * the truck and booking fields and, for each present unit (equipment, companion, related), loads
 * customer, type, size and status spinners asynchronously. Each spinner's load callback fills it
 * and attaches a listener that writes the user's choice back into outGateData, which the submit
 * button's OutGateSubmitClickListener validates and sends. After a successful submit, printing
 * goes through the print service and its outcome returns to onResult via printReceiver. A
 * signature captured by CaptureSignature under request 300 is attached to the submit and the
 * printout.
 */
package com.valnelio.dmsv2;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import app.api.CargoDataMapper;
import app.api.EnvironmentApiClient;
import app.api.GateService;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;


public class GateAPIOutGate extends AppCompatActivity implements ResultCallbackReceiver.ResultListener
{

    /**
     * Built in onCreate from the open database; every spinner load, the SCAC lookup and the submit
     * go through it.
     */
    GateService apiClient;
    /**
     * Forwards print results to onResult; both the first print and any retry pass this same
     * receiver to the print service.
     */
    public ResultCallbackReceiver printReceiver;
    /**
     * Holds whatever showProgress last created; it stays null until the first submit.
     */
    ProgressDialog progressDialog;
    /**
     * The unit data being edited; selection listeners write into its units, and the submit passes
     * it into the request.
     */
    GateAPI.OutGateFindEquipmentResult outGateData;
    /**
     * Generated once per activity instance and sent with every submit from it.
     */
    UUID sessionId = AppUtils.generateUuid();

    /**
     * Kept across recreation under the "last_file" key.
     */
    Uri lastFileUri;
    /**
     * App-specific pictures directory; the signature is read from signature.jpg inside it for both
     * the submit and the printout.
     */
    String picturesDirPath;

    /**
     * Used by PrintDialogClickListener to reformat the booking first receive date before printing.
     */
    CargoDataMapper dateConverter = new CargoDataMapper();

    TextView dateStampView;
    EditText companionUnitInput;
    EditText relatedUnitInput;
    Button submitButton;

    EditText scacInput;
    EditText truckNumberInput;
    EditText licensePlateInput;
    EditText driverNameInput;
    EditText truckingCompanyInput;
    EditText equipmentUnitInput;
    EditText bookingInput;
    EditText ownerChassisInput;

    EditText equipmentCommentsInput;
    EditText companionCommentsInput;
    EditText relatedCommentsInput;

    EditText portNameInput;

    Spinner equipmentCustomerSpinner;
    Spinner equipmentTypeSpinner;
    Spinner equipmentSizeSpinner;
    Spinner equipmentStatusSpinner;

    Spinner companionCustomerSpinner;
    Spinner companionTypeSpinner;
    Spinner companionSizeSpinner;
    Spinner companionStatusSpinner;

    Spinner relatedCustomerSpinner;
    Spinner relatedTypeSpinner;
    Spinner relatedSizeSpinner;
    Spinner relatedStatusSpinner;

    CheckBox ownerChassisCheck;
    TextView ownerChassisLabel;

    CheckBox throughputCheck;
    TextView throughputLabel;

    CheckBox portCheck;

    CardView equipmentCard;
    CardView companionCard;
    CardView relatedCard;
    CardView portCard;

    /**
     * Set when CaptureSignature returns RESULT_OK for request 300; decides whether signature.jpg
     * is attached and printed.
     */
    boolean signatureCaptured;

    /**
     * Writable database opened in onCreate and closed in onDestroy; also used for the API client
     * and the default-printer check.
     */
    SQLiteDatabase database;

    /**
     * Shows a non-cancelable themed alert whose default button handlers only log, so a click just
     * closes it. A non-null listener replaces the default for its button, and the negative button
     * is added only when onNegativeString is non-empty, which is why callers pass "" for a single
     * OK button. Both buttons are restyled after show(), since the dialog creates its buttons only
     * when shown.
     */
    public void showMessageDialog(String title,
                                  String message,
                                  @Nullable
                                          DialogInterface.OnClickListener onClickListener,
                                  String onPositiveString,
                                  @Nullable
                                          DialogInterface.OnClickListener negativeClickListener,
                                  String onNegativeString)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(GateAPIOutGate.this, android.R.style.Theme_Holo_Light_Dialog) );

        builder.setMessage(message).setTitle(title).setCancelable(false)
                .setPositiveButton(onPositiveString, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Log.d("TAG","Automatically dismissed?");
                    }
                });

        // onNegativeString must be non-null, since isEmpty is called on it directly.
        if (!onNegativeString.isEmpty())
        {
            builder.setNegativeButton(onNegativeString, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Log.d("TAG","Cancel - Auto dismiss?");
                }
            });
        }

        // Set after the defaults so a supplied listener replaces the logging one on the same
        // button.
        if (onClickListener != null)
        {
            builder.setPositiveButton(onPositiveString, onClickListener);
        }

        if (negativeClickListener != null)
        {
            builder.setNegativeButton(onNegativeString, negativeClickListener);
        }

        AlertDialog alert = builder.create();
        alert.show();

        // The variable names are swapped relative to the buttons, but both get the same primary
        // color and white text, so the result is the same.
        Button posBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        posBtn.setBackgroundColor(getResources().getColor(R.color.primary));
        posBtn.setTextColor(Color.WHITE);

        Button negBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        negBtn.setBackgroundColor(getResources().getColor(R.color.primary));
        negBtn.setTextColor(Color.WHITE);
    }

    /**
     * Requests the bill-to-client list and returns at once; CustomerLoadCallback fills the spinner
     * when the reply arrives. showsChassisOnly sends chassis type "105", otherwise an empty
     * string; onCreate passes true for a companion or related unit of type 2.
     */
    public void loadCustomerSpinner(String clientId, String billing, String issuedBy, boolean showsChassisOnly, Spinner spinner)
    {
        String chassisType = "";

        if (showsChassisOnly)
        {
            chassisType = "105";
        }
        Call<GateAPI.ResponseContainer<List<GateAPI.BillToClient>>> call = apiClient.getBillToClients(clientId, billing, issuedBy, chassisType);
        call.enqueue(new CustomerLoadCallback(this,spinner));
    }

    /**
     * Sizes are requested for one equipment type sent as its decimal string, so type 20 is queried
     * as "20"; SizeLoadCallback then preselects selectedSize.
     */
    public void loadSizeSpinner(Spinner spinner, short selectedType, String selectedSize)
    {
        Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentSize>>> call =
                apiClient.getEquipmentSizes(String.format("%s",selectedType));

        call.enqueue(new SizeLoadCallback(this,spinner, selectedSize));
    }

    /**
     * Statuses depend on both the client and the equipment type, each sent as a decimal string;
     * StatusLoadCallback preselects selectedStatus.
     */
    public void loadStatusSpinner(Spinner spinner, short clientId, short equipmentType, short selectedStatus)
    {
        Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentStatus>>> call =
                apiClient.getEquipmentStatuses(String.format("%s",clientId), String.format("%s",equipmentType));

        call.enqueue(new StatusLoadCallback(this, spinner, selectedStatus));
    }

    /**
     * The type list takes no parameters; TypeLoadCallback preselects selectedType.
     */
    public void loadTypeSpinner(Spinner spinner, short selectedType)
    {
        Call<GateAPI.ResponseContainer<List<GateAPI.EquipmentType>>> call =
                apiClient.getEquipmentTypes();

        call.enqueue(new TypeLoadCallback(this,spinner, selectedType));
    }

    /**
     * Replaces progressDialog with a new non-cancelable dialog; the title is optional. onResult
     * and OutGateSubmitCallback dismiss whatever this field holds.
     */
    public void showProgress(String message, String title)
    {
        progressDialog = new ProgressDialog(GateAPIOutGate.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);

        if (title != null)
        {
            progressDialog.setTitle(title);
        }

        progressDialog.show();
    }

    /**
     * Receives print-service outcomes through printReceiver, and every result first dismisses any
     * showing progress dialog. Code 50 shows a toast, sets result 855 and finishes. Code 55 shows
     * a Yes/No dialog with the "error" text, where Yes re-enqueues the same print job and No only
     * closes the dialog. Any other code only dismisses the progress dialog.
     */
    @Override
    public void onResult(int resultCode, Bundle resultData)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        Log.d("onReceiveResult", "Cancelled progressdialog");

        if(resultCode == 50)
        {
            Log.i("onReceive Result", "resultcode 50");
            Toast.makeText(this, "Out Gate EIR printed",Toast.LENGTH_LONG).show();
            Intent returnIntent = new Intent();
            setResult(855,returnIntent);
            finish();
        }
        if(resultCode == 55)
        {
            Log.i("onReceive Result", "resultcode 55");
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GateAPIOutGate.this, android.R.style.Theme_Holo_Light_Dialog));
            builder.setTitle("Printer error");
            builder.setMessage(resultData.getString("error"));
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int id)
                {
                    Log.d("onReceiveResult", "Yes was clicked");


                    // The retry re-enqueues the same ClientInfo that came back under "printout". It
                    // uses the same receiver, so the new outcome returns here again.
                    ClientInfo printJob = resultData.getParcelable("printout");
                    ZebraPrintService.enqueuePrint(GateAPIOutGate.this, printJob, printReceiver);

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {

                }
            });

            AlertDialog dialog = builder.create();
            // No dialog is shown once the activity is finishing; the catch covers a window token
            // that is already gone, which makes show() throw BadTokenException.
            if (!isFinishing())
            {
                try
                {
                    dialog.show();
                    Log.d("onReceiveResult", "Show AlertDialog");

                    Button posBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    posBtn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.primary));
                    posBtn.setTextColor(Color.WHITE);

                    Button negBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    negBtn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.primary));
                    negBtn.setTextColor(Color.WHITE);
                }
                catch (WindowManager.BadTokenException bad)
                {
                    Log.d("APIOutGate", "Couldn't display ResultReceiver dialog because activity is closed.");
                }
            }



        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 300 with RESULT_OK sets the flag; a cancelled capture leaves any earlier
        // true value in place.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK)
        {
            signatureCaptured = true;
        }
    }

    /**
     * Order matters: outGateData comes from the "data" extra, is replaced by saved state when
     * present, and must be non-null before the first setText below dereferences it. The API client
     * needs the database opened first. Each present unit gets its four spinners loaded
     * asynchronously, and each absent unit has its card hidden.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_api_out_gate);
        AppUtils.installCrashHandler();
        ActionBar actionBar = getSupportActionBar();

        if(getIntent().getExtras() != null)
        {
            outGateData = (GateAPI.OutGateFindEquipmentResult) getIntent().getExtras().getSerializable("data");
        }

        database = new DmsDatabaseHelper(this).getWritableDatabase();

        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(" Example Depot");
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setLogo(R.mipmap.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        printReceiver = new ResultCallbackReceiver(new Handler() );
        printReceiver.setListener(this);

        apiClient = new EnvironmentApiClient(database, this).getApi();

        // Saved state wins over the intent extra, so spinner choices already written into
        // outGateData survive recreation.
        if (savedInstanceState != null)
        {
            signatureCaptured = savedInstanceState.getBoolean("issigcapt");
            outGateData = (GateAPI.OutGateFindEquipmentResult) savedInstanceState.getSerializable("outGateData");
            lastFileUri = savedInstanceState.getParcelable("last_file");
        }

        // requireNonNull throws when the app's external pictures directory is unavailable, which
        // getExternalFilesDir signals with null.
        picturesDirPath = Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString();

        companionUnitInput = findViewById(R.id.companion_unit);
        relatedUnitInput = findViewById(R.id.related_unit);
        dateStampView = findViewById(R.id.datestamp);
        submitButton = findViewById(R.id.submit);

        scacInput = findViewById(R.id.truck_scac);
        truckNumberInput = findViewById(R.id.truck_number);
        licensePlateInput = findViewById(R.id.truck_plate);
        driverNameInput = findViewById(R.id.truck_driver);
        truckingCompanyInput = findViewById(R.id.trucking);
        bookingInput = findViewById(R.id.booking);

        ownerChassisCheck = findViewById(R.id.owner_chassis);
        ownerChassisInput = findViewById(R.id.owner_chassis_number);
        ownerChassisLabel = findViewById(R.id.owner_chassis_number_label);
        throughputCheck = findViewById(R.id.throughput);
        throughputLabel = findViewById(R.id.throughput_label);
        portNameInput = findViewById(R.id.port_name);
        portCheck = findViewById(R.id.is_port);
        portCard = findViewById(R.id.port_card);

        dateStampView.setText(outGateData.dateStampString);
        bookingInput.setText(outGateData.bookingNumber);
        truckingCompanyInput.setText(outGateData.truckingCo);

        if(outGateData.scac != null)
        {
            scacInput.setText(outGateData.scac);
        }

        // Vessel bookings lock SCAC and trucking company; the submit also skips the
        // trucking-company check for them.
        scacInput.setEnabled(!outGateData.isVesselBooking);
        truckingCompanyInput.setEnabled(!outGateData.isVesselBooking);

        // A blank or missing port name hides the card with INVISIBLE, which keeps its layout
        // space; otherwise the port is shown read-only with its box checked and locked.
        if(outGateData.portName == null || outGateData.portName.trim().isEmpty())
        {
            portCard.setVisibility(View.INVISIBLE);
        }
        else
        {
            portCard.setVisibility(View.VISIBLE);
            portNameInput.setText(outGateData.portName);
            portNameInput.setEnabled(false);
            portCheck.setChecked(true);
            portCheck.setEnabled(false);
        }

        scacInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // A complete SCAC code has four characters
                if (s.toString().length() == 4)
                {
                    // A lookup is sent each time the text reaches exactly four characters, so
                    // retyping the code sends it again; a fifth character sends nothing and leaves
                    // the last name in place.
                    Call<GateAPI.ResponseContainer<String>> call = apiClient.getTruckingCompanyName(AppUtils.getClientID(GateAPIOutGate.this),s.toString());
                    call.enqueue(new Callback()
                    {
                        @Override
                        public void onFailure(Call call, Throwable t)
                        {
                            Log.d("TAG","Failed trying to get Trucking Company name");
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                        {
                            if (response.isSuccessful())
                            {
                                if (response.body() != null)
                                {
                                    // Only a reply with the success flag replaces the trucking
                                    // company; anything else leaves the typed value.
                                    if (((GateAPI.ResponseContainer)response.body()).success)
                                    {
                                        CharSequence truckCo = (CharSequence) ((GateAPI.ResponseContainer)response.body()).data;
                                        truckingCompanyInput.setText(truckCo);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        ownerChassisCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Unchecking hides the number with INVISIBLE but keeps its text; the submit reads
                // the number only while the box is checked.
                ownerChassisInput.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // Set after the listener is attached so a true value also makes the number field visible.
        ownerChassisCheck.setChecked(outGateData.isOwnerChassis);

        // For client "083" at depot 105 the owner-chassis label and box are removed with GONE.
        ownerChassisLabel.setVisibility( AppUtils.getClientID(this).equals("083") && AppUtils.getDepotID(this) == 105 ? View.GONE : View.VISIBLE);
        ownerChassisCheck.setVisibility( AppUtils.getClientID(this).equals("083") && AppUtils.getDepotID(this) == 105 ? View.GONE : View.VISIBLE);

        // For client "083" the throughput box and label are removed at depots 100 and 105.
        throughputCheck.setVisibility( AppUtils.getClientID(this).equals("083") && (AppUtils.getDepotID(this) == 100 || AppUtils.getDepotID(this) == 105) ? View.GONE : View.VISIBLE);
        throughputLabel.setVisibility( AppUtils.getClientID(this).equals("083") && (AppUtils.getDepotID(this) == 100 || AppUtils.getDepotID(this) == 105) ? View.GONE : View.VISIBLE);

        // With an equipmentCount of zero no card is hidden and no spinner is loaded.
        if(outGateData.equipmentCount > 0)
        {
            // A unit counts as present only with a non-empty fullUnitID; otherwise its card is
            // hidden and its spinner fields stay null, which PrintDialogClickListener checks.
            if (outGateData.equipment != null && !outGateData.equipment.fullUnitID.equals(""))
            {
                equipmentUnitInput = findViewById(R.id.equipment_unit);

                equipmentUnitInput.setText(outGateData.equipment.fullUnitID);

                equipmentCustomerSpinner = findViewById(R.id.equipment_customer);
                equipmentTypeSpinner = findViewById(R.id.equipment_type);
                equipmentSizeSpinner = findViewById(R.id.equipment_size);
                equipmentStatusSpinner = findViewById(R.id.equipment_status);
                equipmentCommentsInput = findViewById(R.id.equipment_comments);

                // The facility ID becomes a string by concatenation; the equipment customer list
                // is never limited to chassis clients.
                loadCustomerSpinner(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "", AppUtils.getIssuedByID(this), false, equipmentCustomerSpinner);
                loadTypeSpinner(equipmentTypeSpinner, outGateData.equipment.type);
                loadSizeSpinner(equipmentSizeSpinner, outGateData.equipment.type,outGateData.equipment.size);
                // Short.parseShort throws NumberFormatException for a non-numeric client ID; "083"
                // parses to 83.
                loadStatusSpinner(equipmentStatusSpinner, Short.parseShort(AppUtils.getClientID(this)), outGateData.equipment.type, outGateData.equipment.status);
            }
            else
            {
                equipmentCard = findViewById(R.id.equipment_card);
                equipmentCard.setVisibility(View.GONE);
            }

            if (outGateData.companion != null && !outGateData.companion.fullUnitID.equals(""))
            {
                companionUnitInput.setText(outGateData.companion.fullUnitID);

                companionCustomerSpinner = findViewById(R.id.companion_customer);
                companionTypeSpinner = findViewById(R.id.companion_type);
                companionSizeSpinner = findViewById(R.id.companion_size);
                companionStatusSpinner = findViewById(R.id.companion_status);
                companionCommentsInput = findViewById(R.id.companion_comments);

                // A companion of type 2 asks only for chassis clients.
                loadCustomerSpinner(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "", AppUtils.getIssuedByID(this), outGateData.companion.type == (short)2, companionCustomerSpinner);
                loadTypeSpinner(companionTypeSpinner, outGateData.companion.type);
                loadSizeSpinner(companionSizeSpinner, outGateData.companion.type, outGateData.companion.size);
                loadStatusSpinner(companionStatusSpinner,Short.parseShort(AppUtils.getClientID(this)), outGateData.companion.type, outGateData.companion.status);
            }
            else
            {
                companionCard = findViewById(R.id.companion_card);
                companionCard.setVisibility(View.GONE);
            }

            if (outGateData.related != null && !outGateData.related.fullUnitID.equals(""))
            {
                relatedUnitInput.setText(outGateData.related.fullUnitID);

                relatedCustomerSpinner = findViewById(R.id.related_customer);
                relatedTypeSpinner = findViewById(R.id.related_type);
                relatedSizeSpinner = findViewById(R.id.related_size);
                relatedStatusSpinner = findViewById(R.id.related_status);
                relatedCommentsInput = findViewById(R.id.related_comments);

                loadCustomerSpinner(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "",AppUtils.getIssuedByID(this), outGateData.related.type == (short)2,relatedCustomerSpinner);
                loadTypeSpinner(relatedTypeSpinner, outGateData.related.type);
                loadSizeSpinner(relatedSizeSpinner, outGateData.related.type,outGateData.related.size);
                loadStatusSpinner(relatedStatusSpinner, Short.parseShort(AppUtils.getClientID(this)),outGateData.related.type, outGateData.related.status);
            }
            else
            {
                relatedCard = findViewById(R.id.related_card);
                relatedCard.setVisibility(View.GONE);
            }
        }

        // The listener reads the fields found above; fields for absent units remain null.
        submitButton.setOnClickListener(new OutGateSubmitClickListener(this));

    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The signature item opens CaptureSignature with request code 300, the value
        // onActivityResult checks.
        if (id == R.id.menu_signature)
        {
            Intent i = new Intent(GateAPIOutGate.this, CaptureSignature.class);
            startActivityForResult(i, 300);
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        // The keys "issigcapt", "outGateData" and "last_file" match the ones onCreate reads back.
        outState.putParcelable("PrintReceiver", printReceiver );
        outState.putBoolean("issigcapt", signatureCaptured);
        outState.putSerializable("outGateData", outGateData);
        outState.putParcelable("last_file",lastFileUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        // Closes the database opened in onCreate, guarded so a database that was never opened or
        // is already closed is skipped.
        if (database != null && database.isOpen())
        {
            database.close();
        }
        super.onDestroy();
    }
}
