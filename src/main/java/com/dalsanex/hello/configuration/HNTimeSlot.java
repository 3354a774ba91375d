package com.dalsanex.hello.configuration;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Classe de la définition d'une tranche pour l'envoi de notifications.
 */
public class HNTimeSlot
{
	/**
	 * The days list is stored as given, so later changes made by the caller show through getDays.
	 */
	public HNTimeSlot(ArrayList<Integer> days, Integer start, Integer end, String id)
	{
		this.days = days;
		this.start = start; this.end = end;
		this.id = id;
	}

	/**
	 * Jours pour la tranche.
	 */
	@Expose
	ArrayList<Integer> days;

	/**
	 * Heure de début.
	 */
	@Expose
	Integer start;

	/**
	 * Heure de fin.
	 */
	@Expose
	Integer end;

	/**
	 * Identité de la tranche.
	 */
	@Expose
	String id;

	public ArrayList<Integer> getDays() {	return days; }
	public Integer getEnd() { return end;	}
	public String getId() {	return id; }
	public Integer getStart() { return start;	}

	public void setDays(ArrayList<Integer> days)
	{
		this.days = days;
	}

	public void setEnd(Integer end)
	{
		this.end = end;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setStart(Integer start)
	{
		this.start = start;
	}

	@Override
	public String toString()
	{
		// Only the id is returned, and it may be null.
		return id;
	}
}
