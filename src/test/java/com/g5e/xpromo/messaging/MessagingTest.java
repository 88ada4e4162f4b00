/*
 * Tests the A3LMessaging layer, which picks ADM when it is supported, else FCM when Google Play
 * services are available, else no platform. The layer routes registration, tokens, topics and
 * incoming messages to the app's A3LMessagingService. setUp resets the static state of ADM,
 * FirebaseMessaging and GoogleApiAvailability, grants the ADM send permission and puts Receiver
 * first among the manifest receivers so the library delivers to it. ADM work finishes only after
 * the main looper delivers ADM's broadcasts to waiting threads, so results are awaited with
 * runUntil rather than a single idle.
 */
package com.g5e.xpromo.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.ADM.messaging.A3LMessagingADMPlatformListener;
import com.g5e.xpromo.messaging.FCM.messaging.A3LMessagingFCMPlatformListener;
import com.g5e.xpromo.messaging.exception.PlatformNotSupportedException;
import com.g5e.xpromo.messaging.exception.RegistrationException;
import com.g5e.xpromo.messaging.exception.TopicSubscriptionException;
import com.g5e.xpromo.messaging.exception.TopicUnsubscriptionException;
import com.g5e.xpromo.messaging.registration.InitCallbackResponse;
import com.g5e.xpromo.messaging.util.A3LMessagingInitProvider;
import com.g5e.xpromo.tasks.Task;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

  /** The app's A3LMessagingService. */
  public static class Receiver extends A3LMessagingService {
    /**
     * Static so the library's own instance of the service records into lists the test can read;
     * cleared in setUp because they outlive each test.
     */
    static final List<String> tokens = new ArrayList<>();
    static final List<RemoteMessage> messages = new ArrayList<>();

    @Override public void onNewToken(Context context, String token) { tokens.add(token); }
    @Override public void onMessageReceived(Context context, RemoteMessage message) { messages.add(message); }
  }

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    ADM.reset();
    FirebaseMessaging.reset();
    GoogleApiAvailability.reset();
    Receiver.tokens.clear();
    Receiver.messages.clear();
    // ADM sends its broadcasts with this permission.
    shadowOf(app).grantPermissions("com.amazon.device.messaging.permission.SEND");
    ActivityInfo info = new ActivityInfo();
    info.packageName = app.getPackageName();
    info.name = Receiver.class.getName();
    // The library keeps the app's first A3LMessagingService: this one, ahead of the app's own.
    PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    info.applicationInfo = pkg.applicationInfo;
    // Receiver goes first, and any other entry with its name is dropped so it appears only once.
    pkg.receivers = Stream.concat(Stream.of(info), Stream.of(pkg.receivers).filter(r -> !r.name.equals(info.name)))
        .toArray(ActivityInfo[]::new);
    app.registerReceiver(new Receiver(), new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
  }

  /**
   * Runs the main looper until done. ADM work waits on other threads for ADM's broadcasts, which
   * the main looper delivers.
   */
  private static void runUntil(BooleanSupplier done) {
    // Up to 300 rounds, each idling the looper and then polling up to 100 ms for work posted from
    // other threads, about 30 seconds in all, before the final assert fails.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      shadowOf(getMainLooper()).idle();
      if (!done.getAsBoolean()) ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(100);
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * Waits for completion of either kind, success or failure, and returns the same task so the
   * caller can inspect its result or exception.
   */
  private static <T> Task<T> complete(Task<T> task) {
    AtomicBoolean done = new AtomicBoolean();
    task.addOnCompleteListener(t -> done.set(true));
    runUntil(done::get);
    return task;
  }

  /**
   * Starts init with a callback that stores its response and waits until one arrives; tests that
   * pass a null callback wait on Receiver instead.
   */
  private InitCallbackResponse init() {
    AtomicReference<InitCallbackResponse> response = new AtomicReference<>();
    A3LMessaging.init(app, response::set);
    runUntil(() -> response.get() != null);
    return response.get();
  }

  /**
   * The default status selects FCM, and ADM support takes precedence over it. With neither ADM nor
   * Play services, the platform is null and getToken fails with PlatformNotSupportedException. The
   * first check needs no looper run after init.
   */
  @Test
  public void platformIsAdmThenFcmElseNone() {
    A3LMessaging.init(app, null);
    assertEquals("FCM_PLATFORM", A3LMessaging.getCurrentPlatform(app));

    ADM.setSupported(true);
    init();
    assertEquals("ADM_PLATFORM", A3LMessaging.getCurrentPlatform(app));

    ADM.setSupported(false);
    GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING);
    A3LMessaging.init(app, null);
    assertNull(A3LMessaging.getCurrentPlatform(app));
    assertTrue(complete(A3LMessaging.getToken()).getException() instanceof PlatformNotSupportedException);
  }

  /**
   * With a callback, init answers SUCCESS with a token, or FAIL with a RegistrationException whose
   * message is the ADM error and no token.
   */
  @Test
  public void registrationAnswersCallbackOrBroadcastsToken() {
    InitCallbackResponse fcm = init();
    assertEquals("SUCCESS", fcm.getState());
    assertNotNull(fcm.getRegistrationToken());

    ADM.setSupported(true);
    ADM.setError("SERVICE_NOT_AVAILABLE");
    InitCallbackResponse failed = init();
    assertEquals("FAIL", failed.getState());
    assertTrue(failed.getException() instanceof RegistrationException);
    assertEquals("SERVICE_NOT_AVAILABLE", failed.getMessage());
    assertNull(failed.getRegistrationToken());

    ADM.setError(null);
    InitCallbackResponse adm = init();
    assertEquals("SUCCESS", adm.getState());
    assertEquals(new ADM(app).getRegistrationId(), adm.getRegistrationToken());

    // With no callback, the ADM registration id is delivered to Receiver.onNewToken instead.
    A3LMessaging.init(app, null);
    runUntil(() -> Receiver.tokens.contains(adm.getRegistrationToken()));
  }

  /**
   * getToken returns the token init reported on the current platform; the FCM and ADM tokens
   * differ, so each came from its own platform.
   */
  @Test
  public void getTokenGivesPlatformToken() {
    String fcm = init().getRegistrationToken();
    assertEquals(fcm, complete(A3LMessaging.getToken()).getResult());

    ADM.setSupported(true);
    String adm = init().getRegistrationToken();
    assertEquals(adm, complete(A3LMessaging.getToken()).getResult());
    assertNotEquals(fcm, adm);
  }

  /**
   * Topic calls go to FirebaseMessaging or ADM according to the current platform and update that
   * side's topic set. An ADM error fails subscribe with TopicSubscriptionException carrying the
   * error text, and unsubscribe with TopicUnsubscriptionException.
   */
  @Test
  public void topicsSubscribeAndUnsubscribeOnBothPlatforms() {
    A3LMessaging.init(app, null);
    assertTrue(complete(A3LMessaging.subscribeToTopic("news")).isSuccessful());
    assertEquals(Set.of("news"), FirebaseMessaging.topics);
    assertTrue(complete(A3LMessaging.unsubscribeFromTopic("news")).isSuccessful());
    assertTrue(FirebaseMessaging.topics.isEmpty());

    ADM.setSupported(true);
    init();
    assertTrue(complete(A3LMessaging.subscribeToTopic("news")).isSuccessful());
    assertEquals(Set.of("news"), ADM.topics);
    assertTrue(complete(A3LMessaging.unsubscribeFromTopic("news")).isSuccessful());
    assertTrue(ADM.topics.isEmpty());

    ADM.setError("INVALID_TOPIC");
    Exception subscribe = complete(A3LMessaging.subscribeToTopic("news")).getException();
    assertTrue(subscribe instanceof TopicSubscriptionException);
    assertEquals("INVALID_TOPIC", subscribe.getMessage());
    assertTrue(complete(A3LMessaging.unsubscribeFromTopic("news")).getException() instanceof TopicUnsubscriptionException);
  }

  /**
   * With the init provider created as at app start, three inputs reach Receiver after one idle: an
   * FCM message passed as a start command, a refreshed FCM token and an ADM broadcast.
   */
  @Test
  public void messagesAndTokensReachTheAppService() {
    Robolectric.buildContentProvider(A3LMessagingInitProvider.class).create();

    Intent fcmMessage = new Intent().putExtra("level", "5")
        .putExtra("gcm.n.title", "FCM title").putExtra("gcm.n.body", "FCM body");
    A3LMessagingFCMPlatformListener fcm = Robolectric
        .buildService(A3LMessagingFCMPlatformListener.class, fcmMessage).create().startCommand(0, 1).get();
    fcm.onNewToken("refreshed");
    new A3LMessagingADMPlatformListener().onReceive(app, new Intent("com.amazon.device.messaging.intent.RECEIVE")
        .putExtra("level", "6")
        .putExtra("a3l.notification.title", "ADM title").putExtra("a3l.notification.body", "ADM body"));
    shadowOf(getMainLooper()).idle();

    assertEquals(List.of("refreshed"), Receiver.tokens);
    assertEquals(2, Receiver.messages.size());
    RemoteMessage fromFcm = Receiver.messages.get(0);
    // Only "level" remains in the data, because the gcm.n title and body extras become the
    // notification instead.
    assertEquals("{level=5}", fromFcm.getData().toString());
    assertEquals("FCM title", fromFcm.getNotification().getTitle());
    assertEquals("FCM body", fromFcm.getNotification().getBody());
    RemoteMessage fromAdm = Receiver.messages.get(1);
    // The same split applies to ADM's a3l.notification title and body extras.
    assertEquals("{level=6}", fromAdm.getData().toString());
    assertEquals("ADM title", fromAdm.getNotification().getTitle());
    assertEquals("ADM body", fromAdm.getNotification().getBody());
  }
}
