/*
 * Static entry point that owns one shared SQLiteDatabaseWrapper for the package. init must run
 * first, to create or upgrade the schema and build the wrapper, and then open connects it.
 * Requests are executed against that single wrapper, and the transaction and close calls forward
 * to it.
 */
package com.caldato.baseapp.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.caldato.baseapp.R;

public class DBUtil {
    /**
     * Null until init runs, and every other static method dereferences it.
     */
    private static SQLiteDatabaseWrapper db = null;

    private DBUtil() {
    }

    public static void init(Context context) {
        DBHelper helper = new DBHelper(context);

        // Opening the database once lets the helper create or upgrade it
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            if (database != null)
                database.close();
        } catch (SQLiteException ex) {
            // Falls back to a read-only handle when a writable one cannot be obtained, and closes
            // it again right away.
            database = helper.getReadableDatabase();
            if (database != null)
                database.close();
        }

        // The wrapper is created unopened, so open must be called before any request or
        // transaction call.
        db = new SQLiteDatabaseWrapper();

        // The integer resource history_limit is handed to TableSearches as its searches limit.
        int defaultHistorySize = context.getResources().getInteger(R.integer.history_limit);
        TableSearches.setSearchesLimit(defaultHistorySize);

    }

    /**
     * Runs the request on the shared wrapper and returns whatever it produces, for example a
     * Boolean or a model.
     */
    public static <ReturnType> ReturnType executeDBRequest(DBRequest<ReturnType> request) {
        return request.execute(db);
    }

    public static abstract class DBRequest<ReturnType> {
        protected abstract ReturnType execute(SQLiteDatabaseWrapper db);
    }

    public static void open(Context context) throws SQLiteException {
        db.open(context, DBHelper.DATABASE_NAME);
    }

    public static void beginTransaction() {
        db.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public static void endTransaction() {
        db.endTransaction();
    }

    public static boolean inTransaction() {
        return db.inTransaction();
    }

    public static void close() {
        db.close();
    }
}
