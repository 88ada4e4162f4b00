/*
 * Checks the cross-promotion layer in Robolectric: deep links and push payloads carried by
 * intents, and FCM and ADM pushes and new tokens while running. It also covers rich notifications
 * shown in the background, Pushwoosh listener delivery, the data-file content provider and the
 * Platform id lookups. Results are read from Engine.calls, the shadow notification, activity and
 * broadcast records, and the shared events list filled by Listener. reset() clears the static
 * state of PWNotificationServiceExtension and of the Pushwoosh, ADM and Google availability
 * classes, so no messages queued by earlier tests leak in.
 */
package com.g5e;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.Settings;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.INotificationServiceListener;
import com.g5e.xpromo.PWNotificationServiceExtension;
import com.g5e.xpromo.PushNotificationADM;
import com.g5e.xpromo.PushNotificationFCM;
import com.g5e.xpromo.PushNotificationInit;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pushwoosh.firebase.PushwooshFcmHelper;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XpromoTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Shared record for Listener: each callback adds a tag string and then the message, so every
   * delivered message takes two entries, and tests compare the whole list.
   */
  static final List<Object> events = new ArrayList<>();

  /**
   * Registered through manifest meta-data by listen(); appends "received" or "opened" followed by
   * the message.
   */
  public static class Listener implements INotificationServiceListener {
    public void onMessageReceived(PushMessage message) { events.add("received"); events.add(message); }
    public void onStartActivityForPushMessage(PushMessage message) { events.add("opened"); events.add(message); }
  }

  /**
   * Throws from both callbacks; registered ahead of Listener to show that its failure does not
   * keep messages from the next listener.
   */
  public static class Failing implements INotificationServiceListener {
    public void onMessageReceived(PushMessage message) { throw new IllegalStateException(); }
    public void onStartActivityForPushMessage(PushMessage message) { throw new IllegalStateException(); }
  }

  @Before
  public void reset() {
    Engine.calls.clear();
    // The order shutdown, load, shutdown, suspend empties what earlier tests queued and leaves new
    // messages queued until a test calls LoadListeners, as the listener tests expect.
    PWNotificationServiceExtension.onShutdown();
    PWNotificationServiceExtension.LoadListeners(app); // drains what was queued before
    PWNotificationServiceExtension.onShutdown();
    PWNotificationServiceExtension.onSuspend();
    events.clear();
    PushwooshNotificationSettings.setUnavailable(false);
    PushwooshFcmHelper.reset();
    ADM.reset();
    GoogleApiAvailability.reset();
  }

  /**
   * Formats every recorded call to method as a list of argument arrays, such as "[[a, true], [b,
   * true]]", so a test states the whole call sequence in one string.
   */
  private static String calls(String method) {
    return Engine.argsOf(method).stream().map(Arrays::toString).toList().toString();
  }

  /**
   * Calls onNewIntent directly, then idles the looper so that work the activity posts for the
   * intent reaches the engine before assertions.
   */
  private static void newIntent(Activity activity, Intent intent) {
    ((KDNativeActivity) activity).onNewIntent(intent);
    shadowOf(getMainLooper()).idle();
  }

  /**
   * Puts each class name into the app's manifest meta-data under the notification_service_listener
   * key plus its simple name, where LoadListeners finds the listeners it creates.
   */
  private void listen(Class<?>... listeners) throws Exception {
    for (Class<?> listener : listeners)
      shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
          .putString("com.g5e.xpromo.notification_service_listener." + listener.getSimpleName(), listener.getName());
  }

  /**
   * The launch intent's URI and a later new-intent URI both reach handleOpenURL whole, query and
   * fragment included; an intent with no data produces no call.
   */
  @Test
  public void deepLinksReachEngineAsWholeUris() throws Exception {
    Activity activity = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("g5e://open/level?x=1&y=2#top")));
    newIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/promo?id=7")));
    newIntent(activity, new Intent().putExtra("other", "x"));

    assertEquals("[[g5e://open/level?x=1&y=2#top], [https://example.org/promo?id=7]]", calls("handleOpenURL"));
  }

  /**
   * g5_msg extras from the launch intent and from new intents reach gotPushMessage with true,
   * while intents without g5_msg are ignored. The FCM token fetched at start reaches
   * gotRegistrationToken exactly once.
   */
  @Test
  public void pushTokenAndIntentPayloadsReachEngine() throws Exception {
    Activity activity = Start.launch(new Intent().putExtra("g5_msg", "{\"m\":1}"));
    newIntent(activity, new Intent().putExtra("g5_msg", "{\"m\":2}"));
    newIntent(activity, new Intent().putExtra("other", "x"));
    newIntent(activity, new Intent());
    com.google.android.gms.tasks.Task<String> token = FirebaseMessaging.getInstance().getToken();
    shadowOf(getMainLooper()).idle();

    assertEquals("[[" + token.getResult() + "]]", calls("gotRegistrationToken"));
    assertEquals("[[{\"m\":1}, true], [{\"m\":2}, true]]", calls("gotPushMessage"));
  }

  /**
   * Pushes that arrive through the FCM service or the ADM receiver while the app runs reach
   * gotPushMessage with false, in arrival order, and one without g5_msg is dropped. A NEW_TOKEN
   * start command hands its token to gotRegistrationToken.
   */
  @Test
  public void pushesAndNewTokensWhileRunningReachEngine() throws Exception {
    // Cleared after launch so only what arrives while running is counted.
    Start.launch(new Intent());
    Engine.calls.clear();
    fcm(new Intent().putExtra("g5_msg", "{\"m\":3}"));
    fcm(new Intent().putExtra("other", "x"));
    new PushNotificationADM().onReceive(app, new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("g5_msg", "{\"m\":4}"));
    Robolectric.buildService(PushNotificationFCM.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fresh"))
        .create().startCommand(0, 1);
    shadowOf(getMainLooper()).idle();

    assertEquals("[[{\"m\":3}, false], [{\"m\":4}, false]]", calls("gotPushMessage"));
    assertEquals("[[fresh]]", calls("gotRegistrationToken"));
  }

  /**
   * A rich push: a title, a g5_msg whose large_icon points at icon.png under base, and a
   * gcm.n.image URL; the same intent shape is fed to both the FCM and ADM paths.
   */
  private static Intent push(String base) {
    return new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("a3l.notification.title", "Sale")
        .putExtra("g5_msg", "{\"large_icon\":\"" + base + "/icon.png\"}").putExtra("gcm.n.image", base + "/picture.png");
  }

  /**
   * Hands the intent to a freshly created FCM service and returns it, so the test can check
   * afterwards whether handling set gcm.n.noui on it.
   */
  private Intent fcm(Intent intent) {
    Robolectric.buildService(PushNotificationFCM.class).create().get().handleIntent(intent);
    return intent;
  }

  /**
   * Polls up to 1000 times with a 10 ms sleep, about ten seconds, idling the main looper each
   * round, because the notification appears only after the images download. It then requires
   * exactly one notification.
   */
  private Notification shown(ShadowNotificationManager nm) throws Exception {
    for (int i = 0; i < 1000 && nm.size() == 0; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idle();
    }
    assertEquals(1, nm.size());
    return nm.getAllNotifications().get(0);
  }

  /**
   * Only a rich push received while the app is in the background is shown, with both images
   * downloaded. After listeners load, rich ADM pushes still bypass them while plain ones are
   * broadcast. Tapping the notification relaunches the game with the push payload.
   */
  @Test
  public void richPushInBackgroundIsShownWithDownloadedImagesAndTapOpensGame() throws Exception {
    // A 4x3 PNG is served for every path on a loopback port chosen by the system (port 0), so both
    // the icon.png and picture.png downloads succeed.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
      // Sent while the app still counts as foreground, so this push is neither shown nor marked
      // with gcm.n.noui.
      Intent foreground = fcm(push(base));
      RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
      // A cached importance makes the app count as backgrounded for every push from here on.
      info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
      shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
      // Neither this push nor the next is a rich one, so neither is shown or marked.
      Intent noIcon = fcm(new Intent().putExtra("g5_msg", "{}"));
      Intent noMsg = fcm(new Intent().putExtra("gcm.n.title", "Hi"));
      Intent rich = fcm(push(base));

      Notification n = shown(nm);
      assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
      assertNotNull(n.getLargeIcon());
      assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
      // Only the shown rich push gets gcm.n.noui set to "1".
      assertEquals("1", rich.getStringExtra("gcm.n.noui"));
      for (Intent intent : List.of(foreground, noIcon, noMsg))
        assertNull(intent.getStringExtra("gcm.n.noui"));

      app.getSystemService(NotificationManager.class).cancelAll();
      listen(Listener.class);
      PWNotificationServiceExtension.LoadListeners(app);
      assertEquals(8, events.size()); // all four FCM pushes went on to Pushwoosh, queued until now
      events.clear();
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      int before = sent.size();
      // With listeners loaded, a rich ADM push shows its notification without reaching the
      // listeners or sending a broadcast.
      new PushNotificationADM().onReceive(app, push(base));
      shown(nm);
      assertEquals(List.of(), events);
      assertEquals(before, sent.size());
      // A plain ADM push instead goes to the listener and is broadcast with the MESSAGE action.
      new PushNotificationADM().onReceive(app, new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("g5_msg", "{}"));
      assertEquals("received", events.get(0));
      assertEquals("com.g5e.xpromo.messaging.intent.MESSAGE", sent.get(before).getAction());
      // The tap starts KDNativeActivity; launching with that intent passes the rich push's g5_msg
      // to gotPushMessage with true, as any launch intent does.
      n.contentIntent.send();
      Intent tap = shadowOf(app).getNextStartedActivity();
      assertEquals(KDNativeActivity.class.getName(), tap.getComponent().getClassName());
      shadowOf(getMainLooper()).idle();
      Engine.calls.clear();
      Start.launch(tap);
      assertEquals("[[" + rich.getStringExtra("g5_msg") + ", true]]", calls("gotPushMessage"));
    } finally {
      server.stop(0);
    }
  }

  /**
   * Creating the provider creates the low-importance, silent g5_passive channel even though
   * Pushwoosh start fails. onCreate then returns false, and true once Pushwoosh is available
   * again.
   */
  @Test
  public void initCreatesPassiveChannelAlsoWhenStartFails() {
    PushwooshNotificationSettings.setUnavailable(true);
    PushNotificationInit init = Robolectric.buildContentProvider(PushNotificationInit.class).create().get();

    NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("g5_passive");
    assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    assertNull(channel.getSound());
    assertFalse(init.onCreate());
    PushwooshNotificationSettings.setUnavailable(false);
    assertTrue(init.onCreate());
  }

  /**
   * A message opened and one received before LoadListeners are held and delivered on loading,
   * received first as the assertion lists. A later message is delivered directly. Failing,
   * registered first, does not keep any of them from Listener.
   */
  @Test
  public void pushwooshListenersGetMessagesAlsoThoseBeforeLoading() throws Exception {
    listen(Failing.class, Listener.class);
    PushMessage opened = new PushMessage(null), received = new PushMessage(null), later = new PushMessage(null);
    NotificationServiceExtension.opened(app, opened);
    NotificationServiceExtension.received(app, received);

    PWNotificationServiceExtension.LoadListeners(app);
    NotificationServiceExtension.received(app, later);

    assertEquals(List.of("received", received, "opened", opened, "received", later), events);
  }

  /**
   * Only files inside filesDir are served, and only for reading: mode "w" is rejected with
   * IllegalArgumentException, and a ../ path to a file beside filesDir fails with
   * FileNotFoundException.
   */
  @Test
  public void dataFileProviderReadsOnlyFilesUnderFilesDir() throws Exception {
    Files.writeString(new File(app.getFilesDir(), "save.dat").toPath(), "level 3");
    Files.writeString(new File(app.getFilesDir().getParentFile(), "secret").toPath(), "x");
    Uri uri = Uri.parse("content://com.g5e.xpromo.datafiles/save.dat");

    ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(uri, "r");
    assertEquals("level 3", new String(new FileInputStream(fd.getFileDescriptor()).readAllBytes()));
    assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().openFileDescriptor(uri, "w"));
    assertThrows(FileNotFoundException.class, () -> app.getContentResolver()
        .openFileDescriptor(Uri.parse("content://com.g5e.xpromo.datafiles/../secret"), "r"));
  }

  /**
   * Finds the first public method of Platform with that name and invokes it statically; anything
   * it throws arrives wrapped in InvocationTargetException.
   */
  private static Object platform(String method, Object... args) throws Exception {
    for (java.lang.reflect.Method m : Class.forName("com.g5e.xpromo.Platform").getMethods())
      if (m.getName().equals(method))
        return m.invoke(null, args);
    throw new NoSuchMethodException(method);
  }

  /**
   * ANDROID_ID and the "advertising_id" secure setting feed the Android and Amazon ids. Google's
   * id matches AdvertisingIdClient until Play services report SERVICE_MISSING, when the call
   * throws GooglePlayServicesNotAvailableException. The tracker id is empty until assets/g5tid.txt
   * exists.
   */
  @Test
  public void platformReportsIdsTrackerAndTimeZone() throws Exception {
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
    Settings.Secure.putString(app.getContentResolver(), "advertising_id", "amzn-ad");

    assertEquals("a1d", platform("getAndroidID", app));
    assertEquals("amzn-ad", platform("getAmazonAdvertisingID", app));
    assertEquals(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app).getId(),
        platform("getGoogleAdvertisingID", app));
    GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
    assertTrue(assertThrows(InvocationTargetException.class, () -> platform("getGoogleAdvertisingID", app)).getCause() instanceof GooglePlayServicesNotAvailableException);
    assertEquals(com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(app).getId(),
        platform("getHuaweiAdvertisingID", app));
    assertEquals("", platform("getG5TrackerID", app));
    // A zip holding assets/g5tid.txt is added to a fresh AssetManager and served through a
    // ContextWrapper's getAssets(). Given "tracker-42\nsecond line", Platform returns only the
    // first line, "tracker-42".
    File apk = new File(app.getCacheDir(), "assets.apk");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      zip.putNextEntry(new ZipEntry("assets/g5tid.txt"));
      zip.write("tracker-42\nsecond line\n".getBytes());
    }
    AssetManager assets = new AssetManager();
    assets.addAssetPath(apk.getPath());
    assertEquals("tracker-42", platform("getG5TrackerID", new ContextWrapper(app) {
      @Override public AssetManager getAssets() { return assets; }
    }));
    assertEquals(TimeZone.getDefault().getID(), platform("getTimezoneName"));
  }
}
