/*
 * Callback that receives an Audio item, a play flag and a RadioHistory entry.
 */
package com.dalsanex.rougefm.interfaces;

import com.dalsanex.rougefm.ws.response.Audio;
import com.dalsanex.rougefm.ws.response.RadioHistory;

public interface OnRadioLiveListener {
    void onRadioClick(Audio item, Boolean isPlay, RadioHistory historyItem);
}
