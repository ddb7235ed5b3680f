package com.evlavan.SmartTaskManager.data;

/**
 * Answer of appdetail.php and review_update.php.
 */
public class RequestDetailDto {
    public ResponseDetailItem response_data;

    public ResponseDetailItem getResponse_data() {
        return response_data;
    }
}
