/*
 * Forwards URIs from activity intents to native code. The launch intent's data is sent during
 * onInitialize, and each later intent delivered through the native context's listener list is
 * handled the same way until onShutdown removes this listener. Intents without a data URI are
 * ignored.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.g5e.KDNativeContext;

class URLHandler
	implements IActivityListener, KDNativeContext.OnNewIntentListener
{
	URLHandler(KDNativeContext nativeContext)
	{
		m_nativeContext = nativeContext;
	}

	@Override public void onInitialize(Activity activity)
	{
		Intent intent = activity.getIntent();
		Uri uri = intent.getData();
		if(uri != null) {
			handleOpenURL(uri.toString());
		}

		m_nativeContext.onNewIntentListeners.add(this);
	}

	@Override public void onShutdown()
	{
		m_nativeContext.onNewIntentListeners.remove(this);
	}

	@Override public void onSuspend() { }
	@Override public void onResume() { }

	@Override public void onPurchase(String transactionId, int priceMicros, String currencyCode, String productId) { }
	@Override public void onReport(String eventName, String eventValue, String[] parameters) { }

	@Override public void onNewIntent(Activity activity, Intent intent)
	{
		// The whole URI string, with any query and fragment, is passed on unparsed.
		Uri uri = intent.getData();
		if(uri != null) {
			handleOpenURL(uri.toString());
		}
	}

	static native void handleOpenURL(String url);

	final KDNativeContext m_nativeContext;
}
