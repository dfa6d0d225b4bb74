/*
 * Shows one estimate as a vertical list. The first item is an HTML summary built from the local
 * estimate_header table, and each later item is a repair line built from the loaded details. Each
 * row can carry a three-column photo grid. A shared PhotoActionListener records which file and row
 * a camera capture belongs to. When the camera returns, the image is timestamped, a "TH"-prefixed
 * thumbnail is written, and the photo is appended to that row's grid. The complete and work
 * complete buttons upload every photo of every item as multipart parts together with an
 * AddPhotosData record, then show the server's message in a dialog that clears the photo directory
 * and finishes with result 200. The menu can open EstimateContainer with server photos grouped by
 * line number, or print a plain-text work order whose outcome arrives in onResult.
 */
package com.valnelio.dmsv2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.GateStackApi;
import app.api.ServiceHolder;
import app.api.DmsApi;
import app.data.EstimateDetailLoader;
import app.data.EstimateHeader;
import app.data.TariffRepository;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;
import kotlin.collections.ArraysKt;

import com.valnelio.dmsv2.ObjectModels.AddPhotosData;
import com.valnelio.dmsv2.ObjectModels.AddPhotosResponse;
import com.valnelio.dmsv2.ObjectModels.EstimatePhotoLookupResponse;
import com.valnelio.dmsv2.ObjectModels.EstimatePhotos;
import com.valnelio.dmsv2.ObjectModels.PhotoItem;
import com.valnelio.dmsv2.ObjectModels.PhotosResponse;
import com.valnelio.dmsv2.ObjectModels.ViewEstimateItem;
import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPhotos extends AppCompatActivity implements ResultCallbackReceiver.ResultListener {
    /**
     * Holds ViewEstimateItem objects: index 0 is the summary and index n is repair line n. The
     * same list object is handed to EstimateItemAdapter, and printing and submitEstimate walk it
     * in order.
     */
    ArrayList items;
    RecyclerView photoList;
    /**
     * Uri of the photo being captured. It is set by onCaptureStarted and read when request 560
     * returns, so it is also written to saved state to survive recreation while the camera is
     * open.
     */
    Uri lastFileUri;
    SQLiteDatabase database;
    String photoDirectory;
    ProgressDialog progressDialog;
    boolean offHire = false;
    PhotoActionListener photoListener;
    int equipmentId = 0;
    /**
     * Adapter position of the outer row whose photo grid receives the next captured photo.
     */
    int photoPosition = 0;
    static String estimateStatus = "";
    /**
     * Set to "0" or "1" by CompleteClickListener or the remove damage dialog listeners before
     * completeEstimate reads it. Because it is static, it keeps its last value across activity
     * instances.
     */
    static String removeDamageStatus = "";
    /**
     * Null on a fresh start because onCreate resets it when there is no saved state. The work
     * complete button sets it to today's date before completing.
     */
    static String workCompleteDate;
    static String mechanicId = "";
    Button completeButton;
    Button changeMechanicButton;
    Button workCompleteButton;
    Dialog resultDialog;
    DmsApi photoRepository;
    LocationTracker locationTracker;
    EstimateHeader estimate;
    /**
     * Receives print job outcomes in onResult and is passed to every
     * ZebraPrintService.enqueuePrint call, including retries.
     */
    public ResultCallbackReceiver printReceiver;
    ProgressDialog printDialog;
    EstimatePhotoLookupResponse lookupResponse;
    PhotosResponse photosResponse;

    /**
     * JPEG quality from 0 to 100, passed to Bitmap.compress when thumbnails are written.
     */
    int thumbnailQuality = 60;

    /**
     * Reads the first estimate_header row into estimate and stores several values through
     * AppUtils. The lookup call and the visibility rules in onCreate read those stored values, so
     * this must run first. With no row, nothing is stored and estimate keeps its defaults.
     */
    private void loadEstimate() {
        String    query;
        Cursor cursor;

        // Values are read by position, so any change to this column list shifts every index below.
        query = "SELECT _id,emClientID,emClientName,emVendorID,emVendorName,emDepotID,emDepotName,emVendorRefNmbr,emRevisionNmbr,emLastRevision," +
                "emIssuedByID,emEstimateDate,application_id,emEquip1ID,emEquipInDate,emEquipInEIR,emRelatedEquipID,emMemo,emFMCSAAuthorizationNmbr," +
                "emGensetHrs,emVessel,emVoyage,emLessorID,emWorkCompleted,emOffHire,emDVIR,emLaborRate,emMechanicID,emFacilityID,emFacilityName," +
                "emDMSFacilityID,emBillToClientID,emBillToClientName,emSubmissionType,emClientUUID,emWorkCompletedDate,emHoldEstimate," +
                "emClientSerialNumber,emCCMRepair,emBuyDecision,emGrade,emEstStatus FROM estimate_header;";

        cursor = this.database.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            this.estimate.sequence = cursor.getInt(0);
            // Pads short client ids with one leading zero. "87" becomes "087" and "7" becomes
            // "07", while "087" and "123" stay unchanged.
            if(!cursor.getString(1).startsWith("0") && cursor.getString(1).length()<3){
                this.estimate.clientId = "0" + cursor.getString(1);
            } else
                this.estimate.clientId = cursor.getString(1);
            AppUtils.setClientID(this,this.estimate.clientId);
            this.estimate.clientName = cursor.getString(2);
            AppUtils.setClientName(this,this.estimate.clientName);
            this.estimate.vendorId=cursor.getInt(3);//emVendorID,emVendorName,
            this.estimate.vendorName=cursor.getString(4);//emDepotID,emDepotName
            this.estimate.depotId=cursor.getInt(5);
            AppUtils.setDepotID(this,this.estimate.depotId);
            this.estimate.depotName=cursor.getString(6);
            AppUtils.setDepotName(this,this.estimate.depotName);
            this.estimate.vendorRefNumber=cursor.getString(7);//emVendorRefNmbr,emRevisionNmbr,emLastRevision,emIssuedByID
            this.estimate.revisionNumber=cursor.getInt(8);
            this.estimate.lastRevision=cursor.getString(9);
            this.estimate.issuedById=cursor.getString(10);
            this.estimate.estimateDate=cursor.getString(11);//emEstimateDate,application_id,emEquip1ID,emEquipInDate,emEquipInEIR
            this.estimate.applicationId=cursor.getInt(12);
            this.estimate.equipId=cursor.getString(13);
            this.estimate.equipInDate=cursor.getString(14);
            this.estimate.equipInEir=cursor.getString(15);
            this.estimate.relatedEquipId=cursor.getString(16);//emRelatedEquipID,emMemo,emFMCSAAuthorizationNmbr,emGensetHrs,emVessel,emVoyage,emLessorID,emWorkCompleted,emOffHire,emDVIR
            // The stored memo contains the two characters backslash and n. They are turned into
            // real newlines here, and a null memo stays null.
            this.estimate.memo=cursor.isNull(17) ? null : cursor.getString(17).replace("\\n","\n");
            this.estimate.fmcsaAuthorizationNumber=cursor.getString(18);
            this.estimate.gensetHours=cursor.getString(19);
            this.estimate.vessel=cursor.getString(20);
            this.estimate.voyage=cursor.getString(21);
            this.estimate.lessorId=cursor.getString(22);
            this.estimate.workCompleted=cursor.getString(23);
            this.estimate.offHire=cursor.getString(24);
            this.estimate.dvir=cursor.getString(25);
            this.estimate.laborRate=cursor.getString(26);
            this.estimate.mechanicId=cursor.getString(27);
            this.estimate.facilityId=cursor.getInt(28);
            AppUtils.setFacilityID(this,this.estimate.facilityId);
            this.estimate.facilityName=cursor.getString(29);
            AppUtils.setFacilityName(this,this.estimate.facilityName);
            this.estimate.dmsFacilityId=cursor.getString(30);
            this.estimate.billToClientId=cursor.getInt(31);
            AppUtils.setBillToClientID(this,this.estimate.billToClientId);
            this.estimate.billToClientName=cursor.getString(32);
            AppUtils.setBillToClientName(this,this.estimate.billToClientName);
            this.estimate.submissionType=cursor.getString(33);
            this.estimate.clientUuid=cursor.getString(34);
            this.estimate.workCompletedDate=cursor.getString(35);
            this.estimate.holdEstimate=cursor.getString(36);
            this.estimate.clientSerialNumber=cursor.getString(37);
            // CCM repair is only read when application_id is 1
            if (this.estimate.applicationId == 1)
                this.estimate.ccmRepair=cursor.getString(38);

            this.estimate.buyDecision=cursor.getString(39);
            this.estimate.grade=cursor.getInt(40);
            this.estimate.estStatus=cursor.getInt(41);
        }
        cursor.close();
    }
    /**
     * Joins every auUnitNmbr row with ", ", so rows A1 and B2 give "A1, B2". With no rows it
     * returns an empty string, and onCreate then leaves out the additional equipment section.
     */
    private String getAdditionalEquipment() {
        StringBuilder returnValue = new StringBuilder();
        String query = "SELECT auUnitNmbr FROM estimate_additional_equipment;";
        Cursor cursor = database.rawQuery(query,null);

        if(cursor.moveToFirst()) {
            returnValue.append(cursor.getString(0));
            while (cursor.moveToNext()) {
                returnValue.append(", ").append(cursor.getString(0));
            }
        }
        cursor.close();
        return returnValue.toString();
    }
    /**
     * Looks up the description for one ccm_repair_id, passed as a bound parameter. Returns null
     * when no row matches.
     */
    private String getCcmRepairDescription(String id) {
        String query = "SELECT description FROM ccm_repair WHERE ccm_repair_id=?;";
        String returnValue = null;

        Cursor cursor = this.database.rawQuery(query,new String[]{id});
        if(cursor.moveToFirst())
            returnValue = cursor.getString(0);
        cursor.close();

        return returnValue;
    }
    /**
     * Runs in a fixed order: database and API objects, the status from the intent, saved items
     * when recreating, the estimate header, an asynchronous photo lookup, button visibility, the
     * photo listener, then the summary and repair line items (on a fresh start only), and finally
     * the adapter.
     */
    @Override
    @SuppressWarnings({"unchecked", "deprecation"})
    protected void onCreate(Bundle savedInstanceState) {
        EstimateDetailLoader detailLoader;
        ServiceHolder serviceHolder;
        GateStackApi api;
        LinearLayoutManager layoutManager;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recyclerview_layout);
        detailLoader = new EstimateDetailLoader();
        // One writable database is shared by DmsApi, ServiceHolder and every query in this
        // activity.
        this.database = new DmsDatabaseHelper(this).getWritableDatabase();
        photoRepository = new DmsApi(this, database);
        // A Handler created with no arguments is bound to the current thread's looper, here the
        // main thread, because onCreate runs there.
        printReceiver = new ResultCallbackReceiver(new Handler());
        printReceiver.setListener(this);

        File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir can return null when external storage is unavailable. requireNonNull
        // makes onCreate fail at this point instead of at a later file path. Full images and
        // thumbnails all live in this one directory.
        Objects.requireNonNull(externalFilesDir);
        photoDirectory = externalFilesDir.toString();
        Log.d("AddPhotos", "PathName: " + photoDirectory);

        serviceHolder = new ServiceHolder(database,this).getInstance();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(" Newport DMS");
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setIcon(R.drawable.ic_launcher);
            actionBar.setDisplayUseLogoEnabled(true);
        }
        Bundle extras = getIntent().getExtras();
        // Without extras the status is empty, which matches none of the "approved" or "hold"
        // checks below.
        if(extras != null){
            estimateStatus = extras.getString("EstimateStatus");
        } else {
            estimateStatus = "";
        }
        // On recreation the rows come back from saved state, and the summary and repair line
        // building further down is skipped. Only a fresh start clears workCompleteDate.
        if (savedInstanceState != null) {
            this.items = savedInstanceState.getParcelableArrayList("items");
            this.lastFileUri = savedInstanceState.getString("lastfile") == null ? null : Uri.parse(savedInstanceState.getString("lastfile"));
        } else {
            this.items = new ArrayList();
            workCompleteDate = null;
        }

        // The tracker exists only when the GPS photos setting is on. onResume creates it if it is
        // still null, and onPause stops its updates under the same setting.
        if (AppUtils.getGPSPhotos(this))
            locationTracker = new LocationTracker(this);

        estimate = new EstimateHeader();
        loadEstimate();

        api = serviceHolder.getApi();
        // The lookup is asynchronous. photosResponse stays null until the callback runs and after
        // any failure, so the approval menu item forwards server photos only if the answer has
        // already arrived.
        Call<EstimatePhotoLookupResponse> lookupResponseCall = api.fetchEstimatePhotos(
                AppUtils.getIssuedByID(this),
                AppUtils.getClientID(this),
                "" + AppUtils.getFacilityID(this),
                "" + AppUtils.getDepotID(this),
                "" + AppUtils.getBillToClientID(this),
                estimate.vendorRefNumber

        );
        lookupResponseCall.enqueue(new Callback<EstimatePhotoLookupResponse>() {
            @Override
            public void onFailure(Call<EstimatePhotoLookupResponse> call, Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<EstimatePhotoLookupResponse> call, Response<EstimatePhotoLookupResponse> response) {
                if(response.isSuccessful()) {
                    lookupResponse = response.body();
                    if(lookupResponse != null && lookupResponse.getEstimatePhotosStatus().getStatus().equalsIgnoreCase("success")) {
                        //we have data
                        photosResponse = lookupResponse.getEstimatePhotosResponse();
                    } else {
                        photosResponse = null;
                    }
                } else {
                    photosResponse = null;
                }
            }
        });

        int buttonMechanicVisibility;
        // Shows the complete button only for an approved status (in any letter case) and either
        // client "087" with facility 300, 305, 310 or 410, or client "048", "089", "083" or "084".
        // For example, client "048" with status "APPROVED" shows it, but client "087" at facility
        // 200 does not.
        int buttonCompleteVisibility = estimateStatus.equalsIgnoreCase("approved") &&
                ((AppUtils.getClientID(this).equals("087") &&
                        ArraysKt.contains(new int[]{300, 305, 310, 410}, AppUtils.getFacilityID(this))) ||
                        (ArraysKt.contains(new String[]{"048","089","083","084"}, AppUtils.getClientID(this)))) ?
                View.VISIBLE :
                View.GONE;

        // && binds tighter than ||, so this reads as (approved, not client "083", and the same
        // client and facility test as above without "084") or (approved, client "087", facility
        // 410, depot 100, 105 or 115). Client "087" at facility 410 and depot 115 passes both
        // branches.
        buttonMechanicVisibility = estimateStatus.equalsIgnoreCase("approved") &&
                !AppUtils.getClientID(AddPhotos.this).equals("083") &&
                ((AppUtils.getClientID(this).equals("087") &&
                        ArraysKt.contains(new int[]{300, 305, 310, 410}, AppUtils.getFacilityID(this))) ||
                        (ArraysKt.contains(new String[]{"048","089","083"}, AppUtils.getClientID(this)))) ||
                (estimateStatus.equalsIgnoreCase("approved") &&
                        AppUtils.getClientID(this).equals("087") &&
                        AppUtils.getFacilityID(this) == 410 &&
                        ArraysKt.contains(new int[]{100,105,115}, AppUtils.getDepotID(this))) ?
                View.VISIBLE :
                View.GONE;

        // Shows the work complete button only for an approved status with client "087", facility
        // 410 and depot 100, 105 or 115.
        int workCompleteDateVisibility = (estimateStatus.equalsIgnoreCase("approved") &&
                AppUtils.getClientID(this).equals("087") &&
                AppUtils.getFacilityID(this) == 410 &&
                ArraysKt.contains(new int[]{100,105,115}, AppUtils.getDepotID(this)))?
                View.VISIBLE:
                View.GONE;

        completeButton = (Button) findViewById(R.id.buttonCompleteEstimate);
        completeButton.setVisibility(buttonCompleteVisibility);

        workCompleteButton = findViewById(R.id.buttonWorkCompleteEstimate);
        workCompleteButton.setVisibility(workCompleteDateVisibility);

        changeMechanicButton = findViewById(R.id.buttonChangeMech);
        changeMechanicButton.setVisibility(buttonMechanicVisibility);

        // The listener gets this activity and the API instance from onCreate's ServiceHolder, and
        // later calls completeEstimate on them.
        completeButton.setOnClickListener(new CompleteClickListener(this,api));

        changeMechanicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current mechanic is sent to ChangeMechanic under this extra key.
                // onActivityResult reads the same key back from request 2100.
                mechanicId = estimate.mechanicId;

                Intent intent = new Intent(AddPhotos.this, ChangeMechanic.class);
                intent.putExtra("MechaincID",mechanicId);
                startActivityForResult(intent,2100);
            }
        });
        workCompleteButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats today's date as a two-digit month, day and year separated by slashes in
                // the US locale. A fresh API is then taken from ServiceHolder before completing.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy",Locale.US);
                Calendar calendar = Calendar.getInstance();
                workCompleteDate = formatter.format(calendar.getTime());
                ServiceHolder serviceHolder = new ServiceHolder(database,AddPhotos.this).getInstance();
                GateStackApi gateStackApi = serviceHolder.getApi();
                completeEstimate(gateStackApi);
            }
        });
        // This single listener is passed through EstimateItemAdapter to every PhotoAdapter. Every
        // file path it builds joins getPhotoDirectory, a separator and the item's file name.
        this.photoListener = new PhotoActionListener() {
            @Override
            public void onPhotoLongClick(final PhotoItem item, final com.valnelio.dmsv2.PhotoAdapter adapter, final int position) {
                final Dialog dialog = new Dialog(AddPhotos.this);

                dialog.setContentView(R.layout.dialog_photo_view);

                ImageView imageView = (ImageView) dialog.findViewById(R.id.dialogImageview);

                Button deleteButton = (Button) dialog.findViewById(R.id.buttonDelete);
                Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);

                imageView.setImageBitmap(BitmapFactory.decodeFile(this.getPhotoDirectory() + File.separator + item.getThumbnail()));


                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File thumbFile;
                        File imageFile;

                        dialog.dismiss();

                        // The photo is removed from the adapter's list before its files are
                        // deleted. The thumbnail and the full image are deleted independently,
                        // missing files are skipped, and failed deletes are only logged.
                        // notifyItemRemoved uses the position captured when the long click
                        // happened.
                        adapter.getPhotos().remove(position);
                        thumbFile = new File(getPhotoDirectory() + File.separator + item.getThumbnail());
                        if(thumbFile.exists()) {
                            Log.d("Thumbnail", (thumbFile.delete())? item.getThumbnail() + " deleted" : "Unable to delete " + item.getThumbnail());
                        }

                        imageFile = new File(getPhotoDirectory() + File.separator + item.getFilename());
                        if(imageFile.exists())
                            Log.d("File", (imageFile.delete())? item.getFilename() + " deleted" : "Unable to delete " + item.getFilename());

                        adapter.notifyItemRemoved(position);
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

            @Override
            public void onCaptureStarted(Uri fileUri, int position) {
                AddPhotos.this.lastFileUri = fileUri;
                AddPhotos.this.photoPosition = position;
            }

            @Override
            public void onPhotoClick(String filename, int callerNumber, int photoNumber) {
                final Dialog dialog = new Dialog(AddPhotos.this);
                dialog.setContentView(R.layout.view_photo_dialog);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only measures the image and returns no bitmap. The second
                // decode uses inSampleSize 2, so a 4000x3000 file loads as 2000x1500, a quarter of
                // the pixels.
                options.inJustDecodeBounds = true;
                options.inSampleSize = 2;

                BitmapFactory.decodeFile(this.getPhotoDirectory() +
                        File.separator +
                        filename,
                    options);

                options.inJustDecodeBounds = false;

                ImageView imageview = dialog.findViewById(R.id.imageNormal);
                Bitmap bmap = BitmapFactory.decodeFile(this.getPhotoDirectory() + File.separator + filename,options);
                imageview.setImageBitmap(bmap);

                dialog.show();
            }

            @Override
            public void onSelectionChanged(Object selection) {
                // The selection must be a ViewEstimateItem. The files of each of its photos are
                // deleted, but the item's photo list itself is left unchanged.
                deleteAllPhotos((ViewEstimateItem)selection);
            }

            @Override
            public void onRefreshRequested() {
                // Deletes every file in the photo directory, not only this estimate's photos. Both
                // response dialog buttons call this before the activity finishes.
                File[] photoList = new File(this.getPhotoDirectory()).listFiles();
                for(File file:photoList)
                    Log.d("File clear",(file.delete())? file.getName() + " deleted": "Unable to delete " + file.getName());
            }

            @Override
            public String getPhotoDirectory() {
                return photoDirectory;
            }

            public void deleteAllPhotos(ViewEstimateItem item) {
                for (PhotoItem photoItem : item.getPhotoItems()){
                    File thumbFile = new File(this.getPhotoDirectory() + File.separator + photoItem.getThumbnail());
                    if(thumbFile.exists()) {
                        Log.d("Thumbnail-KillAll", (thumbFile.delete()) ? photoItem.getThumbnail() + " deleted" : "Unable to delete " + photoItem.getThumbnail());
                    }
                    File imageFile = new File(this.getPhotoDirectory() + File.separator + photoItem.getFilename());
                    if(imageFile.exists())
                        Log.d("File-KillAll", (imageFile.delete())? photoItem.getFilename() + " deleted" : "Unable to delete " + photoItem.getFilename());
                }
            }
        };

        // application_id is forwarded to EstimateContainer under the extra "EquipmentID".
        equipmentId = estimate.applicationId;

        // offHire is emOffHire, and "1" means off-hire.
        if (estimate.offHire.equals("1"))
            offHire = true;

        // Null or empty optional values leave their whole labelled line out, so the summary only
        // lists fields that have data.
        if(savedInstanceState == null) {
            //Build the Estimate summary and as a holder
            StringBuilder builder = new StringBuilder();

            if (estimate.vendorRefNumber != null){
                builder.append("<b>Estimate Number: </b>").append(estimate.vendorRefNumber);
                builder.append("<br><b>Revision: </b>").append(estimate.revisionNumber);
                builder.append("<br>");
            }
            builder.append("<b>Client:\t</b>").append(estimate.clientName)
                    .append(" (").append(estimate.clientId).append(")")
                    .append("<br>");
            builder.append("<b>Bill-to Client:\t</b>").append(estimate.billToClientName)
                    .append(" (").append(estimate.billToClientId).append(")")
                    .append("<br>");
            builder.append("<b>Depot:\t\t</b>").append(estimate.depotName)
                    .append(" (").append(estimate.depotId).append(")")
                    .append("<br>");
            builder.append("<b>Issued By:\t</b>").append(estimate.issuedById)
                    .append("<br>");
            if (estimate.fmcsaAuthorizationNumber != null && !estimate.fmcsaAuthorizationNumber.isEmpty()) {
                builder.append("<b>FMCSA Authorization:\t</b>").append(estimate.fmcsaAuthorizationNumber).append("<br>");
            }
            builder.append("<b>Equipment ID:\t</b>").append(estimate.equipId)
                    .append("<br>");
            if (estimate.gensetHours != null && !estimate.gensetHours.isEmpty()){
                builder.append("<b>Genset Hours:\t</b>").append(estimate.gensetHours).append("<br>");
            }
            if (estimate.relatedEquipId != null && !estimate.relatedEquipId.isEmpty()){
                builder.append("<b>Related ID:\t</b>").append(estimate.relatedEquipId).append("<br>");
            }
            // ccmRepair is set only when application_id is 1, so this line only appears for those
            // estimates.
            if (estimate.ccmRepair != null && !estimate.ccmRepair.isEmpty()){
                builder.append("<b>CCM Repair:\t</b>")
                        .append(getCcmRepairDescription(estimate.ccmRepair)).append("<br>");
            }
            if (estimate.vessel != null && !estimate.vessel.isEmpty()) {
                builder.append("<b>Vessel:\t\t</b>").append(estimate.vessel).append("<br>");
            }
            if (estimate.voyage != null && !estimate.voyage.isEmpty()) {
                builder.append("<b>Voyage:\t\t</b>").append(estimate.voyage).append("<br>");
            }
            if (estimate.lessorId != null && !estimate.lessorId.isEmpty()) {
                builder.append("<b>Lessor ID:\t\t</b>").append(estimate.lessorId).append("<br>");
            }
            // workCompleted is emWorkCompleted.
            if (estimate.workCompleted.equals("1")) {
                //Add Work Completed message
                builder.append("<b>***** Work Already Completed *****</b>").append("<br>");
            }
            if (estimate.offHire.equals("1")) {
                builder.append("<b>***** Work is Off-Hire *****</b>").append("<br>");
            }

            if (estimate.memo != null && !estimate.memo.isEmpty()) {
                builder.append("<b>-------- Memo --------</b>");
                builder.append("<br>");
                builder.append(estimate.memo).append("<br>");
            }
            String equipment = getAdditionalEquipment();
            if(!equipment.isEmpty()) {
                //Add a divider
                builder.append("<b>-------- Additional Equipment --------</b>");
                builder.append("<br>");
                builder.append(equipment).append("<br>");
            }

            // The summary always sits at index 0 with its own empty photo list, which keeps repair
            // line n at index n.
            this.items.add(new ViewEstimateItem(builder.toString(), new ArrayList<PhotoItem>()));

            //Grab our repair details
            for (EstimateDetailLoader detail : (List<EstimateDetailLoader>) detailLoader.loadDetails(this, true)) {
                StringBuilder lineBuilder = new StringBuilder();

                if (detail.repairDescription != null)
                    lineBuilder.append(detail.repairDescription).append("<br>");
                else
                    lineBuilder.append("Repair Description missing.").append("<br>");
                lineBuilder.append("<b>Reason: </b>").append(detail.whyMadeDescription).append("<br>");
                // Shows a start-to-end range when both location ids are positive, a single
                // location when only the start is positive, and nothing when locationId is 0 or
                // less.
                if (detail.locationId > 0) {
                    if (detail.locationEndId > 0) {
                        lineBuilder.append("<b>Locations: </b>").append(detail.locationDescription).append(" - ").append(detail.locationEndDescription);
                        lineBuilder.append("<br>");
                    } else {
                        lineBuilder.append("<b>Location: </b>").append(detail.locationDescription);
                        lineBuilder.append("<br>");
                    }
                }
                if (detail.dimension != null && !detail.dimension.isEmpty()) {
                    lineBuilder.append("<b>Size: </b>").append(detail.dimension).append(" ").append(detail.dimensionTypeDescription);
                    lineBuilder.append("<br>");
                }
                if (detail.responsibilityCode != null && !detail.responsibilityCode.isEmpty()) {
                    lineBuilder.append("<b>Responsible Party: </b>").append(detail.responsibilityDescription);
                    lineBuilder.append("<br>");
                }
                if (detail.casingBrandOn != null && !detail.casingBrandOn.isEmpty()) {
                    lineBuilder.append("<b>Casing Brand On: </b>").append(detail.casingBrandOn);
                    lineBuilder.append("<br>");
                }
                if (detail.dotNumberOn != null && !detail.dotNumberOn.isEmpty()) {
                    lineBuilder.append("<b>DOT On: </b>").append(detail.dotNumberOn);
                    lineBuilder.append("<br>");
                }
                if (detail.rubberBrandOn != null && !detail.rubberBrandOn.isEmpty()) {
                    lineBuilder.append("<b>Recap Brand On: </b>").append(detail.rubberBrandOn);
                    lineBuilder.append("<br>");
                }
                if (detail.casingBrandOff != null && !detail.casingBrandOff.isEmpty()) {
                    lineBuilder.append("<b>Casing Brand Off: </b>").append(detail.casingBrandOff);
                    lineBuilder.append("<br>");
                }
                if (detail.dotNumberOff != null && !detail.dotNumberOff.isEmpty()) {
                    lineBuilder.append("<b>DOT Off: </b>").append(detail.dotNumberOff);
                    lineBuilder.append("<br>");
                }
                if (detail.rubberBrandOff != null && !detail.rubberBrandOff.isEmpty()) {
                    lineBuilder.append("<b>Recap Brand Off: </b>").append(detail.rubberBrandOff);
                    lineBuilder.append("<br>");
                }
                if (detail.tireDepth != null && !detail.tireDepth.isEmpty()) {
                    lineBuilder.append("<b>Tread depth: </b>").append(detail.tireDepth);
                }

                // The part query is built per detail by TariffRepository, and its columns are read
                // by position. A row with column 3 equal to 2 prints four spaces, "2 x ", then
                // columns 2 and 4 separated by a space.
                TariffRepository repository = new TariffRepository();

                String partQuery = repository.estimatePartQuery(this, this.database, detail);
                Cursor cursor = this.database.rawQuery(partQuery, null);
                if (cursor.moveToFirst()) {
                    lineBuilder.append("<b>Parts:</b>");
                    lineBuilder.append("<br>");
                    do {
                        lineBuilder.append("    ").append(cursor.getInt(3)).append(" x ").append(cursor.getString(2));
                        lineBuilder.append(" ").append(cursor.getString(4));
                        lineBuilder.append("<br>");
                    } while (cursor.moveToNext());
                }
                cursor.close();

                this.items.add(new ViewEstimateItem(lineBuilder.toString(), new ArrayList<PhotoItem>()));
            }
        }

        // showPhotos is true for any approved status. It is also true for status "hold" (compared
        // in lower case) with client "087", facility 410 and depot 100 or 105. So "Hold" at depot
        // 105 shows photo grids, but the same status at depot 115 does not.
        EstimateItemAdapter photoAdapter = new EstimateItemAdapter(
                this.items,
                this.photoListener,
                estimateStatus.equalsIgnoreCase("approved") ||
                (AppUtils.getClientID(this).equals("087") && AppUtils.getFacilityID(this) == 410 &&
                ArraysKt.contains(new int[] {100,105}, AppUtils.getDepotID(this)) &&
                        ArraysKt.contains(new String[] {"approved","hold"}, estimateStatus.toLowerCase()))

        );
        Log.v("SHOW PHOTOS","EstimateStatus = " + estimateStatus);

        photoList = (RecyclerView) findViewById(R.id.recyclerview);

        // The outer list is vertical, and each of its rows holds its own nested three-column photo
        // grid, set up in onBindViewHolder.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(photoAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These status comparisons are case-sensitive, unlike equalsIgnoreCase elsewhere in this
        // activity. When a branch matches, nothing is inflated, but returning true still lets the
        // menu be shown.
        if ((AppUtils.getClientID(AddPhotos.this).equals("087") &&
                ArraysKt.contains(new int[] {300, 305, 310, 410}, AppUtils.getFacilityID(this)) &&
                (estimateStatus.equals("Approved") ||
                        estimateStatus.equals("Declined"))) ||
                (AppUtils.getClientID(AddPhotos.this).equals("083") &&
                estimateStatus.equals("Approved")) ||
                (AppUtils.getClientID(AddPhotos.this).equals("087") &&
                AppUtils.getFacilityID(AddPhotos.this) == 410 &&
                AppUtils.getDepotID(AddPhotos.this) == 100 &&
                estimateStatus.equals("Hold")
                )
                ) {
            //For these clients and statuses the add menu is not shown
        } else {
            getMenuInflater().inflate(R.menu.estimate, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.approval:
                // The AppUtils values are reset before EstimateContainer starts a new estimate. A
                // result of 200 on request 400 then finishes this activity with 200.
                AppUtils.setPictureReSized(this,false);
                AppUtils.setIsNewEstimate(this, 1);
                AppUtils.setUnsubmittedEstimateID(this, 0);
                AppUtils.setCurrentEstimateLine(this, 1);

                Intent intent = new Intent(this, EstimateContainer.class);
                intent.putExtra("EquipmentID", equipmentId);
                intent.putExtra("OffHire", offHire);

                if(this.photosResponse != null) {
                    HashMap listHashMap = new HashMap<>();
                    for(EstimatePhotos photo : this.photosResponse.getPhotos()) {
                        if(listHashMap.get(photo.getLineNumber()) == null) {
                            listHashMap.put(photo.getLineNumber(), new ArrayList<EstimatePhotos>());
                        }
                        ((List) listHashMap.get(photo.getLineNumber())).add(photo);
                    }
                    Log.d("EstimateDetailFragment","Should have added pics");
                    intent.putExtra("photos_parcelable", listHashMap);
                }
                startActivityForResult(intent,400);
                break;
            case R.id.printReport:
                // The spinner is shown before the printer check. It is cancelled right away when
                // no default printer exists; otherwise it stays up until onResult receives 50 or
                // 55.
                printDialog = new ProgressDialog(AddPhotos.this);
                printDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                printDialog.setCancelable(false);
                printDialog.setMessage("Printing Work Order");
                printDialog.show();

                if (!AppUtils.hasDefaultPrinter(database)) {
                    printDialog.cancel();
                    AlertDialog builder = new AlertDialog.Builder(this)
                            .setTitle("Print Error")
                            .setMessage("No default printer selected.  " +
                                    "Please select a default printer from the settings menu")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    builder.show();
                } else {
                    int i = 0;
                    StringBuilder builder = new StringBuilder();

                    // The summary prints first without a divider. Every later item gets a divider
                    // carrying its repair line number.
                    for(Object item1 : this.items) {
                        i++;
                        if(i>1){
                            builder.append("<b>-------- Repair Line ").append(i - 1).append(" --------</b>");
                            builder.append("<br>");
                        }

                        builder.append(((ViewEstimateItem)item1).getData());
                    }

                    // Tabs become two spaces, bold tags are removed, dividers shrink to four
                    // dashes, and "<br>" or "<br />" becomes a newline. So "<b>Client:\t</b>X" prints as
                    // "Client:  X".
                    String workOrder = "<br />" + builder.toString().replaceAll("\t","  ");
                    workOrder = workOrder.replaceAll("<b>", "");
                    workOrder = workOrder.replaceAll("</b>", "");
                    workOrder = workOrder.replaceAll("--------","----");
                    workOrder = workOrder.replaceAll("<br />","\n").replaceAll("<br>","\n");

                    // The ClientInfo carries only the plain-text body. printReceiver is passed
                    // along so the service can report 50 or 55 back to onResult.
                    ClientInfo job = new ClientInfo();

                    job.setBody(workOrder);

                    ZebraPrintService.enqueuePrint(AddPhotos.this, job, printReceiver);
                }

                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 560 is the capture request. A timestamp failure is only logged and
        // the thumbnail is still made. If the bitmap cannot load, no thumbnail is written and no
        // photo is added.
        if (requestCode == 560 && resultCode == RESULT_OK ) {
            // The work runs in a Runnable posted to the main thread's queue, so it happens after
            // onActivityResult returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppUtils.timestampImage(AddPhotos.this,lastFileUri,locationTracker);
                    } catch (IOException e) { e.printStackTrace(); }

                    Bitmap bitmap;
                    try {
                        bitmap = AppUtils.loadScaledBitmap(lastFileUri, AddPhotos.this);
                    } catch (IOException e) {
                        e.printStackTrace();
                        bitmap = null;
                    }

                    if (bitmap != null){
                        // The thumbnail is named "TH" plus the last path segment of the capture
                        // Uri, so "IMG_1.jpg" gives "THIMG_1.jpg". PhotoItem pairs that name with
                        // the full image name, and later paths join both to photoDirectory.
                        try (FileOutputStream outputStream = new FileOutputStream(photoListener.getPhotoDirectory() + "/TH" + lastFileUri.getLastPathSegment())) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, thumbnailQuality, outputStream);
                        } catch (IOException e) { e.printStackTrace(); }

                        // The row at photoPosition must currently be laid out for its grid adapter
                        // to be found; otherwise requireNonNull throws here.
                        RecyclerView.ViewHolder holder = photoList.findViewHolderForAdapterPosition(photoPosition);
                        Objects.requireNonNull(holder);
                        RecyclerView.Adapter adapter = ((EstimateItemAdapter.ItemViewHolder) holder).photoList.getAdapter();
                        Objects.requireNonNull(adapter);

                        ((com.valnelio.dmsv2.PhotoAdapter) adapter).addPhoto(new PhotoItem(lastFileUri.getLastPathSegment(),"TH" + lastFileUri.getLastPathSegment()));
                    }
                }
            });
        }
        // 2100 is a response from the ChangeMechanic Intent
        if(requestCode == 2100 && resultCode == 2100) {
            // A null or empty mechanic id from ChangeMechanic leaves estimate.mechanicId
            // unchanged. completeEstimate later sends estimate.mechanicId.
            Bundle extras = data.getExtras();
            if(extras != null){
                mechanicId = extras.getString("MechaincID");
                if(mechanicId!= null && !mechanicId.isEmpty()){
                    estimate.mechanicId = mechanicId;
                }
            }
        }
        if(requestCode == 400 && resultCode == 200) {

            Intent resultIntent = new Intent();

            // Passes the 200 result from EstimateContainer on to this activity's caller.
            setResult(200,resultIntent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates only under the same GPS setting that caused onCreate or onResume to create
        // the tracker.
        if (AppUtils.getGPSPhotos(this)) locationTracker.stopLocationUpdates();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the keys written by onSaveInstanceState.
        this.lastFileUri = savedInstanceState.getParcelable("last_file");
        this.photoPosition = savedInstanceState.getInt("photo_position");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.getGPSPhotos(this)) {
            if (locationTracker == null) locationTracker = new LocationTracker(this);
            locationTracker.startLocationUpdates();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The rows are written as a parcelable list so onCreate can restore them without
        // rebuilding the summary and repair lines.
        outState.putParcelableArrayList("items", items);

        if (lastFileUri != null) outState.putParcelable("last_file", lastFileUri);
        else outState.putString("last_file", null);

        outState.putInt("photo_position", photoPosition);
        outState.putParcelable("PrintReceiver",printReceiver);

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the server message in a full-screen dialog that cannot be cancelled. Both of its
     * buttons dismiss it, delete every file in the photo directory, and finish with result 200.
     */
    public void showResponseDialog(String title, AddPhotosResponse addPhotosResponse) {
            resultDialog = new Dialog(AddPhotos.this);
            resultDialog.setCancelable(false);
            resultDialog.setContentView(R.layout.dialog_issue_view);
            resultDialog.setTitle(title);

            TextView textLabel = (TextView) resultDialog.findViewById(R.id.textLabel);

            StringBuilder msgBuff = new StringBuilder(1024);

            if(addPhotosResponse != null)
                msgBuff.append(addPhotosResponse.getMessage());

            // Fallback text is shown when there is no response body or its message adds nothing.
            if (msgBuff.toString().isEmpty())
                msgBuff.append("No information received from server");

            textLabel.setText(msgBuff.toString());

            Button acceptTariffsButton;
            acceptTariffsButton = (Button) resultDialog.findViewById(R.id.buttonDelete);
            acceptTariffsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();

                    photoListener.onRefreshRequested();

                    Intent intent = new Intent();
                    setResult(200,intent);
                    finish();
                }
            });

            Button closeDialogButton;
            closeDialogButton = (Button) resultDialog.findViewById(R.id.closeDialogButton);
            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();

                    photoListener.onRefreshRequested();

                    Intent intent = new Intent();
                    setResult(200,intent);
                    finish();
                }
            });

            resultDialog.show();

            // The window is resized after show; the dialog otherwise keeps its default size.
            Window window = resultDialog.getWindow();

            if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void submitEstimate(GateStackApi api, AddPhotosData photosData) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        File imageFile;
        RequestBody requestFile;

        int index = 0;
        int photoNumber = 0;

        for (Object o : items) {
            photoNumber = 1;

            for (PhotoItem item : ((ViewEstimateItem) o).getPhotoItems()) {
                imageFile = new File(photoDirectory + File.separator + item.getFilename());
                requestFile = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
                // Each part uses the file name as both the form field name and the upload file
                // name, with content type image/jpeg.
                parts.add(MultipartBody.Part.createFormData(
                        item.getFilename(),
                        item.getFilename(),
                        requestFile)
                );

                photosData.addPhotoItem(item.getFilename(), index, photoNumber);

                photoNumber++;
            }
            index++;
        }

        // Both buttons stay disabled while the upload runs. Both callbacks dismiss the progress
        // dialog and enable the buttons again.
        showProgress(photosData.getWCD() ? "Updating Work Complete Date..." : "Completing estimate...", null);

        completeButton.setEnabled(false);
        workCompleteButton.setEnabled(false);

        Call<AddPhotosResponse> addCall = api.uploadPhotos(
            AppUtils.getIssuedByID(AddPhotos.this),
            photosData,
            parts);

        addCall.enqueue(new Callback<AddPhotosResponse>() {
            @Override
            public void onFailure(Call<AddPhotosResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                completeButton.setEnabled(true);
                workCompleteButton.setEnabled(true);

                // An IOException is treated as a connection problem. Any other throwable gets a
                // generic send-failure message.
                if (t instanceof IOException) {
                    Log.e("AddPhotos","IOException on reception of call to server");
                    Toast.makeText(AddPhotos.this, "Issue communicating with server\nPlease check your connection", Toast.LENGTH_LONG).show();
                } else {
                    Log.e("AddPhotos","There was a problem sending the information!");
                    Toast.makeText(AddPhotos.this, "There was a problem sending the information!", Toast.LENGTH_LONG).show();
                }
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call<AddPhotosResponse> call, Response<AddPhotosResponse> response) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

                completeButton.setEnabled(true);
                workCompleteButton.setEnabled(true);

                // A successful response with a body that is not an error gets the success title.
                // An error body, or no body, gets an error title that includes the body's message
                // or "." when there is none. Non-2xx codes only produce a toast with the status
                // code.
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null && !((AddPhotosResponse) response.body()).isError()) {
                            showResponseDialog(photosData.getWCD() ? "Updated Work Complete Date" : "Completed Estimate",(AddPhotosResponse) response.body());
                        } else {
                            showResponseDialog(String.format(
                                Locale.US,
                                "Received an error %s",
                                (response.body() != null) ? ((AddPhotosResponse) response.body()).getMessage() : "."),
                            (AddPhotosResponse) response.body()
                            );
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Toast.makeText(AddPhotos.this, "Response body was null", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddPhotos.this,
                        String.format(Locale.US,"Error receiving data\r\nReceived %d code from server",response.code()),
                        Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses the AppUtils values stored by loadEstimate and the static work complete date and
     * remove damage flag. estimate.mechanicId is the mechanic, possibly changed through ChangeMechanic.
     */
    public void completeEstimate(GateStackApi api) {
        // Numeric ids and the revision are sent as strings through "" + concatenation. The empty
        // list is filled by submitEstimate with one entry per photo.
        AddPhotosData data = new AddPhotosData(
            AppUtils.getClientID(AddPhotos.this),
            "" + AppUtils.getFacilityID(AddPhotos.this),
            "" + AppUtils.getDepotID(AddPhotos.this),
            estimate.vendorRefNumber,
            "" + estimate.revisionNumber,
            AppUtils.getIssuedByID(AddPhotos.this),
            estimate.mechanicId,
            workCompleteDate,
            removeDamageStatus,
            new ArrayList<>()
        );

        submitEstimate(api, data);
    }

    public void showProgress(String message, String title) {
        // Each call replaces the progressDialog field, and the upload callbacks dismiss whichever
        // dialog is current.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);

        if (title != null) progressDialog.setTitle(title);

        progressDialog.show();
    }

    @Override
    public void onResult(int resultCode, Bundle bundle) {
        // 50: print job finished, 55: print error
        if(resultCode == 50){
            if(printDialog != null && printDialog.isShowing())
                printDialog.cancel();
            // A finished print job ends the activity without setting a result.
            finish();
        }
        if (resultCode == 55){
            if(printDialog != null && printDialog.isShowing())
                printDialog.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPhotos.this);

            builder.setTitle("Printer error");
            builder.setMessage(bundle.getString("error"));
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes re-enqueues the failed job taken from the bundle with the same receiver,
                    // so its outcome comes back here again. The spinner is not shown again.
                    ClientInfo job = bundle.getParcelable("printout");
                    ZebraPrintService.enqueuePrint(AddPhotos.this,job,printReceiver);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();

            // The alert is not shown while the activity is finishing. Button styling happens only
            // after show, because AlertDialog.getButton returns null before then.
            if(!AddPhotos.this.isFinishing()) {
                alert.show();
                Button negButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                negButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.accent_material_light));
                negButton.setTextColor(Color.WHITE);
                Button posButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                posButton.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.accent_material_light));
                posButton.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Binds each ViewEstimateItem to a row with a header, an HTML body and, when showPhotos is
     * set, a nested photo grid. items is the activity's own list, not a copy.
     */
    class EstimateItemAdapter extends RecyclerView.Adapter {
        List items;
        PhotoActionListener photoListener;
        boolean showPhotos;

        EstimateItemAdapter(List items, PhotoActionListener photoListener, boolean showPhotos) {
            this.items = items;
            this.photoListener = photoListener;
            this.showPhotos = showPhotos;
            Log.v("SHOW PHOTOS","showPhotos = " + showPhotos);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Log.v("SHOW PHOTOS","[BIND]showPhotos = " + showPhotos);

            // A new PhotoAdapter over the row's own photo list is created on every bind, so the
            // grid reflects that list as it is at bind time.
            if(showPhotos) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(holder.itemView.getContext(), 3);

                //Create an adapter for the photo grid
                com.valnelio.dmsv2.PhotoAdapter adapter = new com.valnelio.dmsv2.PhotoAdapter(((ViewEstimateItem) items.get(position)).getPhotoItems(), photoListener);

                ((ItemViewHolder) holder).photoList.setLayoutManager(gridLayoutManager);
                ((ItemViewHolder) holder).photoList.setAdapter(adapter);

                RecyclerView.Adapter photoAdapter = ((ItemViewHolder) holder).photoList.getAdapter();
                Objects.requireNonNull(photoAdapter);
                ((com.valnelio.dmsv2.PhotoAdapter) photoAdapter).setSelectedPosition(position);
            }
            //Adapter will display a header style text message
            //at the top of each vertical recycler item
            ((ItemViewHolder) holder).bindHeader(((ViewEstimateItem) items.get(position)).getData(), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(
                    LayoutInflater.from(
                            parent.getContext()).inflate(R.layout.recyclerview_item,
                            parent,
                            false
                    )
            );
        }

        /**
         * photoList has package visibility, because onActivityResult reaches it through
         * findViewHolderForAdapterPosition to add captured photos.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView dataView;
            private final TextView headerView;
            RecyclerView photoList;

            ItemViewHolder(View itemView) {
                super(itemView);
                dataView = (TextView) itemView.findViewById(R.id.textview_data_value);
                headerView = (TextView) itemView.findViewById(R.id.textview_header);
                photoList = (RecyclerView) itemView.findViewById(R.id.recyclerview_photo);
            }

            /**
             * Position 0 gets the "Estimate Summary" header and position n gets "Repair Line n".
             * Html.fromHtml renders the <b> and <br> markup built in onCreate, and views missing
             * from the layout are skipped.
             */
            void bindHeader(String dataValue, int id){

                if(dataView != null)
                    dataView.setText(Html.fromHtml(dataValue));

                if(headerView != null) {
                    String headerFormat = (id > 0) ? "<b>Repair Line %d</b>" : "<b>Estimate Summary</b>";

                    headerView.setText(Html.fromHtml(String.format(Locale.US, headerFormat, id)));
                }
            }
        }
    }
}
