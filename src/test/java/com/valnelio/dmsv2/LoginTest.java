/*
 * Walks a user through sign-in and the hub where a location and client are chosen, then opens each
 * area's screens from popup menus and checks what the hub stores and starts. setUp starts the
 * server before each test. signIn drives Login and builds UserLocations from the intent Login
 * starts. pick and next choose a popup item, accept any "Settings Update" dialog, and wait for the
 * next started activity. Started intents are built into activities by hand, and their results are
 * fed back to the caller with receiveResult, so each screen hands off as on a device. The
 * DeviceSpinner shadow applies to the whole class, and settingsUpdates is one static counter the
 * tests reset before counting.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dms.DmsDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import stubs.server.StandInServer;

/** The start: Login, About and UserLocations as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginTest.DeviceSpinner.class)
public class LoginTest {

    /** A spinner that tells its listener at layout, as a device does (Robolectric's own tells it at once). */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAbsSpinner {
        /**
         * Robolectric injects the real spinner this shadow stands for.
         */
        @RealObject
        private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            // Calls AbsSpinner's own setSelection through the reflector, skipping
            // ShadowAbsSpinner's version, so the listener hears of it only when layout runs.
            Reflector.reflector(Real.class, spinner).setSelection(position);
        }

        @ForType(AbsSpinner.class)
        interface Real {
            @Direct
            void setSelection(int position);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one finds the server up with its seeded data.
        StandInServer.start();
    }

    /** Runs the main looper until the supplier gives something other than null or false. */
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        // Up to 200 rounds, each running 50 ms of main looper time and then sleeping 50 ms of real
        // time so background work can finish.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = check.get();
            // A Boolean check can be passed as is: Boolean.FALSE and null both mean keep waiting,
            // and Boolean.TRUE is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Login typeAndSignIn(String user, String password) {
        // Builds a new Login each call and does not wait; callers wait for the reply themselves.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    private UserLocations signIn(String user, String password) throws InterruptedException {
        Login login = typeAndSignIn(user, password);
        // Login starts the hub only after the server's reply, so this waits for that started
        // intent.
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        // visible() attaches the views so layout runs, which DeviceSpinner needs before selection
        // listeners are told.
        return Robolectric.buildActivity(UserLocations.class, next).setup().visible().get();
    }

    /** Picks the popup item with this title, answers the settings update, returns the screen started. */
    private Intent pick(Activity screen, int button, String title) throws InterruptedException {
        return pick(screen, button, title, null);
    }

    /** As pick, and answer takes each other dialog the hub shows before it starts the screen. */
    private Intent pick(Activity screen, int button, String title, Consumer<AlertDialog> answer) throws InterruptedException {
        screen.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem chosen = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Only visible items with exactly this title match; if several match, the last one
            // wins.
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title) && popup.getMenu().getItem(i).isVisible()) {
                chosen = popup.getMenu().getItem(i);
            }
        }
        // Invokes the popup's listener directly, the same call a tap on that item makes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
        return next(screen, answer);
    }

    /** The settings updates the hub has asked for. */
    private static int settingsUpdates;

    /** Waits for the screen the hub starts, answering the settings update (and with answer any other dialog). */
    private static Intent next(Activity screen, Consumer<AlertDialog> answer) throws InterruptedException {
        return waitFor(() -> {
            AlertDialog d = latestDialog();
            // Each "Settings Update" dialog still showing is counted and accepted.
            if (d != null && d.isShowing() && "Settings Update".equals(String.valueOf(shadowOf(d).getTitle()))) {
                settingsUpdates++;
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (d != null && d.isShowing() && !(d instanceof ProgressDialog) && answer != null) {
                answer.accept(d);
            }
            // Returns null until the hub has started a screen, so waitFor keeps answering dialogs
            // in the meantime.
            return shadowOf(screen).getNextStartedActivity();
        });
    }

    private static String screenOf(Intent intent) {
        // Strips the package and its dot, so "com.valnelio.dmsv2.InGateStack" becomes
        // "InGateStack".
        return intent.getComponent().getClassName().substring(intent.getComponent().getPackageName().length() + 1);
    }

    /** Scrolls the list down as a finger does until the row at this position fills the top of the screen or shows whole. */
    private static View scrollTo(RecyclerView list, int position) {
        // At most 100 steps of 50 pixels. A row counts as reached once its top is at or above the
        // list's top, or its bottom fits within the list's height.
        for (int i = 0; i < 100; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            if (row != null && (row.itemView.getTop() <= 0 || row.itemView.getBottom() <= list.getHeight())) {
                return row.itemView;
            }
            list.scrollBy(0, 50);
            // Runs the layout the scroll posted, so findViewHolderForAdapterPosition sees the new
            // rows.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("row " + position + " not reached");
    }

    private static void choose(Activity screen, int spinner, int position) throws InterruptedException {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // With DeviceSpinner, the selection lands only after layout, so this waits until the
        // spinner reports it.
        waitFor(() -> ((Spinner) screen.findViewById(spinner)).getSelectedItemPosition() == position);
        // A further 200 ms runs the work the selection listener posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void exitAsksAndClosesAboutShowsTheVersion() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        // The About menu item only starts the About screen, which is built here from that intent.
        shadowOf(login).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(login).getNextStartedActivity();
        Activity aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) aboutScreen.findViewById(R.id.about_version)).getText().toString());

        shadowOf(login).clickMenuItem(R.id.action_exit);
        AlertDialog ask = latestDialog();
        assertEquals("Exit Depot App?", String.valueOf(shadowOf(ask).getMessage()));
        // The exit prompt alone does not close Login; only the positive button does.
        assertFalse(login.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void seededUserSignsInAndLandsOnUserLocations() throws Exception {
        // The id typed in lower case is stored upper-cased as the issuer id.
        UserLocations hub = signIn("jsmith", "depot123");
        assertEquals("JSMITH", AppUtils.getIssuedByID(hub));
        assertEquals("Harbor Lines ::: JSMITH", ((TextView) hub.findViewById(R.id.user_name)).getText().toString());
        assertEquals("10 - North Terminal", ((Spinner) hub.findViewById(R.id.facility_code)).getSelectedItem());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        Login login = typeAndSignIn("JSMITH", "depot124");
        // The progress dialog shows first; waiting for a dialog that is not one skips past it to
        // the refusal.
        AlertDialog refusal = waitFor(() -> latestDialog() instanceof ProgressDialog ? null : latestDialog());
        assertEquals("Invalid server response", String.valueOf(shadowOf(refusal).getMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() {
        Login login = typeAndSignIn("JSMITH", "");
        assertEquals("Please enter a password", String.valueOf(shadowOf(latestDialog()).getMessage()));
        // No progress dialog ever appeared, so the empty password was refused before any server
        // call.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog);
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void choosingWhereToWorkRunsTheVersionCheckAndUpdate() throws Exception {
        UserLocations hub = signIn("JSMITH", "depot123");
        // Location position 1 and client position 1 fill in depot 11, bill-to client 500 and the
        // audit flag.
        choose(hub, R.id.location_code, 1);
        choose(hub, R.id.client_id, 1);
        assertEquals(11, AppUtils.getDepotID(hub));
        assertEquals(500, AppUtils.getBillToClientID(hub));
        assertEquals(1, AppUtils.getAuditRequired(hub));
        assertTrue(hub.findViewById(R.id.userActionButton).isEnabled());

        // RG Services as the first pick: the one update brings every area's tables
        Intent next = pick(hub, R.id.userActionButton, "RG Services");
        assertEquals(MonitorSelectRGService.class.getName(), next.getComponent().getClassName());
        ProgressDialog progress = (ProgressDialog) latestDialog();
        // A progress of 100 shows the update finished before the screen started.
        assertEquals(100, progress.getProgress());
        SQLiteDatabase db = new DmsDatabaseHelper(hub).getReadableDatabase();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "category", "tariff_id = 7"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "category", "tariff_id = 8"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "power_types"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "variance_code"));
        // The tariff version row links tariff 7 to depot 11, the depot chosen above.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tariff_version", "_id = 7 AND tariff_version = 3 AND depot_id = '11'"));
        db.close();
        Spinner categories = Robolectric.buildActivity(MonitorSelectRGService.class, next).setup().get().findViewById(R.id.spCategory);
        assertEquals(2, categories.getCount());
    }

    @Test
    public void bookingFoundPrintsTheManipulationTicket() throws Exception {
        // Called before signing in, so what it sets up is in place for the whole flow.
        SignedIn.retrofitOnMainLooper();
        UserLocations hub = signIn("MLOPEZ", "gate789");
        waitFor(() -> hub.findViewById(R.id.clientEstimateButton).isEnabled());
        SQLiteDatabase db = new DmsDatabaseHelper(hub).getWritableDatabase();
        // A default printer is paired so the booking ticket has somewhere to print.
        SignedIn.pairDefaultPrinter(db, GateApiJobsTest.PRINTER);
        db.close();
        Intent booking = pick(hub, R.id.clientEstimateButton, "Booking");
        // Gating a 20 ft unit and its 40 ft chassis out on the booking leaves one 20 ft fewer
        AlertDialog found = null;
        // First pass: the booking shows 1 remaining for 20 ft; a unit is gated out on it; the
        // second pass must show 0.
        for (String left : new String[]{"1", "0"}) {
            // Kept so waitFor only accepts a dialog newer than the one already on screen.
            AlertDialog before = latestDialog();
            shadowOf(hub).receiveResult(booking, 1000, new Intent().putExtra("BookingNumber", "BK4001"));
            found = waitFor(() -> latestDialog() != before && "Booking Found".equals(String.valueOf(shadowOf(latestDialog()).getTitle())) ? latestDialog() : null);
            assertEquals("Type: 40 ft\nRemaining: 2\n\nType: 20 ft\nRemaining: " + left + "\n\n", String.valueOf(shadowOf(found).getMessage()));
            // On the second pass the loop stops, leaving found as the dialog that shows 0
            // remaining.
            if (left.equals("0")) break;
            // Positive on any other dialog the hub shows moves on to the out-gate screen for this
            // booking.
            OutGateAPITest find = Robolectric.buildActivity(OutGateAPITest.class, next(hub, d -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick())).setup().get();
            GateTest.type(find, R.id.unit_input, "MSKU7654328");
            GateTest.type(find, R.id.companion_input, "NSPZ1000012");
            waitFor(() -> ((Spinner) find.findViewById(R.id.customer_spinner)).getSelectedItemPosition() > 0);
            GateApiJobsTest.outGate(find);
        }
        // The negative button prints the manipulation ticket, whose text is read back below.
        found.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String sent = GateApiJobsTest.printed(hub);
        // The Java text "\\&" is a backslash followed by an ampersand, which joins the two type
        // counts on the print.
        assertTrue(sent, sent.contains("Customer: Example Line") && sent.contains("Booking: BK4001") && sent.contains("Flex Booking: YES")
                && sent.contains("40 ft 2 remaining\\&20 ft 0 remaining"));
        // A stack gated out on the booking then reads the same count, on screen and on its print
        String notes = "Booking Notes: 40 ft: 2 remaining, 20 ft: 0 remaining";
        Dialog stack = GateApiJobsTest.outGateStack(Robolectric.buildActivity(OutGateStack.class, pick(hub, R.id.clientEstimateButton, "Out Gate Stack")).setup().get(), "ST7001");
        // The stack screen shows the same remaining counts as the booking dialog above.
        assertTrue(((TextView) stack.findViewById(R.id.txt_audit_detail)).getText().toString().contains(notes));
        stack.findViewById(R.id.btn_ok).performClick();
        assertTrue(GateApiJobsTest.printed(hub).contains(notes));
    }

    @Test
    public void theLocationsGateIsChosen() throws Exception {
        UserLocations hub = signIn("MLOPEZ", "gate789");
        waitFor(() -> hub.findViewById(R.id.clientEstimateButton).isEnabled());
        assertEquals(1, AppUtils.getGateNameID(hub));
        assertEquals("Truck gate", AppUtils.getGateName(hub));
    }

    @Test
    public void eachAreasMenuReachesItsScreenAndComesBack() throws Exception {
        UserLocations hub = signIn("MLOPEZ", "gate789");
        waitFor(() -> hub.findViewById(R.id.clientEstimateButton).isEnabled());

        Intent gate = pick(hub, R.id.clientEstimateButton, "In Gate");
        assertEquals(GateAPITest.class.getName(), gate.getComponent().getClassName());
        // A cancelled result returns control to the hub without starting anything.
        shadowOf(hub).receiveResult(gate, Activity.RESULT_CANCELED, null);

        Intent monitoring = pick(hub, R.id.clientOptionsButton, "Monitor Ticket");
        assertEquals(MonitorTicket.class.getName(), monitoring.getComponent().getClassName());

        // Client position 2 makes the estimates entry available under the user actions menu.
        choose(hub, R.id.client_id, 2);
        Intent estimates = pick(hub, R.id.userActionButton, "Unsubmitted Estimates");
        assertEquals(UnsubmittedEstimateList.class.getName(), estimates.getComponent().getClassName());

        Intent inspection = pick(hub, R.id.clientRepairButton, "Chassis Inspection");
        assertEquals(InspectionContainer.class.getName(), inspection.getComponent().getClassName());
        // The inspection is started for equipment 1, the same extra InspectionTest passes.
        assertEquals(1, inspection.getIntExtra("EquipmentID", 0));
        shadowOf(hub).receiveResult(inspection, Activity.RESULT_CANCELED, null);
        assertFalse(hub.isFinishing());

        shadowOf(hub).clickMenuItem(R.id.action_logout);
        // Logout finishes the hub at once, with no confirmation.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void client083GateStacksAndProductionHours() throws Exception {
        UserLocations hub = signIn("MLOPEZ", "gate789");
        waitFor(() -> hub.findViewById(R.id.clientEstimateButton).isEnabled());
        // Reset here so only updates caused by the picks below are counted.
        settingsUpdates = 0;
        // the stack items show once the gate settings have come with the first gate job's update
        Intent in = pick(hub, R.id.clientEstimateButton, "In Gate");
        shadowOf(hub).receiveResult(in, Activity.RESULT_CANCELED, null);
        // The stack items show only after the first gate pick brought the gate settings with it.
        assertEquals("InGateStack", screenOf(pick(hub, R.id.clientEstimateButton, "In Gate Stack")));
        assertEquals("OutGateStack", screenOf(pick(hub, R.id.clientEstimateButton, "Out Gate Stack")));
        // Three gate picks asked for one settings update between them.
        assertEquals(1, settingsUpdates);

        shadowOf(hub).clickMenuItem(R.id.action_production);
        Intent production = shadowOf(hub).getNextStartedActivity();
        ProductionHours pick = Robolectric.buildActivity(ProductionHours.class, production).setup().get();
        // Each row holds a button id, then year, month and day. DatePicker months count from zero,
        // so 10 and 11 show as months 11 and 12 in the header checked below.
        int[][] dates = {{R.id.btn_start_date, 2026, 10, 30}, {R.id.btn_end_date, 2026, 11, 2}};
        for (int[] d : dates) {
            pick.findViewById(d[0]).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(d[1], d[2], d[3]);
            dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        pick.findViewById(R.id.btn_prod_hours).performClick();
        // Feeding the picker's result back to the hub makes it start the list screen.
        shadowOf(hub).receiveResult(production, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ProductionHoursList list = Robolectric.buildActivity(ProductionHoursList.class, next(hub, null)).setup().get();
        assertEquals("Production Hours for: 11/30/2026 - 12/02/2026", ((TextView) list.findViewById(R.id.prodhours_datetime)).getText().toString());
        ListView rows = list.getListView();
        assertEquals("E3102", ((java.util.Map) rows.getItemAtPosition(2)).get("col2"));
        // Row 3 is the footer, and its view holds the totals: 2 entries and 3.75 hours.
        TextView totals = (TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.prodhours_footer_title_total);
        assertEquals("Totals\t\tCount: 2\t\tHours: 3.75", totals.getText().toString());
    }

    @Test
    @Config(shadows = {DeviceSpinner.class, GateTest.ResultOnHandler.class})
    public void client027InGatesASignedDamagedUnitIntoAnEstimateAndOffersOutGate() throws Exception {
        SignedIn.retrofitOnMainLooper();
        UserLocations hub = signIn("TKANE", "dray027");
        settingsUpdates = 0;
        // Choosing client position 1 turns on the gate menu for this user.
        choose(hub, R.id.client_id, 1);
        assertTrue(hub.findViewById(R.id.clientEstimateButton).isEnabled());
        SignedIn.pairDefaultPrinter(new DmsDatabaseHelper(hub).getWritableDatabase(), GateTest.PRINTER);
        Intent in = pick(hub, R.id.clientEstimateButton, "In Gate");
        Activity lookup = Robolectric.buildActivity(InGateEquipment.class, in).setup().get();
        GateTest.type(lookup, R.id.txt_ingate_unitID, "TGHU1234567");
        GateTest.type(lookup, R.id.txt_ingate_SCAC, "ABCD");
        lookup.findViewById(R.id.btn_Continue).performClick();
        Intent next = waitFor(() -> shadowOf(lookup).getNextStartedActivity());
        assertEquals("InGateEquipmentInfoV3", screenOf(next));

        Activity form = Robolectric.buildActivity(InGateEquipmentInfoV3.class, next).setup().visible().get();
        shadowOf(form).clickMenuItem(R.id.in_gate_take_photo);
        Intent camera = shadowOf(form).getNextStartedActivity();
        // The photo is written under the file name the form reads after the camera returns.
        File photo = new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "G01.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(form).clickMenuItem(R.id.in_gate_signature);
        GateTest.sign(form, shadowOf(form).getNextStartedActivity());
        // On the phone's screen: the driver chassis in the top row, then down through the unit row to Submit
        RecyclerView list = form.findViewById(R.id.inGateInfoRV);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) scrollTo(list, 0).findViewById(R.id.drayInDriverChassis)).setText("DC42");
        View unit = scrollTo(list, 1);
        ((Spinner) unit.findViewById(R.id.sizeSpinner)).setSelection(3);
        ((Spinner) unit.findViewById(R.id.rowConditionSpinner)).setSelection(3);
        ((Spinner) unit.findViewById(R.id.rowUsageSpinner)).setSelection(1);
        ((CheckBox) unit.findViewById(R.id.unitIsLoaded)).setChecked(false);
        ((EditText) unit.findViewById(R.id.unitDriverName)).setText("Dan Driver");
        // Lets the spinners' listeners store their choices before Submit is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        scrollTo(list, 2).findViewById(R.id.addUnitButton).performClick();
        // Waits on the gate helper's dialog, since the submit's reply arrives off the main thread.
        SignedIn.waitFor(() -> GateTest.dialog() != null && GateTest.dialog().isShowing() && "In Gate Accepted".equals(String.valueOf(shadowOf(GateTest.dialog()).getTitle())));

        // The newest gate submit: column 0 is its EIR, and columns 1 to 4 hold the kind, unit,
        // condition and file names checked next.
        String[] stored = StandInServer.stored("gate_submits").get(StandInServer.stored("gate_submits").size() - 1);
        assertEquals("InGateV3 TGHU1234567 DM signature.jpg G01.jpg", String.join(" ", java.util.Arrays.asList(stored).subList(1, 5)));
        GateTest.clickOk();
        String printed = GateTest.print();
        // The print names the EIR, the unit with its SCAC, and the photo's path under that EIR.
        assertTrue(printed, printed.contains(stored[0]) && printed.contains("TGHU1234567") && printed.contains("(ABCD)") && printed.contains(stored[0] + "/G01.jpg"));
        SignedIn.waitFor(() -> "Start Estimate".equals(String.valueOf(shadowOf(GateTest.dialog()).getTitle())));
        GateTest.clickOk();
        // Each screen's result is handed back in turn, form to lookup and lookup to hub, as on a
        // device.
        shadowOf(lookup).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The hub finds the damaged unit of the active EIR and starts its estimate
        shadowOf(hub).receiveResult(in, shadowOf(lookup).getResultCode(), shadowOf(lookup).getResultIntent());
        Intent estimate = next(hub, null);
        // The hub starts the estimate for this unit, with the EIR the server returned.
        assertEquals("EstimateContainer TGHU1234567 " + stored[0], screenOf(estimate) + " " + estimate.getStringExtra("UnitID") + " " + estimate.getStringExtra("EIR"));

        Intent out = pick(hub, R.id.clientEstimateButton, "Out Gate");
        assertEquals("OutGateEquipment", screenOf(out));
        // No further settings update was asked for since the reset.
        assertEquals(1, settingsUpdates);
        // The unit gated in today goes out with its size and status
        Activity outLookup = Robolectric.buildActivity(OutGateEquipment.class, out).setup().get();
        GateTest.type(outLookup, R.id.bookingNumber, "BK2701");
        GateTest.type(outLookup, R.id.unitID, "TGHU1234567");
        GateTest.type(outLookup, R.id.scac, "ABCD");
        outLookup.findViewById(R.id.outGateSubmitButton).performClick();
        Activity outForm = Robolectric.buildActivity(OutGateEquipmentInformation.class, waitFor(() -> shadowOf(outLookup).getNextStartedActivity())).setup().get();
        // The unit gated in above reads back with size 40HC and status Damaged.
        assertEquals("40HC Damaged", ((TextView) outForm.findViewById(R.id.txtsize)).getText() + " " + ((TextView) outForm.findViewById(R.id.txtstatus)).getText());
    }

    @Test
    public void client053GateFindsInterchangesBookingsAndUnits() throws Exception {
        UserLocations hub = signIn("PKIM", "gate053");
        settingsUpdates = 0;
        waitFor(() -> hub.findViewById(R.id.clientEstimateButton).isEnabled());
        assertEquals("Depot gate", AppUtils.getGateName(hub));
        // Clicking positive is the find answer used for every lookup dialog below.
        Consumer<AlertDialog> find = d -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The in-gate of the seeded unit comes up with the size the server knows
        Intent in = pick(hub, R.id.clientEstimateButton, "In Gate");
        Activity lookup = Robolectric.buildActivity(InGateEquipment.class, in).setup().get();
        GateTest.type(lookup, R.id.txt_ingate_unitID, "PCHU5300012");
        GateTest.type(lookup, R.id.txt_ingate_Acceptance, "AC5301");
        GateTest.type(lookup, R.id.txt_ingate_SCAC, "ABCD");
        lookup.findViewById(R.id.btn_Continue).performClick();
        Activity inForm = Robolectric.buildActivity(InGateV2EquipmentInformation.class, next(lookup, find)).setup().get();
        // The size spinner is set from what the server holds for this unit.
        assertEquals("40' High Cube", ((Spinner) inForm.findViewById(R.id.rowSize)).getSelectedItem());
        shadowOf(hub).receiveResult(in, Activity.RESULT_CANCELED, null);

        Intent interchanges = pick(hub, R.id.clientEstimateButton, "Find Interchange", d -> {
            // Picks the second choice in the dialog's list before confirming.
            shadowOf(d).clickOnItem(1); // AV
            find.accept(d);
        });
        assertEquals("InterchangeList", screenOf(interchanges));
        // Only one interchange was loaded into the local table by the search.
        assertEquals("EIR6002", DatabaseUtils.stringForQuery(new DmsDatabaseHelper(hub).getReadableDatabase(), "SELECT group_concat(interchange_number) FROM interchange", null));
        Activity list = Robolectric.buildActivity(InterchangeList.class, interchanges).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        // A long-click on the last row opens its detail view.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, rows.getCount() - 1, rows.getCount() - 1);
        Activity view = Robolectric.buildActivity(InterchangeView.class, waitFor(() -> shadowOf(list).getNextStartedActivity())).setup().get();
        String shown = ((TextView) view.findViewById(R.id.textview_main)).getText().toString();
        assertTrue(shown, shown.contains("Manufacturer:\tRidgeway Containers") && shown.contains("Mfg Date:\t0420"));

        // The booking leads to the out-gate; each unit of its type gated out on it leaves one fewer, a chassis or a 20DV none
        Intent booking = pick(hub, R.id.clientEstimateButton, "Booking");
        assertEquals("GateAPIBooking", screenOf(booking));
        // Each entry lists the remaining count expected, then a unit and a chassis to gate out.
        // The counts read 3, 2, 1, 1: the third unit does not lower the count, and an entry
        // holding only a count ends the loop.
        for (String[] o : new String[][]{{"3", "PCHU5300012", ""}, {"2", "MSCU7654329", "NSPZ1000012"}, {"1", "CSQU3054383", ""}, {"1"}}) {
            shadowOf(hub).receiveResult(booking, 1000, new Intent().putExtra("BookingNumber", "BK1001"));
            // Waits for a showing "Booking Found" dialog, since the hub's earlier dialog may still
            // be the latest.
            AlertDialog found = waitFor(() -> latestDialog().isShowing() && "Booking Found".equals(String.valueOf(shadowOf(latestDialog()).getTitle())) ? latestDialog() : null);
            assertEquals("Booking BK1001\nType: 40HC Remaining: " + o[0], String.valueOf(shadowOf(found).getMessage()));
            if (o.length == 1) break;
            Intent out = next(hub, find);
            assertEquals("OutGateEquipment BK1001", screenOf(out) + " " + out.getStringExtra("BookingNumber"));
            Activity outLookup = Robolectric.buildActivity(OutGateEquipment.class, out).setup().get();
            GateTest.type(outLookup, R.id.unitID, o[1]);
            GateTest.type(outLookup, R.id.chassisID, o[2]);
            GateTest.type(outLookup, R.id.scac, "ABCD");
            outLookup.findViewById(R.id.outGateSubmitButton).performClick();
            Activity outForm = Robolectric.buildActivity(OutGateEquipmentInformation.class, waitFor(() -> shadowOf(outLookup).getNextStartedActivity())).setup().get();
            GateTest.type(outForm, R.id.txttrucknum, "T5");
            GateTest.type(outForm, R.id.txtlicNum, "5PKM053");
            GateTest.type(outForm, R.id.txtdrvName, "Pat Driver");
            shadowOf(outForm).clickMenuItem(R.id.capSign);
            GateTest.sign(outForm, shadowOf(outForm).getNextStartedActivity());
            outForm.findViewById(R.id.btnsubmit).performClick();
            // Each out-gate must be accepted before the booking is read again.
            waitFor(() -> "Out Gate Accepted".equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
        }

        Intent status = pick(hub, R.id.clientEstimateButton, "Unit Search", d -> {
            ((EditText) d.findViewById(R.id.unit_id)).setText("PCHU5300012");
            find.accept(d);
        });
        assertEquals("EquipmentStatus", screenOf(status));
        // One settings update covered every gate pick in this test.
        assertEquals(1, settingsUpdates);
    }

    @Test
    public void client038ChecksUnitIdsFromAdminAndTheClientMenu() throws Exception {
        UserLocations hub = signIn("RCHEN", "admin038");
        choose(hub, R.id.client_id, 1);
        shadowOf(hub).clickMenuItem(R.id.action_admin);
        // The admin menu item opens the check screen directly.
        assertEquals("EquipmentValidityCheck", screenOf(shadowOf(hub).getNextStartedActivity()));
        EquipmentValidityCheck check = Robolectric.buildActivity(EquipmentValidityCheck.class,
                pick(hub, R.id.userActionButton, "Check Unit IDs")).setup().get();
        ((EditText) check.findViewById(R.id.unit_ids)).setText("SLMU3800011\nSLMU3800012");
        check.findViewById(R.id.check_unit_ids).performClick();
        // Each line of input gets its own result line, in the same order.
        assertEquals("SLMU3800011: OK\nSLMU3800012: Invalid check digit character found in position 11",
                ((TextView) check.findViewById(R.id.unit_id_results)).getText().toString());
    }

    @Test
    public void client019FindsTicketsFromServices() throws Exception {
        UserLocations hub = signIn("LWONG", "reefer019");
        // Location 2 and client 2 give bill-to client 190.
        choose(hub, R.id.location_code, 2);
        choose(hub, R.id.client_id, 2);
        assertEquals(190, AppUtils.getBillToClientID(hub));
        Intent find = pick(hub, R.id.clientOptionsButton, "Find Ticket");
        MonitorTicketFind criteria = Robolectric.buildActivity(MonitorTicketFind.class, find).setup().get();
        ((EditText) criteria.findViewById(R.id.dms_main_monitor_yardspot_edittext)).setText("D0");
        criteria.findViewById(R.id.dms_main_ticketfind_find_button).performClick();
        // The criteria screen's result goes back to the hub, which starts the monitor list.
        shadowOf(hub).receiveResult(find, shadowOf(criteria).getResultCode(), shadowOf(criteria).getResultIntent());
        assertEquals("MonitorListV2", screenOf(next(hub, null)));
        // The yard spot filter "D0" left two units in the local monitor table.
        assertEquals("PLRU1900017,PLRU1900022", DatabaseUtils.stringForQuery(new DmsDatabaseHelper(hub).getReadableDatabase(), "SELECT group_concat(unit_id) FROM monitor", null));
    }
}
