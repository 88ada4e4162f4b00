/*
 * Receives the InitCallbackResponse, success with token or failure, of a registration.
 */
package com.g5e.xpromo.messaging.registration;

public interface OnInitCallback {
  void onReady(InitCallbackResponse response);
}
