package com.g5e.xpromo;

import android.content.Intent;

import com.g5e.xpromo.messaging.FCM.messaging.A3LMessagingFCMPlatformListener;
import com.google.firebase.messaging.RemoteMessage;
import com.pushwoosh.firebase.PushwooshFcmHelper;

public class PushNotificationFCM
	extends A3LMessagingFCMPlatformListener
{
	/**
	 * Intercepts incoming message intents before the default handling.
	 */
	@Override public void handleIntent(Intent intent)
	{
		// Handle G5 message.
		if(PushNotification.handleIntent(this, intent)) {
			intent.putExtra("gcm.n.noui", "1"); // shown by PushNotification, suppress the default notification
		}

		// Runs in both cases; a handled message is only marked, never dropped.
		super.handleIntent(intent);
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		// Handle Pushwoosh message.
		PushwooshFcmHelper.onMessageReceived(getApplicationContext(), message);

		// Pushwoosh sees every message before the base class does.
		super.onMessageReceived(message);
	}

	@Override
	public void onNewToken(String token)
	{
		// Pushwoosh gets the new token before the base class.
		PushwooshFcmHelper.onTokenRefresh(token);

		super.onNewToken(token);
	}
}
