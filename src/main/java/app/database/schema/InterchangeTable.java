package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

/**
 * CREATE TABLE interchange (
 _id integer primary key,
 interchange_number text,
 unit_id text,
 condition text,
 interchange_date text

 );
 */
public abstract class InterchangeTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "interchange_number", "unit_id", "condition", "interchange_date"};
    }

    /**
     * There is no onUpgrade. This throws if interchange already exists because it uses plain
     * CREATE TABLE.
     */
    public static void createTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE interchange(_id integer primary key, interchange_number text, unit_id text, condition text, interchange_date text );");
    }
}
