/*
 * Keeps one shared SQLite database holding a WORKER_DATA table of blobs and a WORKER_EVENTS table
 * of event details, both keyed by an autoincrement ID. Callers get the helper through getInstance,
 * which caches the first instance in a static field. The read and write methods all go through
 * that cached instance. Reads run a structured or raw query and turn the cursor into a JSONArray
 * with one JSONObject per row. Writes compile a statement, bind string arguments and report
 * success as a boolean. startTransaction or beginTransaction is meant to come before the matching
 * commitTransaction.
 */
package net.fenmetor.hackguardenterprise.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared SQLite helper for the "fenmetor" database, which has two tables. Rows get their
 * Timestamp from CURRENT_TIMESTAMP when none is given.
 */
public class AppDatabase extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, and that method
     * leaves the tables as they are.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "fenmetor";
    /**
     * Shared helper that getInstance returns and that the query and write methods use in place of
     * this.
     */
    private static AppDatabase instance;
    private static final String CREATE_DATA_TABLE_SQL =
            "CREATE TABLE WORKER_DATA (" +
                    "ID INTEGER PRIMARY KEY   AUTOINCREMENT, " +
                    "DATA           BLOB    NOT NULL,  " +
                    "WORKERTYPE        CHAR(50),  " +
                    "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
    private static final String CREATE_EVENTS_TABLE_SQL =
            "CREATE TABLE WORKER_EVENTS (" +
                    "ID INTEGER PRIMARY KEY    AUTOINCREMENT, " +
                    "WORKERTYPE        CHAR(50),  " +
                    "EVENTTYPE        CHAR(50),  " +
                    "DETAILS           BLOB    NOT NULL,  " +
                    "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";

    private AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared instance, creating it on first use
     */
    public static AppDatabase getInstance(Context context) {
        // Only the first call's context builds the helper; later calls get the cached one,
        // whatever context they pass.
        if (instance == null) {
            instance = new AppDatabase(context);
        }
        return instance;
    }

    /**
     * Begins or calls beginTransaction on the same SQLiteDatabase
     */
    public void startTransaction() {
        if (instance != null) {
            // The transaction is started on the readable handle. getReadableDatabase normally
            // returns the same writable database, so statements run by executeWrite join this
            // transaction.
            instance.getReadableDatabase().beginTransaction();
        }
    }

    /**
     * Commits the transaction on the same SQLiteDatabase
     */
    public void commitTransaction() {
        if (instance != null) {
            SQLiteDatabase wdb = instance.getReadableDatabase();
            // Marking success first makes endTransaction commit; without it, endTransaction would
            // roll the changes back.
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
        }
    }

    /**
     * Queries with parameters and returns the JSONArray. The arguments are those of SQLiteDatabase.query(),
     * except that orderBy and limit come before groupBy and having.
     */
    public JSONArray queryJson(String table, String[] columns, String selection,
                               String[] selectionArgs, String orderBy, String limit,
                               String groupBy, String having) {
        // 	 SELECT column1, column2, column3...
        //	 FROM table_name
        //  [WHERE conditions]
        //  GROUP BY column1, column2....columnN]
        // 	[HAVING conditions]
        //  [ORDER BY column1, column2....columnN]
        //  [LIMIT number]

        SQLiteDatabase rdb = instance.getReadableDatabase();
        // The clauses are passed in query()'s own order: groupBy, having, orderBy, limit. A null
        // clause is left out of the SQL.
        Cursor results = rdb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            return cursorToJson(results);
        } finally {
            // The cursor is closed in finally, so it is released even if the conversion throws.
            results.close();
        }

    }

    /**
     * Runs a compiled statement. If the statement has bind args, they are bound as strings.
     */
    public boolean executeWrite(String sql, boolean insert, String[] bindArgs) {
        boolean result = false;
        SQLiteStatement statement = null;
        try {
            SQLiteDatabase wdb = instance.getWritableDatabase();
            statement = wdb.compileStatement(sql);
            if (bindArgs != null) {
                // Each value is bound as text to the placeholders in order, and the column's
                // affinity then decides the stored type.
                statement.bindAllArgsAsStrings(bindArgs);
            }
            if (insert) {
                long res = statement.executeInsert();
                // executeInsert returns the new row ID, or -1 when no row was inserted, so any ID
                // of 0 or more counts as success.
                if (res > -1)
                    result = true;
            } else {
                int res = statement.executeUpdateDelete();
                // executeUpdateDelete returns the number of rows changed, so a statement that
                // matches no rows (0) still yields true.
                if (res > -1)
                    result = true;
            }
        } catch (Exception e) {
            // Any exception, such as an SQL syntax error or a constraint violation, is swallowed
            // and shows up only as false.
            result = false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return result;
    }

    /**
     * Runs a raw SQL query and returns the rows as a JSONArray.
     */
    public JSONArray rawQueryJson(String sql) {
        SQLiteDatabase rdb = instance.getReadableDatabase();
        // No bind arguments are passed, so every value must already be written into sql.
        Cursor results = rdb.rawQuery(sql, null);
        try {
            return cursorToJson(results);
        } finally {
            results.close();
        }
    }

    private JSONArray cursorToJson(Cursor cursor) {
        JSONArray resultSet = new JSONArray();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty array is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();
            for (int i = 0; i < totalColumn; i++) {
                try {
                    // Each cell is read with the getter for its stored SQLite type, so one
                    // column's JSON type can differ from row to row. TEXT and any other type go to
                    // getString.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_FLOAT:
                            rowObject.put(cursor.getColumnName(i), cursor.getFloat(i));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            rowObject.put(cursor.getColumnName(i), cursor.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            rowObject.put(cursor.getColumnName(i), cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            // JSONObject.put with a null value removes the key, so NULL cells are
                            // absent from the row object rather than stored as null.
                            rowObject.put(cursor.getColumnName(i), null);
                            break;
                        default:
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                    }
                } catch (JSONException e) {
                    // A JSONException, for example from a NaN float, drops the whole result, and
                    // the method returns null rather than a partial array.
                    return null;
                }
            }
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        return resultSet;
    }

    public void beginTransaction() {
        if (instance != null) {
            // Behaves exactly like startTransaction.
            instance.getReadableDatabase().beginTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created, and creates both tables in that one
        // call.
        db.execSQL(CREATE_DATA_TABLE_SQL);
        db.execSQL(CREATE_EVENTS_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
