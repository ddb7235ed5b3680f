/*
 * Binds a table name to a SQLiteEventStore.Function over a database: apply hands that name and the
 * open SQLiteDatabase to SQLiteEventStore.W and returns null, as the Void result requires.
 */
package app.transport.sqlite.callbacks;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class TableNameFunction implements SQLiteEventStore.Function<SQLiteDatabase, Void> {
    public final String tableName;

    public TableNameFunction(String str) {
        this.tableName = str;
    }

    @Override
    public Void apply(SQLiteDatabase sQLiteDatabase) {
        SQLiteEventStore.W(this.tableName, sQLiteDatabase);
        return null;
    }
}
