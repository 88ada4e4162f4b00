/*
 * Relays Pushwoosh notification events to listener classes named in the app's manifest meta-data,
 * using static state shared by every instance. Events that arrive before LoadListeners are queued
 * and replayed once it finishes. onShutdown empties the listeners and resets the loaded flag, so
 * later events queue again until LoadListeners runs anew. The suspended flag starts set; onSuspend
 * sets it and onResume clears it, and it decides whether received messages reach listeners at all.
 */
package com.g5e.xpromo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import java.util.ArrayList;

public class PWNotificationServiceExtension
	extends NotificationServiceExtension
{
	static private ArrayList<INotificationServiceListener> Listeners = new ArrayList<INotificationServiceListener>();
	static private ArrayList<PushMessage> OnStartActivityPendingMessage = new ArrayList<PushMessage>();
	static private ArrayList<PushMessage> OnMessageReceivedPendingMessage = new ArrayList<PushMessage>();
	static private boolean IsListenersLoaded = false;
	static private boolean IsSuspended = true;

	static public void LoadListeners(Context context)
	{
		// LOAD Listeners
		try {
			ApplicationInfo appInfo = context.getPackageManager().
				getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			if(appInfo == null)
				return;

			if(appInfo.metaData == null || appInfo.metaData.keySet() == null)
				return;

			// Each key with this prefix names a class that needs a no-argument constructor and
			// must implement INotificationServiceListener. Listeners are appended, not replaced.
			for(String key : appInfo.metaData.keySet()) {

				if(!key.startsWith("com.g5e.xpromo.notification_service_listener.")) {
					continue;
				}

				String value = appInfo.metaData.getString(key);

				// A missing class only logs, and the scan moves to the next key. Any other
				// failure, such as a failed cast, reaches the outer catch and ends the scan, yet
				// loading still counts as done below.
				try {
					Class<?> listenerClass = Class.forName(value);
					INotificationServiceListener listener = (INotificationServiceListener) listenerClass.newInstance();
					Listeners.add(listener);
					Log.i("PWNotificationServiceExtension", "Listener loaded: " + value + ".");
				}
				catch(ClassNotFoundException e) {
					Log.e("PWNotificationServiceExtension", "Unable to load class: " + value + ".");
				}
			}

		} catch ( Throwable e ) {
			Log.e("PWNotificationServiceExtension", "Error while loading NotificationService Listeners");
			e.printStackTrace();
		}

		// The flag is set even after a failure so queued events are still replayed. Queued
		// received messages go out before queued activity starts.
		IsListenersLoaded = true;

		for(PushMessage item : OnMessageReceivedPendingMessage) {
			SendMessageReceived(item);
		}

		OnMessageReceivedPendingMessage.clear();

		for(PushMessage item : OnStartActivityPendingMessage) {
			SendStartActivityForPush(item);
		}

		OnStartActivityPendingMessage.clear();
	}

	@Override
	protected void startActivityForPushMessage(PushMessage message)
	{
		super.startActivityForPushMessage(message);
		if(IsListenersLoaded) {
			SendStartActivityForPush(message);
		}
		else {
			OnStartActivityPendingMessage.add(message);
		}
	}

	static protected void SendStartActivityForPush(PushMessage message)
	{

		for(INotificationServiceListener listener : Listeners)
		{
			try {
				listener.onStartActivityForPushMessage(message);
			}
			catch(Throwable e)
			{
				Log.e("PWNotificationServiceExtension", "Error: some listener can't handle 'onStartActivityForPushMessage'.");
				e.printStackTrace();
			}
		}
	}

	static public void onResume() {
		IsSuspended = false;
	}

	static public void onShutdown() {
		Listeners.clear();
		IsListenersLoaded = false;
	}

	static public void onSuspend() {
		IsSuspended = true;
	}

	@Override
	public boolean onMessageReceived(PushMessage message)
	{
		
		// While resumed, the message is reported as handled at once, without reaching listeners or
		// the base class. Only while suspended does it go to the listeners or the queue, and then
		// to the default handling.
		if(!IsSuspended) {
		    return true;
		}
		
		if(IsListenersLoaded) {
			SendMessageReceived(message);
		}
		else {
			OnMessageReceivedPendingMessage.add(message);
		}

		return super.onMessageReceived(message);
	}

	static protected void SendMessageReceived(PushMessage message)
	{
		
		for(INotificationServiceListener listener : Listeners)
		{
			try {
				listener.onMessageReceived(message);
			}
			catch(Throwable e) {
				Log.e("PWNotificationServiceExtension", "Error: some listener can't handle 'onMessageReceived'.");
				e.printStackTrace();
			}
		}
	}
}
