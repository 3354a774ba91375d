/*
 * Callback that receives the WebResponse.Tv item a user selected.
 */
package com.dalsanex.rougefm.interfaces;

import com.dalsanex.rougefm.ws.response.WebResponse;

public interface OnWebTvListener {
    void onClick(WebResponse.Tv item);
}
