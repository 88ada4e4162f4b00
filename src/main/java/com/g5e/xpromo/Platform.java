/*
 * Static lookups of device and app identifiers and the default time zone name, read from secure
 * settings, a bundled asset or an advertising ID client.
 */
package com.g5e.xpromo;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

class Platform
{
	static public String getAmazonAdvertisingID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
	}

	static public String getAndroidID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static public String getG5TrackerID(Context context)
	{
		String result = "";

		try (InputStream in = context.getAssets().open("g5tid.txt"))
		{
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
			{
				// Only the first line is used. The result is "" when the asset is missing or
				// unreadable, but null when the asset is empty, because readLine then returns
				// null.
				result = reader.readLine();
			}

		} catch (IOException ignored) {}

		return result;
	}

	/**
	 * Errors from the Google Play services client go to the caller and are not caught here.
	 */
	static public String getGoogleAdvertisingID(Context context)
		throws GooglePlayServicesNotAvailableException, IOException
	{
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}

	static public String getHuaweiAdvertisingID(Context context)
		throws IOException
	{
		return com.huawei.hms.ads.identifier.AdvertisingIdClient.
			getAdvertisingIdInfo(context).
			getId();
	}

	static public String getTimezoneName()
	{
		return TimeZone.getDefault().getID();
	}
}
