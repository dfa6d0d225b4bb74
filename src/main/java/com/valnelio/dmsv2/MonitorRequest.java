/*
 * A form activity that collects a monitor request for one ticket and returns it to its caller as a
 * result Intent with code 1200. onCreate reads the ticket details and request type from the launch
 * extras and picks a layout per type. It also sets which fields are editable, and for the
 * miscellaneous type it loads a charge list from the local database into a spinner. Submit runs
 * validateInput, then packs the chosen type or charge code, the displayed date, the reading and
 * the alarm code into the result. A reading 3 or more degrees from the required temperature opens
 * a dialog instead, whose Yes button returns the same result flagged with GetVarianceCode 1.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.dms.DmsDatabaseHelper;

public class MonitorRequest extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Opened only on the miscellaneous branch of onCreate; both stay null for the other request
     * types, which is why onDestroy checks them.
     */
    private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Uses the default locale's date-time style; the MONITOR_DATE extra is the text this format
     * produced, so changing it changes what the caller receives.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance();

    private Button timeButton;
    private CheckBox ventCheckBox;
    private CheckBox fiveThousandCheckBox;
    private Spinner chargeSpinner;
    /**
     * Created in onCreate at the current time; the time picker changes only its hour and minute
     * and leaves the date as it was.
     */
    private Calendar calendar;

    /**
     * Stays 0 when there are no extras, which sends onCreate down the miscellaneous branch.
     */
    private int requestType = 0;

    /**
     * Half-width of the accepted band around requiredTemp; readings on or past either edge open
     * the variance dialog.
     */
    private final double tempTolerance = 3.0;
    /**
     * Parsed from the RequiredTemperature extra with any C or F removed; stays 0 when there are no
     * extras.
     */
    private double requiredTemp = 0;

    /**
     * In the layouts that have a vent box, the reading and alarm code are editable only while it
     * is checked; unchecking also clears both fields. Submit still sends empty strings for them
     * whenever vent is unchecked on a unit that is not special.
     */
    private void bindVentListener() {
        ventCheckBox = (CheckBox) findViewById(R.id.ckbx_vent);
        if (ventCheckBox != null) {
            ventCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText monitorTemp = (EditText) findViewById(R.id.editTextMonitorTemp);
                    EditText alarmCode = (EditText) findViewById(R.id.edt_alarm_code);
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        monitorTemp.setEnabled(true);
                        alarmCode.setEnabled(true);
                    } else {
                        monitorTemp.setText("");
                        monitorTemp.setEnabled(false);
                        alarmCode.setText("");
                        alarmCode.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Checking the box clears and disables the reading, because submit then sends the literal
     * "5000" in place of whatever was typed.
     */
    private void bindFiveThousandListener() {
        fiveThousandCheckBox = (CheckBox) findViewById(R.id.cbFiveThousand);
        fiveThousandCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText monitorTemp = (EditText) findViewById(R.id.editTextMonitorTemp);
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    monitorTemp.setText("");
                    monitorTemp.setEnabled(false);
                } else {
                    monitorTemp.setEnabled(true);
                }
            }
        });
    }

    /**
     * Called from validateInput after it returns false, so the normal submit path has already
     * stopped. Yes builds its own result straight from the fields and finishes.
     */
    private void showVarianceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Entered Temperature");
        builder.setMessage("The entered temperature is greater or less than 3 degrees than the required temperature.  Would you like to keep this temperature?  If you select Yes, you must enter a variance reason.");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("MonitorRequest", requestType);
                        returnIntent.putExtra("MONITOR_DATE", ((TextView) findViewById(R.id.monitorDate)).getText().toString());
                        String monitorTemp = ((EditText) findViewById(R.id.editTextMonitorTemp)).getText().toString();
                        String alarmCode = ((TextView) findViewById(R.id.edt_alarm_code)).getText().toString();
                        returnIntent.putExtra("TemperatureReading",monitorTemp);
                        returnIntent.putExtra("GetVarianceCode",1); // positive value indicates variance has occurred
                        returnIntent.putExtra("AlarmCode",alarmCode);
                        // Same result code as a normal submit; the caller tells the two apart only
                        // by GetVarianceCode.
                        setResult(1200, returnIntent);
                        finish();
                    }
                });

        // No only closes the dialog, which leaves the form open so the reading can be corrected.
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons are styled after show() because AlertDialog creates them only once the
        // dialog is shown.
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.myPrimaryDarkColor));
        negativeButton.setTextColor(Color.WHITE);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(this.getApplicationContext().getResources().getColor(R.color.myPrimaryDarkColor));
        positiveButton.setTextColor(Color.WHITE);
    }

    /**
     * Returns true only when the form may be submitted; each false path has already shown a
     * message or the variance dialog. For types 210, 230 and 250 the reading is checked only on
     * special units or when vent is checked. For 220 it is checked unless the 5000 box is ticked,
     * and for 240 a real charge must be selected. Every other type passes with no checks.
     */
    private boolean validateInput() {
        if (requestType == 210 || requestType == 230 || requestType == 250) {
            ventCheckBox = (CheckBox) findViewById(R.id.ckbx_vent);
            if (isSpecialUnit() || ventCheckBox.isChecked()) {
                String monitorTemperature = ((EditText) findViewById(R.id.editTextMonitorTemp)).getText().toString();
                if (!monitorTemperature.isEmpty()) {
                    double monitorTempValue;
                    try {
                        monitorTempValue = Double.parseDouble(monitorTemperature);
                    } catch (NumberFormatException e) {
                        AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a valid temperature reading value");
                        return false;
                    }
                    // The upper limit is checked before the variance band; 99.0 itself passes this
                    // check.
                    if (monitorTempValue > 99.0) {
                        AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a temperature reading that is less than 99 degrees");
                        return false;
                    } else{
                        // Worked case: a required temperature of 35 with tolerance 3 accepts only
                        // readings strictly between 32 and 38, so 37.9 passes while 38 or 32 opens
                        // the dialog.
                        if (monitorTempValue <= (requiredTemp - tempTolerance) || monitorTempValue >= (requiredTemp + tempTolerance)) {
                            showVarianceDialog();
                            return false;
                        }
                    }
                } else {
                    AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter temperature reading value");
                    return false;
                }
            }
        }
        // Same parse, limit and variance checks as above, but gated by the 5000 box being unticked
        // rather than by the vent box.
        if (requestType == 220) {
            fiveThousandCheckBox = (CheckBox) findViewById(R.id.cbFiveThousand);
            if (!fiveThousandCheckBox.isChecked()) {
                String monitorTemperature = ((EditText) findViewById(R.id.editTextMonitorTemp)).getText().toString();
                if (!monitorTemperature.isEmpty()) {
                    double monitorTempValue;
                    try {
                        monitorTempValue = Double.parseDouble(monitorTemperature);
                    } catch (NumberFormatException e) {
                        AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a valid temperature reading value");
                        return false;
                    }
                    if (monitorTempValue > 99.0) {
                        AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter a temperature reading that is less than 99 degrees");
                        return false;
                    } else{
                        if (monitorTempValue <= (requiredTemp - tempTolerance) || monitorTempValue >= (requiredTemp + tempTolerance)) {
                            showVarianceDialog();
                            return false;
                        }
                    }
                } else {
                    AppUtils.showMessageDialog(this, "Monitor Reading", "Please enter temperature reading value");
                    return false;
                }
            }
        }
        if (requestType == 240) { // miscellaneous
            // an empty charge list leaves no selection (position -1)
            if (chargeSpinner.getSelectedItemPosition() <= 0) {
                AppUtils.showMessageDialog(this, "Miscellaneous Monitor Charge", "Please select a monitor charge");
                return false;
            }
        }

        return true;
    }

    /**
     * Decides from the last character of the ticket, ignoring case; for example "12345E" gives
     * "Export", and a ticket ending in anything else gives "Unknown".
     */
    private String importOrExport(String ticket) {
        if (ticket.toLowerCase().endsWith("i")) {
            return "Import";
        } else if (ticket.toLowerCase().endsWith("e")){
            return "Export";
        } else {
            return  "Unknown";
        }
    }

    /**
     * The charges built by loadCharges; a non-empty list starts with the placeholder at position
     * 0.
     */
    private List charges = null;

    /**
     * Spinner adapter over a fixed list of Charge objects that shows each charge's label in the
     * spinner_layout row.
     */
    private class ChargeAdapter implements SpinnerAdapter {

        List charges;

        public ChargeAdapter(List charges) {
            this.charges = charges;
        }

        /**
         * Inflates a fresh row on each call without reusing convertView, and sets the label text
         * to black.
         */
        public View getRowView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.spinner_layout, parent, false);

            TextView labelView = (TextView) rowView.findViewById(R.id.spinnertext);
            labelView.setTextColor(Color.BLACK);
            labelView.setText(((Charge) charges.get(position)).label);

            return rowView;
        }

        @Override
        public int getCount() {
            return charges.size();
        }

        @Override
        public Object getItem(int position) {
            return charges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return R.layout.spinner_layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent);
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView when one is passed in and inflates a new row only when it is null.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.spinner_layout, null);
            }

            TextView labelView = (TextView) convertView.findViewById(R.id.spinnertext);
            labelView.setText(((Charge) charges.get(position)).label);

            return convertView; //get spinner rows view
        }
    }

    /**
     * Reads the distinct rate codes and descriptions for the current facility, depot and bill-to
     * client, ordered by rate code. The placeholder is added only when the query returns at least
     * one row, so an empty result yields an empty list and no selection.
     */
    private List loadCharges() {
        List charges = new ArrayList();

        final String query = "SELECT DISTINCT rate_code,description " +
                "FROM misc_monitoring_charges " +
                "WHERE vendor_id = ? " +
                "AND depot_id = ? " +
                "AND bill_to_id = ? " +
                "ORDER BY rate_code";
        String[] queryArgs = {
                String.valueOf(AppUtils.getFacilityID(this)),
                String.valueOf(AppUtils.getDepotID(this)),
                String.valueOf(AppUtils.getBillToClientID(this))
        };

        Cursor c = database.rawQuery(query, queryArgs);
        if (c.moveToFirst()) {
            // The placeholder sits at position 0, which validateInput rejects; its code 0 is
            // therefore never returned.
            Charge defaultCharge = new Charge(0, "<select charge>");
            charges.add(defaultCharge);
            do {
                int code = c.getInt(0);
                String description = c.getString(1);
                Charge charge = new Charge(code, description);
                charges.add(charge);
            } while (c.moveToNext());
        }
        c.close();
        return charges;
    }

    /**
     * Applies the picked hour and minute to calendar and refreshes the date text that submit later
     * returns.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            updateDateText();
        }
    };

    /**
     * True only for client "087" at facility 400 together. The result picks the layout, which
     * fields start enabled, the details text, and whether the vent box gates the reading.
     */
    private boolean isSpecialUnit() {
        return AppUtils.getClientID(this).equals("087") && (AppUtils.getFacilityID(this)==400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with onTouchEvent, these flags let touches outside the window reach this
        // activity as ACTION_OUTSIDE events, where they are consumed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // Receive ACTION_OUTSIDE for touches outside the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        Bundle extra = getIntent().getExtras();
        String ticket = "";
        String unitID = "";
        String yardSpot = "";
        String ventSetting = "";
        String requiredTemperature = "";

        if (extra != null) {
            requestType = extra.getInt("MonitorRequest");
            ticket = extra.getString("Ticket");
            unitID = extra.getString("UnitID");
            yardSpot = extra.getString("YardSpot");
            ventSetting = extra.getString("VentSetting");
            requiredTemperature = extra.getString("RequiredTemperature");
            // Removes every C and F before parsing, so "35F" and "35" both give 35.0.
            requiredTemp = Double.parseDouble(requiredTemperature.contains("C") || requiredTemperature.contains("F") ? requiredTemperature.replace("C","").replace("F","") : requiredTemperature);
        }

        // Types 210 and 230 share one layout and differ only in title; 220 gets its own layout;
        // 250 uses the non-special on-site layout; every other value is treated as miscellaneous.
        if (requestType == 210 || requestType == 230) {
            if (isSpecialUnit()) {
                setContentView(R.layout.activity_monitor_request_on_site_special);
            } else {
                setContentView(R.layout.activity_monitor_request_on_site_oec);
            }
            if (requestType == 230) {
                setTitle(getString(R.string.monitor_request_interchange));
            } else {
                setTitle(getString(R.string.monitor_request_on_site));
            }
            EditText monitorTemp = (EditText) findViewById(R.id.editTextMonitorTemp);
            // On special units the reading and alarm code are editable at once; elsewhere the vent
            // checkbox enables them.
            if (isSpecialUnit()) {
                monitorTemp.setEnabled(true);
            } else {
                monitorTemp.setEnabled(false);
                bindVentListener();
            }
            EditText alarmCode = (EditText) findViewById(R.id.edt_alarm_code);
            alarmCode.setEnabled(isSpecialUnit());
        } else if (requestType == 220){
            setContentView(R.layout.activity_monitor_request_minitower);
            setTitle(getString(R.string.monitor_request_5060));
            bindFiveThousandListener();
        } else if (requestType != 250) { // miscellaneous and any other request type
            // The database is opened here because only the miscellaneous form reads charges.
            dbHelper = new DmsDatabaseHelper(this);
            database = dbHelper.getWritableDatabase();
            setContentView(R.layout.activity_monitor_request_miscellaneous);
            setTitle(getString(R.string.monitor_request_miscellaneous));
            charges = loadCharges();
            SpinnerAdapter adapter = new ChargeAdapter(charges);
            chargeSpinner = (Spinner) findViewById(R.id.spinnerCharge);
            chargeSpinner.setOnItemSelectedListener(this);
            chargeSpinner.setAdapter(adapter);
        } else {
            setContentView(R.layout.activity_monitor_request_on_site_oec);

            setTitle(getString(R.string.monitor_request_manual_start_stop));

            EditText monitorTemp = (EditText) findViewById(R.id.editTextMonitorTemp);
            if (isSpecialUnit()) {
                monitorTemp.setEnabled(true);
            } else {
                monitorTemp.setEnabled(false);
                bindVentListener();
            }
            EditText alarmCode = (EditText) findViewById(R.id.edt_alarm_code);
            alarmCode.setEnabled(isSpecialUnit());
        }

        TextView txtMonitorRequestDetails = (TextView) findViewById(R.id.txtMonitorRequestDetails);

        // Special units show ticket, unit and yard spot, then vent setting, import or export, and
        // the required temperature on separate views. Other units show all four values joined with
        // " :: " on the details line.
        if (isSpecialUnit()) {
            String ticketDetails = String.format("%s :: %s :: %s",ticket, unitID, yardSpot);
            txtMonitorRequestDetails.setText(ticketDetails);
            TextView txtMonitorVentSetting = (TextView) findViewById(R.id.txtMonitorVentSetting);
            txtMonitorVentSetting.setText(String.format("Vent Setting: %s", ventSetting));
            TextView txtImportExport = (TextView) findViewById(R.id.txtImportExport);
            txtImportExport.setText(String.format("Import/Export: %s", importOrExport(ticket)));
            TextView txtRequiredTemp = (TextView) findViewById(R.id.txtRequiredTemp);
            txtRequiredTemp.setText(String.format(Locale.US,"Required Temp: %.2f", requiredTemp));
        } else {
            String ticketDetails = String.format("%s :: %s :: %s :: %s",ticket, unitID, yardSpot, ventSetting);
            txtMonitorRequestDetails.setText(ticketDetails);
        }

        // Must be set before updateDateText and before any picker use, since both read it.
        calendar = Calendar.getInstance();

        updateDateText();

        timeButton = (Button) findViewById(R.id.btnTime);
        if (timeButton != null) {
            timeButton.setOnClickListener(this);
        }

        Button back = (Button) findViewById(R.id.monitorRequestBack);
        back.setOnClickListener(this);

        Button submit = (Button) findViewById(R.id.btnSubmit);
        submit.setOnClickListener(this);

        View activityRootView = findViewById(android.R.id.content);

        // Consumes every touch that reaches the content root itself, so such touches go no
        // further.
        activityRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });


    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.btnTime: {
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
                break;
            }

            case R.id.monitorRequestBack:
                finish();
                break;

            case R.id.btnSubmit:
                if (validateInput()) {
                    Intent returnIntent = new Intent();
                    // For type 240 the MonitorRequest extra carries the selected charge's rate
                    // code rather than the request type.
                    if (requestType==240) {
                        Charge selectedCharge = (Charge) chargeSpinner.getSelectedItem();
                        returnIntent.putExtra("MonitorRequest", selectedCharge.code);
                    } else {
                        returnIntent.putExtra("MonitorRequest", requestType);
                    }
                    returnIntent.putExtra("MONITOR_DATE", ((TextView) findViewById(R.id.monitorDate)).getText().toString());
                    String monitorTemp = "";
                    String alarmCode = "";
                    if (requestType == 220) {
                        fiveThousandCheckBox = (CheckBox) findViewById(R.id.cbFiveThousand);
                        EditText editTextMonitorTemp = (EditText) findViewById(R.id.editTextMonitorTemp);
                        // A ticked 5000 box sends "5000" no matter what the reading field holds.
                        monitorTemp = fiveThousandCheckBox.isChecked() ? "5000" : editTextMonitorTemp.getText().toString();
                        alarmCode = ((TextView) findViewById(R.id.edt_alarm_code)).getText().toString();
                    }
                    // Except on special units, vent unchecked sends empty strings for both reading and alarm code.
                    if (requestType == 210 || requestType == 230 || requestType == 250) {
                        ventCheckBox = (CheckBox) findViewById(R.id.ckbx_vent);
                        if (isSpecialUnit() || ventCheckBox.isChecked()) {
                            monitorTemp = ((EditText) findViewById(R.id.editTextMonitorTemp)).getText().toString();
                            alarmCode = ((TextView) findViewById(R.id.edt_alarm_code)).getText().toString();
                        }
                    }
                    returnIntent.putExtra("TemperatureReading",monitorTemp);
                    returnIntent.putExtra("GetVarianceCode",0); // positive value indicates variance has occurred
                    returnIntent.putExtra("AlarmCode",alarmCode);
                    setResult(1200, returnIntent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        parent.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Closes the helper and database only when the miscellaneous branch opened them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dbHelper != null) {
            dbHelper.close();
        }

        if (database != null) {
            database.close();
        }

    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Outside touches, which the window flags deliver here, are swallowed; every other event
        // gets the default handling.
        if (android.view.MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Writes calendar's current time through dateFormat into the date view, skipping layouts that
     * lack it.
     */
    private void updateDateText() {
        TextView monitorDateTextView = (TextView) findViewById(R.id.monitorDate);
        if (monitorDateTextView != null) {
            monitorDateTextView.setText(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * One spinner entry: code is what submit returns for type 240, and label is what the spinner
     * shows.
     */
    public class Charge {
        int code;
        String label;

        public Charge(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

}
