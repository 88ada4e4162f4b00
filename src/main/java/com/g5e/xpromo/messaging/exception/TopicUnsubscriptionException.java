/*
 * Runtime exception with just a message; callers need not catch it.
 */
package com.g5e.xpromo.messaging.exception;

public class TopicUnsubscriptionException extends RuntimeException {
  public TopicUnsubscriptionException(String message) {
    super(message);
  }
}
