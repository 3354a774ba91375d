/*
 * Callback that receives the PodcastsResponse.Program a user selected.
 */
package com.dalsanex.rougefm.interfaces;

import com.dalsanex.rougefm.ws.response.PodcastsResponse;

public interface OnRadioPodcastsListener {
    void onClick(PodcastsResponse.Program program);
}
