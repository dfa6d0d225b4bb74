/*
 * Lists the interchange records stored in the local SQLite table and lets the user open one.
 * onCreate loads every row in _id order, turns each into a four-key map, and binds the maps
 * through a SimpleAdapter under a header chosen by orientation. onConfigurationChanged rebuilds
 * the header and adapter from the same maps when orientation changes. A long press resolves the
 * pressed row's interchange number, then InterchangeLookupTask fetches that interchange from the
 * server, imports it into the local database and opens InterchangeView. When InterchangeView
 * returns result 810, this screen passes that result to its own caller and finishes.
 */
package com.valnelio.dmsv2;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import app.api.DmsApi;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//==================================================================================================
// Class InterchangeList
//==================================================================================================
public class InterchangeList extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Interchange objects in table order; getInterchangeNumberAt counts through it, so it must
     * stay in the same order as rows.
     */
    private List interchanges;
    /**
     * One map per interchange, keyed by fromKeys and shared by every adapter built here, so
     * rebuilding the adapter on rotation does not reread the database.
     */
    private ArrayList rows;
    private SimpleAdapter adapter;
    private String[] fromKeys;
    private int[] toViewIds;
    /**
     * Set by the lookup task on failure and reset to null before each lookup; showResult decides
     * success by this field, not by the task's Boolean.
     */
    private String errorMessage = null;
    private int selectedPosition = 0;
    /**
     * Read by the lookup task on its background thread; null when the pressed position has no
     * matching interchange.
     */
    private String selectedInterchangeNumber = null;

    private DmsApi dmsService;
    private View headerView;

    public class Interchange {
        public int id;
        public String interchangeNumber;
        public String unitId;
        public String condition;
        public String interchangeDate;
        
        public Interchange(int id, String interchangeNumber, String unitId, String condition, String interchangeDate) {
            this.id = id;
            this.interchangeNumber = interchangeNumber;
            this.unitId = unitId;
            this.condition = condition;
            this.interchangeDate = interchangeDate;
        }
    }

    /**
     * Maps the stored two-letter condition code to display text; any other code gives Unknown, and
     * a null code makes the string switch throw NullPointerException, which would abort
     * loadInterchanges.
     */
    private String describeCondition(String condition) {
        switch(condition)
        {
            case "DM":
                return "Damaged";
            case "SA":
                return "For Sale";
            case "AV":
                return "Available";
            case "UN":
                return "Unavailable";
            default:
                return "Unknown";
        }
    }

    /**
     * Walks interchanges with a counter that starts at 1 because list positions include the header
     * at 0, so position 1 returns the first interchange and position 3 the third; position 0 and
     * positions past the end return null.
     */
    private String getInterchangeNumberAt(int index) {
        // Position 0 is the list header, so entries start at 1
        int count = 1;

        for(Interchange interchange : (List<Interchange>) interchanges) {
            if(index == count)
                return interchange.interchangeNumber;

            count++;
        }

        return null;
    }

    /**
     * Reads every row of interchange in ascending _id order, converting the condition column
     * through describeCondition; an empty table yields an empty list because moveToFirst fails and
     * the loop is skipped.
     */
    private List loadInterchanges() {
        List<Interchange> interchanges = new ArrayList<Interchange>();

        String sql = "SELECT _id,interchange_number,unit_id,condition,interchange_date FROM interchange ORDER BY _id ASC;";
        Cursor c = this.database.rawQuery(sql, null);
        if(c.moveToFirst()) {
            do {
                interchanges.add(new Interchange(c.getInt(0), c.getString(1), c.getString(2), describeCondition(c.getString(3)), c.getString(4)));
            }
            while(c.moveToNext());
        }
        c.close();

        return interchanges;
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {

        // Request code 10 is the one showResult uses to start InterchangeView, and 810 is what
        // InterchangeView sets when its submit item is chosen; the result and data are forwarded
        // unchanged and this screen closes, while any other response leaves it open.
        if(requestCode == 10) {
            if(responseCode == 810) {
                this.setResult(responseCode, data);
                this.finish();
            }
        }
    }
    
    /**
     * Runs in place of recreation only when the manifest declares that this activity handles
     * configuration changes. The old header is removed first so two headers never stack, and the
     * new adapter reuses rows, so nothing is reloaded.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        
        super.onConfigurationChanged(newConfig);
        
        //
        // Get a pointer to the list
        ListView list = getListView();

        //
        // Remove current header
        list.removeHeaderView(this.headerView);
        list.removeAllViewsInLayout();
        
        //
        // Re-add header for new orientation
        LayoutInflater inflater = getLayoutInflater();
        
        // Portrait and landscape use different header and item layouts, but both bind the same
        // four keys to the same view ids.
        int orientation = this.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.headerView = inflater.inflate(R.layout.listview_portrait_header, (ViewGroup)findViewById(R.id.interchange_list_header));
            list.addHeaderView(headerView, null, false);
            
            adapter = new SimpleAdapter(this, this.rows, R.layout.listview_portrait_item, fromKeys, toViewIds);
        }
        else {
            this.headerView = inflater.inflate(R.layout.listview_landscape_header, (ViewGroup)findViewById(R.id.interchange_list_header));
            list.addHeaderView(headerView, null, false);

            adapter = new SimpleAdapter(this, this.rows, R.layout.listview_landscape_item, fromKeys, toViewIds);
        }
        
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interchange_list_view);
        
        this.rows = new ArrayList();
        
        //
        // Open a database
        this.dbHelper = new DmsDatabaseHelper(this);
        // This writable connection is shared with DmsApi and with the lookup task, which imports
        // server data into it; onDestroy closes it.
        this.database = dbHelper.getWritableDatabase();

        this.dmsService = new DmsApi(this, this.database);

        // invalidate any previous unsubmitted estimateid
        AppUtils.setUnsubmittedEstimateID(this, 0);

        // fromKeys[i] is shown in toViewIds[i]: col1 holds condition text, col2 the unit id, col3
        // the interchange number and col4 the date; the map-building loop below must keep this
        // pairing.
        this.fromKeys = new String[] { "col1", "col2", "col3", "col4" };
        this.toViewIds = new int[] { R.id.textview_condition, R.id.textview_unitid, R.id.textview_interchangenumber, R.id.textview_interchangedate };
        
        // interchanges and rows are filled in the same order, so rows index n-1 matches the
        // interchange that getInterchangeNumberAt returns for list position n.
        interchanges = loadInterchanges();
        for(Interchange interchange : (List<Interchange>)interchanges) {
            HashMap map = new HashMap();
            map.put(this.fromKeys[0], interchange.condition);
            map.put(this.fromKeys[1], interchange.unitId);
            map.put(this.fromKeys[2], interchange.interchangeNumber);
            map.put(this.fromKeys[3], interchange.interchangeDate);
            rows.add(map);
        }

        ListView list = getListView();
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        
        //
        // Add the header view based on orientation
        LayoutInflater inflater = getLayoutInflater();
        
        int orientation = this.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerView = inflater.inflate(R.layout.listview_portrait_header, (ViewGroup)findViewById(R.id.interchange_list_header));
            // The header is added as not selectable before setListAdapter, so it takes position 0
            // and data rows start at 1.
            list.addHeaderView(headerView, null, false);
            
            adapter = new SimpleAdapter(this, this.rows, R.layout.listview_portrait_item, fromKeys, toViewIds);
        }
        else {
            headerView = inflater.inflate(R.layout.listview_landscape_header, (ViewGroup)findViewById(R.id.interchange_list_header));
            list.addHeaderView(headerView, null, false);

            adapter = new SimpleAdapter(this, this.rows, R.layout.listview_landscape_item, fromKeys, toViewIds);
        }

        setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.dbHelper != null) {
            dbHelper.close();
        }

        if (this.database != null) {
            this.database.close();
        }
    }

    /**
     * A short tap only records the position; nothing is opened.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectedPosition = position;
    }

    /**
     * Resolves the interchange number on the UI thread before starting the task, and clears
     * errorMessage so an earlier failure does not mark this lookup as failed. Returning true
     * consumes the long press.
     */
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        selectedPosition = position;
        selectedInterchangeNumber = getInterchangeNumberAt(selectedPosition);
        errorMessage = null;
        InterchangeLookupTask task = new InterchangeLookupTask();
        task.execute(new String[0]);
        return true;
    }

    //==========================================================================================================
    // Class InterchangeLookupTask.
    //==========================================================================================================
    public class InterchangeLookupTask extends AsyncTask {
        private ProgressDialog progressDialog;

        /**
         * Runs off the UI thread: a null response sets a generic message and any exception sets
         * errorMessage to its toString; on success the bytes are merged into the shared database
         * through DatabaseSync, where InterchangeView then reads them.
         */
        protected Boolean fetchInterchange(String... params) {
            try {
                byte[] interchangeBytes = dmsService.fetchInterchangeLookup(selectedInterchangeNumber);

                if (interchangeBytes == null) {
                    errorMessage = "An error occurred performing interchange lookup";
                    return false;
                }

                DatabaseSync.importServerData(InterchangeList.this, database, interchangeBytes, null);
            } catch (Exception e) {
                errorMessage = e.toString();
                Log.d("IntList", errorMessage);
                return false;
            }
            return true;
        }

        /**
         * Runs on the UI thread after the fetch; InterchangeView is started with request code 10,
         * which onActivityResult checks.
         */
        protected void showResult(Boolean result) {
            progressDialog.dismiss();

            if (errorMessage != null) {
                Toast.makeText(InterchangeList.this, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(InterchangeList.this, InterchangeView.class);
                startActivityForResult(i, 10);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchInterchange((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            // The non-cancelable spinner stays up until showResult dismisses it.
            progressDialog = new ProgressDialog(InterchangeList.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Retrieving Interchange");
            progressDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
        
}
//==================================================================================================
