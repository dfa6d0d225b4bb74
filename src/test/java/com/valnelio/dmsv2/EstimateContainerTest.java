/*
 * Drives the estimate screen end to end: writing repair lines with photos, sending, saving for
 * later, deleting and moving between lines, reviewing photos, auditing the unit and saving header
 * fields. setUp signs in, sets the tariff and new-estimate flag, then starts the activity with the
 * unit's extras; most tests switch to the second tab, where lines are written. Work posted to the
 * main looper runs only when idle() drains it, so nearly every UI step is followed by idle().
 * Database checks use their own helper, opened and closed per query.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import app.dms.DmsDatabaseHelper;
import stubs.server.EstimateSubmitRoutes;

@RunWith(RobolectricTestRunner.class)
public class EstimateContainerTest {
    private Context ctx;
    private EstimateContainer activity;
    private ActivityController<EstimateContainer> controller;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SignedIn.asJsmith(ctx);
        // As UserLocations leaves them for a new in-service chassis estimate
        AppUtils.setTariffID(ctx, 7);
        AppUtils.setIsNewEstimate(ctx, 0);
        Intent intent = new Intent(ctx, EstimateContainer.class);
        intent.putExtra("EquipmentID", 1);
        intent.putExtra("OffHire", false);
        intent.putExtra("UnitID", "HLXU1234577");
        intent.putExtra("PowerTypeID", 0);
        // setup() takes the activity through create, start and resume with the intent's extras.
        controller = Robolectric.buildActivity(EstimateContainer.class, intent).setup();
        activity = controller.get();
        // Drains what the activity posted while starting, so the first action meets a settled
        // screen.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The spinner's selection is handled from a posted message, so it must run before the next
        // field depends on it.
        idle();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Category, damage and location picked; the repair and its one part come preselected. */
    private void writeLine(int category) throws Exception {
        select(R.id.spinnerCategory, category);
        select(R.id.spinnerReason, 1);
        select(R.id.spinnerStartLoc, 1);
        // One photo: the camera writes the file the fragment named, then returns
        shadowOf(activity).clickMenuItem(R.id.take_photo);
        // The camera intent's output URI names the file the screen expects, in the form
        // "1_detail_1_1.jpg": estimate id, line, then photo number.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String name = ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name))) {
            // A real 8 by 8 JPEG is written so later steps find an image file under that name.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent matches a camera that wrote straight to the output URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no other photo
        idle();
        // Saving the line moves the screen on to a new blank line, which deleteFirstLine and the
        // navigation test count on.
        shadowOf(activity).clickMenuItem(R.id.save_details);
        idle();
    }

    @Test
    public void writesAndSendsAnEstimateWithTwoLines() throws Exception {
        // Tab 1 holds the repair lines; tab 0 holds the header fields used in the labor rate test.
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
        idle();
        writeLine(2); // Tires: Replace tire, part P100
        writeLine(1); // Lights: Replace lamp, part P200
        // The list may already hold earlier submissions, so the count before sending picks out
        // this test's one.
        int before = EstimateSubmitRoutes.submissions.size();

        shadowOf(activity).clickMenuItem(R.id.send_estimate);
        // Sending runs off the main thread, so the test polls up to 200 times 50 ms, about 10 s,
        // then waits 200 ms and idles so the reply dialog is posted.
        for (int i = 0; i < 200 && EstimateSubmitRoutes.submissions.size() == before; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        idle();

        EstimateSubmitRoutes.Submission sent = EstimateSubmitRoutes.submissions.get(before);
        assertEquals("HLXU1234577", sent.tables.get("estimate_header").get(0).get("emEquip1ID"));
        List<Map<String, String>> lines = sent.tables.get("estimate_detail");
        // Lines keep the order written: the first gives repair 101 and part P100, the second 102
        // and P200.
        assertEquals("101", lines.get(0).get("edRepairCode"));
        assertEquals("102", lines.get(1).get("edRepairCode"));
        assertEquals("P100", sent.tables.get("estimate_part").get(0).get("edPartCode"));
        assertEquals("P200", sent.tables.get("estimate_part").get(1).get("edPartCode"));
        assertTrue(sent.files.containsKey("1_detail_1_1.jpg"));
        assertTrue(sent.files.containsKey("1_detail_2_1.jpg"));

        AlertDialog reply = latestDialog();
        assertTrue(((TextView) reply.findViewById(android.R.id.message)).getText().toString().contains(sent.estimateNumber));
        reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the reply dialog closes the screen with result code 200.
        assertEquals(200, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusesALineWithNoCategory() {
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
        idle();
        shadowOf(activity).clickMenuItem(R.id.save_details);
        idle();
        assertEquals("Please select a Category",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // Reading through a new helper shows the refused line wrote nothing to estimate_detail.
        SQLiteDatabase db = new DmsDatabaseHelper(ctx).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM estimate_detail", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        } finally {
            db.close();
        }
    }

    /**
     * Returns the first column of the first row, so a SELECT _id query yields that id and a
     * COUNT(*) query the count.
     */
    private int count(String sql) {
        SQLiteDatabase db = new DmsDatabaseHelper(ctx).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /**
     * Polls about 10 s for a showing dialog with this title; on timeout it returns quietly and the
     * assertion after it decides.
     */
    private void waitForDialog(String title) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && title.equals(shadowOf(latestDialog()).getTitle().toString())) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void savesAnUnfinishedEstimateWithItsPhotoForTheUnsubmittedList() throws Exception {
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
        idle();
        writeLine(2);
        // The estimate is expected in the _saved tables, its photo under the saved header's id,
        // estimate_header empty and the screen finishing.
        shadowOf(activity).clickMenuItem(R.id.save_estimate);
        idle();
        int saved = count("SELECT _id FROM estimate_header_saved WHERE emEquip1ID = 'HLXU1234577'");
        assertEquals(1, count("SELECT COUNT(*) FROM estimate_detail_saved WHERE estimate_id = " + saved));
        assertTrue(new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved + "_detail_1_1.jpg").exists());
        assertEquals(0, count("SELECT COUNT(*) FROM estimate_header"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesARepairLineAndItsPhotos() throws Exception {
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
        idle();
        writeLine(2);
        deleteFirstLine();
        assertEquals(0, count("SELECT COUNT(*) FROM estimate_detail"));
        assertTrue(!new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "1_detail_1_1.jpg").exists());
    }

    @Test
    public void deletingALineMovesLinesNineAndTenDownWithoutLosingAPhoto() throws Exception {
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
        idle();
        writeLine(2);
        File pictures = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(pictures, "1_detail_9_1.jpg").createNewFile());
        assertTrue(new File(pictures, "1_detail_10_1.jpg").createNewFile());
        deleteFirstLine();
        assertTrue(new File(pictures, "1_detail_8_1.jpg").exists());
        assertTrue(new File(pictures, "1_detail_9_1.jpg").exists());
    }

    /** Goes back to line 1 and deletes it without keeping its photos. */
    private void deleteFirstLine() {
        shadowOf(activity).clickMenuItem(R.id.previous_repair);
        idle();
        shadowOf(activity).clickMenuItem(R.id.delete_line);
        idle();
        // The first dialog confirms the delete; the second asks about the photos, and its negative
        // button discards them.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // delete
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // don't keep photos
        idle();
    }

    private int category() {
        return ((Spinner) activity.findViewById(R.id.spinnerCategory)).getSelectedItemPosition();
    }

    @Test
    public void movesBetweenLinesAndDeletesAPhoto() throws Exception {
        activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
        idle();
        writeLine(2); // Tires
        writeLine(1); // Lights; now on a blank line 3
        shadowOf(activity).clickMenuItem(R.id.previous_repair);
        idle();
        assertEquals(1, category());
        shadowOf(activity).clickMenuItem(R.id.previous_repair);
        idle();
        assertEquals(2, category());
        shadowOf(activity).clickMenuItem(R.id.save_details); // next line
        idle();
        assertEquals(1, category());

        shadowOf(activity).clickMenuItem(R.id.review_photos);
        // The review screen is built from the intent the estimate screen started; its pager holds
        // both lines' photos.
        ReviewPhotos photos = Robolectric.buildActivity(ReviewPhotos.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        androidx.viewpager.widget.ViewPager pager = photos.findViewById(R.id.viewPhotoPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Deleting drops the shown photo from the pager and its file from disk, leaving one
        // "1_detail_" file.
        shadowOf(photos).clickMenuItem(R.id.viewphotos_delete);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list((d, n) -> n.startsWith("1_detail_")).length);
    }

    @Test
    public void auditsTheUnitAndAddsAdditionalUnits() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_audit_equipment);
        // The audit reply arrives after background work, so the test polls for the titled dialog
        // instead of idling once.
        waitForDialog("Audit Pass");
        assertEquals("Equipment HLXU1234577 is valid",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_estimate_header_additional_units);
        Intent next = shadowOf(activity).getNextStartedActivity();
        AdditionalUnits units = Robolectric.buildActivity(AdditionalUnits.class, next).setup().get();
        ((android.widget.EditText) units.findViewById(R.id.input_additional_unit)).setText("hlxu7654324");
        // The unit was typed in lower case and is expected in the table in upper case.
        units.findViewById(R.id.add_additional_unit).performClick();
        assertEquals(1, count("SELECT COUNT(*) FROM estimate_additional_equipment WHERE auUnitNmbr = 'HLXU7654324'"));
    }

    @Test
    public void savesTheFirstLaborRateAndAnUncheckedWorkCompleted() throws Exception {
        // Client 027 at a location that shows the labor rate and requires photos, as UserLocations leaves it
        SignedIn.as(ctx, "TKANE", "dray027", "027", 40, 41, 270);
        AppUtils.setShowLaborRate(ctx, true);
        AppUtils.setPhotosRequired(ctx, true);
        // Rebuilt from the same intent so the new sign-in and settings are read at start.
        activity = Robolectric.buildActivity(EstimateContainer.class, activity.getIntent()).setup().get();
        idle();
        String[] saved = {"emLaborRate = 'over' AND emWorkCompleted = 1 AND emWorkCompletedDate IS NOT NULL",
                "emLaborRate = 'straight' AND emWorkCompleted = 0 AND emWorkCompletedDate IS NULL"};
        // Spinner position 1 is saved as 'over' with work completed, position 0 as 'straight'
        // unchecked; saved[1 - rate] picks index 0 on the first pass and 1 on the second.
        for (int rate = 1; rate >= 0; rate--) { // Overtime and completed, then Straight Time and not completed
            select(R.id.labor_rate_spinner, rate);
            ((CheckBox) activity.findViewById(R.id.work_completed_checkbox)).setChecked(rate == 1);
            // The query runs right after switching to the lines tab, where the header is expected
            // saved; switching back to tab 0 readies the next pass.
            activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(1));
            idle();
            assertEquals(saved[1 - rate], 1, count("SELECT COUNT(*) FROM estimate_header WHERE " + saved[1 - rate]));
            activity.getActionBarCompat().selectTab(activity.getActionBarCompat().getTabAt(0));
            idle();
        }
    }

    @Test
    public void anAuditAcrossATurnOfTheScreenLeavesItWorking() throws Exception {
        // The screen is turned once the audit has begun, before it imports the reply
        ShadowPausedAsyncTask.overrideExecutor(audit -> { controller.recreate(); audit.run(); });
        // The executor hook recreates the activity before the audit task runs, so the task
        // finishes after the first instance is gone.
        shadowOf(activity).clickMenuItem(R.id.menu_audit_equipment);
        idle();
        // Null puts back the normal executor before the second audit.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // controller.get() now returns the recreated instance, which must still carry an audit
        // through to a passing dialog.
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_audit_equipment);
        waitForDialog("Audit Pass");
        assertEquals("Equipment HLXU1234577 is valid", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void client038AuditNamesTheUnitsClient() throws Exception {
        // Signs in for client 038 instead; the activity is rebuilt so it reads the new sign-in.
        SignedIn.as(ctx, "RCHEN", "admin038", "038", 60, 61, 380);
        activity = Robolectric.buildActivity(EstimateContainer.class, activity.getIntent()).setup().get();
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_audit_equipment);
        // For this client the same unit fails, and the message names the client to select.
        waitForDialog("Audit Fail");
        assertEquals("Equipment HLXU1234577 not valid for selected client.  Please select Harbor Lines as client.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());

        // A unit of 038's own
        activity = Robolectric.buildActivity(EstimateContainer.class, activity.getIntent().putExtra("UnitID", "SLMU3800011")).setup().get();
        // putExtra changed the existing intent in place, so the build above used the new unit ID.
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_audit_equipment);
        waitForDialog("Audit Pass");
        assertEquals("Equipment SLMU3800011 is valid", ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
