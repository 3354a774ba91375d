/*
 * Receives Hello.getSegments's channel list, the hn_id and the status code.
 */
package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.HNSegment;

import java.util.ArrayList;

public interface GetSegmentsCallback {
    void onSegmentsReceived(ArrayList<HNSegment> channels, String hnId, Integer code);
}
