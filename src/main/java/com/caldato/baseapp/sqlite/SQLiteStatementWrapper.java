/*
 * Wraps one compiled SQLiteStatement that can be compiled, bound, run and released, and its bind
 * methods turn a null value into SQL NULL. Compiling goes through SQLiteDatabaseWrapper, which
 * stores the statement back here with setStatement and tracks this wrapper, so closing the
 * connection also closes the statement.
 */
package com.caldato.baseapp.sqlite;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

public class SQLiteStatementWrapper {

    private SQLiteStatement statement;

    public boolean isCompiled() {
        return statement != null;
    }

    public void compileStatement(SQLiteDatabaseWrapper db, String query) throws SQLException {
        // Releases any previously compiled statement before compiling the new query, so the old
        // one is not left open.
        if (isCompiled()) {
            close();
        }
        db.compileStatement(this, query);
    }

    public void setStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void execute() {
        statement.execute();
    }

    /**
     * Boxed parameter so callers can pass null, which becomes NULL at that position.
     */
    public void bindDouble(int position, Double value) {
        if (value == null)
            bindNull(position);
        else
            statement.bindDouble(position, value);
    }

    public void bindLong(int position, Long value) {
        if (value == null)
            bindNull(position);
        else {
            statement.bindLong(position, value);
        }
    }

    /**
     * Integer values are widened to long, and null becomes NULL; for example, bindLong(2,
     * (Integer) null) binds NULL at position 2.
     */
    public void bindLong(int position, Integer value) {
        if (value == null)
            bindNull(position);
        else {
            statement.bindLong(position, value);
        }
    }

    public void bindNull(int position) {
        statement.bindNull(position);
    }

    public void bindString(int position, String value) {
        if (value == null)
            bindNull(position);
        else {
            statement.bindString(position, value);
        }
    }

    public void bindBlob(int position, byte[] bytes) {
        if (bytes == null)
            bindNull(position);
        else {
            statement.bindBlob(position, bytes);
        }
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void close() {
        statement.close();
        // Nulling the field makes isCompiled false, so the next user compiles again.
        statement = null;
    }
}
