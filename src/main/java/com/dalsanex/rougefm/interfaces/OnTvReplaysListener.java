/*
 * Callback that receives the ReplaysResponse.Video a user selected.
 */
package com.dalsanex.rougefm.interfaces;

import com.dalsanex.rougefm.ws.response.ReplaysResponse;

public interface OnTvReplaysListener {
    void onClick(ReplaysResponse.Video media);
}
