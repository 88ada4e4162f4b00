/*
 * Pushes a connectivity status code to the dispatch source each time a connectivity broadcast
 * arrives. The constructor registers the receiver only when the connectivity service is available.
 * Cancel unregisters the receiver and clears it before the base Cancel runs.
 */
package com.g5e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor extends KDNativeDispatchSource {

  private ConnectivityManager connectivityManager;
  private BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      pushNetworkState();
    }

  };

  NetworkMonitor(Context context) {
    super(context);

    connectivityManager = (ConnectivityManager) m_Context
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connectivityManager != null)
      m_Context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  // pushNetworkState

  private void pushNetworkState() {
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    long status;

    // A missing or unconnected active network gives 1 and Wi-Fi gives 4. Any other connected type
    // gives 8, so a connected cellular network pushes 8.
    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected())
      status = 1; // not connected
    else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
      status = 4; // connected via Wi-Fi
    else
      status = 8; // connected via another network

    PushData(status);
  }

  // Cancel

  @Override
  public void Cancel() {
    // Clearing the field makes a second Cancel skip the unregister call.
    if (receiver != null) {
      m_Context.unregisterReceiver(receiver);
      receiver = null;
    }

    super.Cancel();
  }

}
