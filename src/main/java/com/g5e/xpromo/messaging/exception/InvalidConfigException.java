/*
 * Unchecked exception carrying only a message; throwing it needs no declaration.
 */
package com.g5e.xpromo.messaging.exception;

public class InvalidConfigException extends RuntimeException {
  public InvalidConfigException(String message) {
    super(message);
  }
}
