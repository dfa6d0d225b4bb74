/*
 * Popup screen where the user enters a unit ID to look up gate damages, with suggestions from the
 * equipment_prefix table. Find rejects an empty ID, then runs AppUtils.checkDigitError on it. With
 * no message, the ID goes back to the caller with result code 1900. With a message, a Yes/No
 * dialog asks whether to change the ID. The database is opened only to load the prefixes.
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
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import app.dms.DmsDatabaseHelper;

public class GateDamagesFind extends Activity implements View.OnClickListener {

    private SQLiteDatabase database;
    private String unitId = null;

    /**
     * Yes has no listener, so it only dismisses the dialog and leaves the screen open for editing;
     * No returns the current unitId with result 1900 and finishes.
     */
    private void showChangeConfirm(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Yes", null);
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("UnitID",unitId);
                setResult(1900,intent);
                finish();
            }
        });

        AlertDialog dlg = alertDialog.create();
        dlg.show();
        // The buttons exist only after show(), so the styling has to follow it.
        Button button = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.primary));
        button.setTextColor(Color.WHITE);
        button = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.primary));
        button.setTextColor(Color.WHITE);
    }

    /**
     * Collects the distinct prefix descriptions; an empty table gives an empty list. The database
     * must still be open, which is why onCreate calls this before closing it.
     */
    private List loadEquipmentPrefixes () {
        List unitPrefixes = new ArrayList();
        Cursor cursor = database.rawQuery(
                "SELECT DISTINCT description FROM equipment_prefix;",null);

        if (cursor.moveToFirst()) {
            do {
                unitPrefixes.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return unitPrefixes;
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
            {
                finish();
            } break;
            case R.id.buttonFind:
            {
                AutoCompleteTextView textView = (AutoCompleteTextView)findViewById(R.id.value_unit_id);
                // The text is not trimmed, so spaces count as input and reach checkDigitError and
                // the result exactly as typed.
                unitId = textView.getText().toString();
                if (unitId.isEmpty()) {
                    AppUtils.showMessageDialog(this,"Find Gate Damages","Please enter Unit ID");
                    return;
                }
                // A null message means the ID passed; any other text is shown with the change
                // prompt.
                String msg = AppUtils.checkDigitError(unitId);
                if (msg != null) {
                    showChangeConfirm("Find Gate Damages",msg + "\r\n" + "Would you like to change it?");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("UnitID", unitId);
                    setResult(1900, intent);
                    finish();
                }
            } break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_gate_damages_find);
        DmsDatabaseHelper mDatabaseHelper = new DmsDatabaseHelper(this);
        database = mDatabaseHelper.getWritableDatabase();
        List unitPrefixes = loadEquipmentPrefixes();
        // Closed right after loading, since nothing else in this screen reads the database.
        database.close();
        AutoCompleteTextView textView = (AutoCompleteTextView)findViewById(R.id.value_unit_id);
        textView.setAdapter(new ArrayAdapter<String>(GateDamagesFind.this, R.layout.list_item, unitPrefixes));

        ((Button)findViewById(R.id.buttonBack)).setOnClickListener(this);
        ((Button)findViewById(R.id.buttonFind)).setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_OUTSIDE keeps outside touches from affecting this screen.
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
