/*
 * Follows one launcher activity's lifecycle: the constructor builds the URL and push listeners,
 * initializes them after PWNotificationServiceExtension loads its own, then registers for
 * application-wide callbacks and forwards only that activity's events.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.g5e.KDNativeContext;

/**
 * Makes the activity listeners for the launcher activity's KDNativeContext and passes them that
 * activity's lifecycle, together with PWNotificationServiceExtension's.
 */
public final class ActivityListeners
	implements Application.ActivityLifecycleCallbacks
{
	public ActivityListeners(KDNativeContext nativeContext)
	{
		m_activity = nativeContext.getActivity();
		m_listeners = new IActivityListener[] {
			new URLHandler(nativeContext),
			new PushNotificationService(nativeContext),
		};

		PWNotificationServiceExtension.LoadListeners(m_activity);
		for(IActivityListener listener : m_listeners) {
			listener.onInitialize(m_activity);
		}
		m_activity.getApplication().registerActivityLifecycleCallbacks(this);
	}

	@Override public void onActivityResumed(Activity activity)
	{
		// Application callbacks arrive for every activity, so events from other activities are
		// ignored.
		if(activity != m_activity) {
			return;
		}
		PWNotificationServiceExtension.onResume();
		for(IActivityListener listener : m_listeners) {
			listener.onResume();
		}
	}

	@Override public void onActivityPaused(Activity activity)
	{
		if(activity != m_activity) {
			return;
		}
		// On pause the extension is suspended before the listeners, the same order as on resume.
		PWNotificationServiceExtension.onSuspend();
		for(IActivityListener listener : m_listeners) {
			listener.onSuspend();
		}
	}

	@Override public void onActivityDestroyed(Activity activity)
	{
		if(activity != m_activity) {
			return;
		}
		// Unregistering first stops further callbacks; the extension shuts down after the
		// listeners, the reverse of startup.
		m_activity.getApplication().unregisterActivityLifecycleCallbacks(this);
		for(IActivityListener listener : m_listeners) {
			listener.onShutdown();
		}
		PWNotificationServiceExtension.onShutdown();
	}

	/**
	 * Creation, start, stop and state saving are not forwarded.
	 */
	@Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
	@Override public void onActivityStarted(Activity activity) { }
	@Override public void onActivityStopped(Activity activity) { }
	@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	final Activity m_activity;
	final IActivityListener[] m_listeners;
}
