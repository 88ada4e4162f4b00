/*
 * TopicSubscriber fails its task with this when no platform name matches.
 */
package com.g5e.xpromo.messaging.exception;

public class PlatformNotSupportedException extends RuntimeException {
  public PlatformNotSupportedException(String message) {
    super(message);
  }
}
