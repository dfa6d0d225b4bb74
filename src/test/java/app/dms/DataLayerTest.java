package app.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context ctx;
    private SQLiteDatabase db;

    @Before
    public void open() {
        ctx = RuntimeEnvironment.getApplication();
        db = new DmsDatabaseHelper(ctx).getWritableDatabase();
    }

    @After
    public void close() {
        db.close();
    }

    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void createsSchemaWithSeedRows() {
        assertTrue(ctx.getDatabasePath("dms.db").exists());
        assertEquals(DmsDatabaseHelper.getVersion(), db.getVersion());
        for (String t : new String[]{"application", "ccm_repair", "labor_rate", "maersk_mode",
                "maersk_manufacturer", "responsible_party", "units_of_measure"}) {
            assertTrue(t, count(t) > 0);
        }
        assertEquals(12, count("ccm_repair"));
        assertEquals(0, count("user_locations"));
    }

    @Test
    public void upgradeRecreatesUserLocations() {
        db.execSQL("INSERT INTO info (_id) VALUES (1)");
        insertUserLocation("7");
        new DmsDatabaseHelper(ctx).onUpgrade(db, 74, 75);
        assertEquals(0, count("user_locations"));
        assertEquals(1, count("info"));
    }

    @Test
    public void importsTwoTablesAfterClear() throws Exception {
        insertUserLocation("99");
        String reply = "meta\tDMS\t6\n"
                + "CLEAR\tuser_locations\n"
                + "INSERTHERE\t4\n"
                + "\u0007mechanic\tmechanic_id\tdescription\tNoSuchColumn\n"
                + "11\tJoe Wrench\tx\n"
                + "\u0007equipsize\tsizetype\tdescription\n"
                + "40\tForty foot\n";
        DatabaseSync.importServerData(ctx, db, reply.getBytes(StandardCharsets.UTF_8), null);
        assertEquals(0, count("user_locations"));
        assertEquals("Joe Wrench", DatabaseUtils.stringForQuery(db,
                "SELECT description FROM mechanic WHERE mechanic_id = ?", new String[]{"11"}));
        assertEquals("Forty foot", DatabaseUtils.stringForQuery(db,
                "SELECT description FROM equipsize WHERE sizetype = ?", new String[]{"40"}));
    }

    @Test
    public void refusesReplyWithoutMetaLine() throws Exception {
        try {
            DatabaseSync.importServerData(ctx, db, "<html>Server error</html>\n".getBytes(), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid server response", e.getMessage());
        }
    }

    @Test
    public void exportsRowsInImportFormat() throws Exception {
        db.execSQL("INSERT INTO outgate (_id, ogUnitID) VALUES (1, 'ABCU1234560')");
        DatabaseSync.exportOutgate(ctx, db);
        String[] lines = read("outgate").split("\r\n");
        assertTrue(lines[0].startsWith("\u0007outgate\t_id\t"));
        assertTrue(lines[1].startsWith("1\t"));
        assertTrue(lines[1].contains("\tABCU1234560\t"));
    }

    private void insertUserLocation(String id) {
        // every column up to VStatus is NOT NULL
        StringBuilder sql = new StringBuilder("INSERT INTO user_locations VALUES (?");
        for (int i = 1; i < 37; i++) sql.append(", '1'");
        db.execSQL(sql.append(", 'N', '0', '0', 'N', 'N', 'N')").toString(), new Object[]{id});
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(ctx.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }
}
