package com.g5e.xpromo;

import android.content.Context;

import com.g5e.xpromo.messaging.A3LMessagingService;
import com.g5e.xpromo.messaging.RemoteMessage;

/**
 * The app's A3LMessagingService: passes a refreshed token, and the "g5_msg" of a push that arrived
 * while the app runs, to native code.
 */
public class PushNotificationReceiver
	extends A3LMessagingService
{
	@Override public void onNewToken(Context context, String token)
	{
		PushNotificationService.gotRegistrationToken(token);
	}

	@Override public void onMessageReceived(Context context, RemoteMessage remoteMessage)
	{
		String g5_msg = remoteMessage.getData().get("g5_msg");
		if(g5_msg != null) {
			PushNotificationService.gotPushMessage(g5_msg, false);
		}
	}
}
