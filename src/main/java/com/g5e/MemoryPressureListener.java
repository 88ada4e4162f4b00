/*
 * Turns Android memory-trim callbacks into numeric masks pushed to the dispatch source. The
 * constructor registers this object for component callbacks, and Cancel unregisters it before the
 * base Cancel runs. onLowMemory goes through onTrimMemory at the critical level.
 */
package com.g5e;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

public class MemoryPressureListener extends KDNativeDispatchSource implements ComponentCallbacks2 {

  MemoryPressureListener(Context context) {
    super(context);

    m_Context.registerComponentCallbacks(this);
  }

  // Cancel

  @Override
  public void Cancel() {
    m_Context.unregisterComponentCallbacks(this);

    super.Cancel();
  }

  // ComponentCallbacks2

  @Override
  public void onConfigurationChanged(Configuration newConfiguration) {
  }

  @Override
  public void onLowMemory() {
    onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL);
  }

  @Override
  public void onTrimMemory(int level) {
    long mask;

    // The checks use >=, so any higher level, such as TRIM_MEMORY_UI_HIDDEN (20), also takes the
    // critical branch and pushes 0 and then 4.
    if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
      PushData(0);
      mask = 4; // critical memory pressure
    } else if (level >= TRIM_MEMORY_RUNNING_LOW) {
      PushData(0);
      mask = 2; // memory pressure warning
    } else
      return;

    PushData(mask);
  }

}
