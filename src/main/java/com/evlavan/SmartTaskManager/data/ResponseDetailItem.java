package com.evlavan.SmartTaskManager.data;

public class ResponseDetailItem {
    public String package_name;
    public int review_total_count;
    private ReviewDto review;
    /**
     * This user's own choice per category.
     */
    public ReviewDto rating;

    public ReviewDto getReview() {
        return review;
    }
}
