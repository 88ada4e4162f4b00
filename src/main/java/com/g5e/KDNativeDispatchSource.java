package com.g5e;

import android.content.Context;

/**
 * A source of values for the engine; once cancelled it pushes nothing more.
 */
public abstract class KDNativeDispatchSource {

  protected final Context m_Context;
  private volatile boolean m_Cancelled;

  protected KDNativeDispatchSource(Context context) {
    m_Context = context;
  }

  protected void PushData(long data) {
    if (!m_Cancelled)
      onData(data);
  }

  public void Cancel() {
    m_Cancelled = true;
  }

  private native void onData(long data);

}
