package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: the game's full screen, which the engine draws. It hands the engine its
 * KDNativeContext and passes new intents and activity results to that context's listeners.
 */
public class KDNativeActivity extends Activity {

  private KDNativeContext m_NativeContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    m_NativeContext = new KDNativeContext(this);
    onCreateContext(m_NativeContext);
    new com.g5e.xpromo.ActivityListeners(m_NativeContext);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    for (KDNativeContext.OnNewIntentListener listener : m_NativeContext.onNewIntentListeners)
      listener.onNewIntent(this, intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    for (KDNativeContext.OnResultListener listener : m_NativeContext.onResultListeners)
      listener.onActivityResult(requestCode, resultCode, data);
  }

  private static native void onCreateContext(KDNativeContext context);

}
