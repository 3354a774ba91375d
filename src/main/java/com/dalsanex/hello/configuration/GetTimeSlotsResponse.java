package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Réponse du serveur contenant la liste des tranches horaires pour envoi de notifications.
 */
public class GetTimeSlotsResponse extends BaseResponse
{
	/**
	 * Tranches horaires.
	 */
	@SerializedName(value = "hours")
	ArrayList<HNTimeSlot> timeslots;

	/**
	 * Filled from the "hours" key and null when that key is absent.
	 */
	public ArrayList<HNTimeSlot> getTimeslots()
	{
		return timeslots;
	}

	public void setTimeslots(ArrayList<HNTimeSlot> timeslots) {
		this.timeslots = timeslots;
	}
}
