/*
 * Runs the in-gate review screen. It reads the local ingate table and turns each row into a
 * chassis, genset or unit model for a RecyclerView adapter. It also collects gate photos and a
 * driver signature, then submits everything to the server as one multipart request. The adapter's
 * submit button calls submitInGate. A successful response is stored in submitResult and leads
 * through an optional print and an optional estimate prompt. The activity then finishes with
 * GO_HOME or START_ESTIMATE. The progress dialog text, photo counter, signature flag and request
 * id are fields, saved or rebuilt across pause and recreation so that a retried submit keeps the
 * same state.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.GateStackApi;
import app.api.ServiceHolder;
import app.api.DmsApi;
import app.data.ReportSection;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import com.valnelio.dmsv2.ObjectModels.Chassis;
import com.valnelio.dmsv2.ObjectModels.Genset;
import com.valnelio.dmsv2.ObjectModels.InGateV3Response;
import com.valnelio.dmsv2.ObjectModels.InGateV3Submit;
import com.valnelio.dmsv2.ObjectModels.Unit;
import com.valnelio.dmsv2.ObjectModels.UnitBase;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ResultListener so that printerManager can hand print outcomes back to onResult once a
 * job queued through the print service finishes.
 */
public class InGateEquipmentInfoV3 extends AppCompatActivity implements ResultCallbackReceiver.ResultListener {

    /**
     * Generated once in onCreate, written to the saved state and read back in
     * onRestoreInstanceState. A submit retried after the activity is recreated therefore sends the
     * same request id.
     */
    UUID requestId;

    // Static strings
    private static final int REQUEST_TAKE_PHOTO = 560;
    /**
     * Request codes that onActivityResult uses to tell the camera return apart from the signature
     * capture return.
     */
    private static final int REQUEST_SIGN_DOCUMENT = 15;
    /**
     * Result codes passed to setResult for the caller. START_ESTIMATE comes with the in-gate date
     * extra, and GO_HOME comes with an empty intent.
     */
    private static final int GO_HOME = 805;
    private static final int START_ESTIMATE = 810;

    private static final String TAG = "TAG";
    private static final String AUTHORITY = "com.valnelio.dmsv2.provider";
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState. A key changed in one
     * place must be changed in the other.
     */
    private static final String SIGNATURE_CAPTURED = "SignatureCaptured";
    private static final String RECYCLERVIEW = "RECYCLERVIEW";
    private static final String DRIVERCHASSIS = "DRIVERCHASSIS";
    private static final String PHOTO_NUMBER = "photo_num";
    private static final String PHOTO_URI = "fileUri";
    private static final String UUID_STRING = "UUID";

    SQLiteDatabase database;
    /**
     * ReportSection rows in _id order. Index 0 supplies the bill-to customer, the trucking company
     * name and the base record for the submit, so the ingate table must hold at least one row.
     */
    List recordList = new ArrayList();
    /**
     * One model per ingate row, built in onCreate and handed to the adapter, which then owns the
     * editing of these objects.
     */
    ArrayList unitList = new ArrayList();
    /**
     * Filled from the UNITIDS intent extra. Its values under the keys "1" and "2" are compared
     * with unit numbers to decide which rows become Chassis and which become Genset.
     */
    HashMap unitIds = new HashMap();
    DmsApi inGateDao;
    UnitAdapter unitAdapter;
    /**
     * Stays empty in this activity. It is passed to the adapter and written to igMateID, with null
     * written as "".
     */
    String mateId = "";

    // Printer
    public ResultCallbackReceiver printerManager;

    /**
     * The current progress dialog, which showProgressDialog or printInGate replace. The response
     * callbacks, onResult and onPause dismiss it.
     */
    ProgressDialog progressDialog;
    String progressTitle;
    String progressMessage;
    /**
     * Set to true by onPause when the progress dialog was up. onResume then rebuilds the dialog
     * from progressMessage and progressTitle. The network callbacks set it back to false so a
     * finished request is not followed by a stale dialog.
     */
    Boolean dialogWasShowing = false;

    RecyclerView recyclerView;
    String photoDirectory;
    /**
     * Number used for the next photo file name. It starts at 1 and rises after every camera
     * return, and it is kept in the saved state so names are not reused after recreation.
     */
    int photoNumber = 1;
    Uri photoUri;
    /**
     * True only after CaptureSignature returns RESULT_OK. It gates submitting, decides whether
     * signature.jpg is uploaded, and decides whether the printout carries the signature.
     */
    boolean signatureCaptured;

    // Location lookup
    LocationTracker locationHelper;

    GateStackApi inGateApi;

