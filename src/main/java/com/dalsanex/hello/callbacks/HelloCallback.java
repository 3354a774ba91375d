/*
 * Reports whether a request such as register succeeded, with hn_id and status code.
 */
package com.dalsanex.hello.callbacks;

public interface HelloCallback {
    void onRequestFinished(boolean success, String hnId, Integer code);
}
