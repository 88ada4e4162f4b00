package com.g5e.xpromo.messaging.ADM.topicsubscription;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.ADM.EventReceiver;
import com.g5e.xpromo.messaging.exception.TopicSubscriptionException;
import com.g5e.xpromo.messaging.exception.TopicUnsubscriptionException;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;

/**
 * Subscribes to and unsubscribes from ADM topics. Each call waits on a pool thread for ADM's
 * result broadcast.
 */
public class ADMTopicSubscriber {

  private static final String TAG = "ADMTopicSubscriber";
  private final ADMMessagingHelper admMessagingHelper = new ADMMessagingHelper();

  /**
   * Wraps a blocking action in a Task completed on AsyncTask.THREAD_POOL_EXECUTOR. Any exception,
   * including the subscription exceptions thrown below, fails the Task instead of escaping on the
   * pool thread.
   */
  private Task<Void> getTask(Runnable runnable) {
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    AsyncTask.THREAD_POOL_EXECUTOR.execute(
        () -> {
          try {
            runnable.run();
            source.setResult(null);
          } catch (Exception e) {
            source.setException(e);
          }
        });
    return source.getTask();
  }

  private void subscribe(Context appContext, String topic) {
    ADM adm = admMessagingHelper.getADMInstance(appContext);
    // The receiver is obtained before the request is sent so the reply is not missed.
    EventReceiver eventReceiver = admMessagingHelper.getRegisteredEventReceiver(appContext);
    adm.subscribeToTopic(topic);
    try {
      eventReceiver.awaitAction();
    } catch (InterruptedException e) {
      // Keeps the interrupt status on the pool thread before failing the Task.
      Thread.currentThread().interrupt();
      throw new TopicSubscriptionException("ADM Topic subscription interrupted");
    } finally {
      // Unregistered on every path, including interruption, so no call leaves a receiver behind.
      appContext.unregisterReceiver(eventReceiver);
    }
    if (eventReceiver.getError() != null) {
      throw new TopicSubscriptionException(eventReceiver.getError());
    }
    // With no error and no topic reported, the wait ended without a result, and that counts as a
    // timeout.
    if (eventReceiver.getTopic() == null) {
      throw new TopicSubscriptionException("Topic Subscription time out");
    }
  }

  private void unsubscribe(Context appContext, String topic) {
    ADM adm = admMessagingHelper.getADMInstance(appContext);
    EventReceiver eventReceiver = admMessagingHelper.getRegisteredEventReceiver(appContext);
    adm.unsubscribeFromTopic(topic);
    try {
      eventReceiver.awaitAction();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new TopicUnsubscriptionException("ADM Topic unsubscription interrupted");
    } finally {
      appContext.unregisterReceiver(eventReceiver);
    }
    if (eventReceiver.getError() != null) {
      throw new TopicUnsubscriptionException(eventReceiver.getError());
    }
    // The same topic check decides the outcome of an unsubscription.
    if (eventReceiver.getTopic() == null) {
      throw new TopicUnsubscriptionException("Topic Unsubscription time out");
    }
  }

  /**
   * Subscribe the application to a topic with respect to this specific application.
   *
   * <p>Use this method when you need your application to subscribe to a topic so you can target a
   * subset of devices.
   *
   * @param appContext Application Context used to subscribe to the topic.
   * @param topic The topic you wish to subscribe to.
   */
  public Task<Void> subscribeToTopic(Context appContext, String topic) {
    return getTask(() -> subscribe(appContext, topic));
  }

  /**
   * Unsubscribe an application from a topic with respect to this specific application.
   *
   * <p>Use this method when you need your application to unsubscribe from a topic so you can stop
   * delivering targeted messages.
   *
   * @param appContext Application Context used to unsubscribe from the topic.
   * @param topic The topic you wish to unsubscribe from.
   */
  public Task<Void> unsubscribeFromTopic(Context appContext, String topic) {
    return getTask(() -> unsubscribe(appContext, topic));
  }
}
