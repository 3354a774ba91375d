/*
 * Singleton that keeps the app's update status. refreshStatus fetches the status in the
 * background, and saveStatus writes it both to a private SharedPreferences file and to fields. The
 * getters read those fields and load them from preferences the first time they are null.
 * shouldShowUpdate turns level, last popup time and reminder minutes into a yes or no, and
 * createDialog builds the matching dialog. An open count, raised on start and lowered on stop,
 * decides whether a start runs the first server check or reuses the stored status.
 */
package com.dalsanex.version.configuration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.hcnxbase.HNHttpRequest;
import com.dalsanex.version.callbacks.AsyncCheckVersionCallback;
import com.dalsanex.version.callbacks.GetUpdateCallback;
import com.dalsanex.version.callbacks.HNUpdateCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This class manage application version to upgrade in different ways
 */
public class Version extends HCNXBase {

	/**
	 * Numeric level codes as stored in preferences and sent by the server; they equal the matching
	 * Level.code values.
	 */
	public static final int LEVEL_AVAILABLE_UPDATE = 1;
	public static final int LEVEL_MANDATORY_UPDATE = 2;
	public static final int LEVEL_UP_TO_DATE = 0;

	/**
	 * Each constant carries the int that saveStatus and saveLevel write to preferences.
	 */
	public enum Level {
		UP_TO_DATE(0), AVAILABLE_UPDATE(1), MANDATORY_UPDATE(2);

		Level(int code) {
			this.code = code;
		}

		int code;
	}

	private static Version instance;

	/**
	 * Set by setUpdateAlreadyShown to the update version of the last shown dialog.
	 */
	private String shownVersion = "";

	private String version;

	private String title;
	private String message;
	private String url;
	private Level level;
	private String neverButtonText;
	private String nowButtonText;
	private String laterButtonText;

	/**
	 * Last result of shouldShowUpdate; cleared to null before the status is reloaded.
	 */
	private Boolean shouldShow;

	/**
	 * Dialog now on screen, if any; it is dismissed before a new one is built and when an activity
	 * stops.
	 */
	private AlertDialog popupDialog;

	/**
	 * Minutes to wait after the later button before showing again; zero or less shows the dialog
	 * every time.
	 */
	private Integer reminderMinutes = 0;
	private Integer reminderMinutesAlt = 0;
	/**
	 * Started activities minus stopped ones, never below 0; a value of 0 marks the first start.
	 */
	private int openCount = 0;

	private Version(Context applicationContext) {
		super(applicationContext);
	}

