/*
 * Opens the SQLite file yw_user.db and creates its single user table.
 */
package com.brivovex.sdk.union.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local store of the accounts used on this device (table user). */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "yw_user.db";
    private static final int DB_VERSION = 1;

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // normalPass defaults to an empty string and status to 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (id integer primary key autoincrement, name varchar(64),"
                + " pass varchar(64), normalPass varchar(64) default '', status integer default 0, time integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so raising DB_VERSION deletes every stored account.
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }
}
