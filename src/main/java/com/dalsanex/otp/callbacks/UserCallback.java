package com.dalsanex.otp.callbacks;

public interface UserCallback {
    /**
     * userGraph is the raw JSON body, null whenever error is set.
     */
    void onUserFetched(String userGraph, Exception error);
}
