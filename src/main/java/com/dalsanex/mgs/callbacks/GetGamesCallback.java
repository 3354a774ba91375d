package com.dalsanex.mgs.callbacks;

import com.dalsanex.mgs.configuration.MgsGame;

import java.util.ArrayList;

public interface GetGamesCallback {
    /**
     * games is null on failure; code is 200 on success, else the HTTP status or -1.
     */
    void onGamesReceived(ArrayList<MgsGame> games, String hnId, Integer code);
}
