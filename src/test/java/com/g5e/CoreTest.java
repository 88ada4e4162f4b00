/*
 * Checks core bridge pieces under Robolectric. Start brings up the application and launcher
 * activity, and KDNativeCallback runs posted callbacks in order and reuses them. The
 * memory-pressure and network listeners push values to the engine. MailtoUri parses mailto links.
 * Engine.calls is cleared before each test, and pushed() reads the first argument of each onData
 * call, in order.
 */
package com.g5e;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void clearEngine() {
    Engine.calls.clear();
  }

  private List<Object> pushed() {
    List<Object> values = new ArrayList<>();
    for (Object[] args : Engine.argsOf("onData"))
      values.add(args[0]);
    return values;
  }

  @Test
  public void startBringsUpApplicationAndLauncherActivity() throws Exception {
    Activity activity = Start.launch(new Intent());

    assertTrue(activity.getApplication() instanceof NativeApplication);
    assertTrue(activity instanceof KDNativeActivity);
    assertEquals(activity, ((KDNativeContext) Engine.argsOf("onCreateContext").get(0)[0]).getActivity());
  }

  /**
   * Posted callbacks do not run until the main looper idles; then the one with the higher last
   * argument runs first. The next obtain returns the low instance that just ran, so run callbacks
   * are reused.
   */
  @Test
  public void callbacksRunOnUiThreadHighestPriorityFirstAndArePooled() {
    KDNativeCallback low = KDNativeCallback.obtain(1, 10, 1);
    KDNativeCallback high = KDNativeCallback.obtain(2, 20, 5);
    low.post();
    high.post();
    assertTrue(Engine.calls.isEmpty());

    shadowOf(getMainLooper()).idle();

    assertEquals("[invoke[2, 20], invoke[1, 10]]", Engine.calls.toString());
    KDNativeCallback reused = KDNativeCallback.obtain(3, 30, 0);
    assertSame(low, reused);
    reused.post();
    shadowOf(getMainLooper()).idle();
    assertEquals("invoke[3, 30]", Engine.calls.get(2).toString());
  }

  /**
   * Four memory events, a Cancel and one later event must yield exactly this list of onData
   * values, so it fixes both the value each event sends and what stops after Cancel.
   */
  @Test
  public void memoryPressureSendsMasksUntilCancelled() {
    MemoryPressureListener listener = new MemoryPressureListener(app);

    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
    app.onLowMemory();
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
    listener.Cancel();
    app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);

    assertEquals(List.of(0L, 2L, 0L, 4L, 0L, 4L), pushed());
  }

  /**
   * Broadcasts with no network, then Wi-Fi, then mobile push 1, 4 and 8, and the broadcast after
   * Cancel pushes nothing.
   */
  @Test
  public void networkMonitorSendsStateOnEachBroadcastUntilCancelled() {
    NetworkMonitor monitor = new NetworkMonitor(app);
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

    shadowOf(cm).setActiveNetworkInfo(null);
    app.sendBroadcast(change);
    shadowOf(getMainLooper()).idle();
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    app.sendBroadcast(change);
    shadowOf(getMainLooper()).idle();
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    app.sendBroadcast(change);
    shadowOf(getMainLooper()).idle();
    monitor.Cancel();
    // A second Cancel must not throw.
    monitor.Cancel();
    app.sendBroadcast(change);
    shadowOf(getMainLooper()).idle();

    assertEquals(List.of(1L, 4L, 8L), pushed());
  }

  /**
   * The address part and a To parameter, given here with a capital T, are joined with a comma and
   * a space. Cc is taken as given and the subject is percent-decoded. A non-mailto URI throws
   * MailtoException.
   */
  @Test
  public void mailtoParsesRecipientsAndSubjectAndRefusesOtherSchemes() {
    MailtoUri uri = MailtoUri.parse("mailto:a@x.org?To=b@y.org&cc=c@z.org&subject=Hi%20there");

    assertEquals("a@x.org, b@y.org", uri.getTo());
    assertEquals("c@z.org", uri.getCc());
    assertEquals("Hi there", uri.getSubject());
    assertThrows(MailtoException.class, () -> MailtoUri.parse("http://x.org"));
  }
}
