/*
 * Server reply to a notification fetch, read through Gson: a list of pushes plus a status code and
 * label. Each Push keeps its raw payload string and turns it into an HNPush only when getHnPush is
 * called, then keeps that object for later calls.
 */
package com.dalsanex.hello.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.dalsanex.hello.reception.HNPush;

import java.util.ArrayList;

/**
 * Réponse du serveur lors de la récupérarion des notifications.
 */
public final class GetMyPushResponse
{
	/**
	 * Stays null when the reply carries no "pushs" key, so callers must check for null.
	 */
	@SerializedName(value = "pushs")
	@Expose
	private ArrayList<Push> pushs = null;

	public ArrayList<Push> getPushs()
	{
		return pushs;
	}

	@SerializedName(value = "status_code")
	@Expose
	private Integer statusCode;

	public Integer getStatusCode()
	{
		return statusCode;
	}

	@SerializedName(value = "status_label")
	@Expose
	private String statusLabel;

	public String getStatusLabel()
	{
		return statusLabel;
	}

	public void setPushs(ArrayList<Push> pushs)
	{
		this.pushs = pushs;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	public class Push
	{
		@SerializedName("id")
		@Expose
		private String id;
		@SerializedName("send_date")
		@Expose
		private String sendDate;
		@SerializedName("creation_date")
		@Expose
		private String creationDate;
		@SerializedName("payload")
		@Expose
		private String payload;

		public String getCreationDate()
		{
			return creationDate;
		}

		// Le payload n'est décodé qu'au premier appel
		public HNPush getHnPush()
		{
			// If HNPush.fromString returns null, the cache stays empty and decoding runs again on
			// the next call.
			if (hnPush == null)
			{
				hnPush = HNPush.fromString(payload);
			}

			return hnPush;
		}

		public String getId()
		{
			return id;
		}

		public String getPayload()
		{
			return payload;
		}

		public String getSendDate()
		{
			return sendDate;
		}

		public void setCreationDate(String creationDate)
		{
			this.creationDate = creationDate;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setPayload(String payload)
		{
			// The cached hnPush is not cleared here, so after a first getHnPush call a new payload
			// does not change the returned object.
			this.payload = payload;
		}

		public void setSendDate(String sendDate)
		{
			this.sendDate = sendDate;
		}

		/**
		 * Cache filled by getHnPush from payload.
		 */
		private HNPush hnPush;
	}
}
