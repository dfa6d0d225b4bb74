package com.valnelio.dmsv2;

import app.api.DmsApi;
import app.api.OkHttpSingleton;
import app.data.SubmitResponse;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

/**
 * The form of one RG service (the RepairID extra is its task code), built from its
 * rg_services_fields rows: a spinner for a field with choices, a number field for type 1, text
 * otherwise. Submit checks required fields and number ranges, writes the values as an rg_service
 * row and uploads it as RGServiceFile; the server's answer is shown.
 */
public class MonitorRGService extends Activity implements View.OnClickListener {
    private SQLiteDatabase database;
    private String taskCode;
    private final List<String[]> fields = new ArrayList<>();
    private final List<View> inputs = new ArrayList<>();
    /** Uploads still using the database; the last one closes it once the screen is destroyed. */
    private int uploads;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rg_service);
        database = new DmsDatabaseHelper(this).getWritableDatabase();
        taskCode = getIntent().getStringExtra("RepairID");

        Cursor c = database.rawQuery("SELECT description FROM rg_services WHERE task_code = ?", new String[]{taskCode});
        ((TextView) findViewById(R.id.rg_title)).setText(c.moveToFirst() ? c.getString(0) : taskCode);
        c.close();

        LinearLayout form = findViewById(R.id.rg_fields);
        c = database.rawQuery("SELECT name, type, length, choices, required, min_value, max_value FROM rg_services_fields "
                + "WHERE task_code = ? ORDER BY sequence_no", new String[]{taskCode});
        while (c.moveToNext()) {
            String[] field = new String[7];
            for (int i = 0; i < 7; i++) {
                field[i] = c.isNull(i) ? "" : c.getString(i);
            }
            TextView label = new TextView(this);
            label.setText(field[0] + (field[4].equals("1") ? " *" : ""));
            form.addView(label);
            View input;
            if (!field[3].isEmpty()) {
                List<String> choices = new ArrayList<>(Collections.singletonList(""));
                choices.addAll(Arrays.asList(field[3].split(",")));
                Spinner spinner = new Spinner(this);
                spinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_text_item, R.id.sti_textView, choices));
                input = spinner;
            } else {
                EditText text = new EditText(this);
                if (field[1].equals("1")) {
                    text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
                if (!field[2].isEmpty() && !field[2].equals("0")) {
                    text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(field[2]))});
                }
                input = text;
            }
            form.addView(input);
            fields.add(field);
            inputs.add(input);
        }
        c.close();

        findViewById(R.id.rg_submit).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (uploads == 0) {
            database.close();
        }
        super.onDestroy();
    }

    private String valueOf(int i) {
        View input = inputs.get(i);
        return (input instanceof Spinner ? String.valueOf(((Spinner) input).getSelectedItem()) : ((EditText) input).getText().toString()).trim();
    }

    @Override
    public void onClick(View v) {
        StringBuilder header = new StringBuilder("\u0007rg_service\tClientID\tFacilityID\tLocationID\tBillToID\tUserID\ttask_code");
        StringBuilder row = new StringBuilder(AppUtils.getClientID(this) + "\t" + AppUtils.getFacilityID(this) + "\t" + AppUtils.getDepotID(this)
                + "\t" + AppUtils.getBillToClientID(this) + "\t" + AppUtils.getIssuedByID(this) + "\t" + taskCode);
        for (int i = 0; i < fields.size(); i++) {
            String[] field = fields.get(i);
            String value = valueOf(i);
            if (value.isEmpty() && field[4].equals("1")) {
                AppUtils.showMessageDialog(this, "RG Service", "Please enter " + field[0]);
                return;
            }
            try {
                if (!value.isEmpty() && field[1].equals("1") && (!field[5].isEmpty() && Double.parseDouble(value) < Double.parseDouble(field[5])
                        || !field[6].isEmpty() && Double.parseDouble(value) > Double.parseDouble(field[6]))) {
                    AppUtils.showMessageDialog(this, "RG Service", field[0] + " must be between " + field[5] + " and " + field[6]);
                    return;
                }
            } catch (NumberFormatException e) {
                AppUtils.showMessageDialog(this, "RG Service", field[0] + " must be a number");
                return;
            }
            header.append('\t').append(field[0]);
            row.append('\t').append(value);
        }
        File file = new File(getFilesDir(), "rgservice");
        try (FileWriter out = new FileWriter(file)) {
            out.write(header + "\r\n" + row + "\r\n");
        } catch (Exception e) {
            AppUtils.showMessageDialog(this, "RG Service", e.toString());
            return;
        }
        uploads++;
        new UploadTask().execute(file);
    }

    private class UploadTask extends AsyncTask<File, Void, String> {
        @Override
        protected String doInBackground(File... files) {
            try {
                DmsApi api = new DmsApi(MonitorRGService.this, database);
                Response response = OkHttpSingleton.getInstance().uploadPhotos(api.monitorRgServiceUrl(), Arrays.asList(files), 3);
                if (response.code() != 200) {
                    response.close();
                    return "An error occurred trying to send the RG service";
                }
                DatabaseSync.importServerData(MonitorRGService.this, database, api.readBody(response), null);
                SubmitResponse submitResponse = new SubmitResponse();
                if (!submitResponse.load(database)) {
                    return "No submission response received from server. Please contact support.";
                }
                return submitResponse.getStatus().equalsIgnoreCase("approved")
                        ? "Assigned service: " + submitResponse.getEstimateNumber()
                        : submitResponse.getMessage();
            } catch (Exception e) {
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            if (--uploads == 0 && isDestroyed()) {
                database.close();
            }
            AppUtils.showMessageDialog(MonitorRGService.this, "RG Service", message);
        }
    }
}
