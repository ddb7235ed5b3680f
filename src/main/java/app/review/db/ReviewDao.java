/*
 * Declares lookup by package name and single or list inserts of review rows.
 */
package app.review.db;

import java.util.List;

public interface ReviewDao {
    AppReviewData findByPackageName(String packageName);

    void insert(AppReviewData appReviewData);

    void insertAll(List<AppReviewData> dataList);


}