	/**
	 * Returns the installed versionCode, or 0 when the package lookup fails.
	 */
	private int getVersionCode(Context applicationContext) {
		PackageInfo pinfo;
		int currentVersionCode = 0;
		try {
			pinfo = applicationContext.getPackageManager().getPackageInfo(
					applicationContext.getPackageName(), 0);
			currentVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}

	/**
	 * Created lazily; only the context given on the first call reaches the constructor.
	 */
	public static Version getInstance(Context applicationContext) {
		if (instance == null) {
			instance = new Version(applicationContext);
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void configure(Context applicationContext, String apiKey, String hmac,
						  Integer reminderMinutes, Integer reminderMinutesAlt) {
		configure(apiKey, hmac);

		this.reminderMinutes = reminderMinutes;
		this.reminderMinutesAlt = reminderMinutesAlt;

		// -1 means no successful refresh has saved a version yet.
		int latestVersion = getPreferences(applicationContext).getInt(
				"property_current_app_version", -1);

		int currentVersion = getVersionCode(applicationContext);
		
		// After an upgrade the stored level belongs to the old build, so it resets to UP_TO_DATE
		// until the next refresh. For example, stored 41 with installed 42 resets, and so does a
		// first run where the stored value is -1.
		if (currentVersion > latestVersion) {
			saveLevel(applicationContext, Level.UP_TO_DATE);
		}
	}

	public void createDialog(final Activity activity, final HNUpdateCallback callback) {
		try {
			if (activity != null && !activity.isFinishing()) {
				final Context applicationContext = activity.getApplicationContext();

				// Only one dialog is kept: an open one is dismissed before a new one is built.
				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
					popupDialog = null;
				}
				Level appLevel = getUpdateLevel(applicationContext);
				String message = getUpdateMessage(applicationContext);
				final String url = getUpdateUrl(applicationContext);
				String nowButton = getUpdateNowButtonText(applicationContext);
				String title = getUpdateTitle(applicationContext);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);
				if (title != null){
					builder.setTitle(title);
				}
				// Back and outside touches do not close the dialog; only its buttons do.
				builder.setCancelable(false);
				builder.setPositiveButton(nowButton,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								openUpdateUrl(activity, url);
							}
						});
				// UP_TO_DATE shows nothing and reports the popup closed at once. AVAILABLE_UPDATE
				// adds the later and never buttons, then falls through to the show below.
				// MANDATORY_UPDATE shows only the now button, which opens the url and ends the
				// process.
				switch (appLevel) {
				case UP_TO_DATE:
					if (callback != null) {
						callback.onDefaultPopupClosed();
					}
					return;
				case AVAILABLE_UPDATE:
					String laterButton = getUpdateLaterButtonText(applicationContext);
					String neverButton = getUpdateNeverButtonText(applicationContext);
					// Add the buttons
					builder.setNeutralButton(laterButton,
							new DialogInterface.OnClickListener() {
								@SuppressWarnings("deprecation")
								public void onClick(DialogInterface dialog,
										int which) {

									// Records the current time, so shouldShowUpdate waits
									// reminderMinutes before showing again.
									setLastPopupTimeStamp(applicationContext, Calendar.getInstance()
											.getTimeInMillis());
									if (callback != null) {
										callback.onDefaultPopupClosed();
									}
								}
							});
					builder.setNegativeButton(neverButton,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// -1 marks the update as declined for good: shouldShowUpdate
									// then returns false while the level stays AVAILABLE_UPDATE.
									setLastPopupTimeStamp(applicationContext, (long) -1);
									if (callback != null) {
										callback.onDefaultPopupClosed();
									}
								}
							});
				case MANDATORY_UPDATE:
				default:
				}
				popupDialog = builder.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * These getters cache a preference value in a field on first use; saveStatus overwrites both,
	 * so later reads see the newest refresh.
	 */
	public String getUpdateLaterButtonText(Context applicationContext) {
		if (laterButtonText == null) {
			laterButtonText = getPreferences(applicationContext).getString(
					"property_update_later_btn", "");
		}
		return laterButtonText;
	}

	/**
	 * A missing key or an unknown stored code maps to UP_TO_DATE.
	 */
	public Level getUpdateLevel(Context applicationContext) {
		if (level == null) {
			switch (getPreferences(applicationContext).getInt(
					"property_update_level", LEVEL_UP_TO_DATE)) {
			case LEVEL_MANDATORY_UPDATE:
				level = Level.MANDATORY_UPDATE;
				break;
			case LEVEL_AVAILABLE_UPDATE:
				level = Level.AVAILABLE_UPDATE;
				break;
			default:
				level = Level.UP_TO_DATE;
				break;
			}
		}
		return level;
	}

	public String getUpdateMessage(Context applicationContext) {
		if (message == null) {
			message = getPreferences(applicationContext).getString(
					"property_update_message", "");
		}
		return message;
	}

	public String getUpdateNeverButtonText(Context applicationContext) {
		if (neverButtonText == null) {
			neverButtonText = getPreferences(applicationContext).getString(
					"property_update_never_btn", "");
		}
		return neverButtonText;
	}

	public String getUpdateNowButtonText(Context applicationContext) {
		if (nowButtonText == null) {
			nowButtonText = getPreferences(applicationContext).getString(
					"property_update_now_btn", "");
		}
		return nowButtonText;
	}

	public String getUpdateTitle(Context applicationContext) {
		if (title == null) {
			title = getPreferences(applicationContext).getString(
					"property_update_title", "");
		}
		return title;
	}

	/**
	 * Falls back to this package's Play Store page when no url was saved or the saved one is
	 * empty.
	 */
	public String getUpdateUrl(Context applicationContext) {
		if (url == null) {
			String defaultUrl = "https://play.google.com/store/apps/details?id="
					+ applicationContext.getPackageName();
			url = getPreferences(applicationContext).getString(
					"property_update_url", defaultUrl);
			if (url.isEmpty()) {
				url = defaultUrl;
			}
		}
		return url;
	}

	/**
	 * Unlike the other getters the default is null, so with nothing saved, preferences are read
	 * again on every call.
	 */
	public String getUpdateVersion(Context applicationContext) {
		if (version == null) {
			version = getPreferences(applicationContext).getString(
				"property_update_version", null);
		}
		return version;
	}

