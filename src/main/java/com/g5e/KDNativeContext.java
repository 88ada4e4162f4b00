package com.g5e;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the engine and the providers share of the running activity: the activity itself and the
 * listeners its new intents and activity results go to.
 */
public class KDNativeContext {

  public interface OnNewIntentListener {
    void onNewIntent(Activity activity, Intent intent);
  }

  public interface OnResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }

  public final List<OnNewIntentListener> onNewIntentListeners = new CopyOnWriteArrayList<>();
  public final List<OnResultListener> onResultListeners = new CopyOnWriteArrayList<>();

  private final Activity m_Activity;

  KDNativeContext(Activity activity) {
    m_Activity = activity;
  }

  public Activity getActivity() {
    return m_Activity;
  }

}
