/*
 * Robolectric tests that run client 083's gate jobs end to end through the server and a paired
 * Zebra printer. setUp signs in as that client's gate user and pairs the printer at PRINTER. Each
 * job is driven as a user would drive it: fields are typed, the adapters the screens load
 * asynchronously are waited for, a signature comes from CaptureSignature through sign, and Submit
 * or lookup is pressed. nextAlert and SignedIn.waitFor wait for the asynchronous replies. printed
 * then runs the queued ZebraPrintService intent and returns only the bytes that job added. The
 * tests check the EIR numbers taken from the alert text against the printout, the rows read
 * through StandInServer.stored, and Unit Search.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.EnvironmentApiClient;
import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;
import com.zebra.sdk.comm.BluetoothConnection;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dms.DmsDatabaseHelper;
import stubs.server.StandInServer;

/** Gate jobs of client 083 that go through the server and the printer: in-gate, out-gate, the stacks, refusals. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GateApiJobsTest {
    /**
     * setUp pairs this printer as the default, and printed reads back what this printer received.
     */
    static final String PRINTER = "00:22:58:3C:A1:14";
    private Application app;

    @Before
    public void setUp() throws Exception {
        SignedIn.retrofitOnMainLooper();
        app = RuntimeEnvironment.getApplication();
        // Signs in as client 083 with its two numeric settings and bill-to 700, which the gate
        // screens read.
        SignedIn.as(app, "MLOPEZ", "gate789", "083", 30, 31, 700);
        // This handle is used only to pair the printer and is closed at once; history opens its
        // own handle for its call.
        SQLiteDatabase db = new DmsDatabaseHelper(app).getWritableDatabase();
        SignedIn.pairDefaultPrinter(db, PRINTER);
        db.close();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns an alert with no message into the text null, so a failed assertion
        // prints it and does not throw.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for a new alert (not the one given, nor a progress dialog) and returns it. */
    private static AlertDialog nextAlert(AlertDialog before) throws InterruptedException {
        // The given alert is excluded so that a caller can wait past an alert already on screen;
        // ProgressDialog is an AlertDialog subclass, so it is ruled out explicitly.
        SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The signature menu item, CaptureSignature saved, its result handed back. */
    private static void sign(Activity screen, int menuItem) {
        // The menu item starts CaptureSignature; getNextStartedActivity takes that intent off the
        // queue, so a later wait on this screen does not see it again.
        shadowOf(screen).clickMenuItem(menuItem);
        Intent started = shadowOf(screen).getNextStartedActivity();
        CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class, started).setup().get();
        pad.findViewById(R.id.signatureSave).performClick();
        // The pad's own result code and intent are handed back to the screen as the framework
        // would deliver them.
        shadowOf(screen).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    /** Runs the print job the screen started and returns what then reached the printer. */
    static String printed(Activity screen) throws Exception {
        // Bytes already received from earlier jobs on the same printer are skipped, so only this
        // job's output is returned.
        int before = BluetoothConnection.received(PRINTER).length;
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent; once it is set, the short-circuit
        // stops calling getNextStartedService, which takes the intent off the queue.
        SignedIn.waitFor(() -> started[0] != null || (started[0] = shadowOf(screen).getNextStartedService()) != null);
        // Robolectric does not run started services by itself, so the print service is run here by
        // hand.
        Robolectric.buildIntentService(ZebraPrintService.class, started[0]).create().handleIntent();
        // The output is complete once the new bytes contain a ZPL ^FD field and end with ^XZ; (?s)
        // lets .* cross line breaks, and matches needs the whole text to end there.
        SignedIn.waitFor(() -> new String(BluetoothConnection.received(PRINTER)).substring(before).matches("(?s).*\\^FD.*\\^XZ"));
        return new String(BluetoothConnection.received(PRINTER)).substring(before);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * A fixed exact 1000 by 2000 size makes the RecyclerView create and bind child views for its
     * rows.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** Unit Search as UserLocations runs it: the history call, then EquipmentHistory with its rows laid out. */
    private EquipmentHistory history(String unit) throws Exception {
        SQLiteDatabase db = new DmsDatabaseHelper(app).getWritableDatabase();
        // The history call is made synchronously with execute, and its body is put in the intent
        // as a Serializable, the form EquipmentHistory is given here.
        Object history = new EnvironmentApiClient(db, app).getApi().getEquipmentHistory("083", unit).execute().body();
        db.close();
        Intent intent = new Intent(app, EquipmentHistory.class).putExtra("equipment_history", (Serializable) history).putExtra("UnitID", unit);
        EquipmentHistory screen = Robolectric.buildActivity(EquipmentHistory.class, intent).setup().get();
        layout(screen.findViewById(R.id.history_list));
        return screen;
    }

    /** Unit Search's row count and first row. */
    private String unitSearch(String unit) throws Exception {
        // Child 0 is the current-status row, read through its title and the print-and-submit
        // button.
        RecyclerView list = history(unit).findViewById(R.id.history_list);
        View first = list.getChildAt(0);
        // The result reads as item count, a space, the title, a colon, a space and the button
        // text; callers use endsWith, so the count is not pinned.
        return list.getAdapter().getItemCount() + " " + ((TextView) first.findViewById(R.id.equipTitle)).getText() + ": " + ((Button) first.findViewById(R.id.histroyPrintAndSubmituButton)).getText();
    }

    /** Finds MSKU1234565 with its chassis NSPZ1000012 and opens the in-gate form that Find starts. */
    private GateAPIInGate inGate() throws InterruptedException {
        // The find screen is given the unit and its chassis companion before Find is pressed.
        GateAPITest find = Robolectric.buildActivity(GateAPITest.class, new Intent(app, GateAPITest.class)).setup().get();
        type(find, R.id.unit_id_entry, "MSKU1234565");
        type(find, R.id.confirm_companion_id_entry, "NSPZ1000012");
        find.findViewById(R.id.find_button).performClick();
        Intent[] opened = new Intent[1];
        // Find opens the form only after its server lookup, so the started activity is polled for
        // and kept in the array once found.
        SignedIn.waitFor(() -> opened[0] != null || (opened[0] = shadowOf(find).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(GateAPIInGate.class, opened[0]).setup().get();
    }

    @Test
    public void inGateFindFillSignSubmitPrintsEir() throws Exception {
        // UserLocations opens GateAPITest for an 083 in-gate; Find opens GateAPIInGate with the unit and its chassis found
        GateAPIInGate in = inGate();
        Spinner customer = in.findViewById(R.id.inGateClientSpinnerMain), size = in.findViewById(R.id.inGateSizeSpinnerMain);
        // Each adapter is filled asynchronously, so selections and the defaults checked below wait
        // until all seven are set.
        SignedIn.waitFor(() -> customer.getAdapter() != null && size.getAdapter() != null && ((Spinner) in.findViewById(R.id.inGateTypeSpinnerMain)).getAdapter() != null
                && ((Spinner) in.findViewById(R.id.inGateStatusSpinnerMain)).getAdapter() != null
                && ((AutoCompleteTextView) in.findViewById(R.id.inGateDamageCodeMain)).getAdapter() != null
                && ((AutoCompleteTextView) in.findViewById(R.id.inGateDamageLocationMain)).getAdapter() != null
                && ((Spinner) in.findViewById(R.id.inGateClientSpinnerCompanion)).getAdapter() != null);
        // The found unit's size and acceptance number are filled in from the server before the
        // user touches anything.
        assertEquals("40 ft", ((GateAPI.EquipmentSize) size.getSelectedItem()).nsiSizeDescription);
        assertEquals("AC5001", ((EditText) in.findViewById(R.id.parkingAcceptanceNo)).getText().toString());
        // Both customer spinners are set to their second entry.
        customer.setSelection(1);
        ((Spinner) in.findViewById(R.id.inGateClientSpinnerCompanion)).setSelection(1);
        ((CheckBox) in.findViewById(R.id.inGateCBDamagedMain)).setChecked(true);
        type(in, R.id.inGateDamageCodeMain, "DT");
        type(in, R.id.inGateDamageLocationMain, "LS");
        // Adding the damage writes the location and then the code to the notes, spelled out.
        in.findViewById(R.id.addDamageLocationBtnMain).performClick();
        assertEquals("Left side, Dent", ((EditText) in.findViewById(R.id.inGateNotesMain)).getText().toString());
        type(in, R.id.parkingChassisNo, "ABCD");
        // Typing the SCAC looks up the trucking company asynchronously and fills it in.
        SignedIn.waitFor(() -> ((EditText) in.findViewById(R.id.parkingTruckingCo)).getText().toString().equals("Able Trucking"));
        type(in, R.id.parkingRCNo, "T12");
        type(in, R.id.parkingReferenceNo, "PL1");
        type(in, R.id.parkingLastStopReference, "J DOE");
        // A photo of the unit: the add cell opens the camera, which writes the file it is given
        RecyclerView photos = in.findViewById(R.id.inGatePhotoListMain);
        // The photo list must be laid out before its add cell at child 0 exists.
        layout(photos);
        photos.getChildAt(0).findViewById(R.id.thumbnail_view).performClick();
        Intent camera = shadowOf(in).getNextStartedActivity();
        String photo = ((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // The file is written into the form's photoDirectory under the name given through
        // EXTRA_OUTPUT, as a camera app would write it.
        try (java.io.FileOutputStream file = new java.io.FileOutputStream(new java.io.File(in.photoDirectory, photo))) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(in).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling the main looper lets the form take in the new photo before the signature and
        // Submit.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sign(in, R.id.action_signature);
        in.findViewById(R.id.printSubmitBtn).performClick();
        // Passing null accepts any alert that is not a progress dialog, here the success alert.
        AlertDialog done = nextAlert(null);
        // Group 1 captures the new in-gate EIR number, which the printout, the stored row and Unit
        // Search are checked against.
        Matcher m = Pattern.compile("In Gate EIR (I\\d+) created").matcher(message(done));
        assertTrue(message(done), m.find());
        // Printing is started after the success alert is dismissed with its positive button.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = printed(in);
        // The printout must hold the image, the EIR number, both units, the damage notes and the
        // acceptance number after a tab.
        assertTrue(sent, sent.contains("IMAGE ") && sent.contains(m.group(1)) && sent.contains("MSKU1234565") && sent.contains("NSPZ1000012")
                && sent.contains("Left side, Dent") && sent.contains("Acceptance #:\tAC5001"));
        // The server keeps the signature and the photo with the EIR
        List<String[]> eirs = StandInServer.stored("gate_eirs");
        // Column 0 of the newest stored EIR row is its number and column 4 holds the signature
        // file name followed by the photo's name.
        assertEquals(m.group(1) + " signature.jpg " + photo, eirs.get(eirs.size() - 1)[0] + " " + eirs.get(eirs.size() - 1)[4]);

        // Unit Search: the newest status first, for the unit and for its chassis
        assertTrue(unitSearch("MSKU1234565").endsWith(" MSKU1234565 Current Status: Print EIR " + m.group(1)));
        assertTrue(unitSearch("NSPZ1000012").endsWith(" NSPZ1000012 Current Status: Print EIR " + m.group(1)));
        // An earlier EIR reprinted from Unit Search, with its acceptance and depot
        EquipmentHistory history = history("MSKU1234565");
        RecyclerView rows = history.findViewById(R.id.history_list);
        // Child 0 is the current-status row, so the search for the reprint button starts at child
        // 1; only the button whose text ends with I3001 is clicked.
        for (int i = 1; i < rows.getChildCount(); i++) {
            Button reprint = rows.getChildAt(i).findViewById(R.id.historyItemPrintButton);
            if (reprint.getText().toString().endsWith(" I3001")) reprint.performClick();
        }
        String reprinted = printed(history);
        // A reprint from history also carries the depot name with its id and the acceptance
        // number.
        assertTrue(reprinted, reprinted.contains("I3001") && reprinted.contains("Depot:\tTruck Gate (31)") && reprinted.contains("Acceptance #:\tAC5001"));
    }

    @Test
    public void inGateDamagedAfterRoadableSelectsDamaged() throws Exception {
        // The chassis companion (status Available) is checked Roadable, then Damaged
        GateAPIInGate in = inGate();
        // The companion's status adapter loads asynchronously and is awaited before the checkboxes
        // change it.
        Spinner status = in.findViewById(R.id.inGateStatusSpinnerCompanion);
        SignedIn.waitFor(() -> status.getAdapter() != null);
        ((CheckBox) in.findViewById(R.id.inGateRoadableCompanion)).setChecked(true);
        // Checking Roadable sets status 22, and checking Damaged afterwards moves it to status 3
        // while Roadable stays checked.
        assertEquals(22, ((GateAPI.EquipmentStatus) status.getSelectedItem()).eqsCode);
        ((CheckBox) in.findViewById(R.id.inGateCBDamagedCompanion)).setChecked(true);
        assertEquals(3, ((GateAPI.EquipmentStatus) status.getSelectedItem()).eqsCode);
    }

    @Test
    public void outGateValidateFindFillSignSubmitPrintsEir() throws Exception {
        // UserLocations opens OutGateAPITest for an 083 out-gate; leaving the unit field validates the unit
        OutGateAPITest find = Robolectric.buildActivity(OutGateAPITest.class, new Intent(app, OutGateAPITest.class)).setup().get();
        Spinner customer = find.findViewById(R.id.customer_spinner);
        SignedIn.waitFor(() -> customer.getAdapter() != null);
        type(find, R.id.unit_input, "MSKU7654328");
        // Moving focus from the unit field to the companion field triggers the unit validation.
        find.findViewById(R.id.unit_input).requestFocus();
        find.findViewById(R.id.companion_input).requestFocus();
        // Validation fills the booking asynchronously, and sets the customer to bill-to client
        // 830.
        SignedIn.waitFor(() -> ((EditText) find.findViewById(R.id.booking_input)).getText().toString().equals("BK4001"));
        assertEquals(830, ((GateAPI.BillToClient) customer.getSelectedItem()).dptBillToClientID);
        GateAPIOutGate out = outGate(find);
        String stamp = ((TextView) out.findViewById(R.id.datestamp)).getText().toString();
        // The form's date stamp is a local date and time of the form yyyy-MM-ddTHH:mm:ss, with no
        // zone.
        assertTrue(stamp, stamp.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        // outGate returns only after a new alert has appeared, so the latest alert is the EIR
        // alert.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        Matcher m = Pattern.compile("Out Gate EIR (O\\d+) created").matcher(message(done));
        assertTrue(message(done), m.find());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = printed(out);
        // In the printout the date stamp is followed by a literal backslash and ampersand.
        assertTrue(sent, sent.contains("IMAGE ") && sent.contains(m.group(1)) && sent.contains("MSKU7654328") && sent.contains("Booking #:\tBK4001")
                && sent.contains("Date:\t" + stamp + "\\&"));
    }

    /** Find on the out-gate find screen, then on the form it opens the unit's customer, the truck and a signature, and Submit; the form, once the alert telling its EIR is the latest. */
    static GateAPIOutGate outGate(OutGateAPITest find) throws Exception {
        // The alert on screen before Find is recorded so that the wait after Submit accepts only a
        // newer alert.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        find.findViewById(R.id.find_button).performClick();
        Intent[] opened = new Intent[1];
        SignedIn.waitFor(() -> opened[0] != null || (opened[0] = shadowOf(find).getNextStartedActivity()) != null);
        GateAPIOutGate out = Robolectric.buildActivity(GateAPIOutGate.class, opened[0]).setup().get();
        Spinner unitCustomer = out.findViewById(R.id.equipment_customer);
        // The companion spinners are null when the form has no companion, so their adapters are
        // awaited only when they exist.
        SignedIn.waitFor(() -> unitCustomer.getAdapter() != null && ((Spinner) out.findViewById(R.id.equipment_size)).getAdapter() != null
                && ((Spinner) out.findViewById(R.id.equipment_type)).getAdapter() != null && ((Spinner) out.findViewById(R.id.equipment_status)).getAdapter() != null
                && (out.companionCustomerSpinner == null || out.companionCustomerSpinner.getAdapter() != null && out.companionSizeSpinner.getAdapter() != null
                && out.companionTypeSpinner.getAdapter() != null && out.companionStatusSpinner.getAdapter() != null));
        unitCustomer.setSelection(1);
        if (out.companionCustomerSpinner != null) out.companionCustomerSpinner.setSelection(1);
        type(out, R.id.truck_scac, "ABCD");
        // The trucking company is looked up from the SCAC and filled in asynchronously.
        SignedIn.waitFor(() -> ((EditText) out.findViewById(R.id.trucking)).getText().toString().equals("Able Trucking"));
        type(out, R.id.truck_number, "T77");
        type(out, R.id.truck_plate, "PL77");
        type(out, R.id.truck_driver, "K LEE");
        // Submit follows the signature, since the form is sent with it.
        sign(out, R.id.menu_signature);
        out.findViewById(R.id.submit).performClick();
        nextAlert(before);
        return out;
    }

    @Test
    public void stacksGateInThenOutSignedAndPrinted() throws Exception {
        // In-gate stack as UserLocations' menu starts it: one chassis added, audited, signed, submitted, printed
        InGateStack in = Robolectric.buildActivity(InGateStack.class, new Intent(app, InGateStack.class)).setup().get();
        RecyclerView list = in.findViewById(R.id.stack_list);
        layout(list);
        // Clicking child 0 adds a row, so the list is laid out again before that row's fields are
        // filled.
        list.getChildAt(0).performClick();
        layout(list);
        ((EditText) list.getChildAt(0).findViewById(R.id.stackUnitId)).setText("NSPZ3000011");
        ((EditText) list.getChildAt(0).findViewById(R.id.stackLicensePlate)).setText("PL3000");
        ((CheckBox) list.getChildAt(0).findViewById(R.id.stackDamagedCheck)).setChecked(true);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.stackRoadChassisCheck)).setChecked(true);
        type(in, R.id.accept_number_field, "AC5001");
        type(in, R.id.scac_field, "ABCD");
        type(in, R.id.driver_name_field, "J DOE");
        ((CheckBox) in.findViewById(R.id.chk_audit)).setChecked(true);
        in.findViewById(R.id.btn_lookup).performClick();
        AlertDialog audit = nextAlert(null);
        // The audit message must match exactly, including the two trailing line breaks.
        assertEquals("Acceptance AC5001: 1 chassis ready to in-gate\n\n", message(audit));
        ((CheckBox) in.findViewById(R.id.chk_audit)).setChecked(false);
        // Audit is turned off and the stack signed, so the same lookup button now submits.
        sign(in, R.id.mi_signature);
        in.findViewById(R.id.btn_lookup).performClick();
        // Passing the audit alert makes the wait skip it and return the submit result.
        AlertDialog result = nextAlert(audit);
        // Group 1 is the stack number the server assigned and group 2 the unit's EIR; the stack
        // number is then used for the out-gate.
        Matcher m = Pattern.compile("In Gate Stack (ST\\d+) submitted, EIR (E\\d+)").matcher(message(result));
        assertTrue(message(result), m.find() && message(result).contains("Unit ID: NSPZ3000011\nEIR: " + m.group(2) + "\nChassis is damaged")
                && message(result).contains("Bill To Client: Example Line\n"));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = printed(in);
        // The printout starts with the ZPL ^XA label start and carries the unit, trucking company
        // and bill-to client.
        assertTrue(sent, sent.startsWith("^XA") && sent.contains("IMAGE ") && sent.contains("Unit ID: NSPZ3000011") && sent.contains("Trucking Co: Able Trucking")
                && sent.contains("Bill To Client: Example Line"));

        // Out-gate stack of the stack the server just numbered, for booking BK4001
        OutGateStack out = Robolectric.buildActivity(OutGateStack.class, new Intent(app, OutGateStack.class)).setup().get();
        // The out-gate is looked up by the stack number the in-gate just received.
        Dialog shown = outGateStack(out, m.group(1));
        String text = ((TextView) shown.findViewById(R.id.txt_audit_detail)).getText().toString();
        // The 20 ft count depends on whether the out-gate test ran first; LoginTest's booking test checks it
        assertTrue(text, text.startsWith("Out Gate Stack " + m.group(1) + " submitted, EIR E") && text.contains("Unit ID #NSPZ3000011") && text.contains("Bill To Client: Example Line\n")
                && text.contains("Driver Name: K LEE") && text.contains("Chassis is damaged") && text.contains("Road Chassis: NSPZ3000011")
                && text.contains("Booking Notes: 40 ft: 2 remaining, 20 ft: "));
        // Printing starts only after the dialog's OK button is clicked.
        shown.findViewById(R.id.btn_ok).performClick();
        sent = printed(out);
        assertTrue(sent, sent.contains("IMAGE ") && sent.contains("Out Gate Stack") && sent.contains("Unit ID #NSPZ3000011") && sent.contains("Booking Number: BK4001")
                && sent.contains("Bill To Client: Example Line"));
    }

    /** Out Gate Stack's look-up of this stack on booking BK4001, with the truck and a signature; the dialog it shows. */
    static Dialog outGateStack(OutGateStack out, String stack) throws InterruptedException {
        // The booking, this stack, the truck's SCAC and the driver are typed and the stack signed
        // before lookup.
        type(out, R.id.booking_number_field, "BK4001");
        type(out, R.id.stack_number_field, stack);
        type(out, R.id.scac_field, "ABCD");
        type(out, R.id.driver_name_field, "K LEE");
        sign(out, R.id.mi_signature);
        // The dialog on screen before lookup is recorded so that the wait accepts only a newer
        // dialog that has the audit detail view.
        Dialog before = ShadowDialog.getLatestDialog();
        out.findViewById(R.id.btn_lookup).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.txt_audit_detail) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void emptyUnitIdUnsignedStackAndShortScacAreRefused() throws Exception {
        GateAPITest find = Robolectric.buildActivity(GateAPITest.class, new Intent(app, GateAPITest.class)).setup().get();
        // Find with no ids typed is refused with an alert and starts no activity.
        find.findViewById(R.id.find_button).performClick();
        assertEquals("You must enter a Unit, Companion or Related ID", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(null, shadowOf(find).getNextStartedActivity());

        OutGateStack out = Robolectric.buildActivity(OutGateStack.class, new Intent(app, OutGateStack.class)).setup().get();
        type(out, R.id.booking_number_field, "BK4001");
        type(out, R.id.stack_number_field, "ST7001");
        // A three-letter SCAC and no signature are given, so the checks can be told apart by their
        // order.
        type(out, R.id.scac_field, "ABC");
        out.findViewById(R.id.btn_lookup).performClick(); // 083's gate settings ask for the driver's signature
        // Without a signature, lookup stops at a toast before the SCAC is checked.
        assertEquals("A signature is required", ShadowToast.getTextOfLatestToast());
        sign(out, R.id.mi_signature);
        out.findViewById(R.id.btn_lookup).performClick();
        // Once the stack is signed, the short SCAC is refused in a dialog that shows the error
        // detail view.
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_error_detail) != null);
        assertEquals("SCAC must be 4 letters", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_error_detail)).getText().toString());
    }
}
