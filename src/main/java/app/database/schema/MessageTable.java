/*
 * Defines the message table, whose rows hold a text message_detail with integer message and
 * estimate line numbers; getColumns returns its four column names in CREATE order.
 */
package app.database.schema;

import android.database.sqlite.SQLiteDatabase;

public abstract class MessageTable
{
    public static String[] getColumns()
    {
        return new String[]{"_id", "message_detail", "message_line_nmbr", "estimate_line_nmbr"};
    }

    public static void createTable(SQLiteDatabase database)
    {
        database.execSQL("CREATE TABLE message(_id integer primary key, message_detail text, message_line_nmbr integer, estimate_line_nmbr integer);");
    }
}
