/*
 * Defines the category table and its column list for hasColumn. Categories are keyed by the pair
 * of category_id and tariff_id, so the same category_id can recur under different tariffs.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class CategoryTable {
    public static final String TABLE_NAME = "category";

    public static String[] getColumns() {
        return new String[]{
                "category_id",
                "tariff_id",
                "application_id",
                "description"
        };
    }

    public static void create(SQLiteDatabase database) {
        // application_id refers to application.id; SQLite checks this only while foreign key
        // enforcement is switched on for the connection.
        database.execSQL("CREATE TABLE category(" +
                "category_id integer, " +
                "tariff_id integer, " +
                "application_id integer, " +
                "description text, " +
                "FOREIGN KEY (application_id) REFERENCES application (id), " +
                "PRIMARY KEY (category_id,tariff_id" +
                "));"
        );
    }

}
