/*
 * Robolectric tests that drive the estimate screens from the status filter onward. They cover the
 * estimate list, viewing an estimate, changing its mechanic, completing, printing, adding photos,
 * and the unsubmitted-estimate list. setUp signs in and opens the writable database `db`, which
 * tests and helpers use to seed or check rows directly; tearDown closes it. findEstimates builds
 * EstimateStatus, reads its result, imports the fetched list into `db` and only then opens
 * EstimateListV2, keeping its controller in `listController` so a test can recreate it. Outcomes
 * are checked on screen, in `db`, in rows read through StandInServer.stored, and in bytes read
 * back from BluetoothConnection.received for a paired printer.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.DmsApi;
import app.data.TariffRepository;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import com.valnelio.dmsv2.print_service.ZebraPrintService;
import com.zebra.sdk.comm.BluetoothConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EstimatesTest {

    /**
     * The Robolectric application, used to build intents, the API client and the pictures
     * directory.
     */
    private Application app;
    /**
     * Opened in setUp and closed in tearDown, so each test gets a fresh handle; the import, direct
     * SQL writes and row-count checks all go through it.
     */
    private SQLiteDatabase db;
    /**
     * Set only by findEstimates, so a test must call findEstimates before it recreates the list
     * through this field.
     */
    private ActivityController<EstimateListV2> listController;

    @Before
    public void setUp() throws Exception {
        // Runs first in each test, before the sign-in and before any API client or activity is
        // built.
        SignedIn.retrofitOnMainLooper();
        app = RuntimeEnvironment.getApplication();
        // The default user for this class; uploadsPhotosOfApprovedWorkWithTheWorkCompleteDate
        // signs in again as another user and client before it opens any screen.
        SignedIn.asJsmith(app);
        db = new DmsDatabaseHelper(app).getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /** EstimateStatus as UserLocations starts it, then its EstimateListTask: fetch, import, open the list. */
    private EstimateListV2 findEstimates(int statusPosition, boolean mineOnly) throws Exception {
        // Builds the filter screen the same way the app starts it, then sets it the same way a
        // user would.
        EstimateStatus filter = Robolectric.buildActivity(EstimateStatus.class).setup().get();
        ((Spinner) filter.findViewById(R.id.estimate_status_filter_spinner)).setSelection(statusPosition);
        // Spinner selection callbacks are posted to the main looper, so it is idled here before
        // the checkbox and Apply read the chosen status.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) filter.findViewById(R.id.estimate_status_filter_mine_only)).setChecked(mineOnly);
        filter.findViewById(R.id.estimate_status_filter_apply).performClick();
        // The filter must finish with result code 900; its result intent carries the two extras
        // read below.
        assertEquals(900, shadowOf(filter).getResultCode());
        Intent result = shadowOf(filter).getResultIntent();

        // The list is fetched and imported into `db` before EstimateListV2 is created, so the list
        // reads rows that are already there; a missing MyEstimatesOnly extra counts as false.
        DatabaseSync.importServerData(app, db, new DmsApi(app, db).fetchEstimateList(result.getBooleanExtra("MyEstimatesOnly", false)), null);
        // A missing EstimateStatus extra becomes 0, the position that findEstimates(0, false) uses
        // for all estimates.
        Intent list = new Intent(app, EstimateListV2.class).putExtra("EstimateStatus", result.getIntExtra("EstimateStatus", 0));
        listController = Robolectric.buildActivity(EstimateListV2.class, list).setup();
        return listController.get();
    }

    /**
     * A RecyclerView creates and binds holders only for rows that fit its laid-out height; a fixed
     * exact 1000 by 4000 size makes all rows used here get holders.
     */
    private static void relayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 4000);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row with no holder, so the list must
     * have been laid out first or this throws a NullPointerException.
     */
    private static String cell(RecyclerView rows, int row, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and returns the screen the list starts with the fetched estimate. */
    private Intent openEstimate(EstimateListV2 list, int row) throws Exception {
        // The retrieve that follows the long press finishes asynchronously, so the started
        // activity is polled for and not read at once.
        RecyclerView rows = list.findViewById(R.id.estimate_list_details);
        rows.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // The peek leaves the intent queued so that the next line can take it off the queue.
        SignedIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    @Test
    public void findsTheChosenStatusOfMyEstimates() throws Exception {
        // Position 2 with mine only set gives exactly one row, E5002, with the status text
        // Approved.
        RecyclerView rows = findEstimates(2, true).findViewById(R.id.estimate_list_details); // Approved, mine only
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("E5002", cell(rows, 0, R.id.srvcevent_Estimateid_text));
        assertEquals("Approved", cell(rows, 0, R.id.srvcevent_status_text));
    }

    @Test
    public void sortsByTheTappedHeader() throws Exception {
        // Position 0 without mine only gives the three estimates of the signed-in client.
        EstimateListV2 list = findEstimates(0, false); // All of client 120
        RecyclerView rows = list.findViewById(R.id.estimate_list_details);
        assertEquals(3, rows.getAdapter().getItemCount());
        TextView unitHeader = list.findViewById(R.id.label_unitid);
        unitHeader.performClick();
        // After each tap the rows are bound again in their new order, so the list is laid out
        // before cells are read.
        relayout(rows);
        // The first tap puts HLXU0456780 in row 0 and HLXU2345678 in row 2, and adds a down arrow
        // to the header text.
        assertEquals("HLXU0456780", cell(rows, 0, R.id.srvcevent_unitid_text));
        assertEquals("HLXU2345678", cell(rows, 2, R.id.srvcevent_unitid_text));
        assertEquals("Unit ID\u2193", unitHeader.getText().toString());
        // A second tap on the same header reverses the order, so HLXU2345678 moves to row 0.
        unitHeader.performClick();
        relayout(rows);
        assertEquals("HLXU2345678", cell(rows, 0, R.id.srvcevent_unitid_text));
    }

    @Test
    public void aStatusWithNoEstimatesShowsTheEmptyList() throws Exception {
        EstimateListV2 list = findEstimates(4, false); // Declined
        // With no rows, the empty view is shown and the list itself is set to GONE instead of
        // being left visible with no rows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.estimate_list_empty).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.estimate_list_details).getVisibility());
    }

    @Test
    public void anEstimateRetrievedWhileTheListIsRotatedStillOpens() throws Exception {
        // From here on, every AsyncTask run recreates the list activity first and only then does
        // its work, so the retrieve ends after `list` has been replaced.
        EstimateListV2 list = findEstimates(2, true);
        // The list is rotated once the retrieve has begun, before it imports the reply
        ShadowPausedAsyncTask.overrideExecutor(retrieve -> { listController.recreate(); retrieve.run(); });
        // The start is still recorded on the `list` instance where the long press happened, and it
        // is for EstimateView.
        assertEquals(EstimateView.class.getName(), openEstimate(list, 0).getComponent().getClassName());
    }

    private EstimateView viewApprovedEstimate() throws Exception {
        // Row 0 of the approved, mine-only list is E5002; the intent is checked to open
        // EstimateView before that screen is built from it.
        Intent view = openEstimate(findEstimates(2, true), 0);
        assertEquals(EstimateView.class.getName(), view.getComponent().getClassName());
        return Robolectric.buildActivity(EstimateView.class, view).setup().get();
    }

    @Test
    public void viewsChangesMechanicAndCompletesAnEstimate() throws Exception {
        // Main Yard offers the Complete button (user_locations.EstimateCompleteButtonAvailable)
        EstimateView view = viewApprovedEstimate();
        // reportLines holds the whole rendered estimate: its header, the unit, the repair lines
        // and the parts as quantity x part.
        String report = ((TextView) view.findViewById(R.id.reportLines)).getText().toString();
        assertTrue(report, report.contains("Estimate Number: E5002"));
        assertTrue(report, report.contains("HLXU2345678"));
        assertTrue(report, report.contains("Repair Line 11"));
        assertTrue(report, report.contains("2 x P100"));

        // Change starts ChangeMechanic for a result, passing the current mechanic under the extra
        // key MechaincID, spelled as the code reads it.
        view.findViewById(R.id.changeButton).performClick();
        Intent pick = shadowOf(view).getNextStartedActivityForResult().intent;
        assertEquals("M01", pick.getStringExtra("MechaincID"));
        ChangeMechanic mechanic = Robolectric.buildActivity(ChangeMechanic.class, pick).setup().get();
        ((Spinner) mechanic.findViewById(R.id.mechanic_spinner)).setSelection(2); // <select>, Joe Wrench, Kim Torque
        mechanic.findViewById(R.id.DialogButtonOK).performClick();
        // ChangeMechanic finishes with code 2100, and the test hands that code and intent back to
        // the estimate screen by hand.
        assertEquals(2100, shadowOf(mechanic).getResultCode());
        shadowOf(view).receiveResult(pick, 2100, shadowOf(mechanic).getResultIntent());

        // The approval button asks for confirmation first; the completion is sent only after the
        // positive button is clicked.
        view.findViewById(R.id.approvalButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The completion reaches the server asynchronously, so the test waits for a row and then
        // checks the newest one.
        List<String[]> completions = StandInServer.stored("estimate_completions");
        SignedIn.waitFor(() -> !completions.isEmpty());
        String[] done = completions.get(completions.size() - 1);
        assertEquals("E5002", done[1]);
        // Column 3 holds M02, the mechanic picked above and not the M01 the estimate started with,
        // so the change carried into the completion.
        assertEquals("M02", done[3]);
        assertEquals("1", done[4]);
        // The success alert appears only after the reply arrives, so its title is polled for as
        // well.
        SignedIn.waitFor(() -> "Estimate Completed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void viewsAnEstimateWithoutAMemo() throws Exception {
        Intent view = openEstimate(findEstimates(2, true), 0);
        // The intent is already built, but EstimateView reads the header only in setup, so
        // clearing the memo at this point is what the screen sees.
        db.execSQL("UPDATE estimate_header SET emMemo = NULL");
        EstimateView screen = Robolectric.buildActivity(EstimateView.class, view).setup().get();
        String report = ((TextView) screen.findViewById(R.id.reportLines)).getText().toString();
        // With a null memo the report must still render, and it must leave out the Memo line.
        assertTrue(report, report.contains("Estimate Number: E5002") && !report.contains("Memo"));
    }

    @Test
    public void printsTheWorkOrder() throws Exception {
        String printer = "00:22:58:3C:A1:07";
        // Print needs a paired default printer in `db`; the same address is then read back from
        // BluetoothConnection.received.
        SignedIn.pairDefaultPrinter(db, printer);
        EstimateView view = viewApprovedEstimate();
        // clickMenuItem needs the action bar's menu, so the check first confirms the bar is
        // showing.
        assertTrue(view.getActionBar().isShowing()); // Print is reached from it
        shadowOf(view).clickMenuItem(R.id.printReport);
        // Robolectric does not run started services by itself, so the queued ZebraPrintService
        // intent is run here by hand.
        Robolectric.buildIntentService(ZebraPrintService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // The screen finishes after printing, so waiting for that also means the job has been
        // sent.
        SignedIn.waitFor(view::isFinishing);
        String sent = new String(BluetoothConnection.received(printer));
        assertTrue(sent, sent.contains("Estimate Number: E5002"));
        assertTrue(sent, sent.contains("2 x P100"));
    }

    @Test
    public void uploadsPhotosOfApprovedWorkWithTheWorkCompleteDate() throws Exception {
        // Client 083 (approved estimates of chassis and containers open in AddPhotos)
        SignedIn.as(app, "MLOPEZ", "gate789", "083", 30, 31, 700);
        AppUtils.setTariffID(app, 7); // as the hub sets it for bill-to 700
        // Position 2 without mine only: the approved estimates of the whole client.
        Intent photos = openEstimate(findEstimates(2, false), 0);
        assertEquals(AddPhotos.class.getName(), photos.getComponent().getClassName());
        AddPhotos screen = Robolectric.buildActivity(AddPhotos.class, photos).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerview);
        relayout(lines);
        // The repair line at position 1 holds the text checked below and its own photo grid.
        View line = lines.findViewHolderForAdapterPosition(1).itemView;
        String repair = ((TextView) line.findViewById(R.id.textview_data_value)).getText().toString();
        assertTrue(repair, repair.startsWith("Straighten door") && repair.contains("1 x P300 Door hinge"));
        RecyclerView grid = line.findViewById(R.id.recyclerview_photo);
        relayout(grid);
        // Position 0 of the grid is the add-photo cell, so the grid holds only that cell before
        // the capture.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick(); // the add-photo cell

        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told where to write through EXTRA_OUTPUT; the test writes a real 40 by 30
        // JPEG to a file of that name in the pictures directory, as a camera app would.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File dir = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try (FileOutputStream out = new FileOutputStream(new File(dir, shot.getLastPathSegment()))) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent, as a camera returns when it was given an output file;
        // idling the looper lets the grid add the photo.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Two items: the add cell and the new photo.
        assertEquals(2, grid.getAdapter().getItemCount());

        screen.findViewById(R.id.buttonWorkCompleteEstimate).performClick();
        // The work-complete reply is a custom dialog; its close button marks it apart from any
        // progress dialog shown while the upload runs.
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogButton) != null);
        Dialog reply = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) reply.findViewById(R.id.textLabel)).getText().toString().contains("E3101 completed with 1 photos"));
        List<String[]> stored = StandInServer.stored("estimate_photos");
        // In the newest stored photo row, column 4 holds the estimate and column 5 the photo
        // count.
        assertEquals("E3101", stored.get(stored.size() - 1)[4]);
        assertEquals("1", stored.get(stored.size() - 1)[5]);
        List<String[]> completions = StandInServer.stored("estimate_completions");
        // The work-complete date is sent with eight characters, as the pattern MM/dd/yy gives.
        assertEquals(8, completions.get(completions.size() - 1)[5].length()); // MM/dd/yy

        ((Button) reply.findViewById(R.id.buttonDelete)).performClick();
        // Deleting from the reply dialog finishes AddPhotos with code 200 and deletes the local
        // photo files.
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals(0, dir.listFiles().length);
    }

    /**
     * Saves an unsubmitted estimate with one detail row and one photo, and creates the empty photo
     * file on disk; for id 5 the detail _id is 50 and the photo file is 5_1.jpg.
     */
    private void saveEstimate(int id, String unitId) throws Exception {
        db.execSQL("INSERT INTO estimate_header_saved (_id, emClientID, emEquip1ID, application_id, emBillToClientID, emBillToClientName, emFacilityID, emFacilityName, emDepotID, emDepotName, emOffHire, emMemo)"
                + " VALUES (?, 120, ?, 2, 500, 'Harbor Lines East', 10, 'North Terminal', 11, 'Main Yard', 0, '')", new Object[]{id, unitId});
        db.execSQL("INSERT INTO estimate_detail_saved (_id, estimate_id, edRepairCode) VALUES (?, ?, 101)", new Object[]{id * 10, id});
        db.execSQL("INSERT INTO estimate_photo_saved (estimate_id, local_name) VALUES (?, ?)", new Object[]{id, id + "_1.jpg"});
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        new FileOutputStream(new File(dir, id + "_1.jpg")).close();
    }

    /**
     * The first saved estimate is read from child 1, the same position the tests click.
     */
    private static String firstRow(UnsubmittedEstimateList list) {
        ListView rows = list.getListView();
        relayout(rows);
        return ((TextView) rows.getChildAt(1).findViewById(R.id.unsubmittedcol1)).getText().toString();
    }

    @Test
    public void deletesAnUnsubmittedEstimate() throws Exception {
        saveEstimate(5, "HLXU2345678");
        saveEstimate(6, "HLXU0456780");
        UnsubmittedEstimateList list = Robolectric.buildActivity(UnsubmittedEstimateList.class).setup().get();
        assertEquals("HLXU2345678", firstRow(list));
        // Clicking position 1 selects the first estimate for the Delete menu item.
        list.getListView().performItemClick(null, 1, 0);
        assertTrue(list.getActionBar().isShowing()); // Delete is reached from it
        shadowOf(list).clickMenuItem(R.id.optDelete);
        // After the delete, the second estimate moves up to child 1.
        assertEquals("HLXU0456780", firstRow(list));
        for (String table : new String[]{"estimate_header_saved", "estimate_detail_saved", "estimate_photo_saved"}) {
            // The header is matched on _id and the detail and photo tables on estimate_id; no row
            // for estimate 5 may remain in any of the three.
            assertEquals(table, 0, android.database.DatabaseUtils.queryNumEntries(db, table, (table.startsWith("estimate_header") ? "_id" : "estimate_id") + " = 5"));
        }
        // Only the deleted estimate's photo file is removed; the other's stays on disk.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "6_1.jpg").exists());
        assertTrue(!new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "5_1.jpg").exists());
    }

    @Test
    public void savesAReopenedEstimateBackUnderItsIdWithItsPhoto() throws Exception {
        // Prepared the same way as in restoresAnUnsubmittedEstimateSendsItAndDeletesTheOther.
        new TariffRepository().saveTariffVersion(app, db);
        new TariffRepository().saveTariffVersion(app, db);
        saveEstimate(5, "HLXU2345678");
        UnsubmittedEstimateList list = Robolectric.buildActivity(UnsubmittedEstimateList.class).setup().get();
        // Long-pressing position 1 reopens the saved estimate in EstimateContainer after an
        // asynchronous step, so the started activity is polled for.
        list.onItemLongClick(list.getListView(), null, 1, 0);
        SignedIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        EstimateContainer estimate = Robolectric.buildActivity(EstimateContainer.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) estimate.findViewById(R.id.input_memo)).setText("Tire and lamp");
        shadowOf(estimate).clickMenuItem(R.id.save_estimate);
        shadowOf(Looper.getMainLooper()).idle();
        // group_concat over every row shows both the count and the contents: a single row with _id
        // 5 and the new memo, where a second saved row would add a second entry.
        assertEquals("5 Tire and lamp", android.database.DatabaseUtils.stringForQuery(db, "SELECT group_concat(_id || ' ' || emMemo) FROM estimate_header_saved", null));
        // The photo file named after id 5 is still on disk after the save.
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "5_1.jpg").exists());
    }

    @Test
    public void restoresAnUnsubmittedEstimateSendsItAndDeletesTheOther() throws Exception {
        // UserLocations saves the tariff version after each update; the second save reads the row the first wrote
        new TariffRepository().saveTariffVersion(app, db);
        new TariffRepository().saveTariffVersion(app, db);
        // Two saved estimates, so that the restore and the delete below can be told apart.
        saveEstimate(5, "HLXU2345678");
        saveEstimate(6, "HLXU0456780");
        UnsubmittedEstimateList list = Robolectric.buildActivity(UnsubmittedEstimateList.class).setup().get();
        list.onItemLongClick(list.getListView(), null, 1, 0);
        SignedIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(EstimateContainer.class.getName(), open.getComponent().getClassName());
        // The restore copies the saved rows into estimate_header and estimate_detail under a new
        // header _id 1, and passes EquipmentID 2 to EstimateContainer.
        assertEquals(2, open.getIntExtra("EquipmentID", 0));
        assertEquals("HLXU2345678", android.database.DatabaseUtils.stringForQuery(db, "SELECT emEquip1ID FROM estimate_header WHERE _id = 1", null));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "estimate_detail", "estimate_id = 1"));

        EstimateContainer estimate = Robolectric.buildActivity(EstimateContainer.class, open).setup().get();
        shadowOf(estimate).clickMenuItem(R.id.send_estimate);
        SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Estimate Submitted".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The submission carries the photo renamed after the restored header id 1, not after the
        // saved id 5.
        assertTrue(stubs.server.EstimateSubmitRoutes.submissions.get(stubs.server.EstimateSubmitRoutes.submissions.size() - 1).files.containsKey("1_1.jpg"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list receives EstimateContainer's result by hand, as the framework would deliver it.
        shadowOf(list).receiveResult(open, shadowOf(estimate).getResultCode(), new Intent());
        // After the send, the sent estimate is gone from the saved tables, so the other estimate
        // is first and the only one left.
        assertEquals("HLXU0456780", firstRow(list));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "estimate_header_saved"));

        list.getListView().performItemClick(null, 1, 0);
        shadowOf(list).clickMenuItem(R.id.optDelete);
        // Deleting that last estimate leaves estimate_header_saved empty.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "estimate_header_saved"));
    }
}
