/*
 * Fetches the Firebase registration token in two ways. getToken adapts Firebase's task into the
 * library's own Task, completing it with the token or with Firebase's exception. registerDevice
 * reports the outcome through DeviceRegistrar's callback helper. Both do their work in Firebase's
 * completion listener, so results arrive asynchronously rather than on return.
 */
package com.g5e.xpromo.messaging.FCM.registration;

import android.util.Log;

import com.g5e.xpromo.messaging.exception.RegistrationException;
import com.g5e.xpromo.messaging.registration.DeviceRegistrar;
import com.g5e.xpromo.messaging.registration.OnInitCallback;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMRegistrar {

  private static final String TAG = "FCMMessagingHelper";

  /**
   * Returns the FCM registration token used to send notifications to this device.
   *
   * @return a Task that is completed with the registration token or the error from Firebase.
   */
  public Task<String> getToken() {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    FirebaseMessaging.getInstance()
        .getToken()
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                source.setResult(task.getResult());
              } else {
                source.setException(task.getException());
              }
            });
    return source.getTask();
  }

  public void registerDevice(OnInitCallback callback) {
    FirebaseMessaging.getInstance()
        .getToken()
        .addOnCompleteListener(
            task -> {
              DeviceRegistrar registrar = new DeviceRegistrar();
              if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                // A failed task may carry no exception, so that case gets its own
                // RegistrationException and the callback still receives a non-null error with
                // FAIL.
                if (task.getException() != null) {
                  registrar.sendCallBackResponse(
                      callback, "FAIL", task.getException().getMessage(), task.getException(), null);
                  // Returning here keeps the fallback FAIL response below from also being sent.
                  return;
                }
                registrar.sendCallBackResponse(
                    callback,
                    "FAIL",
                    "Unknown error occurred",
                    new RegistrationException("Unknown error occurred"),
                    null);
                return;
              }
              // On success the message and exception are null. sendCallBackResponse drops a null
              // callback, so unlike ADMRegistrar nothing is broadcast when no callback is given.
              registrar.sendCallBackResponse(callback, "SUCCESS", null, null, task.getResult());
            });
  }
}
