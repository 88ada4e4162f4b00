package com.g5e.xpromo.messaging.registration;

/**
 * The outcome of a device registration: state "SUCCESS" with the token, or "FAIL" with the message
 * and exception.
 */
public class InitCallbackResponse {

  private final String state;
  private final String message;
  private final Exception exception;
  private final String registrationToken;

  public InitCallbackResponse(
      String state, String message, Exception exception, String registrationToken) {
    this.state = state;
    this.message = message;
    this.exception = exception;
    this.registrationToken = registrationToken;
  }

  public String getState() {
    return state;
  }

  public String getMessage() {
    return message;
  }

  public Exception getException() {
    return exception;
  }

  public String getRegistrationToken() {
    return registrationToken;
  }
}
