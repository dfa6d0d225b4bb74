/*
 * Shows a report built from the interchange data in the local database and offers printing and
 * submitting. onCreate sizes one ReportSection per record counted by AppUtils.getIngateCount, has
 * AppUtils build an HTML report that fills those sections, and renders it in a TextView. Print
 * strips the HTML into plain text and queues it to ZebraPrintService, whose outcome comes back
 * through printReceiver to onResult. Submit stores the first section's interchange as the active
 * EIR and returns 810 to the caller; the menu's first item is disabled when no section has a
 * damaged condition.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import app.data.ReportSection;
import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import com.valnelio.dmsv2.print_service.ZebraPrintService;

import java.util.ArrayList;

//==================================================================================================
// Class InterchangeView
//==================================================================================================
public class InterchangeView extends Activity implements ResultCallbackReceiver.ResultListener {
    private DmsDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Filled by buildEstimateDetailHtml; the menu check reads all sections and submit reads
     * element 0.
     */
    private ReportSection[] reportSections;
    private String reportText = null;
    private String statusText = null;
    private ProgressDialog progressDialog;

    /**
     * Created in onCreate with this activity as listener and passed to every print request, so
     * each print outcome reaches onResult through the handler.
     */
    public ResultCallbackReceiver printReceiver;

    /**
     * Code 50 only closes the printing spinner. Code 55 closes it and asks whether to retry; Yes
     * queues the printout carried in the result bundle again with the same receiver, so a repeated
     * failure raises this dialog again.
     */
    @Override
    public void onResult(final int resultCode, final Bundle resultData) {
        // Check the result code and display results
        if (resultCode == 50) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } else if (resultCode == 55) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(InterchangeView.this);
            builder.setTitle("Printer error");
            builder.setMessage(resultData.getString("error"));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ClientInfo printout = resultData.getParcelable("printout");
                            ZebraPrintService.enqueuePrint(InterchangeView.this, printout, printReceiver);
                        }
                    });
            builder.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog alert = builder.create();
            try {
                alert.show();

                // Dialog buttons exist only after show, so the colors are set here; an exception
                // while showing or styling is printed to the log rather than thrown.
                Button btn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.DarkBlue));
                btn.setTextColor(Color.WHITE);

                btn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.DarkBlue));
                btn.setTextColor(Color.WHITE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the receiver under PrintReceiver in the saved state.
        savedInstanceState.putParcelable("PrintReceiver", printReceiver);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {

        // Request 400 with response 200 passes 200 with an empty intent to this screen's caller
        // and closes it; other results are ignored.
        if (requestCode == 400) {
            if (responseCode == 200) {
                setResult(200, new Intent());
                finish();
            }
        }
    }

    /**
     * The spinner stays until onResult receives 50 or 55, or onDestroy cancels it.
     */
    private void printInterchange() {
        progressDialog = new ProgressDialog(InterchangeView.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Printing Interchange");
        progressDialog.show();
        // Converts the report HTML to printer text: for example <b>Unit</b>\tABC<br /> becomes
        // Unit, two spaces, ABC and a newline. The added leading break becomes an initial blank
        // line, and each run of eight dashes is shortened to four.
        String printText = "<br />" + this.reportText;
        printText = printText.replaceAll("\t", "  ");
        printText = printText.replaceAll("<b>", "");
        printText = printText.replaceAll("</b>", "");
        printText = printText.replaceAll("--------", "----");
        printText = printText.replaceAll("<br />", "\n");

        final ClientInfo clientInfo = new ClientInfo();
        clientInfo.setBody(printText);
        com.valnelio.dmsv2.print_service.ZebraPrintService.enqueuePrint(InterchangeView.this, clientInfo, printReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interchange_detail_view);

        printReceiver = new ResultCallbackReceiver(new Handler());
        printReceiver.setListener(this);

        //
        // Database open
        this.dbHelper = new DmsDatabaseHelper(this);
        this.database = dbHelper.getWritableDatabase();

        //
        // One report section per record
        int totalSectionCount = AppUtils.getIngateCount(this.database);
        // Submit reads element 0, so it relies on this count being at least one.
        this.reportSections = new ReportSection[totalSectionCount];
        for (int i = 0; i < totalSectionCount; i++) {
            this.reportSections[i] = new ReportSection();
        }

        ArrayList photoData = new ArrayList();
        this.reportText = AppUtils.buildEstimateDetailHtml(
                this,
                totalSectionCount,
                database,
                this.reportSections,
                photoData,
                false,
                null);

        TextView textView = (TextView)findViewById(R.id.textview_main);
        textView.setText(Html.fromHtml(reportText));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.viewapprovalestimate, menu);

        // Without a damaged section, disable the first item and clear the active EIR
        if (!AppUtils.hasDamagedCondition(this.reportSections)) {
            menu.getItem(0).setEnabled(false);
            AppUtils.setActiveEIR(this, "");
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // The spinner is cancelled before teardown so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        super.onDestroy();

        if (this.dbHelper != null) {
            this.dbHelper.close();
        }

        if (this.database != null) {
            this.database.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.submit) {
            Intent returnIntent = new Intent();
            // 810 is the result InterchangeList forwards to its own caller before closing.
            AppUtils.setActiveEIR(this, this.reportSections[0].interchange);
            setResult(810, returnIntent);
            finish();
            return true;
        }
        if (itemId == R.id.print) {
            printInterchange();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
//==================================================================================================
