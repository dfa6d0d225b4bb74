/*
 * Tests ZebraPrintService end to end on the JVM. setUp bonds only PRINTER with the Bluetooth
 * adapter, and BluetoothConnection opens only to bonded MACs, so every other MAC fails to connect.
 * print builds a ClientInfo and enqueues it as a screen would. It then runs the started intent
 * through the service on the test thread and pumps the main looper until the receiver reports.
 * Result code 50 marks a printed job and 55 a failed one. On failure the bundle names the MAC, the
 * error and the printout.
 */
package com.valnelio.dmsv2.print_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;
import app.sync.receiver.ResultCallbackReceiver;

import com.zebra.sdk.comm.BluetoothConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZebraPrintServiceTest {

    private static final String PRINTER = "00:22:58:3C:A1:07";

    private Application app;
    private SQLiteDatabase db;
    /**
     * Collects every result code; it stays across print calls, so a test that prints twice clears
     * it in between.
     */
    private final List<Integer> codes = new ArrayList<>();
    private Bundle error;
    /**
     * Null unless a test sets a path, so most jobs carry no image.
     */
    private String image;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DmsDatabaseHelper(app).getWritableDatabase();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A singleton set: PRINTER is the only device a connection can reach.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
    }

    private void addPrinter(String mac, String isDefault) {
        db.execSQL("INSERT INTO printers (printer_mac_address, printer_name, default_printer) VALUES (?, 'ZQ', ?)",
                new Object[]{mac, isDefault});
    }

    /** Enqueues the job as a screen does, runs the started service and waits for its answer. */
    private ClientInfo print() throws InterruptedException {
        ClientInfo printout = new ClientInfo();
        // The newline is expected in the printer output as the two characters "\&", as the first
        // test asserts.
        printout.setHeader("NEWPORT DEPOT\nGATE IN");
        printout.setBody("Unit: MSCU1234565\nSize: 40HC");
        printout.setImagePath(image);
        // The handler is on the main looper, so onResult runs only when print idles that looper.
        ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler(Looper.getMainLooper()));
        receiver.setListener(new ResultCallbackReceiver.ResultListener() {
            @Override
            public void onResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                error = resultData;
            }
        });
        ZebraPrintService.enqueuePrint(app, printout, receiver);
        // getNextStartedService returns the intent enqueuePrint started. handleIntent then runs
        // the job on this thread before the wait below.
        Robolectric.buildIntentService(ZebraPrintService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        // Waits up to about five seconds; an empty codes list after that fails the asserts in the
        // caller.
        for (int i = 0; i < 500 && codes.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return printout;
    }

    @Test
    public void printsOnDefaultPrinter() throws Exception {
        // This printer is neither default nor bonded; the job must skip it and use PRINTER.
        addPrinter("00:22:58:3C:A1:99", "0");
        addPrinter(PRINTER, "1");
        print();
        assertEquals(Collections.singletonList(50), codes);
        String sent = new String(BluetoothConnection.received(PRINTER));
        // The message contains the text sent, so a failure shows it.
        assertTrue(sent, sent.contains("^FDNEWPORT DEPOT\\&GATE IN^FS"));
        assertTrue(sent, sent.contains("Unit: MSCU1234565\\&Size: 40HC^XZ"));
    }

    @Test
    public void refusesWithoutDefaultPrinterOrConnection() throws Exception {
        // With no default printer, the job fails before any connection, and the printout comes
        // back in the bundle.
        addPrinter(PRINTER, "0");
        ClientInfo printout = print();
        assertEquals(Collections.singletonList(55), codes);
        assertEquals("Printer is not responding.  Is the printer on?", error.getString("error"));
        assertEquals(printout.getBody(), ((ClientInfo) error.getParcelable("printout")).getBody());

        codes.clear();
        // Marked default but not bonded, so the open fails and this MAC is reported.
        addPrinter("00:22:58:3C:A1:42", "1");
        print();
        assertEquals(Collections.singletonList(55), codes);
        assertEquals("00:22:58:3C:A1:42", error.getString("mac"));
        assertNotNull(error.getString("error"));
    }

    @Test
    public void reportsAMissingImage() throws Exception {
        addPrinter(PRINTER, "1");
        // A path to no file makes the job fail even though PRINTER is default and bonded.
        image = "/no/such/photo.jpg";
        print();
        assertEquals(Collections.singletonList(55), codes);
        assertEquals(PRINTER, error.getString("mac"));
    }
}
