/*
 * Shows push messages whose "g5_msg" JSON payload has a "large_icon" URL, but only while the app
 * is in the background, and tells the caller whether it did. handleIntent copies
 * "a3l.notification." extras onto the "gcm.n." keys that NotificationParams reads.
 * showNotification then builds the notification with the Firebase builder, downloads the large
 * icon and an optional big picture in parallel, and posts once the downloads have finished.
 */
package com.g5e.xpromo;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.g5e.xpromo.messaging.util.ImageDownload;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.Tasks;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.NotificationParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class PushNotification
{
	/**
	 * Returns false, which leaves the message to other handlers, when the app is in front, there
	 * are no extras or no "g5_msg", the payload lacks "large_icon", or any step throws.
	 */
	public static boolean handleIntent(Context context, Intent intent)
	{
		if(isAppForeground(context)) {
			return false;
		}

		Bundle extras = intent.getExtras();
		if(extras == null) {
			return false;
		}

		String g5_msg = extras.getString("g5_msg");
		if(g5_msg == null) {
			return false;
		}

		try {
			JSONObject json_msg = new JSONObject(g5_msg);

			if(!json_msg.has("large_icon")) {
				return false;
			}

			// Looping over a copy of the keys lets putString add entries without changing the set
			// being walked. For example, "a3l.notification.title" becomes "gcm.n.title", and
			// "a3l.notification.channel_id" becomes "gcm.n.android_channel_id".
			for(String nextKey : extras.keySet().toArray(new String[0])) {

				if(nextKey.startsWith("a3l.notification.")) {

					// 17 is the length of the "a3l.notification." prefix.
					String suffix = nextKey.substring(17);

					if(suffix.equals("channel_id")) {
						suffix = "android_channel_id";
					}

					extras.putString("gcm.n." + suffix, extras.getString(nextKey));
				}
			}

			final NotificationParams remoteMessage = new NotificationParams(extras);
			showNotification(context, remoteMessage, json_msg);
		}
		catch(Throwable e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	static boolean isAppForeground(Context context)
	{
		KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		if(keyguardManager.inKeyguardRestrictedInputMode()) { // app in foreground but screen locked? treat as closed
			return false;
		}

		// Only an importance of exactly IMPORTANCE_FOREGROUND counts as foreground, so a process
		// that is merely visible is treated as background.
		ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(appProcessInfo);
		return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	static Task<?> showNotification(final Context context, final NotificationParams remoteMessage, final JSONObject json_msg)
		throws PackageManager.NameNotFoundException
	{
		try {
			Bundle appMetaData = context.getPackageManager().
				getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Missing meta-data becomes an empty bundle, so the channel and builder calls never
			// receive null.
			if(appMetaData == null) {
				appMetaData = Bundle.EMPTY;
			}

			String channelId = CommonNotificationBuilder.getOrCreateChannel(context, remoteMessage.getNotificationChannelId(), appMetaData);
			final CommonNotificationBuilder.DisplayNotificationInfo notificationInfo = CommonNotificationBuilder.createNotificationInfo(context, context, remoteMessage, channelId, appMetaData);

			final NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();

			// Load images.

			Collection<Task<?>> imageTasks = new ArrayList<>();
			{
				final String url = json_msg.optString("large_icon");

				ImageDownload download = ImageDownload.create(url);
				if(download != null) {
					download.start((ExecutorService)AsyncTask.THREAD_POOL_EXECUTOR);

					// Each download gets 60 seconds. On success the image becomes the large icon
					// in both the builder and the big-picture style; on failure it is only logged,
					// and the notification goes out without it.
					Task<Bitmap> task = Tasks.withTimeout(download.getTask(), 60, TimeUnit.SECONDS);
					task.addOnCompleteListener(task1 -> {

						download.close();

						if(task1.isSuccessful()) {
							Log.i("FirebaseMessaging", "Successfully downloaded: " + url);

							notificationStyle.bigLargeIcon(task1.getResult());
							notificationInfo.notificationBuilder.setLargeIcon(task1.getResult());
						}
						else {
							Log.e("FirebaseMessaging", "Failed to download: " + url,
								task1.getException());
						}
					});
					imageTasks.add(task);
				}
			}
			{
				final String url = remoteMessage.getString("gcm.n.image");

				// The big picture is optional, since a null download is skipped. The style is
				// attached to the builder only when this image arrives, so without it the builder
				// keeps the style it already had.
				ImageDownload download = ImageDownload.create(url);
				if(download != null) {
					download.start((ExecutorService)AsyncTask.THREAD_POOL_EXECUTOR);

					Task<Bitmap> task = Tasks.withTimeout(download.getTask(), 60, TimeUnit.SECONDS);
					task.addOnCompleteListener(task1 -> {

						download.close();

						if(task1.isSuccessful()) {
							Log.i("FirebaseMessaging", "Successfully downloaded: " + url);

							notificationStyle.bigPicture(task1.getResult());
							notificationInfo.notificationBuilder.setStyle(notificationStyle);
						}
						else {
							Log.e("FirebaseMessaging", "Failed to download: " + url,
								task1.getException());
						}
					});
					imageTasks.add(task);
				}
			}

			// Await images and display the notification.

			return Tasks.whenAllComplete(imageTasks).
				addOnCompleteListener(task -> {

					// This runs after the image tasks end, whether or not they succeeded, so the
					// builder is built once with whichever images arrived. The tag and id come
					// from the Firebase notification info.
					NotificationManager nm = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.notify(notificationInfo.tag, notificationInfo.id, notificationInfo.notificationBuilder.build());
				});
		}
		catch(PackageManager.NameNotFoundException e) {
			throw e;
		}
	}
}
