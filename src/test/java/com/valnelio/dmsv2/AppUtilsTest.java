/*
 * Checks the gate printouts and booking tickets that AppUtils builds, and its equipment ID
 * validation. setUp inserts one user_locations row and sets the client name and issuer; each test
 * then sets the client ID it needs, as some output changes with it. Requests and units are GateAPI
 * inner classes, so each is created through the shared api instance.
 */
package com.valnelio.dmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.dms.DmsDatabaseHelper;
import app.sync.receiver.ClientInfo;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private Application ctx;
    private SQLiteDatabase db;
    private final GateAPI api = new GateAPI();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DmsDatabaseHelper(ctx).getWritableDatabase();
        // Every column the schema helper lists gets "0", so no NOT NULL column is left empty; the
        // few the printouts read are then overwritten.
        ContentValues row = new ContentValues();
        for (String column : app.database.schema.DatabaseHelper.getColumns()) {
            row.put(column, "0");
        }
        row.remove("_id");
        row.put("ClientID", "041");
        row.put("LocationID", 7);
        row.put("LocationName", "North Yard");
        db.insert("user_locations", null, row);
        AppUtils.setClientName(ctx, "Harbor Lines");
        AppUtils.setIssuedByID(ctx, "jdoe");
    }

    /**
     * Status is always 1 here, which is why the expected bodies show "Status:\t1".
     */
    private GateAPI.FindUnit unit(String id, int type, String client) {
        GateAPI.FindUnit u = api.new FindUnit();
        u.fullUnitID = id;
        u.type = (short) type;
        u.clientName = client;
        u.status = 1;
        return u;
    }

    @Test
    public void inGateEirFromRequestAndDatabase() {
        AppUtils.setClientID(ctx, "041");
        GateAPI.InGateFindEquipmentResult found = api.new InGateFindEquipmentResult();
        found.equipment = unit("CSQU3054383", 2, "Ocean Co");
        found.equipment.comments = "dented door";
        found.isLoadedCargo = true;
        found.consigneeName = "Acme Foods";
        found.acceptanceNumber = "ACC-9";
        found.dateStampString = "06/01/24 10:15";
        GateAPI.GateInSubmitRequest request = api.new GateInSubmitRequest("ABCD", "Fast Haul", "Sam Driver",
                "T-12", "PL8", (short) 41, (short) 1, (short) 7, (short) 2, "u1", "Gate 2",
                null, null, 1, "S1", null, null, 20000, found);

        // The expected depot line comes from the user_locations row, "North Yard (7)", not from
        // the request's "Gate 2"; the client line shows 41 with no leading zero though the setting
        // is "041".
        ClientInfo eir = AppUtils.buildInGatePrintout(ctx, db, "EIR-100", request, "/pics/signature.jpg",
                "40 HC", "", "", false);

        assertTrue(eir.getHeader(), eir.getHeader().contains("Interchange:\tEIR-100\nClient:\tHarbor Lines (41)\n"
                + "Depot:\tNorth Yard (7)\nIssued By:\tjdoe\nDate:\t06/01/24 10:15\n"));
        assertTrue(eir.getHeader().contains("Acceptance #:\tACC-9\nSCAC:\tABCD"));
        assertTrue(eir.getBody(), eir.getBody().startsWith("Customer:\tAcme Foods\nEquipment ID:\tCSQU3054383\n"
                + "Type:\tContainer\nSize:\t40 HC\nStatus:\t1\nComments:\tdented door\n"));
        // With client 041 the loaded cargo line is left out even though isLoadedCargo is true; the
        // next test shows client 083 printing it.
        assertFalse(eir.getBody().contains("Loaded Cargo"));
        assertEquals("Truck #:\tT-12\nDriver:\tSam Driver\nLicense Plate:\tPL8\nTrucking Co:\tFast Haul", eir.getSecondSection());
        assertEquals("/pics/signature.jpg", eir.getImagePath());
    }

    @Test
    public void outGateReprintForClient083AddsLoadedCargo() {
        AppUtils.setClientID(ctx, "083");
        GateAPI.OutGateFindEquipmentResult found = api.new OutGateFindEquipmentResult();
        found.equipment = unit("TGHU1234567", 3, "Cold Co");
        found.companion = unit("CHZ123456", 1, "Cold Co");
        found.isLoadedCargo = true;
        found.loadType = 1;
        found.bookingNumber = "BK-5";
        found.weight = 40000;
        GateAPI.GateOutSubmitRequest request = api.new GateOutSubmitRequest("WXYZ", "Co", "Al", "T9", "P9",
                (short) 83, (short) 1, (short) 7, (short) 2, "clerk9", "East Gate", null, found);

        // With the last argument true, the expected header gains a blank line and an "EIR
        // Reprinted: " line right after the interchange number.
        ClientInfo eir = AppUtils.buildOutGatePrintout(ctx, db, "EIR-200", request, null, "20", "40", "", true);

        String header = eir.getHeader();
        assertTrue(header, header.startsWith("Interchange:\tEIR-200\n\nEIR Reprinted: "));
        // Unlike the in-gate printout, the depot name here is the request's "East Gate", with
        // location 7.
        assertTrue(header, header.contains("Depot:\tEast Gate (7)\nIssued By:\tclerk9\n"));
        assertTrue(header, header.contains("Booking #:\tBK-5\n"));
        String body = eir.getBody();
        // Type 2 printed "Container" above and type 1 prints "Chassis"; the companion takes the
        // second size argument, "40".
        assertTrue(body, body.contains("Companion ID:\tCHZ123456\nType:\tChassis\nSize:\t40\n"));
        // loadType 1 prints "Export", and an unset first receive date prints "None".
        assertTrue(body, body.contains("Loaded Cargo:\tYes\nLoad Type:\tExport\nBooking #:\tBK-5\n"
                + "First Receive Date:\tNone\n"));
        assertTrue(body, body.contains("Weight:\t40000 Lbs.\n"));
        assertNull(eir.getImagePath());
    }

    @Test
    public void bookingTicketsFromSummaryAndInfoTable() {
        AppUtils.setClientID(ctx, "083");
        GateAPI.BookingSummary summary = api.new BookingSummary();
        summary.booking = "BK-7";
        summary.client = "Harbor Lines";
        summary.flexbooking = true;
        GateAPI.KeyValuePair pair = api.new KeyValuePair();
        pair.key = "40HC";
        pair.value = 3;
        summary.summary = java.util.Collections.singletonList(pair);

        // flexbooking true prints "YES", and each pair prints as key, value and "remaining", here
        // "40HC 3 remaining"; a summary yields no trucker line.
        String ticket = AppUtils.buildBookingTicketText(ctx, summary);
        assertTrue(ticket, ticket.contains("Customer: Harbor Lines\nBooking: BK-7\nFlex Booking: YES\n"));
        assertTrue(ticket.contains("40HC 3 remaining\n"));
        assertTrue(ticket.contains("Driver Name: "));
        assertFalse(ticket.contains("Trucker:"));

        // The info columns carry ticket fields: estimate_number the booking, message the summary,
        // unit_number the comments, tariff_id the customer, re_hours the trucker. The message
        // holds a literal backslash and n, not a newline.
        db.execSQL("INSERT INTO info (estimate_number, message, unit_number, tariff_id, re_hours) VALUES (?,?,?,?,?)",
                new Object[]{"BK-8", "Booking summary\\n20GP 2 remaining", "call ahead", "Acme", "SCAC1"});
        String fromDb = AppUtils.getEstimateTicketText(ctx, db);
        assertTrue(fromDb, fromDb.contains("Trucker: SCAC1\nCustomer: Acme\nBooking: BK-8\n"));
        // The part of the message after the escaped line break is expected between two dashed
        // rules.
        assertTrue(fromDb, fromDb.contains("--------------\n20GP 2 remaining\n--------------\n"));
        assertTrue(fromDb.contains("Comments: call ahead\n"));
    }

    @Test
    public void checkDigitAcceptsValidIdAndNamesFault() {
        // A valid ID gives null from checkDigitError but an empty string from validateEquipmentId,
        // which also accepts lower case.
        assertNull(AppUtils.checkDigitError("CSQU3054383"));
        assertEquals("", AppUtils.validateEquipmentId("csqu3054383", 2));
        assertEquals("Invalid Unit ID. Enter a 4 letter prefix with 7 number suffix", AppUtils.validateEquipmentId("", 2));

        // Positions count from 1: a wrong final digit is reported at 11, a digit in the letter
        // prefix at 3, a letter among the digits at 6.
        assertEquals("Invalid character in 11 digit equipment ID position 11: \"4\"",
                AppUtils.checkDigitError("CSQU3054384"));
        assertEquals("Invalid character in 11 digit equipment ID position 3: \"1\"",
                AppUtils.checkDigitError("CS1U3054383"));
        assertEquals("Invalid character in 11 digit equipment ID position 6: \"X\"",
                AppUtils.checkDigitError("CSQU3X54383"));
        // For the same bad check digit, validateEquipmentId gives its own message instead of
        // checkDigitError's.
        assertEquals("Invalid check digit character found in position 11",
                AppUtils.validateEquipmentId("CSQU3054384", 3));
    }
}
