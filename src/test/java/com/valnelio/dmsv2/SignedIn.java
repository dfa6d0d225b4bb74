package com.valnelio.dmsv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.api.DmsApi;
import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import stubs.server.StandInServer;

/**
 * Test helpers: signs in as a seeded user (JSMITH: client 120 at North Terminal / Main Yard) and picks
 * where to work as UserLocations does, with the updates run; pairs a default printer; waits on the main looper.
 */
public final class SignedIn {
    private SignedIn() {
    }

    public static void asJsmith(Context ctx) throws Exception {
        as(ctx, "JSMITH", "depot123", "120", 10, 11, 500);
    }

    /** Signs in as this seeded user and leaves the client, facility, location and bill-to as the hub does once they are picked. */
    public static void as(Context ctx, String user, String password, String client, int facility, int location, int billTo) throws Exception {
        StandInServer.start();
        // FileProvider keeps the first test's Pictures root; each Robolectric test has its own
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        SQLiteDatabase db = new DmsDatabaseHelper(ctx).getWritableDatabase();
        try {
            DmsApi dms = new DmsApi(ctx, db);
            DatabaseSync.importServerData(ctx, db, dms.login(user, password, "1.0", "", "", "", "Robolectric", "WIFI"), null);
            AppUtils.setIssuedByID(ctx, user);
            AppUtils.setClientID(ctx, client);
            AppUtils.setFacilityID(ctx, facility);
            AppUtils.setDepotID(ctx, location);
            AppUtils.setBillToClientID(ctx, billTo);
            DatabaseSync.importServerData(ctx, db, dms.fetchServiceVersion("100"), null);
            DatabaseSync.importServerData(ctx, db, dms.fetchTariffVersion(), null);
            for (int update : new int[]{100, 200, 300, 400}) {
                DatabaseSync.importServerData(ctx, db, dms.fetchUpdate(update), null);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Retrofit picks its platform once per JVM by the VM's name; its Android platform is set, so that
     * as on a device the callbacks come on the main looper (not on OkHttp's thread).
     */
    public static void retrofitOnMainLooper() throws Exception {
        java.lang.reflect.Field platform = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
        java.lang.reflect.Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(platform), unsafe.staticFieldOffset(platform), android.newInstance());
    }

    /** Pairs the printer with the Bluetooth adapter and stores it as the default printer. */
    public static void pairDefaultPrinter(SQLiteDatabase db, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(mac)));
        db.execSQL("INSERT INTO printers (printer_mac_address, printer_name, default_printer) VALUES (?, 'ZQ', '1')", new Object[]{mac});
    }

    /** Runs the main looper until done holds, for up to about ten seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
