/*
 * Implements ReviewDao on a Room database. Writes go through one shared insertion adapter, inside
 * a transaction that commits only if every insert succeeds. Reads bind the package name, map the
 * first cursor row onto an AppReviewData field by field, and then free the cursor and statement.
 */
package app.review.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class ReviewDaoImpl   implements ReviewDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<AppReviewData> __insertionAdapterOfAppReviewData;

    public ReviewDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // The adapter is built once and reused by both insert methods.
        this.__insertionAdapterOfAppReviewData = new EntityInsertionAdapter<AppReviewData>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE works with the unique package_name index. Storing a package
                // that already has a row deletes the old row and inserts the new one. When id is
                // 0, nullif turns it into NULL, so the replacing row gets a fresh AUTOINCREMENT
                // id. An id of 5 is kept as 5.
                return "INSERT OR REPLACE INTO `AppReviewData` (`id`,`package_name`,`total_count`,`slow`,`battery`,`internet_data`,`too_often`,`popup`,`other`,`require`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final AppReviewData value) {
                // Bind positions start at 1 and must follow the column order in createQuery.
                stmt.bindLong(1, value.id);
                if (value.packageName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.packageName);
                }
                stmt.bindLong(3, value.reviewTotalCount);
                stmt.bindLong(4, value.slow);
                stmt.bindLong(5, value.battery);
                stmt.bindLong(6, value.internetData);
                stmt.bindLong(7, value.tooOften);
                stmt.bindLong(8, value.popup);
                stmt.bindLong(9, value.other);
                // The boolean is stored as 1 or 0, and findByPackageName turns any nonzero value
                // back into true.
                stmt.bindLong(10, value.required ? 1 : 0);
            }
        };
    }

    @Override
    public void insert(final AppReviewData __appReviewData) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfAppReviewData.insert(__appReviewData);
            // Reached only when no insert threw; an exception skips this call and goes straight to
            // endTransaction().
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<AppReviewData> dataList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is written in one transaction. If any row throws,
            // setTransactionSuccessful is skipped and none of the rows are kept.
            this.__insertionAdapterOfAppReviewData.insert(dataList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public AppReviewData findByPackageName(final String packageName) {
        // The unique index allows at most one matching row. A null packageName binds NULL, and in
        // SQL "= NULL" matches no row, so the result is null.
        final String _sql = "SELECT * FROM AppReviewData WHERE package_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            // Column positions are looked up by name once, before any row is read. The lookup
            // throws if the table lacks one of these columns.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfReviewTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "total_count");
            final int _cursorIndexOfSlow = CursorUtil.getColumnIndexOrThrow(_cursor, "slow");
            final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
            final int _cursorIndexOfInternetData = CursorUtil.getColumnIndexOrThrow(_cursor, "internet_data");
            final int _cursorIndexOfTooOften = CursorUtil.getColumnIndexOrThrow(_cursor, "too_often");
            final int _cursorIndexOfPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "popup");
            final int _cursorIndexOfOther = CursorUtil.getColumnIndexOrThrow(_cursor, "other");
            final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "require");
            final AppReviewData _result;
            if(_cursor.moveToFirst()) {
                _result = new AppReviewData();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _result.packageName = null;
                } else {
                    _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _result.reviewTotalCount = _cursor.getInt(_cursorIndexOfReviewTotalCount);
                _result.slow = _cursor.getInt(_cursorIndexOfSlow);
                _result.battery = _cursor.getInt(_cursorIndexOfBattery);
                _result.internetData = _cursor.getInt(_cursorIndexOfInternetData);
                _result.tooOften = _cursor.getInt(_cursorIndexOfTooOften);
                _result.popup = _cursor.getInt(_cursorIndexOfPopup);
                _result.other = _cursor.getInt(_cursorIndexOfOther);
                _result.required = _cursor.getInt(_cursorIndexOfRequired) != 0;
            } else {
                // An empty cursor means no row exists for the package, so the caller receives
                // null.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released on both return and exception.
            _cursor.close();
            _statement.release();
        }
    }
}
