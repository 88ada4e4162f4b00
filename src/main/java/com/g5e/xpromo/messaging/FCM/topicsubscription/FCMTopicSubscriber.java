package com.g5e.xpromo.messaging.FCM.topicsubscription;

import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

public class FCMTopicSubscriber {

  /**
   * Fetched once at construction and reused for every subscribe and unsubscribe call.
   */
  private final FirebaseMessaging firebaseMessaging;

  public FCMTopicSubscriber() {
    this.firebaseMessaging = FirebaseMessaging.getInstance();
  }

  /**
   * Subscribe the application to a topic with respect to this specific application.
   *
   * <p>Use this method when you need your application to subscribe to a topic so you can target a
   * subset of devices.
   *
   * @param topic The topic you wish to subscribe to.
   */
  public Task<Void> subscribeToTopic(String topic) {
    // Wraps the Firebase task so callers get this library's Task type.
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    firebaseMessaging
        .subscribeToTopic(topic)
        .addOnCompleteListener(
            task -> {
              if (task.isSuccessful()) {
                // For this Void task the result passed through is null on success.
                source.setResult(task.getResult());
              } else {
                source.setException(task.getException());
              }
            });
    return source.getTask();
  }

  /**
   * Unsubscribe the application from a topic with respect to this specific application.
   *
   * <p>Use this method when you need your application to unsubscribe from a topic so you can stop
   * delivering targeted messages.
   *
   * @param topic The topic you wish to unsubscribe from.
   */
  public Task<Void> unsubscribeFromTopic(String topic) {
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    firebaseMessaging
        .unsubscribeFromTopic(topic)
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
}
