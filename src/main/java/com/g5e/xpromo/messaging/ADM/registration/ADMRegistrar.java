package com.g5e.xpromo.messaging.ADM.registration;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.ADM.EventReceiver;
import com.g5e.xpromo.messaging.exception.RegistrationException;
import com.g5e.xpromo.messaging.registration.DeviceRegistrar;
import com.g5e.xpromo.messaging.registration.OnInitCallback;
import com.g5e.xpromo.messaging.util.A3LMessagingServiceHelper;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;

/**
 * Obtains the ADM registration token, blocking the calling thread whenever a new one has to be
 * created.
 */
public class ADMRegistrar {

  private ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();

  /** Uses {@link ADM} to create a new ID token for a new installation of the app. */
  private String createRegistrationId(Context context, ADM adm) {
    // The receiver is obtained before startRegister so that a result arriving right after the call
    // still has a receiver to reach.
    EventReceiver eventReceiver = admMessagingHelper.getRegisteredEventReceiver(context);
    // Start registration. Note that it will return soon.
    adm.startRegister();

    // Wait until the registration receiver gets triggered
    try {
      // Blocks until the receiver reports. If no error and no token come back, the wait is treated
      // as a timeout below.
      eventReceiver.awaitAction();
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers further up still see the interruption.
      Thread.currentThread().interrupt();
      throw new RegistrationException("ADM registration interrupted");
    } finally {
      // unregister the broadcast receiver since we are not going to use that anymore
      context.unregisterReceiver(eventReceiver);
    }
    // The error is checked first, so a reported error takes precedence over a missing token.
    if (eventReceiver.getError() != null) {
      throw new RegistrationException(eventReceiver.getError());
    }
    if (eventReceiver.getRegistrationToken() == null) {
      throw new RegistrationException("Registration time out");
    }
    return eventReceiver.getRegistrationToken();
  }

  /**
   * Returns the current ID token for this app/installation.
   *
   * <p>If a new token has not been created yet, this creates a new token using {@link
   * #createRegistrationId(Context, ADM)}.
   */
  private String getRegistrationId(Context context) {
    ADM adm = admMessagingHelper.getADMInstance(context);
    String registrationId = adm.getRegistrationId();
    // A new ID is created only when ADM returns none. An existing ID is returned without waiting
    // for any broadcast.
    if (registrationId == null) {
      registrationId = createRegistrationId(context, adm);
    }
    return registrationId;
  }

  /**
   * Returns the ADM registration token used to send notifications to this device.
   *
   * @return a Task that is completed on a background thread with the registration token or the
   *     registration error.
   */
  public Task<String> getToken(Context appContext) {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    // Runs on the shared pool because getRegistrationId may block while it waits for the
    // broadcast.
    AsyncTask.THREAD_POOL_EXECUTOR.execute(
        () -> {
          try {
            String registrationId = getRegistrationId(appContext);
            source.setResult(registrationId);
          } catch (RegistrationException e) {
            source.setException(e);
          }
        });
    return source.getTask();
  }

  /**
   * Register the application for notifications on this device with respect to this specific
   * application.
   */
  public void registerDevice(Context appContext, OnInitCallback callback) {
    String deviceToken = null;
    RegistrationException registrationException = null;
    String message = null;
    DeviceRegistrar registrar = new DeviceRegistrar();
    try {
      // Runs synchronously; DeviceRegistrar calls this from its own thread.
      deviceToken = getRegistrationId(appContext);
    } catch (RegistrationException e) {
      message = e.getMessage();
      registrationException = e;
    }

    // Without a callback the result goes out as a broadcast, and deviceToken is null there when
    // registration failed.
    if (callback == null) {
      Intent intent = A3LMessagingServiceHelper.getDeviceIdIntent(appContext, deviceToken);
      appContext.sendBroadcast(intent);
    } else {
      // On success, message and exception stay null; on failure, deviceToken stays null.
      String state = registrationException == null ? "SUCCESS" : "FAIL";
      registrar.sendCallBackResponse(
          callback, state, message, registrationException, deviceToken);
    }
  }
}
