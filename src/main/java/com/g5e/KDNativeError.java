package com.g5e;

/**
 * Unchecked error carrying an OpenKODE error number, which the engine reads back.
 */
public class KDNativeError extends RuntimeException {

  public final int error;

  public KDNativeError(int error) {
    super("KD error " + error);
    this.error = error;
  }

}
