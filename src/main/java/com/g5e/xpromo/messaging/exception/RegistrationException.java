/*
 * Unchecked exception carrying only its message, with no cause attached.
 */
package com.g5e.xpromo.messaging.exception;

public class RegistrationException extends RuntimeException {
  public RegistrationException(String message) {
    super(message);
  }
}
