package com.brivovex.sdk.union.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brivovex.sdk.union.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads and writes the stored accounts of DBOpenHelper's table user. */
public class PersonService {
    private final DBOpenHelper dbOpenHelper;

    public PersonService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * The rows of the table, newest time first; only those whose column equals value when column is given.
     * Each row: id, name, pass, normalPass, status, time and time_2 (the time for display).
     */
    public List<Map<String, Object>> checkUserInfo(String table, String column, String value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // table and column go into the SQL text as given. Only value is passed as a bound
        // argument.
        Cursor cursor = column == null
                ? db.rawQuery("select * from " + table + " order by time desc", null)
                : db.rawQuery("select * from " + table + " where " + column + " = ? order by time desc", new String[]{value});
        try {
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<>();
                for (String key : new String[]{"id", "name", "pass", "normalPass", "status", "time"}) {
                    // Every column is read as text, so status and time come back as strings.
                    row.put(key, cursor.getString(cursor.getColumnIndex(key)));
                }
                String time = (String) row.get("time");
                // rows stored by the game page keep their time as display text already
                row.put("time_2", TextUtils.isDigitsOnly(time) ? Time.formatTime(Long.parseLong(time)) : time);
                rows.add(row);
            }
        } finally {
            // The cursor and the database are closed even when a read throws. The maps already
            // hold their values as strings.
            cursor.close();
            db.close();
        }
        return rows;
    }

    public void save(String name, String pass, int status, long time, String normalPass) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pass", pass);
        values.put("status", status);
        values.put("time", time);
        values.put("normalPass", normalPass);
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Every call adds a new row. Saving a name that is already stored leaves two rows for it,
        // and reads list both.
        db.insert("user", null, values);
        db.close();
    }

    public void delete(String name) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Removes every row with that name, duplicates included.
        db.delete("user", "name = ?", new String[]{name});
        db.close();
    }
}
