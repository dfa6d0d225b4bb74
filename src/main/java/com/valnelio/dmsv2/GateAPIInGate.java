/*
 * Drives a gate-in screen for up to three pieces of equipment (unit, companion and related),
 * described by the GateAPI.InGateFindEquipmentResult passed as the "data" intent extra. onCreate
 * binds a card's views only when its part is present, then starts asynchronous Retrofit calls.
 * Their callback classes fill the type, size, status, damage and location lists and write later
 * spinner choices back into inGateResult, the shared record the whole screen edits. Checkbox
 * listeners keep the damaged and roadable flags, status spinners and damage inputs in step, and a
 * status set aside before a forced change can be restored. Photos return through onActivityResult
 * and print outcomes through onResult. inGateResult, the signature flag, the last photo URI and
 * saved statuses survive recreation through the instance-state bundle.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.api.CargoDataMapper;
import app.api.EnvironmentApiClient;
import app.api.GateService;
import app.data.ItemAdapter;
import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.ObjectModels.PhotoItem;
import com.valnelio.dmsv2.print_service.ZebraPrintService;
import app.dms.DmsDatabaseHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GateAPIInGate extends AppCompatActivity implements ResultCallbackReceiver.ResultListener  {

    /**
     * URI of the photo being taken. photoCallback.onCaptureStarted sets it before the camera
     * returns, and it is saved under "last_file" so the result can still be handled after the
     * activity is recreated.
     */
    Uri photoUri;
    /**
     * Receives print outcomes through onResult, because this activity is set as its listener in
     * onCreate. It is handed to the print service again when a failed printout is retried.
     */
    public ResultCallbackReceiver printReceiver;
    /**
     * JPEG quality, on the 0 to 100 scale of Bitmap.compress, used when thumbnails are written in
     * onActivityResult.
     */
    int thumbnailQuality = 60;
    int photoIndex = 0;
    /**
     * Created only when the GPS-photo setting is on. onResume and onPause start and stop its
     * updates, and it is passed to the image timestamping step.
     */
    LocationTracker cameraHelper;

    /**
     * Opened writable in onCreate and closed in onDestroy. It is also handed to
     * EnvironmentApiClient, which builds apiClient.
     */
    SQLiteDatabase database;
    EditText truckingCoInput, acceptanceNumberInput, lastStopReferenceInput, referenceInputOne, referenceInputTwo, auxiliaryInputTwo, auxiliaryInputOne, chassisNumberInput, parkingSealInput;
    ImageButton addDamageButton, companionAddDamageButton, relatedAddDamageButton;
    /**
     * The damage and location code inputs only get their adapters when the lists arrive from the
     * server. The focus and add-damage listeners read the codes back through those adapters.
     */
    AutoCompleteTextView equipmentDamageCodeInput, relatedDamageCodeInput, companionDamageCodeInput, equipmentLocationCodeInput, relatedLocationCodeInput, companionLocationCodeInput,
            bookingNumberInput, sealNumberInput, weightInput, warehouseInput;
    EditText equipmentUnitIdInput, relatedUnitIdInput, companionUnitIdInput, equipmentDamageNotes, relatedDamageNotes, companionDamageNotes;
    /**
     * Retrofit service behind every server call on this screen. It is built in onCreate before any
     * load method runs, so the load methods must not be called earlier.
     */
    GateService apiClient;

    /**
     * Holds only the most recent dialog from showProgress; onResult dismisses it if it is still
     * showing.
     */
    ProgressDialog progressDialog;
    Button submitButton;
    /**
     * Each grid shows one part's photos in three columns, and onActivityResult adds new photos to
     * them.
     */
    RecyclerView equipmentPhotoList, relatedPhotoList, companionPhotoList;
    CheckBox equipmentRoadableCheck, companionRoadableCheck, chassisOwnerCheck, chassisFlagCheck, equipmentDamagedCheck,
            companionDamagedCheck, relatedDamagedCheck, loadedCargoCheck;
    TextView equipmentRoadableLabel, companionRoadableLabel, ownerChassisLabel,
            chassisFlagLabel, dateStampView, loadedCargoLabel, loadStatusLabel, bookingLabel, sealNumberLabel, weightLabel, warehouseLabel;
    Spinner equipmentSpinner, relatedSpinner, companionSpinner, loadStatusSpinner, relatedTypeSpinner, equipmentTypeSpinner, companionTypeSpinner, relatedSizeSpinner,
            equipmentSizeSpinner, companionSizeSpinner, relatedStatusSpinner, equipmentStatusSpinner, companionStatusSpinner;
    /**
     * Looked up only when their part is absent, and then hidden.
     */
    CardView relatedCard, companionCard;
    /**
     * The record the screen edits. It is seeded from the intent or saved state, changed by the
     * checkbox listeners and the selected-item callbacks, and saved as "inGateData".
     */
    GateAPI.InGateFindEquipmentResult inGateResult;
    /**
     * Starts as an empty instance, which needs an enclosing GateAPI to be created. A successful
     * booking lookup replaces it with the server's data, and a failed lookup sets it to null.
     */
    GateAPI.LoadedCargoData loadedCargoData = new GateAPI().new LoadedCargoData();
    CargoDataMapper cargoMapper = new CargoDataMapper();
    /**
     * The three changed flags are set by the damaged and roadable listeners.
     * StatusSelectedListener clears each one after setting aside the status that was in place
     * before the change.
     */
    boolean signatureCaptured, equipmentChanged, relatedChanged, companionChanged;
    /**
     * Status code to reselect when the damaged or roadable box is cleared for client id "083".
     * Each is first set from inGateResult, updated by StatusSelectedListener and saved as
     * "previous_values".
     */
    int equipmentStatusValue, companionStatusValue, relatedStatusValue;
    /**
     * One callback object shared by all three PhotoAdapters; it is built in onCreate.
     */
    PhotoActionListener photoCallback;
    /**
     * Absolute path of the app's external pictures folder, set in onCreate. Photos, their
     * "TH"-prefixed thumbnails and every file the photo callbacks delete all live in this folder.
     */
    String photoDirectory;
    /**
     * Client ids whose status spinners are disabled. They are matched against AppUtils.getClientID
     * by exact string comparison, so "083" and "83" differ.
     */
    String[] restrictedCarrierCodes = {"083"};
    UUID sessionUuid = AppUtils.generateUuid();

    /**
     * Listener body for the loaded-cargo checkbox. Checking shows the status, seal and weight
     * fields and selects load type position 1, but leaves booking and warehouse as they were.
     * Clearing hides all ten load views, the same set that updateLoadFields hides in its last
     * branch.
     */
    private void toggleLoadFields(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            loadStatusLabel.setVisibility(TextView.VISIBLE);
            loadStatusSpinner.setVisibility(Spinner.VISIBLE);
            sealNumberLabel.setVisibility(TextView.VISIBLE);
            sealNumberInput.setVisibility(EditText.VISIBLE);
            weightLabel.setVisibility(TextView.VISIBLE);
            weightInput.setVisibility(EditText.VISIBLE);
            loadStatusSpinner.setSelection(1);
        } else {
            loadStatusLabel.setVisibility(TextView.INVISIBLE);
            loadStatusSpinner.setVisibility(Spinner.INVISIBLE);
            bookingLabel.setVisibility(TextView.INVISIBLE);
            bookingNumberInput.setVisibility(EditText.INVISIBLE);
            sealNumberLabel.setVisibility(TextView.INVISIBLE);
            sealNumberInput.setVisibility(EditText.INVISIBLE);
            weightLabel.setVisibility(TextView.INVISIBLE);
            weightInput.setVisibility(EditText.INVISIBLE);
            warehouseLabel.setVisibility(TextView.INVISIBLE);
            warehouseInput.setVisibility(EditText.INVISIBLE);
        }
    }

    /**
     * Asks the server for loaded-cargo details, but only when inGateResult holds no booking number
     * yet and the input is not blank. The input is copied into inGateResult before the call. Once
     * a booking number is held, later focus changes skip the lookup even if the input is edited. A
     * successful response whose success flag is true replaces loadedCargoData and lets cargoMapper
     * copy it into inGateResult; any other response leaves both unchanged.
     */
    public void lookupBookingNumber() {
        if (AppUtils.isBlank(inGateResult.bookingNumber) && !AppUtils.isBlank(bookingNumberInput.getText().toString())) {
            inGateResult.bookingNumber = bookingNumberInput.getText().toString();
            apiClient.getLoadedBookingInfo(inGateResult.equipment.clientID, inGateResult.bookingNumber).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // A transport failure leaves loadedCargoData null rather than the empty
                    // instance it started as.
                    loadedCargoData = null;
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() != null && ((GateAPI.ResponseContainer) response.body()).success) {
                        loadedCargoData = (GateAPI.LoadedCargoData) ((GateAPI.ResponseContainer) response.body()).data;
                        cargoMapper.copyLoadedCargo(inGateResult, loadedCargoData);
                    }
                }
            });
        }
    }
    /**
     * Builds a non-cancelable dialog with accent-coloured white-text buttons. Each button first
     * gets a listener that only logs. A non-null posListener or negListener replaces it, because
     * the later setPositiveButton or setNegativeButton call overwrites the earlier one. An empty
     * negCaption adds no negative button; the single-button validation alerts use this, as in
     * showAlert(title, msg, null, "OK", null, "").
     */
    public void showAlert(String title, String alertMessage, DialogInterface.OnClickListener posListener, String positiveCaption, DialogInterface.OnClickListener negListener, String negCaption) {
        // Prep alert
        final Context themedContext = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);

        alertDialogBuilder.setMessage(alertMessage)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(positiveCaption,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d("TAG", "Automatically dismissed?");
                            }
                        });
        if (!negCaption.isEmpty())
            alertDialogBuilder.setNegativeButton(negCaption, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("TAG", "Cancel - Auto dismiss?");
                }
            });
        if (posListener != null)
            alertDialogBuilder.setPositiveButton(positiveCaption, posListener);
        if (negListener != null)
            alertDialogBuilder.setNegativeButton(negCaption, negListener);

        AlertDialog dialog = alertDialogBuilder.create();

        try {
            // Buttons can only be fetched and styled after show(). Showing throws
            // BadTokenException when the activity's window is no longer valid, and that is logged
            // instead of crashing.
            dialog.show();
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            negButton.setTextColor(Color.WHITE);

            Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            posButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            posButton.setTextColor(Color.WHITE);
        }
        catch (WindowManager.BadTokenException ex)
        {
            Log.e("ShowAlert", "Couldn't show alert dialog");
        }
    }
    /**
     * Requests the bill-to client list for one card's client spinner. When showChassis is true the
     * fourth argument is "105", otherwise it is empty. The unit card passes false, and the
     * companion and related cards pass true when their part's type is 2.
     */
    public void loadEquipmentTypes(String clientID, String facilityID, String issuedByID, boolean showChassis, Spinner feedSpinner)
    {
        apiClient.getBillToClients(clientID, facilityID, issuedByID, showChassis ? "105":"").enqueue(new BillToDropdownCallback(this, feedSpinner, clientID, facilityID, issuedByID, showChassis));
    }
    /**
     * The short ids become strings with no padding, so a client id read as "083" and parsed to 83
     * is sent as "83". DamageListCallback's retry calls back here with the same three arguments.
     */
    public void loadDamageCodes(AutoCompleteTextView feedInput, short nClientID, short nTypeCode)
    {
        apiClient.getDamages(nClientID + "", nTypeCode + "").enqueue(new DamageListCallback(this, feedInput, nClientID, nTypeCode));
    }
    /**
     * Fills the load status spinner that toggleLoadFields and updateLoadFields show and hide.
     */
    public void loadLoadTypes(Spinner feedSpinner) {
        apiClient.getLoadTypes().enqueue(new LoadTypeDropdownCallback(this, feedSpinner));
    }
    /**
     * Works like loadDamageCodes for the location autocomplete, including the unpadded ids and the
     * retry path through LocationListCallback.
     */
    public void loadLocationCodes(AutoCompleteTextView feedInput, short nClientID, short nTypeCode)
    {
        apiClient.getDamageLocations(nClientID + "", nTypeCode + "").enqueue(new LocationListCallback(this, feedInput, nClientID, nTypeCode));
    }
    /**
     * savedSizeID is the size to preselect once the list arrives. A failure offers a retry with
     * the same spinner, type and size.
     */
    public void loadSizes(Spinner feedSpinner, short nTypeID, String savedSizeID)
    {
        apiClient.getEquipmentSizes(nTypeID + "").enqueue(new SizeListCallback(this, feedSpinner, savedSizeID, nTypeID));
    }
    /**
     * nStatusID is preselected when the list arrives. StatusListCallback stores nClientID and
     * nTypeID in fields named typeCode and sizeCode, and its retry passes them back to this method
     * in this same order.
     */
    public void loadStatuses(Spinner feedSpinner, short nClientID, short nTypeID, short nStatusID)
    {
        apiClient.getEquipmentStatuses(nClientID + "", nTypeID + "").enqueue(new StatusListCallback(this, feedSpinner, nStatusID, nClientID, nTypeID));
    }
    /**
     * Fetches the full equipment type list; nTypeID is only used to preselect the matching entry.
     */
    public void loadUnitTypes(Spinner feedSpinner, short nTypeID)
    {
        apiClient.getEquipmentTypes().enqueue(new TypeListCallback(this, feedSpinner, nTypeID));
    }
    /**
     * Shows the load fields from the values held in inGateResult, and only while the loaded-cargo
     * box is ticked. Load type 2 shows the warehouse field, filled from warehouseId, and hides
     * booking. Load type 1 shows booking, filled from bookingNumber, and hides warehouse. Any
     * other type, or an unticked box, hides all ten views. It reads loadedCargoCheck, so it can
     * only run after the unit card's views are bound.
     */
    public void updateLoadFields()
    {
        if (inGateResult.loadType == 2 && loadedCargoCheck.isChecked()) {
            showLoadFields();
            warehouseLabel.setVisibility(TextView.VISIBLE);
            warehouseInput.setVisibility(EditText.VISIBLE);
            warehouseInput.setText(inGateResult.warehouseId);
            bookingNumberInput.setVisibility(EditText.INVISIBLE);
            bookingLabel.setVisibility(TextView.INVISIBLE);
        }
        else if (inGateResult.loadType == 1 && loadedCargoCheck.isChecked()) {
            showLoadFields();
            warehouseLabel.setVisibility(TextView.INVISIBLE);
            warehouseInput.setVisibility(EditText.INVISIBLE);
            bookingNumberInput.setVisibility(EditText.VISIBLE);
            bookingLabel.setVisibility(TextView.VISIBLE);
            bookingNumberInput.setText(inGateResult.bookingNumber);
        }
        else {
            loadStatusLabel.setVisibility(TextView.INVISIBLE);
            loadStatusSpinner.setVisibility(Spinner.INVISIBLE);
            bookingLabel.setVisibility(TextView.INVISIBLE);
            bookingNumberInput.setVisibility(EditText.INVISIBLE);
            sealNumberLabel.setVisibility(TextView.INVISIBLE);
            sealNumberInput.setVisibility(EditText.INVISIBLE);
            weightLabel.setVisibility(TextView.INVISIBLE);
            weightInput.setVisibility(EditText.INVISIBLE);
            warehouseLabel.setVisibility(TextView.INVISIBLE);
            warehouseInput.setVisibility(EditText.INVISIBLE);
        }
    }
    /**
     * Shows status, seal and weight, and fills seal and weight from inGateResult. A weight of 0 is
     * shown as an empty field and any other value as its decimal text, so 12500 appears as
     * "12500".
     */
    public void showLoadFields() {
        loadStatusLabel.setVisibility(TextView.VISIBLE);
        loadStatusSpinner.setVisibility(Spinner.VISIBLE);
        sealNumberLabel.setVisibility(TextView.VISIBLE);
        sealNumberInput.setVisibility(EditText.VISIBLE);
        weightLabel.setVisibility(TextView.VISIBLE);
        weightInput.setVisibility(EditText.VISIBLE);
        sealNumberInput.setText(inGateResult.sealNumber);
        if (inGateResult.weight != 0)
            weightInput.setText(String.valueOf(inGateResult.weight));
        else
            weightInput.setText("");
    }
    /**
     * Replaces progressDialog with a new non-cancelable dialog; a null title leaves it untitled.
     * Only the latest dialog is kept, so that is the one onResult dismisses.
     */
    public void showProgress(String msgBody, String msgTitle)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msgBody);
        if (msgTitle != null)
            progressDialog.setTitle(msgTitle);
        progressDialog.show();
    }
    /**
     * Print-service callback; any result first dismisses the progress dialog. Code 50 shows a
     * toast, returns result 850 to the caller and finishes. Code 55 shows the bundle's "error"
     * text and offers to send the bundle's "printout" parcel again with the same receiver, so the
     * retry's outcome also ends up here. Other codes only dismiss the dialog.
     */
    @Override
    public void onResult(int resultCode, final Bundle bundle) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Log.d("onReceiveResult", "Cancelled progressdialog");
        if (resultCode == 50) {
            Log.i("onReceive Result", "resultcode 50");
            Toast.makeText(GateAPIInGate.this, "In Gate EIR printed", Toast.LENGTH_LONG).show();
            setResult(850, new Intent());
            finish();
        }

        if (resultCode == 55) {
            Log.i("onReceive Result", "resultcode 55");

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
            builder.setTitle("Printer error");
            builder.setMessage(bundle.getString("error")); //Report potential error before we let user re-print
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.d("onReceiveResult", "Yes was clicked");
                    //Retry the printout
                    ClientInfo pj = bundle.getParcelable("printout");
                    // The retry resends the exact printout carried in this result's bundle; no
                    // progress dialog is shown for it here.
                    ZebraPrintService.enqueuePrint(GateAPIInGate.this, pj, printReceiver);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Do nothing
                }
            });
            AlertDialog dialog = builder.create();
            // A finishing activity cannot show the dialog. The try still catches a window that
            // goes away between this check and show().
            if (!isFinishing()) {
                try {
                    //activity still exists/hasn't died
                    dialog.show();
                    Log.d("onReceiveResult", "Show AlertDialog");
                    Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    buttonNegative.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
                    buttonNegative.setTextColor(Color.WHITE);

                    Button buttonPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    buttonPositive.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorAccent));
                    buttonPositive.setTextColor(Color.WHITE);
                } catch (WindowManager.BadTokenException badToken) {
                    Log.d("APIInGate", "Couldn't display ResultReceiver dialog because activity is closed.");
                }
            }

        }
    }
    /**
     * Handles two request codes: 560 for a camera photo and 300 for the signature screen. Any
     * other code is ignored after the base call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        switch(requestCode) {
            case 560:
                if(resultCode == RESULT_OK){
                    // The photo work is posted to a Handler created on the main thread, so it runs
                    // after this method returns, still on the UI thread, including the file I/O.
                    Handler refresh = new Handler();
                    refresh.post(new Runnable() {
                        public void run() {
                            Bitmap bmap = null;

                            try
                            {
                                // timestampImage runs before loadScaledBitmap reads photoUri. An
                                // IOException from either step is only printed and the steps carry
                                // on; no thumbnail is written when no bitmap comes back.
                                AppUtils.timestampImage(GateAPIInGate.this, photoUri, cameraHelper);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                bmap = AppUtils.loadScaledBitmap(photoUri, GateAPIInGate.this);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            if (bmap != null)
                            {
                                // The thumbnail is named "TH" plus the photo's file name and
                                // stored in the same folder, so a photo X.jpg gives THX.jpg.
                                // try-with-resources closes the stream even if compress fails.
                                try (FileOutputStream out = new FileOutputStream(photoCallback.getPhotoDirectory() + "/TH" + photoUri.getLastPathSegment()))
                                {
                                    bmap.compress(Bitmap.CompressFormat.JPEG, thumbnailQuality, out);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                if (photoUri.getLastPathSegment() != null) {
                                    // The second character of the photo's file name picks the
                                    // grid: '0' for unit, '1' for companion, '2' for related.
                                    // These are the same digits given to the three adapters'
                                    // setSelectedPosition in onCreate. Any other character adds
                                    // the photo to no grid, though its files stay on disk.
                                    char indicator = photoUri.getLastPathSegment().charAt(1);
                                    switch (indicator) {
                                        case '0':
                                            if (equipmentPhotoList.getAdapter() != null)
                                                ((PhotoAdapter)equipmentPhotoList.getAdapter()).addPhoto(new PhotoItem(photoUri.getLastPathSegment(), "TH" + photoUri.getLastPathSegment()));
                                            break;
                                        case '1':
                                            if (companionPhotoList.getAdapter() != null)
                                                ((PhotoAdapter)companionPhotoList.getAdapter()).addPhoto(new PhotoItem(photoUri.getLastPathSegment(), "TH" + photoUri.getLastPathSegment()));
                                            break;
                                        case '2':
                                            if (relatedPhotoList.getAdapter() != null)
                                                ((PhotoAdapter)relatedPhotoList.getAdapter()).addPhoto(new PhotoItem(photoUri.getLastPathSegment(), "TH" + photoUri.getLastPathSegment()));
                                            break;
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            // Signature screen result. Only RESULT_OK sets the flag, and a cancel leaves any
            // earlier capture still recorded.
            case 300:
                if (resultCode == RESULT_OK)
                    signatureCaptured = true;
                break;
        }
    }
    /**
     * The order of steps matters. inGateResult is read from the intent and then replaced by saved
     * state, apiClient is built before any load call, and each card's views are bound before their
     * listeners and the load calls that fill them. A card is set up only when its part exists with
     * a non-empty unit id. Nothing in the three cards is bound when equipmentCount is 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.installCrashHandler();
        setContentView(R.layout.activity_apiincomingload);
        ActionBar ab = getSupportActionBar();

        // Reads the serialized record from the intent when extras exist; a saved bundle below
        // overrides it on recreation.
        inGateResult = (GateAPI.InGateFindEquipmentResult) (this.getIntent().getExtras() != null ? this.getIntent().getExtras().getSerializable("data") : null);

        // Shared by the three photo grids. It records the pending capture, deletes photo files,
        // and opens the enlarge and delete dialogs, all against photoDirectory.
        photoCallback = new PhotoActionListener() {
            @Override
            public void onCaptureStarted(Uri photoUri, int index) {
                // Storing the URI here lets onActivityResult find the new photo, since the camera
                // result itself is matched only by request code 560.
                GateAPIInGate.this.photoUri = photoUri;
                photoIndex = index;
            }

            @Override
            public String getPhotoDirectory() {
                return photoDirectory;
            }

            @Override
            public void onSelectionChanged(Object unitStructure) {
                // Deletes from disk the photo and thumbnail files of every photo of the given
                // unit. The unit's photo list itself is not changed here.
                deleteUnitPhotos((GateAPI.FindUnit) unitStructure);
            }

            @Override
            public void onRefreshRequested() {
                // Deletes every file in the pictures folder, so photos and thumbnails of all three
                // cards go at once; each result is logged.
                File pictureDir = new File(getPhotoDirectory());
                File[] filesInDir = pictureDir.listFiles();
                for (File file: filesInDir) {
                    Log.d("File clear", file.delete() ? file.getName() + " deleted" : "Unable to delete " + file.getName());
                }
            }

            @Override
            public void onPhotoClick(String filename, int transactionID, int photoID) {
                final Dialog dialog = new Dialog(GateAPIInGate.this);
                dialog.setContentView(R.layout.dialog_photo);

                // The first decode, with inJustDecodeBounds set, only reads the size and returns
                // no bitmap. The second decodes with inSampleSize 2, which halves both sides, so a
                // 4000 x 3000 photo becomes 2000 x 1500.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize = 2;
                BitmapFactory.decodeFile(getPhotoDirectory() + File.separator + filename, options);
                options.inJustDecodeBounds = false;
                ImageView enlargedImage = dialog.findViewById(R.id.imgPhoto);
                enlargedImage.setImageBitmap(BitmapFactory.decodeFile(getPhotoDirectory() + File.separator + filename, options));
                dialog.show();
            }

            @Override
            public void onPhotoLongClick(PhotoItem photoItem, PhotoAdapter adapter, int position) {
                final Dialog dialog = new Dialog(GateAPIInGate.this);
                dialog.setContentView(R.layout.dialog_deletephoto);

                final ImageView thumbnail = dialog.findViewById(R.id.imgDeletePhoto);
                final Button delete = dialog.findViewById(R.id.btnDeleteConfirm);
                final Button cancel = dialog.findViewById(R.id.btnDeleteCancel);

                // The confirm dialog shows the thumbnail file, not the full photo.
                thumbnail.setImageBitmap(BitmapFactory.decodeFile(getPhotoDirectory() + File.separator + photoItem.getThumbnail()));

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The item is removed from the adapter's list before its files are
                        // deleted, and the grid is notified last. Both use the position captured
                        // when the long click happened.
                        adapter.getPhotos().remove(position);
                        File thumb_del = new File(getPhotoDirectory() + File.separator + photoItem.getThumbnail());
                        if (thumb_del.exists())
                            Log.d("Thumbnail", thumb_del.delete() ? photoItem.getThumbnail() + " deleted" : "Unable to delete " + photoItem.getThumbnail());
                        File file_to_del = new File(getPhotoDirectory() + File.separator + photoItem.getFilename());
                        if (file_to_del.exists())
                            Log.d("File", file_to_del.delete() ? photoItem.getFilename() + " deleted" : "Unable to delete " + photoItem.getFilename());
                        adapter.notifyItemRemoved(position);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
            // Deletes both the thumbnail and the full file for each of the unit's photos when they
            // exist; missing files are skipped, and failed deletes are only logged.
            public void deleteUnitPhotos(GateAPI.FindUnit unit) {
                for (PhotoItem item: unit.getPhotoItems())
                {
                    File thumb_del = new File(getPhotoDirectory() + File.separator + item.getThumbnail());
                    if (thumb_del.exists())
                        Log.d("Thumbnail-KillAll", thumb_del.delete() ? item.getThumbnail() + " deleted" : "Unable to delete " + item.getThumbnail());
                    File file_to_del = new File(getPhotoDirectory() + File.separator + item.getFilename());
                    if (file_to_del.exists())
                        Log.d("File-KillAll", file_to_del.delete() ? item.getFilename() + " deleted" : "Unable to delete " + item.getFilename());
                }
            }
        };
        //Prep the database
        DmsDatabaseHelper dbH = new DmsDatabaseHelper(this);
        //Connect to database
        database = dbH.getWritableDatabase();

        // The action bar setup runs only when the theme provides one.
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(" Newport DMS");
            ab.setDisplayShowTitleEnabled(true);
            ab.setLogo(R.drawable.shipsvg);
            ab.setDisplayUseLogoEnabled(true);
        }

        // Created with a Handler made on the main thread and with this activity as its listener.
        // It is passed to the print service so that print outcomes come back to onResult.
        printReceiver = new ResultCallbackReceiver(new Handler());
        printReceiver.setListener(this);

        EnvironmentApiClient environmentMan = new EnvironmentApiClient(database, this);
        apiClient = environmentMan.getApi();
        // On recreation, the signature flag, inGateResult and the last photo URI are restored
        // before any view is filled, so the cards show the edited state rather than the intent's.
        if (savedInstanceState != null)
        {
            signatureCaptured = savedInstanceState.getBoolean("issigcapt");
            inGateResult = (GateAPI.InGateFindEquipmentResult) savedInstanceState.getSerializable("inGateData");
            photoUri = savedInstanceState.getParcelable("last_file");
        }

        File picDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, and
        // requireNonNull then throws here.
        photoDirectory = Objects.requireNonNull(picDirectory).toString();

        if (AppUtils.getGPSPhotos(this))
        {
            cameraHelper = new LocationTracker(this);
        }

        companionUnitIdInput = (EditText) findViewById(R.id.inGateIdCompanion);
        relatedUnitIdInput = (EditText) findViewById(R.id.inGateIdRelated);
        dateStampView = (TextView) findViewById(R.id.dateLabel);
        submitButton = (Button) findViewById(R.id.printSubmitBtn);
        chassisNumberInput = (EditText) findViewById(R.id.parkingChassisNo);
        lastStopReferenceInput = (EditText) findViewById(R.id.parkingLastStopReference);
        referenceInputOne = (EditText) findViewById(R.id.parkingRCNo);
        referenceInputTwo = (EditText) findViewById(R.id.parkingReferenceNo);
        truckingCoInput = (EditText) findViewById(R.id.parkingTruckingCo);
        acceptanceNumberInput = (EditText) findViewById(R.id.parkingAcceptanceNo);
        chassisOwnerCheck = (CheckBox) findViewById(R.id.sameAsNumberBox);
        auxiliaryInputOne = (EditText) findViewById(R.id.ownerChassisNumber);
        ownerChassisLabel =  (TextView) findViewById(R.id.ownerChassisOtherLabel);
        chassisFlagCheck = (CheckBox) findViewById(R.id.ownerChassisFlagBox);
        chassisFlagLabel = (TextView) findViewById(R.id.ownerFlagNumberLabel);
        auxiliaryInputTwo = (EditText) findViewById(R.id.ownerChassisFlagNumber);
        parkingSealInput = (EditText) findViewById(R.id.parkingSealNo);
        dateStampView.setText(inGateResult.dateStampString);
        acceptanceNumberInput.setText(inGateResult.acceptanceNumber);
        truckingCoInput.setText(inGateResult.truckingCo);
        TextView acceptanceNotes = (TextView) findViewById(R.id.acceptanceNotes);
        // The notes are built with CRLF breaks: first the acceptance notes, then a "Loaded Cargo"
        // line when that flag is set, then vessel, first-receive and cutoff lines when each is
        // non-empty. The two date texts have any "12:00:00 AM" removed, so a value carrying that
        // time shows only its date part.
        String acNotes = inGateResult.acceptanceNotes + "\r\n";
        if (inGateResult.isLoadedCargo)
            acNotes += "\r\nLoaded Cargo\r\n";
        if (inGateResult.acceptanceVessel != null && inGateResult.acceptanceVessel.length() > 0)
            acNotes += "\r\nVessel: " + inGateResult.acceptanceVessel;
        if (inGateResult.acceptanceFirstReceiveDate != null && inGateResult.acceptanceFirstReceiveDate.length() > 0)
            acNotes += "\r\nFirst Receive Date: " + inGateResult.acceptanceFirstReceiveDate.replace("12:00:00 AM", "");
        if (inGateResult.acceptanceCutoffDate != null && inGateResult.acceptanceCutoffDate.length() > 0)
            acNotes += "\r\nCutoff Date: " + inGateResult.acceptanceCutoffDate.replace("12:00:00 AM", "");
        acceptanceNotes.setText(acNotes);


        chassisNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The trucking company lookup fires each time the text becomes exactly four
                // characters long, whether by typing a fourth character or by deleting a fifth. A
                // successful reply overwrites truckingCoInput; a failure is only logged.
                if (s.toString().length() == 4) {
                    apiClient.getTruckingCompanyName(AppUtils.getClientID(GateAPIInGate.this), s.toString()).enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful() && response.body() != null && ((GateAPI.ResponseContainer)response.body()).success)
                                truckingCoInput.setText((CharSequence)((GateAPI.ResponseContainer)response.body()).data);
                        }
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Log.d("TAG", "Failed trying to get Trucking Company name");
                        }
                    });
                }
            }
        });
        // The owner checkbox only switches auxiliaryInputOne between visible and invisible.
        chassisOwnerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                auxiliaryInputOne.setVisibility(isChecked ? EditText.VISIBLE : EditText.INVISIBLE);

            }
        });
        // The checked state is set after the listener is attached. When isOwnerChassis is true the
        // listener runs and shows auxiliaryInputOne; when it is false nothing changes, because
        // setChecked only notifies on an actual change.
        chassisOwnerCheck.setChecked(inGateResult.isOwnerChassis);
        // For client "083" at depot 105, the owner-chassis label and checkbox are removed from the
        // layout (GONE). The flag checkbox and its label are also removed at depot 100 or 105.
        // Every other client or depot shows all four.
        ownerChassisLabel.setVisibility(AppUtils.getClientID(this).equals("083") && AppUtils.getDepotID(GateAPIInGate.this) == 105 ? CheckBox.GONE : ownerChassisLabel.VISIBLE);
        chassisOwnerCheck.setVisibility(AppUtils.getClientID(this).equals("083") && AppUtils.getDepotID(GateAPIInGate.this) == 105 ?  CheckBox.GONE : CheckBox.VISIBLE);
        chassisFlagCheck.setVisibility(AppUtils.getClientID(this).equals("083") && (AppUtils.getDepotID(GateAPIInGate.this) == 100 || AppUtils.getDepotID(GateAPIInGate.this) == 105) ? CheckBox.GONE : CheckBox.VISIBLE);
        chassisFlagLabel.setVisibility(AppUtils.getClientID(this).equals("083") && (AppUtils.getDepotID(GateAPIInGate.this) == 100 || AppUtils.getDepotID(GateAPIInGate.this) == 105) ? TextView.GONE : TextView.VISIBLE);


        // Everything for all three cards sits inside this test. The load views, including
        // bookingNumberInput, are bound only in the unit branch below.
        if (inGateResult.equipmentCount > 0) {
            if (inGateResult.equipment != null && !inGateResult.equipment.fullUnitID.isEmpty()) {
                equipmentUnitIdInput = (EditText) findViewById(R.id.inGateIdMainEquipment);
                equipmentUnitIdInput.setText(inGateResult.equipment.fullUnitID);
                equipmentSpinner = (Spinner) findViewById(R.id.inGateClientSpinnerMain);
                equipmentTypeSpinner = (Spinner) findViewById(R.id.inGateTypeSpinnerMain);
                equipmentSizeSpinner = (Spinner) findViewById(R.id.inGateSizeSpinnerMain);
                equipmentStatusSpinner = (Spinner) findViewById(R.id.inGateStatusSpinnerMain);
                equipmentDamagedCheck = (CheckBox) findViewById(R.id.inGateCBDamagedMain);
                equipmentDamageCodeInput = (AutoCompleteTextView) findViewById(R.id.inGateDamageCodeMain);
                equipmentLocationCodeInput = (AutoCompleteTextView) findViewById(R.id.inGateDamageLocationMain);
                addDamageButton = (ImageButton) findViewById(R.id.addDamageLocationBtnMain);
                equipmentDamageNotes = (EditText) findViewById(R.id.inGateNotesMain);
                equipmentPhotoList = (RecyclerView) findViewById(R.id.inGatePhotoListMain);
                equipmentRoadableCheck = (CheckBox) findViewById(R.id.inGateRoadableMain);
                equipmentRoadableLabel = (TextView) findViewById(R.id.inGateLabelMainRoadable);
                loadedCargoCheck = (CheckBox) findViewById(R.id.loadedCargoCheck);
                loadedCargoLabel = (TextView) findViewById(R.id.labelLoadedCargo);
                loadStatusLabel = (TextView) findViewById(R.id.labelStatus);
                loadStatusSpinner = (Spinner) findViewById(R.id.spinnerLoadStatus);
                bookingLabel = (TextView) findViewById(R.id.labelBookingNumber);
                bookingNumberInput = (AutoCompleteTextView) findViewById(R.id.parkingBookingNumber);
                sealNumberLabel = (TextView) findViewById(R.id.labelSealNumber);
                sealNumberInput = (AutoCompleteTextView) findViewById(R.id.parkingSealNumber);
                weightLabel = (TextView) findViewById(R.id.labelWeight);
                weightInput = (AutoCompleteTextView) findViewById(R.id.parkingWeight);
                warehouseLabel = (TextView) findViewById(R.id.labelWarehouse);
                warehouseInput = (AutoCompleteTextView) findViewById(R.id.parkingWarehouse);

                // A client id in restrictedCarrierCodes gets a disabled status spinner from the
                // start, and the checkbox listeners below keep it disabled.
                if (Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(this)))
                    equipmentStatusSpinner.setEnabled(false);

                // The adapter wraps the unit's own photo list. Positions 0, 1 and 2 go to the
                // unit, companion and related adapters, the same digits onActivityResult uses to
                // route a new photo.
                PhotoAdapter equipmentPhotoAdapter = new PhotoAdapter(inGateResult.equipment.getPhotoItems(), photoCallback);
                GridLayoutManager equipmentGridLayoutManager = new GridLayoutManager(this, 3);
                equipmentPhotoList.setLayoutManager(equipmentGridLayoutManager);
                equipmentPhotoList.setAdapter(equipmentPhotoAdapter);
                ((PhotoAdapter) Objects.requireNonNull(equipmentPhotoList.getAdapter())).setSelectedPosition(0);

                // Each load call is asynchronous, so the callbacks fill the spinners and inputs
                // later, in any order. Short.parseShort throws NumberFormatException for a
                // non-numeric client id.
                loadEquipmentTypes(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "", AppUtils.getIssuedByID(GateAPIInGate.this), false, equipmentSpinner);
                loadUnitTypes(equipmentTypeSpinner, inGateResult.equipment.type);
                loadSizes(equipmentSizeSpinner, inGateResult.equipment.type,inGateResult.equipment.size);
                loadStatuses(equipmentStatusSpinner, Short.parseShort(AppUtils.getClientID(this)), inGateResult.equipment.type, inGateResult.equipment.status);
                loadDamageCodes(equipmentDamageCodeInput, Short.parseShort(AppUtils.getClientID(this)), inGateResult.equipment.type);
                loadLocationCodes(equipmentLocationCodeInput, Short.parseShort(AppUtils.getClientID(this)), inGateResult.equipment.type);

                // Seeds the status to restore later with the status the unit arrived with.
                equipmentStatusValue = inGateResult.equipment.status;

                loadLoadTypes(loadStatusSpinner);
                equipmentSpinner.setEnabled(true);
                loadedCargoCheck.setEnabled(true);
                // Setting a filter array replaces any filters the two inputs had, leaving only
                // upper-casing.
                sealNumberInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
                bookingNumberInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
                // The warehouse field is display-only; updateLoadFields fills it from
                // inGateResult.
                warehouseInput.setEnabled(false);
                // This runs before the loaded-cargo listener is attached, so it reflects the box's
                // initial state without going through toggleLoadFields.
                updateLoadFields();

                loadedCargoCheck.setOnCheckedChangeListener((buttonView, isChecked) -> toggleLoadFields(buttonView,isChecked)

                );

                // Ticking Damaged unticks Roadable and selects status code 3. Unticking it, for
                // client "083", reselects the saved equipmentStatusValue. The code inputs and add
                // button stay visible while either box is ticked. The status spinner is enabled
                // only when Damaged is off and the client is not restricted. Setting
                // equipmentChanged lets StatusSelectedListener set aside the previous status when
                // the spinner changes.
                equipmentDamagedCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        equipmentDamageCodeInput.setVisibility(isChecked || equipmentRoadableCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        equipmentLocationCodeInput.setVisibility(isChecked || equipmentRoadableCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        addDamageButton.setVisibility(isChecked || equipmentRoadableCheck.isChecked() ? Button.VISIBLE : Button.INVISIBLE);
                        inGateResult.equipment.isDamaged = isChecked;
                        equipmentChanged = true;
                        if (isChecked)
                        {
                            // If Roadable was ticked, unticking it runs its own listener first.
                            // For client "083" that listener reselects the saved status, and code
                            // 3 is then selected here, so status 3 wins and the spinner ends
                            // disabled.
                            equipmentRoadableCheck.setChecked(false);
                            equipmentStatusSpinner.setSelection(((ItemAdapter) equipmentStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)3, ""))); //Select Damaged value
                        }
                        else if (AppUtils.getClientID(GateAPIInGate.this).equals("083"))
                        {
                            equipmentStatusSpinner.setSelection(((ItemAdapter) equipmentStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)equipmentStatusValue, ""))); //Select user's selection
                        }
                        equipmentStatusSpinner.setEnabled(!isChecked && !Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(GateAPIInGate.this)));
                    }
                });
                // When the field loses focus, a non-empty code not found in the loaded list is
                // rejected with an alert and cleared. Membership is tested with a probe
                // EquipmentDamage holding only the typed code, so the result depends on how that
                // class defines equals.
                equipmentDamageCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !equipmentDamageCodeInput.getText().toString().equals("") && !(((DamageCodeAdapter)equipmentDamageCodeInput.getAdapter()).getItems().contains(new GateAPI().new EquipmentDamage(equipmentDamageCodeInput.getText().toString(), "")))) {
                            showAlert("Invalid Damage Code", "Please enter a valid Damage Code",  null, "OK", null, "");
                            equipmentDamageCodeInput.setText("");
                        }
                    }
                });

                // Mirror of the Damaged listener. Ticking Roadable unticks Damaged and selects
                // status code 22, and unticking it for client "083" reselects the saved status. It
                // also sets isRoadable and equipmentChanged the same way.
                equipmentRoadableCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        equipmentDamageCodeInput.setVisibility(isChecked || equipmentDamagedCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        equipmentLocationCodeInput.setVisibility(isChecked || equipmentDamagedCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        addDamageButton.setVisibility(isChecked || equipmentDamagedCheck.isChecked() ? Button.VISIBLE : Button.INVISIBLE);
                        inGateResult.equipment.isRoadable = isChecked;
                        equipmentChanged = true;
                        if (isChecked)
                        {
                            equipmentDamagedCheck.setChecked(false);
                            equipmentStatusSpinner.setSelection(((ItemAdapter) equipmentStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)22, ""))); //Select Roadable value
                        }
                        else if (AppUtils.getClientID(GateAPIInGate.this).equals("083"))
                        {
                            equipmentStatusSpinner.setSelection(((ItemAdapter) equipmentStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)equipmentStatusValue, ""))); //Select user's selection
                        }
                        equipmentStatusSpinner.setEnabled(!isChecked && !Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(GateAPIInGate.this)));

                    }
                });
                // Same check as the damage code field, using a probe EquipmentDamageLocation
                // against the loaded location list.
                equipmentLocationCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !equipmentLocationCodeInput.getText().toString().equals("") && !(((LocationCodeAdapter)equipmentLocationCodeInput.getAdapter()).getItems().contains( new GateAPI().new EquipmentDamageLocation(equipmentLocationCodeInput.getText().toString(), "")))) {
                            showAlert("Invalid Location Code", "Please enter a valid Location Code", null, "OK", null, "");
                            equipmentLocationCodeInput.setText("");
                        }
                    }
                });

                // Both codes must be non-empty and found in their loaded lists. Then "location
                // description, damage description" is appended, on a new line unless the notes
                // were empty, the cursor moves to the end, and both code fields are cleared. For
                // example, empty notes plus "Door" and "Dent" give "Door, Dent"; a second entry
                // adds a new line with its own pair.
                addDamageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<GateAPI.EquipmentDamage> damageAdapter = ((DamageCodeAdapter) equipmentDamageCodeInput.getAdapter()).getItems();
                        List<GateAPI.EquipmentDamageLocation> locAdapter = ((LocationCodeAdapter) equipmentLocationCodeInput.getAdapter()).getItems();

                        if (!(equipmentDamageCodeInput.getText().toString().equals("")) && !(equipmentLocationCodeInput.getText().toString().equals(""))
                                && damageAdapter.contains( new GateAPI().new EquipmentDamage(equipmentDamageCodeInput.getText().toString(), ""))
                                && locAdapter.contains( new GateAPI().new EquipmentDamageLocation(equipmentLocationCodeInput.getText().toString(), "")))
                        {
                            String descriptionText = ( equipmentDamageNotes.getText().toString().length() > 0 ? "\n" : "") +
                                    (locAdapter.get(locAdapter.indexOf(new GateAPI().new EquipmentDamageLocation(equipmentLocationCodeInput.getText().toString(), ""))).locDescription) +
                                    ", " + (damageAdapter.get(damageAdapter.indexOf(new GateAPI().new EquipmentDamage(equipmentDamageCodeInput.getText().toString(), ""))).dmgDescription);
                            equipmentDamageNotes.append(descriptionText);
                            equipmentDamageNotes.setSelection(equipmentDamageNotes.getText().length());
                            equipmentDamageCodeInput.setText("");
                            equipmentLocationCodeInput.setText("");
                        }
                        else
                            showAlert("Invalid Code Entered", "Please check your Damage & Location Codes",  null, "OK", null, "");
                    }
                });
                Log.d("TAG", "Setting unit Damage check button");
                // The stored flag is applied after the listener is attached. A stored isDamaged of
                // true therefore runs the listener, which also sets equipmentChanged and selects
                // status 3. A stored false changes nothing.
                equipmentDamagedCheck.setChecked(inGateResult.equipment.isDamaged);

                // Roadable applies only to type 1; for other types the box is unticked and removed
                // along with its label. TypeSelectedListener redoes this whenever another type is
                // picked.
                if (inGateResult.equipment.type != 1) {
                    equipmentRoadableCheck.setChecked(false);
                    equipmentRoadableCheck.setVisibility(CheckBox.GONE);
                    equipmentRoadableLabel.setVisibility(TextView.GONE);
                }
            }


            // The companion card gets the same setup as the unit card but no load fields. Its
            // client spinner request passes showChassis true when the companion's type is 2.
            if (inGateResult.companion != null && !inGateResult.companion.fullUnitID.equals("")) {
                companionUnitIdInput.setText(inGateResult.companion.fullUnitID);
                companionSpinner = (Spinner) findViewById(R.id.inGateClientSpinnerCompanion);
                companionTypeSpinner = (Spinner) findViewById(R.id.inGateTypeSpinnerCompanion);
                companionSizeSpinner = (Spinner) findViewById(R.id.inGateSizeSpinnerCompanion);
                companionStatusSpinner = (Spinner) findViewById(R.id.inGateStatusSpinnerCompanion);
                companionDamagedCheck = (CheckBox) findViewById(R.id.inGateCBDamagedCompanion);
                companionDamageCodeInput = (AutoCompleteTextView) findViewById(R.id.inGateDamageCodeCompanion);
                companionLocationCodeInput = (AutoCompleteTextView) findViewById(R.id.inGateDamageLocationCompanion);
                companionAddDamageButton = (ImageButton) findViewById(R.id.addDamageLocationBtnCompanion);
                companionDamageNotes = (EditText) findViewById(R.id.inGateNotesCompanion);
                companionPhotoList = (RecyclerView) findViewById(R.id.inGatePhotoListCompanion);
                companionRoadableCheck = (CheckBox) findViewById(R.id.inGateRoadableCompanion);
                companionRoadableLabel = (TextView) findViewById(R.id.inGateLabelCompanionRoadable);

                if (Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(this)))
                    companionStatusSpinner.setEnabled(false);

                // The companion adapter gets position 1, the digit onActivityResult routes to
                // companionPhotoList.
                PhotoAdapter companionPhotoAdapter = new PhotoAdapter(inGateResult.companion.getPhotoItems(), photoCallback);
                GridLayoutManager companionGridLayoutManager = new GridLayoutManager(this, 3);
                companionPhotoList.setLayoutManager(companionGridLayoutManager);
                companionPhotoList.setAdapter(companionPhotoAdapter);
                ((PhotoAdapter) Objects.requireNonNull(companionPhotoList.getAdapter())).setSelectedPosition(1);

                loadEquipmentTypes(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "", AppUtils.getIssuedByID(GateAPIInGate.this), inGateResult.companion.type == 2, companionSpinner);
                loadUnitTypes(companionTypeSpinner, inGateResult.companion.type);
                loadSizes(companionSizeSpinner, inGateResult.companion.type,inGateResult.companion.size);
                loadStatuses(companionStatusSpinner, Short.parseShort(AppUtils.getClientID(this)), inGateResult.companion.type, inGateResult.companion.status);
                loadDamageCodes(companionDamageCodeInput, Short.parseShort(AppUtils.getClientID(this)), inGateResult.companion.type);
                loadLocationCodes(companionLocationCodeInput, Short.parseShort(AppUtils.getClientID(this)), inGateResult.companion.type);
                // Seeds the companion's status to restore with the status it arrived with.
                companionStatusValue = inGateResult.companion.status;
                // Mirrors the unit's Damaged listener, using companionStatusValue,
                // companionChanged and status code 3.
                companionDamagedCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        companionDamageCodeInput.setVisibility(isChecked || companionRoadableCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        companionLocationCodeInput.setVisibility(isChecked || companionRoadableCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        companionAddDamageButton.setVisibility(isChecked || companionRoadableCheck.isChecked() ? Button.VISIBLE : Button.INVISIBLE);
                        inGateResult.companion.isDamaged = isChecked;
                        companionChanged = true;
                        if (isChecked)
                        {
                            companionRoadableCheck.setChecked(false);
                            companionStatusSpinner.setSelection(((ItemAdapter) companionStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)3, ""))); //Select Damaged value
                        }
                        else if (AppUtils.getClientID(GateAPIInGate.this).equals("083"))
                        {
                            companionStatusSpinner.setSelection(((ItemAdapter) companionStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)companionStatusValue, ""))); //Select user's selection
                        }
                        companionStatusSpinner.setEnabled(!isChecked && !Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(GateAPIInGate.this)));
                    }
                });
                // Mirrors the unit's Roadable listener; ticking selects status code 22 and unticks
                // the companion's Damaged box.
                companionRoadableCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        companionDamageCodeInput.setVisibility(isChecked || companionDamagedCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        companionLocationCodeInput.setVisibility(isChecked || companionDamagedCheck.isChecked() ? EditText.VISIBLE : EditText.INVISIBLE);
                        companionAddDamageButton.setVisibility(isChecked || companionDamagedCheck.isChecked() ? Button.VISIBLE : Button.INVISIBLE);
                        inGateResult.companion.isRoadable = isChecked;
                        companionChanged = true;
                        if (isChecked)
                        {
                            companionDamagedCheck.setChecked(false);
                            companionStatusSpinner.setSelection(((ItemAdapter) companionStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)22, ""))); //Select Roadable value
                        }
                        else if (AppUtils.getClientID(GateAPIInGate.this).equals("083"))
                        {
                            companionStatusSpinner.setSelection(((ItemAdapter) companionStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)companionStatusValue, ""))); //Select user's selection
                        }
                        companionStatusSpinner.setEnabled(!isChecked && !Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(GateAPIInGate.this)));

                    }
                });
                // The same on-blur validation as the unit's damage code, using the companion's own
                // loaded list.
                companionDamageCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !companionDamageCodeInput.getText().toString().equals("") && !(((DamageCodeAdapter)companionDamageCodeInput.getAdapter()).getItems().contains(new GateAPI().new EquipmentDamage(companionDamageCodeInput.getText().toString(), "")))) {
                            showAlert("Invalid Damage Code", "Please enter a valid Damage Code",  null, "OK", null, "");
                            companionDamageCodeInput.setText("");
                        }
                    }
                });

                // The same on-blur validation as the unit's location code.
                companionLocationCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !companionLocationCodeInput.getText().toString().equals("") && !(((LocationCodeAdapter)companionLocationCodeInput.getAdapter()).getItems().contains( new GateAPI().new EquipmentDamageLocation(companionLocationCodeInput.getText().toString(), "")))) {
                            showAlert("Invalid Location Code", "Please enter a valid Location Code", null, "OK", null, "");
                            companionLocationCodeInput.setText("");
                        }

                    }
                });

                // Appends to the companion's notes using the same rules and format as the unit's
                // add-damage button.
                companionAddDamageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<GateAPI.EquipmentDamage> damageAdapter = ((DamageCodeAdapter) companionDamageCodeInput.getAdapter()).getItems();
                        List<GateAPI.EquipmentDamageLocation> locAdapter = ((LocationCodeAdapter) companionLocationCodeInput.getAdapter()).getItems();

                        if (!(companionDamageCodeInput.getText().toString().equals("")) && !(companionLocationCodeInput.getText().toString().equals(""))
                                && damageAdapter.contains( new GateAPI().new EquipmentDamage(companionDamageCodeInput.getText().toString(), ""))
                                && locAdapter.contains( new GateAPI().new EquipmentDamageLocation(companionLocationCodeInput.getText().toString(), "")))
                        {
                            String descriptionText = ( companionDamageNotes.getText().toString().length() > 0 ? "\n" : "") +
                                    (locAdapter.get(locAdapter.indexOf(new GateAPI().new EquipmentDamageLocation(companionLocationCodeInput.getText().toString(), ""))).locDescription) +
                                    ", " + (damageAdapter.get(damageAdapter.indexOf(new GateAPI().new EquipmentDamage(companionDamageCodeInput.getText().toString(), ""))).dmgDescription);
                            companionDamageNotes.append(descriptionText);
                            companionDamageNotes.setSelection(companionDamageNotes.getText().length());
                            companionDamageCodeInput.setText("");
                            companionLocationCodeInput.setText("");
                        }
                        else
                        {
                            showAlert("Invalid Code Entered", "Please check your Damage & Location Codes",  null, "OK", null, "");
                        }
                    }
                });
                // As for the unit, a stored true runs the Damaged listener after it is attached.
                companionDamagedCheck.setChecked(inGateResult.companion.isDamaged);
                // As for the unit, Roadable is removed for any type other than 1.
                if (inGateResult.companion.type != 1) {
                    companionRoadableCheck.setChecked(false);
                    companionRoadableCheck.setVisibility(CheckBox.GONE);
                    companionRoadableLabel.setVisibility(TextView.GONE);
                }
            }
            else {
                // With no companion unit id, the whole card is hidden and none of its fields are
                // bound, so they stay null.
                companionCard = findViewById(R.id.cardCompanion);
                companionCard.setVisibility(View.GONE);
            }
            // The related card is set up like the others but has no Roadable box. Its Damaged
            // listener shows the code inputs from its own state only, and unticks nothing.
            if (inGateResult.related != null && !inGateResult.related.fullUnitID.equals("")) {
                relatedUnitIdInput.setText(inGateResult.related.fullUnitID);
                relatedSpinner = (Spinner) findViewById(R.id.inGateClientSpinnerRelated);
                relatedTypeSpinner = (Spinner) findViewById(R.id.inGateTypeSpinnerRelated);
                relatedSizeSpinner = (Spinner) findViewById(R.id.inGateSizeSpinnerRelated);
                relatedStatusSpinner = (Spinner) findViewById(R.id.inGateStatusSpinnerRelated);
                relatedDamagedCheck = (CheckBox) findViewById(R.id.inGateCBDamagedRelated);
                relatedDamageCodeInput = (AutoCompleteTextView) findViewById(R.id.inGateDamageCodeRelated);
                relatedLocationCodeInput = (AutoCompleteTextView) findViewById(R.id.inGateDamageLocationRelated);
                relatedAddDamageButton = (ImageButton) findViewById(R.id.addDamageLocationBtnRelated);
                relatedDamageNotes = (EditText) findViewById(R.id.inGateNotesRelated);
                relatedPhotoList = (RecyclerView) findViewById(R.id.inGatePhotoListRelated);

                if (Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(this)))
                    relatedStatusSpinner.setEnabled(false);


                // The related adapter gets position 2, the digit onActivityResult routes to
                // relatedPhotoList.
                PhotoAdapter relatedPhotoAdapter = new PhotoAdapter(inGateResult.related.getPhotoItems(), photoCallback);
                GridLayoutManager relatedGridLayoutManager = new GridLayoutManager(this, 3);
                relatedPhotoList.setLayoutManager(relatedGridLayoutManager);
                relatedPhotoList.setAdapter(relatedPhotoAdapter);
                ((PhotoAdapter) Objects.requireNonNull(relatedPhotoList.getAdapter())).setSelectedPosition(2);

                loadEquipmentTypes(AppUtils.getClientID(this), AppUtils.getFacilityID(this) + "", AppUtils.getIssuedByID(GateAPIInGate.this), inGateResult.related.type == 2, relatedSpinner);
                loadUnitTypes(relatedTypeSpinner, inGateResult.related.type);
                loadSizes(relatedSizeSpinner, inGateResult.related.type,inGateResult.related.size);
                loadStatuses(relatedStatusSpinner, Short.parseShort(AppUtils.getClientID(this)), inGateResult.related.type, inGateResult.related.status);
                loadDamageCodes(relatedDamageCodeInput, Short.parseShort(AppUtils.getClientID(this)), inGateResult.related.type);
                loadLocationCodes(relatedLocationCodeInput, Short.parseShort(AppUtils.getClientID(this)), inGateResult.related.type);
                // Seeds the related part's status to restore with the status it arrived with.
                relatedStatusValue = inGateResult.related.status;
                relatedDamagedCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        relatedDamageCodeInput.setVisibility(isChecked ? EditText.VISIBLE : EditText.INVISIBLE);
                        relatedLocationCodeInput.setVisibility(isChecked ? EditText.VISIBLE : EditText.INVISIBLE);
                        relatedAddDamageButton.setVisibility(isChecked ? Button.VISIBLE : Button.INVISIBLE);
                        inGateResult.related.isDamaged = isChecked;
                        relatedChanged = true;
                        if (isChecked)
                        {
                            // Selects status code 3, as the other cards' Damaged listeners do.
                            relatedStatusSpinner.setSelection(((ItemAdapter) relatedStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)3, "")));
                        }
                        else if (AppUtils.getClientID(GateAPIInGate.this).equals("083"))
                        {
                            relatedStatusSpinner.setSelection(((ItemAdapter) relatedStatusSpinner.getAdapter()).getItems().indexOf( new GateAPI().new EquipmentStatus((short)relatedStatusValue, ""))); //Select user's selection
                        }
                        relatedStatusSpinner.setEnabled(!isChecked && !Arrays.asList(restrictedCarrierCodes).contains(AppUtils.getClientID(GateAPIInGate.this)));

                    }
                });
                // The same on-blur validation as the unit's damage code, against the related
                // part's list.
                relatedDamageCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !relatedDamageCodeInput.getText().toString().equals("") && !(((DamageCodeAdapter)relatedDamageCodeInput.getAdapter()).getItems().contains(new GateAPI().new EquipmentDamage(relatedDamageCodeInput.getText().toString(), "")))) {
                            showAlert("Invalid Damage Code", "Please enter a valid Damage Code",  null, "OK", null, "");
                            relatedDamageCodeInput.setText("");
                        }
                    }
                });
                // The same on-blur validation as the unit's location code.
                relatedLocationCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus && !relatedLocationCodeInput.getText().toString().equals("") && !(((LocationCodeAdapter)relatedLocationCodeInput.getAdapter()).getItems().contains( new GateAPI().new EquipmentDamageLocation(relatedLocationCodeInput.getText().toString(), "")))) {
                            showAlert("Invalid Location Code", "Please enter a valid Location Code", null, "OK", null, "");
                            relatedLocationCodeInput.setText("");
                        }
                    }
                });

                // Appends to the related part's notes using the same rules and format as the
                // unit's add-damage button.
                relatedAddDamageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<GateAPI.EquipmentDamage> damageAdapter = ((DamageCodeAdapter) relatedDamageCodeInput.getAdapter()).getItems();
                        List<GateAPI.EquipmentDamageLocation> locAdapter = ((LocationCodeAdapter) relatedLocationCodeInput.getAdapter()).getItems();

                        if (!(relatedDamageCodeInput.getText().toString().equals("")) && !(relatedLocationCodeInput.getText().toString().equals(""))
                                && damageAdapter.contains( new GateAPI().new EquipmentDamage(relatedDamageCodeInput.getText().toString(), ""))
                                && locAdapter.contains( new GateAPI().new EquipmentDamageLocation(relatedLocationCodeInput.getText().toString(), "")))
                        {
                            String descriptionText = ( relatedDamageNotes.getText().toString().length() > 0 ? "\n" : "") +
                                    (locAdapter.get(locAdapter.indexOf(new GateAPI().new EquipmentDamageLocation(relatedLocationCodeInput.getText().toString(), ""))).locDescription) +
                                    ", " + (damageAdapter.get(damageAdapter.indexOf(new GateAPI().new EquipmentDamage(relatedDamageCodeInput.getText().toString(), ""))).dmgDescription);
                            relatedDamageNotes.append(descriptionText);
                            relatedDamageNotes.setSelection(relatedDamageNotes.getText().length());
                            relatedDamageCodeInput.setText("");
                            relatedLocationCodeInput.setText("");
                        }
                        else
                            showAlert("Invalid Code Entered", "Please check your Damage & Location Codes",  null, "OK", null, "");
                    }
                });
                // A stored true runs the listener just attached; a stored false changes nothing.
                relatedDamagedCheck.setChecked(inGateResult.related.isDamaged);
            }
            else {
                // With no related unit id, the card is hidden and its fields stay unbound.
                relatedCard = (CardView) findViewById(R.id.cardRelated);
                relatedCard.setVisibility(View.GONE);
            }
        }

        // bookingNumberInput is bound only in the unit branch, so this guard skips the listener
        // when that branch did not run.
        if (bookingNumberInput != null)
        bookingNumberInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change with non-blank text, whether focus is gained or lost, tries the
                // lookup. lookupBookingNumber itself skips the request once a booking number is
                // held.
                if (!AppUtils.isBlank(bookingNumberInput.getText().toString()))
                    lookupBookingNumber();
            }
        });
        submitButton.setOnClickListener(new SubmitClickListener(this));

    }
    /**
     * Inflates the menu that holds the signature action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_getapi_ingate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The signature screen reports back to onActivityResult with request code 300. The base
        // class still receives every item afterwards.
        if(id == R.id.action_signature)
        {
            Intent signatureCapture = new Intent(this, CaptureSignature.class);

            startActivityForResult(signatureCapture, 300);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Stops location updates only when the GPS-photo setting is on, the same condition under which
     * cameraHelper was created and onResume starts them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AppUtils.getGPSPhotos(this))
            cameraHelper.stopLocationUpdates();
    }
    /**
     * Runs after onCreate on recreation and re-reads the same bundle. Only here are the three
     * saved status values restored, in the unit, companion, related order that onSaveInstanceState
     * writes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoUri = savedInstanceState.getParcelable("last_file");
        signatureCaptured = savedInstanceState.getBoolean("issigcapt");
        int[] previousStatuses = savedInstanceState.getIntArray("previous_values");
        if (previousStatuses != null)
        {
            equipmentStatusValue = previousStatuses[0];
            companionStatusValue = previousStatuses[1];
            relatedStatusValue = previousStatuses[2];
        }
        inGateResult = (GateAPI.InGateFindEquipmentResult) savedInstanceState.getSerializable("inGateData");
    }
    /**
     * Closes the database opened in onCreate before the base teardown.
     */
    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.getGPSPhotos(this))
            cameraHelper.startLocationUpdates();
    }
    /**
     * Writes the keys read back in onCreate and onRestoreInstanceState. "previous_values" holds
     * the unit, companion and related statuses in that order.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("PrintReceiver", printReceiver);
        savedInstanceState.putBoolean("issigcapt", signatureCaptured);
        savedInstanceState.putSerializable("inGateData", inGateResult);
        savedInstanceState.putParcelable("last_file", photoUri);
        savedInstanceState.putIntArray("previous_values", new int[] { equipmentStatusValue, companionStatusValue, relatedStatusValue });
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Keeps the list it was built with, so validation can search every loaded location code.
     * ArrayAdapter's filtering while the user types narrows what the dropdown shows, not this
     * list.
     */
    public class LocationCodeAdapter extends ArrayAdapter {

        List items = null;

        LocationCodeAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        public List getItems() {
            return items;
        }
    }
    /**
     * Same as LocationCodeAdapter, for damage codes. getItems gives the full list that the focus
     * and add-damage checks search.
     */
    public class DamageCodeAdapter extends ArrayAdapter {

        List items = null;
        DamageCodeAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        public List getItems() {
            return items;
        }
    }


    /**
     * Fills one card's type spinner when the type list arrives, preselects the stored type, then
     * attaches TypeSelectedListener. A failed request shows an alert offering Retry, which calls
     * loadUnitTypes again, or Exit, which finishes the activity.
     */
    private class TypeListCallback implements Callback {

        private final GateAPIInGate activity;
        private final Spinner spinner;
        private final short typeCode;

        private TypeListCallback(GateAPIInGate activity, Spinner spin, short typeCode){
            this.activity = activity;
            this.spinner = spin;
            this.typeCode = typeCode;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Types Dropdown failed");
            // SigStrength is read from the request's own headers and shown after "SL:" in the
            // alert text.
            String sigStrength = call.request().header("SigStrength");
            activity.showAlert("Type List", "Unable to retrieve the type list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new TypeRetryListener(this), "Retry",
                    new TypeExitListener(this), "Exit");
        }

        @Override
        public void onResponse(Call call, Response response) {
            //request successful
            if (response.isSuccessful() && response.body() != null && ((GateAPI.ResponseContainer)response.body()).data != null) {
                // The response data is treated as a collection of EquipmentType items and copied
                // into a new list for the adapter.
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.body())
                        .data);
                BaseAdapter aaEtns = new ItemAdapter(activity,
                        R.layout.spinner_display_1, list);

                spinner.setAdapter(aaEtns);

                // Preselection uses a probe EquipmentType that carries only typeCode, so finding
                // it depends on that class's equals.
                spinner.setSelection(list.indexOf(new GateAPI().new EquipmentType(typeCode,
                        "", "")));
                aaEtns.notifyDataSetChanged();
                ((View) spinner.getParent()).invalidate();
                spinner.setOnItemSelectedListener(new TypeSelectedListener(this));
            }
        }

        /**
         * Starts a new request with the same spinner and type; a second failure shows the same
         * alert again.
         */
        private class TypeRetryListener implements DialogInterface.OnClickListener {

            private final TypeListCallback callback;
            private TypeRetryListener(TypeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.loadUnitTypes(callback.spinner, callback.typeCode);
            }
        }

        /**
         * Finishing without setResult leaves the caller with RESULT_CANCELED.
         */
        private class TypeExitListener implements DialogInterface.OnClickListener {

            private final TypeListCallback callback;
            private TypeExitListener(TypeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }

        /**
         * Writes the chosen etnCode into the inGateResult part that matches the spinner's card.
         */
        private class TypeSelectedListener implements AdapterView.OnItemSelectedListener{
            private final TypeListCallback callback;
            private TypeSelectedListener(TypeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // One listener class serves the unit, companion and related cards, so the id of
                // the spinner's grandparent CardView decides which part of inGateResult is written.
                // The cast fails if the spinner is moved to another depth in the layout.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_unit){

                    // Stores the picked type's etnCode, then shows Roadable and its label only for
                    // type 1.
                    callback.activity.inGateResult.equipment.type = ((GateAPI.EquipmentType)callback.spinner
                            .getAdapter().getItem(position)).etnCode;

                    callback.activity.equipmentRoadableCheck.setVisibility(callback.activity.inGateResult.equipment.type == 1 ?
                            View.VISIBLE : View.GONE);
                    callback.activity.equipmentRoadableLabel.setVisibility(callback.activity.inGateResult.equipment.type == 1 ?
                            View.VISIBLE : View.GONE);
                    // The unit input stays editable only when three things hold: the checkbox is
                    // not both shown and ticked, the toggle is off, and this device's client id is
                    // not in restrictedCarrierCodes.
                    callback.activity.equipmentStatusSpinner.setEnabled(!(callback.activity.equipmentRoadableCheck
                            .getVisibility() == View.VISIBLE && callback.activity.equipmentRoadableCheck.isChecked()) &&
                            !callback.activity.equipmentDamagedCheck.isChecked() &&
                            !Arrays.asList(callback.activity.restrictedCarrierCodes).contains(
                                    AppUtils.getClientID(callback.activity)));
                    // A Roadable box hidden by a type other than 1 is also unticked. If it was
                    // ticked, this runs its listener, which sets isRoadable false.
                    if (callback.activity.equipmentRoadableCheck.getVisibility() == View.GONE)
                        callback.activity.equipmentRoadableCheck.setChecked(false);
                }

                // The companion's branch applies the same rules to the companion's Roadable box,
                // Damaged box and status spinner.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_companion){
                    callback.activity.inGateResult.companion.type = ((GateAPI.EquipmentType)callback.spinner
                            .getAdapter().getItem(position)).etnCode;
                    callback.activity.companionRoadableCheck.setVisibility(callback.activity.inGateResult.companion
                            .type == 1 ? View.VISIBLE : View.GONE);
                    callback.activity.companionRoadableLabel.setVisibility(callback.activity.inGateResult.companion
                            .type == 1 ? View.VISIBLE : View.GONE);
                    callback.activity.companionStatusSpinner.setEnabled(!(callback.activity.companionRoadableCheck.getVisibility() == View.VISIBLE
                            && callback.activity.companionRoadableCheck.isChecked()) &&
                            !callback.activity.companionDamagedCheck.isChecked() &&
                            !Arrays.asList(callback.activity.restrictedCarrierCodes)
                                    .contains(AppUtils.getClientID(callback.activity)));
                    if (callback.activity.companionRoadableCheck.getVisibility() == View.GONE)
                        callback.activity.companionRoadableCheck.setChecked(false);
                }

                // The related card has no Roadable box, so only its type is stored.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_related){
                    callback.activity.inGateResult.related.type = ((GateAPI.EquipmentType)callback.spinner
                            .getAdapter().getItem(position)).etnCode; }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }
    }

    /**
     * Fills one card's size spinner, preselects sizeCode, and stores later picks in the matching
     * part. A failure offers the same Retry or Exit choices as the type list.
     */
    private class SizeListCallback implements Callback {

        private final GateAPIInGate activity;
        private final Spinner spinner;
        private final String sizeCode;
        private final short typeCode;

        private SizeListCallback(GateAPIInGate activity, Spinner spin, String sizeCode, short typeCode){
            this.activity = activity;
            this.spinner = spin;
            this.sizeCode = sizeCode;
            this.typeCode = typeCode;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Sizes Dropdown failed");
            String sigStrength = call.request().header("SigStrength");
            activity.showAlert("Size List", "Unable to retrieve the size list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new SizeRetryListener(this), "Retry",
                    new SizeExitListener(this), "Exit");
        }

        @Override
        public void onResponse(Call call, Response response) {
            //request successful
            if (response.isSuccessful() && response.body() != null &&
                    ((GateAPI.ResponseContainer)response.body()).data != null) {

                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.body()).data);
                BaseAdapter aaCts = new ItemAdapter(activity,
                        R.layout.spinner_display_1, list);
                spinner.setAdapter(aaCts);

                // The probe EquipmentSize carries only sizeCode, so preselection depends on that
                // class's equals.
                spinner.setSelection(list.indexOf(new GateAPI().new EquipmentSize(sizeCode, "")));
                aaCts.notifyDataSetChanged();
                ((View) spinner.getParent()).invalidate();
                spinner.setOnItemSelectedListener(new SizeSelectedListener(this));
            }
        }

        private class SizeRetryListener implements DialogInterface.OnClickListener {

            private final SizeListCallback callback;
            private SizeRetryListener(SizeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The retry passes spinner, type and size back in loadSizes' own parameter order,
                // so it repeats the same request.
                activity.loadSizes(callback.spinner, callback.typeCode, callback.sizeCode);
            }
        }

        private class SizeExitListener implements DialogInterface.OnClickListener {

            private final SizeListCallback callback;
            private SizeExitListener(SizeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                activity.finish();
            }
        }

        /**
         * Uses the same card test as TypeSelectedListener: the grandparent CardView's id picks
         * equipment, companion or related, and each pick stores nsiSize there.
         */
        private class SizeSelectedListener implements AdapterView.OnItemSelectedListener{
            private final SizeListCallback callback;
            private SizeSelectedListener(SizeListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_unit){

                    callback.activity.inGateResult.equipment.size = ((GateAPI.EquipmentSize)callback.spinner
                            .getAdapter().getItem(position)).nsiSize;
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_companion){
                    callback.activity.inGateResult.companion.size = ((GateAPI.EquipmentSize)callback.spinner
                            .getAdapter().getItem(position)).nsiSize;
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_related){
                    callback.activity.inGateResult.related.size = ((GateAPI.EquipmentSize)callback.spinner
                            .getAdapter().getItem(position)).nsiSize;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }
    }

    /**
     * The fields named typeCode and sizeCode receive the client id and type id from loadStatuses.
     * The retry passes them back in that order with statusCode last, so the same request is
     * repeated.
     */
    private class StatusListCallback implements Callback {

        private final GateAPIInGate activity;
        private final Spinner spinner;
        private final short statusCode;
        private final short typeCode;
        private final short sizeCode;

        private StatusListCallback(GateAPIInGate activity, Spinner spin, short statusCode,
                                   short typeCode, short sizeCode){
            this.activity = activity;
            this.spinner = spin;
            this.statusCode = statusCode;
            this.typeCode = typeCode;
            this.sizeCode = sizeCode;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Statuses Dropdown failed");
            String sigStrength = call.request().header("SigStrength");
            activity.showAlert("Status List", "Unable to retrieve the status list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new StatusRetryListener(this), "Retry",
                    new StatusExitListener(this), "Exit");
        }

        @Override
        public void onResponse(Call call, Response response) {
            //request successful
            if (response.isSuccessful() && response.body() != null &&
                    ((GateAPI.ResponseContainer)response.body()).data != null) {
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.body())
                        .data);
                BaseAdapter aaSts = new ItemAdapter(activity,
                        R.layout.spinner_display_1, list);
                spinner.setAdapter(aaSts);

                // The probe EquipmentStatus carries only statusCode, so preselection depends on
                // that class's equals.
                spinner.setSelection(list.indexOf(new GateAPI().new EquipmentStatus(
                        statusCode, "")));
                aaSts.notifyDataSetChanged();
                ((View) spinner.getParent()).invalidate();
                spinner.setOnItemSelectedListener(new StatusSelectedListener(this));
            }
        }

        private class StatusRetryListener implements DialogInterface.OnClickListener {

            private final StatusListCallback callback;
            private StatusRetryListener(StatusListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.loadStatuses(callback.spinner, callback.typeCode, callback.sizeCode,
                        callback.statusCode);
            }
        }

        private class StatusExitListener implements DialogInterface.OnClickListener {

            private final StatusListCallback callback;
            private StatusExitListener(StatusListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                activity.finish();
            }
        }

        /**
         * When a Damaged or Roadable change has set the card's changed flag, the status held
         * before this pick is set aside as the value to restore, then the new eqsCode is stored
         * and the flag cleared. Trace for the unit: status 5, Damaged ticked sets
         * equipmentChanged, and the spinner moves to 3. equipmentStatusValue becomes 5 and status
         * 3; unticking for client "083" then reselects 5.
         */
        private class StatusSelectedListener implements AdapterView.OnItemSelectedListener{

            private final StatusListCallback callback;
            private StatusSelectedListener(StatusListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_unit){
                    //set aside current status value
                    if (callback.activity.equipmentChanged)
                        callback.activity.equipmentStatusValue = callback.activity.inGateResult.equipment.status;
                    //reset equipmentChanged once changed
                    callback.activity.inGateResult.equipment.status = ((GateAPI.EquipmentStatus)callback
                            .spinner.getAdapter().getItem(position)).eqsCode;
                    callback.activity.equipmentChanged = false;
                }

                // The companion uses its own flag and saved value, so the three cards never
                // overwrite each other's stored status.
                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_companion){
                    if (callback.activity.companionChanged)
                        callback.activity.companionStatusValue = callback.activity.inGateResult.companion.status;
                    callback.activity.inGateResult.companion.status = ((GateAPI.EquipmentStatus)callback.spinner
                            .getAdapter().getItem(position)).eqsCode;
                    callback.activity.companionChanged = false;
                }

                if (((CardView) callback.spinner.getParent().getParent()).getId() == R.id.collapse_related){
                    if (callback.activity.relatedChanged)
                        callback.activity.relatedStatusValue = callback.activity.inGateResult.related.status;
                    callback.activity.inGateResult.related.status = ((GateAPI.EquipmentStatus)callback.spinner.getAdapter()
                            .getItem(position)).eqsCode;
                    callback.activity.relatedChanged = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        }
    }

    /**
     * Builds a DamageCodeAdapter from the returned list and attaches it to the autocomplete input,
     * where the validation in onCreate reads it back. typeCode and sizeCode hold the client id and
     * type id passed by loadDamageCodes.
     */
    private class DamageListCallback implements Callback {

        private final GateAPIInGate activity;
        private final AutoCompleteTextView input;
        private final short typeCode;
        private final short sizeCode;

        private DamageListCallback(GateAPIInGate activity, AutoCompleteTextView input, short typeCode,
                                   short sizeCode){
            this.activity = activity;
            this.input = input;
            this.typeCode = typeCode;
            this.sizeCode = sizeCode;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Damages Dropdown failed");
            String sigStrength = call.request().header("SigStrength");
            activity.showAlert("Damages List", "Unable to retrieve the damages list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new DamageRetryListener(this), "Retry",
                    new DamageExitListener(this), "Exit");
        }

        @Override
        public void onResponse(Call call, Response response) {
            //request successful
            if (response.isSuccessful() && response.body() != null &&
                    ((GateAPI.ResponseContainer)response.body()).data != null) {
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.body())
                        .data);
                // Created through activity.new because DamageCodeAdapter is an inner class of the
                // activity.
                DamageCodeAdapter dAdapter = activity.new DamageCodeAdapter(activity,
                        R.layout.spinner_display_1, list);
                input.setAdapter(dAdapter);
            }
        }

        private class DamageRetryListener implements DialogInterface.OnClickListener {

            private final DamageListCallback callback;
            private DamageRetryListener(DamageListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes client id and type id back in loadDamageCodes' order, so the same request
                // is repeated.
                activity.loadDamageCodes(callback.input, callback.typeCode, callback.sizeCode);
            }
        }

        private class DamageExitListener implements DialogInterface.OnClickListener {

            private final DamageListCallback callback;
            private DamageExitListener(DamageListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                activity.finish();
            }
        }
    }

    /**
     * Builds a LocationCodeAdapter for the autocomplete input when the list arrives. As in
     * DamageListCallback, typeCode and sizeCode hold the client id and type id.
     */
    private class LocationListCallback implements Callback {

        private final GateAPIInGate activity;
        private final AutoCompleteTextView input;
        private final short typeCode;
        private final short sizeCode;

        private LocationListCallback(GateAPIInGate activity, AutoCompleteTextView input, short typeCode,
                                     short sizeCode){
            this.activity = activity;
            this.input = input;
            this.typeCode = typeCode;
            this.sizeCode = sizeCode;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            //request failed
            Log.d("TAG", "Call to populate Location Dropdown failed");
            String sigStrength = call.request().header("SigStrength");
            activity.showAlert("Location List", "Unable to retrieve the location list " +
                            "from the server.  Try again or exit?\nSL: " + sigStrength,
                    new LocationRetryListener(this), "Retry",
                    new LocationExitListener(this), "Exit");
        }

        @Override
        public void onResponse(Call call, Response response) {
            //request successful
            if (response.isSuccessful() && response.body() != null &&
                    ((GateAPI.ResponseContainer)response.body()).data != null) {
                ArrayList<Object> list = new ArrayList<>((Collection) ((GateAPI.ResponseContainer)response.body())
                        .data);
                // Created through activity.new because LocationCodeAdapter is an inner class of
                // the activity.
                LocationCodeAdapter lAdapter = activity.new LocationCodeAdapter(activity,
                        R.layout.spinner_display_1, list);
                input.setAdapter(lAdapter);
            }
        }

        private class LocationRetryListener implements DialogInterface.OnClickListener {

            private final LocationListCallback callback;
            private LocationRetryListener(LocationListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes client id and type id back in loadLocationCodes' order, so the same
                // request is repeated.
                activity.loadLocationCodes(callback.input, callback.typeCode, callback.sizeCode);
            }
        }

        private class LocationExitListener implements DialogInterface.OnClickListener {

            private final LocationListCallback callback;
            private LocationExitListener(LocationListCallback callback){
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED.
                activity.finish();
            }
        }
    }
}
