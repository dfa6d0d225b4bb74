/*
 * Lists estimates from the local SQLite estimate table, optionally filtered to one status, and
 * opens the estimate the user long-presses. onCreate reads a filter index from the launching
 * intent, maps it to a status code, queries the rows newest-first and hands them to an
 * EstimateListAdapter shown in an EstimateRecyclerView with clickable sort headers. A long press
 * stores the row in selectedEstimate and starts OpenEstimateTask, which imports server lookup data
 * into the shared database off the main thread and then starts either the photo screen or the
 * estimate view. The one database connection opened in onCreate is shared with that task, and the
 * retrieving flag decides which side closes it.
 */
package com.valnelio.dmsv2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.api.DmsApi;
import app.dms.DmsDatabaseHelper;
import app.dms.DatabaseSync;
import kotlin.collections.ArraysKt;

public class EstimateListV2 extends AppCompatActivity {

    private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /** True while OpenEstimateTask uses db; the task closes it if the screen is destroyed meanwhile. */
    private boolean retrieving;
    /**
     * API client built over the same db connection; OpenEstimateTask fetches lookup bytes through
     * it for the selected estimate number.
     */
    private DmsApi tariffStore;


    /**
     * The adapter is built on this same list reference, and long-click positions are looked up
     * directly in it.
     */
    List<EstimateItem> estimates;
    /**
     * Set by a long press before OpenEstimateTask runs; the task reads its estimate number,
     * status, status name and equipment type.
     */
    EstimateItem selectedEstimate;
    /**
     * Filter index from the launching intent (0 for all, 1 to 4 as mapped by statusFilterToCode),
     * not a status code; it stays 0 when no extras are passed.
     */
    private int statusFilter;

    /**
     * Null means the current task run has not failed; onPreExecute clears it and downloadTariff
     * sets it on failure, so openEstimateScreen shows a toast instead of navigating.
     */
    private String errorMessage = null;

    private EstimateListAdapter adapter;
    EstimateRecyclerView recyclerView;

    /**
     * Spinner shown while OpenEstimateTask runs; it is dismissed both when the task finishes and
     * in onDestroy, so a destroyed screen does not leave it showing.
     */
    ProgressDialog progressDialog;

    public EstimateListV2() {
        super();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code openEstimateScreen uses when it starts the next screen, so
        // results for other requests are ignored here.
        if (requestCode == 300) {
            if (resultCode == 200) {
                // The opened estimate screen returned 200, so close
                finish();
            }
        }
    }

    /**
     * Maps stored Status codes to display text; any other code, including 0, becomes Unknown. Each
     * EstimateItem keeps this name, and it is passed on as the EstimateStatus extra.
     */
    private static String statusName(int code) {
        switch (code) {
            case 110: return "Open";
            case 120: return "Approved";
            case 125: return "Declined";
            case 109: return "Hold";
            default: return "Unknown";
        }
    }

    /**
     * Converts the filter index into the Status code used by the query; 0 and any index outside 1
     * to 4 give 0, which queryEstimates treats as no filter. Example: index 2 gives 120, which
     * statusName shows as Approved.
     */
    private int statusFilterToCode(int filterIndex) {
        switch (filterIndex) {
            case 1: return 109;  // Hold
            case 2: return 120;  // Approved
            case 3: return 110;  // Open
            case 4: return 125;  // Declined
            default: return 0; // All
        }
    }

    /**
     * Builds one EstimateItem per row, highest _id first. The WHERE clause is added only for a
     * non-zero code, e.g. 110 yields WHERE Status = 110 ORDER BY _id DESC. Returns an empty list
     * when no rows match.
     */
    private List<EstimateItem> queryEstimates(int statusFilter) {
        List<EstimateItem> results = new ArrayList<>();
        String sql = "SELECT _id,Status,EquipCount,UnitID1,EstimateNmbr,EstimateDate,EstimateHours," +
                "EstimateEquipType FROM estimate" +
                (statusFilter == 0? "" : " WHERE Status = " + statusFilter) +
                " ORDER BY " + "_id" + " DESC;";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // Column order differs from constructor order: index 5 (EstimateDate) is the date,
                // 3 is UnitID1, 4 EstimateNmbr, 6 EstimateHours, 7 EstimateEquipType; EquipCount
                // at index 2 is not read.
                EstimateItem estimate = new EstimateItem(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(5),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(6),
                        cursor.getString(7));
                results.add(estimate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_list_screen);

        // Replaces the stub with the sort header layout; this has to happen before
        // setSortingHeaders looks up the header labels.
        ViewStub sortingStub = (ViewStub)findViewById(R.id.estimate_list_header);
        sortingStub.setLayoutResource(R.layout.estimate_sort_header);
        sortingStub.inflate();

        ActionBar actionBar = getSupportActionBar();
        recyclerView = findViewById(R.id.estimate_list_details);
        TextView totalItems = findViewById(R.id.item_count_label);
        // The count label is faded in while dragging by EstimateRecyclerView.onScrollStateChanged.
        recyclerView.setPopUp(totalItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
        );
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration recyclerViewDivider = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
        );
        recyclerView.addItemDecoration(recyclerViewDivider);

