/*
 * Callback that receives a PodcastsResponse.Podcast together with a play flag.
 */
package com.dalsanex.rougefm.interfaces;

import com.dalsanex.rougefm.ws.response.PodcastsResponse;

public interface OnRadioPodcastsDetailsListener {
    void onClick(PodcastsResponse.Podcast podcast, Boolean isPlay);
}
