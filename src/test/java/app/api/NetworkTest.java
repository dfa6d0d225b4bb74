/*
 * Checks the network layer against the server that StandInServer runs: a sign-in reply imported
 * into the database, the version checks and table updates after sign-in, and the headers the gate
 * API clients send. open() starts the server, opens a writable database and builds DmsApi on it,
 * in that order, since DmsApi takes the open database. Each test then reads its results back with
 * SQL through query() or a row count.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.Headers;
import com.valnelio.dmsv2.AppUtils;
import com.valnelio.dmsv2.ObjectModels.EstimatePhotoLookupResponse;
import com.valnelio.dmsv2.ObjectModels.GateAPI;
import com.valnelio.dmsv2.SignedIn;

import java.util.List;

import app.dms.DatabaseSync;
import app.dms.DmsDatabaseHelper;
import okhttp3.Credentials;
import retrofit2.Response;
import stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Context ctx;
    private SQLiteDatabase db;
    private DmsApi dms;

    @Before
    public void open() throws Exception {
        StandInServer.start();
        ctx = RuntimeEnvironment.getApplication();
        db = new DmsDatabaseHelper(ctx).getWritableDatabase();
        // Writes the default server settings that the gate API clients read too
        dms = new DmsApi(ctx, db);
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Signs in with a fixed user name and app version "1.0" and returns the raw reply bytes, which
     * DatabaseSync.importServerData parses.
     */
    private byte[] signIn(String password) throws Exception {
        return dms.login("jsmith", password, "1.0", "", "", "", "Robolectric", "WIFI");
    }

    /**
     * Returns only the first column of the first row as text, which is why the checks below fold
     * multi-row results into one string with group_concat.
     */
    private String query(String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    @Test
    public void signInImportsTheUsersLocations() throws Exception {
        // The raw sign-in reply is imported at once, with null as the last argument, so the
        // locations and the mechanic list are in their tables before the queries run.
        DatabaseSync.importServerData(ctx, db, signIn("depot123"), null);
        assertEquals("11 Main Yard, 12 Reefer Yard",
                query("SELECT group_concat(LocationID || ' ' || LocationName, ', ') FROM user_locations WHERE UserID = 'JSMITH'"));
        // The row count shows the two locations joined above are the whole table.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "user_locations"));
        assertEquals("Joe Wrench", query("SELECT description FROM mechanic WHERE mechanic_id = 'M01'"));
    }

    @Test
    public void versionCheckAndUpdatesFillTheChosenLocationsTables() throws Exception {
        // Sign-in, the chosen location, the version checks and the four updates
        SignedIn.asJsmith(ctx);
        assertEquals("7 3", query("SELECT tariff_id || ' ' || tariff_version FROM tariff_latest_version"));
        assertEquals("7 3", query("SELECT tariff_id || ' ' || tariff_version FROM info"));
        assertEquals("P100 P200", query("SELECT group_concat(part_id, ' ') FROM part_by_tariff_client"));
        // The inner ORDER BY fixes the order group_concat sees; "7 7 7 8 8" means three category
        // rows for tariff 7 and two for tariff 8.
        assertEquals("7 7 7 8 8", query("SELECT group_concat(tariff_id, ' ') FROM (SELECT tariff_id FROM category ORDER BY tariff_id)"));
        assertEquals("G1 G2", query("SELECT group_concat(gate_code, ' ') FROM gate_name"));
        // group_concat's default separator is a comma, so "220" with no comma means exactly one
        // row.
        assertEquals("220", query("SELECT group_concat(rate_code) FROM misc_monitoring_charges"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "variance_code"));
    }

    @Test
    public void gateApiClientsReachTheServerWithTheirHeaders() throws Exception {
        // execute() runs the call on the test thread and returns once the reply is in, so the body
        // is ready for the checks below.
        Response<GateAPI.ResponseContainer<List<GateAPI.HistoryResult>>> history =
                new EnvironmentApiClient(db, ctx).getApi().getEquipmentHistory("120", "HLXU1234577").execute();
        assertTrue(history.body().success);
        assertEquals(3, history.body().data.size());
        assertEquals("E1002", history.body().data.get(1).eir);
        assertEquals(15, history.body().data.get(1).statusCode);
        // lastHeaders holds the headers of the most recent request, so it is read again after the
        // second call.
        Headers sent = StandInServer.lastHeaders;
        assertEquals(Credentials.basic(GateAPI.UserName, GateAPI.Password), sent.getFirst("Authorization"));
        // Expected values come from AppUtils for the same context, as decimal strings; element 0
        // of getLinkBandwidthKbps is sent as DownSpeed and element 1, checked below, as UpSpeed.
        assertEquals(Integer.toString(AppUtils.getWifiSignalLevel(ctx)), sent.getFirst("SigStrength"));
        assertEquals(Integer.toString(AppUtils.getLinkBandwidthKbps(ctx)[0]), sent.getFirst("DownSpeed"));

        EstimatePhotoLookupResponse photos = new ServiceHolder(db, ctx).getApi()
                .fetchEstimatePhotos("JSMITH", "120", "10", "11", "500", "E5001").execute().body();
        assertEquals("Success", photos.getEstimatePhotosStatus().getStatus());
        assertEquals(2, photos.getEstimatePhotosResponse().getPhotos().size());
        assertTrue(photos.getEstimatePhotosResponse().getPhotos().get(1).getPhotoUrl().endsWith("/E5001_2.jpg"));
        sent = StandInServer.lastHeaders;
        assertEquals(Integer.toString(AppUtils.getLinkBandwidthKbps(ctx)[1]), sent.getFirst("UpSpeed"));
        // Only the length of the Build header is fixed here, not its value.
        assertEquals(12, sent.getFirst("Build").length());
    }
}
