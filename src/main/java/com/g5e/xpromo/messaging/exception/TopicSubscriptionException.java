/*
 * Unchecked; holds a message only, so any cause is not kept.
 */
package com.g5e.xpromo.messaging.exception;

public class TopicSubscriptionException extends RuntimeException {
  public TopicSubscriptionException(String message) {
    super(message);
  }
}
