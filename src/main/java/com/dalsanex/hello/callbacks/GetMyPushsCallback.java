package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.GetMyPushResponse;

import java.util.ArrayList;

public interface GetMyPushsCallback {
    /**
     * Called on a background thread. pushs is null on failure.
     */
    void onMyPushReceived(ArrayList<GetMyPushResponse.Push> pushs, Integer code);
}
