package com.g5e.xpromo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.g5e.xpromo.messaging.ADM.messaging.A3LMessagingADMPlatformListener;
import com.pushwoosh.PushAmazonReceiver;

import java.lang.reflect.Method;

public class PushNotificationADM
	extends A3LMessagingADMPlatformListener
{
	// Pushwoosh receiver for messages not handled here.
	final BroadcastReceiver mPushwoosh = new PushAmazonReceiver();

	@Override public void onReceive(Context context, Intent intent)
	{
		// Handle G5 message.
		if(PushNotification.handleIntent(context, intent)) {
			// Handled here, so neither Pushwoosh nor the base class sees this broadcast.
			return;
		}

		// Let Pushwoosh handle the rest...

		try {
			// Hand this receiver's pending async result over to the Pushwoosh receiver.
			Method getPendingResult = BroadcastReceiver.class.getDeclaredMethod("getPendingResult");
			// setPendingResult is not public, so it is looked up by reflection with
			// getPendingResult's return type as its parameter.
			BroadcastReceiver.class.getDeclaredMethod(
				"setPendingResult",
				getPendingResult.getReturnType()).
					invoke(
						mPushwoosh,
						getPendingResult.invoke(this));

			mPushwoosh.onReceive(context, intent);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}

		// Runs after Pushwoosh, and also when the reflective handover fails.
		super.onReceive(context, intent);
	}
}
