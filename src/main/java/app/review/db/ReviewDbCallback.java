/*
 * Supplies the AppReviewData schema to RoomOpenHelper. It creates the table and its unique
 * package_name index, drops them when asked, hands the open event on to the database object, and
 * checks the table on disk against the expected layout. The column list here must match
 * onValidateSchema and the SQL in ReviewDaoImpl, or validation fails.
 */
package app.review.db;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.evlavan.SmartTaskManager.db.AppReviewDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ReviewDbCallback extends RoomOpenHelper.Delegate {
    private final AppReviewDatabase_Impl database;

    /**
     * version goes to the base Delegate, and database receives the open callback.
     */
    public ReviewDbCallback(AppReviewDatabase_Impl database,int version) {
        super(version);

        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes repeat calls harmless. Only package_name may hold NULL, and the
        // require column stores AppReviewData.required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AppReviewData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT, `total_count` INTEGER NOT NULL, `slow` INTEGER NOT NULL, `battery` INTEGER NOT NULL, `internet_data` INTEGER NOT NULL, `too_often` INTEGER NOT NULL, `popup` INTEGER NOT NULL, `other` INTEGER NOT NULL, `require` INTEGER NOT NULL)");
        // The unique index keeps one row per package_name, which turns the DAO's INSERT OR REPLACE
        // into an upsert per package. SQLite unique indexes still allow several NULL package
        // names.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AppReviewData_package_name` ON `AppReviewData` (`package_name`)");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // This removes every stored review row along with the table.
        db.execSQL("DROP TABLE IF EXISTS `AppReviewData`");
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Passes the opened database to the database object's onDatabaseOpened.
        database.onDatabaseOpened(db);
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> _columnsAppReviewData = new HashMap<String, TableInfo.Column>(10);
        // The arguments are the column name, type, not-null flag, primary-key position, default
        // value and created-from marker. id is the only column with primary-key position 1, and
        // every other column uses 0.
        _columnsAppReviewData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // The not-null flag is false here because the CREATE statement gives package_name no NOT
        // NULL.
        _columnsAppReviewData.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
        _columnsAppReviewData.put("total_count", new TableInfo.Column("total_count", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("slow", new TableInfo.Column("slow", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("battery", new TableInfo.Column("battery", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("internet_data", new TableInfo.Column("internet_data", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("too_often", new TableInfo.Column("too_often", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("popup", new TableInfo.Column("popup", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("other", new TableInfo.Column("other", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("require", new TableInfo.Column("require", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppReviewData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppReviewData = new HashSet<TableInfo.Index>(1);
        // The index name, unique flag and column list must equal the index created in
        // createAllTables.
        _indicesAppReviewData.add(new TableInfo.Index("index_AppReviewData_package_name", true, Arrays.asList("package_name")));
        final TableInfo _infoAppReviewData = new TableInfo("AppReviewData", _columnsAppReviewData, _foreignKeysAppReviewData, _indicesAppReviewData);

        // Reads the live table layout. equals compares columns, foreign keys and indices, so one
        // differing column type or index fails the check.
        final TableInfo _existingAppReviewData = TableInfo.read(db, "AppReviewData");
        if (!_infoAppReviewData.equals(_existingAppReviewData)) {
            // The failure result carries both the expected and the found layouts in its message.
            return new RoomOpenHelper.ValidationResult(false, "AppReviewData(com.evlavan.SmartTaskManager.db.AppReviewData).\n"
                    + " Expected:\n" + _infoAppReviewData + "\n"
                    + " Found:\n" + _existingAppReviewData);
        }
        // A matching schema gives a valid result with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
