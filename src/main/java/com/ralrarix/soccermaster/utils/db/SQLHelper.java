/*
 * Opens the local SQLite database and creates its single channel table the first time the database
 * file is made. The public column-name constants let other code build queries against that table.
 */
package com.ralrarix.soccermaster.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库, holding the table of tournament channels of the matches page.
 */
public class SQLHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "soccer.db";
    public static final int VERSION = 1;

    public static final String TABLE_CHANNEL = "channel";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ORDERID = "orderId";
    public static final String SELECTED = "selected";

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows get their own auto-increment _id key in addition to the id column, so the table
        // itself does not stop two rows from sharing the same id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ID + " INTEGER, " + NAME + " TEXT, " + ORDERID + " INTEGER, " + SELECTED + " INTEGER)");
    }

    /**
     * Empty because VERSION is still 1; a raised VERSION would call this on the existing file and
     * leave the channel table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
