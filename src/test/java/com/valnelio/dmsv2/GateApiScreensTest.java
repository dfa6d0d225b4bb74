/*
 * Drives client 083's gate API screens under Robolectric. Each test builds an activity from an
 * Intent, acts on its views, and checks what the activity hands back, the dialog it shows or the
 * label that reaches the printer. setUp signs in before every test, so each screen starts with a
 * session. The history test fetches the equipment history through EnvironmentApiClient and passes
 * that reply as a Serializable extra together with the unit. It then presses the first row's
 * reprint button, runs the print service that the click started, and polls BluetoothConnection
 * until the label's ^XZ terminator arrives.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.print_service.ZebraPrintService;
import com.zebra.sdk.comm.BluetoothConnection;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.EnvironmentApiClient;
import app.dms.DmsDatabaseHelper;

/** The gate API screens of client 083, started as UserLocations starts them. */
@RunWith(RobolectricTestRunner.class)
public class GateApiScreensTest {
    private static final String PRINTER = "00:22:58:3C:A1:13";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, "MLOPEZ", "gate789", "083", 30, 31, 700);
    }

    @Test
    public void bookingNumberIsHandedBack() {
        GateAPIBooking booking = Robolectric.buildActivity(GateAPIBooking.class, new Intent(app, GateAPIBooking.class)).setup().get();
        ((EditText) booking.findViewById(R.id.booking_code)).setText("BK4001");
        booking.findViewById(R.id.booking_ok).performClick();
        // The OK click finishes the screen with result code 1000 and puts the typed code in the
        // "BookingNumber" extra, which is what the caller reads.
        assertEquals(1000, shadowOf(booking).getResultCode());
        assertEquals("BK4001", shadowOf(booking).getResultIntent().getStringExtra("BookingNumber"));
    }

    @Test
    public void emptyBookingCodeIsRefused() {
        GateAPIBooking booking = Robolectric.buildActivity(GateAPIBooking.class, new Intent(app, GateAPIBooking.class)).setup().get();
        booking.findViewById(R.id.booking_ok).performClick();
        // With no code typed, the screen stays open and shows an alert instead. The message is
        // read from the latest dialog's standard message view.
        assertTrue(!booking.isFinishing());
        assertEquals("You must enter a Booking Code!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void historyListsAndReprintsEir() throws Exception {
        SQLiteDatabase db = new DmsDatabaseHelper(app).getWritableDatabase();
        // Pairs the printer whose address is polled later, so the reprint's bytes can be found
        // under that address.
        SignedIn.pairDefaultPrinter(db, PRINTER);
        // as UserLocations: the history call, then the screen with its body and the unit
        GateAPI.ResponseContainer history = new EnvironmentApiClient(db, app).getApi()
                .getEquipmentHistory("083", "MSKU1234565").execute().body();
        Intent intent = new Intent(app, EquipmentHistory.class);
        intent.putExtra("equipment_history", (Serializable) history);
        intent.putExtra("UnitID", "MSKU1234565");
        EquipmentHistory screen = Robolectric.buildActivity(EquipmentHistory.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.history_list);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("MSKU1234565 Current Status", ((TextView) list.getChildAt(0).findViewById(R.id.equipTitle)).getText().toString());
        // the current status's EIR (I3001 from the seed, or a later in-gate's)
        Button reprint = list.getChildAt(0).findViewById(R.id.histroyPrintAndSubmituButton);
        // The EIR number is taken from the button label rather than hard-coded, so the check
        // follows whichever interchange is current.
        String eir = reprint.getText().toString().replace("Print EIR ", "");
        reprint.performClick();
        Intent started = null;
        // Polls up to 500 times, 10 ms apart, which is about 5 s. Each round idles the main looper
        // so that work posted by the click can start the service. If nothing starts, started stays
        // null.
        for (int i = 0; i < 500 && (started = shadowOf(app).getNextStartedService()) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric does not run started services by itself, so the captured intent is handed to
        // ZebraPrintService and handled synchronously here.
        Robolectric.buildIntentService(ZebraPrintService.class, started).create().handleIntent();
        String sent = "";
        // The printer bytes arrive asynchronously. ^XZ ends a ZPL label, so polling stops once the
        // whole label is in, or after about 5 s.
        for (int i = 0; i < 500 && !sent.contains("^XZ"); i++) {
            Thread.sleep(10);
            sent = new String(BluetoothConnection.received(PRINTER));
        }
        // The raw printer output is the assertion message, so a failure shows exactly what was
        // sent.
        assertTrue(sent, sent.contains(eir) && sent.contains("MSKU1234565") && sent.contains("EIR Reprinted"));
    }
}
