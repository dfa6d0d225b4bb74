/*
 * Creates casing_brand, whose only column, description, is also its primary key, so each brand
 * text can be stored once; getColumns exposes that single name to hasColumn.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class CasingBrandTable {
    public static final String TABLE_NAME = "casing_brand";

    public static String[] getColumns() {
        return new String[]{"description"};
    }

    public static void create(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE casing_brand(" +
                "description text primary key " +
                ");"
        );
    }
}
