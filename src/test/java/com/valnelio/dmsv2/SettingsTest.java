/*
 * Robolectric tests of the Settings screen: saving the server fields, refusing bad ones, and
 * picking a default Bluetooth printer through PrinterList. setUp starts StandInServer and opens
 * the app database, and it builds DmsApi before any activity, so the single settings row exists
 * when the screen loads. Each test builds a fresh activity. The save helper types into the fields,
 * clicks save and uses await to pump the main looper until the screen finishes or a new,
 * non-progress dialog appears. settingsRow then reads back what was stored.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.api.DmsApi;
import app.dms.DmsDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        // Started before the activity exists, so the ping made on save in savesSettingsAfterPing
        // gets an answer.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        db = new DmsDatabaseHelper(app).getWritableDatabase();
        new DmsApi(app, db); // stores the default server as on first start
    }

    @After
    public void tearDown() {
        // The handle opened in setUp is closed here, so each test works on its own handle.
        db.close();
    }

    /**
     * Polls up to 500 times, 10 ms apart, so about five seconds at most. It never asserts: on
     * timeout it returns quietly and the caller's assertions fail instead.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Robolectric runs main-looper tasks only when the looper is idled, so answers posted
            // back from other threads are handled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asserts exactly one row. It joins server and port with a colon and appends the path with no
     * separator, so "localhost", "443" and "/v2/nsidms/" become "localhost:443/v2/nsidms/".
     */
    private String settingsRow() {
        try (Cursor c = db.rawQuery("SELECT server, port, path FROM settings", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(0) + ":" + c.getString(1) + c.getString(2);
        }
    }

    /** Saves the fields as typed; returns the message shown, or null when the screen closed. */
    private String save(Settings s, String server, String port) throws InterruptedException {
        ((EditText) s.findViewById(R.id.txtServerAddress)).setText(server);
        ((EditText) s.findViewById(R.id.txtServerPort)).setText(port);
        // Remembered so that a dialog left over from an earlier save in the same test is not taken
        // as this save's answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        s.findViewById(R.id.btnSaveSettings).performClick();
        // A progress dialog shown while the save runs would otherwise end the wait before the real
        // answer arrives.
        await(() -> s.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return s.isFinishing() ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void savesSettingsAfterPing() throws Exception {
        // setup() takes the activity through create, start and resume, so its fields are already
        // filled from the settings row.
        Settings s = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
        assertEquals("mobile-legacy.example", text(s, R.id.txtServerAddress));
        assertEquals("443", text(s, R.id.txtServerPort));
        assertEquals("/v2/nsidms/", text(s, R.id.txtServerPath));
        ((CheckBox) s.findViewById(R.id.chkPrinterPhotos)).setChecked(true);

        // A null answer means the screen closed, which the test treats as a successful save.
        assertEquals(null, save(s, "localhost", "443"));
        assertEquals("localhost:443/v2/nsidms/", settingsRow());
        // The checkbox states reach AppUtils only through a save that succeeds; the next test
        // checks the opposite case.
        assertTrue(AppUtils.getGPSPhotos(app));
        assertFalse(AppUtils.getTimestampPhotos(app));
    }

    @Test
    public void refusesUnreachableServerOrEmptyField() throws Exception {
        Settings s = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
        ((CheckBox) s.findViewById(R.id.chkTimestampPhotos)).setChecked(true);

        // Port 444 gets no answer, so the save is refused with a connection-failure message.
        assertTrue(save(s, "mobile-legacy.example", "444").contains("Failed to connect to the server."));
        // The empty-port dialog differs from the failure dialog above, so save's wait ends on it.
        assertEquals("Please enter a server port", save(s, "localhost", ""));
        // After both refusals the row still holds the values it was created with.
        assertEquals("mobile-legacy.example:443/v2/nsidms/", settingsRow());
        assertFalse(AppUtils.getTimestampPhotos(app));
    }

    @Test
    public void discoversPrintersAndSetsDefault() throws Exception {
        // A default printer that is not bonded. It shows on the screen at first, and discovery
        // must remove it.
        db.execSQL("INSERT INTO printers (_id, printer_mac_address, printer_name, default_printer) VALUES (1, ?, 'Old', '1')",
                new Object[]{"00:22:58:00:00:01"});
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice first = adapter.getRemoteDevice("00:22:58:3C:A1:07");
        BluetoothDevice second = adapter.getRemoteDevice("00:22:58:3C:A1:08");
        shadowOf(first).setName("ZQ520");
        shadowOf(second).setName("ZQ630");
        // Only these two devices are bonded, so discovery can find only them.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(first, second)));

        Settings s = Robolectric.buildActivity(Settings.class, new Intent(app, Settings.class)).setup().get();
        // The default printer label reads "MAC (name)".
        assertEquals("00:22:58:00:00:01 (Old)", text(s, R.id.txtDefaultPrinter));
        shadowOf(s).clickMenuItem(R.id.action_discover_printers);
        // Discovery runs off the main thread, so the wait lasts until PrinterList is started for a
        // result.
        await(() -> shadowOf(s).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(s).getNextStartedActivityForResult().intent;
        // In LIKE, "_" matches one character, so this matches the two discovered MACs ending in 07
        // and 08. Both are stored as non-default.
        try (Cursor c = db.rawQuery("SELECT _id FROM printers WHERE default_printer = '0' AND printer_mac_address LIKE '00:22:58:3C:A1:0_'", null)) {
            assertEquals(2, c.getCount());
            // Two rows in all means the old "Old" row was removed, not kept next to the new ones.
            assertEquals(2, DatabaseUtils.queryNumEntries(db, "printers"));
        }

        PrinterList list = Robolectric.buildActivity(PrinterList.class, started).setup().get();
        ListView view = list.getListView();
        assertEquals(3, view.getCount());
        // The view for position 2 is taken first, so its MAC and name can be compared with the
        // label later.
        View row = view.getAdapter().getView(2, null, view);
        view.getOnItemLongClickListener().onItemLongClick(view, null, 2, 2);
        // Confirms the choice; idling the looper lets the click's work finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
        assertEquals(700, shadowOf(list).getResultCode());

        // Hands PrinterList's result back to Settings, as the system would when that screen
        // closes.
        shadowOf(s).receiveResult(started, 700, shadowOf(list).getResultIntent());
        assertEquals(((TextView) row.findViewById(R.id.mac_address)).getText() + " ("
                + ((TextView) row.findViewById(R.id.device_name)).getText() + ")", text(s, R.id.txtDefaultPrinter));
    }
}