        if (actionBar != null ){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(" Example DMS");
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setIcon(R.drawable.dms_icon_24);
            actionBar.setDisplayUseLogoEnabled(true);
        }

        // Without extras statusFilter keeps 0 and every estimate is listed; with extras but no
        // EstimateStatus key getInt also returns 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            statusFilter = extras.getInt("EstimateStatus");
        }

        dbHelper = new DmsDatabaseHelper(this);
        // This connection is shared with OpenEstimateTask and closed in onDestroy, or by the task when
        // it is still running then.
        db = dbHelper.getWritableDatabase();
        tariffStore = new DmsApi(this, db);

        // Disable swipe refresh
        SwipeRefreshLayout refreshLayout = findViewById(R.id.estimate_list_container);
        refreshLayout.setEnabled(false);

        AppUtils.setUnsubmittedEstimateID(this, 0);
        // The index is mapped before querying, e.g. index 3 becomes 110 and only Open rows are
        // loaded.
        estimates = queryEstimates(statusFilterToCode(statusFilter));
        adapter = new EstimateListAdapter(estimates);
        // Restores the selection and sort field that onSaveInstanceState wrote under the same
        // keys.
        if (savedInstanceState != null) {
            adapter.setSelectedPosition(savedInstanceState.getInt("selected"));
            adapter.setSortField(savedInstanceState.getString("sort"));
        }
        // The adapter must be set before setSortingHeaders, which wires header clicks only when
        // getAdapter() is non-null.
        recyclerView.setAdapter(adapter);
        recyclerView.setSortingHeaders(findViewById(R.id.estimate_list_header));
        // A long press records the estimate at that position and starts the download; a new task
        // is created for each press.
        adapter.setListener( new EstimateListAdapter.OnItemLongClickListener(){

            @Override
            public void onItemLongClick(View view, int position) {
                Log.d("EstListV2", "Long click on position " + position);
                selectedEstimate = estimates.get(position);
                new OpenEstimateTask().execute();
            }
        });

        // With no rows the list and its headers are hidden and the empty message shown; a filter
        // that matches nothing gives the same screen.
        if (estimates.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.estimate_list_header).setVisibility(View.GONE);
            findViewById(R.id.estimate_list_empty).setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        // While OpenEstimateTask is running it still needs the connection, so closing is left to
        // its onPostExecute, which checks isDestroyed().
        if (dbHelper != null && !retrieving) {
            dbHelper.close();
        }
        if (db != null && !retrieving) {
            db.close();
        }
    }

    /**
     * One row of the estimate table in display form; statusName is derived once from status when
     * the item is built.
     */
    public static class EstimateItem {
        int id;
        String date;
        String estimateNumber;
        String equipType;
        String hours;
        int status;
        String statusName;
        String unitId;

        EstimateItem(int id, int status, String date, String unitId, String number, String hours, String equipType) {
            this.id = id;
            this.status = status;
            this.statusName = EstimateListV2.statusName(status);
            this.date = date;
            this.unitId = unitId;
            estimateNumber = number;
            this.hours = hours;
            this.equipType = equipType;
        }

        /**
         * Parses the stored text as month/day/year hour:minutes in US locale; when parsing fails
         * the stack trace is printed and the current time is returned instead.
         */
        public Date getDate() {
            SimpleDateFormat ospDateFormat = new SimpleDateFormat("M/d/y H:mm", Locale.US);
            Date result = new Date();
            try {
                result = ospDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }

        public int getId() {
            return id;
        }
    }



    /**
     * Runs in three steps: onPreExecute on the main thread clears the error, sets retrieving and
     * shows the spinner; doInBackground fetches and imports data; onPostExecute picks and starts
     * the next screen and closes the database if the activity was destroyed meanwhile.
     */
    public class OpenEstimateTask extends AsyncTask<String, String, Boolean> {

        /**
         * Fetches lookup bytes for the selected estimate number and imports them into db. A null
         * response or any exception sets errorMessage and returns false, which later turns into a
         * toast.
         */
        protected Boolean downloadTariff(String... args) {
            byte[] serverData;
            try {
                serverData = tariffStore.fetchEstimateLookup(selectedEstimate.estimateNumber);
                if (serverData == null) {
                    errorMessage = "An error occurred checking the tariff version";
                    return false;
                }
                DatabaseSync.importServerData(EstimateListV2.this, db, serverData, null);
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.d("EstList", errorMessage);
                return false;
            }
            return true;
        }

        /**
         * Navigation depends only on errorMessage, not on the result flag; the chosen screen gets
         * the status name and is started with request code 300, whose 200 result finishes this
         * list.
         */
        protected void openEstimateScreen(Boolean result) {
            Class<?> estimateActivity; // We'll set this below
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (errorMessage != null) {
                Toast.makeText(EstimateListV2.this, errorMessage,Toast.LENGTH_LONG).show();
            } else {

                // Depending on client, location and status, open the add photos screen instead
                if (AppUtils.getClientID(EstimateListV2.this).equals("084") &&
                        selectedEstimate.status == 120) {
                    // First rule, checked in order with the first match winning: client 084 with
                    // status 120 (Approved) opens the photo screen.
                    estimateActivity = AddPhotos.class;
                    } else if (AppUtils.getClientID(EstimateListV2.this).equals("087") &&
                        AppUtils.getFacilityID(EstimateListV2.this) == 410 &&
                        ArraysKt.contains(new int[] {100,105}, AppUtils.getDepotID(EstimateListV2.this)) &&
                        ArraysKt.contains(new int[]{109, 120}, selectedEstimate.status) &&
                        (!AppUtils.isManager(EstimateListV2.this, db) ||
                                AppUtils.getDepotID(EstimateListV2.this) != 100)) {
                    // Second rule: client 087, facility 410, depot 100 or 105, status Hold or
                    // Approved, and either the user is not a manager or the depot is not 100; a
                    // manager at depot 100 falls through to the later rules.
                    estimateActivity = AddPhotos.class;
                    } else if ((AppUtils.getClientID(EstimateListV2.this).equals("089") ||
                        AppUtils.getClientID(EstimateListV2.this).equals("083")) &&
                        selectedEstimate.status == 120 &&
                        Arrays.asList(new String[]{"1", "2"}).contains(selectedEstimate.equipType)) {
                            // Third rule: client 089 or 083, status Approved, and equipment type
                            // text exactly 1 or 2.
                            estimateActivity = AddPhotos.class;
                    } else {
                        // Every other case opens the standard estimate view.
                        estimateActivity = EstimateView.class;
                }

                Intent estimateView = new Intent(EstimateListV2.this,
                        estimateActivity);
                // Passes the display name, e.g. Approved, not the numeric code.
                estimateView.putExtra("EstimateStatus", selectedEstimate.statusName);
                startActivityForResult(estimateView, 300);
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            return downloadTariff(args);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            openEstimateScreen(result);
            // Cleared before the destroyed check so that an onDestroy arriving later closes the
            // connection itself; if the screen was already destroyed, onDestroy skipped closing,
            // so it happens here.
            retrieving = false;
            if (isDestroyed()) {
                dbHelper.close();
                db.close();
            }
        }

        @Override
        protected void onPreExecute() {
            // Cleared on every run so a failure from an earlier long press does not block
            // navigation this time.
            errorMessage = null;
            retrieving = true;
            progressDialog = new ProgressDialog(EstimateListV2.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so back cannot dismiss it while the import runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Retrieving Estimate");
            progressDialog.show();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("EstimateListV2", "onSaveInstanceState");
        // Saves what onCreate restores under the keys selected and sort.
        outState.putInt("selected", adapter.getSelectedPosition());
        outState.putString("sort", adapter.getSortField());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
