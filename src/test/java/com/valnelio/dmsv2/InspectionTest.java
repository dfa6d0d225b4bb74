/*
 * Drives the chassis inspection screen under Robolectric from its header tab, through repair lines
 * and a photo, to the summary tab. Each test checks the local inspection tables and the rows kept
 * by the server class. setUp signs in, sets the two tariff ids the screen uses, opens the app
 * database and starts the activity for equipment 1. Each test then types into fields, moves
 * between tabs with tab, answers dialogs through dialog and answer, and asserts on what was stored
 * or sent. All helpers work on the shared activity field and the paused main looper, so every UI
 * action is followed by idle to run the work it posted. Sends finish off the main thread, which is
 * why dialog polls with real sleeps.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.api.DmsApi;
import app.dms.DmsDatabaseHelper;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest {
    private Application ctx;
    private SQLiteDatabase db;
    /**
     * Not final: the screen-turn test swaps in the new instance from controller.get() after
     * recreate.
     */
    private InspectionContainer activity;
    /**
     * Kept so a test can recreate the activity and then fetch the new instance.
     */
    private ActivityController<InspectionContainer> controller;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Sign-in and both tariff ids are set before buildActivity, because setup() runs the whole
        // lifecycle to resumed at once.
        SignedIn.asJsmith(ctx);
        // UserLocations keeps the chosen location's tariff and inspection tariff (7 and 8 for Main Yard)
        AppUtils.setTariffID(ctx, 7);
        AppUtils.setInspectionTariffID(ctx, 8);
        // Opened through the app's own helper, so the test reads and writes the same tables the
        // screen uses, such as inspection_header, inspection_detail and settings.
        db = new DmsDatabaseHelper(ctx).getWritableDatabase();
        // UserLocations starts a chassis inspection
        Intent intent = new Intent(ctx, InspectionContainer.class).putExtra("EquipmentID", 1);
        // setup() takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(InspectionContainer.class, intent).setup();
        activity = controller.get();
        // Runs the work the new screen posted before any test touches its views.
        idle();
    }

    @After
    public void tearDown() {
        // Closed after every test; setUp opens a new one for the next.
        db.close();
    }

    @Test
    public void chassisInspectionIsAuditedAndSubmitted() throws Exception {
        ((EditText) activity.findViewById(R.id.txtEquip)).setText("hlcz2468100");
        ((EditText) activity.findViewById(R.id.txtFMCSADate)).setText("031527");
        ((EditText) activity.findViewById(R.id.txtSCACCode)).setText("HRBL");
        tab(1);
        // Leaving the header tab stores the header. The id typed in lower case comes back
        // upper-cased, so "hlcz2468100" reads "HLCZ2468100".
        assertEquals("HLCZ2468100|031527|HRBL", one("SELECT imEquip1ID||'|'||imFMCSADate||'|'||imScacCode FROM inspection_header"));

        // Category position 1 then repair position 1 produce the first detail line: _id 1 with
        // repair code 201.
        select(R.id.spinner_category, 1);
        select(R.id.spinner_repair, 1);
        assertEquals("1|201", one("SELECT _id||'|'||idRepairCode FROM inspection_detail"));
        // The photo menu item starts the camera for a result, and this captures that intent.
        shadowOf(activity).clickMenuItem(R.id.action_photo);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The file the screen expects is named by the last segment of the EXTRA_OUTPUT Uri under
        // the pictures directory, so the test writes its JPEG there itself.
        Uri photoUri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoUri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1000x800 image; after the send it must read 700x560, the same 5:4 shape at 0.7
            // scale.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty; the screen reads the photo from the file it named, not from
        // the result data.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        // Declining a second photo leaves the screen on the current line.
        answer("Do you want to take another photo?", DialogInterface.BUTTON_NEGATIVE);
        // action_next starts a new line, which gets _id 2; repair position 2 gives code 203.
        shadowOf(activity).clickMenuItem(R.id.action_next);
        idle();
        select(R.id.spinner_category, 1);
        select(R.id.spinner_repair, 2);
        // group_concat joins both lines into one string, in stored order.
        assertEquals("1|201,2|203", one("SELECT group_concat(_id||'|'||idRepairCode) FROM inspection_detail"));

        tab(2);
        // The summary tab lists the description of each stored line.
        assertTrue(text(R.id.lblInspectionDetails).contains("Check frame") && text(R.id.lblInspectionDetails).contains("Check landing gear"));
        // Audit first: this input yields no warnings, so the positive button just closes the
        // report.
        activity.findViewById(R.id.btnAuditInspection).performClick();
        answer("Inspection audit returned no warnings or errors.", DialogInterface.BUTTON_POSITIVE);
        // Row count before the send, so the new inspection is the row at index stored.
        int stored = StandInServer.rows.get("inspections").size();

        activity.findViewById(R.id.btnSendInspection).performClick();
        // Passing null accepts whatever non-progress dialog shows first, here the one that reports
        // acceptance.
        AlertDialog accepted = dialog(null);
        String[] inspection = StandInServer.rows.get("inspections").get(stored);
        // The message joins its parts with CRLF, and the inspection number is the one the server
        // stored in column 0.
        assertEquals("Status: Open\r\nInspection: " + inspection[0] + "\r\nUnit#:HLCZ2468100", shadowOf(accepted).getMessage());
        // Per the later test, column 5 is the unit and column 8 the line count, 2 here.
        assertEquals("HLCZ2468100 1 2 1", inspection[5] + " " + inspection[6] + " " + inspection[8] + " " + inspection[9]);
        List<String[]> photos = StandInServer.rows.get("inspection_photos");
        String[] sent = photos.get(photos.size() - 1);
        // The last photo row holds the inspection number, file name and byte length.
        // photo.length() is read after the send, so it is the size of the file as it now stands on
        // disk.
        assertEquals(inspection[0] + " " + photo.getName() + " " + photo.length(), String.join(" ", sent));
        Bitmap resized = BitmapFactory.decodeFile(photo.getPath());
        // The send rewrote the photo in place at 700x560, down from 1000x800.
        assertEquals(700 + "x" + 560, resized.getWidth() + "x" + resized.getHeight());
        // Confirming the accepted dialog ends the screen with result code 200 and empties both
        // local tables.
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, count("inspection_header") + count("inspection_detail"));
    }

    /**
     * Two lines are stored, the second is undone after confirmation, and the send must report one
     * line.
     */
    @Test
    public void aDeletedLineIsNotSent() throws Exception {
        ((EditText) activity.findViewById(R.id.txtEquip)).setText("hlcz1357904");
        ((EditText) activity.findViewById(R.id.txtFMCSADate)).setText("031527");
        tab(1);
        select(R.id.spinner_category, 1);
        select(R.id.spinner_repair, 1);
        shadowOf(activity).clickMenuItem(R.id.action_next);
        idle();
        select(R.id.spinner_category, 1);
        select(R.id.spinner_repair, 1);
        // Both lines exist before the undo, so a count of 1 in the sent row can only come from the
        // delete.
        assertEquals(2, count("inspection_detail"));
        shadowOf(activity).clickMenuItem(R.id.action_undo);
        idle();
        answer("Are you sure you want to delete this repair line?", DialogInterface.BUTTON_POSITIVE);
        tab(2);
        // Captured before the send, so the row checked next is the one this send added.
        int stored = StandInServer.rows.get("inspections").size();
        activity.findViewById(R.id.btnSendInspection).performClick();
        assertTrue(shadowOf(dialog(null)).getMessage().toString().startsWith("Status: Open"));
        String[] sent = StandInServer.rows.get("inspections").get(stored);
        assertEquals("HLCZ1357904 1", sent[5] + " " + sent[8]); // unit, lines
    }

    /**
     * With no equipment id, the send is refused before anything is stored on the server or in an
     * inspection folder under the app's files directory.
     */
    @Test
    public void summaryRefusesAnInspectionWithoutEquipmentId() throws Exception {
        tab(2);
        int stored = StandInServer.rows.get("inspections").size();
        activity.findViewById(R.id.btnSendInspection).performClick();
        answer("Equipment ID field cannot be empty", DialogInterface.BUTTON_POSITIVE);
        assertEquals(stored, StandInServer.rows.get("inspections").size());
        // The refused send never created that folder.
        assertTrue(!new File(ctx.getFilesDir(), "inspection").exists());
    }

    /**
     * An id whose check digit is wrong makes both the audit and the send ask whether to change it.
     */
    @Test
    public void sendAfterAQuestionedAuditSubmitsTheInspection() throws Exception {
        ((EditText) activity.findViewById(R.id.txtEquip)).setText("hlcz8642008"); // check digit is 9
        ((EditText) activity.findViewById(R.id.txtFMCSADate)).setText("031527");
        tab(2);
        activity.findViewById(R.id.btnAuditInspection).performClick();
        // Choosing to change the id dismisses the audit but leaves the id as typed.
        dialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Yes", change it
        idle();
        int stored = StandInServer.rows.get("inspections").size();
        activity.findViewById(R.id.btnSendInspection).performClick();
        // The send asks again; "No" sends as it is, and exactly one new inspection row must
        // appear.
        dialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "No", send as it is
        assertTrue(shadowOf(dialog(null)).getMessage().toString().startsWith("Status: Open"));
        assertEquals(stored + 1, StandInServer.rows.get("inspections").size());
    }

    /**
     * A send that failed without a reply must go out again marked "submit".
     */
    @Test
    public void aSendThatGotNoReplyGoesAgainAsASubmit() throws Exception {
        ((EditText) activity.findViewById(R.id.txtEquip)).setText("hlcz1122330");
        ((EditText) activity.findViewById(R.id.txtFMCSADate)).setText("031527");
        tab(2);
        // Points the settings row at a host that cannot be reached.
        db.execSQL("UPDATE settings SET server = 'offline.example'"); // a host that can't be reached
        // The API object is built again after each settings change, so later sends use the new
        // host.
        new DmsApi(ctx, db);
        activity.findViewById(R.id.btnSendInspection).performClick();
        // The failed send shows a toast; waiting for it makes sure the first attempt has finished.
        SignedIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        db.execSQL("UPDATE settings SET server = 'mobile-legacy.example'");
        new DmsApi(ctx, db);
        int stored = StandInServer.rows.get("inspections").size();
        activity.findViewById(R.id.btnSendInspection).performClick();
        assertTrue(shadowOf(dialog(null)).getMessage().toString().startsWith("Status: Open"));
        // Column 7 of the second send holds "submit".
        assertEquals("submit", StandInServer.rows.get("inspections").get(stored)[7]);
    }

    /**
     * A send whose background pass starts just as the activity is recreated must still go through
     * from the new instance.
     */
    @Test
    public void aSendAcrossATurnOfTheScreenIsSentFromTheNewOne() throws Exception {
        ((EditText) activity.findViewById(R.id.txtEquip)).setText("hlcz2468137");
        ((EditText) activity.findViewById(R.id.txtFMCSADate)).setText("031527");
        tab(2);
        // The screen is turned once the photos' pass has begun
        ShadowPausedAsyncTask.overrideExecutor(pass -> { controller.recreate(); pass.run(); });
        activity.findViewById(R.id.btnSendInspection).performClick();
        idle();
        // Restores the normal executor so the second send runs as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // recreate built a new instance; the old reference no longer matches the screen on show.
        activity = controller.get();
        tab(0);
        ((EditText) activity.findViewById(R.id.txtEquip)).setText("hlcz2468137"); // the turn left it empty
        tab(2);
        activity.findViewById(R.id.btnSendInspection).performClick();
        assertTrue(shadowOf(dialog(null)).getMessage().toString().startsWith("Status: Open"));
    }

    private void tab(int position) {
        // Selects through the compat action bar, as a user tapping the tab would, then idles so
        // the tab's fragment work runs.
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(position));
        idle();
    }

    private void select(int spinnerId, int position) {
        Spinner spinner = activity.findViewById(spinnerId);
        // The idle that follows lets the selection listener run, which is what stores or changes
        // the detail line.
        spinner.setSelection(position);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String one(String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // Returns the first column of the first row, or null when the query returns no rows.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int count(String table) {
        // COUNT(*) always returns one row, so the parse never sees null.
        return Integer.parseInt(one("SELECT COUNT(*) FROM " + table));
    }

    /** Waits (the sends run in the background) for a dialog with this message (any if null). */
    private AlertDialog dialog(String message) throws Exception {
        // Up to 200 rounds of idling plus a 50 ms sleep give the background send about ten seconds
        // or more to show its dialog.
        for (int i = 0; i < 200; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs and dialogs already dismissed are skipped, since they are not the
            // answer being waited for.
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                if (message != null) {
                    assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
                }
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog: " + message);
    }

    private void answer(String message, int button) throws Exception {
        // Waits for the dialog, checks its message, clicks the button, then idles so the click's
        // handler runs.
        dialog(message).getButton(button).performClick();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 100 ms, so messages posted with delays up to
        // that also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
