package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import app.dms.DmsDatabaseHelper;

import com.valnelio.dmsv2.print_service.ZebraPrintService;
import com.zebra.sdk.comm.BluetoothConnection;

import java.time.Duration;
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
        @RealObject
        private AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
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
        StandInServer.start();
    }

    /** Runs the main looper until the supplier gives something other than null or false. */
    private static <T> T waitFor(Supplier<T> check) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = check.get();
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
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    private UserLocations signIn(String user, String password) throws InterruptedException {
        Login login = typeAndSignIn(user, password);
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        return Robolectric.buildActivity(UserLocations.class, next).setup().visible().get();
    }

    /** Picks the popup item with this title, answers the settings update, returns the screen started. */
    private Intent pick(Activity screen, int button, String title) throws InterruptedException {
        screen.findViewById(button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem chosen = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title) && popup.getMenu().getItem(i).isVisible()) {
                chosen = popup.getMenu().getItem(i);
            }
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
        return waitFor(() -> {
            AlertDialog d = latestDialog();
            if (d != null && d.isShowing() && "Settings Update".equals(String.valueOf(shadowOf(d).getTitle()))) {
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            return shadowOf(screen).getNextStartedActivity();
        });
    }

    private static void choose(Activity screen, int spinner, int position) throws InterruptedException {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        waitFor(() -> ((Spinner) screen.findViewById(spinner)).getSelectedItemPosition() == position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void exitAsksAndClosesAboutShowsTheVersion() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        shadowOf(login).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(login).getNextStartedActivity();
        Activity aboutScreen = Robolectric.buildActivity(About.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) aboutScreen.findViewById(R.id.about_version)).getText().toString());

        shadowOf(login).clickMenuItem(R.id.action_exit);
        AlertDialog ask = latestDialog();
        assertEquals("Exit Depot App?", String.valueOf(shadowOf(ask).getMessage()));
        assertFalse(login.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void seededUserSignsInAndLandsOnUserLocations() throws Exception {
        UserLocations hub = signIn("jsmith", "depot123");
        assertEquals("JSMITH", AppUtils.getIssuedByID(hub));
        assertEquals("Harbor Lines ::: JSMITH", ((TextView) hub.findViewById(R.id.user_name)).getText().toString());
        assertEquals("10 - North Terminal", ((Spinner) hub.findViewById(R.id.facility_code)).getSelectedItem());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        Login login = typeAndSignIn("JSMITH", "depot124");
        AlertDialog refusal = waitFor(() -> latestDialog() instanceof ProgressDialog ? null : latestDialog());
        assertEquals("Invalid server response", String.valueOf(shadowOf(refusal).getMessage()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyCall() {
        Login login = typeAndSignIn("JSMITH", "");
        assertEquals("Please enter a password", String.valueOf(shadowOf(latestDialog()).getMessage()));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog);
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void choosingWhereToWorkRunsTheVersionCheckAndUpdate() throws Exception {
        UserLocations hub = signIn("JSMITH", "depot123");
        choose(hub, R.id.location_code, 1);
        choose(hub, R.id.client_id, 1);
        assertEquals(11, AppUtils.getDepotID(hub));
        assertEquals(500, AppUtils.getBillToClientID(hub));
        assertTrue(hub.findViewById(R.id.userActionButton).isEnabled());

        // RG Services as the first pick: the one update brings every area's tables
        Intent next = pick(hub, R.id.userActionButton, "RG Services");
        assertEquals(MonitorSelectRGService.class.getName(), next.getComponent().getClassName());
        ProgressDialog progress = (ProgressDialog) latestDialog();
        assertEquals(100, progress.getProgress());
        SQLiteDatabase db = new DmsDatabaseHelper(hub).getReadableDatabase();
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "category", "tariff_id = 7"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "category", "tariff_id = 8"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "power_types"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "variance_code"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tariff_version", "_id = 7 AND tariff_version = 3 AND depot_id = '11'"));
        db.close();
        Spinner categories = Robolectric.buildActivity(MonitorSelectRGService.class, next).setup().get().findViewById(R.id.spCategory);
        assertEquals(2, categories.getCount());
    }

    @Test
    public void bookingFoundPrintsTheManipulationTicket() throws Exception {
        SignedIn.retrofitOnMainLooper();
        UserLocations hub = signIn("MLOPEZ", "gate789");
        waitFor(() -> hub.findViewById(R.id.clientEstimateButton).isEnabled());
        SQLiteDatabase db = new DmsDatabaseHelper(hub).getWritableDatabase();
        SignedIn.pairDefaultPrinter(db, "00:22:58:3C:A1:19");
        db.close();
        Intent booking = pick(hub, R.id.clientEstimateButton, "Booking");
        shadowOf(hub).receiveResult(booking, 1000, new Intent().putExtra("BookingNumber", "BK4001"));
        AlertDialog found = waitFor(() -> "Booking Found".equals(String.valueOf(shadowOf(latestDialog()).getTitle())) ? latestDialog() : null);
        found.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Robolectric.buildIntentService(ZebraPrintService.class, waitFor(() -> shadowOf(hub).getNextStartedService())).create().handleIntent();
        String sent = waitFor(() -> {
            byte[] bytes = BluetoothConnection.received("00:22:58:3C:A1:19");
            return bytes != null && new String(bytes).contains("^XZ") ? new String(bytes) : null;
        });
        assertTrue(sent, sent.contains("Customer: Example Line") && sent.contains("Booking: BK4001") && sent.contains("Flex Booking: YES")
                && sent.contains("40 ft 2 remaining"));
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
        shadowOf(hub).receiveResult(gate, Activity.RESULT_CANCELED, null);

        Intent monitoring = pick(hub, R.id.clientOptionsButton, "Monitor Ticket");
        assertEquals(MonitorTicket.class.getName(), monitoring.getComponent().getClassName());

        shadowOf(hub).clickMenuItem(R.id.action_production);
        Intent production = shadowOf(hub).getNextStartedActivity();
        assertEquals(ProductionHours.class.getName(), production.getComponent().getClassName());
        shadowOf(hub).receiveResult(production, Activity.RESULT_CANCELED, null);

        choose(hub, R.id.client_id, 2);
        Intent estimates = pick(hub, R.id.userActionButton, "Unsubmitted Estimates");
        assertEquals(UnsubmittedEstimateList.class.getName(), estimates.getComponent().getClassName());

        Intent inspection = pick(hub, R.id.clientRepairButton, "Chassis Inspection");
        assertEquals(InspectionContainer.class.getName(), inspection.getComponent().getClassName());
        assertEquals(1, inspection.getIntExtra("EquipmentID", 0));
        shadowOf(hub).receiveResult(inspection, Activity.RESULT_CANCELED, null);
        assertFalse(hub.isFinishing());

        shadowOf(hub).clickMenuItem(R.id.action_logout);
        assertTrue(hub.isFinishing());
    }
}
