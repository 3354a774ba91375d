package com.dalsanex.hello.callbacks;

import com.dalsanex.hello.configuration.HNCampaign;

import java.util.ArrayList;

public interface GetCampaignsCallback {
    /**
     * campaigns is null on failure; code is 200 on success, else the HTTP status or -1.
     */
    void onCampagnsReceived(ArrayList<HNCampaign> campaigns, String hnId, Integer code);
}
