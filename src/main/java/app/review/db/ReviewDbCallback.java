package app.review.db;

import android.database.Cursor;

import com.evlavan.SmartTaskManager.db.AppReviewDatabase_Impl;

import i.s.o_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Checks that the AppReviewData table on disk matches the schema this code expects.
 */
public class ReviewDbCallback extends o_2.a {
    private final AppReviewDatabase_Impl database;

    public ReviewDbCallback(AppReviewDatabase_Impl database,int version) {
        super(version);

        this.database = database;
    }

    @Override
    public o_2.b a(i.u.a.b db) {
        // Ten columns: id is the only primary-key column and package_name the only nullable one; a
        // type, nullability or key change in AppReviewData must be mirrored here.
        HashMap<String, i.s.t.b.a> _columnsAppReviewData = new HashMap<String, i.s.t.b.a>(10);
        _columnsAppReviewData.put("id", new i.s.t.b.a("id", "INTEGER", true, 1, null, 1));
        _columnsAppReviewData.put("package_name", new i.s.t.b.a("package_name", "TEXT", false, 0, null, 1));
        _columnsAppReviewData.put("total_count", new i.s.t.b.a("total_count", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("slow", new i.s.t.b.a("slow", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("battery", new i.s.t.b.a("battery", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("internet_data", new i.s.t.b.a("internet_data", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("too_often", new i.s.t.b.a("too_often", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("popup", new i.s.t.b.a("popup", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("other", new i.s.t.b.a("other", "INTEGER", true, 0, null, 1));
        _columnsAppReviewData.put("require", new i.s.t.b.a("require", "INTEGER", true, 0, null, 1));
        // No foreign keys are expected; the set found below is compared against this empty one.
        final HashSet<i.s.t.b.b_2> _foreignKeysAppReviewData = new HashSet<i.s.t.b.b_2>(0);
        final HashSet<i.s.t.b.d> _indicesAppReviewData = new HashSet<i.s.t.b.d>(1);
        // The one expected index: unique, on package_name, under this exact name.
        _indicesAppReviewData.add(new i.s.t.b.d("index_AppReviewData_package_name", true, Arrays.asList("package_name")));
        final i.s.t.b _infoAppReviewData = new i.s.t.b("AppReviewData", _columnsAppReviewData, _foreignKeysAppReviewData, _indicesAppReviewData);

        // columns currently in the database
        final HashMap<String, i.s.t.b.a> _existingColumns = new HashMap<String, i.s.t.b.a>();
        final Cursor _columnCursor = db.B("PRAGMA table_info(`AppReviewData`)");
        try {
            // A missing table yields no rows, leaving the found column map empty.
            if (_columnCursor.getColumnCount() > 0) {
                final int _nameIndex = _columnCursor.getColumnIndex("name");
                final int _typeIndex = _columnCursor.getColumnIndex("type");
                final int _notNullIndex = _columnCursor.getColumnIndex("notnull");
                final int _pkIndex = _columnCursor.getColumnIndex("pk");
                final int _defaultValueIndex = _columnCursor.getColumnIndex("dflt_value");
                while (_columnCursor.moveToNext()) {
                    final String _name = _columnCursor.getString(_nameIndex);
                    final String _type = _columnCursor.getString(_typeIndex);
                    final boolean _notNull = _columnCursor.getInt(_notNullIndex) != 0;
                    final int _primaryKeyPosition = _columnCursor.getInt(_pkIndex);
                    // dflt_value is read as text and is null when the column has no default.
                    final String _defaultValue = _columnCursor.getString(_defaultValueIndex);
                    _existingColumns.put(_name, new i.s.t.b.a(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
                }
            }
        } finally {
            _columnCursor.close();
        }

        // foreign keys currently in the database, one entry per key (seq == 0)
        final HashSet<i.s.t.b.b_2> _existingForeignKeys = new HashSet<i.s.t.b.b_2>();
        final Cursor _foreignKeyCursor = db.B("PRAGMA foreign_key_list(`AppReviewData`)");
        try {
            final int _idIndex = _foreignKeyCursor.getColumnIndex("id");
            final int _seqIndex = _foreignKeyCursor.getColumnIndex("seq");
            final int _tableIndex = _foreignKeyCursor.getColumnIndex("table");
            final int _onDeleteIndex = _foreignKeyCursor.getColumnIndex("on_delete");
            final int _onUpdateIndex = _foreignKeyCursor.getColumnIndex("on_update");
            // The mappings are read before the loop; the loop then positions the cursor itself
            // with moveToPosition, so where that read left it does not matter.
            final List<i.s.t.b.c> _mappings = i.s.t.b.a(_foreignKeyCursor);
            final int _count = _foreignKeyCursor.getCount();
            for (int _position = 0; _position < _count; _position++) {
                _foreignKeyCursor.moveToPosition(_position);
                // A key over several columns has one row per column; keeping only seq 0 records
                // each key once, with its columns gathered from the mappings by id.
                if (_foreignKeyCursor.getInt(_seqIndex) != 0) {
                    continue;
                }
                final int _id = _foreignKeyCursor.getInt(_idIndex);
                final ArrayList<String> _myColumns = new ArrayList<String>();
                final ArrayList<String> _referenceColumns = new ArrayList<String>();
                for (i.s.t.b.c _mapping : _mappings) {
                    if (_mapping.b == _id) {
                        _myColumns.add(_mapping.d);
                        _referenceColumns.add(_mapping.e);
                    }
                }
                _existingForeignKeys.add(new i.s.t.b.b_2(_foreignKeyCursor.getString(_tableIndex),
                        _foreignKeyCursor.getString(_onDeleteIndex), _foreignKeyCursor.getString(_onUpdateIndex),
                        _myColumns, _referenceColumns));
            }
        } finally {
            _foreignKeyCursor.close();
        }

        // indices created by CREATE INDEX; null when they cannot be read completely
        HashSet<i.s.t.b.d> _existingIndices = null;
        final Cursor _indexCursor = db.B("PRAGMA index_list(`AppReviewData`)");
        try {
            final int _nameIndex = _indexCursor.getColumnIndex("name");
            final int _originIndex = _indexCursor.getColumnIndex("origin");
            final int _uniqueIndex = _indexCursor.getColumnIndex("unique");
            // If index_list lacks any of these columns, the found indices stay null.
            if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
                final HashSet<i.s.t.b.d> _indices = new HashSet<i.s.t.b.d>();
                boolean _complete = true;
                while (_indexCursor.moveToNext()) {
                    // Only origin "c" counts; indices SQLite creates for UNIQUE or PRIMARY KEY
                    // constraints are skipped.
                    if (!"c".equals(_indexCursor.getString(_originIndex))) {
                        continue;
                    }
                    final i.s.t.b.d _index = i.s.t.b.b(db, _indexCursor.getString(_nameIndex),
                            _indexCursor.getInt(_uniqueIndex) == 1);
                    if (_index == null) {
                        _complete = false;
                        break;
                    }
                    _indices.add(_index);
                }
                if (_complete) {
                    _existingIndices = _indices;
                }
            }
        } finally {
            _indexCursor.close();
        }

        final i.s.t.b _existingAppReviewData = new i.s.t.b("AppReviewData", _existingColumns, _existingForeignKeys, _existingIndices);
        if (!_infoAppReviewData.equals(_existingAppReviewData)) {
            return new o_2.b(false, "AppReviewData(com.evlavan.SmartTaskManager.db.AppReviewData).\n"
                    + " Expected:\n" + _infoAppReviewData + "\n"
                    + " Found:\n" + _existingAppReviewData);
        }
        return new o_2.b(true, null);
    }
}
