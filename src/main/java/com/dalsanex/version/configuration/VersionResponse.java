/*
 * Gson target for the check_version reply. Its fields are filled from the JSON keys named in the
 * annotations, and refreshStatus reads them through the getters before saving them.
 */
package com.dalsanex.version.configuration;

import com.google.gson.annotations.SerializedName;
import com.dalsanex.version.configuration.Version.Level;

class VersionResponse {

	@SerializedName("level")
	private int level;
	@SerializedName("store_url")
	private String storeUrl;
	@SerializedName("title")
	private String title;
	@SerializedName("message")
	private String message;
	@SerializedName("btn_cancel")
	private String cancelButtonText;
	@SerializedName("btn_later")
	private String laterButtonText;
	@SerializedName("btn_update")
	private String updateButtonText;
	@SerializedName("newest_version")
	private String newestVersion;

	public String getStoreUrl() {
		return this.storeUrl;
	}

	/**
	 * Maps the numeric level to Level using the Version constants. Any other number, including 0
	 * when the key is missing, gives UP_TO_DATE, so the result is never null.
	 */
	public Level getLevel() {
		Level levelInLabel = Level.UP_TO_DATE;
		switch (level) {
		case Version.LEVEL_MANDATORY_UPDATE:
			levelInLabel = Level.MANDATORY_UPDATE;
			break;
		case Version.LEVEL_AVAILABLE_UPDATE:
			levelInLabel = Level.AVAILABLE_UPDATE;
			break;
		}
		return levelInLabel;
	}

	public String getMessage() {
		return this.message;
	}

	public String getNewestVersion() {
		return this.newestVersion;
	}

	public String getCancelButtonText() {
		return this.cancelButtonText;
	}

	public String getLaterButtonText() {
		return this.laterButtonText;
	}

	public String getUpdateButtonText() {
		return this.updateButtonText;
	}

	public String getTitle() {
		return this.title;
	}
}
