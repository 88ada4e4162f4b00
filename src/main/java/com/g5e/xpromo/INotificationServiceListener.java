package com.g5e.xpromo;

import com.pushwoosh.notification.PushMessage;

/**
 * Implemented by the classes named in "com.g5e.xpromo.notification_service_listener." meta-data;
 * each needs a public no-argument constructor.
 */
public interface INotificationServiceListener
{
	void onMessageReceived(PushMessage message);
	void onStartActivityForPushMessage(PushMessage message);
}
