/*
 * Wraps a Map so SQLiteEventStore can run it against a Cursor: apply passes the stored map and the
 * cursor to SQLiteEventStore.T and returns null, the only value a Void result allows.
 */
package app.transport.sqlite.callbacks;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.Map;

public final class MapCursorFunction implements SQLiteEventStore.Function<Cursor, Void> {
    public final Map map;

    public MapCursorFunction(Map map) {
        this.map = map;
    }

    @Override
    public Void apply(Cursor cursor) {
        SQLiteEventStore.T(this.map, cursor);
        return null;
    }
}
