package com.evlavan.SmartTaskManager.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.review.db.ReviewDao;

/**
 * The Room database that keeps the review counts from the server, one row per package.
 */
public abstract class AppReviewDatabase extends RoomDatabase {

    private static volatile AppReviewDatabase instance;

    public abstract ReviewDao getReviewDao();

    /**
     * Opened once per process; later calls return the same database.
     */
    public static AppReviewDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppReviewDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppReviewDatabase.class, "app_review_database").build();
                }
            }
        }
        return instance;
    }
}
