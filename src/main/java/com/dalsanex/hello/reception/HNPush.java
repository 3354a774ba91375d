/*
 * Wraps one push as a flat string-to-string map plus a notification id. A push is built either
 * from the messaging service's data map (fromMap) or from the JSON that toString produces
 * (fromString), which lets it travel through an Intent extra and be rebuilt elsewhere. Getters
 * read fixed keys from the map; the email and sms entries hold nested JSON and are re-parsed with
 * org.json on every call.
 */
package com.dalsanex.hello.reception;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HNPush {
	@SerializedName("pushDatas")
	private Map<String, String> pushDatas;
	/**
	 * Defaults to 1 and fromMap never changes it, so pushes built from a map all post under id 1
	 * and each new one replaces the previous notification with that id.
	 */
	@SerializedName("notificationId")
	private Integer notificationId = 1;

	public static HNPush fromMap(Map<String, String> datas) {
		HNPush push = new HNPush();
		push.pushDatas = datas;
		return push;
	}

	public static HNPush fromString(String json) {
		HNPush push = new HNPush();

		JsonParser jp = new JsonParser();
		JsonElement je = null;
		je = jp.parse(json);

		JsonObject jobject = je.getAsJsonObject();

		/*
		 * We retrieve notification id
		 */
		JsonElement jeNotificationId = jobject.get("notificationId");
		// A notificationId that is absent, null or not a number leaves the default of 1 in place.
		if (jeNotificationId instanceof JsonPrimitive && jeNotificationId.getAsJsonPrimitive().isNumber()) {
			push.setNotificationId(jeNotificationId.getAsInt());
		}

		/*
		 * We retrieve all pushes datas
		 */
		JsonElement jePushDatas = jobject.get("pushDatas");
		// When pushDatas is missing or not a JSON object, the map field is left null.
		if (jePushDatas instanceof JsonObject) {
			JsonObject jPushDatas = jePushDatas.getAsJsonObject();
			Set<String> keys = jPushDatas.keySet();
			HashMap<String, String> pushDatas = new HashMap<String, String>();
			for (String key : keys) {
				JsonElement jePushData = jPushDatas.get(key);

				if (jePushData != null) {
					if (jePushData.isJsonNull())
						pushDatas.put(key, null);
					else if (jePushData instanceof JsonObject) {
						// A nested object is stored as its JSON text, which is how email and sms
						// reach the getters that re-parse them; array values match no branch and
						// are dropped.
						pushDatas.put(key, jePushData.toString());
					} else if (jePushData instanceof JsonPrimitive) {
						// The three checks are independent, but a primitive is exactly one of
						// boolean, string or number, so one put happens: true becomes "1", false
						// "0", and a number its text, e.g. 42 becomes "42".
						if (jePushData.getAsJsonPrimitive().isBoolean())
							pushDatas.put(key, jePushData.getAsJsonPrimitive().getAsBoolean() ? "1" : "0");
						if (jePushData.getAsJsonPrimitive().isString())
							pushDatas.put(key, jePushData.getAsJsonPrimitive().getAsString());
						if (jePushData.getAsJsonPrimitive().isNumber())
							pushDatas.put(key, "" + jePushData.getAsJsonPrimitive().getAsNumber());
					}
				}
			}
			push.pushDatas = pushDatas;
		}

		return push;
	}

	public String getAction() {
		return pushDatas.get("action");
	}

	public Map<String, String> getAllPushDatas() {
		return pushDatas;
	}

	public String getCampaignId() {
		return pushDatas.get("cpg_id");
	}

	public String getData() {
		return pushDatas.get("data");
	}

	public String getEmailMessage() {
		String email = pushDatas.get("email");
		if (email != null) {
			try {
				// optString yields an empty string, not null, when the email object lacks the key;
				// null comes back only when there is no email entry or it is not valid JSON object
				// text.
				return new JSONObject(email).optString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getEmailObject() {
		String email = pushDatas.get("email");
		if (email != null) {
			try {
				return new JSONObject(email).optString("object");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getEmailRecipient() {
		String email = pushDatas.get("email");
		if (email != null) {
			try {
				return new JSONObject(email).optString("to");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getMessage() {
		return pushDatas.get("message");
	}

	public Integer getNotificationId() {
		return notificationId;
	}

	public HNPushListenerService.PushRedirectType getRedirectType() {
		String redirect = pushDatas.get("redirect");
		// The redirect value is an enum ordinal as text, e.g. "5" maps to REDIRECT_WEB; a
		// non-integer value makes parseInt throw NumberFormatException, and no value at all means
		// LAUNCH_APP.
		if (redirect != null)
			return HNPushListenerService.PushRedirectType.fromOrdinal(Integer.parseInt(redirect));

		return HNPushListenerService.PushRedirectType.LAUNCH_APP;
	}

	public String getSmsKeyword() {
		String sms = pushDatas.get("sms");
		if (sms != null) {
			try {
				return new JSONObject(sms).optString("keyword");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getSmsShortCode() {
		String sms = pushDatas.get("sms");
		if (sms != null) {
			try {
				return new JSONObject(sms).optString("shortcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getSound() {
		return pushDatas.get("sound");
	}

	public String getTitle() {
		return pushDatas.get("title");
	}

	public String getType() {
		return pushDatas.get("type");
	}

	public String getUrl() {
		return pushDatas.get("web");
	}

	public String getUrlScheme() {
		return pushDatas.get("urlsch");
	}

	public boolean mustLinkHnCode() {
		String hncode = pushDatas.get("link_hn_code");
		if (hncode != null) {
			// Accepts "1" or "true" in any letter case; any other text counts as false.
			return "1".equals(hncode) || Boolean.parseBoolean(hncode);
		}

		return false;
	}

	public Boolean mustSmsLinkHnId() {
		String sms = pushDatas.get("sms");
		if (sms != null) {
			try {
				// A missing link_hn_id key gives false; unlike the other sms getters this one
				// falls back to false rather than null.
				return new JSONObject(sms).optBoolean("link_hn_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void setNotificationId(Integer notificationId) {
		this.notificationId = notificationId;
	}

	@Override
	public String toString() {
		// Serializes both fields under pushDatas and notificationId, the exact keys fromString
		// reads back.
		return new Gson().toJson(this);
	}
}
