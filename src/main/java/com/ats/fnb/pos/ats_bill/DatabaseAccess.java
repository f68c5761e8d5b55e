package com.ats.fnb.pos.ats_bill;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the local SQLite database (the GG1_SQLITE.db asset) that every screen reads through
 * the static field. LoginActivity opens it before any other screen runs.
 */
public class DatabaseAccess {
    public static SQLiteDatabase database;

    public static void open(Context context) {
        if (database != null && database.isOpen()) {
            return;
        }
        database = new DatabaseOpenHelper(context.getApplicationContext()).getWritableDatabase();
    }
}
