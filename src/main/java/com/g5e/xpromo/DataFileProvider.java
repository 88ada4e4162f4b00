/*
 * Serves files from the app's private files directory to other apps as read-only streams, taking
 * the content URI's path as a path under that directory. Every other provider operation throws, so
 * opening files is the only use.
 */
package com.g5e.xpromo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DataFileProvider
	extends ContentProvider
{
	@Override public boolean onCreate()
	{
		return true;
	}

	@Override public ParcelFileDescriptor openFile(Uri uri, String mode)
		throws FileNotFoundException
	{
		// Any mode but "r", such as "w" or "rw", is rejected before the path is looked at.
		if(!"r".equals(mode)) {
			throw new IllegalArgumentException("Invalid mode: " + mode);
		}

		final File dir = getContext().getFilesDir();
		final File file = new File(dir, uri.getPath());

		// Refuse paths that resolve outside of the files directory.
		final boolean inside;
		try {
			// Appending the separator rejects both the files directory itself and any sibling
			// directory whose name starts with the same text. A path like "/../shared_prefs/a.xml"
			// canonicalizes to a location outside and fails below.
			inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		}
		catch(IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		if(!inside) {
			throw new FileNotFoundException("Invalid path: " + uri.getPath());
		}

		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override public String getType(Uri uri) { return "application/octet-stream"; }

	// Not supported
	@Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
	@Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException(); }
	@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { throw new UnsupportedOperationException(); }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException(); }
}
