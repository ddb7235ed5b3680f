package com.evlavan.SmartTaskManager.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of applist.php: the reviews of the listed packages and the packages to hide.
 */
public class RequestAllDto {
    private List<ResponseAllItem> response_list = new ArrayList<>();
    private List<String> hidden_list = new ArrayList<>();

    public List<ResponseAllItem> getResponse_list() {
        return response_list;
    }

    public List<String> getHidden_list() {
        return hidden_list;
    }
}
