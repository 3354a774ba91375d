package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * API response holding a list of channels and a sub code
 */
final class ChannelsResponse extends BaseResponse {
	@SerializedName("channels")
	private ArrayList<HNSegment> channels;

	@SerializedName("sub_code")
	private String subCode;

	public ArrayList<HNSegment> getChannels() {
		return channels;
	}

	public String getSubCode() {
		return subCode;
	}

}
