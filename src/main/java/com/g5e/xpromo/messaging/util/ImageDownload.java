package com.g5e.xpromo.messaging.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Downloads one notification image over HTTP on the executor given to start; getTask gives the
 * decoded Bitmap or the failure.
 */
public class ImageDownload
{
	private ImageDownload(URL url)
	{
		m_url = url;
	}

	/**
	 * Null when there is nothing to fetch: no URL, or one that cannot be parsed.
	 */
	public static ImageDownload create(String url)
	{
		if(TextUtils.isEmpty(url)) {
			return null;
		}

		try {
			return new ImageDownload(new URL(url));
		}
		catch(MalformedURLException e) {
			Log.w("ImageDownload", "Not downloading image, bad URL: " + url);
			return null;
		}
	}

	public void start(ExecutorService executor)
	{
		m_future = executor.submit(() -> {
			try {
				m_source.setResult(download());
			}
			catch(Exception e) {
				m_source.setException(e);
			}
		});
	}

	public Task<Bitmap> getTask()
	{
		return m_source.getTask();
	}

	/**
	 * Stops the download if it is still running.
	 */
	public void close()
	{
		if(m_future != null) {
			m_future.cancel(true);
		}
	}

	private Bitmap download()
		throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)m_url.openConnection();
		try(InputStream in = connection.getInputStream()) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if(bitmap == null) {
				throw new IOException("Failed to decode image: " + m_url);
			}
			return bitmap;
		}
		finally {
			connection.disconnect();
		}
	}

	private final URL m_url;
	private final TaskCompletionSource<Bitmap> m_source = new TaskCompletionSource<>();
	private volatile Future<?> m_future;
}
