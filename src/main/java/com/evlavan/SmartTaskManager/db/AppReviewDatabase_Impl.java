/*
 * Gives Room the concrete database. The open helper is built with ReviewDbCallback at schema
 * version 1, and the invalidation tracker watches the one AppReviewData table. clearAllTables
 * empties that table, and a single ReviewDaoImpl is made on first use and shared by all callers.
 */
package com.evlavan.SmartTaskManager.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.review.db.ReviewDao;
import app.review.db.ReviewDaoImpl;
import app.review.db.ReviewDbCallback;

/**
 * The implementation that Room's builder looks up by name; ReviewDbCallback creates and checks the
 * schema.
 */
public final class AppReviewDatabase_Impl extends AppReviewDatabase {

    private volatile ReviewDao reviewDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The two identical strings are the identity hashes that RoomOpenHelper checks against the
        // hash stored in the file. A file stored with a different hash fails Room's check when it
        // opens.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new ReviewDbCallback(this, 1),
                "app_review_database_v1", "app_review_database_v1");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps declare no shadow tables and no views, so AppReviewData is the only table
        // watched for changes.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "AppReviewData");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction, so the table is emptied completely or, if it
            // throws, not at all. The finally block closes the transaction either way.
            beginTransaction();
            db.execSQL("DELETE FROM `AppReviewData`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Called by ReviewDbCallback once the database is open.
     */
    public void onDatabaseOpened(SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

    @Override
    public ReviewDao getReviewDao() {
        // Double-checked locking on the volatile field gives every thread the same ReviewDaoImpl,
        // built only on the first call.
        if (reviewDao == null) {
            synchronized (this) {
                if (reviewDao == null) reviewDao = new ReviewDaoImpl(this);
            }
        }
        return reviewDao;
    }
}
