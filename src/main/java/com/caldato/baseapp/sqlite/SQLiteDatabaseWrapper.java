/*
 * Holds the single SQLiteDatabase connection used by the table requests and forwards queries,
 * statements and transaction calls to it. It also keeps every statement it compiles, so close can
 * release them together before closing the connection. Afterwards those statement wrappers report
 * themselves as not compiled and are compiled again on next use.
 */
package com.caldato.baseapp.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/** Open a database and store it in a private field */
final class SQLiteDatabaseWrapper {

    /** Stored SQLite database */
    private SQLiteDatabase db = null;
    /**
     * Every statement compiled through this connection, in compile order; the list is cleared on
     * close.
     */
    private List<SQLiteStatementWrapper> statements = new ArrayList<SQLiteStatementWrapper>();

    public long getLastInsertID() {
        long lastInsertID = -1;
        // last_insert_rowid() is tracked per connection, so this must run on the same connection
        // right after the insert it reports on. If no row comes back, the result stays -1.
        Cursor cur = db.rawQuery("SELECT last_insert_rowid()", null);
        cur.moveToFirst();

        while (!cur.isAfterLast()) {
            lastInsertID = cur.getLong(cur.getColumnIndex("last_insert_rowid()"));
            cur.moveToNext();
        }
        cur.close();

        return lastInsertID;
    }

    public void execSQL(String sql) throws SQLException {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] objects) throws SQLException {
        db.execSQL(sql, objects);
    }

    /**
     * Returns null instead of throwing when the query fails, which is why callers check the cursor
     * for null.
     */
    public Cursor rawQuery(String sql, String[] objects) {

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, objects);
        } catch (Exception ex) {
        }

        return cursor;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public void close() {
        // Each statement is closed before the connection itself, and clearing the list keeps them
        // from being closed twice.
        for (SQLiteStatementWrapper statement : statements) {
            statement.close();
        }
        statements.clear();
        db.close();
    }

    public void open(Context context, String dbName) throws SQLiteException {
        try {
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            // Falls back to read-only when opening read-write throws; a failure here propagates to
            // the caller.
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    public void compileStatement(SQLiteStatementWrapper instance, String query) throws SQLException {
        instance.setStatement(db.compileStatement(query));
        // Registered so that close can release it along with the connection.
        statements.add(instance);
    }
}
