/*
 * Routes token requests and device registration to the ADM or FCM registrar, chosen by the
 * platform string "ADM_PLATFORM" or "FCM_PLATFORM". Both registrars use sendCallBackResponse to
 * report results as an InitCallbackResponse. For any other string, including null, getToken
 * returns an already failed task.
 */
package com.g5e.xpromo.messaging.registration;

import android.content.Context;

import com.g5e.xpromo.messaging.ADM.registration.ADMRegistrar;
import com.g5e.xpromo.messaging.FCM.registration.FCMRegistrar;
import com.g5e.xpromo.messaging.exception.PlatformNotSupportedException;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;

public class DeviceRegistrar {

  private final String TAG = "DeviceRegistrar";

  private Task<String> getPlatformNotFoundExceptionTask() {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    PlatformNotSupportedException exception =
        new PlatformNotSupportedException("None of the valid platforms available.");
    source.setException(exception);
    return source.getTask();
  }

  public Task<String> getToken(Context appContext, String currentPlatform) {
    if ("ADM_PLATFORM".equals(currentPlatform)) {
      return new ADMRegistrar().getToken(appContext);
    } else if ("FCM_PLATFORM".equals(currentPlatform)) {
      return new FCMRegistrar().getToken();
    }
    // If Platform is not supported
    return getPlatformNotFoundExceptionTask();
  }

  public void sendCallBackResponse(
      OnInitCallback callback,
      String state,
      String message,
      Exception exception,
      String registrationToken) {
    // With a null callback the response is silently discarded.
    if (callback != null) {
      callback.onReady(
          new InitCallbackResponse(state, message, exception, registrationToken));
    }
  }

  public void startDeviceRegistration(
      Context appContext, OnInitCallback callback, String currentPlatform) {
    // A separate thread is needed because ADMRegistrar.registerDevice blocks while it waits on its
    // event receiver. For FCM the thread only starts the asynchronous token fetch. For an unknown
    // platform the thread does nothing, so the callback is never called.
    new Thread() {
      @Override
      public void run() {

        if ("ADM_PLATFORM".equals(currentPlatform)) {
          // Register device for current apk's ADM
          ADMRegistrar admRegistrar = new ADMRegistrar();
          admRegistrar.registerDevice(appContext, callback);

        } else if ("FCM_PLATFORM".equals(currentPlatform)) {
          FCMRegistrar fcmRegistrar = new FCMRegistrar();
          fcmRegistrar.registerDevice(callback);
        }
      }
    }.start();
  }
}
