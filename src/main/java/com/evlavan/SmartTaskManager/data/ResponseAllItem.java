/*
 * One package's entry in the applist.php answer: its review counts, their total and a require
 * flag.
 */
package com.evlavan.SmartTaskManager.data;

public class ResponseAllItem {
    public String package_name;
    public int review_total_count;
    private ReviewDto review;
    private boolean require;

    public ReviewDto getReview() {
        return review;
    }

    public boolean isRequire() {
        return require;
    }
}
