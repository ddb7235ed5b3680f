/* Stand-in for Fast Android Networking's ANResponse (not served): the result of a synchronous request. */
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

public class ANResponse<T> {
    private final T result;
    private final ANError error;

    public ANResponse(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    /** Null when the request failed. */
    public T getResult() {
        return result;
    }
}
