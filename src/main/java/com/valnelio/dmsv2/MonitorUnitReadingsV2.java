/*
 * Lists stored monitor unit readings and lets the user open a reading's notes. onCreate styles the
 * action bar and labels the header with the UnitID extra when one is passed. It takes the rows
 * either from the saved instance state or from every row of the monitor_unit_readings table. The
 * rows feed a SortableListAdapter whose sort field is also saved and restored across recreation.
 * Tapping a row with non-empty notes opens them in a dialog, and an empty list is replaced by the
 * empty view.
 */
package com.valnelio.dmsv2;

import app.api.VehicleItem;
import app.dms.DmsDatabaseHelper;

import actionbar.ActionBarCompat;
import actionbar.BaseActivity;
import android.view.ContextThemeWrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class MonitorUnitReadingsV2 extends BaseActivity
{
    private SQLiteDatabase database;
    private SortableListAdapter adapter;
    /**
     * Holds VehicleItem objects and is shared by the adapter, the click listener and
     * onSaveInstanceState.
     */
    private ArrayList items;

    /**
     * Reads all rows with no filter; the unit ID only labels the header. Columns are taken by
     * position 1 to 7, so column 0 is skipped and the table's column order must match the argument
     * order of the VehicleItem constructor.
     */
    private ArrayList loadReadings()
    {
        ArrayList readings = new ArrayList();

        String query = "SELECT * FROM monitor_unit_readings";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                String date, mechanic, treading, rtemp, yardspot, alarms, notes;

                date = cursor.getString(1);
                mechanic = cursor.getString(2);
                treading = cursor.getString(3);
                rtemp = cursor.getString(4);
                yardspot = cursor.getString(5);
                alarms = cursor.getString(6);
                notes = cursor.getString(7);
                readings.add(new VehicleItem(date, mechanic, treading, rtemp, yardspot, alarms, notes));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return readings;
    }

    private void showNotes(String notes, int lineNumber)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(String.format(Locale.US, "Notes for line %d", lineNumber));
        builder.setMessage(notes);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog mDialog = builder.create();
        mDialog.show();

        Button btnPositive = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(getResources().getColor(R.color.button_background));
        btnPositive.setTextColor(Color.WHITE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment);

        ActionBarCompat ab = getActionBarCompat();

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));

        if (ab != null)
        {
            ab.setDisplayShowHomeEnabled(true);
            ab.setTitle(" Newport DMS");
            ab.setDisplayShowTitleEnabled(true);
            ab.setIcon(R.mipmap.ic_icon);
            ab.setDisplayUseLogoEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String unitId = extras.getString("UnitID");
            TextView tv = findViewById(R.id.mur_lblUnitID);
            tv.setText(String.format("Readings for Unit %s", unitId));
        }

        DmsDatabaseHelper databaseHelper = new DmsDatabaseHelper(this);
        database = databaseHelper.getWritableDatabase();

        // On recreation the saved list is reused and the table is not read again, though the
        // database is still opened and the helper closed either way.
        if (savedInstanceState != null)
            items = savedInstanceState.getParcelableArrayList("items");
        else
            items = loadReadings();
        databaseHelper.close();

        adapter = new SortableListAdapter(items);

        // Restores the sort chosen before recreation; on first start the adapter keeps its own
        // default.
        if (savedInstanceState != null)
            adapter.setSortField(savedInstanceState.getString("sort"));

        String clientId = AppUtils.getClientID(this);
        // The compact layout is used only when the client ID is 087 and the facility ID is 400.
        if (clientId.equals("087") && AppUtils.getFacilityID(this) == 400)
            adapter.setCompactLayout(true);

        list.setAdapter(adapter);

        adapter.setClickListener(new SortableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (((VehicleItem) items.get(position - 1)).notes != null && !((VehicleItem) items.get(position - 1)).notes.equals(""))
                {
                    showNotes(((VehicleItem) items.get(position - 1)).notes, position);
                }
            }
        });

        // With no readings the list is hidden and the empty view is shown in its place.
        if (items.size() == 0)
        {
            list.setVisibility(View.GONE);
            View mEmptyView = findViewById(R.id.empty);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saving the items and sort field lets onCreate rebuild the same list without reading the
        // database.
        outState.putParcelableArrayList("items", items);
        outState.putString("sort", adapter.getSortField());

        super.onSaveInstanceState(outState);
    }
}
