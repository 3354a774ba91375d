package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * API response holding a list of campaigns
 */
final class CampaignsResponse extends BaseResponse {
	@SerializedName("campaigns")
	private ArrayList<HNCampaign> campaigns;

	public ArrayList<HNCampaign> getCampaigns() {
		return campaigns;
	}

}
