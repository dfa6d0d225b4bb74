/*
 * Runs a small window for entering a unit ID and hands the ID back to the calling screen. onCreate
 * makes the window non-modal but still watching outside touches, which onTouchEvent then swallows,
 * and fills the auto-complete field with prefix descriptions read from the equipment_prefix table.
 * Pressing Find runs validateUnitId. On success, or when the user declines to change an ID that
 * failed its check-digit test, the ID goes back under the extra "UnitID" with result code 1700,
 * while Cancel closes the window without setting a result.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import app.dms.DmsDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MonitorUnitReadingsFind extends Activity implements AdapterView.OnItemSelectedListener
, View.OnClickListener
{
    /**
     * Opened in onCreate and read only by loadPrefixes.
     */
    private SQLiteDatabase database;

    /**
     * Shown when the ID fails its check-digit test: Yes only closes the dialog so the ID can be
     * edited, while No accepts the ID as typed and returns it just as a successful Find does.
     */
    private void showConfirmDialog(String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so back cannot dismiss it and one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", null);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent returnIntent = new Intent();
                AutoCompleteTextView uidText = findViewById(R.id.ufm_txtUID);
                returnIntent.putExtra("UnitID", uidText.getText().toString());
                setResult(1700, returnIntent);
                finish();
            }
        });

        AlertDialog mDialog = builder.create();
        mDialog.show();

        // The dialog's buttons exist only once it has been shown, so this styling must come after
        // show().
        Button negButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setBackgroundColor(MonitorUnitReadingsFind.this.getApplicationContext().getResources().getColor(R.color.button_background));
        negButton.setTextColor(Color.WHITE);

        Button btnPositive = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setBackgroundColor(MonitorUnitReadingsFind.this.getApplicationContext().getResources().getColor(R.color.button_background));
        btnPositive.setTextColor(Color.WHITE);
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message: empty text,
     * then fewer than 11 characters, then the check digit. A 10-character ID stops at the length
     * test, while IDs of 11 or more characters pass it and go on to the check-digit test.
     */
    private boolean validateUnitId()
    {
        AutoCompleteTextView uidText = findViewById(R.id.ufm_txtUID);
        if (uidText.getText().toString().isEmpty())
        {
            AppUtils.showMessageDialog(this, "Find Unit Readings", "Please enter a Unit ID");
            return false;
        }
        else if (uidText.getText().toString().length() < 11)
        {
            AppUtils.showMessageDialog(this, "Find Unit Readings", "Please enter an 11 character Unit ID");
            return false;
        }

        String err = AppUtils.checkDigitError(uidText.getText().toString());
        if (err != null)
        {
            // Returns false even though the user may still accept the ID; in that case the
            // dialog's No button sets the result and finishes by itself.
            showConfirmDialog("Find Unit Readings", err + "\r\nWould you like to change it?");
            return false;
        }

        return true;
    }

    /**
     * Returns each distinct description for the given application id in the order the query yields
     * them; with no matching rows the list is empty.
     */
    private List loadPrefixes(int appType)
    {
        List prefixes = new ArrayList();
        String query = "SELECT DISTINCT description FROM equipment_prefix WHERE application_id = " + appType + ";";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            do
            {
                prefixes.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return prefixes;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        parent.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        // consume touches outside the dialog window
        if (MotionEvent.ACTION_OUTSIDE == action)
            return true;

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view)
    {
        AutoCompleteTextView uidText = findViewById(R.id.ufm_txtUID);
        int vid = view.getId();
        // Cancel sets no result, so the caller gets the default cancelled result and no UnitID
        // extra.
        if (vid == R.id.ufm_btnCancel)
        {
            finish();
        }
        else if (vid == R.id.ufm_btnFind)
        {
            if (validateUnitId())
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("UnitID", uidText.getText().toString());
                setResult(1700, returnIntent);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Touches outside the window go on to the windows behind it, and outside-touch watching
        // also delivers an ACTION_OUTSIDE event to onTouchEvent.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(R.layout.monitor_unit_find);

        DmsDatabaseHelper databaseHelper = new DmsDatabaseHelper(this);
        database = databaseHelper.getWritableDatabase();

        // Prefixes for application id 3 are copied into a list before the helper is closed, so the
        // adapter holds only the list.
        List prefixList = loadPrefixes(3);
        databaseHelper.close();

        // set up for auto-complete
        AutoCompleteTextView uidText = findViewById(R.id.ufm_txtUID);

        // The prefix descriptions become typing suggestions for the unit ID field.
        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_item, prefixList);
        uidText.setAdapter(prefixAdapter);

        Button btn = findViewById(R.id.ufm_btnCancel);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.ufm_btnFind);
        btn.setOnClickListener(this);
    }
}
