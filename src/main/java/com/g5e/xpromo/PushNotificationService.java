/*
 * Passes the push registration token, and push payloads carried by activity intents, to native
 * code. onInitialize starts an async token fetch, registers for new intents, and replays the
 * activity's launch intent on the UI thread, so a message that started the app is delivered too.
 * onShutdown unregisters.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.g5e.KDNativeContext;
import com.g5e.xpromo.messaging.A3LMessaging;

class PushNotificationService
	implements IActivityListener, KDNativeContext.OnNewIntentListener
{
	PushNotificationService(KDNativeContext nativeContext)
	{
		m_nativeContext = nativeContext;
	}

	@Override public void onInitialize(Activity activity)
	{
		// Only a successful fetch reaches native code; a failure is logged as a warning and not
		// retried.
		A3LMessaging.getToken().
			addOnCompleteListener(task -> {

				if(task.isSuccessful()) {
					gotRegistrationToken(task.getResult());
				}
				else {
					Exception e = task.getException();
					Log.w("xpromo", "Fetching registration token failed", e);
				}
			});

		m_nativeContext.onNewIntentListeners.add(this);

		activity.runOnUiThread(
			() -> this.onNewIntent(activity, activity.getIntent()));
	}

	@Override public void onSuspend() { }
	@Override public void onResume() { }

	@Override public void onShutdown()
	{
		m_nativeContext.onNewIntentListeners.remove(this);
	}

	@Override public void onNewIntent(Activity activity, Intent intent)
	{
		BaseBundle extras = intent.getExtras();
		if(extras == null) {
			return;
		}

		String g5_msg = extras.getString("g5_msg");
		// Intents without "g5_msg" are ignored; true marks the payload as having come from an
		// intent.
		if(g5_msg != null) {
			gotPushMessage(g5_msg, true);
			return;
		}
	}

	static native void gotRegistrationToken(String token);
	static native void gotPushMessage(String message, boolean fromIntent);

	@Override public void onPurchase(String transactionId, int priceMicros, String currencyCode, String productId) { }
	@Override public void onReport(String eventName, String eventValue, String[] parameters) { }

	final KDNativeContext m_nativeContext;
}
