package com.g5e.xpromo;

import android.content.Context;

import androidx.core.app.o_2;
import androidx.core.app.s_2;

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
			int channelImportance = 2; // low importance
			o_2.c_2 builder = new o_2.c_2(
				NOTIFICATION_CHANNEL_ID,
				channelImportance);
			String channelName = context.getResources().getString(android.R.string.unknownName);
			builder.b(channelName);

			builder.c(null, null);

			s_2.f(context).e(builder.a());
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * onCreated runs in finally, so the passive channel is created even when initialization throws
	 * or returns false.
	 */
	@Override public boolean onCreate()
	{
		try {
			// Runs only when ADM is not available on the device.
			if(!new ADMMessagingHelper().isADMAvailable(getContext())) {
				f_2.l();
			}

			// Initialize Pushwoosh manually.
			PushwooshNotificationSettings.lazyInitPushwoosh(getContext());

			return super.onCreate();
		}
		catch(Throwable e) {
			e.printStackTrace();
			// Any initialization failure reports the provider as not created.
			return false;
		}
		finally {
			// Create the passive notification channel.
			onCreated(getContext());
		}
	}
}
