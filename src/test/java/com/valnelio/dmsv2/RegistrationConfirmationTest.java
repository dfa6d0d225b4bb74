/*
 * Exercises the device activation screen, which confirms a registration with an emailed password.
 * setUp starts the server and writes a registration id and email into default preferences before
 * building the screen, which shows that email. confirm types a password, clicks, then polls until
 * the screen finishes or a new non-progress alert appears, and returns that alert's message or
 * null.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationConfirmationTest {

    private Application app;
    private SharedPreferences prefs;
    private RegistrationConfirmation screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device activates before anyone signs in on it
        stubs.server.StandInServer.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("registrationid", 7).putString("registrationemail", "jsmith@example.com").commit();
        screen = Robolectric.buildActivity(RegistrationConfirmation.class,
                new Intent(app, RegistrationConfirmation.class)).setup().get();
    }

    /** Types the password and confirms; returns the message shown, or null when the screen closed. */
    private String confirm(String password) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.registrationconfirm_password)).setText(password);
        // The previous alert is kept so the loop can tell a new message from one shown before, as
        // in the second call of the refusal test.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.registrationconfirm_button).performClick();
        // Progress dialogs are alerts too, so the loop keeps waiting past them; 500 passes of 10
        // ms give about five seconds.
        for (int i = 0; i < 500 && !screen.isFinishing() && (ShadowAlertDialog.getLatestAlertDialog() == before
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.isFinishing() ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void activatesWithEmailedPassword() throws Exception {
        assertTrue(((TextView) screen.findViewById(R.id.registrationconfirm_text)).getText().toString()
                .contains("jsmith@example.com"));
        // Status is 1 once the screen is created; the right password moves it to 2 and the screen
        // finishes with code 500.
        assertEquals(1, prefs.getInt("registrationstatus", 0));
        assertEquals(null, confirm("K7Q2M9"));
        assertEquals(500, shadowOf(screen).getResultCode());
        assertEquals(2, prefs.getInt("registrationstatus", 0));
    }

    @Test
    public void refusesEmptyOrWrongPasswordAndBackCancels() throws Exception {
        assertEquals("Please enter password", confirm(""));
        // One character off is refused and the status stays 1; pressing back then finishes the
        // screen with code 505.
        assertEquals("Invalid password", confirm("K7Q2M8"));
        assertEquals(1, prefs.getInt("registrationstatus", 0));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(505, shadowOf(screen).getResultCode());
    }
}
