package com.evlavan.SmartTaskManager.data;

/**
 * One count per review category, or one user's 0/1 choice per category.
 */
public class ReviewDto {
    public int slow;
    public int battery;
    public int internet_data;
    public int too_often;
    public int popup;
    public int other;

    /**
     * True when no category is set.
     */
    public boolean isCleanup() {
        return slow == 0 && battery == 0 && internet_data == 0 && too_often == 0 && popup == 0 && other == 0;
    }
}
