/*
 * Runs the gate jobs end to end under Robolectric: in-gate, out-gate, gate damages and unit
 * status. Each screen is built from the Intent the previous one started, filled in and clicked,
 * then checked against StandInServer's stored records, the printer output and the result codes.
 * setUp signs in as client 053 and pairs the printer, and tearDown closes the database. The
 * helpers share the flow: dialog finds the newest alert, clickOk confirms it, print runs the
 * queued ZebraPrintService and returns only new bytes, and sign completes a signature. Network
 * work finishes off the main thread, so steps wait with SignedIn.waitFor before reading results.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.DmsApi;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;

import com.valnelio.dmsv2.print_service.ZebraPrintService;
import com.zebra.sdk.comm.BluetoothConnection;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/** The gate jobs, each started as UserLocations starts it, against the server and printer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    static final String PRINTER = "00:22:58:3C:A1:07";
    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Client 053 (Pacific Chassis at Harbor Depot / Depot Gate), "<all clients>" as the hub preselects it
        SignedIn.as(app, "PKIM", "gate053", "053", 50, 51, 0);
        db = new DmsDatabaseHelper(app).getWritableDatabase();
        SignedIn.pairDefaultPrinter(db, PRINTER);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /** A ResultReceiver as on a device: the result comes on the receiver's handler (Robolectric's own delivers it on the sender's thread). */
    @Implements(ResultReceiver.class)
    public static class ResultOnHandler {
        /**
         * The ResultReceiver being shadowed. The shadow needs it to reach the receiver's private
         * handler and its onReceiveResult callback.
         */
        @RealObject private ResultReceiver real;

        /**
         * The result is posted to mHandler instead of being delivered inline, so onReceiveResult
         * runs only when that handler's looper is idled.
         */
        @Implementation
        protected void send(int code, Bundle data) {
            ((Handler) ReflectionHelpers.getField(real, "mHandler")).post(() -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ReflectionHelpers.ClassParameter.from(int.class, code), ReflectionHelpers.ClassParameter.from(Bundle.class, data)));
        }
    }

    /** The latest dialog shown, progress dialogs aside. */
    static AlertDialog dialog() {
        // Walks every shown dialog in order and keeps the last AlertDialog, so the newest one
        // wins. ProgressDialog extends AlertDialog and is skipped, so a spinner never hides the
        // real prompt. Returns null when no such dialog has been shown.
        AlertDialog found = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) found = (AlertDialog) d;
        }
        return found;
    }

    static void clickOk() {
        // Callers must first wait for dialog() to be non-null. Idling afterwards runs whatever the
        // button's handler posted to the main looper, such as starting the next screen or a print.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the print the screen enqueued and returns what reached the printer. */
    static String print() throws InterruptedException {
        // Records how many bytes the printer already holds, so output from earlier prints in the
        // same test is skipped. For example, if 300 bytes are already there, the returned text
        // starts at offset 300.
        byte[] before = BluetoothConnection.received(PRINTER);
        int from = before == null ? 0 : before.length;
        // Takes the next started service, so this assumes the screen's print request is the oldest
        // service intent not yet consumed.
        Robolectric.buildIntentService(ZebraPrintService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        // Waits until the new bytes contain a ^FD field and end with ^XZ. ISO-8859-1 maps each
        // byte to exactly one char, so substring(from) cuts at the same byte offset that from
        // counts.
        SignedIn.waitFor(() -> BluetoothConnection.received(PRINTER) != null && new String(BluetoothConnection.received(PRINTER), StandardCharsets.ISO_8859_1).substring(from).matches("(?s).*\\^FD.*\\^XZ"));
        // The pause and the idle let any callbacks that follow the send finish on the main looper
        // before the bytes are read back.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] all = BluetoothConnection.received(PRINTER);
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    /** The driver signs; the screen that asked gets RESULT_OK. */
    static void sign(Activity screen, Intent signatureIntent) {
        // The pad is built from the screen's own request intent, and its save must end with
        // RESULT_OK. The result is then fed back to the screen by hand, because Robolectric does
        // not route activity results between separately built activities.
        Activity pad = Robolectric.buildActivity(CaptureSignature.class, signatureIntent).setup().get();
        pad.findViewById(R.id.signatureSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        shadowOf(screen).receiveResult(signatureIntent, Activity.RESULT_OK, null);
    }

    @Test
    public void inGateDamagedUnitPrintsEirLeadsToEstimateUnitAndShowsItsInterchange() throws Exception {
        Activity lookup = Robolectric.buildActivity(InGateEquipment.class, new Intent(app, InGateEquipment.class)).setup().get();
        type(lookup, R.id.txt_ingate_unitID, "TGHU1234567");
        type(lookup, R.id.txt_ingate_Acceptance, "ACC77");
        type(lookup, R.id.txt_ingate_SCAC, "ABCD");
        lookup.findViewById(R.id.btn_Continue).performClick();
        // Continue runs the lookup, and confirming the dialog that follows is what makes the
        // lookup start the information form.
        SignedIn.waitFor(() -> dialog() != null && dialog().isShowing());
        clickOk();
        Intent next = shadowOf(lookup).getNextStartedActivity();
        assertEquals(InGateV2EquipmentInformation.class.getName(), next.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(InGateV2EquipmentInformation.class, next).setup().get();
        // The first row of ingateUnits holds the unit typed on the lookup screen. Its spinner and
        // damaged choices feed the submit that is checked below.
        View row = ((android.view.ViewGroup) form.findViewById(R.id.ingateUnits)).getChildAt(0);
        ((Spinner) row.findViewById(R.id.rowSize)).setSelection(2);
        ((Spinner) row.findViewById(R.id.rowStatus)).setSelection(1);
        ((Spinner) row.findViewById(R.id.rowCustomer)).setSelection(1);
        ((CheckBox) row.findViewById(R.id.rowDamaged)).setChecked(true);
        type(form, R.id.txttrucknum, "T42");
        type(form, R.id.txtlicNum, "7ABC123");
        type(form, R.id.txtdrvName, "Dan Driver");
        form.findViewById(R.id.btnsubmit).performClick();
        SignedIn.waitFor(() -> dialog() != null && dialog().isShowing() && shadowOf(dialog()).getTitle().toString().equals("In Gate Accepted"));

        // The newest gate_submits record belongs to this submit. Index 0 is the value later
        // expected on the printout and as the active EIR, and index 2 is the unit.
        String[] stored = StandInServer.stored("gate_submits").get(StandInServer.stored("gate_submits").size() - 1);
        assertEquals("TGHU1234567", stored[2]);
        assertEquals("3", stored[3]);
        clickOk();
        String printed = print();
        assertTrue(printed.contains(stored[0]));
        assertTrue(printed, printed.contains("TGHU1234567") && printed.contains("Acceptance #:\tACC77") && printed.contains("Size:\t40DV"));
        // Result 810 is set only after the print, and by then the submitted record's index 0 has
        // been made the active EIR.
        SignedIn.waitFor(() -> shadowOf(form).getResultCode() == 810);
        assertEquals(stored[0], AppUtils.getActiveEIR(app));

        Activity chooser = Robolectric.buildActivity(InGateStartEstimateUnit.class, new Intent(app, InGateStartEstimateUnit.class)).setup().get();
        chooser.findViewById(R.id.btn_ok).performClick();
        // The chooser finishes with 1500 and the unit just gated in, ready for the estimate.
        assertEquals(1500, shadowOf(chooser).getResultCode());
        assertEquals("TGHU1234567", shadowOf(chooser).getResultIntent().getStringExtra("UnitID"));

        // Unit Search finds the unit with today's move
        String current = ((TextView) unitSearch("TGHU1234567").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.currentStatus)).getText().toString();
        // The status text starts with today's ISO date followed by "T", so the move listed is the
        // one just made.
        assertTrue(current, current.startsWith(java.time.LocalDate.now() + "T") && current.contains(": In gate by PKIM"));

        // Find Interchange: the damaged interchanges, the new one opened, shown and printed with its size, SCAC and driver
        AppUtils.setActiveEIR(app, "");
        // The server's "DM" interchange list is imported into the database before the list screen
        // is built.
        DatabaseSync.importServerData(app, db, new DmsApi(app, db).fetchInterchangeList("DM"), null);
        Activity list = Robolectric.buildActivity(InterchangeList.class, new Intent(app, InterchangeList.class)).setup().get();
        ListView view = list.findViewById(android.R.id.list);
        // Long-clicks the last row, which the test expects to be the interchange just opened.
        view.getOnItemLongClickListener().onItemLongClick(view, null, view.getCount() - 1, view.getCount() - 1);
        SignedIn.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity detail = Robolectric.buildActivity(InterchangeView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        String shown = ((TextView) detail.findViewById(R.id.textview_main)).getText().toString();
        assertTrue(shown, shown.contains("TGHU1234567") && shown.contains("Size:\t40' Dry") && shown.contains("(ABCD)") && shown.contains("Driver Name:\tDan Driver")
                && !shown.contains("null"));
        // The menu print goes through the same print() helper, which returns only the bytes added
        // by this print.
        shadowOf(detail).clickMenuItem(R.id.print);
        printed = print();
        assertTrue(printed, printed.contains(stored[0]) && printed.contains("40' Dry") && printed.contains("(ABCD)") && printed.contains("Dan Driver"));
        shadowOf(detail).clickMenuItem(R.id.submit);
        // Submitting from the detail screen returns 810 and makes this interchange active again.
        assertEquals(810, shadowOf(detail).getResultCode());
        assertEquals(stored[0], AppUtils.getActiveEIR(app));
    }

    @Test
    public void inGateRefusesWrongCheckDigit() {
        Activity lookup = Robolectric.buildActivity(InGateEquipment.class, new Intent(app, InGateEquipment.class)).setup().get();
        type(lookup, R.id.txt_ingate_unitID, "TGHU1234568");
        lookup.findViewById(R.id.btn_Continue).performClick();
        // The same prefix with last digit 7 passes in the first test, so only the check digit in
        // position 11 is rejected here, and no next screen starts.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Invalid character in 11 digit equipment ID position 11"));
        assertEquals(null, shadowOf(lookup).getNextStartedActivity());
    }

    @Test
    public void outGateSignedReachesServer() throws Exception {
        // Signs in again as another client, replacing the session from setUp for this test only.
        SignedIn.as(app, "TKANE", "dray027", "027", 40, 41, 270); // 027 out-gates from the Gate menu and types the booking
        Activity lookup = Robolectric.buildActivity(OutGateEquipment.class, new Intent(app, OutGateEquipment.class)).setup().get();
        type(lookup, R.id.bookingNumber, "BK2701");
        type(lookup, R.id.unitID, "MSCU7654329");
        type(lookup, R.id.chassisID, "NSPZ1000012");
        type(lookup, R.id.scac, "ABCD");
        lookup.findViewById(R.id.outGateSubmitButton).performClick();
        // The lookup starts the information form only after its request completes, hence the wait.
        SignedIn.waitFor(() -> shadowOf(lookup).peekNextStartedActivity() != null);
        Activity form = Robolectric.buildActivity(OutGateEquipmentInformation.class, shadowOf(lookup).getNextStartedActivity()).setup().get();
        type(form, R.id.txttrucknum, "T9");
        type(form, R.id.txtlicNum, "8XYZ001");
        type(form, R.id.txtdrvName, "Olga Out");
        // The capSign menu item starts the signature pad, and sign() completes it and returns
        // RESULT_OK to this form.
        shadowOf(form).clickMenuItem(R.id.capSign);
        sign(form, shadowOf(form).getNextStartedActivity());
        form.findViewById(R.id.btnsubmit).performClick();
        SignedIn.waitFor(() -> dialog() != null && dialog().isShowing() && "Out Gate Accepted".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        // The out-gate record is the second newest entry. Index 4 holds the uploaded signature
        // file name, and index 0 is the assigned interchange.
        String[] stored = StandInServer.stored("gate_submits").get(StandInServer.stored("gate_submits").size() - 2);
        assertEquals("MSCU7654329", stored[2]);
        assertTrue(stored[4].contains("signature.jpg"));
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Assigned Interchange: " + stored[0]));
        // The receipt: the EIR, and the size and status of the unit's in-gate; the chassis typed as one
        clickOk();
        String printed = print();
        assertTrue(printed, printed.contains("EIR: " + stored[0]) && printed.contains("Booking: BK2701") && printed.contains("Equipment Size: 40HC")
                && printed.contains("Equipment Status: Damaged") && printed.contains("Companion Type: Chassis") && printed.contains("Companion ID: NSPZ1000012")
                && printed.contains("Companion Status: Available"));
        // A divider before the carrier details
        assertTrue(printed.contains("Companion Status: Available\\&--------------\\&Trucker: ABCD"));
        // The form reports 806 only after the receipt has printed.
        SignedIn.waitFor(() -> shadowOf(form).getResultCode() == 806);
    }

    @Test
    public void gateDamagesFoundAndStartGateReturnsUnit() throws Exception {
        SignedIn.asJsmith(app); // Gate Damages is in client 120's action menu
        Activity find = Robolectric.buildActivity(GateDamagesFind.class, new Intent(app, GateDamagesFind.class)).setup().get();
        type(find, R.id.value_unit_id, "TGHU1234567");
        find.findViewById(R.id.buttonFind).performClick();
        String unitId = shadowOf(find).getResultIntent().getStringExtra("UnitID");
        // Find returns 1900 with the typed unit, and that unit is what the damages fetch below
        // uses.
        assertEquals(1900, shadowOf(find).getResultCode());
        // The unit's damages are imported into the database before GateDamages is built.
        DatabaseSync.importServerData(app, db, new DmsApi(app, db).fetchGateDamages(unitId), null);
        Activity damages = Robolectric.buildActivity(GateDamages.class, new Intent(app, GateDamages.class)).setup().get();
        assertEquals("Dent front right post; Cut roof panel", ((TextView) damages.findViewById(R.id.value_deminfo)).getText().toString());
        assertEquals("Dry Container", ((TextView) damages.findViewById(R.id.value_equipment_type)).getText().toString());
        damages.findViewById(R.id.buttonStartGate).performClick();
        // Start Gate finishes with 2000 and hands the unit back for gating.
        assertEquals(2000, shadowOf(damages).getResultCode());
        assertEquals("TGHU1234567", shadowOf(damages).getResultIntent().getStringExtra("UnitID"));
    }

    /** Unit Search as UserLocations runs it for client 053: the status call, its reply imported, EquipmentStatus laid out. */
    private RecyclerView unitSearch(String unit) throws Exception {
        final DmsApi api = new DmsApi(app, db);
        // A one-element array lets the OkHttp callback, running on another thread, hand the body
        // back. It stays null until a response arrives, and a failure leaves it null.
        final byte[][] body = new byte[1][];
        // The client and location arguments match the sign-in done in setUp, as the status call is
        // made for the signed-in user.
        api.asyncGateUnitStatus("053", "50", "51", "0", unit, "PKIM", new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
                body[0] = api.readBody(response);
            }

            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
            }
        });
        SignedIn.waitFor(() -> body[0] != null);
        DatabaseSync.importServerData(app, db, body[0], null);
        Activity screen = Robolectric.buildActivity(EquipmentStatus.class, new Intent(app, EquipmentStatus.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.statusList);
        // Measuring and laying out create the view holders that findViewHolderForAdapterPosition
        // returns.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void unitStatusChangesOnServer() throws Exception {
        RecyclerView list = unitSearch("PCHU5300012");
        // The server's reply for this unit gives three status rows.
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.change_status_button).performClick();
        AlertDialog choose = dialog();
        // The third choice is stored as "2", which the server records as the new status code.
        shadowOf(choose).clickOnItem(2);
        SignedIn.waitFor(() -> StandInServer.stored("unit_status_changes").size() == 1);
        assertEquals("2", StandInServer.stored("unit_status_changes").get(0)[2]); // On hold
        // The server's change adds a fourth row to equipment_status. The sleep and idle let
        // pending UI work finish before the test ends.
        SignedIn.waitFor(() -> android.database.DatabaseUtils.queryNumEntries(db, "equipment_status") == 4);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
