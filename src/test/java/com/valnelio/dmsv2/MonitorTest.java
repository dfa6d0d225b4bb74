/*
 * Drives the monitoring screens end to end under Robolectric. Each test signs a user in, builds
 * activities, fills their views and clicks, then checks the dialog or toast shown or the rows the
 * server stored. Server data is pulled into the local database with DatabaseSync.importServerData
 * before a list screen is built, because those screens show only what has been imported. Screens
 * that hand off to each other are chained by taking the result code and intent one activity sets
 * and feeding them to the next, as the app's hub would. Background sends are awaited with waitFor.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.DmsApi;
import app.data.SubmitResponse;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private Application ctx;
    /**
     * Opened fresh in each setUp and closed in tearDown; the API client and every import in a test
     * share this one connection.
     */
    private SQLiteDatabase db;
    private DmsApi dms;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Signs the default user in before the database and client are made; tests that need
        // another client call SignedIn.as again over this session.
        SignedIn.asJsmith(ctx);
        db = new DmsDatabaseHelper(ctx).getWritableDatabase();
        dms = new DmsApi(ctx, db);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Polls up to 300 times, draining the main looper and sleeping 20 ms between checks, so
     * background work gets about six seconds to post its result; the final assertion fails the
     * test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Idling runs callbacks posted to the main thread, which is where an async send shows
            // its outcome.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns an empty string rather than null when no alert exists, so callers can use startsWith
     * inside waitFor without a null check.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Idles after the click so work the click posted to the main thread has run before the test
     * asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts the code passed to setResult before handing back the intent, so a screen that
     * finished with another code fails here rather than later.
     */
    private static Intent result(Activity a, int code) {
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /**
     * Measures and lays the list out at a fixed 1080 by 1920 so the RecyclerView attaches child
     * views, then reads the given text view from each child starting at from; from = 1 skips a
     * header row at position 0. Only children that fit the layout are read.
     */
    private static List<String> column(RecyclerView list, int from, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = from; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Opens an empty ticket form and fills every field a valid ticket needs: unit ID, yard spot
     * D07, required temperature -20 and the second vent option. Tests overwrite one field to
     * trigger one validation at a time.
     */
    private MonitorTicket ticketForm(String unit) {
        MonitorTicket form = Robolectric.buildActivity(MonitorTicket.class, new Intent(ctx, MonitorTicket.class)).setup().get();
        ((UnitIDAutoValidation) form.findViewById(R.id.dms_main_monitor_unitid_edittext)).setText(unit);
        type(form, R.id.dms_main_monitor_yardspot_edittext, "D07");
        type(form, R.id.dms_main_monitor_requiredtemp_edittext, "-20");
        ((Spinner) form.findViewById(R.id.dms_main_monitor_vent_spinner)).setSelection(1);
        return form;
    }

    /** The reading summary list as UserLocations opens it: the row of the yard block, as "block am pm na". */
    private String summaryRow(String block) throws Exception {
        // Imported first because the list screen reads only the local table.
        DatabaseSync.importServerData(ctx, db, dms.fetchMonitorReadingSummary(), null);
        ListView rows = Robolectric.buildActivity(MonitorReadingSummaryList.class).setup().get().getListView();
        // A zero spec is UNSPECIFIED mode with no size; the list measures itself and the fixed
        // layout below then creates its row views.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View b = rows.getChildAt(i);
            // Matches the block text exactly, so "E" does not match "E0"; with no matching row the
            // method returns null, which makes any assertEquals against a row string fail.
            if (((TextView) b.findViewById(R.id.summary_yardspot)).getText().toString().equals(block)) {
                return String.join(" ", ((TextView) b.findViewById(R.id.summary_yardspot)).getText(), ((TextView) b.findViewById(R.id.summary_am)).getText(),
                        ((TextView) b.findViewById(R.id.summary_pm)).getText(), ((TextView) b.findViewById(R.id.summary_na)).getText());
            }
        }
        return null;
    }

    @Test
    public void newTicketWithAReadingShowsInUnitReadingsAndItsShift() throws Exception {
        MonitorTicket form = ticketForm("CAIU5550001");
        type(form, R.id.dms_main_monitor_yardspot_edittext, "E05");
        click(form, R.id.dms_main_monitor_plugin_checkbox);
        click(form, R.id.dms_main_monitor_tempreading_checkbox);
        type(form, R.id.dms_main_monitor_tempreading_edittext, "-19");
        click(form, R.id.dms_main_monitor_timetemp_button);
        // The time button opens a TimePickerDialog; setting 9:05 and pressing its positive button
        // puts that time on the reading, which is why the reading date checked later ends in
        // 09:05.
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
        click(form, R.id.dms_main_monitor_send_button);
        // The send runs off the main thread, so this waits for the success alert rather than
        // asserting right after the click.
        waitFor(() -> dialogMessage().startsWith("Assigned ticket"));
        List<String[]> monitor = StandInServer.stored("monitor");
        // The last stored row is the one just sent; column 1 holds the ticket number the dialog
        // echoes, 2 the yard spot and 3 the unit.
        String[] stored = monitor.get(monitor.size() - 1);
        assertEquals("CAIU5550001", stored[3]);
        assertEquals("E05", stored[2]);
        assertEquals("Assigned ticket: " + stored[1] + " to Unit: CAIU5550001", dialogMessage());

        // Unit Readings lists the ticket's reading; the summary counts it in the morning
        DatabaseSync.importServerData(ctx, db, dms.fetchMonitorUnitReadings("CAIU5550001"), null);
        MonitorUnitReadingsV2 readings = Robolectric.buildActivity(MonitorUnitReadingsV2.class,
                new Intent(ctx, MonitorUnitReadingsV2.class).putExtra("UnitID", "CAIU5550001")).setup().get();
        RecyclerView list = readings.findViewById(R.id.list);
        // One row after the header, whose reading column shows the typed -19.
        assertEquals(List.of("-19"), column(list, 1, R.id.vehicleType));
        assertTrue(column(list, 1, R.id.vehicleDate).get(0).matches("\\d\\d/\\d\\d/\\d{4} 09:05"));
        // Yard spot E05 falls in block E, and the 09:05 reading is counted in the first column: "E
        // 1 0 0".
        assertEquals("E 1 0 0", summaryRow("E"));

        // Find Ticket by the morning shift lists it
        MonitorTicketFind find = Robolectric.buildActivity(MonitorTicketFind.class).setup().get();
        type(find, R.id.dms_main_monitor_yardspot_edittext, "E05");
        ((Spinner) find.findViewById(R.id.dms_main_ticketfind_shift_spinner)).setSelection(1);
        click(find, R.id.dms_main_ticketfind_find_button);
        // Find does not query anything itself; it returns its criteria with code 1100, and the
        // test makes the fetch its caller would make from those extras.
        Intent criteria = result(find, 1100);
        DatabaseSync.importServerData(ctx, db, dms.fetchMonitorTicketList(criteria.getStringExtra("YardSpot"), criteria.getStringExtra("UnitID"),
                criteria.getStringExtra("ImportPickUpID"), criteria.getStringExtra("Shift")), null);
        // Exactly one local monitor row for the unit after the import, so the yard spot and shift
        // criteria matched the new ticket.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "monitor", "unit_id = ?", new String[]{"CAIU5550001"}));
    }

    @Test
    public void ticketWithoutUnitIdIsRefused() {
        MonitorTicket form = ticketForm("");
        // Counted before the click so the assertion after it proves no ticket was sent.
        int before = StandInServer.stored("monitor").size();
        click(form, R.id.dms_main_monitor_send_button);
        assertEquals("Please enter Unit ID", dialogMessage());
        assertEquals(before, StandInServer.stored("monitor").size());
    }

    @Test
    public void ticketWithAPartialRequiredTemperatureIsRefused() {
        MonitorTicket form = ticketForm("CAIU5550002");
        // A lone minus sign is not a number; every other field stays valid, so this is the only
        // reason for refusal.
        type(form, R.id.dms_main_monitor_requiredtemp_edittext, "-");
        int before = StandInServer.stored("monitor").size();
        click(form, R.id.dms_main_monitor_send_button);
        assertEquals("Please enter a valid Required Temperature", dialogMessage());
        assertEquals(before, StandInServer.stored("monitor").size());
    }

    @Test
    public void foundUnitGetsAReadingWithAVarianceCode() throws Exception {
        // Find Ticket is offered to client 019 (Polar Lines at Reefer Park / Cold Yard)
        SignedIn.as(ctx, "LWONG", "reefer019", "019", 70, 71, 190);
        // as UserLocations.MonitorTicketTask does with MonitorTicketFind's criteria (yard spot D0, any shift)
        DatabaseSync.importServerData(ctx, db, dms.fetchMonitorTicketList("D0", "", "0", "0"), null);

        // Built after the ticket-list import, since it lists the imported rows; from = 0 because
        // this list has no header row.
        MonitorListV2 list = Robolectric.buildActivity(MonitorListV2.class, new Intent(ctx, MonitorListV2.class)).setup().get();
        RecyclerView units = list.findViewById(R.id.monitor_list);
        assertEquals(List.of("PLRU1900017", "PLRU1900022"), column(units, 0, R.id.monitorListItem_lastTemp_text));
        // Clicking the first row, unit PLRU1900017, starts MonitorRequestV2 for a result; the test
        // builds that activity from the captured intent.
        units.getChildAt(0).performClick();

        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        MonitorRequestV2 request = Robolectric.buildActivity(MonitorRequestV2.class, open).setup().get();
        type(request, R.id.txtMonitorReading, "-10");
        click(request, R.id.btnMonOk);
        // Accepts the alert that OK raises; idling lets the screen set result 1200, which is then
        // delivered to the list as the system would.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).receiveResult(open, 1200, result(request, 1200));

        // Handling result 1200 makes the list start the variance code screen next.
        Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
        MonitorVarianceCode variance = Robolectric.buildActivity(MonitorVarianceCode.class, ask).setup().get();
        ((Spinner) variance.findViewById(R.id.cvc_spnVarianceCode)).setSelection(1);
        click(variance, R.id.cvc_btnContinue);
        // Counted before the variance result is delivered, because delivering it is what starts
        // the upload.
        int before = StandInServer.stored("monitor_requests").size();
        shadowOf(list).receiveResult(ask, 1600, result(variance, 1600));

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Request"));
        List<String[]> requests = StandInServer.stored("monitor_requests");
        assertEquals(before + 1, requests.size());
        String[] sent = requests.get(before);
        // Joins columns 1, 2, 3, 5, 6 and 7 of the stored request into one string so a single
        // assertion checks all six; column 4 is not compared.
        assertEquals("4005I|PLRU1900017|220|-10|C|1", String.join("|", sent[1], sent[2], sent[3], sent[5], sent[6], sent[7]));
    }

    @Test
    public void readingWithoutATemperatureIsRefused() {
        // The intent is built by hand instead of coming from the list, since only the OK button's
        // check on an empty reading matters here.
        Intent open = new Intent(ctx, MonitorRequestV2.class).putExtra("MonitorRequest", 220)
                .putExtra("RequestItem", new app.api.EquipmentRecord(1, "4001I", "A12", "HLXU1234561", "", "-18C", "", "-18C", 0, "Closed", "", "A12", "", 220));
        MonitorRequestV2 request = Robolectric.buildActivity(MonitorRequestV2.class, open).setup().get();
        click(request, R.id.btnMonOk);
        assertEquals("Please enter temperature reading value", dialogMessage());
        // The result stays RESULT_CANCELED, the default when setResult was never called, so no
        // reading was returned.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(request).getResultCode());
    }

    @Test
    public void unitReadingsSortByEachColumn() throws Exception {
        MonitorUnitReadingsFind find = Robolectric.buildActivity(MonitorUnitReadingsFind.class).setup().get();
        type(find, R.id.ufm_txtUID, "HLXU1234561");
        click(find, R.id.ufm_btnFind);
        // The find screen only returns the unit ID, with code 1700; the test then imports that
        // unit's readings itself.
        String unit = result(find, 1700).getStringExtra("UnitID");
        DatabaseSync.importServerData(ctx, db, dms.fetchMonitorUnitReadings(unit), null);

        MonitorUnitReadingsV2 screen = Robolectric.buildActivity(MonitorUnitReadingsV2.class,
                new Intent(ctx, MonitorUnitReadingsV2.class).putExtra("UnitID", unit)).setup().get();
        assertEquals("Readings for Unit HLXU1234561", ((TextView) screen.findViewById(R.id.mur_lblUnitID)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.list);
        // Each pair holds a header view to click and the row field it should sort.
        int[][] columns = {{R.id.headerDate, R.id.vehicleDate}, {R.id.headerMechanic, R.id.vehicleMechanic},
                {R.id.headerTreading, R.id.vehicleType}, {R.id.headerRtemp, R.id.vehicleRtemp},
                {R.id.headerYardspot, R.id.vehicleYardspot}, {R.id.headerAlarms, R.id.vehicleAlarms}};
        for (int[] c : columns) {
            // A first read lays the list out so the header row exists as child 0 before it is
            // clicked.
            column(list, 1, c[1]);
            list.getChildAt(0).findViewById(c[0]).performClick();
            List<String> shown = column(list, 1, c[1]);
            // the seeded readings and any a request of another test added
            assertEquals(StandInServer.stored("monitor_unit_readings").stream().filter(r -> r[8].equals(unit)).count(), shown.size());
            List<String> sorted = new ArrayList<>(shown);
            // sort(null) uses natural String order, so the screen's order must equal a plain text
            // sort of the shown values, dates included.
            sorted.sort(null);
            assertEquals(sorted, shown);
        }
    }

    @Test
    public void rgServiceFor038OpensTheFormItself() throws Exception {
        // Signed in as client 038, Next starts MonitorRGService itself with RepairID RG10 instead
        // of returning a result.
        SignedIn.as(ctx, "RCHEN", "admin038", "038", 60, 61, 380);
        MonitorSelectRGService select = Robolectric.buildActivity(MonitorSelectRGService.class).setup().get();
        click(select, R.id.btnNext);
        Intent form = shadowOf(select).getNextStartedActivity();
        // Class name and extra are joined into one string so a single assertion reports both.
        assertEquals(MonitorRGService.class.getName() + " RG10", form.getComponent().getClassName() + " " + form.getStringExtra("RepairID"));
    }

    @Test
    public void rgServiceFormUploads() throws Exception {
        MonitorSelectRGService select = Robolectric.buildActivity(MonitorSelectRGService.class).setup().get();
        ((Spinner) select.findViewById(R.id.spCategory)).setSelection(1);
        // Idles so the spinner's selection listener has run before Next reads the category.
        shadowOf(Looper.getMainLooper()).idle();
        click(select, R.id.btnNext);
        String repairId = result(select, 1800).getStringExtra("RepairID");
        assertEquals("RG20", repairId);
        // For this client the selector finishes with code 1800 and RepairID RG20 and starts
        // nothing, so the test opens the form itself.
        assertEquals(null, shadowOf(select).getNextStartedActivity()); // the hub opens the form on 1800

        MonitorRGService form = Robolectric.buildActivity(MonitorRGService.class,
                new Intent(ctx, MonitorRGService.class).putExtra("RepairID", repairId)).setup().get();
        // The form's inputs are children of rg_fields; children 1 and 3 receive the unit ID and
        // the set point, the two values checked in the stored row.
        ViewGroup fields = form.findViewById(R.id.rg_fields);
        ((EditText) fields.getChildAt(1)).setText("HLXU1234561");
        ((EditText) fields.getChildAt(3)).setText("45");
        click(form, R.id.rg_submit);
        // 45 is outside -30 to 30, so the form refuses before sending; -18 then passes and the
        // request goes out.
        assertEquals("Set Point must be between -30 and 30", dialogMessage());
        ((EditText) fields.getChildAt(3)).setText("-18");
        click(form, R.id.rg_submit);
        waitFor(() -> dialogMessage().startsWith("Assigned service"));
        List<String[]> stored = StandInServer.stored("rg_service_requests");
        String[] last = stored.get(stored.size() - 1);
        assertEquals("Assigned service: " + last[0], dialogMessage());
        // Column 2 of the stored row holds the fields as "name=value" text, so each entered value
        // is looked for by its label.
        assertTrue(last[2].contains("Set Point=-18") && last[2].contains("Unit ID=HLXU1234561"));
    }

    @Test
    public void readingSummaryAndRecallListShowTheServersRows() throws Exception {
        // Block B has one reading, counted in the last column: "B 0 0 1".
        assertEquals("B 0 0 1", summaryRow("B"));
        SubmitResponse response = new SubmitResponse();
        // After the summary import a SubmitResponse loads from the local database with status
        // "pass".
        assertTrue(response.load(db));
        assertEquals("pass", response.getStatus());

        DatabaseSync.importServerData(ctx, db, dms.fetchMonitorRecallUnplug(), null);
        MonitorRecallUnplugListV2 recall = Robolectric.buildActivity(MonitorRecallUnplugListV2.class).setup().get();
        // Only one unit comes back from the recall and unplug fetch.
        assertEquals(List.of("HLXU7654324"), column(recall.findViewById(R.id.monitor_list), 0, R.id.monitorListItem_lastTemp_text));
    }

    @Test
    public void unitIdFieldAuditsTheIdWhenRequired() throws Exception {
        // Audit must be on before the form is built, so the unit field checks each ID it is given.
        AppUtils.setAuditRequired(ctx, 1); // as the hub leaves it for JSMITH's Main Yard (btcHHAuditRequired)
        MonitorTicket form = Robolectric.buildActivity(MonitorTicket.class, new Intent(ctx, MonitorTicket.class)).setup().get();
        UnitIDAutoValidation unit = form.findViewById(R.id.dms_main_monitor_unitid_edittext);
        // Focus goes into the field's inner input, then away to the yard spot; leaving the field
        // is what starts the check.
        View input = unit.findViewById(validation.R.id.textInput), yard = form.findViewById(R.id.dms_main_monitor_yardspot_edittext);
        // Each case pairs an ID with the validity it must reach, 1 for the first and -1 for the
        // second; waitFor polls while validity is still 0.
        String[][] cases = {{"HLXU1234577", "1"}, {"MSKU1000000", "-1"}};
        for (String[] c : cases) {
            input.requestFocus();
            unit.setText(c[0]);
            yard.requestFocus();
            waitFor(() -> unit.getValidity() != 0);
            assertEquals(Integer.parseInt(c[1]), unit.getValidity());
            assertEquals(View.VISIBLE, unit.findViewById(validation.R.id.statusIcon).getVisibility());
        }
    }
}
