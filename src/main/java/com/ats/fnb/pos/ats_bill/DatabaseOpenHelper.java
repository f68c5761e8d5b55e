/*
 * Opens the prepackaged SQLite database GG1_SQLITE.db from the app assets through
 * SQLiteAssetHelper, at schema version 1.
 */
package com.ats.fnb.pos.ats_bill;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
    private final static int DATABASE_VERSION = 1;
    private final static String DATABASE_NAME = "GG1_SQLITE.db";

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
