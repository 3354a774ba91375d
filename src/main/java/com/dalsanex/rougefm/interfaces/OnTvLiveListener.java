/*
 * Callback that receives the TVResponse.Tv item a user selected.
 */
package com.dalsanex.rougefm.interfaces;

import com.dalsanex.rougefm.ws.response.TVResponse;

public interface OnTvLiveListener {
    void onTvClick(TVResponse.Tv item);
}
