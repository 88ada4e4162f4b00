/*
 * Routes topic subscription by platform name to the ADM or FCM subscriber and returns its Task; an
 * unknown name returns an already-failed Task instead of throwing.
 */
package com.g5e.xpromo.messaging.topicsubscription;

import android.content.Context;

import com.g5e.xpromo.messaging.ADM.topicsubscription.ADMTopicSubscriber;
import com.g5e.xpromo.messaging.FCM.topicsubscription.FCMTopicSubscriber;
import com.g5e.xpromo.messaging.exception.PlatformNotSupportedException;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.TaskCompletionSource;

/** Hands a topic to the subscriber of the current platform; any other platform fails the task. */
public class TopicSubscriber {

  public Task<Void> subscribeToTopic(Context appContext, String currentPlatform, String topic) {
    // Matches exactly the names A3LMessagingHelper.getPlatform returns; its null result falls
    // through to the failed task.
    if ("ADM_PLATFORM".equals(currentPlatform)) {
      // ADM's subscriber also needs the app context; FCM's takes only the topic.
      return new ADMTopicSubscriber().subscribeToTopic(appContext, topic);
    } else if ("FCM_PLATFORM".equals(currentPlatform)) {
      return new FCMTopicSubscriber().subscribeToTopic(topic);
    }
    return getPlatformNotFoundExceptionTask();
  }

  public Task<Void> unsubscribeFromTopic(Context appContext, String currentPlatform, String topic) {
    if ("ADM_PLATFORM".equals(currentPlatform)) {
      return new ADMTopicSubscriber().unsubscribeFromTopic(appContext, topic);
    } else if ("FCM_PLATFORM".equals(currentPlatform)) {
      return new FCMTopicSubscriber().unsubscribeFromTopic(topic);
    }
    return getPlatformNotFoundExceptionTask();
  }

  private Task<Void> getPlatformNotFoundExceptionTask() {
    // The exception is set before the task is returned, so callers get a completed task failed
    // with PlatformNotSupportedException.
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    source.setException(
        new PlatformNotSupportedException("None of the valid platforms available."));
    return source.getTask();
  }
}
