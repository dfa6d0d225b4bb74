/*
 * Shows the AM, PM and not-read counts for each yard spot from monitor_reading_summary, ordered by
 * yard spot, in a simple list.
 */
package com.valnelio.dmsv2;

import app.dms.DmsDatabaseHelper;

import android.app.ListActivity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * The reading counts per yard spot (AM, PM, not yet read) that MonitorReadingSummary/ imported
 * into monitor_reading_summary.
 */
public class MonitorReadingSummaryList extends ListActivity {
    private SQLiteDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_monitor_summary);

        database = new DmsDatabaseHelper(this).getWritableDatabase();
        // rowid is aliased to _id because the cursor adapter needs an _id column; flags 0 means
        // the list will not requery on its own.
        setListAdapter(new SimpleCursorAdapter(this, R.layout.monitor_summary_row,
                database.rawQuery("SELECT rowid AS _id, yard_spot, am_count, pm_count, na_count FROM monitor_reading_summary ORDER BY yard_spot", null),
                new String[]{"yard_spot", "am_count", "pm_count", "na_count"},
                new int[]{R.id.summary_yardspot, R.id.summary_am, R.id.summary_pm, R.id.summary_na}, 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((SimpleCursorAdapter) getListAdapter()).getCursor().close();
        database.close();
    }
}
