/*
 * Keeps one SQLiteOpenHelper per process over SmartTaskManager.db and creates its three tables the
 * first time the file is made. insert, update, delete, query and rawQuery each log the caller and
 * the operation, then run it. The where strings of update and delete take no arguments, so any
 * values must already be written into them. Returned cursors belong to the caller, who closes
 * them.
 */
package com.evlavan.SmartTaskManager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlavan.SmartTaskManager.util.Logger;

/**
 * The older version's database: installed apps, favourite apps and the apps to end automatically.
 * Each call names its caller first, for the log.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set once under the class lock in getInstance and kept for the life of the process.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, "SmartTaskManager.db", null, 1);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Holds the application context, so the shared helper never keeps an activity alive.
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PACKAGE_NAME is UNIQUE in all three tables, so each package can have at most one row per
        // table.
        db.execSQL("CREATE TABLE TB_APP_LIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, LANG_CODE TEXT,"
                + " PACKAGE_NAME TEXT UNIQUE, MAIN_ACTIVITY TEXT, APP_NAME TEXT, APP_VERSION TEXT,"
                + " APP_SOURCE_DIR TEXT, APP_DATA_DIR TEXT, APP_SIZE INTEGER, REG_DATE INTEGER,"
                + " IS_PRELOAD TEXT, INSTALLED_DATE TEXT)");
        db.execSQL("CREATE TABLE TB_FAVORITE_APP_LIST (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " PACKAGE_NAME TEXT UNIQUE, REG_DATE INTEGER)");
        db.execSQL("CREATE TABLE TB_AUTO_END_LIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, PACKAGE_NAME TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when the row could not be written.
     */
    public long insert(String caller, String table, ContentValues values) {
        Logger.debug("DatabaseHelper", "STM", caller + " insert " + table);
        // SQLiteDatabase.insert catches a constraint error and returns -1, for example when the
        // package already has a row in one of these UNIQUE tables.
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(String caller, String table, ContentValues values, String where) {
        Logger.debug("DatabaseHelper", "STM", caller + " update " + table);
        // A null where updates every row of the table.
        return getWritableDatabase().update(table, values, where, null);
    }

    /**
     * True when at least one row was deleted.
     */
    public boolean delete(String caller, String table, String where) {
        Logger.debug("DatabaseHelper", "STM", caller + " delete " + table);
        // A null where deletes every row. The count of deleted rows is reduced to a yes or no.
        return getWritableDatabase().delete(table, where, null) > 0;
    }

    public Cursor query(String caller, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        Logger.debug("DatabaseHelper", "STM", caller + " query " + table);
        // Null columns selects all columns, and each other null drops its clause.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String caller, String sql, String[] selectionArgs) {
        // The whole SQL text goes to the log, including any values written into it.
        Logger.debug("DatabaseHelper", "STM", caller + " rawQuery " + sql);
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}
