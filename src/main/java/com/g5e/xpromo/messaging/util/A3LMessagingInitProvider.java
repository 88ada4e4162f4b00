package com.g5e.xpromo.messaging.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.g5e.xpromo.messaging.A3LMessaging;

/**
 * Starts the library when the app starts. Without a callback, the token reaches the app's
 * A3LMessagingService as the REGISTRATION broadcast. Serves no data.
 */
public class A3LMessagingInitProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    A3LMessaging.init(getContext(), null);
    return true;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
