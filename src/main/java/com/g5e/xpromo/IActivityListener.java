package com.g5e.xpromo;

import android.app.Activity;

/**
 * A part of xpromo that follows the launcher activity's lifecycle and the app's purchase and
 * report events.
 */
interface IActivityListener
{
	void onInitialize(Activity activity);
	void onSuspend();
	void onResume();
	void onShutdown();
	void onPurchase(String transactionId, int priceMicros, String currencyCode, String productId);
	void onReport(String eventName, String eventValue, String[] parameters);
}
