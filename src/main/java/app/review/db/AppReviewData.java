/*
 * Holds the review tallies for one app as a row of the AppReviewData table, written and read by
 * ReviewDaoImpl. The counters start at 0, and required is stored as 1 or 0 in the require column.
 */
package app.review.db;

public class AppReviewData {
    public AppReviewData(){;}
    /**
     * When id is 0, the insert binds NULL through nullif, so SQLite assigns a new key.
     */
    public int id;

    public String packageName;

    public int reviewTotalCount = 0;

    public int slow = 0;

    public int battery = 0;

    public int internetData = 0;

    public int tooOften = 0;

    public int popup = 0;

    public int other = 0;

    public boolean required = false;

    @Override
    public String toString() {
        // required is printed under the label system.
        return "AppReviewData{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", reviewTotalCount=" + reviewTotalCount +
                ", slow=" + slow +
                ", battery=" + battery +
                ", internetData=" + internetData +
                ", tooOften=" + tooOften +
                ", popup=" + popup +
                ", other=" + other +
                ", system=" + (required ? "true":"false") +
                '}';
    }
}
