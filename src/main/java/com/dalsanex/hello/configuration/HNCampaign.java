package com.dalsanex.hello.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Classe de la définition de campagne.
 */
public final class HNCampaign implements Comparable<HNCampaign>
{
	protected HNCampaign()
	{
	}

	/**
	 * Action associée à la campage.
	 */
	@SerializedName(value = "cpg_action_type")
	private int actionType;
	public int getActionType()
	{
		return actionType;
	}

	/**
	 * Url de l'action associée.
	 */
	@SerializedName(value = "cpg_action_urs")
	private String actionUrs;
	public String getActionUrs()
	{
		return actionUrs;
	}

	/**
	 * Identité de la campagne.
	 */
	@SerializedName(value = "cpg_id")
	private int id;
	public Integer getId() { return id; }

	/**
	 * Représentation de la campagne.
	 * @return Représentation.
	 */
	@Override
	public String toString()
	{
		// Only the id is shown, e.g. 42 gives "42".
		return Integer.toString(id);
	}

	/**
	 * Message associé à la campagne.
	 */
	@SerializedName(value = "cpg_message")
	private String message;
	public String getMessage() { return message; }

	/**
	 * Numéro de téléphone associé à l'action SMS.
	 */
	@SerializedName(value = "cpg_action_sms_to")
	private String smsTo;
	public String getSmsTo()
	{
		return smsTo;
	}

	/**
	 * Texte associé au SMS de l'action.
	 */
	@SerializedName(value = "cpg_action_sms_text")
	private String smsText;
	public String getSmsText()
	{
		return smsText;
	}

	/**
	 * Date de début de la campagne.
	 */
	private Date startDate;
	/**
	 * Unlike the other fields, this one has no serialized name and is not read from the cpg_ keys.
	 * It must be set through setStartDate before campaigns are sorted.
	 */
	public Date getStartDate()
	{
		return startDate;
	}

	/**
	 * Titre associé à la campagne.
	 */
	@SerializedName(value = "cpg_title")
	private String title;
	public String getTitle() { return title; }

	public void setActionType(int actionType)
	{
		this.actionType = actionType;
	}

	public void setActionUrs(String actionUrs)
	{
		this.actionUrs = actionUrs;
	}

	/**
	 * The field is a primitive int, so passing null throws NullPointerException on unboxing.
	 */
	public void setId(Integer id)
	{
		this.id = id;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setSmsText(String smsText)
	{
		this.smsText = smsText;
	}

	public void setSmsTo(String smsTo)
	{
		this.smsTo = smsTo;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	@Override
	public int compareTo(HNCampaign o)
	{
		// Orders by start date, then by id. Both start dates must be non-null, because
		// Date.compareTo throws on null.
		int result = startDate.compareTo(o.startDate);

		if (result == 0)
		{
			// Negative when this id is smaller, e.g. 3 - 7 gives -4.
			result = id - o.id;
		}

		return result;
	}
}
