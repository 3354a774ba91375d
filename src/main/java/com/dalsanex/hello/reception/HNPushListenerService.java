/*
 * Receives data messages from Firebase Cloud Messaging and turns each into a system notification.
 * onMessageReceived drops messages when Hello reports push disabled, wraps the data map in an
 * HNPush and hands it to the static handlePush, which other callers can use too. handlePush
 * registers the channel on Android 8.0 and later and posts what buildNotification assembles;
 * tapping the notification opens RedirectionActivity with the push serialized as JSON in
 * EXTRA_DATA.
 */
package com.dalsanex.hello.reception;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.hello.configuration.Hello;

import java.util.Map;
import java.util.Set;

/**
 * Receives push messages and shows them as notifications.
 */
public class HNPushListenerService extends FirebaseMessagingService {

	/**
	 * The Constant EXTRA_DATA.
	 */
	public static final String EXTRA_DATA = "com.dalsanex.hello.extra_data";

	/**
	 * Applies fallbacks: icon from the drawable named in the manifest meta-data, else the app
	 * icon; title from the push, else the meta-data default title, else the app label. The
	 * builder's channel id "channel_info" must match the channel created in handlePush.
	 */
	private static NotificationCompat.Builder buildNotification(HNPush push, Intent intent, Context context) {

		/*
		 * We build the PendingIntent with the intent in parameter
		 */
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		/*
		 * All datas in the notification are extrapolated from the push datas
		 */
		String title = push.getTitle();
		String message = push.getMessage();
		Bundle appMetaData = null;
		int icon = 0;

		try {
			appMetaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (appMetaData != null) {
				String iconName = appMetaData.getString("com.dalsanex.hello.default_ic_notif");
				if (iconName != null) {
					icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

					if (icon == 0 && Hello.getInstance(context).isLoggingEnabled()) {
						Log.e("HNPushIntentService",
								"value for key \"com.dalsanex.hello.default_ic_notif\" must be the name of the drawable without extension, like 'ic_notif'");
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		long when = System.currentTimeMillis();

		/*
		 * We build the notification
		 */
		NotificationCompat.Builder newNotif = new NotificationCompat.Builder(context, "channel_info");

		if (icon == 0)
			icon = context.getApplicationInfo().icon;
		if (icon != 0)
			newNotif.setSmallIcon(icon);

		if (title == null) {
			if (appMetaData != null) {
				title = appMetaData.getString("com.dalsanex.hello.default_title_notif");
			}

			if (title == null) {
				title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			}
		}

		/*
		 * If we are in test environment, we add a button to copy informations
		 * to the clipboard
		 */
		if (Hello.getInstance(context).isTestEnvironmentEnabled() || HCNXBase.isSuperTestingModeEnabled(context)) {
			/*
			 * We add informations about this device
			 */

			// we get the notification content or set it to empty
			if (message == null)
				message = "";

			// we get the token
			String infos = "token : " + Hello.getToken(context);

			// we get the hn_id
			infos += "\nhnId : " + HCNXBase.getHnId(context);

			// we get the hn_code
			infos += "\nhncode : " + HCNXBase.getHnCode(context);

			// In test mode the debug block is appended after a line break even to an empty
			// message, so the text then starts with that line break.
			message += "\n" + infos;

			/*
			 * Build the intent that will iniate the buffer with needed informations
			 */
			Intent copyDebugTextIntent = new Intent(context, RedirectionActivity.class);
			copyDebugTextIntent.putExtra(HNPushListenerService.EXTRA_DATA, push.toString());
			// RedirectionActivity checks this extra before anything else, so this action copies
			// the text instead of redirecting even though it also carries the push.
			copyDebugTextIntent.putExtra("com.dalsanex.hello.extra_infos", infos);
			// Request code 1987 differs from the 0 used for the content intent; both target
			// RedirectionActivity and differ only in extras, which PendingIntent matching ignores,
			// so equal codes would make FLAG_UPDATE_CURRENT merge them into one.
			PendingIntent copyDebugTextPendingIntent = PendingIntent.getActivity(context, 1987, copyDebugTextIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			newNotif.addAction(0, "Copier les informations", copyDebugTextPendingIntent);
		}

		// message is null only when the push has none and test mode is off; the notification then
		// shows just the title.
		if (message != null) {
			newNotif.setTicker(message);
			NotificationCompat.BigTextStyle notificationBigTextStyle = new NotificationCompat.BigTextStyle();
			notificationBigTextStyle.bigText(message);
			newNotif.setStyle(notificationBigTextStyle);
			newNotif.setContentText(message);
		}

		if (title != null) {
			newNotif.setContentTitle(title);
		}

		// we add the sound
		if (push.getSound() != null) {
			// The sound value is a raw resource name without extension; an unknown name gives 0
			// and no sound is set on the builder.
			int resourceId = context.getResources().getIdentifier(push.getSound(), "raw", context.getPackageName());
			if (resourceId != 0) {
				newNotif.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId));
			}
		}

		newNotif.setWhen(when);
		newNotif.setPriority(NotificationCompat.PRIORITY_MAX);
		// Arguments are colour, milliseconds on and milliseconds off; on Android 8.0 and later the
		// channel's own light settings apply instead.
		newNotif.setLights(-15950635, 100, 100);
		newNotif.setContentIntent(pendingIntent);
		newNotif.setAutoCancel(true);
		return newNotif;
	}

	/**
	 * Instance shortcut that passes this service as the context.
	 */
	public void handlePush(HNPush push) {
		handlePush(this, push);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		// When push is disabled the message is dropped with nothing logged or shown.
		if (Hello.getInstance(getApplicationContext()).isPushEnabled()) {
			Map<String, String> inbound = remoteMessage.getData();
			if (Hello.getInstance(getApplicationContext()).isLoggingEnabled()) {
				Set<String> keys = inbound.keySet();
				Hello.getInstance(getApplicationContext()).Log("HNPushIntentService", "Push received :");
				for (String key : keys)
					Hello.getInstance(getApplicationContext()).Log("HNPushIntentService",
							key + " : " + inbound.get(key));
			}

			final HNPush push = HNPush.fromMap(inbound);
			handlePush(push);
		}
	}

	/**
	 * Used to handle a push, and notify user
	 * 
	 * @param context
	 * @param push
	 */
	public static void handlePush(Context context, HNPush push) {

		/*
		 * Creation of the intent that will be launched when user tap notification
		 */
		Intent intent = new Intent(context, RedirectionActivity.class);
		// The whole push is serialized here; RedirectionActivity rebuilds it with
		// HNPush.fromString.
		intent.putExtra(EXTRA_DATA, push.toString());

		/*
		 * Notification manager from system service
		 */
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// On Android 8.0 +
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Channel ID
				String channelId = "channel_info";

				// Channel name
				String channelName = "Informations";

				// Creating a channel that already exists does not reset settings the user changed,
				// so doing it on every push only ensures the channel is there; its id must equal
				// the one given to the builder.
				NotificationChannel hcnxChannel = new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_DEFAULT);
				hcnxChannel.enableLights(true);
				hcnxChannel.enableVibration(true);
				hcnxChannel.setLightColor(Color.BLUE);
				hcnxChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 100});
				hcnxChannel.setShowBadge(true);

				notificationManager.createNotificationChannel(hcnxChannel);
			}

			// Posting with an id that is already shown replaces that notification instead of
			// adding another.
			notificationManager.notify(push.getNotificationId(), buildNotification(push, intent, context).build());
		}
	}

	/**
	 * Constant order is part of the data format: a push's redirect value is parsed as an ordinal,
	 * 0 for LAUNCH_APP through 5 for REDIRECT_WEB, so reordering or inserting constants changes
	 * what existing pushes mean.
	 */
	public enum PushRedirectType {
		LAUNCH_APP, REDIRECT,

		REDIRECT_URL_SCHEME, REDIRECT_SMS, REDIRECT_EMAIL, REDIRECT_WEB;

		public static PushRedirectType fromOrdinal(int ordinal) {
			PushRedirectType[] values = PushRedirectType.values();
			// Ordinals past the last constant, e.g. 6 or more, fall back to LAUNCH_APP.
			if (values.length > ordinal)
				return values[ordinal];
			else
				return LAUNCH_APP;
		}
	}
}