	/**
	 * Only the first open, with the count at 0, starts activityClass; every call raises the count.
	 */
	public void onStart(Activity activity, Class activityClass) {
		if (openCount == 0)
		{
			Intent myIntent = new Intent(activity, activityClass);
			activity.startActivity(myIntent);
		}
		openCount++;
	}
	
	/**
	 * The first start refreshes from the server; later starts decide from the stored status with
	 * no network call. A callback that returns true has handled the result, so no dialog is built.
	 */
	public void onStartAsync(final Activity activity, final AsyncCheckVersionCallback callback) {
		if(openCount == 0)
		{
			refreshAsync(activity, callback);
		}
		else
		{
			final boolean shouldShowUpdate = shouldShowUpdate(activity.getApplicationContext());
			boolean done = false;
			if (callback != null) {
				done = callback.onCheckVersionFinished(shouldShowUpdate);
			}
			if (shouldShowUpdate && !done) {
				createDialog(activity, callback);
			} 
		}
		openCount++;
	}
	
	/**
	 * Lowers the open count and dismisses an open dialog, so the dialog does not stay tied to a
	 * stopped activity.
	 */
	public void onStop(Activity activity)
	{
		if(openCount > 0)
		{
			openCount--;
		}
		
		if(popupDialog != null &&popupDialog.isShowing())
		{
			popupDialog.dismiss();
			popupDialog = null;
		}
	}
	
	public void onStopAsync(Activity activity)
	{		
		if(popupDialog != null && popupDialog.isShowing())
		{
			popupDialog.dismiss();
			popupDialog = null;
		}
		
		if(openCount > 0)
		{
			openCount--;
		}
	}

	/**
	 * With no activity, the callback gets false and nothing is fetched.
	 */
	public void refreshAsync(final Activity activity, final AsyncCheckVersionCallback callback) {

		if (activity == null){
			if (callback != null) {
				callback.onCheckVersionFinished(false);
			}
			return;
		}
		
		final Context applicationContext = activity.getApplicationContext();
		
		this.refreshStatus(applicationContext,
				new GetUpdateCallback() {

					@Override
					public void onRefeshUpdateStatusFinished(boolean success) {

						boolean shouldShowUpdate = shouldShowUpdate(applicationContext);
						boolean done = false;

						if (callback != null) {
							done = callback
									.onCheckVersionFinished(shouldShowUpdate);
						} 

						if (shouldShowUpdate && !done) {
							createDialog(activity, callback);
						}

					}
				});
	}

	public void refreshStatus(final Context applicationContext, final GetUpdateCallback callback) {

		// Without the manifest metadata nothing is fetched, and the callback gets false at once on
		// the calling thread, so in that case it must not be null.
		if (this.hasManifestMetadata()) {
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						HNHttpRequest request = HNHttpRequest
								.get(System.getProperty("version.api", "https://highnotifapi.hcnx.eu/api/1.3/") + "check_version",
										true);
						addHeader(applicationContext, "HNUPDATE", mApiKey, "0", mHmac, request,
								new HashMap<String, String>());

						if (request.ok()) {
							// Execution code 200 :)
							InputStream stream = request.stream();
							try {
								Reader reader = new InputStreamReader(
										stream, "UTF-8");
								VersionResponse response = (new Gson())
										.fromJson(reader, VersionResponse.class);
								reader.close();
								String url = response.getStoreUrl();
								Level level = response.getLevel();
								String version = response.getNewestVersion();
								String title = response.getTitle();
								String message = response.getMessage();
								String nowButtonText = response.getUpdateButtonText();
								String laterButtonText = response.getLaterButtonText();
								String neverButtonText = response.getCancelButtonText();
								saveStatus(applicationContext, url, level, title,
										message, version, nowButtonText, laterButtonText,
										neverButtonText);
								// Stores the installed versionCode, which configure later compares
								// to detect an upgrade.
								saveCurrentAppVersion(applicationContext);
								return true;
							} catch (final UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (final IOException e) {
								e.printStackTrace();
							} finally {
								stream.close();
							}
						} else {
							request.stream();
							Log.d("HNUPDATE",
									"error code " + request.code());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Non-OK replies and any exception while fetching or parsing end here.
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					onVersionChecked(result);
				}

				protected void onVersionChecked(Boolean result) {
					super.onPostExecute(result);
					if (callback != null) {

						/* RELOAD */
						shouldShow = null;
						shouldShowUpdate(applicationContext);
						callback.onRefeshUpdateStatusFinished(result);
					}
				}
			};
			task.execute();
		} else {
			callback.onRefeshUpdateStatusFinished(false);
		}
	}