    Boolean flagD = false;
    Boolean flagE = false;
    /**
     * The server's version of the submit, parsed from the response data. Its eir, billToCid,
     * userId and inDateTime feed the result dialogs, printing, the estimate prompt and the row
     * update.
     */
    InGateV3Submit submitResult;
    String title;
    String message;
    int unitCount;
    /**
     * ORed over all units after a successful response. Nothing shown here resets it to false, so
     * once true it stays true for the life of the activity.
     */
    boolean hasDamage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_gate_equipment_info_v3);

        // Create the database.
        database = new DmsDatabaseHelper(InGateEquipmentInfoV3.this).getWritableDatabase();

        inGateDao = new DmsApi(this, database);

        // Setup printer callback
        printerManager = new ResultCallbackReceiver(new Handler());
        // The listener is registered before any print can be queued, so every print outcome
        // reaches onResult.
        printerManager.setListener(this);

        // getExternalFilesDir returns null when shared storage is unavailable, and requireNonNull
        // turns that into an exception at startup rather than a failure later.
        photoDirectory = Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_PICTURES)).toString();

        final ServiceHolder holder = new ServiceHolder(database, this).getInstance();

        // Set up the toolbar

        ActionBar ab = this.getSupportActionBar();
        if (ab != null ) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(" " + "Harborline DMS");
            ab.setDisplayShowTitleEnabled(true);
            ab.setIcon(2131623936);
            ab.setDisplayUseLogoEnabled(true);
        }

        // Without extras, unitCount stays 0 and unitIds keeps its empty map. The title switch
        // below then leaves the layout's default text.
        Bundle incomingData = getIntent().getExtras();
        if (incomingData != null) {
            unitCount = incomingData.getInt("UnitCount");
            unitIds = (HashMap) this.getIntent().getSerializableExtra("UNITIDS");
        }
        requestId = AppUtils.generateUuid();

        final TextView menutitle = findViewById(R.id.menuTitle);
        // Only counts of 1, 2 and 3 pick a title string. Any other count keeps whatever text the
        // layout sets.
        switch (unitCount) {
            case 1:
                menutitle.setText(getString(2131755231));
                break;
            case 2:
                menutitle.setText(getString(2131755230));
                break;
            case 3:
                menutitle.setText(getString(2131755232));
                break;
        }

        // Load InGate records
        loadIngateRecords();
        // The tests run in order, so the chassis test wins. A row of type 1, or whose unit number
        // matches unitIds "1", becomes a Chassis. Otherwise type 4 or a match with "2" makes a
        // Genset, and every other row becomes a Unit. For example, a type 4 row numbered like
        // unitIds "1" still becomes a Chassis. equalsIgnoreCase returns false for a null argument,
        // so a missing key just falls back to the type check.
        for (Object aRecordList : recordList) {
            ReportSection reportSection = (ReportSection) aRecordList;
            if (reportSection.type == 1
                    || reportSection.unitNumber.equalsIgnoreCase((String) unitIds.get("1")))
            {
                // Driver license and state come from the record, which loadIngateRecords always
                // sets to empty strings. The license expiration is passed through unchanged when
                // it is null or "", and through the MMddyy formatter otherwise.
                unitList.add(new Chassis(reportSection.unitNumber,
                        reportSection.size,
                        reportSection.inDateTime,
                        reportSection.freightOwnerTypeId,
                        reportSection.mcmvProblem,
                        reportSection.vinNumber,
                        (reportSection.licenseExpiration != null && !reportSection.licenseExpiration.equals("")) ?
                                new SimpleDateFormat("MMddyy", Locale.US).format(reportSection.licenseExpiration) :
                                reportSection.licenseExpiration,
                        reportSection.licensePlate,
                        reportSection.doNumber,
                        reportSection.doDate,
                        reportSection.freightOwnerId,
                        reportSection.freightOwnerName,
                        reportSection.overheight,
                        reportSection.holdReason,
                        reportSection.doProblem,
                        reportSection.driverLicense,
                        reportSection.driverState));
            } else if (reportSection.type == 4
                    || reportSection.unitNumber.equalsIgnoreCase((String) unitIds.get("2")))
            {
                Genset genset = new Genset(
                        reportSection.unitNumber,
                        reportSection.size,
                        reportSection.inDateTime,
                        reportSection.freightOwnerTypeId,
                        reportSection.mcmvProblem,
                        reportSection.vinNumber,
                        reportSection.freightOwnerId,
                        reportSection.freightOwnerName,
                        reportSection.pretripNeeded,
                        false);
                unitList.add(genset);
            }
            else
                {
                Unit unit = new Unit(reportSection.unitNumber,
                        reportSection.size,
                        reportSection.inDateTime,
                        reportSection.freightOwnerTypeId,
                        reportSection.mcmvProblem,
                        reportSection.vinNumber,
                        !reportSection.reeferUnit,
                        reportSection.truManufacturer,
                        reportSection.tareWeight,
                        reportSection.maxGross,
                        reportSection.freightOwnerId,
                        reportSection.freightOwnerName,
                        reportSection.pretripOverrideReason,
                        reportSection.unitMfgRating,
                        reportSection.type,
                        reportSection.truSerialNum,
                        reportSection.accessScheduleId,
                        reportSection.pretripNeeded);
                unitList.add(unit);
            }
        }
        // A tracker is created only when the GPS photo setting is on. Otherwise locationHelper
        // stays null and timestampImage receives null.
        if (AppUtils.getGPSPhotos(this))
            locationHelper = new LocationTracker(this);

        inGateApi = holder.getApi();
        recyclerView = findViewById(R.id.inGateInfoRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // The adapter's submit button calls submitInGate. The bill-to id and company name come
        // from the first ingate row, so recordList.get(0) needs a non-empty table here.
        unitAdapter = new UnitAdapter(unitList, mateId, database, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInGate();
            }
        }, ((ReportSection) recordList.get(0)).billToCid,
                ((ReportSection) recordList.get(0)).inCompanyName);

        recyclerView.setLayoutManager(layoutManager);
        // No view cache: a row that scrolls off is recycled at once, so onViewRecycled copies its
        // values into the adapter before saveAndValidate, which reads only the rows on screen.
        recyclerView.setItemViewCacheSize(0);
        DividerItemDecoration divider = new DividerItemDecoration(
                recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(unitAdapter);
        recyclerView.scrollToPosition(0);

    } // onCreate()

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirm_in_gate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch(id) {
            // Builds the next photo name with a two-digit minimum: photoNumber 1 gives G01.jpg, 12
            // gives G12.jpg and 100 gives G100.jpg. The FileProvider URI under AUTHORITY lets the
            // camera app write the full image straight into the pictures directory. The URI is
            // kept in photoUri so onActivityResult can stamp that file.
            case 2131297024:
                String fileName = String.format(Locale.US, "G%02d.jpg", photoNumber);
                photoUri = FileProvider.getUriForFile(InGateEquipmentInfoV3.this, AUTHORITY, new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + fileName));
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                return true;
            case 2131297022:
                // The flag is cleared before launching the capture. Only a RESULT_OK return sets
                // it again, so a cancelled capture blocks submitting until a new signature is
                // taken.
                signatureCaptured = false;
                Intent signatureTaker = new Intent(this, CaptureSignature.class);
                signatureTaker.putExtra("DriverName", unitAdapter.driverName);
                startActivityForResult(signatureTaker, REQUEST_SIGN_DOCUMENT);
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                // Posted to a Handler, so the stamping runs after onActivityResult returns. An
                // IOException is only printed. The file is still picked up by buildPhotoParts
                // because that selection goes by name.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppUtils.timestampImage(InGateEquipmentInfoV3.this, photoUri, locationHelper);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Runs on any camera return, including a cancel. A cancelled shot leaves a gap in the
            // numbering but never reuses a name that a saved photo may already hold.
            photoNumber++;
        } else if (requestCode == REQUEST_SIGN_DOCUMENT) {
            if (resultCode == RESULT_OK) {
                signatureCaptured = true;
            }
        }
    }

    private void loadIngateRecords() {
        // Columns are read by position below, so the table's column order must match indices 0
        // through 57. ORDER BY _id keeps the record order in line with the _id values that
        // updateIngateRows writes back to.
        String query = "SELECT * FROM ingate ORDER BY _id;";

        Cursor cursor = database.rawQuery(query, null);

        // moveToFirst is false on an empty table, and recordList then stays empty.
        if (cursor.moveToFirst()) {
            do {
                ReportSection record = new ReportSection();
                record.id = cursor.getInt(0);
                record.dmsClientId = cursor.getInt(1);
                record.vendorId = cursor.getInt(2);
                record.depotId = cursor.getInt(3);
                record.billToCid = cursor.getInt(4);
                record.eir = cursor.getString(5);
                record.unitNumber = cursor.getString(6);
                record.bookingNumber = cursor.getString(7);
                record.sealNumber = cursor.getString(8);
                record.inDateTime = cursor.getString(9);
                record.type = cursor.getInt(10);
                record.size = cursor.getString(11);
                record.maxGross = cursor.getString(12);
                // Flag columns are stored as integers. Only the value 1 reads as true, and any
                // other value reads as false.
                record.overheight = cursor.getInt(13) == 1;
                record.isEmpty = cursor.getInt(14) == 1;
                record.line = cursor.getString(15);
                record.containerOwner = cursor.getString(16);
                record.freightOwnerId = cursor.getString(17);
                record.freightOwnerName = cursor.getString(18);
                record.interchangeOwnerId = cursor.getString(19);
                record.pretripNeeded = cursor.getInt(20) == 1;
                record.pretripOverride = cursor.getInt(21) == 1;
                record.pretripOverrideReason = cursor.getString(22);
                record.onHold = cursor.getInt(23) == 1;
                record.holdReason = cursor.getString(24);
                record.licensePlate = cursor.getString(25);
                record.doNumber = cursor.getString(26);
                record.doDate = cursor.getString(27);
                record.doProblem = cursor.getInt(28) == 1;
                record.licenseExpiration = cursor.getString(29);
                record.mcmvDate = cursor.getString(30);
                record.mcmvProblem = cursor.getInt(31) == 1;
                record.vinNumber = cursor.getString(32);
                record.location = cursor.getString(33);
                record.scac = cursor.getString(34);
                record.inCompanyName = cursor.getString(35);
                record.tareWeight = cursor.getString(36);
                record.manufacturer = cursor.getString(37);
                record.mfgYear = cursor.getString(38);
                record.unitMfgRating = cursor.getString(39);
                record.unitStatus = cursor.getString(40);
                record.reeferUnit = cursor.getInt(41) == 1;
                record.truManufacturer = cursor.getString(42);
                record.truSerialNum = cursor.getString(43);
                record.truMode = cursor.getString(44);
                record.isReefer = cursor.getInt(45) == 1;
                record.isTemp = cursor.getInt(46) == 1;
                record.isPreCool = cursor.getInt(47) == 1;
                record.oohReason = cursor.getString(48);
                record.freightOwnerTypeId = cursor.getString(49);
                record.interchangeOwnerTypeId = cursor.getString(50);
                record.accessScheduleId = cursor.getString(51);
                record.portId = cursor.getString(52);
                record.terminalId = cursor.getString(53);
                record.portName = cursor.getString(54);
                record.terminalName = cursor.getString(55);
                record.notes = cursor.getString(56);
                record.preTripExceptionType = cursor.getString(57);
                // These two fields are not read from the table. They start empty and the driver
                // details are entered through the adapter.
                record.driverLicense = "";
                record.driverState = "";
                recordList.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    private ArrayList buildPhotoParts() {
        // Each matching file becomes an image/jpeg part whose form field name and file name are
        // both the file's own name, for example G03.jpg under the field G03.jpg.
        ArrayList<MultipartBody.Part>photoParts = new ArrayList<>();
        File photoDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (photoDirectory != null) {
            File[] images = photoDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The match is case-insensitive and must cover the whole name. G01.jpg and
                    // g7.JPG match, but photo.jpg does not. signature.jpg is included only when a
                    // signature was captured, so an old signature file is left out after a
                    // cancelled capture.
                    if (signatureCaptured)
                        return name.matches("(?i)g.*\\.jpg|signature\\.jpg");
                    else
                        return name.matches("(?i)g.*\\.jpg");
                }
            });
            for (File image : images) {
                RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), image);
                MultipartBody.Part part = MultipartBody.Part.createFormData(image.getName(), image.getName(), file);
                photoParts.add(part);
            }
        }
        return photoParts;
    }
    private void showResultDialog(String title, String message) {
        // The dialog cannot be cancelled, so OK is the only way on. With damage and a parsed
        // result, OK opens the estimate prompt; otherwise it finishes with GO_HOME.
        this.message = message;
        this.title = title;
        Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasDamage && submitResult != null) {
                    showEstimatePrompt("Start Estimate", "The in-gated equipment has damages, would you like to start an estimate?", submitResult);
                }
                else {
                    Intent returnIntent = new Intent();
                    setResult(GO_HOME, returnIntent);
                    finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons only when shown, so getButton and the styling must come
        // after show().
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setBackgroundColor(getResources().getColor(R.color.BlustarSky));
        btn.setTextColor(Color.WHITE);
    }
    /**
     * Stores the message and title so onResume can rebuild the dialog after onPause dismissed it.
     * The arguments come in the order message, then title.
     */
    public void showProgressDialog(String message, String title) {

        this.progressMessage = message;
        this.progressTitle = title;
        progressDialog = new ProgressDialog(InGateEquipmentInfoV3.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        if (title != null) {
            progressDialog.setTitle(title);
        }
        progressDialog.show();
    }

    public void submitInGate() {
        Log.d(TAG, "Clicked Submit");
        // Because of the && order, saveAndValidate runs on every click, even without a signature.
        // The visible rows are saved into the units and the adapter's errorMessage is refreshed
        // before the else branch reads it.
        if (unitAdapter.saveAndValidate() && signatureCaptured) {
            // Units and photo parts are gathered before the request is built. The photos are
            // whatever gate and signature files sit in the pictures directory at this moment.
            ArrayList<UnitBase> unitsParts = unitAdapter.getUnits();
            ArrayList<MultipartBody.Part> partArrayList = buildPhotoParts();
            ((ReportSection) recordList.get(0)).billToCid = unitAdapter.customerId;
            // The first record carries the customer chosen in the adapter, and it is updated before
            // being wrapped into the submit.
            InGateV3Submit submit = new InGateV3Submit(
                    (ReportSection) recordList.get(0),
                    AppUtils.getIssuedByID(this),
                    null,
                    unitsParts,
                    unitAdapter.driverChassis,
                    unitAdapter.getDriverLicense(),
                    unitAdapter.getDriverState(),
                    null);
            // The request carries the activity's requestId, the issuer id, the submit body and the
            // photo parts. On Android, Retrofit runs enqueue callbacks on the main thread, which
            // is why they can touch dialogs and views directly.
            Call<InGateV3Response> call = inGateApi.submitInGateV3(requestId, AppUtils.getIssuedByID(this), submit, partArrayList);
            // Builds the progress text from the adapter's count. A count of 1 gives "In-gating 1
            // unit.", and a count of 3 gives "In-gating 3 units.".
            showProgressDialog(
                    "In-gating " + unitAdapter.getUnitCount() + " unit" + (unitAdapter.getUnitCount() > 1 ? "s" : "") + "." + "\r\nThis may take up to 75 seconds.",
                    "Performing In Gate");
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    Log.d(TAG, "In onResponse");
                    // Cleared first, so an onResume after the response does not reopen the
                    // progress dialog.
                    dialogWasShowing = false;
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            Log.d(TAG, "In onResponse, isSuccessful, response.body != null");
                            // The data field is parsed with a date format of
                            // yyyy-MM-dd'T'HH:mm:ss. The result replaces submitResult, which the
                            // print, dialog and estimate steps read afterwards.
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            submitResult = (InGateV3Submit) gson.fromJson(((InGateV3Response) response.body()).data, InGateV3Submit.class);
                            Log.d("Tag", ((InGateV3Response) response.body()).message);
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                } else {
                                    Log.d(TAG, "In onResponse progressdialog null: " + (progressDialog == null ? "true" : "false"));
                                    Log.d(TAG, "In onResponse progressdialog showing: " + (progressDialog.isShowing() ? "true" : "false"));
                                }
                            } catch (Exception e) {
                                Log.e("InGateEquipmentInfoV3", "onResponse1: Error attempting to dismiss dialog. " + e.getMessage());
                            }

                            // Any damaged unit makes hasDamage true. For example, units that are
                            // clean, damaged and clean give true, and it cannot fall back to
                            // false.
                            for (UnitBase unit : (ArrayList<UnitBase>) unitAdapter.getUnits()) {
                                hasDamage = hasDamage || unit.isDamaged();
                            }

                            // With a default printer, the accepted dialog offers to print and its
                            // answer leads on to the estimate or home flow. Without one, the plain
                            // result dialog shows the same EIR.
                            if (AppUtils.hasDefaultPrinter(database)) {
                                showAcceptedDialog("In Gate Accepted",
                                        "In Gate completed for unit(s)\r\nAssigned Interchange: " + submitResult.eir + "\r\nWould you like to print In Gate?");
                            }
                            else {
                                showResultDialog("In Gate Accepted",
                                        "In Gate completed for unit(s)\r\nAssigned Interchange: " + submitResult.eir);
                            }
                        } else {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            } catch (Exception e) {
                                Log.e("InGateEquipmentInfoV3", "onResponse2: Error attempting to dismiss dialog. " + e.getMessage());
                            }
                            Log.d("Tag", "Body was null");
                        }
                    } // not success
                    else {
                        Log.d(TAG, "In onResponse !isSuccessful || response.body = null");
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            } else {
                                Log.d(TAG, "In onResponse progressdialog null: " + (progressDialog == null ? "true" : "false"));
                                Log.d(TAG, "In onResponse progressdialog showing: " + (progressDialog.isShowing() ? "true" : "false"));
                            }
                        } catch (Exception e) {
                            Log.e("InGateEquipmentInfoV3", "onResponse3: Error attempting to dismiss dialog. " + e.getMessage());
                        }
                        Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);


                        // The error body is parsed as an InGateV3Response. An IOException leaves
                        // the empty default response. Any other parse failure keeps the raw error
                        // text as the message with data set to null.
                        Gson gson = new Gson();
                        InGateV3Response errorResponse = new InGateV3Response();
                        String errorText = "";
                        try {
                            errorText = response.errorBody().string();
                            errorResponse = (InGateV3Response) gson.fromJson(errorText, InGateV3Response.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            errorResponse.message = errorText;
                            errorResponse.data = null;
                        }
                        // Gson returns null for empty input, so an empty error body ends up as a
                        // fresh default response instead of a null one.
                        if (errorResponse == null) {
                            errorResponse = new InGateV3Response();
                        }

                        // OK and dismiss do nothing. The user stays on the screen with the entered
                        // data and can submit again with the same requestId.
                        builder.setTitle("In Gate Failed")
                                .setMessage(errorResponse.message)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                            }
                        }).setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();

                        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
                        btn.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dialogWasShowing = false;
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    } catch (Exception e) {
                        Log.e("InGateEquipmentInfoV3", "onFailure: Error attempting to dismiss dialog. " + e.getMessage());
                    }
                    Log.d("Tag", "Error: " + t.getMessage());
                    Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String title = "";
                    String message = "";
                    // SocketTimeoutException is a subclass of IOException, so it must be tested
                    // first. Otherwise a timeout would get the generic network message.
                    if (t instanceof SocketTimeoutException) {
                        title = "Network Failure";
                        message = "Timeout receiving response from server.  Please check your device's connectivity.";
                    } else if (t instanceof IOException) {
                        title = "Network Failure";
                        message = "Error receiving response from server.  Please check your device's connectivity.";
                    } else {
                        title = "Failure during In-Gate process";
                        message = "Contact Harborline support with message: " + t.getMessage();
                    }
                    builder.setTitle(title)
                            .setMessage(message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }).setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
                    btn.setTextColor(Color.WHITE);
                }
            });
        } else {

            // The signature message takes priority over the adapter's error. If validation fails
            // with a null or empty errorMessage while a signature exists, no dialog is shown and
            // only the log line below is written.
            if (!signatureCaptured || (unitAdapter.errorMessage != null && !unitAdapter.errorMessage.isEmpty())) {
                Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String title = "";
                String message = "";
                if (!signatureCaptured) {
                    title = "Signature Required";
                    message = "You must include a signature to submit.";
                } else {
                    title = "Error in information";
                    message = unitAdapter.errorMessage;
                }
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }).setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();

                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
                btn.setTextColor(Color.WHITE);
            }
            Log.d("Tag", "User provided data error");
        }
    }

    @Override
    public void onResult(int resultCode, Bundle resultData) {

        // 50 is the print-passed code. The printing progress dialog opened by printInGate is
        // closed, then the flow moves on to the estimate prompt or home.
        if (resultCode == 50 ) { // print passed
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            catch (Exception e) {
                Log.e("InGateEquipmentInfoV3","onReceiveResult: Error attempting to dismiss dialog. " + e.getMessage());
            }
            if (hasDamage && submitResult != null)  {
                showEstimatePrompt("Start Estimate", "The in-gated equipment has damages, would you like to start an estimate?", submitResult);
            }
            else {
                setResult(GO_HOME, new Intent());
                finish();
            }
        }
        // 55 is the print-failed code. The activity stays open and the user chooses between a
        // retry and carrying on.
        if (resultCode == 55) { // print failed, don't finish the activity
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            catch (Exception e) {
                Log.e("InGateEquipmentInfoV3","onReceiveResult: Error attempting to dismiss dialog. " + e.getMessage());
            }
            Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Printer error");
            builder.setMessage(resultData.getString("error"));
            builder.setCancelable(false);
            // Yes re-enqueues the same ClientInfo found in resultData under "printout", without
            // reopening a progress dialog. No continues the normal flow.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClientInfo printout = (ClientInfo) resultData.getParcelable("printout");
                    ZebraPrintService.enqueuePrint(InGateEquipmentInfoV3.this, printout, printerManager);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (hasDamage && submitResult != null)  {
                        showEstimatePrompt("Start Estimate", "The in-gated equipment has damages, would you like to start an estimate?", submitResult);
                    }
                    else {
                        setResult(GO_HOME, new Intent());
                        finish();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            // The dialog is shown and styled only if the activity is not finishing, so nothing is
            // attached to a window that is going away.
            if (!isFinishing()) {
                dialog.show();
                Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
                btn.setTextColor(Color.WHITE);

                Button btn2 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn2.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
                btn2.setTextColor(Color.WHITE);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ((UnitAdapter)recyclerView.getAdapter()).saveAndValidate();

        Log.i("Tag", "onSaveInstanceState");
        ArrayList units = ((UnitAdapter)recyclerView.getAdapter()).getUnits();
        outState.putString(DRIVERCHASSIS, ((UnitAdapter)recyclerView.getAdapter()).driverChassis);
        // The adapter's current units go into the saved state as a parcelable list, together with
        // the driver chassis, photo counter, signature flag, pending photo URI and request id.
        outState.putParcelableArrayList(RECYCLERVIEW, units);
        outState.putInt(PHOTO_NUMBER, photoNumber);
        outState.putBoolean(SIGNATURE_CAPTURED, signatureCaptured);
        outState.putParcelable(PHOTO_URI, photoUri);
        outState.putSerializable(UUID_STRING, requestId);

        // onPause runs before this and sets dialogWasShowing. The progress title and message are
        // written only while it is true.
        if (dialogWasShowing) {
            outState.putBoolean("progressDialogShowing", true);
            outState.putString("progressDialogTitle", progressTitle);
            outState.putString("progressDialogMessage", progressMessage);
        }
        else {
            outState.putBoolean("progressDialogShowing", false);
        }

    } // onSaveInstanceState(outState)

    @Override
    protected void onPause() {
        Log.i("Tag", "onPause");
        super.onPause();

        // The progress dialog is dismissed while the activity is paused. The flag records that it
        // was up, so onResume shows it again with the same text.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            Log.i("Tag", "Dialog showing, dismissing");
            dialogWasShowing = true;
            progressDialog.dismiss();
        }
        else {
            dialogWasShowing = false;
            Log.i("Tag", "No dialog showing");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("Tag", "onRestoreInstanceState");
        if (savedInstanceState != null) {
            // Replaces the units that onCreate built from the table with the edited ones, then
            // restores the counter, signature flag, chassis, photo URI and request id. The UUID
            // comes back through its string form.
            ArrayList restoredList = (ArrayList) savedInstanceState.getParcelableArrayList(RECYCLERVIEW);
            ((UnitAdapter) recyclerView.getAdapter()).setUnits(restoredList);
            photoNumber = savedInstanceState.getInt(PHOTO_NUMBER);
            signatureCaptured = savedInstanceState.getBoolean(SIGNATURE_CAPTURED);
            ((UnitAdapter) recyclerView.getAdapter()).driverChassis = savedInstanceState.getString(DRIVERCHASSIS);
            photoUri = (Uri) savedInstanceState.getParcelable(PHOTO_URI);
            requestId = UUID.fromString(savedInstanceState.getSerializable(UUID_STRING).toString());
        }
    }

    @Override
    protected void onResume() {
        Log.i("Tag", "in onResume");
        super.onResume();

        // Rebuilds the progress dialog only when onPause found one showing and no network callback
        // has cleared the flag since.
        if (dialogWasShowing) {
            Log.d(TAG, "onResume creating dialog");
            showProgressDialog(progressMessage, progressTitle);
        }
    }

    /**
     * A code and label pair. Equality and hashing use only the code, so Option(3, "A") equals
     * Option(3, "B").
     */
    public static class Option {
        int code;
        String label;

        Option(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Option)) return false;
            Option option = (Option) o;
            return code == option.code;
        }

        @Override
        public int hashCode() {
            return Objects.hash(code);
        }
    }
    /**
     * An ArrayAdapter over Option objects that shows each option's label. items refers to the same
     * list that was passed in, and getItems returns it.
     */
    public static class OptionAdapter extends ArrayAdapter {

        ArrayList items;
        public OptionAdapter(Context context, int resource, ArrayList objects) {
            super(context, resource, objects);
            items = objects;
        }
        ArrayList getItems() {
            return items;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The open drop-down list reuses getView, so its rows show the same label text as the
            // closed view.
            return getView(position, convertView, parent);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The item layout must be a bare TextView for this cast to work. The text is set from
            // the option's label, so the adapter's default toString text is replaced.
            final TextView label = (TextView) super.getView(position, convertView, parent);
            label.setText(((Option)items.get(position)).label);
            return label;

        }
    }
    /**
     * Yes hands submitResult to printInGate, whose outcome arrives later in onResult. No skips
     * printing and goes straight to the estimate or home flow.
     */
    private void showAcceptedDialog(String title, String message) {
        Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                printInGate(submitResult);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasDamage && submitResult != null)  {
                    showEstimatePrompt("Start Estimate", "The in-gated equipment has damages, would you like to start an estimate?", submitResult);
                }
                else {
                    Intent returnIntent = new Intent();
                    setResult(GO_HOME, returnIntent);
                    finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
        btn.setTextColor(Color.WHITE);
        Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn2.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
        btn2.setTextColor(Color.WHITE);
    }
    private void printInGate(InGateV3Submit submit) {
        String inGateText;

        // The spinner stays up until onResult closes it. progressMessage and progressTitle are set
        // so that a pause during printing rebuilds the same dialog on resume.
        progressDialog = new ProgressDialog(InGateEquipmentInfoV3.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Printing In Gate");
        progressDialog.show();
        progressMessage = "Printing In Gate";
        progressTitle = null;

        inGateText = AppUtils.buildInGateHtml(this, database, submit);
        // Tabs become two spaces and a leading break is added. The steps below then strip bold
        // tags, halve runs of eight dashes and turn breaks into newlines. For example, <b>EIR</b>
        // then a tab then 123<br /> becomes a newline, "EIR  123" and a newline.
        inGateText = "<br />" + inGateText.replaceAll("\t", "  ");
        // Strip the HTML markup for the plain-text printout
        String inGateTextNoHtml = inGateText.replaceAll("<b>", "");
        inGateTextNoHtml = inGateTextNoHtml.replaceAll("</b>", "");
        // Each run of eight dashes becomes four, so a rule of sixteen dashes prints as eight.
        inGateTextNoHtml = inGateTextNoHtml.replaceAll("--------", "----");
        inGateTextNoHtml = inGateTextNoHtml.replaceAll("<br />", "\n");
        ClientInfo printJob = new ClientInfo();
        // The signature name line and the signature image are added only when a signature was
        // captured. The name line is appended after the text with no separator, and only when the
        // submit's unit has a non-empty driver name.
        if (signatureCaptured) {
            if (submit.unit != null && submit.unit.driverName != null && !submit.unit.driverName.isEmpty()) {
                inGateTextNoHtml += "Signature of: " + submit.unit.driverName;
            }
            printJob.setImagePath(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "signature.jpg");
        }

        printJob.setBody(inGateTextNoHtml);
        // The job is queued with printerManager as its receiver, so the result code comes back
        // through onResult.
        ZebraPrintService.enqueuePrint(InGateEquipmentInfoV3.this, printJob, printerManager);
    }
    /**
     * Yes sets the active EIR from the submit, writes the adapter's units back to the ingate rows,
     * and returns START_ESTIMATE with the in-gate date. No clears the active EIR to "" and returns
     * GO_HOME.
     */
    private void showEstimatePrompt(String title, String message, InGateV3Submit submit) {
        Context context = new ContextThemeWrapper(InGateEquipmentInfoV3.this, android.R.style.Theme_Holo_Light_Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.setActiveEIR(InGateEquipmentInfoV3.this, submit.eir);
                // The rows must be updated before finish, so the estimate started by the caller
                // can read the in-gate values from the table.
                updateIngateRows(submit);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("startEstimateInGateDate", submit.inDateTime);
                setResult(START_ESTIMATE, returnIntent);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.setActiveEIR(InGateEquipmentInfoV3.this, "");
                Intent returnIntent = new Intent();
                setResult(GO_HOME, returnIntent);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
        btn.setTextColor(Color.WHITE);
        Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn2.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.BlustarSky));
        btn2.setTextColor(Color.WHITE);
    }
    private void updateIngateRows(InGateV3Submit submit) {

        ContentValues cvs;
        // hh gives the hour on a 12-hour clock, and the pattern has no AM or PM field.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm:ss", Locale.US);
        String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());
        // Rows are updated by _id starting at 1, in adapter order. Two units update _id 1 and _id
        // 2. This relies on the table's _ids running from 1 in the same order loadIngateRecords
        // read them.
        int count = 1;

        for (UnitBase unit : (ArrayList<UnitBase>) unitAdapter.getUnits()) {
            cvs = new ContentValues();
            cvs.put("igBillToCID", submit.billToCid);
            cvs.put("igDate", currentDateAndTime);
            // A Unit writes its own equipType. A Chassis writes 1 and anything else writes 4, the
            // same codes onCreate uses to choose Chassis and Genset.
            cvs.put("igEquipmentType", unit instanceof Unit ? ((Unit) unit).equipType : unit instanceof Chassis ? 1 : 4);
            cvs.put("igEquipmentSize", unit.size);
            cvs.put("igCondition", unit.inCondition);
            cvs.put("igUsage", unit instanceof Unit ? ((Unit)unit).usage : "");
            cvs.put("igDismount", unit instanceof Chassis && ((Chassis)unit).dismount);
            cvs.put("igOnHold", unit.isHold);
            cvs.put("igOnHoldReason", unit.holdReason);
            cvs.put("igManufacturer", unit.manufacturer);
            cvs.put("igMfgDate", unit.manufacturerDate);
            cvs.put("igEquipmentGrade", unit instanceof Unit ? ((Unit)unit).grade : "");
            cvs.put("igCSCInsp", unit instanceof Unit ? ((Unit) unit).cscInspection : "");
            cvs.put("igTruckingCo", ((ReportSection)recordList.get(0)).inCompanyName);
            cvs.put("igDriverName", unit instanceof Unit ? ((Unit)unit).driverName : "");
            cvs.put("igVIN", unit instanceof Chassis ? ((Chassis)unit).vin : "");
            cvs.put("igLicense", unit instanceof Chassis ? ((Chassis)unit).licenseNumber : "");
            cvs.put("igLicenseState", unit instanceof Chassis ? ((Chassis)unit).licenseState : "");
            cvs.put("igLicenseExpiration", unit instanceof Chassis ? ((Chassis)unit).licenseExpirationDate : "");
            cvs.put("igFHWADate", unit instanceof Chassis ? ((Chassis)unit).fmcsaDate.toString() : "");
            cvs.put("igLicenseProblem", unit instanceof Chassis && ((Chassis)unit).fmcsaProblem);
            // The pretrip flag is true only for a Unit or a Genset that needs a pretrip. A Chassis
            // always writes false.
            cvs.put("igPreTrip", (unit instanceof Unit && ((Unit)unit).pretripNeeded) ||
                                            unit instanceof Genset && ((Genset) unit).pretripNeeded);
            // True means loaded: a Unit that is not empty. Every non-Unit writes false.
            cvs.put("igEmptyLoaded", unit instanceof Unit && !((Unit)unit).isEmpty);
            cvs.put("igSealNumber", unit instanceof Unit ? ((Unit) unit).seal : "");
            cvs.put("igGrossWeight", unit instanceof Unit ? ((Unit)unit).weight : "");
            cvs.put("igBookingNumber", unit instanceof Unit ? ((Unit) unit).bookingNumber : "");
            cvs.put("igNotes",unit.notes);
            cvs.put("igIssuedBy", submit.userId);
            cvs.put("igAcceptanceNumber", "");
            cvs.put("igOnHireDate", "");
            cvs.put("igOnHireLoc", "");
            cvs.put("igFrom", "");
            cvs.put("igLessee", "");
            cvs.put("igDPP", "");
            cvs.put("igCoverage", "");
            cvs.put("igDriverLicense", unit instanceof Chassis ? ((Chassis)unit).driverLicense : "");
            cvs.put("igDriverState", unit instanceof Chassis ? ((Chassis)unit).driverState : "");
            // A null mateId is written as "", so the column never receives null from this line.
            cvs.put("igMateID", mateId == null ? "" : mateId);

            database.update("ingate", cvs, "_id = ?", new String[]{String.valueOf(count++)});
        }
    }

} // class InGateEquipmentInfoV3
