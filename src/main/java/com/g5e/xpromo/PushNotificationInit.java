/*
 * Content provider that sets up push messaging at app start: it initializes Pushwoosh, runs the
 * base messaging initialization, and creates a silent, low-importance "g5_passive" notification
 * channel.
 */
package com.g5e.xpromo;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.util.A3LMessagingInitProvider;
import com.pushwoosh.notification.PushwooshNotificationSettings;

import u1.f_2;

public class PushNotificationInit
	extends A3LMessagingInitProvider
{
	private void onCreated(Context context)
	{
		final String NOTIFICATION_CHANNEL_ID = "g5_passive";
		try {
			NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(
				NOTIFICATION_CHANNEL_ID,
				NotificationManagerCompat.IMPORTANCE_LOW);
			String channelName = context.getResources().getString(android.R.string.unknownName);
			builder.setName(channelName);

			// A null sound keeps the channel silent; its name is the system's generic unknown-name
			// string.
			builder.setSound(null, null);

			NotificationManagerCompat.from(context).createNotificationChannel(builder.build());
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	@Override public boolean onCreate()
	{
		try {
			if(!new ADMMessagingHelper().isADMAvailable(getContext())) {
				f_2.l();
			}

			// Initialize Pushwoosh manually.
			PushwooshNotificationSettings.lazyInitPushwoosh(getContext());

			// Any throwable returns false, and the finally block creates the channel whichever way
			// the method exits.
			return super.onCreate();
		}
		catch(Throwable e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// Create the passive notification channel.
			onCreated(getContext());
		}
	}
}
