/*
 * Application class that installs multidex support right after the parent attaches the base
 * context.
 */
package com.g5e;

import android.content.Context;

import androidx.multidex.MultiDex;

public class NativeApplication extends KDNativeApplication
{
	@Override
	protected void attachBaseContext(final Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