	/**
	 * Stores milliseconds of the last later press; -1 means never show again, and an unset key
	 * reads as 0.
	 */
	public void setLastPopupTimeStamp(Context applicationContext, Long value) {
		SharedPreferences.Editor editor = getPreferences(applicationContext).edit();
		editor.putLong("property_last_popup_ts", value).commit();
	}

	public void setUpdateAlreadyShown(Context applicationContext) {
		shouldShow = null;
		shownVersion = getUpdateVersion(applicationContext);
	}

	/**
	 * Example with reminderMinutes 60: a later press at 10:00, checked at 10:30, gives 11:00,
	 * which is not before now, so false; checked at 11:05 it gives true. An unset timestamp of 0
	 * adds the minutes to the epoch, so the result is true.
	 */
	public synchronized boolean shouldShowUpdate(Context applicationContext) {

		Level level = getUpdateLevel(applicationContext);

		switch (level) {
		case AVAILABLE_UPDATE:
			// Search in preferences what was the last popup timeStamp
			Long lastPopupTimeStamp = getPreferences(applicationContext)
					.getLong("property_last_popup_ts", 0);
			if (lastPopupTimeStamp == -1) {
				shouldShow = false;
			} else {

				if (reminderMinutes <= 0) {
					shouldShow = true;
				} else {
					Calendar now = Calendar.getInstance();
					Calendar popupTime = Calendar.getInstance();
					popupTime.setTimeInMillis(lastPopupTimeStamp);
					popupTime.add(Calendar.MINUTE, reminderMinutes);
					shouldShow = popupTime.before(now);
				}
			}
			break;
		case MANDATORY_UPDATE:
			shouldShow = true;
			break;
		default:
			shouldShow = false;
			break;
		}
		return shouldShow;
	}

	/**
	 * Saved with each successful refresh so configure can tell whether the app was upgraded since.
	 */
	private void saveCurrentAppVersion(Context applicationContext) {
		int version = getVersionCode(applicationContext);
		SharedPreferences.Editor editor = getPreferences(applicationContext).edit();
		editor.putInt("property_current_app_version", version).commit();
	}

	/**
	 * All state lives in one private preferences file named by the class's simple name.
	 */
	private static SharedPreferences getPreferences(Context applicationContext) {
		return applicationContext.getSharedPreferences(Version.class
				.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Counts one more started activity
	 */
	void incrementOpenCount() {
		openCount += 1;
	}

	/**
	 * Open the default browser with the application url, then exit the process
	 */
	private void openUpdateUrl(Activity activity, String url) {
		if (url != null && !url.isEmpty()) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		}
		// The process ends even when the url is null or empty and nothing was opened.
		System.exit(0);
	}

	/**
	 * Save the status in preferences, allows to set a minimum when there is no
	 * internet when the update status should occure
	 */
	private void saveStatus(Context applicationContext, final String url,
			final Level level, final String title, final String message, final String version, final String nowButtonText,
			final String laterButtonText, final String neverButtonText) {
		// Preferences and fields are written together so cached getters and later launches agree.
		// putString with null removes the key, and a null field makes its getter read preferences
		// again.
		SharedPreferences.Editor ed = getPreferences(applicationContext).edit();
		ed.putString("property_update_url", url);
		ed.putString("property_update_title", title);
		ed.putString("property_update_message", message);
		ed.putInt("property_update_level", level.code);
		ed.putString("property_update_now_btn", nowButtonText);
		ed.putString("property_update_later_btn", laterButtonText);
		ed.putString("property_update_never_btn", neverButtonText);
		ed.putString("property_update_version", version);
		ed.commit();

		this.title = title;
		this.message = message;
		this.level = level;
		this.url = url;
		this.version = version;
		this.nowButtonText = nowButtonText;
		this.laterButtonText = laterButtonText;
		this.neverButtonText = neverButtonText;

	}

	/**
	 * Updates the cached level and the stored code together.
	 */
	private void saveLevel(Context applicationContext, Level level) {
		this.level = level;
		SharedPreferences.Editor ed = getPreferences(applicationContext).edit();
		ed.putInt("property_update_level", level.code);
		ed.commit();
	}
}
