package com.evlavan.SmartTaskManager.data;

/**
 * Answer of appdetail.php and review_update.php.
 */
public class RequestDetailDto {
    private ResponseDetailItem response_data;

    public ResponseDetailItem getResponse_data() {
        return response_data;
    }
}
